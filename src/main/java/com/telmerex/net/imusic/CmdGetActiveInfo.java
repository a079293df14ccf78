/*
 * Declares get_active_info: the request holds a boxed resId that stays null unless set, and the
 * response returns one Active object.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Active;

public class CmdGetActiveInfo {

	public static final String cmdId = "get_active_info";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {

		public Long resId;
	}

	public static class Response extends ResponseHeader {

		public Active active;
	}
}
