/*
 * Models the reply_res_comment command, whose request identifies the commented resource and the
 * comment being replied to, and whose response rebuilds a single ResBase from its resObject key
 * through ResBase.getResFromJSON.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

/**
 * 回复评论
 */
public class CmdReplyResComment {
    public static final String cmdId = "reply_res_comment";

    public Request request;
    public Response response;

    public CmdReplyResComment() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public Integer resType;//评论资源类型（必要字段）
        public long resId;//评论资源ID（必要字段）
        public long commentId;//评论ID（评论ID、内容和parentId必须填写一个）
        public String content;//评论内容（评论ID、内容和parentId必须填写一个）
    }

    public static class Response extends ResponseHeader implements JSONAble {
        public ResBase resObject;

        @Override
        public JSONObject toJSON(JSONObject json) {
            if (json == null)
                json = new JSONObject();
            // Only header keys are written, and resObject is not serialized by this method.
            return headerToJSON(json);
        }

        @Override
        public void fromJSON(JSONObject jsonObject) {
            if (jsonObject != null) {
                headerFromJSON(jsonObject);
                // The nested object is passed on even when the key is absent, and what resObject
                // becomes then depends on getResFromJSON.
                JSONObject obj = JSONUtil.getJSONObject(jsonObject, "resObject");
                resObject = ResBase.getResFromJSON(obj);
            }
        }
    }
}
