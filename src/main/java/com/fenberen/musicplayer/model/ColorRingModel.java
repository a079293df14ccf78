/*
 * Data holder of public fields for one ring entry; isdefault stays false until set.
 */
package com.fenberen.musicplayer.model;

public class ColorRingModel {

	public String ringName ;
	public String ringID ;
	public String singerName ;
	public String supplier ; 
	public int ringType ;
	public int price ;
    public boolean isdefault ;
    public String validDate;
}
