/*
 * Wraps DBHelper to read, clear and replace the stored push binding. getInstance(Context) creates
 * one shared instance on first use, and getInstance() returns that instance, which is null until
 * the context version has run once. Each query or delete sets the db field, and insertPushInfo
 * reuses it.
 */
package com.torronor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * 
 * 操作数据库
 * 
 */

public class DBManager {
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	private static DBManager dbManager;

	public static DBManager getInstance() {
		return dbManager;
	}

	public static DBManager getInstance(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	public DBManager(Context context) {
		System.out.println("DBManager初始化");
		dbHelper = new DBHelper(context);
	}

	public HashMap<String, String> queryPushInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		db = dbHelper.getReadableDatabase();
		Cursor c = db.query(BaiDuPushTable.TABLE_NAME, null, null, null, null, null,
				null);
		// All rows go into one map, so with several rows later values overwrite earlier ones. An
		// empty table yields an empty map, and imei comes back null because inserts never set it.
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				String key = c.getColumnName(i);
				String value = c.getString(c.getColumnIndex(key));
				map.put(key, value);
			}
		}
		c.close();
		return map;
	}

	public void deletePushInfo(){
		db = dbHelper.getWritableDatabase();
		db.delete(BaiDuPushTable.TABLE_NAME, null, null);
	}
	// Replaces any stored push binding with the new one
	public void insertPushInfo(String uId, String cId) {
		// This call must come first, because it both empties the table and sets the writable db
		// that the insert below uses.
		deletePushInfo();
		System.out.println("添加数据 uid:" + uId + ",cId" + cId);
		ContentValues cv = new ContentValues();
		cv.put(BaiDuPushTable.ID, uId);
		cv.put(BaiDuPushTable.CHANNEL, cId);
		// insert returns the new row id, or -1 on failure, so only a positive id is logged.
		if (db.insert(BaiDuPushTable.TABLE_NAME, null, cv) > 0) {
			System.out.println("insert ok!");
		}
	}

}
