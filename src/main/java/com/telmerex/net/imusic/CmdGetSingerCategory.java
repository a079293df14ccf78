/*
 * Describes the get_singer_category command, which reqMethod marks as POST. Its request writes
 * itself to a JSONObject and rebuilds itself from one, handling the header fields first. Its
 * response holds one page of ResBase entries with pageNum and totalPage.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取歌手分类
 */

public class CmdGetSingerCategory {
    public static final String cmdId = "get_singer_category";
    public static final String reqMethod = "POST";
    public Request request;
    public Response response;

    public CmdGetSingerCategory() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader implements JSONAble {

        public int pageNum;//页号
        public int maxRows;//每页条数
        public long parentId;//分类ID
        public String tag;

        @Override
        public JSONObject toJSON(JSONObject json) {
            // A null argument gets a new object, so a caller may pass an existing JSONObject to
            // extend or pass null to start fresh.
            if (json == null)
                json = new JSONObject();
            try {
                headerToJSON(json);
                json.put("pageNum", pageNum);
                json.put("maxRows", maxRows);
                json.put("parentId", parentId);
                // With org.json, putting a null tag removes the key, so an unset tag is absent
                // from the output.
                json.put("tag", tag);
            } catch (JSONException e) {
                // A JSONException is only printed, and the partly filled object is still returned.
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            if (jsonObject != null) {
                headerFromJSON(jsonObject);
                // Each field is read through JSONUtil with 0, or null for tag, passed as the
                // default.
                pageNum = JSONUtil.getInt(jsonObject, "pageNum", 0);
                maxRows = JSONUtil.getInt(jsonObject, "maxRows", 0);
                parentId = JSONUtil.getLong(jsonObject, "parentId", 0);
                tag = JSONUtil.getString(jsonObject, "tag", null);
            }
        }
    }

    public static class Response extends ResponseHeader {
        public int pageNum;
        public int totalPage;
        public List<ResBase> resList;//明星列表(可能为歌单或音乐人信息)
    }
}
