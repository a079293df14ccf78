/*
 * Declares cr_diy_config_local: like cr_diy_config, but with long ids and times plus a parentId,
 * and the response returns a DialogElement result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdCrDiyConfigLocal {

	public static final String cmdId = "cr_diy_config_local";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {

		public long resId;
		public long startTime;
		public long endTime;
		public long parentId;
	}

	public static class Response extends ResponseHeader {

		public DialogElement result;
	}
}
