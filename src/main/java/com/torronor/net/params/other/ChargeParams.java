/*
 * Exchange request parameters: account, price and type_id, all strings, plus the inherited token;
 * ChargeActivity fills price with two-decimal text such as "10.00".
 */
package com.torronor.net.params.other;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class ChargeParams extends BaseParams {
	private String account;
	private String price;
	private String type_id;

	public ChargeParams(Context context) {
		super(context);
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
}
