/*
 * Formats a Date as "yyyyMMdd HH:mm:ss" in the default time zone, and returns "" for null.
 */
package com.mellerex.network.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
	
	public static String format(Date date){
		if (date == null){
			return "";
		}
		// 转换时间格式
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyyMMdd HH:mm:ss");
		return format.format(date);
	}
}
