/*
 * Defines the command that fetches the recommended ring-box list; the request adds no fields, and
 * the response returns RingBox entries in boxlist.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.RingBox;

import java.util.List;

/**
 * 获取铃音盒推荐列表
 *
 */
public class CmdGetMusicboxTopList {
	
	public static final String cmdId = "get_musicbox_top_list";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {
		
	}

	
	public static class Response extends ResponseHeader {
        public List<RingBox> boxlist;
	}
}
