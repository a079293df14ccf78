/*
 * Models the batch_favorite command: the request sends resList as one string, and the response
 * returns a list of ResBase results.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

public class CmdBatchFavorite {
	public static final String cmdId = "batch_favorite";
	public Request request = new Request();
	public Response response = new Response();
	public static class Request extends RequestHeader {
		public String resList;
	}
	public static class Response extends ResponseHeader {
		public List<ResBase> result;
	}
}
