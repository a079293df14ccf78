/*
 * Describes the "search_new" full-text search. The request holds a keyword, page, page size and
 * searchType, and it is serialized through JSONAble in the same way as CmdSearch, but without a
 * responseType. The response keeps song, singer and lyric matches in separate fields and has no
 * JSON methods of its own. getMarkId reads the current request, so the request must be filled
 * first.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.SearchResult;
import com.telmerex.net.imusic.element.SearchSinger;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全文搜索接口
 */
public class CmdSearchNew {
    public static final String cmdId = "search_new";
    /**
     * 全局搜索
     * 对应索引库第二层搜索
     * 歌曲、歌手、专辑
     * -- 这里专辑只搜专辑名称（后期优化）
     * 对应索引库，歌词的第三层
     * 第二层和第三层，是在搜索结果中加了type类型，客户端可以自由选择爬虫的类型来进行存储。
     */
    public static final int SEARCH_TYPE_ALL = 0;
    /**
     * 对应索引库第二层 -- 只搜索歌曲
     */
    public static final int SEARCH_TYPE_SONG = 1;
    /**
     * 只搜索歌手
     */
    public static final int SEARCH_TYPE_SINGGER = 2;
    /**
     * 只搜索专辑(暂时没开通)
     */
    public static final int SEARCH_TYPE_ALBUM = 3;
    /**
     * 歌词
     */
    public static final int SEARCH_TYPE_LYRIC = 4;

    public CmdSearchNew.Request request = new Request();
    public CmdSearchNew.Response response = new Response();

    /**
     * Key, page, searchType and maxRows are all in the key, so each distinct search has its own
     * cache entry. Key "abc" on page 2, type 1, 20 rows gives "search_new_abc_2_1_20".
     */
    public String getMarkId() {
        // Unset Integer fields appear as "null", so no maxRows gives "search_new_abc_2_1_null".
        // The page number comes before the type here, the reverse of the CmdSearch key.
        return "search_new_" + request.key + "_"  + request.pageNum + "_" + request.searchType + "_" + request.maxRows;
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
         */
        public Integer searchType;

        public Request() {
        }

        @Override
        public JSONObject toJSON(JSONObject json) {
            // A null argument gives a new object, while an existing object has these fields merged
            // into it.
            if (json == null) json = new JSONObject();
            super.headerToJSON(json);
            try {
                // The field is written under the key "searchType", not "type" as in CmdSearch, and
                // org.json drops any key whose value is null.
                json.put("searchType", searchType);
                json.put("key", key);
                json.put("pageNum", pageNum);
                json.put("maxRows", maxRows);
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
            // The header is read first. searchType, pageNum and maxRows take the 0 default passed
            // here, and key takes "".
            super.headerFromJSON(json);
            searchType = JSONUtil.getInt(json, "searchType", 0);
            key = JSONUtil.getString(json, "key", "");
            pageNum = JSONUtil.getInt(json, "pageNum", 0);
            maxRows = JSONUtil.getInt(json, "maxRows", 0);
        }
    }

    /**
     * Nothing in this class reads or writes songMatch, singerMatch or lrcMatch as JSON; only
     * ResponseHeader is extended.
     */
    public static class Response extends ResponseHeader{
        /*歌曲匹配结果*/
        public SearchResult songMatch;
        /*歌手匹配结果*/
        public SearchSinger singerMatch;
        /*歌词匹配结果*/
        public SearchResult lrcMatch;
    }

}
