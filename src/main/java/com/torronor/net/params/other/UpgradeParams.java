/*
 * Update check parameters holding the app version name, which StartActivity sets from
 * DeviceInfoUtil before posting.
 */
package com.torronor.net.params.other;

import android.content.Context;

import com.torronor.net.params.base.BaseParams;

public class UpgradeParams extends BaseParams {
	private String version;

	public UpgradeParams(Context context) {
		super(context);
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
