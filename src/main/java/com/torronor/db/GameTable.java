/*
 * Names a game table with an auto-increment id, json text, an integer type and time text, and the
 * column map pairs each name with its SQL type.
 */
package com.torronor.db;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 游戏
 * 
 */
public class GameTable {
	public static final String TABLE_NAME = "game";
	public static final String ID = "id";
	public static final String JSON = "json";
	public static final String TYPE = "type";
	public static final String TIME = "time";
	private static final Map<String, String> mColumnMap = new HashMap<String, String>();
	static {
		mColumnMap.put(ID, "integer primary key autoincrement");
		mColumnMap.put(JSON, "text");
		mColumnMap.put(TYPE, "integer");
		mColumnMap.put(TIME, "text");
	}

	public static Map<String, String> getMcolumnmap() {
		return mColumnMap;
	}
}
