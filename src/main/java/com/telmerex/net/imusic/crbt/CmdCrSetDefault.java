/*
 * Models the cr_set_default command, whose request names one resource by a boxed resId that stays
 * null until set; the response declares no fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 修改默认彩铃 <br>
 * 
 */
public class CmdCrSetDefault {
	public static final String	cmdId	= "cr_set_default";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		/**
		 * 资源ID
		 */
		public Long			resId;
	}

	public static class Response extends ResponseHeader {
	}
}
