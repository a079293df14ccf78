/*
 * Describes a ring advertisement and maps it to and from JSON. ResBase handles the base fields
 * first, and an optional nested Flag is converted through its own toJSON and fromJSON.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseRing extends ResBase {
    public long advertiseId;
    public int ringPlayTime;
    public int canSkip;
    public String advertiseName;
    public String lyric;
    public String ringUrl;
    public String bigPic;
    public String jumpHref;
    public Flag flag;

    @Override
    public JSONObject toJSON(JSONObject m) {
        if (m == null)
            m = new JSONObject();
        try {
            super.toJSON(m);
            m.put("advertiseId", advertiseId);
            m.put("ringPlayTime", ringPlayTime);
            m.put("canSkip", canSkip);
            m.put("advertiseName", advertiseName);
            m.put("lyric", lyric);
            m.put("ringUrl", ringUrl);
            m.put("bigPic", bigPic);
            m.put("jumpHref", jumpHref);
            // The flag key is written only when a Flag is attached; null string fields are dropped
            // by org.json's put.
            if (flag != null) {
                m.put("flag", flag.toJSON(null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m;
    }

    @Override
    public void fromJSON(JSONObject m) {
        if (m == null)
            return;
        super.fromJSON(m);
        // the advertise id is stored in its own field
        advertiseId = JSONUtil.getLong(m, "advertiseId", 0L);
        ringPlayTime = JSONUtil.getInt(m, "ringPlayTime", 0);
        canSkip = JSONUtil.getInt(m, "canSkip", 0);
        advertiseName = JSONUtil.getString(m, "advertiseName", null);
        lyric = JSONUtil.getString(m, "lyric", null);
        ringUrl = JSONUtil.getString(m, "ringUrl", null);
        bigPic = JSONUtil.getString(m, "bigPic", null);
        jumpHref = JSONUtil.getString(m, "jumpHref", null);
        // When the nested lookup yields null, the current flag is kept rather than cleared, so
        // reusing an instance can carry an earlier flag over.
        JSONObject flag = JSONUtil.getJSONObject(m, "flag");
        if (flag != null) {
            this.flag = new Flag();
            this.flag.fromJSON(flag);
        }
    }

}
