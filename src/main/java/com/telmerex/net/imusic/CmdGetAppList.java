/*
 * Declares an app list command keyed by the numeric CMD code instead of a string id; request and
 * response hold their headers in fields rather than extending them, and response starts null.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.App;

import java.util.List;

public class CmdGetAppList {
	
	public static final int CMD = 0x0C;

	public int cacheTimeOut = 6000;

	public Request request = new Request();
	public Response response;

	public static class Request{
		public Long resId;
		public RequestHeader reqHeader = new RequestHeader();
	}

	public static class Response {
		public List<App> appList;
		public ResponseHeader resHeader;
	}
}
