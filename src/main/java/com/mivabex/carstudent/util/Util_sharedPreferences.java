/*
 * Stores and reads values in one private preferences file. The put or get method is chosen by the
 * runtime type of the value, or of the default when reading.
 */
package com.mivabex.carstudent.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，按值的类型保存
 */
public class Util_sharedPreferences {

	/** 保存的文件名 */
	private static final String FILE_NAME = "share_data";

	/**
	 * 保存数据(String, Integer, Boolean, Float, Long)
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A value of any other type, including null, writes nothing, but commit still runs.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		}
		// commit writes synchronously, so a getParam call that follows sees the value.
		editor.commit();
	}

	/**
	 * 读取数据，类型由默认值决定
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's class decides the getter, so reading a key saved as an Integer with a
		// String default fails inside SharedPreferences rather than converting.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// Returned when the default is null or of an unsupported type, whatever is stored.
		return null;
	}
}
