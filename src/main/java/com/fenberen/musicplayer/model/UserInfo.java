package com.fenberen.musicplayer.model;

/**
 * 用户信息
 */
public class UserInfo {
	/**
	 * 用户账号
	 */
	public String userAccount;
	/**
	 * 头像
	 */
	public String headImage;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 手机号
	 */
	public String mobile;
	/**
	 * 手机号来源
	 */
	public int mobileSource;
	/**
	 * 邮箱
	 */
	public String email;
	/**
	 * 性别
	 */
	public String gender;
	/**
	 * 省份
	 */
	public String province;
	/**
	 * 城市
	 */
	public String city;
	/**
	 * 生日
	 */
	public String birthday;
	/**
	 * Unlike its neighbours this field has no description, and nothing here sets or reads it.
	 */
	public String core;
	/**
	 * 年龄
	 */
	public Integer age;
	/**
	 * 用户类型
	 */
	public Integer type;
	/**
	 * 用户id
	 */
	public Long userId;
	/**
	 * 等级
	 */
	public String level;
	/**
	 * 会员情况
	 */
	public Integer member;
	/**
	 * 大头像路劲
	 */
	public String bigHeadImage;
	/**
	 * 账号id
	 */
	public Long loginAccountId;
	/**
	 * 金币
	 */
	public long coinCount;
	/**是否签到**/
	public int isSignin;
	/**签到成功后增加的金币**/
	public int signinCoinCount;
	/**签到的天数**/
	public int signinDays;
	/**
	 * 手机验证
	 */
	public Integer mobileVerify;
	/**
	 * 邮箱验证
	 */
	public Integer emailVerify;
	/**信息完整度**/
	public String completePercent;
	/**注册时间**/
	public String registerTime;

}
