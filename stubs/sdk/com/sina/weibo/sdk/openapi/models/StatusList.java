// Stand-in for the Sina Weibo SDK's StatusList: a list of Weibo posts as Weibo answers it in JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {
    public ArrayList<JSONObject> statusList = new ArrayList<JSONObject>();
    public int total_number;

    /** Null when the text is no such list. */
    public static StatusList parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            StatusList list = new StatusList();
            list.total_number = json.optInt("total_number");
            JSONArray statuses = json.optJSONArray("statuses");
            for (int i = 0; statuses != null && i < statuses.length(); i++) {
                list.statusList.add(statuses.getJSONObject(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
