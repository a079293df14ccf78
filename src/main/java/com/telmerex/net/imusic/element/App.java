/*
 * Describes a published app offered for download and converts it to and from JSON. The ResBase
 * fields go first, then the app's own fields, including a list of preview image addresses stored
 * as a JSON array.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 已经上架的App信息，提供给第三方下载使用 */
public class App extends ResBase implements Serializable {
	/** 图标 */
	public String logo;
	/** 应用名称 */
	public String name;
	/** 标签 */
	public String tag;
	/** 下载量 */
	public long downCount;
	/** 应用入口页面 */
	public String appEntry;
	/** 应用包名 */
	public String appPackage;
	/** 应用大小（byte） */
	public long fileSize;
	/** 描述 */
	public String descript;
	/** 在应用详情页显示的文字描述 */
	public String descriptText;
	/** 预览图 */
	public List<String> picList;
	/** 产商 */
	public String produce;
	/** 应用实际更新时间 */
	public String updateTime;
	/** 版本号x.x.xx */
	public String version;
	/** 应用下载地址 */
	public String appUrl;

	@Override
	public JSONObject toJSON(JSONObject m) {
		if (m == null)
			m = new JSONObject();
		super.toJSON(m);
		try {
			m.put("logo", logo);
			m.put("name", name);
			m.put("tag", tag);
			m.put("downCount", downCount);
			m.put("appEntry", appEntry);
			m.put("appPackage", appPackage);
			m.put("fileSize", fileSize);
			m.put("descript", descript);
			m.put("descriptText", descriptText);
			// An array is always written, empty when picList is null or empty, so the picList key
			// is present in every output.
			JSONArray array = new JSONArray();
			if (picList != null && picList.size() > 0) {
				for (String str : picList) {
					array.put(str);
				}
			}
			m.put("picList", array);
			m.put("produce", produce);
			m.put("updateTime", updateTime);
			m.put("version", version);
			m.put("appUrl", appUrl);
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
		logo = JSONUtil.getString(m, "logo", null);
		name = JSONUtil.getString(m, "name", null);
		tag = JSONUtil.getString(m, "tag", null);
		downCount = JSONUtil.getLong(m, "downCount", 0L);
		appEntry = JSONUtil.getString(m, "appEntry", null);
		appPackage = JSONUtil.getString(m, "appPackage", null);
		fileSize = JSONUtil.getLong(m, "fileSize", 0L);
		descript = JSONUtil.getString(m, "descript", null);
		descriptText = JSONUtil.getString(m, "descriptText", null);
		JSONArray array = JSONUtil.getJSONArray(m, "picList");
		// The list is built only for a non-empty array; an empty or absent array leaves picList as
		// it was, so a null list written as an empty array reads back as null on a fresh instance.
		if (array != null && array.length() > 0) {
			picList = new ArrayList<String>();
			try {
				// If an element cannot be read as a string, the loop stops there and picList keeps
				// the items added so far.
				for (int i = 0; i < array.length(); i++) {
					picList.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		produce = JSONUtil.getString(m, "produce", null);
		updateTime = JSONUtil.getString(m, "updateTime", null);
		version = JSONUtil.getString(m, "version", null);
		appUrl = JSONUtil.getString(m, "appUrl", null);
	}
}
