/*
 * Wraps one Gson instance with default settings for converting JSON text to lists or single
 * objects and back.
 */
package com.torronor.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {
	private Gson gson = new GsonBuilder().create();

	/**
	 * Pass a full generic Type, such as one from a TypeToken, for the element type to be kept;
	 * parse errors are not caught here.
	 */
	public <T> List<T> getDatas(String jsonStr, Type tp) {
		List<T> objList = gson.fromJson(jsonStr, tp);
		return objList;
	}

	/**
	 * Null when jsonStr is empty or does not parse as tp.
	 */
	public <T> T getData(String jsonStr,Class<T> tp) {
		T obj = null;
		try {
			// Malformed JSON raises JsonSyntaxException, a JsonParseException, so it is caught
			// here too.
			obj = gson.fromJson(jsonStr, tp);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public String toJson(Object object) {
		return gson.toJson(object);
	}
}
