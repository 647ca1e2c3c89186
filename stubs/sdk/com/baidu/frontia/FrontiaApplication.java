/*
 * Plain stand-in for the Baidu Frontia SDK's FrontiaApplication, which cannot be had here.
 * initFrontiaApplication() has nothing to set up; it only logs the call.
 */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
		System.out.println("FrontiaApplication: init " + context.getPackageName());
	}
}
