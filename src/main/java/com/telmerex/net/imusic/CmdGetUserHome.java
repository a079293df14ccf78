/*
 * Models the get_user_home command for one user's home page. Its response serializes to and from a
 * JSONObject, writing the header first and then the user info, the recent-listen and favorite
 * catalogs, and a playlist of mixed ResBase entries. Nested objects delegate to their own toJSON
 * and fromJSON. Playlist entries are rebuilt by ResBase.getResListFormJSONArray.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人首页信息
 */
public class CmdGetUserHome {
    public static final String cmdId = "get_user_home";

    public Request request;
    public Response response;

    public CmdGetUserHome() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public long userId;
        public long loginAccountId;
    }

    public static class Response extends ResponseHeader implements JSONAble {
        public UserInfo userInfo;//用户信息
        public Catalog recentListen;//最近播放列表
        public Catalog favorite;//最近收藏
        public List<ResBase> playlist;

        @Override
        public JSONObject toJSON(JSONObject json) {
            if (json == null)
                json = new JSONObject();
            super.headerToJSON(json);
            try {
                // Null sub-objects are left out rather than written, so their keys are absent from
                // the output.
                if (userInfo != null) {
                    json.put("userInfo", userInfo.toJSON(null));
                }
                if (recentListen != null) {
                    json.put("recentListen", recentListen.toJSON(null));
                }
                if (favorite != null) {
                    json.put("favorite", favorite.toJSON(null));
                }
                // The playlist key is always written, and a null list becomes an empty array.
                JSONArray array = new JSONArray();
                if (playlist != null) {
                    for(ResBase res : playlist) {
                        array.put(res.toJSON(null));
                    }
                }
                json.put("playlist", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            if (jsonObject != null) {
                super.headerFromJSON(jsonObject);
                playlist = new ArrayList<ResBase>();
                // fromJSON always creates new UserInfo and Catalog objects and hands each the
                // nested object that JSONUtil returns for its key, so these fields are non-null
                // after parsing any non-null input.
                userInfo = new UserInfo();
                userInfo.fromJSON(JSONUtil.getJSONObject(jsonObject, "userInfo"));
                recentListen = new Catalog();
                recentListen.fromJSON(JSONUtil.getJSONObject(jsonObject, "recentListen"));
                favorite = new Catalog();
                favorite.fromJSON(JSONUtil.getJSONObject(jsonObject, "favorite"));
                JSONArray array = JSONUtil.getJSONArray(jsonObject, "playlist");
                // When the playlist key yields no array, playlist keeps the empty list made above
                // instead of becoming null.
                if (array != null) {
                    playlist = ResBase.getResListFormJSONArray(array);
                }
            }
        }
    }
}
