/*
 * Describes a song in the local library table, with album, artist, path, online flag and favourite
 * flag. isShow tells whether the path names an existing local file. equals keys online songs by
 * resID and local ones by path. toJSON and fromJSON copy a subset of the fields to and from a
 * JSONObject.
 */
package com.telmerex.imusic.model;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.util.JSONUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class MusicInfo {

	@Column(autoincrement = true)
	public int id;
	@Column
	public String album;
	@Column
	public String artist;
	@Column
	// 下载时一些关系的时候用到（多首歌一起下载）
	public long parentID;
	@Column
	public String musicName;
	@Column
	public String path;
	@Column
	public String pinyin;
	@Column
	public int duration;
	@Column
	public int mediaid;
	@Column
	public boolean fromIMusic;
	@Column
	public String hasHQ;
	@Column
	public boolean isOnline;
	@Column
	public long size;
	@Column
	public long resID;
	@Column
	public int type;
	@Column
	public boolean isFavorite;
	@Column
	public String isFilter;
	@Column
	public int bit;
	@Column
	public String contenID;
	@Column
	public String addTime;

	/**
	 * Returns true only for a non-empty path that is not an http or https URL and names an
	 * existing regular file, so a song whose path is a stream URL gives false.
	 */
	public boolean isShow(){
		if(TextUtils.isEmpty(path)){
			return false;
		}else if(URLUtil.isNetworkUrl(path)){
			return false;
		}else{
			File file = new File(path);
			if(file.exists()&&file.isFile()){
				return true;
			}
			return false;
		}
	}
	@Override
	public String toString() {
		return "MusicInfo [album=" + album + ", artist=" + artist + ", musicName=" + musicName
				+ ", path=" + path + ", pinyin=" + pinyin + ", fromIMusic="
				+ fromIMusic + ", hasHQ=" + hasHQ +", isOnline=" + isOnline + ", size="
				+ size + ", resID=" + resID + ", parentID=" + parentID
				+ ", isFavorite=" + isFavorite + ", type=" + type + ", id=" + id +"],addTime="+addTime+"]";
	}	
	
	// 标识表示的不是外键而是该对象的id
	public static final int FOREIGN_KEY_TYPE = 1;

	@Override
	public boolean equals(Object o) {
		// The key comes from this object's flags only. Online with resID above 0 compares resID,
		// and offline with a non-empty path compares path. An online song with resID 0 matches
		// nothing.
		MusicInfo musicInfo = (MusicInfo) o;
		boolean result = false;
		// 检查resID
		if (resID > 0 && isOnline) {
			result = resID == musicInfo.resID;
		} else if (!TextUtils.isEmpty(path) && !isOnline) {
			result = path.equals(musicInfo.path);
		}
		return result;
	}

	/**
	 * Fills the given object, or a new one when null, and returns that same object. It puts
	 * fourteen keys; id, duration, mediaid, isFilter, bit and contenID are left out.
	 */
	public JSONObject toJSON(JSONObject jsonObj){
		if(jsonObj == null){
			jsonObj = new JSONObject();
		}
		try {
			jsonObj.put("album", album);
			jsonObj.put("artist", artist);
			jsonObj.put("musicName", musicName);
			jsonObj.put("path", path);
			jsonObj.put("pinyin", pinyin);
			jsonObj.put("fromIMusic", fromIMusic);
			jsonObj.put("isOnline", isOnline);
			jsonObj.put("size", size);
			jsonObj.put("resID", resID);
			jsonObj.put("parentID", parentID);
			jsonObj.put("type", type);
			jsonObj.put("hasHQ", hasHQ);
			jsonObj.put("isFavorite", isFavorite);
			jsonObj.put("addTime", addTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/**
	 * Reads back ten of the keys that toJSON writes. fromIMusic, isOnline, hasHQ and addTime are
	 * not read, so a round trip leaves those fields as they were on this object.
	 */
	public void fromJSON(JSONObject jsonObj){
		// A null argument leaves every field unchanged.
		if(jsonObj == null){
			return;
		}
		album = JSONUtil.getString(jsonObj, "album", null);
		artist = JSONUtil.getString(jsonObj, "artist", null);
		musicName = JSONUtil.getString(jsonObj, "musicName", null);
		path = JSONUtil.getString(jsonObj, "path", null);
		pinyin = JSONUtil.getString(jsonObj, "pinyin", null);
		size = JSONUtil.getLong(jsonObj, "size", 0L);
		resID = JSONUtil.getLong(jsonObj, "resID", 0L);
		parentID = JSONUtil.getLong(jsonObj, "parentID", 0L);
		type = JSONUtil.getInt(jsonObj, "type", 0);
		isFavorite = JSONUtil.getBoolean(jsonObj, "isFavorite", false);
	}
}
