/*
 * Wraps one private preferences file named by NAME, so every instance, whatever Context it was
 * built from, reads and writes the same store. Reads fall back to null or false when a key is
 * absent, and each write is committed synchronously before the method returns.
 */
package com.torronor.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写助手
 * 
 */
public class SharedPreferencesHelper {
	private static final String NAME = "torronor";
	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolen(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
