/*
 * Declares get_app_list_activity: a request with a page and row limit returns the current page,
 * the total page count and a list of App entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.App;

import java.util.List;

public class CmdGetAppListActivity {
	
	public static final String cmdId = "get_app_list_activity";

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

	}
}
