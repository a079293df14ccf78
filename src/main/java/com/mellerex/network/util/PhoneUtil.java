/*
 * Reads device and connection details from Android system services: the screen size, device and
 * subscriber IDs, the model, the preferred APN, the active network type, the app version and the
 * Wi-Fi SSID. Most getters put "" in place of null, and getApnType falls back to "nomatch".
 * NetAccesser uses getNetConectionType to decide whether to look up the APN proxy.
 */
package com.mellerex.network.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public class PhoneUtil {

	private static Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");
	

	/**
	 * 获取手机分辨率
	 */
	public static String getPixel(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Height comes first, then width, for example "1920*1080" on a 1080 by 1920 portrait
		// screen.
		return wm.getDefaultDisplay().getHeight() + "*"
				+ wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 获取手机唯一识别码
	 */
	public static String getEsn(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		if (IMEI == null) {
			IMEI = "";
		}
		return IMEI;
	}


	/**
	 * 获取手机型号
	 */
	public static String getModel() {
		String model = Build.MODEL;
		if (model == null) {
			model = "";
		}
		return model;
	}
	

	/**
	 * 
	 * 获得SIM卡的IMSI国际码
	 */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getSubscriberId();
		if (IMEI == null) {
			IMEI = "";
		}
		return IMEI;
	}

	/**
	 * 获取当前使用的apn接入属性
	 */
	public static String getApnType(Context context) {
		String apntype = "nomatch";
		try {
			Cursor mCursor = context.getContentResolver().query(apnUri, null,
					null, null, null);
			// The "user" column is matched against the APNNET values, not the APN name. ctnet is
			// checked first, so a value containing both counts as ctnet. Any exception, such as a
			// null column or cursor, leaves "nomatch".
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				String type = mCursor.getString(mCursor
						.getColumnIndex("user"));
				if (type.toLowerCase().contains(APNNET.netApn)) { // net
					apntype = APNNET.netApn;
				} else if (type.toLowerCase().contains(APNNET.wapApn)) { // wap
					apntype = APNNET.wapApn;
				} else {
					apntype = "nomatch";
				}
			} else {
				apntype = "nomatch";
			}
			mCursor.close();
		} catch (Exception e) {
		}
		return apntype;
	}

	/**
	 * 获取网络接入类型
	 */
	public static String getNetConectionType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// Only Wi-Fi and mobile types are mapped. Other connected types and no connection
			// return "", and NetAccesser compares the result with "2G/3G".
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return "2G/3G";
			}
		}
		return "";
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, the result stays "".
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}


	public static String getWifiSSID(Context context) {
		String ssId = "";
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			ssId = info.getSSID();
		} catch (Exception e) {
			ssId = "";
		}
		// A null SSID or any exception gives "".
		return ssId == null ? "" : ssId;
	}
	
	public static boolean isNetworkOk(Context context){
		@SuppressWarnings("static-access")
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true; 			
		} 
		return false;
	}

	/**
	 * Substrings that getApnType matches. They are public and non-final, so changing them at
	 * runtime changes that matching.
	 */
	public static class APNNET {
		public static String wapApn = "ctwap";
		public static String netApn = "ctnet";
	}
}
