package com.telmerex.net.util;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求参数的转换
 */
public class DataConvertUtil {

	/**
	 * 把参数表转换成已编码的GET参数串 k1=v1&k2=v2（UTF-8）
	 */
	public static String mapToGetParams(Map<String, Object> params) throws Exception {
		StringBuilder result = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (result.length() > 0) {
					result.append("&");
				}
				result.append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=")
						.append(URLEncoder.encode(getStringValue(entry.getValue()), "utf-8"));
			}
		}
		return result.toString();
	}

	/**
	 * 参数值的字符串形式，null为空串
	 */
	public static String getStringValue(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}
