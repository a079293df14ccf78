/*
 * Data holder; month is an int, while months is a separate String.
 */
package com.fenberen.musicplayer.model;

public class PayTips {

	public int monthType;

	public int month;

	public String months;

	public String unSubTips;

	public String saveTips;

	public String price;

	public String productId;

	public int state;
}
