/*
 * Feedback request parameters: the text content plus the inherited token, filled by
 * SuggestionActivity before Des2 encoding.
 */
package com.torronor.net.params.other;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class SuggestionParams extends BaseParams {
	private String content;

	public SuggestionParams(Context context) {
		super(context);
	}

	public void setContent(String content) {
		this.content = content;
	}
}
