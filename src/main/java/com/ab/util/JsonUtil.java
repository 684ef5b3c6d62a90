package com.ab.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON转对象(Gson，按字段名填充).
 */
public class JsonUtil {

	/** 无法解析时返回null. */
	public static <T> T toObject(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
