/*
 * Pairs the "setup_skin_notify" command id with request and response objects created up front. The
 * request sends id, message and type, and the response has only the shared header.
 */
package com.telmerex.net.imusic;

/**
 * 5.2.5. 安装皮肤回调
 * 
 */
public class CmdSetupSkinNotify {
	public static final String cmdId = "setup_skin_notify";
	public CmdSetupSkinNotify.Request request=new Request();
	public CmdSetupSkinNotify.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public Integer id;
		public String message;
		public Integer type;
	}
	public static class Response extends ResponseHeader
	{
		
	}
}
