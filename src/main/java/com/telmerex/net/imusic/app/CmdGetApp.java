/*
 * Pairs the get_app command id with a request naming one app by id and a response holding a single
 * App; each instance creates its own request and response together.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.App;

/**
 * 功能: 获得APP详情 <br>
 * 
 */
public class CmdGetApp {
	public static final String	cmdId	= "get_app";
	public Request				request	= new Request();
	public Response				response= new Response();

	/**
	 * The key is built from appId at call time, so appId 42 gives get_app_42.
	 */
	public String getMarkId() {
		return "get_app_" + request.appId;
	}

	public static class Request extends RequestHeader {
		/**
		 * APP ID
		 */
		public long	appId;
	}

	public static class Response extends ResponseHeader {
		public App	result;
	}
}
