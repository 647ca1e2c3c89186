/*
 * Request parameters carrying an integer type_id alongside the inherited token, with a setter and
 * no getter.
 */
package com.torronor.net.params.other;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class PushClearParams extends BaseParams {
	private int type_id;

	public PushClearParams(Context context) {
		super(context);
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
}
