/*
 * Abstract base fragment with two title tabs above a two-page ViewPager. A subclass first calls
 * initViews with its root view, then may set the tab titles, and then calls relateView with the
 * two page views. Tab clicks and page swipes both go through setMainTabSelected, which underlines
 * and recolors the chosen tab and moves the pager to it. Each method that touches the tabs or
 * pager depends on initViews having run first, since it fills those fields.
 */
package com.fenberen.musicplayer.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class BaseFragement_TwoTittelBar extends BaseFragment implements ViewPager.OnPageChangeListener{
	/**
	 * These constants are both the pager positions and the keys in mainViewMaps.
	 */
	private static final int PAGE_1 = 0;
	private static final int PAGE_2 = 1;

	private TextView tvtittleText1;
	private TextView tvtittleText2;
	private ImageView ivtittleUnderline1;
	private ImageView ivtittleUnderline2;
	private RelativeLayout rltittleBtn1;
	private RelativeLayout rltittleBtn2;
	private ViewPager viewPager;
	/**
	 * Maps each page position to a soft reference to its view. instantiateItem refills an entry
	 * from leftView or rightView when it is missing or has been cleared.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

    protected void initViews(View mainView){
		tvtittleText1=(TextView) mainView.findViewById(R.id.tvtittleText1);
		tvtittleText2=(TextView)mainView.findViewById(R.id.tvtittleText2);
		ivtittleUnderline1=(ImageView)mainView.findViewById(R.id.ivtittleUnderline1);
		ivtittleUnderline2=(ImageView)mainView.findViewById(R.id.ivtittleUnderline2);
		rltittleBtn1=(RelativeLayout)mainView.findViewById(R.id.rltittleBtn1);
		rltittleBtn2=(RelativeLayout)mainView.findViewById(R.id.rltittleBtn2);
		viewPager = (ViewPager)mainView.findViewById(R.id.main_viewpager);
	}

	public void setTittleOne(String tittle){
		tvtittleText1.setText(tittle);
	}

	public void setTittleTwo(String tittle){
		tvtittleText2.setText(tittle);
	}
	public void setSelect(int index){
		setMainTabSelected(index);
	}

	/**
	 * Stores the two page views, attaches the shared tab listener and installs a new adapter. The
	 * pager builds its pages from these views.
	 */
	public void relateView(View view1,View view2){
      leftView=view1;
	  rightView=view2;

		rltittleBtn1.setOnClickListener(l);
		rltittleBtn2.setOnClickListener(l);
		viewPager.setAdapter(new MainViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {

	}

	class MainViewPagerAdapter extends PagerAdapter {
		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		/**
		 * Returns the page view itself as the key object, which matches the identity check in
		 * isViewFromObject. The returned view is null only if the matching leftView or rightView
		 * was null.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case PAGE_1:
				if (mainViewMaps.get(PAGE_1) == null || mainViewMaps.get(PAGE_1).get() == null)
					mainViewMaps.put(PAGE_1, new SoftReference<View>(leftView));
				break;
			case PAGE_2:
				if (mainViewMaps.get(PAGE_2) == null || mainViewMaps.get(PAGE_2).get() == null)
					mainViewMaps.put(PAGE_2, new SoftReference<View>(rightView));
				break;
			}
			View view = mainViewMaps.get(position).get();
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but keeps its map entry, so the same view is added
			// again when the page returns.
			if (object instanceof View)
				container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int i) {
		switch(i){
			case PAGE_1:
				setMainTabSelected(PAGE_1);
				break;
			case PAGE_2:
				setMainTabSelected(PAGE_2);
				break;
			default:
				break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	private View leftView;
	private View rightView;
	/**
	 * Shared by both tab buttons. It switches on the clicked view's id.
	 */
	public View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rltittleBtn1:
				setMainTabSelected(PAGE_1);
				break;
		 	case R.id.rltittleBtn2:
				setMainTabSelected(PAGE_2);
				break;

			}
		}
	};

	/**
	 * 设置主tab选中
	 */
	private void setMainTabSelected(int pageIndex) {
		// Both tabs are reset first so that only the chosen one ends up highlighted. An index
		// other than 0 or 1 leaves both unselected and does not move the pager.
		ivtittleUnderline1.setVisibility(View.INVISIBLE);
		ivtittleUnderline2.setVisibility(View.INVISIBLE);
		tvtittleText1.setTextColor(getResources().getColor(R.color.tittle_level2_text_color_normal));
		tvtittleText2.setTextColor(getResources().getColor(R.color.tittle_level2_text_color_normal));
		switch (pageIndex) {
		case PAGE_1:
			ivtittleUnderline1.setVisibility(View.VISIBLE);
			if(tvtittleText1!=null) tvtittleText1.setTextColor(getResources().getColor(R.color.player_main_color));
			viewPager.setCurrentItem(PAGE_1, true);
			break;

		case PAGE_2:
			ivtittleUnderline2.setVisibility(View.VISIBLE);
			if(tvtittleText2!=null) tvtittleText2.setTextColor(getResources().getColor(R.color.player_main_color));
			viewPager.setCurrentItem(PAGE_2, true);
			break;
		}
	}
}
