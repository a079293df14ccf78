/*
 * Declares get_app_list_recommend: like the activity list, but the response adds a second App
 * list, advertise, and a text string next to the paged apps.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.App;

import java.util.List;

public class CmdGetAppListRecommend {
	
	public static final String cmdId = "get_app_list_recommend";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public int page;

		public int maxRows;
	}

	public static class Response extends ResponseHeader {
		public int currentPage;
		public int totalPage;

		public List<App> apps;
		public List<App> advertise;
		public String text;
	}
}
