package com.fenberen.musicplayer.model;

/**
 * Public fields with no defaults, so any unset field is null.
 */
public class Lyric {

	/**
	 * The file path
	 */
	public String filePath;

	/**
	 * The lyric text
	 */
	public String text;

	/**
	 * The song id
	 */
	public String songId;

	/**
	 * The resource id
	 */
	public String resourceId;

	/**
	 * The resource quality
	 */
	public String quality;

	/**
	 * The song name
	 */
	public String songName;

	/**
	 * The singer name
	 */
	public String singer;
}
