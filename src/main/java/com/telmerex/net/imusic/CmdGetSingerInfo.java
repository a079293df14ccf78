/*
 * Models the get_singer_info command, which asks for one kind of data about a singer chosen by
 * resId and type. The request and the response both serialize to and from a JSONObject, and each
 * writes the shared header before its own keys. The response rebuilds resList from the resList
 * array through ResBase.getResListFormJSONArray. On output, each entry writes itself with
 * toJSON(null).
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取zhong国风云相关信息
 */
public class CmdGetSingerInfo {
    public static final String cmdId = "get_singer_info";

    /**
     * Named values for Request.type; the field comment also lists 0 for the description, which has
     * no constant here.
     */
    public static final int TYPE_SINGER_INFO_SONG = 1;
    public static final int TYPE_SINGER_INFO_ALBUM = 2;
    public static final int TYPE_SINGER_INFO_MV = 3;

    public Request request;
    public Response response;

    public CmdGetSingerInfo() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader implements JSONAble {
        /**
         * All request fields are boxed, so an unset one stays null, and org.json drops a key whose
         * value is null on put, so only the fields that are set appear in the output.
         */
        public Long resId;//歌手ID
        public Integer type;//0-描述 1-50首热歌 2-专辑 3-MV
        public Integer maxRows;//每页条数 (仅type为2、3时有效)
        public Integer pageNum;//页号 (仅type为2、3时有效)

        @Override
        public JSONObject toJSON(JSONObject json) {
            if (json == null)
                json = new JSONObject();
            // Header keys go in before the body keys, so a body key with the same name would
            // overwrite the header value.
            headerToJSON(json);
            try {
                json.put("resId", resId);
                json.put("pageNum", pageNum);
                json.put("maxRows", maxRows);
                json.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            if (jsonObject != null) {
                headerFromJSON(jsonObject);
                resId = JSONUtil.getLong(jsonObject, "resId", 0);
                type = JSONUtil.getInt(jsonObject, "type", 0);
                maxRows = JSONUtil.getInt(jsonObject, "maxRows", 0);
                pageNum = JSONUtil.getInt(jsonObject, "pageNum", 0);
            }
        }
    }

    public static class Response extends ResponseHeader implements JSONAble {
        public Integer totalPage;//总页数
        public Integer pageNum;//页索引
        public Integer totalRows;//总条数
        public List<ResBase> resList;//资源列表 (根据resType不同，返回不同的类)
        //资源的描述在text字段有值

        @Override
        public JSONObject toJSON(JSONObject json) {
            if (json == null)
                json = new JSONObject();
            headerToJSON(json);
            try {
                json.put("totalPage", totalPage);
                json.put("pageNum", pageNum);
                json.put("totalRows", totalRows);
                JSONArray array = new JSONArray();
                // A null resList still writes an empty array, so the output always has a resList
                // key.
                if (resList != null) {
                    for(ResBase res : resList) {
                        array.put(res.toJSON(null));
                    }
                }
                json.put("resList", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            if (jsonObject != null) {
                headerFromJSON(jsonObject);
                // resList ends up as whatever getResListFormJSONArray returns for the array, which
                // is passed along even when the key is absent.
                resList = new ArrayList<ResBase>();
                totalPage = JSONUtil.getInt(jsonObject, "totalPage", 0);
                totalRows = JSONUtil.getInt(jsonObject, "totalRows", 0);
                pageNum = JSONUtil.getInt(jsonObject, "pageNum", 0);
                JSONArray array = JSONUtil.getJSONArray(jsonObject, "resList");
                resList = ResBase.getResListFormJSONArray(array);
            }
        }
    }
}
