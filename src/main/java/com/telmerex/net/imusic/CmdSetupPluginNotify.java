/*
 * Pairs the "setup_plugin_notify" command id with request and response objects created up front.
 * The request sends action, id and type for a plugin install, and the response has only the
 * header.
 */
package com.telmerex.net.imusic;

/**
 * 5.1.3. 安装插件回调接口
 * 
 */
public class CmdSetupPluginNotify {
	public static final String cmdId = "setup_plugin_notify";
	public CmdSetupPluginNotify.Request request=new Request();
	public CmdSetupPluginNotify.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public String action ;
		public Integer id;
		public Integer type;
	}
	public static class Response extends ResponseHeader
	{
		
	}
}
