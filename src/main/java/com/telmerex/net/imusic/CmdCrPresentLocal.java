/*
 * Declares cr_present_local: the request names a resource and its parent with a phone, message,
 * nickname and source, and the response returns a DialogElement result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdCrPresentLocal {

	public static final String cmdId = "cr_present_local";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {

		public long resId;
		public String message;
		public String phone;
		public long parentId;
		public String nickName;
		public String source;
	}

	public static class Response extends ResponseHeader {

		public DialogElement result;
	}
}
