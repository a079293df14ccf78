/*
 * Serializes a badge's five fields to and from JSON on its own, with no base class involved.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge implements JSONAble {
	public Integer id;
	public String name;
	public String desc;
	/** 勋章是否点亮,0：暗，1：亮 */
	public Integer isLight;
	public String pic;

	@Override
	public JSONObject toJSON(JSONObject m) {
		if (m == null)
			m = new JSONObject();
		try {
			// id and isLight are Integer, so put takes the Object overload and a null value drops
			// the key instead of writing a number.
			m.put("id", id);
			m.put("name", name);
			m.put("pic", pic);
			m.put("isLight", isLight);
			m.put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public void fromJSON(JSONObject m) {
		if (m == null)
			return;

		id = JSONUtil.getInt(m, "id", 0);
		name = JSONUtil.getString(m, "name", "");
		pic = JSONUtil.getString(m, "pic", "");
		isLight = JSONUtil.getInt(m, "isLight", 0);
		desc = JSONUtil.getString(m, "desc", "");
	}
}
