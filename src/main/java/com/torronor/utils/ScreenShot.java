/*
 * Saves a PNG of a view's drawing cache into the app's cache directory, and remembers the path of
 * the last successful write in a static field.
 */
package com.torronor.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.torronor.global.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenShot {
	public final static String AD = "ad.png";
	public final static String GAME = "game.png";
	private static String filePath ;

	/**
	 * 屏幕快照
	 * 
	 * @param v
	 * @param name
	 */
	public static void screenShot(final View v, final String name) {

		v.setDrawingCacheEnabled(true); // 设置缓存
		v.buildDrawingCache();
		final Bitmap bitmap = v.getDrawingCache();
		try {
			// 判断sdcard存在性
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// The file goes under MyApplication.cacheDir, although the write is only attempted
				// when external storage is mounted.
				String sdPath = MyApplication.cacheDir.getPath();

				File file = new File(sdPath + File.separator + File.separator
						+ name);

				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);

				try {
					if (null != fos) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					}
				} finally {
					// The stream is closed even if compress throws, and the exception then reaches
					// the outer catch.
					fos.close();
				}
				// Set only after the write succeeds, so getFilePath returns the previous path, or
				// null, when this capture fails.
				filePath = sdPath + File.separator + File.separator
						+ name;

			}
		} catch (Exception e) {
			Log.e("截图异常", "cause for " + e.getMessage());
		}
	}
	public static String getFilePath(){
		
		return filePath;
	}

}
