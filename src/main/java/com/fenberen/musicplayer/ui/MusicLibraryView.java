/*
 * A LinearLayout hosting a four-tab music library: tab headers sit above a ViewPager whose pages
 * an inner PagerAdapter builds lazily and caches in soft references. The constructor only inflates
 * the layout and finds views. Calling mSelfFresh.freshView() schedules the rest for 250 ms later:
 * it attaches the listeners and adapter, selects the first tab and swaps the loading text for the
 * pager. Header clicks and page swipes both go through setMainTabSelected, which restyles the
 * headers and moves the pager. onPageSelected also calls the refresh hooks that pages supplied,
 * writes a shared column name into Constants and logs an analytics event.
 */
package com.fenberen.musicplayer.ui;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.ui.musiclib.MVListFragment;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_Ranking;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_Recommand;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_SongList;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.CountlyAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MusicLibraryView extends LinearLayout implements
		View.OnClickListener,ViewPager.OnPageChangeListener{
	private Activity context;
	/**
	 * MAIN_PAGE_COUNT must match the four page constants 0–3, which serve both as ViewPager
	 * positions and as tab tags passed to setMainTabSelected.
	 */
	private static final int MAIN_PAGE_COUNT = 4;
	private static final int PAGE_RECOMMAND = 0;
	private static final int PAGE_RANKING = 1;
	private static final int PAGE_SONGLIST = 2;
	private static final int PAGE_MV = 3;
	private TextView tvOnlineText1, tvOnlineText2, tvOnlineText3, tvOnlineText4;
	private TextView lodingtext;
	private ImageView ivOnlineUnderline1, ivOnlineUnderline2,
			ivOnlineUnderline3, ivOnlineUnderline4;
	private RelativeLayout rlOnlineBtn1, rlOnlineBtn2, rlOnlineBtn3,
			rlOnlineBtn4, freeflow_tips1;

	private ViewPager viewPager;
	/**
	 * Page views keyed by pager position. Soft references let the system reclaim an idle page
	 * under memory pressure, after which instantiateItem builds a new one.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

	public CallBackFresh getmSelfFresh() {
		return mSelfFresh;
	}

	public void setmSelfFresh(CallBackFresh mSelfFresh) {
		this.mSelfFresh = mSelfFresh;
	}

	/**
	 * Assigned in the constructor; the owner calls its freshView() to trigger the deferred setup
	 * that makes the tabs and pager usable.
	 */
	public CallBackFresh mSelfFresh;
	boolean isLoad = false;

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// The refresh fields used here are assigned only when instantiateItem creates that page,
		// so a page must have been instantiated before it is selected.
		switch (arg0) {
		case PAGE_RECOMMAND:
			setMainTabSelected(PAGE_RECOMMAND);
			CountlyAgent.onEvent(context, "activity_recommend",
                        "activity_recommend");
			Constants.um_column_name = "推荐";
			break;
		case PAGE_RANKING:
            mFreshRankingView.freshView();
			setMainTabSelected(PAGE_RANKING);
			Constants.um_column_name = "排行";
			CountlyAgent.onEvent(context, "activity_rank", "activity_rank");
			break;
		case PAGE_SONGLIST:
            mFreshSongListView.freshView();
			setMainTabSelected(PAGE_SONGLIST);
			Constants.um_column_name = "歌单";
			CountlyAgent.onEvent(context, "activity_list", "activity_list");
			break;
		case PAGE_MV:
            mFreshMvView.freshView();
			setMainTabSelected(PAGE_MV);
			Constants.um_column_name = "MV";
			CountlyAgent.onEvent(context, "activity_mv",
                    "activity_mv");
			break;

		default:
			break;
		}

	}

	/**
	 * Refresh hooks handed back by the ranking, song-list and MV pages on creation; they are
	 * replaced whenever a page is rebuilt after its soft reference was cleared.
	 */
	public CallBackFresh mFreshRankingView;
	public CallBackFresh mFreshSongListView;
	public CallBackFresh mFreshMvView;

	/**
	 * Created with no arguments, so it posts to the looper of the thread that constructs this
	 * view, and the deferred setup runs there.
	 */
	Handler handler = new Handler();

	public MusicLibraryView(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.musiclibraryframent, this);
		initViews();
		mSelfFresh = new CallBackFresh() {

			@Override
			public void freshView() {
				if (!isLoad) {

					// Until this runnable runs, the headers have no click listeners and the pager
					// has no adapter, so the view only shows its loading text.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// initEvents must come before setMainTabSelected so that
							// setCurrentItem acts on a pager that already has its adapter.
							initEvents();
							setMainTabSelected(PAGE_RECOMMAND);
							viewPager.setVisibility(View.VISIBLE);
							lodingtext.setVisibility(View.GONE);
						}
					}, 250);
				}
			}
		};

	}

	/**
	 * 初始化UI控件
	 */
	private void initViews() {
		// Only looks views up in the layout inflated just before; wiring them up waits for
		// initEvents.
		tvOnlineText1 = (TextView) findViewById(R.id.tvOnlineText1);
		tvOnlineText2 = (TextView) findViewById(R.id.tvOnlineText2);
		tvOnlineText3 = (TextView) findViewById(R.id.tvOnlineText3);
		tvOnlineText4 = (TextView) findViewById(R.id.tvOnlineText4);

		lodingtext = (TextView) findViewById(R.id.lodingtext);

		ivOnlineUnderline1 = (ImageView) findViewById(R.id.ivOnlineUnderline1);
		ivOnlineUnderline2 = (ImageView) findViewById(R.id.ivOnlineUnderline2);
		ivOnlineUnderline3 = (ImageView) findViewById(R.id.ivOnlineUnderline3);
		ivOnlineUnderline4 = (ImageView) findViewById(R.id.ivOnlineUnderline4);

		rlOnlineBtn1 = (RelativeLayout) findViewById(R.id.rlOnlineBtn1);
		rlOnlineBtn2 = (RelativeLayout) findViewById(R.id.rlOnlineBtn2);
		rlOnlineBtn3 = (RelativeLayout) findViewById(R.id.rlOnlineBtn3);
		rlOnlineBtn4 = (RelativeLayout) findViewById(R.id.rlOnlineBtn4);

		freeflow_tips1 = (RelativeLayout) findViewById(R.id.freeflow_tips1);
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);

	}

	private void initEvents() {
		freeflow_tips1.setOnClickListener(this);
		rlOnlineBtn1.setOnClickListener(this);
		rlOnlineBtn2.setOnClickListener(this);
		rlOnlineBtn3.setOnClickListener(this);
		rlOnlineBtn4.setOnClickListener(this);
		viewPager.setAdapter(new MainViewPagerAdapter());
		// With this view registered as the page listener, swipes reach onPageSelected, which keeps
		// the header highlight in step with the visible page.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tags follow the header order, buttons 1–4 map to pages 0–3; freeflow_tips1 switches no
		// tab and hands off to CommonData instead.
		switch (v.getId()) {
		case R.id.rlOnlineBtn1:
			setMainTabSelected(PAGE_RECOMMAND);
			break;
		case R.id.rlOnlineBtn2:
			setMainTabSelected(PAGE_RANKING);
			break;
		case R.id.rlOnlineBtn3:
			setMainTabSelected(PAGE_SONGLIST);
			break;
		case R.id.rlOnlineBtn4:
			setMainTabSelected(PAGE_MV);
			break;
		case R.id.freeflow_tips1:
			CommonData.RunToOpenFleeFlow(context);
			break;
		}
	}

	/**
	 * 头部主导航栏的选择效果展示
	 */
	private void setMainTabSelected(int tag) {
		// Every underline and label is reset first, so exactly one tab ends up highlighted for
		// tags 0–3, while any other tag leaves all four plain and the pager unmoved. Example: tag
		// 2 shows the third underline, colours the third label with player_main_color and
		// smooth-scrolls the pager to position 2.
		ivOnlineUnderline1.setVisibility(View.INVISIBLE);
		ivOnlineUnderline2.setVisibility(View.INVISIBLE);
		ivOnlineUnderline3.setVisibility(View.INVISIBLE);
		ivOnlineUnderline4.setVisibility(View.INVISIBLE);
		tvOnlineText1.setTextColor(getResources().getColor(
				R.color.tittle_level2_text_color_normal));
		tvOnlineText2.setTextColor(getResources().getColor(
				R.color.tittle_level2_text_color_normal));
		tvOnlineText3.setTextColor(getResources().getColor(
				R.color.tittle_level2_text_color_normal));
		tvOnlineText4.setTextColor(getResources().getColor(
				R.color.tittle_level2_text_color_normal));

		switch (tag) {
		case PAGE_RECOMMAND:
			ivOnlineUnderline1.setVisibility(View.VISIBLE);
			if (tvOnlineText1 != null) {
				tvOnlineText1.setTextColor(getResources().getColor(
						R.color.player_main_color));
			}
			// When the page actually changes, ViewPager reports it to onPageSelected, so a header
			// click also reaches the refresh hooks and analytics there.
			viewPager.setCurrentItem(PAGE_RECOMMAND, true);
			break;
		case PAGE_RANKING:
			ivOnlineUnderline2.setVisibility(View.VISIBLE);
			if (tvOnlineText2 != null) {
				tvOnlineText2.setTextColor(getResources().getColor(
						R.color.player_main_color));
			}
			viewPager.setCurrentItem(PAGE_RANKING, true);
			break;
		case PAGE_SONGLIST:
			ivOnlineUnderline3.setVisibility(View.VISIBLE);
			if (tvOnlineText3 != null) {
				tvOnlineText3.setTextColor(getResources().getColor(
						R.color.player_main_color));
			}
			viewPager.setCurrentItem(PAGE_SONGLIST, true);
			break;
		case PAGE_MV:
			ivOnlineUnderline4.setVisibility(View.VISIBLE);
			if (tvOnlineText4 != null) {
				tvOnlineText4.setTextColor(getResources().getColor(
						R.color.player_main_color));
			}
			viewPager.setCurrentItem(PAGE_MV, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Position 0 receives a switch callback so the recommend page can change tabs itself;
	 * positions 1–3 hand back their refresh callbacks when created.
	 */
	class MainViewPagerAdapter extends PagerAdapter {
		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			return MAIN_PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page View itself as its key object, so an identity check
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			switch (position) {
			case PAGE_RECOMMAND:
				// An existing page is reused only if both the map entry and its softly held view
				// still exist; otherwise a new one is built and stored.
				if (mainViewMaps.get(position) == null
						|| mainViewMaps.get(position).get() == null) {
					MusicLib_Recommand homeMain = new MusicLib_Recommand(
							context);
					homeMain.setSwitchView(getSwitchView());
					mainViewMaps.put(position,
							new SoftReference<View>(homeMain));
				}
				// This runs for every instantiated page, including neighbours the pager prepares
				// ahead, so the stored column name can refer to an off-screen page until
				// onPageSelected writes it again.
				Constants.um_column_name = "推荐";
				break;
			case PAGE_RANKING:
				if (mainViewMaps.get(position) == null
						|| mainViewMaps.get(position).get() == null) {
					MusicLib_Ranking view = new MusicLib_Ranking(context);
					mFreshRankingView = view.getCallBackFresh();
					mainViewMaps.put(position, new SoftReference<View>(view));
				}
				Constants.um_column_name = "排行";
				break;
			case PAGE_SONGLIST:
				if (mainViewMaps.get(position) == null
						|| mainViewMaps.get(position).get() == null) {
					MusicLib_SongList view = new MusicLib_SongList(context);
					mFreshSongListView = view.getCallBackFresh();
					mainViewMaps.put(position, new SoftReference<View>(view));
				}
				Constants.um_column_name = "歌单";
				break;
			case PAGE_MV:
				if (mainViewMaps.get(position) == null
						|| mainViewMaps.get(position).get() == null) {
					MVListFragment view = new MVListFragment(context);
					mFreshMvView = view.getCallBackFresh();
					mainViewMaps.put(position, new SoftReference<View>(view));
				}
				Constants.um_column_name = "MV";
				break;
			default:
				break;
			}

			// For positions 0–3 the entry was filled or confirmed above, so this yields the page
			// view that is added to the container and returned as its key.
			View view = mainViewMaps.get(position).get();
			if (view != null) {
				container.addView(view);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the instance stays in mainViewMaps so a later
			// instantiateItem can reattach it without rebuilding.
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	// 接口定义开始
	public interface CallBackFresh {

		/**
		 * 通知刷新视图
		 */
		void freshView();

	}

	/**
	 * Same tab mapping as onClick, minus the freeflow_tips1 case; public so header clicks can be
	 * forwarded from outside this view.
	 */
	public void onClickMusicLibTittle(View v) {
		switch (v.getId()) {
		case R.id.rlOnlineBtn1:
			setMainTabSelected(PAGE_RECOMMAND);
			break;
		case R.id.rlOnlineBtn2:
			setMainTabSelected(PAGE_RANKING);
			break;
		case R.id.rlOnlineBtn3:
			setMainTabSelected(PAGE_SONGLIST);
			break;
		case R.id.rlOnlineBtn4:
			setMainTabSelected(PAGE_MV);
			break;
		default:
			break;

		}
	}

	/**
	 * Each call returns a new callback tied to this view; switchView(tag) goes straight to
	 * setMainTabSelected, so tags outside 0–3 change nothing.
	 */
	public CallBackswitch getSwitchView() {
		return new CallBackswitch() {

			@Override
			public void switchView(int tag) {
				setMainTabSelected(tag);
			}
		};
	}

	/**
	 * Lets a page ask the library to switch to another tab, using the same 0–3 tags as the page
	 * constants.
	 */
	public interface CallBackswitch {

		/**
		 * 切换视图
		 */
		void switchView(int tag);
	}
}
