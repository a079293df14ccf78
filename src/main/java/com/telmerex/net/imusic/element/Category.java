/*
 * Represents a category resource with child counts and activity counters, converting to and from
 * JSON after the ResBase fields.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类别
 */
public class Category extends ResBase {
	public Integer childrenCount;
	public Integer childrenType;
	public String updateData;
	/** 分享数 */
	public long shareCount;
	/** 评论数 */
	public long commentCount;
	public long listenCount;
	public long favoirCount;
	public long faviorCount;

	@Override
	public JSONObject toJSON(JSONObject m) {
		if (m == null)
			m = new JSONObject();

		// The base conversion runs before the try and receives the same object first.
		super.toJSON(m);

		try {
			// childrenCount and childrenType are Integer, so a null value drops its key;
			// favoirCount is neither written nor read, only faviorCount is.
			m.put("childrenCount", childrenCount);
			m.put("childrenType", childrenType);
			m.put("updateData", updateData);
			m.put("listenCount", listenCount);
			m.put("faviorCount", faviorCount);
			m.put("shareCount", shareCount);
			m.put("commentCount", commentCount);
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
		childrenCount = JSONUtil.getInt(m, "childrenCount", 0);
		childrenType = JSONUtil.getInt(m, "childrenType", 0);
		updateData = JSONUtil.getString(m, "updateData", null);
		listenCount = JSONUtil.getLong(m, "listenCount", 0L);
		faviorCount = JSONUtil.getLong(m, "faviorCount", 0L);
		shareCount = JSONUtil.getLong(m, "shareCount", 0L);
		commentCount = JSONUtil.getLong(m, "commentCount", 0L);
	}

}
