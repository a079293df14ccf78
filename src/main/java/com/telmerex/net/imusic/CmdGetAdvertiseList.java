/*
 * Declares get_advertise_list, whose request selects a catalogId and whose response lists
 * AdvertiseOld entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.AdvertiseOld;

import java.util.List;

public class CmdGetAdvertiseList {

	public static final String cmdId = "get_advertise_list";

	public Request request = new Request();
	public Response response = new Response();

	/**
	 * Builds a key that is distinct per catalog. For example, catalogId 3 gives
	 * get_advertise_list_3, and the bare id is returned only when request is null.
	 */
	public String getMarkId() {
		if (request != null) {
			return cmdId + "_" + request.catalogId;
		} else {
			return cmdId;
		}
	}

	public static class Request extends RequestHeader {

		public int catalogId;
	}

	public static class Response extends ResponseHeader {

		public List<AdvertiseOld> result;

	}
}
