/*
 * Describes the paged "get_my_playlist_list" command. The request selects an account by
 * loginAccountId and userId plus a page through pageNum and maxRows, and the response returns
 * PlayList entries with pageNum and totalPage.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

import java.util.List;

/**
 * 个人歌单
 */
public class CmdGetMyPlaylistList {

	// 命令ID
	public final static String cmdId = "get_my_playlist_list";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public long loginAccountId;
		public long userId;
		public int pageNum;
		public int maxRows;
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public List<PlayList> playlist;
		public int pageNum;
		public int totalPage;
	}
}
