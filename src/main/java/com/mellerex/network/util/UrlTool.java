/*
 * Builds the form-style body of the reportAllBatch request from NetStat's static fields and the
 * four JSON parts made by JsonTool. NetStat.context and NetStat.clientInfo must be set first, or
 * the call throws a NullPointerException. Values are appended as they are, with no URL encoding.
 */
package com.mellerex.network.util;

import android.content.Context;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.stat.NetStat;

import java.util.List;

public final class UrlTool {

	/**
	 * 批量上报
	 */
	public static String getReportAllBatchParams(List<AppUseInfo> appUses,
			List<?> flows, List<ActInfo> actInfos, List<Event> events) {
		Context context = NetStat.context;
		String packageName = NetStat.context.getPackageName();
		StringBuilder sb = new StringBuilder();
		sb.append("method=reportAllBatch");
		sb.append("&applicationID=");
		sb.append(NetStat.applicationId);
		sb.append("&packageName=");
		sb.append(packageName);
		sb.append("&clientImei=");
		sb.append(NetStat.clientInfo.imei);
		sb.append("&clientImsi=");
		sb.append(NetStat.clientInfo.imsi);
		sb.append("&clientType=");
		sb.append(NetStat.clientInfo.clientType);
		sb.append("&clientOsVersion=");
		sb.append(NetStat.clientInfo.osVersion);
		// userNumber is sent with an empty value, so the body contains "&userNumber=&version=".
		sb.append("&userNumber=");

		sb.append("&version=");
		sb.append(NetStat.clientInfo.version);
		sb.append("&pixel=");
		sb.append(NetStat.clientInfo.pixel);
		sb.append("&sdkVersion=");
		// The SDK version is a fixed literal.
		sb.append("A2.0.0.4");
		sb.append("&channel=");
		sb.append(NetStat.channel);
		sb.append("&bases=");
		// Null or empty lists still send an empty array, for example "&events={events:[]}".
		sb.append(JsonTool.appUsesConvertJson(appUses));
		sb.append("&events=");
		sb.append(JsonTool.eventsConvertJson(events));
		sb.append("&flows=");
		sb.append(JsonTool.flowsConvertJson(flows));
		sb.append("&activities=");
		sb.append(JsonTool.actInfosConvertJson(actInfos));
		return sb.toString();
	}



}
