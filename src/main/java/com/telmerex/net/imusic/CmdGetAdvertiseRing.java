/*
 * Declares get_advertise_ring: the request adds nothing to the header, and the response returns a
 * list of AdvertiseRing entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.AdvertiseRing;

import java.util.List;

public class CmdGetAdvertiseRing {

	public static final String cmdId = "get_advertise_ring";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
	}

	public static class Response extends ResponseHeader {

		public List<AdvertiseRing> result;
	}
}
