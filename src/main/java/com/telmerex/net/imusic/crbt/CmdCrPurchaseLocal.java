/*
 * Models the cr_purchase_local command: the request holds parent and resource ids, both primitive
 * and 0 until set, and a source string, while the response returns one DialogElement.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;
import com.telmerex.net.imusic.element.DialogElement;

/**
 * 功能: 彩铃购买预处理 <br>
 * 
 */
public class CmdCrPurchaseLocal {
	public static final String	cmdId	= "cr_purchase_local";
	public Request				request	= new Request();
	public Response			    response= new Response();

	public static class Request extends RequestHeader {
		
		public long	parentId;
		
		public long	resId;
		
		public String source;
	}

	public static class Response extends ResponseHeader {
		public DialogElement	result;
	}
}
