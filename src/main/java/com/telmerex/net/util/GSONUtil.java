package com.telmerex.net.util;

import com.google.gson.Gson;

/**
 * 共用的Gson实例，用于没有fromJSON方法的响应对象和对象的缓存
 */
public class GSONUtil {

	private static Gson gson;

	public static synchronized Gson getGsonInstence() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}
}
