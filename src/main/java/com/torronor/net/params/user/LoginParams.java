/*
 * Login request parameters: phone and password strings on top of the inherited token, which stays
 * null unless setToken is called.
 */
package com.torronor.net.params.user;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class LoginParams extends BaseParams {
	private String phone;
	private String password;

	public LoginParams(Context context) {
		super(context);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
