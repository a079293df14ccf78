package cn.com.chinatelecom.account.lib.apk;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseLogUploader {
	public static Context context;

	public static String responseLogTag = "uploadResponseLog";

	public static String timeFormat = "yyyyMMddHHmmss";
	public static boolean enabled = true;

	private static int maxItems = 10;

	private final String uploadUrl = "http://open.account-platform.example/api/clientSuit/uploadResponseLog.do";

	private final String uploadUrlSecure = "https://open.account-platform.example/api/clientSuit/uploadResponseLog.do";

	public ResponseLogUploader(Context context) {
		ResponseLogUploader.context = context;
	}

	public String buildUploadBody(List savedItemList) {
		if ((savedItemList == null) || (savedItemList.size() <= 0))
			return "";
		int itemSize = savedItemList.size();
		JSONArray itemArray = new JSONArray();
		for (int i = 0; i < itemSize; ++i) {
			UploadResponseLogItemParamMUL temp = (UploadResponseLogItemParamMUL) savedItemList
					.get(i);
			JSONObject json = new JSONObject();
			try {
				json.putOpt("appName", temp.appName);
				json.putOpt("appVersion", temp.appVersion);
				json.putOpt("bindedEmail", temp.bindedEmail);
				json.putOpt("bindedMobile", temp.bindedMobile);
				json.putOpt("channelId", temp.channelId);
				json.putOpt("city", temp.city);
				json.putOpt("currentVersion", temp.currentVersion);
				json.putOpt("imei", temp.imei);
				json.putOpt("imsi", temp.imsi);
				json.putOpt("ipAddress", temp.ipAddress);
				json.putOpt("latitude", temp.latitude);
				json.putOpt("longitude", temp.longitude);
				json.putOpt("networkType", temp.networkType);
				json.putOpt("openId", temp.openId);
				json.put("optionAction", temp.optionAction);
				json.putOpt("phoneModels", temp.phoneModels);
				json.putOpt("responseCode", temp.responseCode);
				json.putOpt("responseDesc", temp.responseDesc);
				json.put("suiteType", temp.suiteType);
				json.putOpt("sysVersion", temp.sysVersion);
				json.putOpt("thirdId", temp.thirdId);
				json.putOpt("timeStamp", temp.timeStamp);
				json.putOpt("userId", temp.userId);
				json.putOpt("username", temp.username);
				json.putOpt("isRoot", cn.com.chinatelecom.account.common.CommonUtils.isRooted());
				json.putOpt("apps", temp.apps);
				json.putOpt("deviceBrand", temp.deviceBrand);
				itemArray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return URLEncoder.encode(itemArray.toString());
	}


	public void logResponse(int suiteType, int optionAction, String userId,
			String username, String openId, String appId, String thirdId,
			String bindedMobile, String responseDesc, String responseCode,
			String key) {
		UploadResponseLogItemParamMUL itemParam = new UploadResponseLogItemParamMUL(
				context, suiteType, optionAction, userId, username, openId,
				appId, thirdId, bindedMobile, responseDesc, responseCode);
		List itemParamList = new ArrayList();
		itemParamList.add(itemParam);
		String url = uploadUrl;
		
		submitLogs(itemParamList, appId, key, url);
	}


	public void logResponseObject(int suiteType, String appId, String key,
			JSONObject responseJSON) {
		UploadResponseLogItemParamMUL itemParam = new UploadResponseLogItemParamMUL(
				context, suiteType, appId, responseJSON);
		List itemParamList = new ArrayList();
		itemParamList.add(itemParam);
		String url = uploadUrl;
		
		submitLogs(itemParamList, appId, key, url);
	}

	public void logResponseWithTag(int suiteType, String appId, String key,
			JSONObject responseJSON, String tag) {
		UploadResponseLogItemParamMUL itemParam = new UploadResponseLogItemParamMUL(
				context, suiteType, appId, responseJSON, tag);
		List itemParamList = new ArrayList();
		itemParamList.add(itemParam);
		String url = uploadUrl;

		submitLogs(itemParamList, appId, key, url);
	}

	private void submitLogs(List curUploadList, String appId, String key,
			String url) {
		if ((curUploadList != null) && (curUploadList.size() > 0)) {
			Thread thread = new Thread(new ResponseLogUploadTask(this,
					curUploadList, appId, key, url));
			thread.start();
		}
	}
}
