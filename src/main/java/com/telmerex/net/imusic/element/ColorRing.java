/*
 * Describes a color ring resource with price, validity and permission booleans, and converts it to
 * and from JSON on top of the ResBase fields.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorRing extends ResBase {
	/**
	 * 歌手
	 */
	public String singer;

	/**
	 * 有效期
	 */
	public String validity;
	/**
	 * 价格
	 */
	public String price;
	/**
	 * 当前正在使用的彩铃，那么对此彩铃肯定有使用权。
	 */
	public boolean isDefault;
	/** 是否可以使用 */
	public boolean canUse;
	/** 能否设为默认 */
	public boolean canDefault;
	/** 是否可以订购此彩铃 */
	public boolean canOrder;
	/** 是否可以赠送此彩铃 */
	public boolean canPresent;
	/** 能否播放 */
	public boolean canPlay;
	/**
	 * 业务编号
	 */
	public String colorRingId;

	@Override
	public JSONObject toJSON(JSONObject m) {
		if (m == null)
			m = new JSONObject();
		super.toJSON(m);
		try {
			m.put("singer", singer);
			m.put("validity", validity);
			m.put("price", price);
			// The six booleans are always written since they are primitives; null strings such as
			// price or colorRingId are dropped by put.
			m.put("isDefault", isDefault);
			m.put("canUse", canUse);
			m.put("colorRingId", colorRingId);
			m.put("canDefault", canDefault);
			m.put("canOrder", canOrder);
			m.put("canPresent", canPresent);
			m.put("canPlay", canPlay);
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
		singer = JSONUtil.getString(m, "singer", null);
		validity = JSONUtil.getString(m, "validity", null);
		price = JSONUtil.getString(m, "price", null);
		// Each boolean is read with false as its fallback, so a permission the input does not
		// carry reads as false.
		isDefault = JSONUtil.getBoolean(m, "isDefault", false);
		canUse = JSONUtil.getBoolean(m, "canUse", false);
		canDefault = JSONUtil.getBoolean(m, "canDefault", false);
		canOrder = JSONUtil.getBoolean(m, "canOrder", false);
		canPresent = JSONUtil.getBoolean(m, "canPresent", false);
		canPlay = JSONUtil.getBoolean(m, "canPlay", false);
		colorRingId = JSONUtil.getString(m, "colorRingId", null);
	}

}
