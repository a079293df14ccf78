/*
 * Ring box resource that adds a trial right, validity, price, a current-use marker, the selected
 * colour ring id, a visit count and its colour rings to the ResBase fields. Each colour ring is
 * written and read through ColorRing's own toJSON and fromJSON.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingBox extends ResBase {
	
	/**
	 * 铃音盒试听权
	 */
public	boolean canUse;
	
	/**
	 * 铃音盒有效期
	 */
public	String validity;
	
	/**
	 * 铃音盒价格
	 */
public	String price;
	
	/**
	 * true:用户正在使用的铃音盒
	 */
public	boolean	isDefault;
	
	/**
	 * 铃音盒包含的彩铃列表
	 */
	public List<ColorRing> colorRingList;
	
	/**
	 * 当前设置的彩铃crbtid
	 */
public	String colorRingId;
	
	
	/**
	 * 访问量
	 */
	public Integer visitCount;
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		if(json == null){
			json = new JSONObject();
		}
		super.toJSON(json);
		try {
			// visitCount is an Integer and stays null on a box that was never parsed.
			json.put("visitCount", visitCount);
			json.put("validity", validity);
			json.put("price", price);
			json.put("isDefault", isDefault);
			json.put("canUse", canUse);
			json.put("colorRingId", colorRingId);
			JSONArray jsonColorRingList = new JSONArray();
			// colorRingList is set by fromJSON. A RingBox made by its constructor has no list,
			// and an empty array is written for it then.
			if(colorRingList != null){
				for(ColorRing colorRing : colorRingList){
					jsonColorRingList.put(colorRing.toJSON(null));
				}
			}
			json.put("colorRingList", jsonColorRingList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			super.fromJSON(json);
			visitCount = JSONUtil.getInt(json, "visitCount", 0);
			validity = JSONUtil.getString(json, "validity", null);
			price = JSONUtil.getString(json, "price", null);
			isDefault = JSONUtil.getBoolean(json, "isDefault", false);
			canUse = JSONUtil.getBoolean(json, "canUse", false);
			colorRingId = JSONUtil.getString(json, "colorRingId", null);
			
			// The list is always replaced, and it stays empty when no array is present.
			colorRingList = new ArrayList<ColorRing>();
			JSONArray jsonColorRingList = JSONUtil.getJSONArray(json, "colorRingList");
			if(jsonColorRingList != null){
				for(int i=0;i<jsonColorRingList.length();i++){
					ColorRing colorRing = new ColorRing();
					try {
						colorRing.fromJSON((JSONObject) jsonColorRingList.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The ColorRing is added even when reading its entry throws, so the list holds
					// one item per array slot.
					colorRingList.add(colorRing);
				}
			}
		}
	}
}
