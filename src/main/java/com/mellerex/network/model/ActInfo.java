/*
 * Plain record of one activity span, which JsonTool.actInfosConvertJson writes under "activities".
 */
package com.mellerex.network.model;

public class ActInfo {

	public String activity;
	public String startTime;
	public String endTime;

	public ActInfo() {
		super();
	}

}
