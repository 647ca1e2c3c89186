/*
 * Request parameters adding user_id and channel_id strings to the inherited token, with setters
 * only.
 */
package com.torronor.net.params.game;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class GameAndWallParams extends BaseParams {
	private String user_id;
	private String channel_id;

	public GameAndWallParams(Context context) {
		super(context);
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
}
