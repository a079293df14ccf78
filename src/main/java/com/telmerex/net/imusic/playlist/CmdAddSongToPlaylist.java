/*
 * Describes the "add_song_to_playlist" command. The request names a playlist by resId and one song
 * by songId, and the response carries a PlayList.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

public class CmdAddSongToPlaylist {
	// 命令ID
	public final static String cmdId = "add_song_to_playlist";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public long resId;
		public long songId;
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public PlayList playlist;
	}
}
