/*
 * Describes a stored app entry with a path, size and online flag. isShow checks whether the path
 * names a real local file, and equals picks the key it compares by this object's online flag.
 */
package com.telmerex.imusic.model;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

import java.io.File;

@Table
public class AppInfo {

	@Column(autoincrement = true)
	public int id;
	// 歌曲键值(可以用来建立与其他表间的关系)
	@Column
	public long fkey;
	@Column
	public String appName;
	@Column
	public String path;
	@Column
	public int duration;
	@Column
	public String tag;
	@Column
	public boolean fromIMusic;
	@Column
	public boolean isOnline;
	@Column
	public long size;
	@Column
	public long resID;
	@Column
	public int type;
	@Column
	public int ftype;

	
	/**
	 * Returns true only for a non-empty path that is not an http or https URL and that names an
	 * existing regular file. For example, an existing "/sdcard/a.apk" gives true, and a directory
	 * at that path gives false.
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
		return "MusicInfo [appName=" + appName
				+ ", path=" + path + ", tag=" + tag + ", fromIMusic="
				+ fromIMusic + ", isOnline=" + isOnline + ", size=" + size
				+ ", resID=" + resID + ", type=" + type + ", id=" + id + "]";
	}	
	
	// 标识表示的不是外键而是该对象的id
	public static final int FOREIGN_KEY_TYPE = 1;

	@Override
	public boolean equals(Object o) {
		// The key is chosen from this object's flags only. Online with resID above 0 compares
		// resID, and offline with a non-empty path compares path. An online entry with resID 0
		// matches nothing, not even itself.
		AppInfo musicInfo = (AppInfo) o;
		boolean result = false;
		// 检查resID
		if (resID > 0 && isOnline) {
			result = resID == musicInfo.resID;
		} else if (!TextUtils.isEmpty(path) && !isOnline) {
			result = path.equals(musicInfo.path);
		}
		return result;
	}

}
