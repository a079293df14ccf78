/*
 * Models the get_app_comment command: a paged request for comments on one resource, answered with
 * a comment list plus comment count, current page and total pages.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.AppComment;

import java.util.List;

/**
 * 功能: 获得APP评论 <br>
 * 
 */
public class CmdGetAppComment {
	public static final String cmdId = "get_app_comment";
	public Request				request= new Request();
	public Response			response= new Response();

	/**
	 * The key uses resId and page but not pageCount, so resId 7 on page 2 gives
	 * get_app_comment_7_2 whatever pageCount is.
	 */
	public String getMarkId() {
		return "get_app_comment_" + request.resId + "_" + request.page;
	}

	public static class Request extends RequestHeader {
		/**
		 * 页码
		 */
		public int	page;        
		public int	pageCount;
		public long	resId;
	}

	public static class Response extends ResponseHeader {
		public long				appId;
		public int				commentCount;
		public List<AppComment>	commentList;
		public int				currentPage;
		public int				totalPage;
	}
}
