/*
 * Holds one account's profile and converts it to and from org.json objects through the JSONAble
 * pair toJSON and fromJSON. toJSON writes each field under a key equal to its field name, and
 * fromJSON reads the same keys back, so the two key lists must be edited together to keep round
 * trips intact. Badges are the only nested part, and each Badge is converted by its own toJSON or
 * fromJSON.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  账户资料
 */
public class UserInfo implements JSONAble{
	
	public Integer type;
	/**
	 * 用户昵称
	 */
	public String nickName;
	
	/**
	 * 手机账户
	 */
	public String mobile;
	
	/**
	 * 用户ID
	 */
	public Long userId;
	
	/**
	 * 用户账户
	 */
	public String userAccount;
	
	/**
	 * 性别
	 */
	public String gender;
	
	/**
	 * 年龄
	 */
	public Integer age;
	
	/**
	 * 等级
	 */
	public String level;
	
	/**
	 * 会员状态
	 */
	public Integer member;

	/**
	 * 账户登陆ID
	 */
	public Long loginAccountId;
	
	/**
	 * 生日
	 */
	public String birthday;
	
	/**
	 * 电子邮件
	 */
	public String email;
	
	/**
	 * 电子邮箱验证状态(0--未验证；1--已验证)	
	 */
	public Integer emailVerify;
	
	/**
	 * 手机验证状态(0--未验证；1--已验证)	
	 */
	public Integer mobileVerify;
	
	/**
	 *用户头像图片地址	
	 */
	public String headImage;
	
	/**
	 * 用户头像大图片地址
	 */
	public String bigHeadImage;
	
	/**
	 * 注册时间
	 */
	public String registerTime;
	
	/**
	 * 注册完整度
	 */
	public String completePercent;

	/**
	 * These are primitives, so a new instance holds 0 in each of them. fromJSON passes -1 as their
	 * fallback, unlike the 0 it passes for the boxed numbers above.
	 */
	public long coinCount;
	public int signinDays;
	public int isSignin;
	public int signinCoinCount;
	public int mobileSource;
	public String province;
	public String city;
	
	/**勋章*/
	public List<Badge> badges;
	/**爱心图片*/
	public String core;


	@Override
	public JSONObject toJSON(JSONObject obj) {
		// Passing an existing object lets a caller merge these keys into it, while null starts a
		// fresh one.
		if(obj==null){
			obj=new JSONObject();
		}
		try {
			// Null boxed or String fields go through put(String, Object), which in org.json
			// removes the key. For example, type == null produces no "type" key, and fromJSON
			// later reads it back as 0.
			obj.put("type", this.type);
			obj.put("nickName", this.nickName);
			obj.put("mobile", this.mobile);
			obj.put("userId",this.userId);
			obj.put("userAccount",this.userAccount);
			obj.put("gender",this.gender);
			obj.put("age",this.age);
			obj.put("level",this.level);
			obj.put("member",this.member);
			obj.put("loginAccountId",this.loginAccountId);
			obj.put("birthday",this.birthday);
			obj.put("email", this.email);
			obj.put("emailVerify", this.emailVerify);
			obj.put("mobileVerify", this.mobileVerify);

			obj.put("headImage", this.headImage);
			obj.put("bigHeadImage", this.bigHeadImage);
			obj.put("registerTime", this.registerTime);
			obj.put("completePercent", this.completePercent);
			obj.put("coinCount", this.coinCount);
			obj.put("signinDays", this.signinDays);
			obj.put("isSignin", this.isSignin);
			obj.put("signinCoinCount", this.signinCoinCount);
			obj.put("mobileSource", this.mobileSource);
			obj.put("province", this.province);
			obj.put("city", this.city);
			JSONArray jsonBadgeList = new JSONArray();
			// The "badges" key is written only when the list is non-null, so an empty list gives
			// an empty array and a null list omits the key.
			if(this.badges!=null){
				for (Badge badge : badges) {
					// Each badge gets a fresh object of its own because null is passed.
					jsonBadgeList.put(badge.toJSON(null));
				}
				obj.put("badges", jsonBadgeList);
			}
		} catch (JSONException e) {
			// On a JSONException the keys already put stay in obj and it is still returned, so the
			// caller can receive a partly filled object instead of an exception.
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void fromJSON(JSONObject jsonObject) {
		// A null argument leaves every field unchanged.
		if(jsonObject!=null){
		    this.type=JSONUtil.getInt(jsonObject, "type", 0);
			this.nickName=JSONUtil.getString(jsonObject, "nickName", "");
			this.mobile=JSONUtil.getString(jsonObject, "mobile", "");
			this.userId=JSONUtil.getLong(jsonObject, "userId", 0l);
			this.userAccount=JSONUtil.getString(jsonObject, "userAccount", "");
			this.gender=JSONUtil.getString(jsonObject, "gender", "");
			this.age=JSONUtil.getInt(jsonObject, "age", 0);
			this.level=JSONUtil.getString(jsonObject, "level", "");
			this.member=JSONUtil.getInt(jsonObject, "member", 0);
			this.completePercent=JSONUtil.getString(jsonObject, "completePercent", "");
			this.loginAccountId=JSONUtil.getLong(jsonObject, "loginAccountId", 0l);
			this.birthday=JSONUtil.getString(jsonObject, "birthday", "");
			this.email=JSONUtil.getString(jsonObject, "email", "");
			this.emailVerify=JSONUtil.getInt(jsonObject, "emailVerify", 0);
			this.mobileVerify=JSONUtil.getInt(jsonObject, "mobileVerify", 0);

			// From here the fallbacks change: strings fall back to null rather than "", and
			// counters to -1 rather than 0.
			this.headImage=JSONUtil.getString(jsonObject, "headImage", null);
			this.bigHeadImage=JSONUtil.getString(jsonObject, "bigHeadImage", null);
			this.registerTime=JSONUtil.getString(jsonObject, "registerTime", null);
			this.coinCount=JSONUtil.getLong(jsonObject, "coinCount", -1L);
			this.signinDays=JSONUtil.getInt(jsonObject, "signinDays", -1);
			this.isSignin=JSONUtil.getInt(jsonObject, "isSignin", -1);
			this.signinCoinCount=JSONUtil.getInt(jsonObject, "signinCoinCount", -1);
			this.mobileSource=JSONUtil.getInt(jsonObject, "mobileSource", -1);
			this.province=JSONUtil.getString(jsonObject,"province",null);
			this.city=JSONUtil.getString(jsonObject,"city",null);
			
			JSONArray jsonBadgeList = JSONUtil.getJSONArray(jsonObject, "badges");
			// When "badges" is absent, the badges field keeps its previous value rather than being
			// cleared. When it is present, a new list replaces the old one.
			if(jsonBadgeList!=null){
				badges=new  ArrayList<Badge>();
				for (int i = 0; i < jsonBadgeList.length(); i++) {
					Badge badge=new Badge();
					try {
						JSONObject jsonBadge=(JSONObject)jsonBadgeList.get(i);
						badge.fromJSON(jsonBadge);
						// A badge is added only after its element is read and parsed, so an
						// element that throws JSONException is skipped and the rest are still
						// read. For example, with three elements where the second throws, the list
						// ends with two.
						badges.add(badge);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}


	
}
