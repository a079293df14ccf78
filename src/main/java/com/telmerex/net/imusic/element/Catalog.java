/*
 * Represents a catalog: a resource holding child resources, counters and a permission flag block,
 * all converted to and from JSON. Children are serialized one by one through their own toJSON and
 * rebuilt through ResBase's list helper. The flag block is a CatalogFlag nested under the flag
 * key.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录：包含子资源列表的资源
 */
public class Catalog extends ResBase {

	/**
	 * 子资源类型
	 */
	public int childrenType;
	/**
	 * 所属目录
	 */
	public long parentCatalogId;
	/**
	 * 批发价格
	 */
	public String price;
	/**
	 * 子资源数量
	 */
	public int childrenCount;
	/**
	 * 顶数量
	 */
	public long upCount;
	/**
	 * 踩数量
	 */
	public long downCount;

	/**
	 * 听的次数
	 */
	public long listenCount;
	/** 收藏数 */
	public long faviorCount;
	/**
	 * 分享数
	 */
	public long shareCount;

	/** 评论数 */
	public long commentCount;

	/**
	 * Written and read under a key of the same name, with 0 as the read fallback.
	 */
	public long subscriptionCount;

	public int subscribeFlag;

	/**
	 * 是否显示下级列表
	 */
	public boolean displayChildren;
	/**
	 * 最后更新时间
	 */
	public String updatedDate;
	/**
	 * 子资源
	 */
	public List<ResBase> childrens;
	/**
	 * 资源操作标识
	 */
	public CatalogFlag flag;

	/**
	 * Sets the resource type to 32 for every new catalog.
	 */
	public Catalog() {
		this.resType = 32;
	}

	@Override
	public JSONObject toJSON(JSONObject m) {
		if (m == null)
			m = new JSONObject();
		try {
			super.toJSON(m);
			m.put("childrenType", childrenType);
			m.put("parentCatalogId", parentCatalogId);
			m.put("price", price);
			m.put("childrenCount", childrenCount);
			m.put("upCount", upCount);
			m.put("downCount", downCount);
			m.put("listenCount", listenCount);
			m.put("faviorCount", faviorCount);
			m.put("displayChildren", displayChildren);
			m.put("updatedDate", updatedDate);
			m.put("shareCount", shareCount);
			m.put("commentCount", commentCount);
			m.put("subscriptionCount", subscriptionCount);
			m.put("subscribeFlag", subscribeFlag);
			// An array is always written, empty when there are no children; each element must be
			// non-null because its toJSON is called directly.
			JSONArray childrens1 = new JSONArray();
			if (this.childrens != null) {
				for (ResBase resBase : this.childrens) {
					childrens1.put(resBase.toJSON(null));
				}
			}
			m.put("childrens", childrens1);

			// The flag key is omitted when no CatalogFlag is attached.
			if (this.flag != null) {
				m.put("flag", this.flag.toJSON(null));
			}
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
		childrenType = JSONUtil.getInt(m, "childrenType", 0);
		parentCatalogId = JSONUtil.getLong(m, "parentCatalogId", 0L);
		price = JSONUtil.getString(m, "price", null);
		childrenCount = JSONUtil.getInt(m, "childrenCount", 0);
		upCount = JSONUtil.getLong(m, "upCount", 0L);
		downCount = JSONUtil.getLong(m, "downCount", 0L);
		listenCount = JSONUtil.getLong(m, "listenCount", 0L);
		faviorCount = JSONUtil.getLong(m, "faviorCount", 0L);
		displayChildren = JSONUtil.getBoolean(m, "displayChildren", false);
		updatedDate = JSONUtil.getString(m, "updatedDate", null);
		// childrens is replaced by whatever the ResBase helper returns for the array, unlike flag
		// below, which is only replaced when present.
		childrens = ResBase.getResListFormJSONArray(JSONUtil.getJSONArray(m, "childrens"));
		shareCount = JSONUtil.getLong(m, "shareCount", 0L);
		commentCount = JSONUtil.getLong(m, "commentCount", 0L);
		subscriptionCount = JSONUtil.getLong(m, "subscriptionCount", 0L);
		subscribeFlag = JSONUtil.getInt(m, "subscribeFlag", 0);

		JSONObject od = JSONUtil.getJSONObject(m, "flag");
		// Without a nested flag object, the existing flag value is kept.
		if (od != null) {
			this.flag = new CatalogFlag();
			this.flag.fromJSON(od);
		}

	}

}
