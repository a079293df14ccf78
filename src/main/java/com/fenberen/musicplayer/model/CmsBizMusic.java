/*
 * Plain data holder made only of public mutable fields with no logic; each instance carries one
 * music business record's values as given.
 */
package com.fenberen.musicplayer.model;

public class CmsBizMusic {

	public String proName;

	public int contentId;

	public int memberType;

	public int price;

	public String mdmcId;

	public int bizType;

	public int providerId;
	
	public String mdmcMusicId;
	
	public String channelLimit;
	
	public int state;
	
	public String provinceCode;
	
	public int priority;
	
	public String auditionAddr;
}
