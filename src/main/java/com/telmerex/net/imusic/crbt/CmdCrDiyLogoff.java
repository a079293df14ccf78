/*
 * Models the cr_diy_logoff command; neither request nor response declares fields of its own, so
 * both hold only what their header superclasses provide.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 彩铃DIY注销 <br>
 * 
 */
public class CmdCrDiyLogoff {
	public static final String	cmdId	= "cr_diy_logoff";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		
	}

	public static class Response extends ResponseHeader {
	}
}
