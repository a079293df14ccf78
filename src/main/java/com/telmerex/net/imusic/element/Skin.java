package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 皮肤（get_skin_list）
 */
public class Skin implements JSONAble {

	public int id;
	public String name;
	public String desc;
	/**
	 * 皮肤文件大小
	 */
	public int fileSize;
	/**
	 * 皮肤文件地址
	 */
	public String fileUrl;
	/**
	 * 预览图地址
	 */
	public String previewPic;

	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		try {
			json.put("id", id);
			json.put("name", name);
			json.put("desc", desc);
			json.put("fileSize", fileSize);
			json.put("fileUrl", fileUrl);
			json.put("previewPic", previewPic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json != null) {
			id = JSONUtil.getInt(json, "id", 0);
			name = JSONUtil.getString(json, "name", null);
			desc = JSONUtil.getString(json, "desc", null);
			fileSize = JSONUtil.getInt(json, "fileSize", 0);
			fileUrl = JSONUtil.getString(json, "fileUrl", null);
			previewPic = JSONUtil.getString(json, "previewPic", null);
		}
	}
}
