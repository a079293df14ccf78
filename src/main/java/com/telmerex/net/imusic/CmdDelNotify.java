/*
 * Declares del_notify: the request identifies the item by a string id, and the response holds only
 * the header.
 */
package com.telmerex.net.imusic;

public class CmdDelNotify {

	public static final String cmdId = "del_notify";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {

		public String id;

	}

	public static class Response extends ResponseHeader {

	}
}
