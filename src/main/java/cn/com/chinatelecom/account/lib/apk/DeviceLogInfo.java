package cn.com.chinatelecom.account.lib.apk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class DeviceLogInfo implements Serializable {
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public String imei;
	public String phoneModels;
	public String sysVersion;
	public String ipAddress;
	public String currentVersion;
	public long userId;
	public String logContent;
	public String timeStamp;
	public String appKey;//appId
	public String openId;
	public String appVersion;
	public String clientType;
	public String format;
	public String version;
	public String paras;
	public String sign;
	public String signKey;

	private Context context;

	public DeviceLogInfo(Context context) {
		this.context = context;
	}

	public Map buildParams() {
		clientType = "30020";
		format = "json";
		version = "v1.3";
		imei = getImei();
		phoneModels = getPhoneModel();
		sysVersion = getSystemVersion();
		ipAddress = getIpAddress();
		Calendar calendar = Calendar.getInstance();
		timeStamp = dateFormat.format(calendar.getTime());
		Map paramsMap = new HashMap();
		paramsMap.put("imei", imei);
		paramsMap.put("phoneModels", phoneModels);
		paramsMap.put("sysVersion", sysVersion);
		paramsMap.put("ipAddress", ipAddress);
		paramsMap.put("currentVersion", currentVersion);
		paramsMap.put("userId", userId + "");
		paramsMap.put("logContent", logContent);
		paramsMap.put("timeStamp", timeStamp);
		paramsMap.put("appKey", appKey);
		paramsMap.put("openId", openId);
		paramsMap.put("appVersion", appVersion);

		paras = cn.com.chinatelecom.account.common.CommonUtils.encryptParams(paramsMap,
				signKey);
		sign = cn.com.chinatelecom.account.common.CommonUtils.buildSign(appKey,
				clientType, format, version, paras, signKey);

		paramsMap.put("appId", appKey);// 此项填appKey
		paramsMap.put("clientType", clientType);
		paramsMap.put("format", format);
		paramsMap.put("version", version);
		paramsMap.put("paras", paras);
		paramsMap.put("sign", sign);
		return paramsMap;
	}

	private static String getIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface nif = (NetworkInterface) en.nextElement();
				for (Enumeration inet = nif.getInetAddresses(); inet
						.hasMoreElements();) {
					InetAddress ip = (InetAddress) inet.nextElement();
					if (!ip.isLoopbackAddress()) {
						return ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getImei() {
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return imei == null ? "" : imei;
	}

	private static String getSystemVersion() {
		return "android" + Build.VERSION.RELEASE;
	}

	private static String getPhoneModel() {
		String model = Build.MODEL;
		return model == null ? "" : model;
	}
}
