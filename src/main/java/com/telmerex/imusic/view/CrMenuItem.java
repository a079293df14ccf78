package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.view.PopMenuItem;

/**
 * An item of BaseActivity's function and share menus: a PopMenuItem, whose DoClick it hands on.
 * The width form sizes the icon to width by width pixels.
 */
public class CrMenuItem extends PopMenuItem {

	public CrMenuItem(Context context, int bmpid, CharSequence text) {
		super(context, bmpid, text);
	}

	public CrMenuItem(Context context, Bitmap bmp, CharSequence text) {
		super(context, bmp, text);
	}

	public CrMenuItem(Context context, int bmpid, CharSequence text, int width) {
		super(context, bmpid, text);
		View icon = findViewById(R.id.cr_menu_icon);
		icon.getLayoutParams().width = width;
		icon.getLayoutParams().height = width;
	}
}
