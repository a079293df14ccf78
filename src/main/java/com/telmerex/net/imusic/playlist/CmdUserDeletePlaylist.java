/*
 * Describes the "user_delete_playlist" command for one playlist chosen by resId, plus a
 * deleteIssue int, with a response that adds nothing to the header.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

public class CmdUserDeletePlaylist {
	// 命令ID
	public final static String cmdId = "user_delete_playlist";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public int deleteIssue;
		public long resId;
	}

	// 输出响应
	public static class Response extends ResponseHeader {

	}
}
