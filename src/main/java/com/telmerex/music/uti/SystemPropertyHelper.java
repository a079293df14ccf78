/*
 * Reads an Android system property by calling android.os.SystemProperties.get(name, def) through
 * JavaReflectionHelper, and returns def whenever that call throws or its result is not a String.
 */
package com.telmerex.music.uti;

import android.util.Log;

public class SystemPropertyHelper {

	private static final String TAG="SystemPropertyHelper";

    /**
     * 通过反射读取系统属性，读取失败时返回默认值
     * 
     * @param propertyName
     * @param def
     * @return
     */
	public static String getSystemProperty(String propertyName,String def) {
		Object object = null;
		try {
			Object[] args = new Object[] { propertyName, def };
			object = JavaReflectionHelper.invokeStaticMethod("android.os.SystemProperties", "get", args);
		} catch (Exception e) {
			Log.d(TAG, "call supportMultiSim():" + e.getMessage());
		}
		
		if(object != null && JavaReflectionHelper.isInstance(object, String.class)){
			return (String) object;
		}
		else
			return def;
	}
	
}
