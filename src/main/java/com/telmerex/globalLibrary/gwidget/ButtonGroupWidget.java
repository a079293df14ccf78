/*
 * Horizontal row of tab views that acts as a segmented control. addTabs appends views, tags each
 * by position (first, middle or last) and wires up click and focus listeners. A click on a tab
 * other than the selected one restyles that tab through mRequestFocus and reports it to the
 * listener. The resource-id setters must be called before tabs are added, since resetBackground
 * reads those ids then and on every selection. setCurrentTab selects a tab from code without
 * calling the listener.
 */
package com.telmerex.globalLibrary.gwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonGroupWidget extends LinearLayout {

	public static interface OnTabChangedListener {
		void onTabChanged(ButtonGroupWidget tabWidget, View tabButton, int position);
	}

	/**
	 * Resource ids for the selected look of each position, where 0 means unset; a zero here also
	 * stops resetBackground from applying that position's normal selector.
	 */
	private int firstFocusedBackground;
	private int middleFocusedBackground;
	private int lastFocusedBackground;
	private int textColorResid;

	private int firstBackgroundSelector;
	private int middleBackgroundSelector;
	private int lastBackgroundSelector;
	private int focusedTextColorResid;

	public void setFirstFocusedBackgroundRes(int resid) {
		this.firstFocusedBackground = resid;
	}

	public void setMiddleFocusedBackgroundRes(int resid) {
		this.middleFocusedBackground = resid;
	}

	public void setLastFocusedBackgroundRes(int resid) {
		this.lastFocusedBackground = resid;
	}

	public void setTextColorResid(int resid) {
		this.textColorResid = resid;
	}

	public void setFirstBackgroundSelector(int resid) {
		this.firstBackgroundSelector = resid;
	}

	public void setMiddleBackgroundSelector(int resid) {
		this.middleBackgroundSelector = resid;
	}

	public void setLastBackgroundSelector(int resid) {
		this.lastBackgroundSelector = resid;
	}

	public void setFocusedTextColor(int resid) {
		this.focusedTextColorResid = resid;
	}

	private static final int FIRST = 0;
	private static final int MIDDLE = 1;
	private static final int LAST = 2;

	/**
	 * Child count as of the last addTabView call. mSelectedTab starts at 0, so a click on the
	 * first tab is ignored until another tab has been selected.
	 */
	private int tabSize;
	private int mSelectedTab;

	/**
	 * Shared default params with zero width and weight 1 (set in the constructors), so tabs split
	 * the row evenly; views that already have params keep their own.
	 */
	private LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

	private OnTabChangedListener mOnTabChangedListener;

	public ButtonGroupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutParams.weight = 1;
	}

	public ButtonGroupWidget(Context context) {
		super(context);
		layoutParams.weight = 1;
	}

	public void setTabLayoutParams(LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
		for (int i = 0; i < tabSize; i++) {
			View v = getChildAt(i);
			v.setLayoutParams(layoutParams);
		}
		requestLayout();
	}

	private void addTabView(View view,boolean isLast) {
		tabSize = getChildCount();
		tabSize++;
		// The tag comes from the 1-based position: the first child gets FIRST and later ones
		// MIDDLE, and isLast overrides either, so a lone tab ends up LAST.
		if(tabSize == 1){
			view.setTag(FIRST);
		}else{
			view.setTag(MIDDLE);
		}
		if(isLast){
			view.setTag(LAST);
		}
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(layoutParams);
		}
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// The index fixed here equals the view's child index, because addView appends at the end.
		view.setOnClickListener(new TabClickListener(tabSize - 1));
		view.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// In touch mode a focusable view takes focus on its first tap instead of clicking,
				// so the click is forwarded here to select a tab with one tap.
				if (hasFocus && v.isInTouchMode()) {
					v.performClick();
				}
			}
		});
		addView(view);
	}

	/** 
	 * 添加菜单的组件widget
	 * @param views
	 */
	public void addTabs(View... views) {
		if (views != null) {
			int tabSize = views.length;
			int currentSize = getChildCount();
			for(int i = 0;i < tabSize;i++){
				// The condition reduces to i == views.length - 1, so only the last view of this
				// call is tagged LAST and tabs from earlier calls keep their tags. For example,
				// three views on an empty group get FIRST, MIDDLE, LAST.
				addTabView(views[i],(i + currentSize) == ((tabSize + currentSize) - 1) ? true : false);
			}
			resetBackground();
		}
	}
	
	public int getTabCount() {
		return tabSize;
	}

	/**
	 * @param listener
	 *            the onTabChangedListener to set
	 */
	public void setOnTabChangedListener(OnTabChangedListener listener) {
		mOnTabChangedListener = listener;
	}

	private void resetBackground() {
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			View v = getChildAt(i);
			// The cast assumes every child came through addTabView, which sets an Integer tag.
			int pos = (Integer)v.getTag();
			switch (pos) {
				case FIRST:{
					if(firstFocusedBackground != 0){ 
						v.setBackgroundResource(firstBackgroundSelector);
					}
					break;
				}
				case MIDDLE:{
					if(middleFocusedBackground != 0){
						v.setBackgroundResource(middleBackgroundSelector);
					}
					break;
				}
				case LAST:{
					if(lastFocusedBackground != 0){
						v.setBackgroundResource(lastBackgroundSelector);
					}
					break;
				}
			}
			if(textColorResid != 0){
				if (v instanceof Button) {
					Button vb = (Button) v;
					vb.setTextColor(getResources().getColorStateList(textColorResid));
				} else if (v instanceof TextView) {
					TextView tv = (TextView) v;
					tv.setTextColor(getResources().getColorStateList(textColorResid));
				}
			}
		}
	}

	private void mRequestFocus(int index) {
		View view = getChildAt(index);
		mRequestFocus(view);
	}

	private void mRequestFocus(View view) {
		int pos = (Integer)view.getTag();
		// Every tab is restored to its normal look first, so only this view keeps the focused
		// background and the single focused text colour.
		resetBackground();
		switch (pos) {
			case FIRST:{
				if(firstFocusedBackground != 0){
					view.setBackgroundResource(firstFocusedBackground);
				}
				break;
			}
			case MIDDLE:{
				if(middleFocusedBackground != 0){
					view.setBackgroundResource(middleFocusedBackground);
				}
				break;
			}
			case LAST:{
				if(lastFocusedBackground != 0){
					view.setBackgroundResource(lastFocusedBackground);
				}
				break;
			}
		}
		
		if(focusedTextColorResid != 0){
			if (view instanceof Button) {
				Button vb = (Button) view;
				vb.setTextColor(getResources().getColor(focusedTextColorResid));
			} else if (view instanceof TextView) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(focusedTextColorResid));
			}
		}
		
		view.requestFocus();
	}

	public void setCurrentTab(int index) {
		mSelectedTab = index;
		mRequestFocus(index);
	}

	private class TabClickListener implements OnClickListener {
		private final int mIndex;

		public TabClickListener(int index) {
			mIndex = index;
		}

		@Override
		public void onClick(View view) {
			// With no listener registered, or on a re-click of the selected tab, nothing changes,
			// not even the look.
			if (mOnTabChangedListener != null && mIndex != mSelectedTab) {
				mSelectedTab = mIndex;
				ButtonGroupWidget.this.mRequestFocus(view);
				mOnTabChangedListener.onTabChanged(ButtonGroupWidget.this, view, mIndex);
			}
		}
	}

}
