/*
 * Declares the user_sign_in command, marked for POST by reqMethod; its request implements JSONAble
 * with an empty fromJSON and a toJSON that returns null, and its response adds only userInfo to
 * the header.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;

import org.json.JSONObject;

public class CmdUserSignIn{
	public static final String cmdId = "user_sign_in";
	public static final String reqMethod = "POST";
	public CmdUserSignIn.Request request = new CmdUserSignIn.Request();
	public CmdUserSignIn.Response response = new CmdUserSignIn.Response();
	
	public static class Request extends RequestHeader implements JSONAble{

		@Override
		public void fromJSON(JSONObject js) {
		}

		@Override
		public JSONObject toJSON(JSONObject js) {
			return null;
		}
	}

	public static class Response extends ResponseHeader {
		public UserInfo userInfo; //用户信息
	}
}
