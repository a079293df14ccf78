/*
 * Describes the "modify_playlist" command. The request addresses a playlist by resId and carries
 * its new name, visibility, description and label, and the response carries a PlayList.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

/**
 * 修改歌单
 */
public class CmdModifyPlayList {

	// 命令ID
	public final static String cmdId = "modify_playlist";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public long resId; //歌单id
		public String name; 
		public int isPublic; //0:私有，1:公开
		public String describe;
		public String label;//手机版h5暂用，标签间使用空格分隔
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public PlayList playlist;
	}
}
