package com.telmerex.imusic.controller.base;

import android.graphics.Bitmap;

/**
 * One entry of the pop-up menus of BaseActivity: an icon (resource bmpid, or bmp when bmpid is 0),
 * its text and the id handed back to OnMenuItemClickListener.
 */
public class MenuDataItem {
	public int bmpid;
	public Bitmap bmp;
	public String text;
	public int id;

	public MenuDataItem(int bmpid, String text, int id) {
		this.bmpid = bmpid;
		this.text = text;
		this.id = id;
	}
}
