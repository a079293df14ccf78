package com.telmerex.net;

/**
 * 调试工具类,显示
 * 
 */
public class Log {
	// 日志标签
	private static String TAG = "protocol";

	/**
	 * 错误信息输出
	 * 
	 * @param msg
	 *            错误输出信息
	 */
	public static void error(String msg) {
		// Errors are logged unless "log" is set to false, while info is logged only when "log" is
		// true. The same key has different defaults here.
		if (NetConfig.getBooleanConfig("log", true)) {
			android.util.Log.e(TAG, msg);
		}
	}

	/**
	 * 正常提示信息输出
	 * 
	 * @param msg
	 *            提示信息
	 */
	public static void info(String msg) {
		boolean isLog = NetConfig.getBooleanConfig("log", false);
		if (isLog) {
			android.util.Log.i(TAG, msg);
		}
	}

	/**
	 * 调试信息输出
	 * 
	 * @param msg
	 *            调试信息
	 */
	public static void debug(String msg) {
		if (NetConfig.getBooleanConfig("debug", false)) {
			android.util.Log.d(TAG, msg); // 调试信息
		}
	}
}
