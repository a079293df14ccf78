/*
 * Models the cr_purchase command: the request names a ring by a boxed resId, null until set, plus
 * a primitive parentId defaulting to 0, and the response declares no fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃购买 <br>
 * 
 */
public class CmdCrPurchase {
	public static final String	cmdId	= "cr_purchase";
	public Request				request	= new Request();
	public Response			response= new Response();
	
	public static class Request extends RequestHeader {
		public long	parentId;
		
		/**
		 * 彩铃ID
		 */
		public Long	resId;
	}
	
	public static class Response extends ResponseHeader {
	}
}
