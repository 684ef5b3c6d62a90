package com.ab.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存到应用私有的SharedPreferences文件.
 */
public class AbSharedUtil {

	private static final String SHARED_NAME = "ab_shared";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	/** value为null时删除该项. */
	public static void putString(Context context, String key, String value) {
		if (value == null) {
			getPrefs(context).edit().remove(key).commit();
		} else {
			getPrefs(context).edit().putString(key, value).commit();
		}
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}
}
