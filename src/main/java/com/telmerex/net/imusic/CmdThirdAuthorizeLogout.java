/*
 * Pairs the "third_authorize_logout" command id with request and response objects created up
 * front. The request sends the login account id, and the response returns a UserInfo.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

/**
 * 1.6. 第三方授权登出接口
 * 
 */
public class CmdThirdAuthorizeLogout {
	public static final String cmdId = "third_authorize_logout";
	public CmdThirdAuthorizeLogout.Request request=new Request();
	public CmdThirdAuthorizeLogout.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public Long loginAccountId;
	}
	public static class Response extends ResponseHeader
	{
		public UserInfo userInfo;
	}
}
