/*
 * Pairs the "up_res_comment" command id with request and response objects created up front. The
 * request names a comment and its resource, and the response returns the comment's up count.
 */
package com.telmerex.net.imusic;

/**
 * 顶资源评论接口
 * 
 */
public class CmdUpResComment {
	public static final String cmdId = "up_res_comment";
	public CmdUpResComment.Request request=new Request();
	public CmdUpResComment.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public long commentId;
		public long parentId;
		public long resId;
		public Integer resType;
	}
	public static class Response extends ResponseHeader
	{
		public long commentUpCount;
	}
}
