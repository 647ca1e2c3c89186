/*
 * Request parameters asking for one page of records by integer page number, plus the token.
 */
package com.torronor.net.params.other;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class GetRecord extends BaseParams {
	private int page;

	public GetRecord(Context context) {
		super(context);
	}

	public void setPage(int page) {
		this.page = page;
	}
}
