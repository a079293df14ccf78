// Stand-in for the Sina Weibo SDK's ErrorInfo: the JSON error Weibo answers with.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    public String error;
    public String error_code;
    public String request;

    /** All fields stay null when the text is no JSON error (as when Weibo was not reached). */
    public static ErrorInfo parse(String jsonString) {
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject json = new JSONObject(jsonString);
            info.error = json.optString("error", null);
            info.error_code = json.optString("error_code", null);
            info.request = json.optString("request", null);
        } catch (JSONException | NullPointerException e) {
            // not a JSON error
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code + ", request: " + request;
    }
}
