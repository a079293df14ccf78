package com.fenberen.musicplayer.model;

/**
 * A favourite of the logged-in user from the server's collectSongListList; type 2 is a topic, favCode its id.
 */
public class CollectSongList {
	private int type;
	private String name;
	private String image;
	private String description;
	private String favCode;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getFavCode() {
		return favCode;
	}

	public void setFavCode(String favCode) {
		this.favCode = favCode;
	}
}
