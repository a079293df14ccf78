/*
 * Describes the "user_playlist_issue" command, whose request carries name, description,
 * visibility, label, album details and a cover File. resId is a boxed Long, so it stays null
 * unless set, while isPublic starts at 0. The response carries a PlayList.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.PlayList;

import java.io.File;

/**
 * 新建歌单
 */
public class CmdUserPlaylistIssue {

	// 命令ID
	public final static String cmdId = "user_playlist_issue";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public String name; //歌单名称
		public Long resId; //歌单id
		public String describe; //描述
		/**
		 * 是否仅自己可见（不存在该字段或该字段为0为公开，反之则为仅自己可见）（可选）
		 */
		public int isPublic; 
		public String label;//手机版h5暂用，标签间使用空格分隔
		public String songId;//收藏专辑的第一个歌曲的id
		public String albumName;//收藏所在专辑的名字；
		public File pics;//文件，歌单封面
	}

	// 输出响应
	public static class Response extends ResponseHeader {		
		public PlayList playlist; //创建的用户歌单信息
	}
}
