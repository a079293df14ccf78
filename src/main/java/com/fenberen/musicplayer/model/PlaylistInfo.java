package com.fenberen.musicplayer.model;

/**
 * A user playlist: a local one from PlaylistTable (albumId is its row id) or an online one (online true).
 */
public class PlaylistInfo {
	private int albumId;
	private String albumName;
	private String image;
	private String description;
	private boolean online;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
