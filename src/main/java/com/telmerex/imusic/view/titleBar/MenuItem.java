/*
 * Defines one title-bar menu entry: a name, an icon drawable or view, checkable and checked state,
 * visibility, whether its name is shown, and a click listener that receives the clicked item. Its
 * setters return the item itself, so calls can be chained.
 */
package com.telmerex.imusic.view.titleBar;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface MenuItem  {

	/**
	 * Called with the item that was tapped, so one listener can serve several entries and tell
	 * them apart by name.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(MenuItem item);
	}

	public MenuItem setOnMenuItemClickListener(
			OnMenuItemClickListener onMenuItemClickListener);

	public OnMenuItemClickListener getOnMenuItemClickListener();

	public MenuItem setIconName(String iconName);

	public String getIconName();

	public MenuItem setIcon(Drawable icon);

	public Drawable getIcon();

	public MenuItem setIcon(int iconRes);

	public boolean isCheckable();

	public MenuItem setCheckable(boolean isCheckable);

	public MenuItem setChecked(boolean isChecked);

	public boolean isChecked();

	public MenuItem setView(View iconView);

	public View getView();

	public MenuItem setVisible(boolean isVisible);

	public boolean isVisible();
	
	public boolean isShowIconName();

	public MenuItem setShowIconName(boolean isShowIconName);

}
