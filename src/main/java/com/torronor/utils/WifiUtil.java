/*
 * Returns the MAC address that WifiManager reports for the current Wi-Fi connection.
 */
package com.torronor.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtil {

	/**
	 * 获取wifi网卡的MAC地址
	 */
	public static String getWifiMac(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
