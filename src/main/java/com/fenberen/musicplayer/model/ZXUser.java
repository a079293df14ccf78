/*
 * Holds one user's account data as a plain bean and converts it to and from JSON through toJSON
 * and fromJSON. Only nine fields cross that round trip: phone, nick name, imsi, user id, picture,
 * account, login type, the CRBT flag and gender. The rest, such as spid, play mode and the 4G and
 * HQ flags, live only in memory. Two getters substitute defaults: an empty spid reads as
 * NULL_MOIBLE, and a null imsi reads as an empty string.
 */
package com.fenberen.musicplayer.model;

import android.text.TextUtils;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZX User Account information.
 * This class is encapsulate user's login infromation.
 *
 */
public class ZXUser implements JSONAble{
	public static final String YD_MOIBLE = "002";
	public static final String DX_MOIBLE = "001";
	public static final String LT_MOIBLE = "003";
	public static final String NULL_MOIBLE = "000";
	
	public static final int DXHQ = 1;
	public static final int ALIHQ = 2;
	
	private boolean isCRBTUser = false;
	private boolean isHQuser = false;
	private String account;
	private String phone;
	private String nickName;//user nick name;
	private String userId;
	private int loginType;
	private String userPic;// user header picture
	private String imsi;
	private String gender;
	private String spid;
	private String thirdPartyId;
	/**
	 * defaultRing starts as an empty PlayModel, so getDefaultRing is non-null unless
	 * setDefaultRing is given null.
	 */
	private PlayModel defaultRing = new PlayModel();
	private String playMode = "1";
	private int HQUserType = 0;
	private boolean is4Guser = false;//是否4G用户
	private boolean isFreeLowUser = false;
	
	
	
	public String getSpid(){
		// Both null and "" count as empty here, so either case returns NULL_MOIBLE.
		return TextUtils.isEmpty(spid) ? NULL_MOIBLE : spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public boolean isIs4Guser() {
		return is4Guser;
	}

	public void setIs4Guser(boolean is4Guser) {
		this.is4Guser = is4Guser;
	}

	public boolean isFreeLowUser() {
		return isFreeLowUser;
	}

	public void setFreeLowUser(boolean isFreeLowUser) {
		this.isFreeLowUser = isFreeLowUser;
	}

	public int getHQUserType() {
		return HQUserType;
	}

	public void setHQUserType(int hQUserType) {
		HQUserType = hQUserType;
	}

	public String getPlayMode() {
		return playMode;
	}

	public void setPlayMode(String playMode) {
		this.playMode = playMode;
	}

	public PlayModel getDefaultRing() {
		return defaultRing;
	}

	public void setDefaultRing(PlayModel defaultRing) {
		this.defaultRing = defaultRing;
	}

	public boolean isHQuser() {
		return isHQuser;
	}

	public void setHQuser(boolean isHQuser) {
		this.isHQuser = isHQuser;
	}

	public String getThirdPartyId() {
		return thirdPartyId;
	}

	public void setThirdPartyId(String thirdPartyId) {
		this.thirdPartyId = thirdPartyId;
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getImsi() {
		return imsi == null ? "" : imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public boolean isCRBTUser() {
		return isCRBTUser;
	}
	public void setCRBTUser(boolean isCRBTUser) {
		this.isCRBTUser = isCRBTUser;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserPic() {
		return userPic;
	}
	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	@Override
	public JSONObject toJSON(JSONObject jsonObject) {
		JSONObject json = jsonObject;
		if(json == null){
			json = new JSONObject();
		}
		try {
			json.put("phone", phone);
			json.put("nickName", nickName);
			json.put("imsi", imsi);
			json.put("userId", userId);
			json.put("userPic", userPic);
			json.put("account", account);
			json.put("loginType", loginType);
			json.put("isCRBTUser", isCRBTUser);
			json.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			nickName = JSONUtil.getString(json, "nickName","");
			phone = JSONUtil.getString(json, "phone","");
			userId = JSONUtil.getString(json, "userId","");
			account = JSONUtil.getString(json, "account","");
			userPic = JSONUtil.getString(json, "userPic","");
			imsi = JSONUtil.getString(json, "imsi","");
			loginType = JSONUtil.getInt(json, "loginType", -1);
			isCRBTUser = JSONUtil.getBoolean(json, "isCRBTUser", false);
			gender = JSONUtil.getString(json, "gender", "");
		}
	}

}
