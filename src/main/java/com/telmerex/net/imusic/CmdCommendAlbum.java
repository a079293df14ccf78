/*
 * Pairs a paged commend_album request with a response that converts itself to and from JSON. The
 * response handles its header first, then the paging counts and a resList array of ResBase
 * entries, each serialized by its own toJSON.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdCommendAlbum {
	public static final String cmdId = "commend_album";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		public Integer page;
		public Integer maxRows;
	}

	public static class Response extends ResponseHeader implements JSONAble {
		public Integer totalPage;

		public Integer pageNum;

		public List<ResBase> resList;

		/**
		 * Reuses the given object or creates one. A null resList is written as an empty array, and
		 * a JSONException only prints a stack trace, so a partly filled object is still returned.
		 */
		public JSONObject toJSON(JSONObject obj) {
			if (obj == null) {
				obj = new JSONObject();
			}
			headerToJSON(obj);
			try {
				obj.put("totalPage", totalPage);
				obj.put("pageNum", pageNum);
				JSONArray array = new JSONArray();
				if (resList != null) {
					Iterator<ResBase> it = resList.iterator();
					while (it.hasNext()) {
						ResBase res = it.next();
						array.put(res.toJSON(null));
					}
				}
				obj.put("resList", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		/**
		 * Does nothing on null input. resList starts empty, so it stays non-null when the key is
		 * absent, and missing page counts default to 0.
		 */
		public void fromJSON(JSONObject obj) {
			if (obj != null) {
				headerFromJSON(obj);

				resList = new ArrayList<ResBase>();
				totalPage = JSONUtil.getInt(obj, "totalPage", 0);
				pageNum = JSONUtil.getInt(obj, "pageNum", 0);
				JSONArray array = JSONUtil.getJSONArray(obj, "resList");
				if (array != null) {
					resList = ResBase.getResListFormJSONArray(array);
				}
			}
		}
	}
}
