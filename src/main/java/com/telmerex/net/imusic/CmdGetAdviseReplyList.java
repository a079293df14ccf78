/*
 * Declares get_advise_reply_list: like the advise list but scoped by adviseId, it returns one page
 * of AdviseReply results with the page number and total pages.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.AdviseReply;

import java.util.List;

public class CmdGetAdviseReplyList {
	public static final String cmdId = "get_advise_reply_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public Integer adviseId;
		public Integer pageNum;
		public Integer maxRows;
	}
	
	public static class Response extends ResponseHeader {
		public List<AdviseReply> results;
		public Integer pageNum;
		public Integer totalPage;

	}
}
