/*
 * Holds one location result as public fields and turns it into a string map for reporting, and
 * also carries static helpers for request signing. An instance is filled field by field or from an
 * android Location, which supplies only latitude, longitude and accuracy; toMap then renders the
 * fields as strings. sign builds its text by putting the sorted parameters between two copies of
 * the secret, using appendSortedParams for key order, allNotBlank for filtering and toHex for the
 * final digest text.
 */
package com.ct.bri.wifi.sdk.daemon.location;

import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 定位结果
 */
public class LocationResult {

	public int errorCode;

	/**
	 * 经度
	 */
	public double longitude;
	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 精度
	 */
	public float accuracy;
	/**
	 * 误差信息
	 */
	public String offset;
	
	/** 街道地址 */
	public String street;
	
	/** 时间 */
	public long time = 0l;
	
	/** 楼层 */
	public int floor;
	
	/** 特殊标志 */
	public String specialInfo = "";
	
	public LocationResult() {}
	
	/**
	 * Only latitude, longitude and accuracy are copied; street, floor, offset and time keep their
	 * defaults, so toMap will stamp the current time.
	 */
	public LocationResult(Location location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.accuracy = location.getAccuracy();
	}

	/**
	 * Returns null when the map or the secret is null or the secret is empty. Only a SignMethod
	 * equal to MD5, in any case, is accepted; any other value, including a missing one, throws.
	 * Example with secret s and params {b=2, a=1, SignMethod=MD5}: the signed text is
	 * sSignMethodMD5a1b2s, because natural String order puts uppercase before lowercase and the
	 * SignMethod entry is itself signed.
	 */
	public static String sign(Map addParams, String secret) {	
		if (addParams == null || secret == null || "".equals(secret)) {
			return null;
		}
		String sign = null;// 签名字符串

		StringBuffer sb = new StringBuffer(secret); // 待签名字符串
		sb = appendSortedParams(addParams, sb);
		if (sb != null) {
			sb.append(secret);

			try {
				if ("MD5".equalsIgnoreCase((String) addParams.get("SignMethod"))) {
					MessageDigest algorithm = MessageDigest.getInstance("MD5");
					byte[] messageDigest = algorithm.digest(sb.toString()
							.getBytes("utf-8"));
					sign = toHex(messageDigest);
				} else {
					throw new RuntimeException("Unsupported Algorithm !");
				}
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("NoSuchAlgorithm !");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Unsupported Encoding !");
			}
		}
		return sign;
	}

	/**
	 * Each byte becomes exactly two uppercase hex digits, so a 16-byte MD5 digest yields 32
	 * characters; for example 0x0A gives 0A, and -1 gives FF after masking to 0..255.
	 */
	private static String toHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String bt = Integer.toHexString(0xFF & (bytes[i]));
			if (bt.length() == 1) {
				ret.append(0);// 只有一位时补0
			}
			ret.append(bt.toUpperCase());
		}
		return ret.toString().toUpperCase();
	}

	/**
	 * Copying into a TreeMap makes keys come out in ascending natural order, each written as key
	 * then value with no separator. Pairs with a blank key or a null or blank value are left out.
	 * A null map yields null, which sign treats as no signature.
	 */
	private static StringBuffer appendSortedParams(Map<String, String> params, StringBuffer sb) {
		if (params == null) {
			sb = null;
		} else {
			Map<String, String> sPara = new TreeMap<String, String>();
			sPara.putAll(params);
			Iterator<Entry<String, String>> iter = sPara.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if (allNotBlank(key, value)) {
					sb.append(key).append(value);
				}
			}
		}
		return sb;
	}
	
	/**
	 * Longitude, latitude, accuracy, errorCode, floor and time always appear, because
	 * String.valueOf never yields null; a time of 0 is replaced with the current clock. Keys
	 * passed a literal null, such as country or map_url, never enter the map.
	 */
	public final HashMap toMap() {
		HashMap map = new HashMap();
		map.put("longitude", String.valueOf(longitude));
        map.put("latitude", String.valueOf(latitude));
        putIfNotNull(map, "accuracy", String.valueOf(accuracy));
        putIfNotNull(map, "errorCode", String.valueOf(errorCode));
        putIfNotNull(map, "offset", offset);
        putIfNotNull(map, "country", null);
        putIfNotNull(map, "country_code", null);
        putIfNotNull(map, "region", null);
        putIfNotNull(map, "city", null);
        putIfNotNull(map, "street", street);
        putIfNotNull(map, "time", String.valueOf(time != 0 ? time : System.currentTimeMillis()));
        putIfNotNull(map, "floor", String.valueOf(floor));
        
        putIfNotNull(map, "map_range", null);
        putIfNotNull(map, "map_name", null);
        putIfNotNull(map, "map_url", null);
        
        putIfNotNull(map, "spcileInfo", specialInfo);
        
        return map;
	}
	
	private static void putIfNotNull(HashMap map, String k, String v) {
        if (v != null)  {
            map.put(k, v);
        }
    }
	
	/**
	 * 所有参数均非空白时返回true
	 */
	public static boolean allNotBlank(String... args) {
		// A null or empty argument array counts as not satisfied.
		if (args == null || args.length == 0)
			return false;
		boolean result = true;
		for (String arg : args) {
			boolean blankItem = true;
			if (arg != null && arg.length() != 0) {
				int length = arg.length();
				for (int i = 0; i < length; i++) {
					if (!Character.isWhitespace(arg.charAt(i))) {
						blankItem = false;
						break;
					}
				}
			}
			// The loop does not stop at a blank item; the AND only accumulates, so one null, empty
			// or whitespace-only argument makes the result false.
			result &= !blankItem;
		}
		return result;
	}
}
