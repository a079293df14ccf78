/*
 * Defines the startup-screen data command, whose request and response both implement JSONAble with
 * hand-written JSON conversion. Each toJSON writes the inherited header fields before its own keys
 * and returns the object it was given, or a new one when given null. Each fromJSON reads the
 * header and then its own keys, using defaults for missing ones. cacheTimeOut sits on the command
 * object itself, outside the request and response.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取开机画面数据
 * 
 * 
 */
public class CmdGetLoadingData {

    public static final String cmdId = "get_loading_data";

    /**
     * Public and mutable, so it can be changed on each command instance.
     */
    public int cacheTimeOut = 6000;

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader implements JSONAble {

        public Integer id;

        public JSONObject toJSON(JSONObject jso) {
            if (jso == null) {
                jso = new JSONObject();
            }
            super.headerToJSON(jso);
            try {
                // Under org.json, putting a null id removes the key, so a request built with no id
                // is sent without an id entry.
                jso.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jso;
        }

        public void fromJSON(JSONObject jso) {
            super.headerFromJSON(jso);
            // A missing id reads back as 0, so a request serialized with a null id comes back with
            // id 0, not null.
            id = JSONUtil.getInt(jso, "id", 0);
        }
    }

    public static class Response extends ResponseHeader implements JSONAble {

        public boolean hasNew;

        public Integer id;

        public String picUrl;

        public String content;

        public String startDate;

        public String endDate;

        public JSONObject toJSON(JSONObject jso) {
            if (jso == null) {
                jso = new JSONObject();
            }
            super.headerToJSON(jso);
            try {
                jso.put("hasNew", hasNew);
                // As in the request, null values remove their keys; after a round trip a null id
                // becomes 0 and the null strings stay null.
                jso.put("id", id);
                jso.put("picUrl", picUrl);
                jso.put("content", content);
                jso.put("startDate", startDate);
                jso.put("endDate", endDate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jso;
        }

        public void fromJSON(JSONObject jso) {
            if (jso != null) {
                super.headerFromJSON(jso);
                // Missing keys fall back to false, 0 or null, so a JSON object holding only header
                // fields decodes to hasNew false and id 0.
                hasNew = JSONUtil.getBoolean(jso, "hasNew", false);
                id = JSONUtil.getInt(jso, "id", 0);
                picUrl = JSONUtil.getString(jso, "picUrl", null);
                content = JSONUtil.getString(jso, "content", null);
                startDate = JSONUtil.getString(jso, "startDate", null);
                endDate = JSONUtil.getString(jso, "endDate", null);
            }
        }
    }
}
