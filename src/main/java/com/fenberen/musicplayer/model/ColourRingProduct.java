/*
 * Public-field data holder with no behavior; contentId is a String here, and invalidTime is kept
 * as text.
 */
package com.fenberen.musicplayer.model;

public class ColourRingProduct {
	public String contentId;

	public String mdmcId;

	public String mdmcMusicId;

	public String songName;

	public String singerName;

	public int price;

	public int memberType;

	public int bizType;

	public int aiYueDian;

	public String invalidTime;
}
