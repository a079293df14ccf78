/*
 * Holds a user profile in public fields and has no behaviour of its own. The boxed fields (Long,
 * Integer) can be null when a value is absent, while the primitive ones such as coinCount and
 * signinDays default to zero.
 */
package com.fenberen.musicplayer.login;

public class UserInfo {
	public String userAccount; //用户账号
	public String nickName; //用户昵称
	public String headImage;//用户头像
	public Long userId; //用户ID
	public Integer age; //用户年龄
	public String registerTime; //用户注册时间
	public String gender; //用户性别
	public String city;  //用户所在城市
	public String province;  //用户所在省
	public Long loginAccountId; //登录用户所在账户ID
	public Integer mobileVerify; //手机认证
	public String mobile; //手机号码
	public String email; //邮箱
	public String birthday; //用户生日
	public Integer member; //是否会员
	public String core;  //核心用户
	public Integer emailVerify; //邮箱认证
	public String completePercent; //用户信息完整度
	public long coinCount; //金币数量
	public String bigHeadImage;//用户大头像
	public String level;//vip等级
	public Integer type;//第三方登陆类型
	public int signinCoinCount;//可以领取的金币个数
	public int signinDays;//连续登录的天数
	public int isSignin;//今天是否可签到
	public  int mobileSource;
}
