/*
 * Declares del_favorite: the request names a resource by id, type and parent, and the response
 * converts itself to and from JSON around a single ResBase resObject.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdDelFavorite {

	public static final String cmdId = "del_favorite";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {

		public Long resId;

		public int resType;

		public long parentId;

	}

	public static class Response extends ResponseHeader implements JSONAble {
		public ResBase resObject;

		/**
		 * Writes the header, then resObject only when it is set; a JSONException just prints a
		 * stack trace, and the object is still returned.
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
		 * On non-null input, reads the header, then builds resObject from the nested object
		 * through ResBase.getResFromJSON.
		 */
		public void fromJSON(JSONObject obj) {
			if (obj != null) {
				headerFromJSON(obj);
				resObject = ResBase.getResFromJSON(JSONUtil.getJSONObject(obj, "resObject"));
			}
		}
	}
}
