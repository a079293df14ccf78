/*
 * Defines the command that fetches the user's paged listening history; the request sends pageNum
 * and maxRows, and the response returns Ring entries with paging counters.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * 获取我的试听列表
 *
 */
public class CmdGetMyListenList {
	
	public static final String cmdId = "get_my_listen_list";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {
		
		public Integer pageNum;
		
		public Integer maxRows;
	}
	
	public static class Response extends ResponseHeader {
		
		public Integer totalPage;
		
		public Integer pageNum;
		
		public List<Ring> resList;
	}
}
