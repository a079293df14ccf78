/*
 * Describes the "get_playlist_tag_list" command, whose response holds tabs and grouped tags, with
 * each Tag pairing a typeName with its labels.
 */
package com.telmerex.net.imusic.playlist;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

import java.util.List;

/**
 * 获取歌单所有标签数
 */
public class CmdGetPlaylistTagList {

	// 命令ID
	public final static String cmdId = "get_playlist_tag_list";
	
	public Request request = new Request();
	public Response response = new Response();
	
	/**
	 * The key is the bare cmdId, so every request of this command shares one key, which fits a
	 * Request with no fields of its own.
	 */
	public String getMarkId(){
		return cmdId;
	}
	
	// 请求参数
	public static class Request extends RequestHeader {
	}

	// 输出响应
	public static class Response extends ResponseHeader {
		public List<String> tabs; //"tabs": ["登陆", "免登陆"],
		public List<Tag> tags; //"tags":[]
	}
	public static class Tag{
		public String typeName; //"typeName": "人气流行",
		public List<String> labelList; //"labelList": ["华语", "粤语", "韩语"]
	}
}
