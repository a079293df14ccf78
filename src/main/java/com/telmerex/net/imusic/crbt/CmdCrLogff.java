/*
 * Models the cr_logff command, whose request carries one password string and whose response adds
 * nothing beyond ResponseHeader.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃退订 <br>
 * 
 */
public class CmdCrLogff {
	public static final String	cmdId	= "cr_logff";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		
		/**
		 * 密码
		 */
		public String	password;
	}

	public static class Response extends ResponseHeader {
		
	}
}
