/*
 * Models the cr_commend command, whose request carries a message, nickname, phone number, parent
 * id and ring id, with a response that declares no fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃推荐 <br>
 * 
 */
public class CmdCrCommend {
	public static final String	cmdId	= "cr_commend";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		/**
		 * 内容
		 */
		public String	message;
		/**
		 * 昵称
		 */
		public String	nickName;
		/**
		 * parentId is primitive and defaults to 0, while the boxed resId stays null until set.
		 */
		public long	parentId;
		/**
		 * 手机号码
		 */
		public String	phone;
		/**
		 * 彩铃ID
		 */
		public Long	resId;
	}

	public static class Response extends ResponseHeader {
		
		public Response(){}
	}
}
