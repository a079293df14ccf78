/*
 * Posts a gzip-compressed UTF-8 body with HttpURLConnection, returns the response text and caps
 * the upload volume per month. Each call locks on the ActionStatService object and reads or
 * creates the FlowLimit record. It returns null without sending when the compressed size would
 * pass NetStat.clientInfo.monthFlowLimit. The compressed size is added to the counter only after a
 * response was read. On a mobile connection, a preferred APN row with a proxy sets process-wide
 * proxy properties and a Basic Proxy-Authorization header; the next call clears those properties
 * first. Any exception gives null.
 */
package com.mellerex.network.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mellerex.network.db.ActionStatService;
import com.mellerex.network.model.FlowLimit;
import com.mellerex.network.stat.NetStat;
import com.mellerex.network.util.PhoneUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

public final class NetAccesser {

	/**
	 * 当前首选APN配置地址
	 */
	private static Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");

	public static String postUrlRequest(Context context, String url, String content) {
		String data = null;
		HttpURLConnection urlConn;
		try {
			ActionStatService dao = ActionStatService.getInstance(context);
			// 串行化操作
			synchronized (dao) {
				GZIPOutputStream out;
				byte[] contentBytes = content.getBytes("UTF-8");
				// 按GZIP压缩后的大小计算流量
				int gzipSize = gzipSize(contentBytes);
				// Calendar.MONTH starts at zero, so January gives 1.
				int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
				// 获取本月已使用的流量
				FlowLimit flowLimit = dao.getFlowLimit();
				// When no record exists, a fresh one with bytesUsed 0 is saved and no limit check
				// is made.
				if (flowLimit == null) {
					flowLimit = new FlowLimit();
					flowLimit.month = month;
					dao.saveFlowLimit(flowLimit);
				} else if (flowLimit.month == month) {
					// 达到本月流量上限，直接返回
					if (gzipSize + flowLimit.bytesUsed > NetStat.clientInfo.monthFlowLimit) {
						// With a limit of 1000, 900 bytes used and a body compressing to 150, 1050
						// > 1000, so the call returns null without sending.
						return null;
					}
				} else {
					// In a new month the counter restarts at zero without a limit check, and the
					// record is written back only after a successful response.
					flowLimit.month = month;
					flowLimit.bytesUsed = 0;
				}
				URL urlRequest = new URL(url);                      
				urlConn = (HttpURLConnection) urlRequest.openConnection();
				urlConn.setConnectTimeout(15 * 1000);
				urlConn.setReadTimeout(15 * 1000);		

				// 清除上次请求设置的代理. Only this code puts proxySet, so a proxy the system set
				// stays.
				if (System.getProperties().remove("proxySet") != null) {
					// remove returns the earlier value, so the host and port are cleared only when
					// proxySet was present.
					System.clearProperty("http.proxyHost");
					System.clearProperty("http.proxyPort");
				}
				// wap接入方式
				if ("2G/3G".equals(PhoneUtil.getNetConectionType(context))) {
					// The APN proxy is looked up only when the active network is mobile; Wi-Fi or
					// no connection skips it.
					try {
						Cursor mCursor = context.getContentResolver().query(
								apnUri, null, null, null, null);
						if (mCursor != null) {
							mCursor.moveToFirst();
							String proxyStr = mCursor.getString(mCursor
									.getColumnIndex("proxy"));
							// An empty proxy column means direct access, so no proxy is set.
							if (!TextUtils.isEmpty(proxyStr)) { // 判断是cmwap方式请求
								Properties props = System.getProperties();
								// Set the http.proxyHost and http.proxyPort
								System.getProperties().put("proxySet", "true"); // 设置使用代理proxy为true
								// These are process-wide system properties, so other HTTP
								// connections in the process see them until the next call clears
								// them.
								props.setProperty("http.proxyHost", mCursor.getString(mCursor.getColumnIndex("proxy")));
								props.setProperty("http.proxyPort", mCursor.getString(mCursor.getColumnIndex("port")));
								// user and password are joined with ':' and Base64-encoded for the
								// Basic scheme.
								String word = mCursor.getString(mCursor.getColumnIndex("user")) 
										+ ":" + mCursor.getString(mCursor.getColumnIndex("password"));
								String auth = Base64.encode(word);
								urlConn.setRequestProperty("Proxy-Authorization", " Basic "+ auth);
							}
							// Any exception in this lookup is swallowed, and the post goes ahead.
							mCursor.close();
						}
					} catch (Exception e) {
					}
				}
				urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
				urlConn.setRequestProperty("Connection", "Keep-Alive");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setRequestMethod("POST");

				// GZIP压缩发送数据
				out = new GZIPOutputStream(urlConn.getOutputStream());
				out.write(contentBytes);
				out.flush();
				// close writes the gzip trailer, and it must come before the response is requested
				// so the full body is sent.
				out.close();

				// 返回数据
				data = readStream(urlConn.getInputStream(), "UTF-8");
				
				// 更新已使用的流量大小
				flowLimit.bytesUsed += gzipSize;
				// If reading the response throws, this update is skipped and the method returns
				// null.
				dao.updateFlowLimit(flowLimit);
			}
		} catch (Exception e) {
		} 
		// null on the over-limit path and after any exception before the response was read.
		return data;
	}

	/**
	 * 将字符流转换为字符串
	 */
	private static String readStream(InputStream inStream, String encoding) throws IOException {
		// Reads to end of stream in 1 KB chunks and decodes the bytes only once at the end, so a
		// multibyte character split across chunks stays intact. A null stream gives null.
		if (inStream != null) {
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream(); 
			byte[] buffer = new byte[1024]; 
			int len = -1;
			// 将数据写入
			while ((len = inStream.read(buffer)) != -1) { 
				outSteam.write(buffer, 0, len); 
			}
			// 按指定编码转换
			String str = new String(outSteam.toByteArray(), encoding);
			inStream.close();
			outSteam.close();

			return str;
		}
		return null;
	}
	
	/**
	 * 计算gzip压缩后数据大小
	 */
	private static int gzipSize(byte[] bytes) {
		// The measured size includes the gzip header and trailer, so even an empty body counts a
		// few bytes.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipout = new GZIPOutputStream(baos);
			gzipout.write(bytes);
			gzipout.flush();
			gzipout.close();
			return baos.toByteArray().length;
		} catch (Exception e) {
			// A failure returns 0, so that request adds nothing to the monthly counter.
			return 0;
		}
	}
}
