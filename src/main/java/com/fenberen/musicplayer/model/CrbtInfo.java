/*
 * Holds data only; three static int constants valued 1, 2 and 3 are declared beside the int field
 * crbtType.
 */
package com.fenberen.musicplayer.model;

public class CrbtInfo {
	
	public String auditionUrl;
	public String singerName;
	public String ringName;
	public int    price;
	public String toneId;
	public String ringValidDate;
	public int crbtType;
	
	public static final int DXtype=1;
	public static final int YDtype =2;
	public static final int LTtype =3;


}
