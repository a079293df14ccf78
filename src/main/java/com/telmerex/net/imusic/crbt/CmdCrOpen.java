/*
 * Models the cr_open command; request and response both hold only what RequestHeader and
 * ResponseHeader provide.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃开通 <br>
 * 
 */
public class CmdCrOpen {
	public static final String	cmdId	= "cr_open";
	public Request				request	= new Request();
	public Response			    response= new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {
	}
}
