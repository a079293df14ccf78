/*
 * Keeps the current signed-in user as one lazily created shared instance, backed by a JSON copy
 * saved in shared preferences under "userinfo". setUserInfo copies fields into the held ZXUser,
 * saves the incoming object's JSON and broadcasts "UPDATE_USERINFO". getUserInfo returns the held
 * object and loads it from storage on first use.
 */
package com.fenberen.musicplayer.model;

import android.content.Intent;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Badge;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.fenberen.musicplayer.ImusicApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {
	
	private static UserInfoManager instance = null;
	private ZXUser userInfo;
	public static boolean userChanged = false;//标记用户信息是否修改
	
	public static UserInfoManager getInstance(){
		if(instance == null){
			instance = new UserInfoManager();
		}
		return instance;
	}
	
	/**
	 * A null argument is ignored: nothing is copied, saved or broadcast. Only eight fields are
	 * copied into the held object, so fields such as spid or gender keep their earlier values in
	 * memory. The stored JSON is built from the argument, not from the held copy.
	 */
	public void setUserInfo(ZXUser usInfo){
		if(usInfo != null){
			if(userInfo == null)
				userInfo = new ZXUser();
			userInfo.setNickName(usInfo.getNickName());
			userInfo.setAccount(usInfo.getAccount());
			userInfo.setCRBTUser(usInfo.isCRBTUser());
			userInfo.setImsi(usInfo.getImsi());
			userInfo.setLoginType(usInfo.getLoginType());
			userInfo.setPhone(usInfo.getPhone());
			userInfo.setUserId(usInfo.getUserId());
			userInfo.setUserPic(usInfo.getUserPic());
			NetInfoSharePrefer.put(ImusicApplication.getInstence().getApplicationContext(), 
					"userinfo", usInfo.toJSON(null).toString());
			ImusicApplication.getInstence().getApplicationContext().sendBroadcast(new Intent(
					"UPDATE_USERINFO"));
		}
	}
	
	private List<Badge> copyBadges(List<Badge> badges){
		List<Badge> badList = new ArrayList<Badge>();
		if(badges != null){
			for(Badge badge : badges){
				Badge temp = new Badge();
				temp.id = badge.id;
				temp.name = badge.name;
				temp.pic = badge.pic;
				temp.isLight = badge.isLight;
				temp.desc = badge.desc;
				badList.add(temp);
			}
		}
		return badList;
	}
	/**
	 * 获取用户信息，未加载时从本地存储读取
	 */
	public ZXUser getUserInfo(){
		// While nothing is stored, userInfo stays null, so each call tries the load again.
		if(userInfo  == null ){
			userInfo = getOldUserInfo();
		}
		return userInfo;
	}
	
	/**
	 * 从本地存储读取已保存的用户信息，没有时重置会话
	 */
	private ZXUser getOldUserInfo(){
		ZXUser usInfo = null;
		String usJson = NetInfoSharePrefer.getString(ImusicApplication.getInstence().getApplicationContext(), 
				"userinfo", null);
		if(usJson != null){
			usInfo = new ZXUser();
			try {
				// A parse failure is only printed, so the returned user keeps whatever fields were
				// set before the error and defaults for the rest.
				usInfo.fromJSON(new JSONObject(usJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// With no saved user, the "sid" config value is set to 0 and null is returned.
			NetConfig.setConfig("sid", 0, true);
		}
		return usInfo;
	}
}
