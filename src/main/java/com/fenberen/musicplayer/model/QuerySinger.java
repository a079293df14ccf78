package com.fenberen.musicplayer.model;

/**
 * A singer row of the singer list; creator holds its section letter (A-Z or #), radioed its id.
 */
public class QuerySinger {
	private String creator;
	private String title;
	private String image;
	private String radioed;

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRadioed() {
		return radioed;
	}

	public void setRadioed(String radioed) {
		this.radioed = radioed;
	}
}
