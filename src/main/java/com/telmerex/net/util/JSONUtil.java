package com.telmerex.net.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从JSON对象中安全地取值：键不存在、值为null或类型不符时返回默认值
 */
public class JSONUtil {

	public static String getString(JSONObject json, String key, String defVal) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return defVal;
		}
		return json.optString(key, defVal);
	}

	public static int getInt(JSONObject json, String key, int defVal) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return defVal;
		}
		return json.optInt(key, defVal);
	}

	public static long getLong(JSONObject json, String key, long defVal) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return defVal;
		}
		return json.optLong(key, defVal);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defVal) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return defVal;
		}
		return json.optBoolean(key, defVal);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return json.optJSONArray(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return json.optJSONObject(key);
	}
}
