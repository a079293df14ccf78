/*
 * Declares get_client_share_url: the request passes a source string, and the response returns the
 * title, text, picture, client download URL and web URL used for sharing.
 */
package com.telmerex.net.imusic;

public class CmdGetClientShareUrl {
	public static final String cmdId = "get_client_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String source;
	}

	public static class Response extends ResponseHeader {
		public String shareClientTitle;
		public String shareClientText;
		public String shareClientPic;
		public String shareClientDownUrl;
		public String shareWebUrl;
	}
}
