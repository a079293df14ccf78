package com.telmerex.imusic.utils;

import android.content.Context;

public class DataConvertUtil {

	/** dip 2 px */
	private static float mScale = 0f;

	/** 
	 * dip 2 px.
	 * @param ctx
	 * @param dip
	 * @return px
	 */
	public static int dip2px(Context ctx, int dip) {
		// Density is cached from the first context; later calls reuse it.
		if (mScale == 0)
			mScale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest, e.g. 10 dip at density 1.5 gives 15.
		return (int) (dip * mScale + 0.5f);
	}

	/** 
	 * string 2 int.
	 * 
	 * @param strValue
	 * @param iDefaultValue
	 * @return
	 */
	public static int getInt(String strValue, int iDefaultValue) {
		int iValue = iDefaultValue;
		// Blank input returns the default; input that fails to parse also returns the default.
		if (strValue != null && strValue.trim().length() > 0) {
			try {
				iValue = Integer.valueOf(strValue);
			} catch (Exception e) {
			}
		}

		return iValue;
	}

	/** 
	 * string 2 long.
	 * 
	 * @param strValue
	 * @param lDefaultValue
	 * @return
	 */
	public static long getLong(String strValue, Long lDefaultValue) {
		// Unboxing throws if lDefaultValue is null.
		long lValue = lDefaultValue;
		if (strValue != null && strValue.trim().length() > 0) {
			try {
				lValue = Long.valueOf(strValue);
			} catch (Exception e) {
			}
		}

		return lValue;
	}

	/**
	 * string 2 boolean.
	 * 
	 * @param strValue
	 * @param b
	 * @return
	 */
	public static boolean getBoolean(String strValue, Boolean b) {
		// Unboxing throws if b is null.
		boolean bValue = b;

		if (strValue != null && strValue.trim().length() > 0) {
			try {
				// Any text other than a case-insensitive "true" gives false, not the default.
				bValue = Boolean.valueOf(strValue);
			} catch (Exception e) {
			}
		}

		return bValue;
	}
	
	/**
	 * null 2 strDefault
	 * @param strValue
	 * @param strDefault
	 * @return
	 */
	public static String getString(String strValue, String strDefault) {
		String str = strDefault;

		// Whitespace-only input counts as empty and returns the default.
		if (strValue == null || strValue.trim().length() == 0) {
			str = strDefault;
		}else{
			str = strValue;
		}

		return str;
	}
	
}
