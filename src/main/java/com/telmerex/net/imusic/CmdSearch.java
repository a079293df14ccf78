/*
 * Describes the "search" call. The request holds a keyword, page, page size, search type and an
 * optional responseType, and the response holds paging totals and a list of ResBase results. Both
 * nested classes implement JSONAble: they write the shared header first through headerToJSON, then
 * their own fields, and read them back in the same order. getMarkId builds a string key from the
 * current request, so the request must be filled before it is called.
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
 * 搜索接口
 */
public class CmdSearch {
    public static final String cmdId = "search";
    /**
     * 全局搜索
     */
    public static final int SEARCH_TYPE_ALL = 0;
    /**
     * Values 1 to 6 follow SEARCH_TYPE_ALL and are sent in the request's type field.
     */
    public static final int SEARCH_TYPE_SONG = 1;
    public static final int SEARCH_TYPE_SINGGER = 2;
    public static final int SEARCH_TYPE_ALBUM = 3;
    public static final int SEARCH_TYPE_LYRIC = 4;// 歌词
    public static final int SEARCH_TYPE_PLAYLIST = 5;
    public static final int SEARCH_TYPE_MV = 6;

    /**
     * 当responseType不为空时，搜索方式全部为智能搜索
     */
    public static final String RESPONSE_TYPE_SINGER = "Singer";
    public static final String RESPONSE_TYPE_RING = "Ring";
    public static final String RESPONSE_TYPE_PLAYLIST = "Playlist";
    public static final String RESPONSE_TYPE_MV = "MV";

    public CmdSearch.Request request = new Request();
    public CmdSearch.Response response = new Response();

    /**
     * Joins key, type, pageNum and responseType with underscores. maxRows is left out, so two
     * requests that differ only in page size give the same string. For key "abc", type 1, page 2
     * and no responseType the result is "search_abc_1_2_null", because Java concatenation writes a
     * null reference as "null".
     */
    public String getMarkId() {
        return "search_" + request.key + "_" + request.type + "_" + request.pageNum + "_" + request.responseType;
    }

    public static class Request extends RequestHeader implements JSONAble {

        /**
         * 搜索的关键字
         */
        public String key;
        /**
         * 每页返回结果数
         */
        public Integer maxRows;
        /**
         * 当前页码
         */
        public Integer pageNum;
        /**
         * 搜索类型,具体定义如下
         *  -  1 表示只搜索歌曲，对应索引库1，预留（后期拓展歌词或者图片可以用到）
         * -  2 表示只搜索歌手,对应索引库2
         * -  3 表示只搜索专辑，对应索引库3，预留（目前服务端不支持）
         * -  4 表示搜索歌词，对应索引库4
         * -  0 表示全局搜索，后端会去索引库1，索引库2，索引4搜索然后组装返回
         * 当responseType不为空时，搜索方式全部为智能搜索
         */
        public Integer type;
        /**
         * 返回数据类型,具体定义如下：
         * - 为空表示普通搜索
         * - Singer 歌手
         * - Ring 歌曲
         * - Playlist 专辑
         * - MV
         */
        public String responseType;


        public Request() {
        }

        @Override
        public JSONObject toJSON(JSONObject json) {
            // Passing null yields a fresh object, while passing an existing object merges these
            // fields into it.
            if (json == null) json = new JSONObject();
            // Header fields go into the same object before this class's own fields.
            super.headerToJSON(json);
            // In org.json, putting a null value removes the key, so unset Integer fields and a
            // null responseType are left out of the JSON.
            try {
                json.put("type", type);
                json.put("key", key);
                json.put("pageNum", pageNum);
                json.put("maxRows", maxRows);
                json.put("responseType", responseType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public void fromJSON(String json) {
            if (json == null || json.length() == 0) return;
            try {
                JSONObject jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void fromJSON(JSONObject json) {
            if (json == null) return;
            // The header is read first, from the same object as the search fields.
            super.headerFromJSON(json);
            // When a key is absent, type, pageNum and maxRows fall back to the 0 default passed
            // here and key falls back to "".
            type = JSONUtil.getInt(json, "type", 0);
            key = JSONUtil.getString(json, "key", "");
            pageNum = JSONUtil.getInt(json, "pageNum", 0);
            maxRows = JSONUtil.getInt(json, "maxRows", 0);
            // This default is null rather than "", so a missing responseType keeps a normal
            // search.
            responseType = JSONUtil.getString(json, "responseType", null);
        }


    }

    public static class Response extends ResponseHeader implements JSONAble {
        /**
         * 返回数据总页数
         */
        public Integer totalPage;
        /**
         * 当前页数
         */
        public Integer pageNum;
        /**
         * 返回数据总条数
         */
        public Integer totalRows;
        /**
         * 搜索结果集
         */
        public List<ResBase> resList;

        @Override
        public JSONObject toJSON(JSONObject json) {
            // Follows the request's pattern: a null argument gives a new object, and the header is
            // written before the paging fields.
            if (json == null) json = new JSONObject();
            headerToJSON(json);
            try {
                json.put("totalPage", totalPage);
                json.put("pageNum", pageNum);
                json.put("totalRows", totalRows);
                // Each ResBase is serialized into its own new JSONObject through toJSON(null), and
                // the results are collected in one JSONArray.
                JSONArray jresList = new JSONArray();
                // resList must be non-null here, because the enhanced for loop dereferences it.
                for (ResBase obj : resList) {
                    jresList.put(obj.toJSON(null));
                }
                json.put("resList", jresList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }



        @Override
        public void fromJSON(JSONObject json) {
            if (json == null) return;
            // The header comes first, then the three totals, each with a 0 default.
            headerFromJSON(json);
            resList = new ArrayList<ResBase>();
            totalPage = JSONUtil.getInt(json, "totalPage", 0);
            totalRows = JSONUtil.getInt(json, "totalRows", 0);
            pageNum = JSONUtil.getInt(json, "pageNum", 0);
            JSONArray jresList = JSONUtil.getJSONArray(json, "resList");
            // The whole array is converted in one call by ResBase.getResListFormJSONArray, and its
            // result replaces the empty list set above.
            resList = ResBase.getResListFormJSONArray(jresList);
        }
    }
}
