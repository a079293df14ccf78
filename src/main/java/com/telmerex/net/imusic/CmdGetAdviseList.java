/*
 * Declares get_advise_list: a paged request with a boxed page number and row limit is answered
 * with Advise results, the page number and the total page count.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Advise;

import java.util.List;

public class CmdGetAdviseList {
	public static final String cmdId = "get_advise_list";
	public Request request = new Request();
	public Response response = new Response();
	public static class Request extends RequestHeader {
		public Integer pageNum;
		public Integer maxRows;
	}
	
	public static class Response extends ResponseHeader {
		public List<Advise> results;
		public Integer pageNum;
		public Integer totalPage;

	}
}
