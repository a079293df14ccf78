/*
 * Holds one app download as a row of the appdownload_info table, with its URL, save path, byte
 * counts, percentage and a state code. Equality goes by resource id and version rather than by the
 * row id.
 */
package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

@Table(name = "appdownload_info")
public class AppDownloadInfo {
	/**
	 * The STATE_ constants are the values kept in state. An unset state is 0, which none of them
	 * uses.
	 */
	public static final int STATE_START = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_END = 3;
	public static final int STATE_ERROR = 4;
	@Column(autoincrement = true)
	public int id;
	@Column
	public String appPackage;
	@Column
	public String appUrl;
	@Column
	public String logo;
	@Column
	public String name;
	@Column
	public String version;
	@Column
	public String savePath;
	@Column
	public String updateTime;
	//应用入口
	@Column
	public String appEntry;
	@Column
	public int fileSize;
	@Column
	public int percent;
	@Column
	public int resType;
	@Column
	public int state;
	@Column
	public long downloadSize;
	@Column
	public long resID;
	@Column
	public String resJson;
	
	public long downCount;
	@Override
	public String toString() {
		return "AppDownloadInfo [appUrl=" + appUrl + ", applicationName="
				+ name + ", version=" + version + ", savePath="
				+ savePath + ", fileSize=" + fileSize + ", downCount="
				+ downCount + ", percent=" + percent + ", state=" + state
				+ ", downloadSize=" + downloadSize + ", resID=" + resID + "]";
	}
	@Override
	public boolean equals(Object o) {
		// Two entries with the same resID and equal version strings are equal even when their id,
		// URL or save path differ.
		if (o instanceof AppDownloadInfo) {
			AppDownloadInfo info = (AppDownloadInfo) o;
			if (info.resID == resID && info.version.equals(version)) {
				return true;
			}
		}
		return false;
	}
	
}
