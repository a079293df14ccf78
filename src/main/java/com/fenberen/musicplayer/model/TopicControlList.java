package com.fenberen.musicplayer.model;

import java.util.ArrayList;

/**
 * One entry of a topic's controlList: a song list (controlType 4, 6, 7, 16) or a topic (20) with id
 * controlId; mySongList holds the songs the server sent with it.
 */
public class TopicControlList {
	public String controlId;
	public ArrayList<MySong> mySongList = new ArrayList<MySong>();
	private int controlType;
	private String controlName;
	private String description;
	private String imgUrl;

	public int getControlType() {
		return controlType;
	}

	public void setControlType(int controlType) {
		this.controlType = controlType;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
