/*
 * Converts dp to pixels using the screen density, rounded to the nearest pixel.
 */
package com.torronor.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp转像素
	 */
	public static int dpToPx(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Example at density 1.5: 3 dp gives 4.5, plus 0.5 makes 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
