/*
 * Defines the user_reset_password command with a plain request bean and a response that converts
 * to and from JSON, using its own defaults for a missing result code and message.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserResetPassword{
	public static final String cmdId = "user_reset_password";
	public CmdUserResetPassword.Request request = new CmdUserResetPassword.Request();
	public CmdUserResetPassword.Response response = new CmdUserResetPassword.Response();
	
	/**
	 * The new instance builds its own beans first and then drops them in favour of this command's
	 * request and response, so the clone shares those objects with the original.
	 */
	@Override
	public Object clone() {
		CmdUserResetPassword resList = new CmdUserResetPassword();
		resList.request = this.request;
		resList.response = this.response;
		return resList;
	}
	
	public static class Request extends RequestHeader{
		public String password = "";               // 密码
		public Long loginAccountId = 0l;      //用户id
		public String loginAccount = "";          //用户名/手机号/邮箱
		public String verifyCode = "";            //手机验证码
	}

	public static class Response extends ResponseHeader implements JSONAble{
		public void fromJSON(JSONObject js){
			if(js==null) return;
			headerFromJSON(js);
			// headerFromJSON has just set resCode to "0" when the key is missing; this call
			// overrides that with "-1", so a reply with no resCode reads as a failure here.
			this.resCode = JSONUtil.getString(js, "resCode", "-1"); //返回码
			this.resInfo = JSONUtil.getString(js, "resInfo", "网络请求出错");//返回码信息
		}

		public JSONObject toJSON(JSONObject js){
			if(js==null) js = new JSONObject();
			try
			{
				super.headerToJSON(js);
				js.put("resCode", this.resCode);
				js.put("resInfo", this.resInfo);
			}catch(JSONException e){
				e.printStackTrace();
			}
			return js;
		}
	}
}
