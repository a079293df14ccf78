/*
 * Defines the command that fetches a paged favourites list, with a request holding a resource type
 * and paging values and a response that converts to and from JSON by hand. toJSON writes the
 * inherited header fields first, then the page counters, then each ResBase serialized into a
 * JSONArray under resList. fromJSON reads the same keys back and uses 0 for missing counters.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取收藏列表
 *
 *
 */
public class CmdGetFavoriteList {

    public static final String cmdId = "get_favorite_list";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        public Integer resType;

        public Integer pageNum;

        public Integer maxRows;
    }

    public static class Response extends ResponseHeader implements JSONAble {

        public Integer totalPage;

        public Integer pageNum;

        public List<ResBase> resList;

        public JSONObject toJSON(JSONObject jso) {
            if (jso == null) {
                jso = new JSONObject();
            }
            super.headerToJSON(jso);
            try {
                jso.put("totalPage", totalPage);
                jso.put("pageNum", pageNum);
                JSONArray list = new JSONArray();
                // resList is iterated directly, so it must be non-null before toJSON is called;
                // fromJSON fills it from the resList array.
                for (ResBase res : resList) {
                    list.put(res.toJSON(null));
                }
                jso.put("resList", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jso;
        }

        public void fromJSON(JSONObject jso) {
            // A null input leaves every field as it was.
            if (jso != null) {
                super.headerFromJSON(jso);
                totalPage = JSONUtil.getInt(jso, "totalPage", 0);
                pageNum = JSONUtil.getInt(jso, "pageNum", 0);
                JSONArray array = JSONUtil.getJSONArray(jso, "resList");
                resList = ResBase.getResListFormJSONArray(array);
            }
        }

    }
}
