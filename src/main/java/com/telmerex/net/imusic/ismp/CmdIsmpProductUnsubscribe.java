/*
 * Describes the "ismp_product_unsubscribe" command: the caller sets pid on the ready-made request,
 * and the response holds only the shared header fields.
 */
package com.telmerex.net.imusic.ismp;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 退订
 */
public class CmdIsmpProductUnsubscribe {
	// 命令ID
	public final static String cmdId = "ismp_product_unsubscribe";
	
	public Request request = new Request();
	public Response response = new Response();
		
	// 请求参数
	public static class Request extends RequestHeader {
		public String pid;
	}

	// 输出响应
	public static class Response extends ResponseHeader {

	}
}
