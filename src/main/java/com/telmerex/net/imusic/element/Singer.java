/*
 * Singer resource that adds gender, area name and song count to the ResBase fields; these are
 * written and read after the base keys.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Singer extends ResBase {
	public String gender;
	public String areaName;
	public Integer songNum;
	
	/**
	 * resType is not set here and stays 0 until fromJSON reads it.
	 */
	public Singer() {
		super();
	}
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		if(json == null){
			json = new JSONObject();
		}
		super.toJSON(json);
		try {
			json.put("gender", gender);
			json.put("areaName", areaName);
			json.put("songNum", songNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			super.fromJSON(json);
			gender = JSONUtil.getString(json, "gender", null);
			areaName = JSONUtil.getString(json, "areaName", null);
			// An absent count reads as -1 rather than 0.
			songNum = JSONUtil.getInt(json, "songNum", -1);
		}
	}

}
