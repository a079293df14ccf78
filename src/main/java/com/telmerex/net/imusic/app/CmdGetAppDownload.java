/*
 * Models the get_app_download command, whose request names one app by id and whose response
 * carries a download URL and a version string.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 获得APP下载链接 <br>
 * 
 */
public class CmdGetAppDownload {
	public static final String	cmdId	= "get_app_download";
	public Request				request	= new Request();
	public Response				response= new Response();

	/**
	 * An appId of 42 gives get_app_download_42.
	 */
	public String getMarkId() {
		return "get_app_download_" + request.appId;
	}

	public static class Request extends RequestHeader {
		/**
		 * APP ID
		 */
		public long	appId;
	}

	public static class Response extends ResponseHeader {
		public String	downloadUrl;
		public String	version;
	}
}
