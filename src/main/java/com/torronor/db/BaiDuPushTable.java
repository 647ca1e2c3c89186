/*
 * Names the push table and its three text columns for the user id, channel id and imei, and
 * DBHelper builds its create statement from this column map.
 */
package com.torronor.db;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 百度推送信息
 * 
 */
public class BaiDuPushTable {
	public static final String TABLE_NAME="push";
	public static final String ID="user_id";
	public static final String CHANNEL="channel_id";
	public static final String IMEI="imei";
    private static final Map<String, String> mColumnMap = new HashMap<String, String>();
    static {
        mColumnMap.put(ID, "text");
        mColumnMap.put(CHANNEL, "text");
        mColumnMap.put(IMEI, "text");
    }
    public static Map<String, String> getMcolumnmap() {
        return mColumnMap;
    }
}
