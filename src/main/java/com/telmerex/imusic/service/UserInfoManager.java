/*
 * Keeps the current user's profile in a lazily created singleton, saves it as JSON under the
 * userinfo preference key, and answers identity checks against it. setUserInfo copies each field
 * of the given UserInfo into the held object, deep-copies the badges, saves the JSON and
 * broadcasts UPDATE_USERINFO. getUserInfo falls back to the saved JSON when nothing is held yet.
 * isEqualToCurrentUser and isLogin compare the held ids with each other and with the sid config
 * value.
 */
package com.telmerex.imusic.service;

import android.content.Intent;

import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Badge;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.fenberen.musicplayer.ImusicApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {
	private UserInfo userInfo;

	private static UserInfoManager instance = null;
	/**
	 * 用户信息是否更新
	 */
	public static boolean userChanged = false;

	public static UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	public void setUserInfo(UserInfo uinfo) {
		if(uinfo != null){
			// The held object is created once and then reused, so a reference returned earlier by
			// getUserInfo sees the new values after each call.
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			userInfo.type = uinfo.type;
			userInfo.nickName = uinfo.nickName;
			userInfo.mobile = uinfo.mobile;
			userInfo.userId = uinfo.userId;
			userInfo.userAccount = uinfo.userAccount;
			userInfo.gender = uinfo.gender;
			userInfo.age = uinfo.age;
			userInfo.level = uinfo.level;
			userInfo.core = uinfo.core;
			userInfo.member = uinfo.member;
			userInfo.loginAccountId = uinfo.loginAccountId;
			userInfo.birthday = uinfo.birthday;
			// Badges are deep-copied, so later changes to the caller's list or Badge objects do
			// not reach the held profile.
			userInfo.badges = copyBadges(uinfo.badges);
			userInfo.email = uinfo.email;
			userInfo.emailVerify = uinfo.emailVerify;
			userInfo.mobileVerify = uinfo.mobileVerify;
			userInfo.headImage = uinfo.headImage;
			userInfo.bigHeadImage = uinfo.bigHeadImage;
			userInfo.registerTime = uinfo.registerTime;
			userInfo.completePercent = uinfo.completePercent;
			userInfo.coinCount = uinfo.coinCount;
			userInfo.signinDays = uinfo.signinDays;
			userInfo.isSignin = uinfo.isSignin;
			userInfo.mobileSource = uinfo.mobileSource;

			userInfo.province = uinfo.province;
			userInfo.city = uinfo.city;
			
			
			// The JSON comes from the argument itself, and getOldUserInfo rebuilds the profile
			// from it when nothing is held.
			NetInfoSharePrefer.put(ImusicApplication.getInstence().getApplicationContext(), "userinfo", uinfo.toJSON(null).toString());
			
			// 广播通知用户信息已更新
			Intent updateUserIntent = new Intent("UPDATE_USERINFO");
			ImusicApplication.getInstence().getApplicationContext().sendBroadcast(updateUserIntent);
		}
		
		
	}

	
	/**
	 * Returns a new list holding a field-by-field copy of each badge; a null input gives an empty
	 * list, not null.
	 */
	private List<Badge> copyBadges(List<Badge> badges) {
		List<Badge> b = new ArrayList<Badge>();
		if (badges != null) {
			Iterator<Badge> boiter = badges.iterator();
			while (boiter.hasNext()) {
				Badge bad = boiter.next();
				Badge badus = new Badge();
				badus.id = bad.id;
				badus.name = bad.name;
				badus.pic = bad.pic;
				badus.isLight = bad.isLight;
				badus.desc = bad.desc;
				b.add(badus);
			}
		}
		
		return b;
	}

	public UserInfo getUserInfo() {
		// Loads from preferences only while nothing is held; if nothing is saved either, this
		// returns null and the next call tries again.
		if(userInfo == null){
			userInfo = getOldUserInfo();
		}
		return userInfo;
	}
	
	/**
	 * 获取本地保存的用户信息
	 * @return
	 */
	private UserInfo getOldUserInfo() {
		UserInfo u = null;
		String uinfo =  NetInfoSharePrefer.getString(ImusicApplication.getInstence().getApplicationContext(), "userinfo", null);
		if(uinfo!=null){
			u = new UserInfo();
			try {
				u.fromJSON(new JSONObject(uinfo));
			} catch (JSONException e) {
				// On a parse error the trace is printed and the UserInfo created above is still
				// returned rather than null.
				e.printStackTrace();
			}
		}else{//没取到用户数据，就设置sid=0
			// With no saved profile, sid is reset to 0, so isEqualToCurrentUser can no longer
			// match through sid.
			NetConfig.setConfig("sid", 0, true);
		}
		return u;
	}

	/**
	 * Matches by the first non-zero id held: loginAccountId against loginId, else userId against
	 * umid, else the sid config against umid. Example: a profile with loginAccountId 0 and userId
	 * 42 matches umid 42 whatever loginId is. It reads the field directly, so with no profile held
	 * it returns false without loading the saved one.
	 */
	public boolean isEqualToCurrentUser(long loginId, long umid) {
		if (userInfo != null) {
			if (userInfo.loginAccountId != 0) {
				if (userInfo.loginAccountId == loginId) {
					return true;
				}
			} else if (userInfo.userId != 0) {
				if (userInfo.userId == umid) {
					return true;
				}
			} else {
				int id = NetConfig.getIntConfig("sid", 0);
				if (id != 0) {
					if (id == umid) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True only when a profile is held and both loginAccountId and userId are non-zero and differ
	 * from sid; for example ids 7 and 9 with sid 5 give true, while sid 9 gives false.
	 */
	public boolean isLogin(){
		boolean flag = false;
		if(userInfo != null){
			int id = NetConfig.getIntConfig("sid", 0);
			if(userInfo.loginAccountId != 0 && userInfo.loginAccountId != id
					&& userInfo.userId != 0 && userInfo.userId != id){
				flag = true;
			}
		}
		return flag;
	}
}
