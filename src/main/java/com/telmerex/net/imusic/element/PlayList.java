/*
 * Playlist resource that adds price, creator details, counters and a list of child resources to
 * the ResBase fields. toJSON writes the base keys first, then its own, then each child through
 * that child's own toJSON, then an optional flag. fromJSON reads the base fields first and
 * rebuilds the children through ResBase.getResListFormJSONArray, which picks each child's class by
 * its resType.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayList extends ResBase {
	
	public String price;
	public int childrenCount;
	public int childrenType;
	/**
	 * 创建人手机号码
	 */
	public String creator;
	public String creatorImage;
	public long creatorAccount;
	public long creatorUserId;
	public long listenCount;
	public long faviorCount;
	public long commentCount;
	public long shareCount;
	public String updatedDate;
	public String tags;
	public int isPublic;
	public List<ResBase> childrens;
	
	public CatalogFlag flag;
	
	public PlayList() {
		super();
		// Defaults are resType 34 and childrenType 5. fromJSON replaces both: resType falls to 0
		// and childrenType to 5 when their keys are absent.
		this.resType = RES_TYPE_PLAYLIST;
		this.childrenType = RES_TYPE_RING_VOICE;
	}
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		if(json == null){
			json = new JSONObject();
		}
		super.toJSON(json);
		try {
			json.put("price", price);
			json.put("childrenType", childrenType);
			json.put("childrenCount", childrenCount);
			json.put("creator", creator);
			json.put("creatorImage", creatorImage);
			json.put("creatorAccount", creatorAccount);
			json.put("creatorUserId", creatorUserId);
			json.put("listenCount", listenCount);
			json.put("faviorCount", faviorCount);
			json.put("commentCount", commentCount);
			json.put("shareCount", shareCount);
			json.put("updatedDate", updatedDate);
			json.put("tags", tags);
			json.put("isPublic", isPublic);
			// childrens is written even when the list is null, as an empty array.
			JSONArray arrayChildren = new JSONArray();
			if(childrens != null){
				for(ResBase children : childrens){
					arrayChildren.put(children.toJSON(null));
				}
			}
			json.put("childrens", arrayChildren);
			if(flag != null){
				json.put("flag", flag.toJSON(null));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			super.fromJSON(json);
			 price = JSONUtil.getString(json, "price", null);
			 childrenType = JSONUtil.getInt(json, "childrenType", RES_TYPE_RING_VOICE);
			 childrenCount = JSONUtil.getInt(json, "childrenCount", 0);
			 creator = JSONUtil.getString(json, "creator", null);
			 creatorImage = JSONUtil.getString(json, "creatorImage", null);
			 creatorAccount = JSONUtil.getLong(json, "creatorAccount", 0);
			 creatorUserId = JSONUtil.getLong(json, "creatorUserId", 0);
			 listenCount = JSONUtil.getLong(json, "listenCount", 0);
			 faviorCount = JSONUtil.getLong(json, "faviorCount", 0);
			 commentCount = JSONUtil.getLong(json, "commentCount", 0);
			 shareCount = JSONUtil.getLong(json, "shareCount", 0);
			 updatedDate = JSONUtil.getString(json, "updatedDate", null);
			 tags = JSONUtil.getString(json, "tags", null);
			 isPublic = JSONUtil.getInt(json, "isPublic", 0);
			 // Always replaced by a new list, which is empty when no array is given; entries whose
			 // resType matches no class are dropped, so its size can differ from childrenCount.
			 childrens = ResBase.getResListFormJSONArray(JSONUtil.getJSONArray(json, "childrens"));
			// flag is replaced only when the key is present, so a missing flag keeps any earlier
			// value.
			JSONObject jsonFlag = JSONUtil.getJSONObject(json, "flag");
			if(jsonFlag != null){
				flag = new CatalogFlag();
				flag.fromJSON(jsonFlag);
			}
		}
	}

}
