/*
 * Declares the contract for a title bar: a title text, a back-icon listener, and named menu
 * entries added as text, icon or checkbox items and later looked up by name. The title and
 * back-listener setters return the bar for chaining, while getView yields the view to place on
 * screen.
 */
package com.telmerex.imusic.view.titleBar;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.telmerex.imusic.view.titleBar.MenuItem.OnMenuItemClickListener;

public interface TitleBar {
	/**
	 * Log tag that TitleBarImpl inherits for its debug and error messages.
	 */
	static final String TAG = "TitleBar";

	public interface OnBackIconClickListener {
		public void onBackIconClick();
	}

	public TitleBar setTitle(CharSequence title);

	public String getTitle();

	public View getView();

	public TitleBar setOnBackIconClickListener(OnBackIconClickListener onBackIconClickListener);

	/**
	 * In TitleBarImpl this returns the first added entry with an equal name, or null.
	 */
	public MenuItem getMenuItemByName(String iconName);

	/**
	 * Checkbox entries carry their own CheckBox view, whose check mark is driven through
	 * MenuItem.setChecked.
	 */
	public void addCheckBoxIcon(String iconName, boolean isShowIconName, OnMenuItemClickListener onMenuItemClickListener);

	public void addCheckBoxIcon(String iconName, OnMenuItemClickListener onMenuItemClickListener);
	
	public void addIcon(String iconName, int iconRes, OnMenuItemClickListener onMenuItemClickListener);

	public void addIcon(String iconName, Drawable iconDrawable, OnMenuItemClickListener onMenuItemClickListener);
	
	public void addIcon(String iconName, boolean isShowIconName, int iconRes, OnMenuItemClickListener onMenuItemClickListener);
	
	public void addIcon(String iconName, boolean isShowIconName, Drawable iconDrawable, OnMenuItemClickListener onMenuItemClickListener);
	
	public void addIcon(String iconName, OnMenuItemClickListener onMenuItemClickListener);
	
	/**
	 * In TitleBarImpl this only drops the entries; the row changes on the next getView.
	 */
	public void cleanTilteBar();
	
	public void recycle();
}
