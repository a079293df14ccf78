package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

import java.util.List;

/**
 * 获取in艺书架歌单列表（保存所有的推送歌单列表，以及新歌单数目）
 */
public class CmdGetPlaylistList {

	// 命令ID
	public final static String cmdId = "get_playlist_list";
	
	public Request request = new Request();
	public Response response = new Response();
	
	/**
	 * The key uses type, tag and pageNum, so two requests with different types have different keys,
	 * e.g. "get_playlist_list_0_null_1".
	 */
	public String getMarkId(){
		return cmdId+"_"+request.type+"_"+request.tag+"_"+request.pageNum;
	}
	
	// 请求参数
	public static class Request extends RequestHeader {
		public int type; //可选值，歌单的类型：0:编辑推荐，1:适用场景，2:热门单曲，3:最新发布，4:最新推荐，5:旋律歌单，6:主题推荐
		public String tag; //可选值，歌单标签（需要调用获取歌单标签接口
		public int pageNum; 
		public int maxRows; 
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		/**
		 * Count of new playlists, separate from the paged list.
		 */
		public int newPlaylist; //新歌单的个数
		public List<PlayList> playlist;
		public int pageNum;
		public int totalPage;
	}
}
