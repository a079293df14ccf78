package com.telmerex.net.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 联网相关信息（如用户信息）的持久存储
 */
public class NetInfoSharePrefer {

	private static final String SP_NAME = "imusic_netInfo";

	private static SharedPreferences getPrefer(Context context) {
		return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defVal) {
		return getPrefer(context).getString(key, defVal);
	}

	public static void put(Context context, String key, String value) {
		getPrefer(context).edit().putString(key, value).commit();
	}
}
