/*
 * Defines the voice_search command, marked for POST. Its request holds an audio file, the kind of
 * recognition wanted and paging values, and its response returns one page of results. Both beans
 * write the header keys before their own in toJSON and read them back in fromJSON. The result list
 * is turned into ResBase objects by ResBase.getResListFormJSONArray.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdVoiceSearch {
    public static final String cmdId = "voice_search";
    public static final String reqMethod = "POST";
    public CmdVoiceSearch.Request request = new CmdVoiceSearch.Request();
    public CmdVoiceSearch.Response response = new CmdVoiceSearch.Response();

    public static class Response extends ResponseHeader implements JSONAble {
        public Integer totalPage; //总页码
        public Integer pageNum; //当前页码
        public Integer totalRows; //总行数
        public String searchKey; //关键词
        public List<ResBase> resList; //搜索结果集

        /**
         * Writes the header, then the paging fields and searchKey, then each result's own toJSON
         * output in list order.
         */
        public JSONObject toJSON(JSONObject js) {
            if (js == null) js = new JSONObject();
            try {
                headerToJSON(js);
                js.put("totalPage", this.totalPage);
                js.put("pageNum", this.pageNum);
                js.put("totalRows", this.totalRows);
                js.put("searchKey", this.searchKey);

                JSONArray jsonResList = new JSONArray();
                for (ResBase r : resList) {
                    jsonResList.put(r.toJSON(null));
                }
                js.put("resList", jsonResList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return js;
        }


        public void fromJSON(JSONObject js) {
            if (js == null) return;
            headerFromJSON(js);
            resList = new ArrayList<ResBase>();
            // A missing paging value defaults to 0, and a missing searchKey defaults to an empty
            // string.
            totalPage = JSONUtil.getInt(js, "totalPage", 0);
            totalRows = JSONUtil.getInt(js, "totalRows", 0);
            pageNum = JSONUtil.getInt(js, "pageNum", 0);
            searchKey = JSONUtil.getString(js, "searchKey", "");
            JSONArray jsonResList = JSONUtil.getJSONArray(js, "resList");
            resList = ResBase.getResListFormJSONArray(jsonResList);
        }
    }

    public static class Request extends RequestHeader implements JSONAble {

        /**
         * These constants are the values for voiceType; toJSON sends the chosen number as it is.
         */
        public static final int VOICE_TYPE_SINGER = 1;//歌手
        public static final int VOICE_TYPE_SONG = 2;//歌曲
        public static final int VOICE_TYPE_HUMMING= 3;//哼唱
        public static final int VOICE_TYPE_PICTURE= 4;//图片

        /**
         * toJSON does not write voiceData; it sends only the header, voiceType, searchKey, pageNum
         * and maxRows.
         */
        public File voiceData;//音频文件
        public Integer voiceType;//语音识别的类型
        public String searchKey;//语音识别(歌手/歌曲/哼唱/图片)
        public Integer pageNum;//页码
        public Integer maxRows;//页大小

        /**
         * Writes the header and then the four query fields into the given object, or into a new
         * one when js is null; a JSONException is printed, and the object is returned as far as it
         * was filled.
         */
        public JSONObject toJSON(JSONObject js) {
            if (js == null) js = new JSONObject();
            try {
                headerToJSON(js);
                js.put("voiceType", this.voiceType);
                js.put("searchKey", this.searchKey);
                js.put("pageNum", this.pageNum);
                js.put("maxRows", this.maxRows);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return js;
        }

        public void fromJSON(String s) {
            if (s == null || s.length() == 0) return;
            try {
                new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Missing keys reset the fields, voiceType, pageNum and maxRows to 0 and searchKey to an
         * empty string, and voiceData is left untouched.
         */
        public void fromJSON(JSONObject js) {
            if (js == null) return;
            headerFromJSON(js);
            voiceType = JSONUtil.getInt(js, "voiceType", 0);
            searchKey = JSONUtil.getString(js, "searchKey", "");
            pageNum = JSONUtil.getInt(js, "pageNum", 0);
            maxRows = JSONUtil.getInt(js, "maxRows", 0);
        }
    }
}
