/*
 * Models the cr_diy_open command; request and response declare no fields, holding only what
 * RequestHeader and ResponseHeader provide.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃DIY开通 <br>
 * 
 */
public class CmdCrDiyOpen {
	public static final String	cmdId	= "cr_diy_open";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		
	}

	public static class Response extends ResponseHeader {
		
	}
}
