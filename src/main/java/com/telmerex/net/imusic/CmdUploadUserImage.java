/*
 * Pairs the "upload_user_image" command id with a "POST" method name and request and response
 * objects created up front. The request implements JSONAble for its header and account id, and the
 * response returns the updated UserInfo.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.4. 用户头像上传
 * 说明：
 * 1.用户头像上传方法POST
 * 2.头像已Binary的方式传输，并由base64进行处理。
 */
public class CmdUploadUserImage {
    public static final String cmdId = "upload_user_image";
    /**
     * No other command here declares a request method, so this constant is specific to the image
     * upload.
     */
    public static final String reqMethod = "POST";
    public CmdUploadUserImage.Request request = new Request();
    public CmdUploadUserImage.Response response = new Response();

    public static class Request extends RequestHeader implements JSONAble {
        public Long loginAccountId;
        /**
         * Neither toJSON nor fromJSON in this class touches these bytes.
         */
        public byte[] image;

        @Override
        public JSONObject toJSON(JSONObject json) {
            // A null argument gives a new object; otherwise the header and account id are added to
            // the one given.
            if (json == null) json = new JSONObject();
            try {
                headerToJSON(json);
                // In org.json a null loginAccountId removes the key, so the key is left out
                // instead of being sent as null.
                json.put("loginAccountId", loginAccountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void fromJSON(JSONObject json) {
            if (json == null) return;
            headerFromJSON(json);
            // A missing loginAccountId is read as 0 through the 0L default passed here.
            loginAccountId = JSONUtil.getLong(json, "loginAccountId", 0l);
        }


    }

    public static class Response extends ResponseHeader{
        public UserInfo userInfo;
    }
}
