/*
 * Declares cr_diy_speakers: the request holds only the header, and the response wraps its result
 * in one ArrayOfSpeakerAndType object.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ArrayOfSpeakerAndType;

public class CmdCrDiySpeaks {
	
	public static final String cmdId = "cr_diy_speakers";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		
	}

	public static class Response extends ResponseHeader {
		public ArrayOfSpeakerAndType arrayOfSpeakerAndType;
	}
}
