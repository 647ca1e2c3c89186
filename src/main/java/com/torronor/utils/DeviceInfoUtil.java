/*
 * Reads the package name, version name and version code once at construction and keeps the
 * TelephonyManager and PackageManager for later lookups. One shared instance is created by the
 * first getInstance(Context) call, and later contexts are ignored. On a lookup failure, the string
 * getters return "null" and the version code stays 0.
 */
package com.torronor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 应用信息工具类
 */
public class DeviceInfoUtil {

	private static DeviceInfoUtil appInfo;// 单例模式
	private TelephonyManager tm;
	private PackageManager pm;
	private ApplicationInfo applicationInfo;
	private int versionCode;
	private String packageName, versionName;

	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static DeviceInfoUtil getInstance() {
		if (appInfo == null) {
			return null;
		} else {
			return appInfo;
		}
	}

	public static DeviceInfoUtil getInstance(Context context) {
		if (appInfo == null) {
			appInfo = new DeviceInfoUtil(context);
		}
		return appInfo;
	}

	public DeviceInfoUtil(Context context) {
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		pm = context.getPackageManager();
		// 初始化包名和版本号
		try {
			packageName = context.getPackageName();
			// Both version fields come from the same package query; if it throws, the name stays
			// null and the code stays 0.
			versionName = context.getPackageManager().getPackageInfo(
					packageName, 0).versionName;
			versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		pm = context.getPackageManager();
	}

	public String getPackageName() {
		if (packageName != null) {
			return packageName;
		} else {
			return "null";
		}
	}

	/**
	 * 获取应用的版本名,例如Android清单文件中的1.2
	 * 
	 * @return
	 */
	public String getVersionName() {
		if (versionName != null) {
			return versionName;
		} else {
			return "null";
		}
	}

	/**
	 * 获取应用的版本号 例如Android清单文件中的android:versionCode="11
	 * 
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * 获取手机的IMEI号
	 * 
	 * @return
	 */
	public String getIMEI() {
		// Delegates straight to TelephonyManager.getDeviceId.
		return tm.getDeviceId();
	}

	/**
	 * 获取应用程序的名称
	 * 
	 * @return
	 */
	public String getApkName() {
		// Returns an empty string if the package lookup fails; otherwise returns the application
		// label from the manifest.
		String sReturn = "";
		try {
			applicationInfo = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			sReturn = applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sReturn;
	}
}
