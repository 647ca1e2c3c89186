/*
 * Opens the sxzDB.db SQLite database at version 1 and, when the file is first created, makes only
 * the push table from BaiDuPushTable's column names and types.
 */
package com.torronor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 * 
 */

public class DBHelper extends SQLiteOpenHelper {
	private static final String NAME = "sxzDB.db";
	private static final int VERSION = 1;
	/**
	 * Builds the text "create table push(user_id text,channel_id text,imei text);" by looking up
	 * each column's type in the map.
	 */
	public static final String push_sql = "create table " + BaiDuPushTable.TABLE_NAME
			+ "(" + BaiDuPushTable.ID + " "
			+ BaiDuPushTable.getMcolumnmap().get(BaiDuPushTable.ID) + ","
			+ BaiDuPushTable.CHANNEL + " "
			+ BaiDuPushTable.getMcolumnmap().get(BaiDuPushTable.CHANNEL) + ","
			+ BaiDuPushTable.IMEI + " "
			+ BaiDuPushTable.getMcolumnmap().get(BaiDuPushTable.IMEI)
			+ ");";
	

	public DBHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(push_sql);
		System.out.println("创建数据库成功！");
	}

	/**
	 * Nothing runs here, so raising VERSION would leave the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
