/*
 * Converts between text in the form yyyy年MM月dd日HH时mm分ss秒 and epoch time, always in the
 * Asia/Shanghai zone. A new SimpleDateFormat is made per call, so no formatter is shared between
 * threads.
 */
package com.torronor.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
/**
 * 时间转换类
 *
 */
public class TimeTurner {

	/**
	 * 将字符串转为时间戳
	 * 
	 * @param user_time
	 *            2014年01月29日15时22分33秒
	 * @return
	 */
	public static long getTime(String user_time) {
		String re_time = null;
		// Example: 2014年01月29日15时22分33秒 is parsed as Shanghai local time, and the milliseconds
		// from getTime are divided by 1000 to give seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		java.util.Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			re_time = String.valueOf(l / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Long.valueOf(re_time);
	}

	/**
	 * 将服务器所给的时间戳(秒)转为字符串
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String getStrTime(long cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		long lcc_time = Long.valueOf(cc_time);
		// The input is in seconds, so it is multiplied by 1000L; using a long avoids int overflow.
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	/**
	 * 将数据库里的时间戳转为字符串
	 * 
	 * @param cc_time
	 * @return
	 */
	public static String toStrTime(long cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		long lcc_time = Long.valueOf(cc_time);
		// Unlike getStrTime, the input here is already in milliseconds and is passed to Date
		// unchanged.
		re_StrTime = sdf.format(new Date(lcc_time));
		return re_StrTime;
	}

	/**
	 * 获取当前系统日期
	 * 
	 * @return
	 */
	public static String getStrDate() {
		Date dt = new Date();
		String re_StrTime = null;
		// Date only, no time of day, taken from the current clock in the Shanghai zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		re_StrTime = sdf.format(dt);
		return re_StrTime;
	}
}
