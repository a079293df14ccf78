/*
 * Builds and sends analytics events through the Countly SDK and forwards activity start and stop
 * calls to it. onEvent gathers a flat string map from several sources: a saved session value, the
 * current time, the logged-in user (or "Unknown" placeholders), telephony identifiers, the local
 * IPv4 address, the app version and the channel from manifest metadata. It then records that map
 * under one fixed event key. The remaining static helpers are plain lookups that swallow their
 * exceptions and return a fallback value instead.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.imusic.utils.EventHelper;
import com.fenberen.musicplayer.model.ZXUser;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class CountlyAgent {

	/**
	 * 记录自定义事件
	 * @param name 页面名称
	 * @param value 页面Id
	 */
	public static void onEvent(Context mContext,String name ,String value) {

		if(EventHelper.isRubbish(mContext, name, 200L))
			return;// 过滤短时间内重复的同名事件

		Log.i("CountlyAgent", "name:" + name + "===>" +"value:" +value);
		try {
			Map<String, String> segmentation = new HashMap<String, String>();
			// Both arguments must be non-null, or only an error is logged and nothing is recorded;
			// empty strings pass this check and become "Unknown" further down.
			if (value != null &&  name != null) {				
				
				// Reads the value stored under key "session" in the "Countly" preferences, which
				// is "" if it was never saved.
				String session=SharedPreferencesUtil.getStringConfig(mContext, "Countly", "session", "");
				
				// Formats the current time in the device's default time zone; a new formatter is
				// built on each call.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
				Date curDate =  new Date(System.currentTimeMillis());
				String    str    =    formatter.format(curDate); 
				
				segmentation.put("session",session); 
				segmentation.put("start_time",str+"");
				// The user is fetched before the login check, but it is only dereferenced inside
				// the logged-in branch.
				ZXUser users=ZXUserUtil.getLastUser();
				if(ZXUserUtil.isLogin()){
					// 用户手机号
					segmentation.put("phone",  TextUtils.isEmpty(users.getPhone())? "Unknown":users.getPhone() );   
					String imis =  PhoneUtil.getInstance(mContext).getIMSI();
					// 用户imsi
					segmentation.put("imsi",  TextUtils.isEmpty(imis)? "Unknown":imis);
					// 用户id
					segmentation.put("user_id",  TextUtils.isEmpty(users.getUserId()+"")? "Unknown":users.getUserId()+"");
					// 用户名称
					segmentation.put("encrypted_user_name", TextUtils.isEmpty(users.getNickName())? "Unknown":users.getNickName()); 
					
					String IMEI= PhoneUtil.getInstance(mContext).getIMEI();
					// 用户唯一设备ID：IMEI_IMSI_手机号
					segmentation.put("SID",IMEI+"_"+imis+"_"+users.getPhone());
					
					// Sets user_member to "1" or "0" only for logged-in users; logged-out events
					// carry no user_member key.
					if(ZXUserUtil.getLastUser().isHQuser()){
						 segmentation.put("user_member","1"); 
					}else{
						segmentation.put("user_member","0"); 
					}
				}else{
					segmentation.put("phone","Unknown" );   
					String imis  = PhoneUtil.getInstance(mContext).getIMSI();
					segmentation.put("imsi",  TextUtils.isEmpty(imis)? "Unknown":imis);
					segmentation.put("user_id", "Unknown");
					segmentation.put("encrypted_user_name", "Unknown");
					
					String IMEI= PhoneUtil.getInstance(mContext).getIMEI();
					// 用户唯一设备ID：IMEI_IMSI_Unknown
					segmentation.put("SID",IMEI+"_"+imis+"_"+"Unknown");
				}
				
				// getNetInfo currently returns a fixed non-empty string, so this fallback is not
				// reached.
				String network_type = getNetInfo(mContext);
				if (TextUtils.isEmpty(network_type)) {
					network_type = "Unknown";
				}
				segmentation.put("network_type", network_type);
				String ip = getLocalIpAddress();
				if (TextUtils.isEmpty(ip)) {
					ip = "Unknown";
				}

				// 本机IPv4地址
				segmentation.put("ip", ip);
				

				// 页面Id
				segmentation.put("page_param", TextUtils.isEmpty(value)? "Unknown":value);

				// 页面名字
				segmentation.put("page_name", TextUtils.isEmpty(name)? "Unknown":name);


    			segmentation.put("platform","android");
				// android|iphone|web
				segmentation.put("app_platform", "android");
				
				// app名称
				segmentation.put("app_name", "示例播放器");
				// If any lookup in this block throws, the remaining keys among app_version, imei
				// and channel_id are left out, but the event is still recorded with the fields
				// gathered so far.
				try {
					String app_version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
					if (TextUtils.isEmpty(app_version)) {
						app_version = "Unknown";
					}
					// 应用版本号
					segmentation.put("app_version", app_version);

					String deviceId = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					if(TextUtils.isEmpty(deviceId)) {
					    deviceId= "Unknown";
                    }
					// 手机IMEI
					segmentation.put("imei", deviceId);
					
					String channel_id =getChannel(mContext);
					if (TextUtils.isEmpty(channel_id)) {
						channel_id = "Unknown";
					}
					// 应用通道id
					segmentation.put("channel_id", channel_id);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				System.out.println("segmentation:" + segmentation);
				// Each call records one occurrence under the same event key; the page is told
				// apart only by page_name and page_param.
				Countly.sharedInstance().recordEvent("new_ZTE", segmentation, 1);
			} else {
				Log.e("CountlyAgent", "name " + name + "value" + value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 统计app时长
	 * @param activity
	 */
	public static void onStart(Activity activity){
		// Forwards the activity to the SDK's start call, which should be paired with onStop when
		// the activity stops.
		Countly.sharedInstance().onStart(activity);
	}
	
	public static void onStop(){
		Countly.sharedInstance().onStop();
	}

    /**
	 * 获取当前网络类型（目前固定返回 "unKonw"）
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetInfo(Context context) {
        return "unKonw";
	}
	/**
	 * 获取首选APN类型（ctwap / ctnet），无法识别时返回 null
	 * 
	 * @param context
	 * @return
	 */
	public static String getDefaultAPN(Context context) {
		String APN = null;
		try {
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cr =context.getContentResolver().query(uri, null, null, null, null);
			// Every row overwrites APN, so the verdict comes from the last row; no rows or no
			// match gives null.
			while (cr != null && cr.moveToNext()) {
				String user =cr.getString(cr.getColumnIndex("user"));
				if (user.toLowerCase().contains("ctwap")) {
					APN = "ctwap";
				} else if (user.toLowerCase().contains("ctnet")) {
					APN = "ctnet";
				} else {
					APN = null;
				}
			}
			if (cr != null) {
				cr.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return APN;
	}
	/**
	 * 获取本机第一个非回环IPv4地址
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		String result = null;
		try {
			// The `result==null` test ends the outer loop once an address is found, and the inner
			// break ends the scan of the current interface. The result is the first non-loopback
			// IPv4 address in enumeration order, or null.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && result==null ;) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enIpAddress = networkInterface
						.getInetAddresses(); enIpAddress.hasMoreElements();) {
					InetAddress inetAddress = enIpAddress.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						result = inetAddress.getHostAddress();
						break;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取应用版本号（最多10个字符）
	 * 
	 * @param activity
	 * @return
	 */
	public static String getAppVersionName(Context activity) {
		
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Keeps at most the first 10 characters, so "1.2.3-beta-build" becomes "1.2.3-beta".
		return (versionName == null || versionName.length() <= 0) ? "" : (versionName.length() >= 10) ?  versionName.substring(0,10) :versionName;
	}
	/**
	 * 获取 渠道号
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context){
		String channel = "Unknown";

		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if(appInfo != null && appInfo.metaData !=null){
				// Bundle.getInt returns 0 when the key is missing or not an int, so that case
				// yields "0" rather than "Unknown". "Unknown" remains only when there is no
				// metadata or an exception occurs.
				String channelID = appInfo.metaData.getInt("UMENG_CHANNEL")+"";
				if(channelID != null){
					channel = channelID.trim();
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	    return channel;
	}
}
