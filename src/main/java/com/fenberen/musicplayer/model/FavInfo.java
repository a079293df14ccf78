/*
 * Mutable bean holding one favourite entry in private String fields, each with a plain getter and
 * setter pair. The fields fall into a base group describing the song and singer and three priced
 * groups, track, buzz and ring, each pairing an id with a price. Every value, prices and times
 * included, is a String, so any numeric or date handling happens in callers; unset fields stay
 * null.
 */
package com.fenberen.musicplayer.model;

public class FavInfo {
	
	/** fav info */
	private String contentId;
	private String mdmcMusicId;
	private String singerName;
	private String song;
	private String addTime;
	private String singerImgUrl;
	
//track info
	private String trackMdmcId;
	/**
	 * Kept as text like the other prices here; setting it performs no numeric check.
	 */
	private String trackPrice;
	
//buzz info
	private String buzzMdmcId;
	private String buzzPrice;
	
	
//ring info
	private String ringInvalidTime;
	/**
	 * The ring group alone carries an invalid time alongside its price and id.
	 */
	private String ringPrice;
	private String ringMdmcId;

	/**
	 * None of the accessors below validate anything: a setter accepts null or empty text and the
	 * matching getter returns it unchanged.
	 */
	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getMdmcMusicId() {
		return mdmcMusicId;
	}

	public void setMdmcMusicId(String mdmcMusicId) {
		this.mdmcMusicId = mdmcMusicId;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getSong() {
		return song;
	}

	public void setSong(String song) {
		this.song = song;
	}

	public String getRingInvalidTime() {
		return ringInvalidTime;
	}

	public void setRingInvalidTime(String ringInvalidTime) {
		this.ringInvalidTime = ringInvalidTime;
	}

	public String getRingPrice() {
		return ringPrice;
	}

	public void setRingPrice(String ringPrice) {
		this.ringPrice = ringPrice;
	}

	public String getRingMdmcId() {
		return ringMdmcId;
	}

	public void setRingMdmcId(String ringMdmcId) {
		this.ringMdmcId = ringMdmcId;
	}

	public String getBuzzPrice() {
		return buzzPrice;
	}

	public void setBuzzPrice(String buzzPrice) {
		this.buzzPrice = buzzPrice;
	}

	public String getBuzzMdmcId() {
		return buzzMdmcId;
	}

	public void setBuzzMdmcId(String buzzMdmcId) {
		this.buzzMdmcId = buzzMdmcId;
	}

	public String getTrackPrice() {
		return trackPrice;
	}

	public void setTrackPrice(String trackPrice) {
		this.trackPrice = trackPrice;
	}

	public String getTrackMdmcId() {
		return trackMdmcId;
	}

	public void setTrackMdmcId(String trackMdmcId) {
		this.trackMdmcId = trackMdmcId;
	}

	public String getSingerImgUrl() {
		return singerImgUrl;
	}

	public void setSingerImgUrl(String singerImgUrl) {
		this.singerImgUrl = singerImgUrl;
	}


	
}
