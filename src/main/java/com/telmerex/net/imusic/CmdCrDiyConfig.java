/*
 * Declares cr_diy_config: the request names a resource with an int start and end time, and the
 * response holds only the header.
 */
package com.telmerex.net.imusic;

public class CmdCrDiyConfig {
	
	public static final String cmdId = "cr_diy_config";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		
		public int resId;
		public int startTime;
		public int endTime;
	}

	public static class Response extends ResponseHeader {
		
	}
}
