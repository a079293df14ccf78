/*
 * Data holder; the field Lyric is capitalized, unlike its neighbours.
 */
package com.fenberen.musicplayer.model;

public class LyricModel {
	
  public String  Lyric;
  public String songName;
  public String singer;
}
