/*
 * Declares get_album_share_url: the request names an album by id, type and source, and the
 * response returns the share text, share URL, picture and client download URL as strings.
 */
package com.telmerex.net.imusic;

public class CmdGetAlbumShareUrl {
	public static final String cmdId = "get_album_share_url";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public Long albumId;
		public Integer albumType;
		public String source;
	}

	public static class Response extends ResponseHeader {
		public String desc;
		public String shareUrl;
		public String album;
		public String pic;
		public String content;
		public String shareClientDownUrl;
	}
}
