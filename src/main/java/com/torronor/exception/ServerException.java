/*
 * Turns a BaseEntity's result code into a boolean for the calling Activity and shows a toast there
 * for some codes.
 */
package com.torronor.exception;

import android.app.Activity;
import android.widget.Toast;

import com.torronor.entity.base.BaseEntity;

/**
 * 服务器异常处理类
 * 
 */
public class ServerException {
	private static ServerException se;

	public static ServerException getInstance() {
		return se == null ? new ServerException() : se;
	}
	
	/**
	 * True for C_01111 (after toasting the server message), C_01303 and C_02036. False for a null
	 * entity, a null code (after a network-error toast) or any other code.
	 */
	public boolean userException(BaseEntity be, Activity activity) {
		boolean isLogin = false;
		if (be != null) {
			String code = be.getResult_code();
			if(code == null){
				Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
				return false;
			}
			if (code.equals("C_01111")) {
				isLogin = true;
				Toast.makeText(activity, be.getMsg(), Toast.LENGTH_LONG)
						.show();
			} else if (code.equals("C_01303") || code.equals("C_02036")) {
				isLogin = true;
			}
		}
		return isLogin;
	}
}
