/*
 * Holds the state of one title-bar entry as plain fields with chainable setters. Only two methods
 * do more than store a value: setIcon(int) resolves a resource through the stored context, and
 * setChecked acts only on checkable items and mirrors the value onto the item's view when that
 * view is a CheckBox.
 */
package com.telmerex.imusic.view.titleBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;

public class TitleBarMenuItem implements MenuItem {
	private String iconName;
	private Drawable icon;
	private View iconView;
	private boolean isCheckable;
	private boolean isChecked;
	private boolean isVisible;
	private boolean isShowIconName;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Used only by setIcon(int) to look up the drawable resource.
	 */
	private Context context;

	public boolean isShowIconName() {
		return isShowIconName;
	}

	public MenuItem setShowIconName(boolean isShowIconName) {
		this.isShowIconName = isShowIconName;
		return this;
	}

	public TitleBarMenuItem(Context context) {
		this.context = context;
	}

	public OnMenuItemClickListener getOnMenuItemClickListener() {
		return onMenuItemClickListener;
	}

	public MenuItem setOnMenuItemClickListener(
			OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
		return this;
	}

	@Override
	public MenuItem setIcon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	@Override
	public MenuItem setIcon(int iconRes) {
		setIcon(context.getResources().getDrawable(iconRes));
		return this;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public MenuItem setIconName(String iconName) {
		this.iconName = iconName;
		return this;
	}

	@Override
	public String getIconName() {
		return iconName;
	}

	public MenuItem setCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
		return this;
	}

	public boolean isCheckable() {
		return isCheckable;
	}

	/**
	 * Ignored unless the item is checkable, so setCheckable(true) must come first;
	 * setChecked(true) on a plain icon entry leaves isChecked false.
	 */
	public MenuItem setChecked(boolean isChecked) {
		if (isCheckable) {
			this.isChecked = isChecked;
			// For entries from addCheckBoxIcon this view is the CheckBox that getView places in
			// the row, so the change shows on screen.
			if (getView() != null && getView() instanceof CheckBox) {
				((CheckBox) getView()).setChecked(isChecked);
			}
		}
		return this;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public MenuItem setView(View iconView) {
		this.iconView = iconView;
		return this;
	}

	public View getView() {
		return iconView;
	}

	public MenuItem setVisible(boolean isVisible) {
		this.isVisible = isVisible;
		return this;
	}

	public boolean isVisible() {
		return isVisible;
	}

}
