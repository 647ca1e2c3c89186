/*
 * Root of request parameter objects, holding only the token; the constructor ignores its Context.
 */
package com.torronor.net.params.base;

import android.content.Context;

/**
 * 请求参数基类，由Gson转成json后加密发送；context不保存，不进入json
 * 
 */
public class BaseParams {
	private String token;

	public BaseParams(Context context) {
	}

	public void setToken(String token) {
		this.token = token;
	}
}
