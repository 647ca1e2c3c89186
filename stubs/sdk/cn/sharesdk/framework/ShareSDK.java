/*
 * Plain stand-in for ShareSDK's ShareSDK class, which cannot be had here.
 * initSDK()/stopSDK() have nothing to set up; getPlatform() gives a new Platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
