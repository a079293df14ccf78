/*
 * Holds one application run: its start and end times, the network type and the byte counts.
 * JsonTool.appUsesConvertJson writes seven of these fields; reserved1, reserved2, curTxBytes and
 * curRxBytes are not written to the JSON.
 */
package com.mellerex.network.model;

public class AppUseInfo {
	
	public String runStartTime;

	public String runEndTime;
	
	public String internetAccessType;

	public long upFlow;

	public long downFlow;
	
	public int runFlag;
	
	public String subNetType;

	public long reserved1;

	public long reserved2;

	public long curTxBytes;

	public long curRxBytes;

	public AppUseInfo() {
		super();
	}

}
