package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲的图片（get_ring的pics）
 */
public class PicInfo implements JSONAble {

	/**
	 * 图片地址
	 */
	public String picUrl;

	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("picUrl", picUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			picUrl = JSONUtil.getString(json, "picUrl", null);
		}
	}
}
