/*
 * Names a picture table whose column map gives an auto-increment integer id and url text.
 */
package com.torronor.db;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 图片表
 * 
 */
public class PictureTable {
	public static final String TABLE_NAME = "picture";
	public static final String ID = "id";
	public static final String URL = "url";
	private static final Map<String, String> mColumnMap = new HashMap<String, String>();
	static {
		mColumnMap.put(ID, "integer primary key autoincrement");
		mColumnMap.put(URL, "text");
	}

	public static Map<String, String> getMcolumnmap() {
		return mColumnMap;
	}
}
