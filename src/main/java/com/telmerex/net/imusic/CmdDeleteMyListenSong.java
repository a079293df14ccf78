/*
 * Declares delete_my_listen_song: the request carries one long resId, and the response holds only
 * the header.
 */
package com.telmerex.net.imusic;

public class CmdDeleteMyListenSong {
	public static final String cmdId = "delete_my_listen_song";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public long resId;
	}

	public static class Response extends ResponseHeader {
	}
}
