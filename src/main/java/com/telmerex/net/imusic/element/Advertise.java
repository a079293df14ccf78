/*
 * Holds an advertisement resource and converts it to and from a JSON object. Its four fields are
 * added after the ResBase conversion runs on the same object.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise extends ResBase {
    public String href;
    public int entry;
    public int hrefOpenType;
    public String param;

    /**
     * Sets the resource type to 66 for every new instance.
     */
    public Advertise() {
        this.resType = 66;
    }

    @Override
    public JSONObject toJSON(JSONObject m) {
        if (m == null)
            m = new JSONObject();
        try {
            super.toJSON(m);
            m.put("entry", entry);
            // org.json's put removes the key when the value is null, so a null href or param
            // leaves no key in the output.
            m.put("href", href);
            m.put("hrefOpenType", hrefOpenType);
            m.put("param", param);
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
        entry = JSONUtil.getInt(m, "entry", 0);
        href = JSONUtil.getString(m, "href", null);
        hrefOpenType = JSONUtil.getInt(m, "hrefOpenType", 0);
        param = JSONUtil.getString(m, "param", null);
    }

}
