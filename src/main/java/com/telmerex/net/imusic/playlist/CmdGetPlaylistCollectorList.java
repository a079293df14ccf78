/*
 * Describes the paged "get_playlist_collector_list" command. Its response reuses UserInfo for each
 * collecting user, so UserInfo's fields and JSON keys define each entry, and pageNum and totalPage
 * give the paging.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.UserInfo;

import java.util.List;

/**
 * 获取歌单的收藏用户列表
 */
public class CmdGetPlaylistCollectorList {

	// 命令ID
	public final static String cmdId = "get_playlist_collector_list";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public long resId; //歌单id
		public long parentId;//用收藏时服务端返回的id
		public int pageNum;
		public int maxRows;
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public List<UserInfo> result;
		public int pageNum;
		public int totalPage;
	}
}
