package com.fenberen.musicplayer.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenberen.musicplayer.model.ZXUser;

/**
 * Keeps the last logged-in user as JSON in shared preferences, along with a static in-memory copy.
 */
public class ZXUserUtil extends ZXUser{
	public static ZXUser user;
	public static String ZXUSER = "ZXUser";
	/**
	 * Never returns null. An empty stored string gives a blank ZXUser, so callers' null checks
	 * only matter if the stored JSON parses to null.
	 */
	public static ZXUser getLastUser(){
		String userJson = SharedPreferencesUtil.getString(ZXUSER, "");
		ZXUser user = new ZXUser();
		if(!userJson.equals("")){
			Gson gson = new Gson();
			user = gson.fromJson(userJson, ZXUser.class);
		}

		return user;
	}
	/**
	 * A user counts as logged in when the stored phone number has exactly 11 characters. The
	 * stored JSON is parsed again on each getLastUser call.
	 */
	public static boolean isLogin(){
		boolean isLogin = false;
		if((getLastUser() != null) && (!TextUtils.isEmpty(getLastUser().getPhone())) && (getLastUser().getPhone().length() == 11)){
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * Uses the static user field, loaded from the stored user when it is null (before save runs
	 * and after loginOut). A phone stored under the user's IMSI takes priority over
	 * user.getPhone().
	 */
	public String getZXUserPhone(){
        if(user == null){
            user = getLastUser();
        }
        if(user.getImsi() != null && (!SharedPreferencesUtil.getString(user.getImsi(), "").equals(""))){
            return SharedPreferencesUtil.getString(user.getImsi(), "");
        }else {
            return user.getPhone();
        }
	}

	public void setZXUserPhone(String phone){
        if(user == null){
            user = getLastUser();
        }
        if(user.getImsi() != null){
            SharedPreferencesUtil.saveString(user.getImsi(), phone);
        }
        user.setPhone(phone);
	}

	public static void save(ZXUser userInfo){
		if (userInfo != null) {
			user = userInfo;
			SharedPreferencesUtil.saveString(ZXUSER, new Gson()
					.toJson(user).toString());
		}
	}

	public static void loginOut(Context context){
		// Clears the stored JSON, so later getLastUser calls return a blank user.
		SharedPreferencesUtil.saveString(ZXUSER, "");
		user = null;
	}

	public static boolean isDXUser(){
		boolean isDX = false;
		ZXUser user = getLastUser();
		// A stored user with no spid is not a DX user.
		if(user != null && ("001".equals(user.getSpid()))){
			isDX = true;
		}

		return isDX;
	}

	public static boolean isFreeFlowUser(){
		ZXUser user = getLastUser();
		boolean isFreeLowUser = user.isFreeLowUser();
		System.out.println("isFreeFlowUser:"+isFreeLowUser);
		return isFreeLowUser;
	}

	public static boolean isLoginAndFreeFlowUser(){
		boolean isFreeFlowUser = false;
		ZXUser user = getLastUser();
		if((user != null) && (!TextUtils.isEmpty(user.getPhone())) && (user.getPhone().length() == 11)){
			isFreeFlowUser =  user.isFreeLowUser();
		}
		return isFreeFlowUser;

	}
}
