/*
 * Request parameters adding user_id and channel_id strings to the inherited token; the Context
 * argument is only passed up to BaseParams.
 */
package com.torronor.net.params.baidu;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class PushInfoParams extends BaseParams {
	private String user_id;
	private String channel_id;

	public PushInfoParams(Context context) {
		super(context);
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
}
