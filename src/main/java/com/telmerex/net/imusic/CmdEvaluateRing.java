/*
 * Declares evaluate_ring: the request gives resource id, resource type and evaluation type, and
 * the response returns two Integer values, dingNum and caiNum.
 */
package com.telmerex.net.imusic;

public class CmdEvaluateRing {

	public static final String cmdId = "evaluate_ring";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {

		public Long resId;

		public Integer resType;

		public Integer evaType;
	}

	public static class Response extends ResponseHeader {

		public Integer dingNum;

		public Integer caiNum;

	}
}
