/*
 * Request parameters adding a key and a money amount, both as strings, to the inherited token.
 */
package com.torronor.net.params.game;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class ClearingTaskParams extends BaseParams {
	private String key;
	private String money;

	public ClearingTaskParams(Context context) {
		super(context);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
