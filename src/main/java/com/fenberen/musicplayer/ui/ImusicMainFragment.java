/*
 * Runs a three-page home screen with "mine", "online library" and "color ring" tabs over a
 * ViewPager. Each page is a custom view that is built on first use and cached through soft
 * references. createView inflates the layout, wires views and listeners, and picks a starting tab:
 * online when the network is up, mine otherwise. It then sets up the free-flow button, whose
 * visibility depends on the logged-in user. Tab taps and swipes both go through
 * setMainTabSelected, and onPageSelected refreshes the page that became current.
 */
package com.fenberen.musicplayer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.ui.my.MyFragment;
import com.fenberen.musicplayer.ui.ring.ColorRing_MusicView;
import com.fenberen.musicplayer.ui.search.SearchFragment;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 音乐库的main fragment （主页形式）
 */
public class ImusicMainFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * These indices are both the ViewPager positions and the keys of mainViewMaps; adding a page
	 * needs a new index, a larger MAIN_PAGE_COUNT and a case in instantiateItem.
	 */
	private static final int PAGE_MINE = 0;
	private static final int PAGE_ONLINE = 1;
	private static final int PAGE_COLOR_RING = 2;
	private static final int MAIN_PAGE_COUNT = 3;

	private ImageView searchBtn;
	private ImageView moreBtn;
	/** 我的界面按钮 */
	private TextView mineBtn;
	/** 我的界面按钮 */
	private LinearLayout mineBtnLL;
	/** 在线播放界面按钮 */
	private TextView onlineBtn;
	/** 在线播放界面按钮 */
	private LinearLayout onlineBtnLL;
	/** 彩铃界面按钮 */
	private TextView crBtn;
	/** 彩铃界面按钮 */
	private LinearLayout crBtnLL;
	/** viewpager主控件 */
	private ViewPager viewPager;
	
	/**
	 * Public and static, recreated on each createView; any message sent to it re-runs initFreeFlow
	 * on the looper of the thread that created it.
	 */
	public static Handler MyMainHander;
	
	/** 主界面的集合 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

	private View mView;
	private Handler mHandler;
	private MainViewPagerAdapter mMainViewPagerAdapter;
	/**
	 * Stays null until instantiateItem builds the online page, so every caller checks for null
	 * before refreshing.
	 */
	public MusicLibraryView.CallBackFresh mSelfFresh;
	/**
	 * Set only when the color ring view is built; onPageSelected skips the refresh while it is
	 * null.
	 */
	private CallBackFresh callBackFreshRing;
	
	public interface CallBackFresh {
		public void freshView();
	}

	/**
	 * The text is stored under the key "hello"; nothing in this class reads it back.
	 */
	public static ImusicMainFragment newInstance(String text) {
		ImusicMainFragment newFragment = new ImusicMainFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", text);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {

	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			// A failed inflation is only printed, and the method goes on with whatever mView
			// holds.
			mView = inflater.inflate(R.layout.imusicmain_fragment, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// initViews must come before initEvents and setMainTabSelected, which use the views and
		// viewPager it looks up.
		try {
			initViews();
			initHandler();
			initEvents();
			// The online tab is selected first and replaced by the mine tab when there is no
			// connectivity.
			setMainTabSelected(PAGE_ONLINE);

			if (!NetworkUtil.isNetworkConnectivity(getActivity())) {
				setMainTabSelected(PAGE_MINE);
			} else {
				// The 2000 ms delay gives the pager time to instantiate the online page and set
				// mSelfFresh; if it is still null, only a message is printed.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (mSelfFresh != null) {
							mSelfFresh.freshView();
						} else {
							System.out.println("mSelfFresh null");
						}
					}
				}, 2000);
			}
			initHander();
			initFreeFlow();
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}
		return mView;
	}

	private void initHander() {
		// Looper.myLooper() binds the handler to the thread running createView, so initFreeFlow
		// runs on that thread.
		MyMainHander = new Handler(Looper.myLooper()){

			@Override
			public void handleMessage(Message msg) {
				initFreeFlow();
			}
			
		};
	}
	
	/**
	 * Button rules: a logged-out user never sees it, and an HQ user always does. Other users see
	 * it unless their spid is "003" or "002"; for example, spid "001" shows it. The icon is the
	 * red variant until the "is_onclick_freeflow_01" flag in "freeflowtips" is true. Any exception
	 * is printed, leaving earlier steps applied.
	 */
	private void initFreeFlow() {
		try {
			if (ZXUserUtil.isLogin()) {
				if (ZXUserUtil.getLastUser().isHQuser()) {
					mView.findViewById(R.id.free_flow_btn).setVisibility(View.VISIBLE);
				} else {
					String spID = ZXUserUtil.getLastUser().getSpid();
					if (spID.equals("003") || spID.equals("002")) {
						mView.findViewById(R.id.free_flow_btn).setVisibility(View.INVISIBLE);
					} else {
						mView.findViewById(R.id.free_flow_btn).setVisibility(View.VISIBLE);
					}
				}
			} else {
				mView.findViewById(R.id.free_flow_btn).setVisibility(View.INVISIBLE);
			}
			if (!SharedPreferencesUtil.getBooleanConfig(getActivity(), "freeflowtips", "is_onclick_freeflow_01", false)) {
				((ImageView) mView.findViewById(R.id.free_flow_btn)).setImageResource(R.drawable.ic_free_flow_red);
			} else {
				((ImageView) mView.findViewById(R.id.free_flow_btn)).setImageResource(R.drawable.ic_free_flow);
			}
			// Tapping the button opens OpenFreeFlowActivity.
			mView.findViewById(R.id.free_flow_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), OpenFreeFlowActivity.class);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the icon is refreshed, so the red marker clears once another screen sets the flag;
		// visibility is not recomputed on resume.
		try {
			if (!SharedPreferencesUtil.getBooleanConfig(getActivity(), "freeflowtips", "is_onclick_freeflow_01", false)) {
				((ImageView) mView.findViewById(R.id.free_flow_btn)).setImageResource(R.drawable.ic_free_flow_red);
			} else {
				((ImageView) mView.findViewById(R.id.free_flow_btn)).setImageResource(R.drawable.ic_free_flow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHandler() {
		// Messages get default handling; the handler is used only to post the delayed free-flow
		// animation from onClick.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void initViews() {
		searchBtn = (ImageView) mView.findViewById(R.id.search_btn);
		moreBtn = (ImageView) mView.findViewById(R.id.more_btn);
		mineBtn = (TextView) mView.findViewById(R.id.mine_btn);
		onlineBtn = (TextView) mView.findViewById(R.id.online_btn);
		crBtn = (TextView) mView.findViewById(R.id.cr_btn);
		mineBtnLL = (LinearLayout) mView.findViewById(R.id.mine_btn_ll);
		onlineBtnLL = (LinearLayout) mView.findViewById(R.id.online_btn_ll);
		crBtnLL = (LinearLayout) mView.findViewById(R.id.cr_btn_ll);
		viewPager = (ViewPager) mView.findViewById(R.id.main_viewpager);
	}

	private void initEvents() {
		searchBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		mineBtnLL.setOnClickListener(this);
		onlineBtnLL.setOnClickListener(this);
		crBtnLL.setOnClickListener(this);
		mMainViewPagerAdapter = new MainViewPagerAdapter();
		viewPager.setAdapter(mMainViewPagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 切换到我的界面页面
		case R.id.mine_btn_ll:
			setMainTabSelected(PAGE_MINE);

			break;
		// 切换到在线播放界面
		case R.id.online_btn_ll:
			setMainTabSelected(PAGE_ONLINE);
			// The animation is scheduled at most once per fragment instance, guarded by
			// isShowFreeFlow. It also needs "is_onclick_freeflow_04" unset, a logged-in DX user
			// and a user who is not already free-flow. It starts after 5000 ms, and a failed cast
			// to HomeMainAcitivity is caught.
			if (!isShowFreeFlow && !SharedPreferencesUtil.getBooleanConfig(getActivity(), "freeflowtips", "is_onclick_freeflow_04", false) && ZXUserUtil.isLogin()
					&& ZXUserUtil.isDXUser() && !ZXUserUtil.isFreeFlowUser()) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						try {
							((HomeMainAcitivity) getActivity()).beginFreeFlowAnim();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 5000);
				isShowFreeFlow = true;
			}
			break;
		// 切换到彩铃界面
		case R.id.cr_btn_ll:
			setMainTabSelected(PAGE_COLOR_RING);
			break;
		case R.id.search_btn:
			// Search opens only when EventHelper.isRubbish returns false for this key and 700. It
			// first dismisses the ring selection and closes ring playback, then records the column
			// name and a Umeng event.
			if (!EventHelper.isRubbish(getActivity(), "main_fragment_goto_search", 700)) {
				disMissRingSelect();
				MusicPlayManager.getInstance(getActivity()).colseAllRingCall();
				Fragment fragment = new SearchFragment();
				((HomeMainAcitivity) getActivity()).addFragmentRightToLeft(fragment);
				Constants.um_column_name = "搜索";
				MobclickAgent.onEvent(getActivity(), "activity_search_edit");
			}
			break;

		}
	}

	/**
	 * Set once the free-flow animation has been scheduled, so later taps on the online tab do not
	 * schedule it again.
	 */
	boolean isShowFreeFlow = false;

	/** 切换到..页面 */
	private void setMainTabSelected(int postion) {
		// The chosen tab's label turns white and the others get the normal title color. Mine and
		// online also close ring calls, while color ring does not. Unknown positions do nothing.
		// The pager scrolls smoothly to the chosen page.
		switch (postion) {
		case PAGE_MINE:
			MusicPlayManager.getInstance(getActivity()).colseAllRingCall();
			if (mineBtn != null) {
				mineBtn.setTextColor(Color.WHITE);
				mineBtn.setBackgroundDrawable(null);
			}
			if (onlineBtn != null) {
				onlineBtn.setTextColor(getResources().getColor(R.color.tittle_text_color_normal));
				onlineBtn.setBackgroundDrawable(null);
			}
			if (crBtn != null) {
				crBtn.setTextColor(getResources().getColor(R.color.tittle_text_color_normal));
				crBtn.setBackgroundDrawable(null);
			}
			viewPager.setCurrentItem(PAGE_MINE, true);

			break;
		case PAGE_ONLINE:
			MusicPlayManager.getInstance(getActivity()).colseAllRingCall();
			if (mineBtn != null) {
				mineBtn.setTextColor(getResources().getColor(R.color.tittle_text_color_normal));
				mineBtn.setBackgroundDrawable(null);
			}
			if (onlineBtn != null) {
				onlineBtn.setTextColor(Color.WHITE);
				onlineBtn.setBackgroundDrawable(null);
			}
			if (crBtn != null) {
				crBtn.setTextColor(getResources().getColor(R.color.tittle_text_color_normal));
				crBtn.setBackgroundDrawable(null);
			}
			viewPager.setCurrentItem(PAGE_ONLINE, true);

			break;
		case PAGE_COLOR_RING:
			if (mineBtn != null) {
				mineBtn.setTextColor(getResources().getColor(R.color.tittle_text_color_normal));
				mineBtn.setBackgroundDrawable(null);
			}
			if (onlineBtn != null) {
				onlineBtn.setTextColor(getResources().getColor(R.color.tittle_text_color_normal));
				onlineBtn.setBackgroundDrawable(null);
			}
			if (crBtn != null) {
				crBtn.setTextColor(Color.WHITE);
				crBtn.setBackgroundDrawable(null);
			}
			viewPager.setCurrentItem(PAGE_COLOR_RING, true);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds each page view on first request and caches it in mainViewMaps; a view whose soft
	 * reference has been cleared is built again.
	 */
	class MainViewPagerAdapter extends PagerAdapter {
		
		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			return MAIN_PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			switch (position) {
			// 我的界面
			case PAGE_MINE:
				// A page is rebuilt when there is no entry or the garbage collector has cleared
				// the soft reference.
				if (mainViewMaps.get(PAGE_MINE) == null || mainViewMaps.get(PAGE_MINE).get() == null) {
					MyFragment homeMain = new MyFragment(getActivity());
					mainViewMaps.put(PAGE_MINE, new SoftReference<View>(homeMain));
				}
				Constants.um_column_name = "我的";
				disMissRingSelect();

				break;
			case PAGE_ONLINE:
				if (mainViewMaps.get(PAGE_ONLINE) == null || mainViewMaps.get(PAGE_ONLINE).get() == null) {
					MusicLibraryView musicLibraryView = new MusicLibraryView(getActivity());
					// The refresh callback is taken from the new view so the delayed refresh below
					// and onPageSelected can use it.
					mSelfFresh = musicLibraryView.getmSelfFresh();
					mainViewMaps.put(PAGE_ONLINE, new SoftReference<View>(musicLibraryView));
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (mSelfFresh != null) {
								mSelfFresh.freshView();
							} else {
								System.out.println("no freshView2");
							}
						}
					}, 2000);
				}
				disMissRingSelect();
				break;
			case PAGE_COLOR_RING:
				if (mainViewMaps.get(PAGE_COLOR_RING) == null || mainViewMaps.get(PAGE_COLOR_RING).get() == null) {
					ColorRing_MusicView crView = new ColorRing_MusicView(getActivity());
					callBackFreshRing = crView.getCallBackFreshRing();
					mainViewMaps.put(PAGE_COLOR_RING, new SoftReference<View>(crView));
				} 

				Constants.um_column_name = "彩铃";
				break;
			}

			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			View view = mainViewMaps.get(position).get();
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the container but stays in mainViewMaps for reuse on the next
			// instantiateItem.
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	};

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case PAGE_MINE:
			setMainTabSelected(PAGE_MINE);
			Constants.um_column_name = "我的";
			CountlyAgent.onEvent(getActivity(), "page_my", "page_my");
			break;
		case PAGE_ONLINE:
			if (mSelfFresh != null) {
				mSelfFresh.freshView();
			} else {
				System.out.println("no freshView");
			}
			setMainTabSelected(PAGE_ONLINE);
			Constants.um_column_name ="乐库";
			break;
		case PAGE_COLOR_RING:
			if(callBackFreshRing != null){
				callBackFreshRing.freshView();
			}
			setMainTabSelected(PAGE_COLOR_RING);
			Constants.um_column_name ="彩铃";
			MobclickAgent.onEvent(getActivity(), "page_tab", "彩铃");
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pager and adapter are released when the fragment is destroyed.
		viewPager = null;
		mMainViewPagerAdapter = null;
	}

	/**
	 * If the color ring page has not been built, or its reference is cleared, the lookup throws;
	 * the catch prints it, so the call does nothing.
	 */
	public void disMissRingSelect() {
		try {
			ColorRing_MusicView crView = (ColorRing_MusicView) mainViewMaps.get(PAGE_COLOR_RING).get();
			crView.disMissSeletLL();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
