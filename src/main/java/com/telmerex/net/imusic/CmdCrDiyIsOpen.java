/*
 * Declares cr_diy_is_open: the request holds only the header, and the response returns two int
 * fields, crOpen and crDiyOpen.
 */
package com.telmerex.net.imusic;

public class CmdCrDiyIsOpen {

	public static final String cmdId = "cr_diy_is_open";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		
	}

	public static class Response extends ResponseHeader {
		
		public int crOpen;
		public int crDiyOpen;
	}
}
