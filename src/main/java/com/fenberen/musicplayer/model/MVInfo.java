package com.fenberen.musicplayer.model;

import java.util.List;

/**
 * An MV of the library's MV lists; fileList holds its files, one per version (the player offers each).
 */
public class MVInfo {
	private String songName;
	private String singerName;
	private String singerId;
	private String songId;
	private String fileUrl;
	private String singer_picture;
	public List<MVFileModel> fileList;

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getSinger_picture() {
		return singer_picture;
	}

	public void setSinger_picture(String singer_picture) {
		this.singer_picture = singer_picture;
	}
}
