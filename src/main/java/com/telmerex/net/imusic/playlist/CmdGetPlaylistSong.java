/*
 * Describes the paged "get_playlist_song" command, which returns Ring items with paging counts,
 * and builds a per-request key through getMarkId.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * 获取歌单歌曲列表
 */
public class CmdGetPlaylistSong {

	// 命令ID
	public final static String cmdId = "get_playlist_song";
	
	public Request request = new Request();
	public Response response = new Response();
	
	/**
	 * The key joins cmdId, resId and pageNum with underscores, so resId 12 and pageNum 2 give
	 * "get_playlist_song_12_2". parentId and maxRows are left out, so requests that differ only in
	 * those share a key.
	 */
	public String getMarkId(){
		return cmdId+"_"+request.resId+"_"+request.pageNum;
	}
	
	// 请求参数
	public static class Request extends RequestHeader {
		public long resId; //必传，歌单id
		public long parentId;
		public int pageNum;
		public int maxRows;
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public List<Ring> result;
		public int pageNum;
		public int totalPage;
	}
}
