/*
 * Models the send_app_comment command: the request carries comment text, a resource id and a float
 * score, and the response adds nothing beyond ResponseHeader.
 */
package com.telmerex.net.imusic.app;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 发送APP评论 <br>
 * 
 */
public class CmdSendAppComment {
	public static final String	cmdId	= "send_app_comment";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		/**
		 * 评论内容
		 */
		public String	content;
		/**
		 * 资源ID
		 */
		public long	resId;
		public float	score;	
	}

	public static class Response extends ResponseHeader {
		
	}
}
