/*
 * Declares the favorite command: the request names a resource by id, type and parent, and the
 * response converts itself to and from JSON around one ResBase resObject.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdFavorite {

	public static final String cmdId = "favorite";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {

		public Long resId;

		public Integer resType;

		public long parentId;

	}

	public static class Response extends ResponseHeader implements JSONAble {
		public ResBase resObject;

		/**
		 * Writes the header, then resObject only when it is non-null; a JSONException only prints
		 * its stack trace, and the object is returned anyway.
		 */
		public JSONObject toJSON(JSONObject obj) {
			if (obj == null) {
				obj = new JSONObject();
			}
			headerToJSON(obj);
			if (resObject != null) {
				try {
					obj.put("resObject", resObject.toJSON(null));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}

		/**
		 * Skips null input; otherwise reads the header and parses resObject from the nested object
		 * with ResBase.getResFromJSON.
		 */
		public void fromJSON(JSONObject obj) {
			if (obj != null) {
				headerFromJSON(obj);
				resObject = ResBase.getResFromJSON(JSONUtil.getJSONObject(obj, "resObject"));
			}
		}
	}
}
