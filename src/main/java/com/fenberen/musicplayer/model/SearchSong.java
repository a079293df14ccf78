package com.fenberen.musicplayer.model;

/**
 * A song or singer hit of a search; ids stay strings as the server sends them ("-1" when absent).
 */
public class SearchSong {
	private String id;
	private String title;
	private String singer;
	private String singerPic;
	private String mdmcId;
	private String mdmcMusicId;
	private String hasHQ;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSingerPic() {
		return singerPic;
	}

	public void setSingerPic(String singerPic) {
		this.singerPic = singerPic;
	}

	public String getMdmcId() {
		return mdmcId;
	}

	public void setMdmcId(String mdmcId) {
		this.mdmcId = mdmcId;
	}

	public String getMdmcMusicId() {
		return mdmcMusicId;
	}

	public void setMdmcMusicId(String mdmcMusicId) {
		this.mdmcMusicId = mdmcMusicId;
	}

	public String getHasHQ() {
		return hasHQ;
	}

	public void setHasHQ(String hasHQ) {
		this.hasHQ = hasHQ;
	}
}
