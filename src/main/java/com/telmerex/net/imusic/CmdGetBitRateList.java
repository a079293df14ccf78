/*
 * Declares get_bit_rate_list: the request names a resource by id, type and parent along with
 * purchaseType and configBitRate, and the response returns a DialogElement result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdGetBitRateList {

	public static final String cmdId = "get_bit_rate_list";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {

		public long resId;

		public int resType;

		public int purchaseType;

		public int configBitRate;

		public long parentId;
	}

	public static class Response extends ResponseHeader {

		public DialogElement result;

	}
}
