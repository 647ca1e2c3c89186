/*
 * Plain stand-in for the Baidu push SDK's PushManager, which cannot be had here.
 * startWork() binds at once: it derives a user id and channel id from the api key and the
 * package (the same for every call of one install) and hands them to the app's own receiver
 * with the explicit broadcast "com.baidu.android.pushservice.action.RECEIVE", method_bind.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static void startWork(Context context, int loginType, String apiKey) {
		String seed = apiKey + "/" + context.getPackageName();
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_code", 0);
		intent.putExtra("user_id", id("user:" + seed));
		intent.putExtra("channel_id", id("channel:" + seed));
		intent.putExtra("app_id", id("app:" + apiKey));
		intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}

	private static String id(String text) {
		return String.valueOf(text.hashCode() & 0x7fffffffL);
	}
}
