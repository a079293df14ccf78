/*
 * Ring resource that adds singer, album, play time, lyric, counters and a flag to the ResBase
 * fields. The base keys are written and read first, through ResBase, and then its own.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Ring extends ResBase{
	
	public String resPic;
	public Integer resScore;
	public String singer;
	public String album;
	public Integer playTime;
	public String lyric;
	public Long albumId;
	public Long singerId;
	public long listenCount;
	public long faviorCount;
	public long shareCount;
	public long commentCount;
	
	public Flag flag;

	public Ring() {
		super();
		// The default is type 5; getResFromJSON also builds a Ring for type 6, and fromJSON then
		// takes the type from the JSON.
		this.resType = RES_TYPE_RING_VOICE;
	}
	
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		if(json == null){
			json = new JSONObject();
		}
		super.toJSON(json);
		try {
			// flag is written only when set, so the key can be absent.
			if(flag != null){
				json.put("flag", flag.toJSON(null));
			}
			json.put("resPic", resPic);
			json.put("resScore", resScore);
			json.put("singer", singer);
			json.put("album", album);
			json.put("playTime", playTime);
			json.put("lyric", lyric);
			json.put("albumId", albumId);
			json.put("singerId", singerId);
			json.put("listenCount", listenCount);
			json.put("faviorCount", faviorCount);
			json.put("shareCount", shareCount);
			json.put("commentCount", commentCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			super.fromJSON(json);
			// A new Flag is made even when the JSON has no flag key, so flag is not null after
			// parsing.
			flag = new Flag();
			flag.fromJSON(JSONUtil.getJSONObject(json, "flag"));
			resPic = JSONUtil.getString(json, "resPic", null);
			// Absent numbers become 0 and are boxed into the Integer and Long fields, so these are
			// not null after parsing.
			resScore = JSONUtil.getInt(json, "resScore", 0);
			singer = JSONUtil.getString(json, "singer", null);
			album = JSONUtil.getString(json, "album", null);
			playTime = JSONUtil.getInt(json, "playTime", 0);
			lyric = JSONUtil.getString(json, "lyric", null);
			albumId = JSONUtil.getLong(json, "albumId", 0);
			singerId = JSONUtil.getLong(json, "singerId", 0);
			listenCount = JSONUtil.getLong(json, "listenCount", 0);
			faviorCount = JSONUtil.getLong(json, "faviorCount", 0);
			shareCount = JSONUtil.getLong(json, "shareCount", 0);
			commentCount = JSONUtil.getLong(json, "commentCount", 0);
		}
	}
}
