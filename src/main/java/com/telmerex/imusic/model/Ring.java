/*
 * Describes one ring entry as a table row, holding its name, file path, singer, resource id, media
 * type and an auto-incremented id, and toString lists every field for logging.
 */
package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

@Table
public class Ring  {
	@Column
	public String musicName;//音乐名称
	@Column
	public String path;//音乐路径
	@Column
	public String songerName;//演唱歌手
	@Column
	public long resID;//音乐id
	@Column
	public int type;//音乐类型(1视频  2音频)
	@Column(autoincrement = true)
	public int id;
	@Override
	public String toString() {
		return "Ring [musicName=" + musicName + ", path=" + path
				+ ", songerName=" + songerName + ", resID=" + resID
				+ ", type=" + type + ", id=" + id + "]";
	}
}
