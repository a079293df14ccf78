/*
 * Models the get_app_list command: the request filters by a list type and a tag, and the response
 * returns a list of App entries.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.App;

import java.util.List;

/**
 * 功能:获得APP列表 <br>
 * 
 */
public class CmdGetAppList {
	public static final String	cmdId	= "get_app_list";
	public Request				request	= new Request();
	public Response			response= new Response();

	/**
	 * A null tag is concatenated as the text null, so listType 1 with no tag gives
	 * get_app_list_1_null.
	 */
	public String getMarkId() {
		return "get_app_list_" + request.listType + "_" + request.tag;
	}

	public static class Request extends RequestHeader {
		public int	listType;
		public String	tag;
	}

	public static class Response extends ResponseHeader {
		public List<App>	appList;
	}
}
