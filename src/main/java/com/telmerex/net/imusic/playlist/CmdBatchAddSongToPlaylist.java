/*
 * Batch form of adding songs: resId picks the playlist, songList carries the songs as a single
 * string, and the response carries a PlayList.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

public class CmdBatchAddSongToPlaylist {
	// 命令ID
	public final static String cmdId = "batch_add_song_to_playlist";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public long resId;
		public String songList;
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public PlayList playlist;
	}
}
