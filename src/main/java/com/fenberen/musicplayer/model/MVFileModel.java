/*
 * Public String fields only, no logic; singer_picture uses snake case.
 */
package com.fenberen.musicplayer.model;

public class MVFileModel {

	public String mvVersion;

	public String fileUrl;

	public String type;

	public String singer_picture;
}
