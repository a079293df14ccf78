/*
 * Defines get_catalog as a CmdBase whose request and response both convert to and from JSON, so
 * generic code can reach them through getCmdId, getRequest and getResponse. The request carries
 * the header plus parent id, type, paging fields and a tag. The response carries paging counts and
 * a list of ResBase entries. getMarkId joins the command id, resId and page number into a key for
 * one page of one catalog.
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

public class CmdGetCatalog extends CmdBase {

    public static final String cmdId = "get_catalog";

    public Request request = new Request();
    public Response response = new Response();

    /**
     * Reads the request fields directly, so request must be non-null. For example, resId 12 and
     * page 2 give get_catalog_12_2, and an unset resId appears as null in the key.
     */
    public String getMarkId() {
        int pageNum = request.pageNum;
        return getCmdId()+"_"+request.resId+"_"+pageNum;
    }
    
    @Override
    public String getCmdId() {
        return cmdId;
    }

    @Override
    public JSONAble getRequest() {
        return request;
    }

    @Override
    public JSONAble getResponse() {
        return response;
    }
    
    public static class Request extends RequestHeader implements JSONAble {

        /** 父猫ID <= 0 表示取顶层的 */
        public Long resId;

        /** 0表示猫，1表示铃 */
        public int resType;

        /** 开始页码 从1开始 */
        public int pageNum;

        /** 最大行数 */
        public int maxRows;

        /** 猫ID 必填 */
        public long parentId;

        /** 标志，方便解析 */
        public String tag;
        
        /**
         * Fills the given object or a new one with the header, then each field. org.json put drops
         * a key whose value is null, so a null resId or tag is left out. A JSONException only
         * prints its stack trace.
         */
        public JSONObject toJSON(JSONObject obj) {
            if (obj == null) {
                obj = new JSONObject();
            }
            headerToJSON(obj);
            try {
                obj.put("resId", resId);
                obj.put("resType", resType);
                obj.put("pageNum", pageNum);
                obj.put("maxRows", maxRows);
                obj.put("parentId", parentId);
                obj.put("tag", tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        public void fromJSON(String str) {
            if (str != null && str.length() != 0) {
                try {
                    new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * On non-null input, reads the header, then each field; missing numbers default to 0 and a
         * missing tag to null, so an absent resId becomes 0 rather than null.
         */
        public void fromJSON(JSONObject obj) {
            if (obj != null) {
                headerFromJSON(obj);

                resId = JSONUtil.getLong(obj, "resId", 0L);
                resType = JSONUtil.getInt(obj, "resType", 0);
                pageNum = JSONUtil.getInt(obj, "pageNum", 0);
                maxRows = JSONUtil.getInt(obj, "maxRows", 0);
                parentId = JSONUtil.getLong(obj, "parentId", 0L);
                tag = JSONUtil.getString(obj, "tag", null);
            }
        }
    }

    public static class Response extends ResponseHeader implements JSONAble {
        public int pageNum;
        public int totalPage;
        public List<ResBase> resList;

        /**
         * Writes the header, the paging counts and a resList array built from each entry's toJSON;
         * a null list is written as an empty array.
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
         * Sets resList to an empty list first, so it stays non-null without a resList key, then
         * replaces it with what ResBase parses from the array; missing counts default to 0.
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
