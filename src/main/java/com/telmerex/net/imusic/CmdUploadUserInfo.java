package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

/**
 * 1.3. 用户资料上传
 * 
 */
public class CmdUploadUserInfo {
	public static final String cmdId = "upload_user_info";
	public CmdUploadUserInfo.Request request=new Request();
	public CmdUploadUserInfo.Response response=new Response();
	public static class Request extends RequestHeader
	{
		/**
		 * 登录类型,具体参考登录类型定义。
		 */
		public Integer userType;
		/**
		 * <b>取值:</b>
		 * 
		 * • Sina: 新浪微博用户 QQ: QQ 用户
		 * 
		 * • Shiyue: 石悦用户 Mobile: 通信账号
		 * 
		 * • Qzone: QQ 空间
		 */
		public String userId;
		/**
		 * 用户的账号名称
		 */
		public String userAccount;
		/**
		 * <b>是否必须:</b>是 <b>取值:</b>登录密码MD5 的散列码
		 */
		public String ticket;
		/**
		 * accessToken，userType 为非 0 时必传
		 */
		public String accessToken;
		/**
		 * <b>是否必须:</b>否
		 * <b>取值:</b>用户昵称
		 */
		public String nickName;
		/**
		 * <b>取值:</b>用户头像地址
		 */
		public String headImage;
		/**
		 * <b>取值:</b>
		 * 
		 * • 1: 男
		 * 
		 * • 0: 女
		 * 
		 * 为-1： 表示不确定
		 */
		public String gender;
		/**
		 * <b>取值:</b>其生年月日
		 */
		public String birthday;
		/**
		 * <b>取值:</b>用户自己定义level
		 */
		public String level;
		/**
		 * <b>取值:</b>用户注册邮箱
		 */
		public String email;
		/**
		 * <b>取值:</b>号码以0 开头，方式伪造
		 */
		public String mobile;
		/**
		 * 用户年龄
		 */
		public Integer age;

	}
	public static class Response extends ResponseHeader
	{
		/**
		 * lotteryDraw values: 0 a draw is still open to the user, 1 no draw, 2 won, 3 did not win.
		 */
		public Integer lotteryDraw;//0:有抽奖机会未参与活动进行抽奖\n1:没有抽奖机会\n2:中奖\n3:未中奖
		public UserInfo userInfo;
	}
}
