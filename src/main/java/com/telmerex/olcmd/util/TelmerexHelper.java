/*
 * Gathers device and network details: permission checks, GPU vendor and renderer from a GL
 * context, the first line of /proc/cpuinfo, the Wi-Fi MAC address, the connection kind, and an MD5
 * hex digest. The methods are independent static calls with no shared state. Each catches its own
 * expected exceptions and returns a placeholder such as null, an empty array or "Unknown".
 */
package com.telmerex.olcmd.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.log.I;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.microedition.khronos.opengles.GL10;

/** Device and network helper methods. */
public class TelmerexHelper {

	public static final String TAG = "OnlineCmd_TelmerexHelper";

	public static boolean checkPermission(final Context context,
			String permission) {
		final PackageManager packageManager = context.getPackageManager();
		// True only when the permission is granted to this app's own package.
		return (packageManager.checkPermission(permission, context
				.getPackageName()) == PackageManager.PERMISSION_GRANTED);
	}

	/** Get GPU infomation. */
	public static String[] getGPU(final GL10 gl) {
		// Yields {vendor, renderer}, or an empty array on failure; the GL calls need a context
		// current on the calling thread.
		String[] info;
		try {
			info = new String[2];
			String vendor = gl.glGetString(GL10.GL_VENDOR);
			String renderer = gl.glGetString(GL10.GL_RENDERER);
			info[0] = vendor;
			info[1] = renderer;
		} catch (Exception e) {
			E.log(TAG, "Could not read gpu infor:");
			e.printStackTrace();
			info = new String[0];
		}
		return info;
	}

	/** Get CPU infomation. */
	public static String getCPU() {
		String cpuInfo = null;
		BufferedReader in = null;
		FileReader fstream;
		try {
			fstream = new FileReader("/proc/cpuinfo");
			if (fstream != null) {
				try {
					in = new BufferedReader(fstream, 1024);
					// Only the first line is read, and the text after its first colon is kept. A
					// line with no colon is kept whole, because indexOf gives -1 and start becomes
					// 0.
					cpuInfo = in.readLine();
					in.close();
					fstream.close();
					if (cpuInfo != null) {
						int start = cpuInfo.indexOf(':') + 1;
						cpuInfo = cpuInfo.substring(start);
					}
					cpuInfo = cpuInfo.trim();
				} catch (FileNotFoundException e) {
					E.log(TAG, "Could not open /proc/cpuinfo");
					e.printStackTrace();
				} catch (IOException e) {
					E.log(TAG, "Could not read /proc/cpuinfo");
					e.printStackTrace();
				}

			}
		} catch (FileNotFoundException e) {
			E.log(TAG, "Could not open /proc/cpuinfo");
			e.printStackTrace();
		}

		return cpuInfo;
	}

	/** Get MAC address. */
	public static String getMac(Context context) {
		String mac = null;
		try {
			WifiManager mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			// Stays null if the Wi-Fi service or its connection info cannot be read.
			mac = mWifiInfo.getMacAddress();
		} catch (Exception e) {
			I.log(TAG, "Could not read MAC address:");
			e.printStackTrace();
		}

		return mac;
	}

	/** Get network access mode: Wi-Fi, 2G or 3G. */
	public static String[] networkAccessMode(Context context) {
		// res[0] holds the kind and res[1] the mobile subtype name; both stay "Unknown" without
		// the permission or when neither network is connected.
		String[] res = { "Unknown", "Unknown" };

		// Permission: ACCESS_NETWORK_STATE
		PackageManager pm = context.getPackageManager();
		if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			res[0] = "Unknown";
		} else {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity == null) {
				res[0] = "Unknown";
			} else {
				NetworkInfo wifi_network = connectivity
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Wi-Fi is checked first, so a device connected to both reports Wi-Fi.
				if (wifi_network.getState() == NetworkInfo.State.CONNECTED) {
					res[0] = "Wi-Fi";
				} else {
					NetworkInfo mobile_network = connectivity
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (mobile_network.getState() == NetworkInfo.State.CONNECTED) {
						res[0] = "2G/3G";
						res[1] = mobile_network.getSubtypeName();
					}
				}
			}
		}

		return res;
	}

	/** Calculate a string's MD5 value. */
	public static String getMD5(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, which on Android is UTF-8.
			md.update(input.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so -1 becomes 255 here. Padding values under 16 with a
				// zero keeps two digits per byte (10 becomes "0a"), which gives 32 hex characters
				// in all.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

}
