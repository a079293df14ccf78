/*
 * Builds the JSON parts of the batch report. Each converter wraps its list in one object under a
 * fixed key and runs the string fields through jsonFilter. On a null or empty list, or on any
 * exception, it returns a fixed empty-array string instead. isSuccess checks a server reply.
 */
package com.mellerex.network.util;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.Event;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonTool {

	public static String jsonFilter(String str) {
		if (str == null || "".equals(str)) {
			return "";
		}
		// Removes brackets, braces and both quote kinds, and turns ASCII ',' and '=' into
		// full-width forms. For example, a,b=[c] becomes a，b＝c. Null or empty input gives "".
		return str.replaceAll("[\\[\\]\\{\\}\"\"'']", "").replace(',', '，')
				.replace('=', '＝');

	}

	/**
	 * 将AppUseInfo集合转换为json格式
	 */
	public static String appUsesConvertJson(List<AppUseInfo> appUses) {
		if (appUses == null || appUses.size() == 0) {
			// The fallback strings use unquoted keys, unlike the toString output.
			return "{bases:[]}";
		}
		JSONObject all = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			all.put("bases", array);
			for (int i = 0, size = appUses.size(); i < size; i++) {
				JSONObject item = new JSONObject();
				item.put("runStartTtime",
						jsonFilter(appUses.get(i).runStartTime));
				item.put("runEndTime", jsonFilter(appUses.get(i).runEndTime));
				item.put("internetAsserssType",
						jsonFilter(appUses.get(i).internetAccessType));
				// Numeric fields are put as they are, without filtering.
				item.put("upFlow", appUses.get(i).upFlow);
				item.put("downFlow", appUses.get(i).downFlow);
				item.put("runFlag", appUses.get(i).runFlag);
				item.put("subNetType",
						jsonFilter(appUses.get(i).subNetType));
				array.put(item);
			}
			return all.toString();
		} catch (Exception e) {
			return "{bases:[]}";
		}
	}

	/**
	 * 将flow集合转换为json格式，各项均为默认值
	 */
	public static String flowsConvertJson(List<?> flows) {
		// Element contents are never read; only the list size matters.
		if (flows == null || flows.size() == 0) {
			return "{flows:[]}";
		}
		JSONObject all = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			all.put("flows", array);
			for (int i = 0, size = flows.size(); i < size; i++) {
				JSONObject item = new JSONObject();
				item.put("flowType", 0);
				item.put("flowSendValue", 0L);
				item.put("flowRecieveValue", 0L);
				// In org.json, putting null removes the key. Each item is therefore
				// {"flowType":0,"flowSendValue":0,"flowRecieveValue":0}, with no createTime or
				// netType.
				item.put("createTime", null);
				item.put("netType", null);
				array.put(item);
			}
			return all.toString();
		} catch (Exception e) {
			return "{flows:[]}";
		}
	}

	/**
	 * 将eventInfo集合转换为json
	 */
	public static String eventsConvertJson(List<Event> events) {
		if (events == null || events.size() == 0) {
			return "{events:[]}";
		}
		JSONObject all = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			all.put("events", array);
			for (int i = 0, size = events.size(); i < size; i++) {
				JSONObject item = new JSONObject();
				// Each string field is filtered separately, so a null field becomes "" rather than
				// a missing key.
				item.put("eventID", jsonFilter(events.get(i).eventID));
				item.put("otherMsg", jsonFilter(events.get(i).otherMsg));
				item.put("createTime", jsonFilter(events.get(i).createTime));
				item.put("subEvent", jsonFilter(events.get(i).subEvent));
				array.put(item);
			}
			return all.toString();
		} catch (Exception e) {
			return "{events:[]}";
		}
	}

	/**
	 * 将集ActInfo合转换为json
	 */
	public static String actInfosConvertJson(List<ActInfo> actInfos) {
		if(actInfos == null || actInfos.size() == 0){
			return "{activities:[]}";
		}
		JSONObject all = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			all.put("activities", array);
			for (int i = 0, size = actInfos.size(); i < size; i++) {
				JSONObject item = new JSONObject();
				item.put("activity", jsonFilter(actInfos.get(i).activity));
				item.put("startTime", jsonFilter(actInfos.get(i).startTime));
				item.put("endTime", jsonFilter(actInfos.get(i).endTime));
				array.put(item);
			}
			return all.toString();
		} catch (Exception e) {
			return "{activities:[]}";
		}
	}

	public static boolean isSuccess(String jsonString) {
		try {
			JSONObject obj = new JSONObject(jsonString);
			// true only when errorcode is the string "00". A missing key gives "", a numeric 0
			// reads as "0", and unparseable input throws into the catch; all three return false.
			if (obj.optString("errorcode").equals("00")) {
				return true;
			}
		} catch (Exception e) {
			
		}
		return false;
	}
}
