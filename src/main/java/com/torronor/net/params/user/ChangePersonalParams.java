/*
 * Request parameters for changing personal details: a qq string and an alipay string, plus the
 * inherited token.
 */
package com.torronor.net.params.user;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class ChangePersonalParams extends BaseParams {
	private String qq;
	private String alipay;

	public ChangePersonalParams(Context context) {
		super(context);
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}
}
