package com.torronor.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * 像素转dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
