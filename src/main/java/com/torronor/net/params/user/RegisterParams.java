/*
 * Registration request parameters with the same five fields as RegisterInfo, but extending
 * BaseParams, so they also carry a token and take a Context in the constructor; all fields have
 * setters and no getters.
 */
package com.torronor.net.params.user;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class RegisterParams extends BaseParams {
	private String phone;
	private String password;
	private String nickname;
	private String clientid;
	private String referralcode;

	public RegisterParams(Context context) {
		super(context);
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setReferralcode(String referralcode) {
		this.referralcode = referralcode;
	}
}
