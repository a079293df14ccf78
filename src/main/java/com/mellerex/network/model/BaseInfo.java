package com.mellerex.network.model;

/**
 * Device and report settings kept in base_info_table.
 */
public class BaseInfo {

	public short appId;
	public String imsi;
	public String imei;
	public String model;
	public String sysVersion;
	public String pixel;
	public String verCode;
	public long reportTime;
	public long reportPeriod;
	public long maxSendFlow;
	public long callLogReportTime;

	public BaseInfo() {
		super();
	}

}
