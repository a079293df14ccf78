package com.mellerex.network.stat;

import android.content.Context;

/**
 * Shared state of the statistics module: the application, the current run and the client
 * details sent with each report.
 */
public final class NetStat {

	public static Context context;

	public static String applicationId;

	public static String channel;

	public static String runStartTime;

	public static ClientInfo clientInfo = new ClientInfo();

	/**
	 * Client details; monthFlowLimit caps the gzip bytes uploaded per month.
	 */
	public static class ClientInfo {
		public String imei;
		public String imsi;
		public String clientType;
		public String osVersion;
		public String version;
		public String pixel;
		public long monthFlowLimit;
	}

	private NetStat() {
	}

}
