/*
 * Holds four int permission values for a catalog and maps each to a JSON key of the same name,
 * with 0 as the read fallback.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录的flag标识
 */
public class CatalogFlag implements JSONAble {
	/**
	 * 目录是否可以下载
	 */
	public int canDownloadAll;
	/**
	 * 目录是否可以收藏
	 */
	public int canFavorite;
	/**
	 * 目录是否可以分享
	 */
	public int canShare;
	/**
	 * 目录是否可以购买
	 */
	public int purchase;

	@Override
	public JSONObject toJSON(JSONObject m) {
		if (m == null)
			m = new JSONObject();

		// Because every field is a primitive int, all four keys are always written.
		try {
			m.put("canDownloadAll", canDownloadAll);
			m.put("canFavorite", canFavorite);
			m.put("canShare", canShare);
			m.put("purchase", purchase);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}

	@Override
	public void fromJSON(JSONObject m) {
		if (m == null)
			return;
		canDownloadAll = JSONUtil.getInt(m, "canDownloadAll", 0);
		canFavorite = JSONUtil.getInt(m, "canFavorite", 0);
		canShare = JSONUtil.getInt(m, "canShare", 0);
		purchase = JSONUtil.getInt(m, "purchase", 0);
	}

}
