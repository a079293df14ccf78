/*
 * Models the cr_delete command: its request names one ring by a boxed id that stays null until
 * assigned, and its response declares no fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃删除 <br>
 * 
 */
public class CmdCrDelete {
	public static final String	cmdId	= "cr_delete";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		
		/**
		 * 彩铃ID
		 */
		public Long	resId;
	}

	public static class Response extends ResponseHeader {
		
	}
}
