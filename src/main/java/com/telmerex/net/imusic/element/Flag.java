/*
 * Collects thirteen int flags describing what a resource allows and converts them to and from a
 * JSON object whose keys match the field names one for one. Every field is written on output and
 * every field is assigned on input with 0 as the fallback, so a Flag read from JSON keeps no
 * values from before.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示资源的一些属性，如是否有SQ品质的音乐等。 自定义成Flag类型用于在其他对象类的属性中使用。
 */
public class Flag implements JSONAble {

	/**
	 * int 是否可以铃音赠送
	 */
	public int crFlag;
	/**
	 * int 是否可以下载
	 */
	public int downFlag;
	/**
	 * int 是否可以铃音试听
	 */
	public int crListenFlag;
	/**
	 * int 是否可以听歌
	 */
	public int listenFlag;
	/**
	 * int 是否可以铃声试听
	 */
	public int zlListenFlag;
	/**
	 * int 是否收费
	 */
	public int priceFlag;
	/**
	 * int 是否可以铃声赠送
	 */
	public int listenPriceFlag;
	/**
	 * int 是否可以收藏
	 */
	public int favoriteFlag;
	/**
	 * int 是否可以播放mv
	 */
	public int mvFlag;
	/**
	 * int 是否有sq品质
	 */
	public int hqFlag;

	/**
	 * 资源是否过期
	 */
	public int overdueFlag;

	/**
	 * 广告类型：摇一摇
	 */
	public int type;

	public int advertiseFlag;

	/**
	 * 转为JSON对象.
	 */
	@Override
	public JSONObject toJSON(JSONObject m) {
		if (m == null)
			m = new JSONObject();
		// Primitive ints cannot be null, so every key is present in the output and put's removal
		// of keys for null never applies.
		try {
			m.put("crFlag", crFlag);
			m.put("downFlag", downFlag);
			m.put("crListenFlag", crListenFlag);
			m.put("listenFlag", listenFlag);
			m.put("zlListenFlag", zlListenFlag);
			m.put("priceFlag", priceFlag);
			m.put("listenPriceFlag", listenPriceFlag);
			m.put("favoriteFlag", favoriteFlag);
			m.put("mvFlag", mvFlag);
			m.put("hqFlag", hqFlag);
			m.put("overdueFlag", overdueFlag);
			m.put("type", type);
			m.put("advertiseFlag", advertiseFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * 从JSON对象读取.
	 */
	@Override
	public void fromJSON(JSONObject m) {
		// A null object returns before any field is touched, so an existing Flag keeps its values
		// in that case.
		if (m == null)
			return;
		crFlag = JSONUtil.getInt(m, "crFlag", 0);
		downFlag = JSONUtil.getInt(m, "downFlag", 0);
		crListenFlag = JSONUtil.getInt(m, "crListenFlag", 0);
		listenFlag = JSONUtil.getInt(m, "listenFlag", 0);
		zlListenFlag = JSONUtil.getInt(m, "zlListenFlag", 0);
		priceFlag = JSONUtil.getInt(m, "priceFlag", 0);
		listenPriceFlag = JSONUtil.getInt(m, "listenPriceFlag", 0);
		favoriteFlag = JSONUtil.getInt(m, "favoriteFlag", 0);
		mvFlag = JSONUtil.getInt(m, "mvFlag", 0);
		hqFlag = JSONUtil.getInt(m, "hqFlag", 0);
		overdueFlag = JSONUtil.getInt(m, "overdueFlag", 0);
		type = JSONUtil.getInt(m, "type", 0);
		advertiseFlag = JSONUtil.getInt(m, "advertiseFlag", 0);
	}

}
