/*
 * Initialises the shared OpenIntegralWall instance when constructed and keeps the given user id;
 * showWall opens the wall for that id and stopSdk stops the SDK, so construct the helper before
 * calling either method.
 */
package com.torronor.helper;

import android.content.Context;

import cn.guomob.android.intwal.OpenIntegralWall;

/**
 * 积分墙助手：各积分墙都通过OpenIntegralWall打开
 * 
 */
public class WallHelper {
	private String userId;

	public WallHelper(Context context, String userId) {
		this.userId = userId;
		OpenIntegralWall.getInstance().init(context);
	}

	/**
	 * 打开积分墙
	 * 
	 * @param wall
	 *            积分墙编号（1,2,3,5,6）
	 */
	public void showWall(int wall) {
		OpenIntegralWall.getInstance().show(userId);
	}

	public void stopSdk() {
		OpenIntegralWall.getInstance().stop();
	}
}
