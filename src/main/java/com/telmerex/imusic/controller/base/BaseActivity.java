/*
 * Provides the shared screen frame for the app's activities. It builds a base layout with a title
 * container and a content container, and routes every setContentView call and fragment transaction
 * into that content container. It also owns a bottom-sheet menu inside the same layout, which
 * several show methods fill with pop, share or download rows and which slides in and out with
 * shared animations. Its lifecycle hooks bind and unbind the application auth service, report to
 * analytics, track whether the app is in the background, and finish every instance when a
 * finish-all broadcast arrives. It also sets up the pay helper, whose results come back as
 * messages on the handler, which then updates the stored user.
 */
package com.telmerex.imusic.controller.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.inapppaylib.EMPHelper;
import com.ffcs.inapppaylib.PayHelper;
import com.ffcs.inapppaylib.bean.response.BaseResponse;
import com.telmerex.imusic.service.DeskLrcService;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.skin.SystemBarTintManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.CrMenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.imusic.view.titleBar.TitleBarImpl;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.TrackModel;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.ui.player.PlayerActivity;
import com.fenberen.musicplayer.ui.player.PlaylistActivity;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.DownLoadMenuItem;
import com.fenberen.musicplayer.view.GoProductItem;
import com.fenberen.musicplayer.view.PopMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象activity
 */
public abstract class BaseActivity extends FragmentActivity implements
        IFragmentControllable {
	
	/**
	 * Log tag used when the title bar yields no view.
	 */
	public static final String TAG = "BaseActivity";
	
	private TitleBar titleBar;
	/**
	 * Listener from the most recent showMenu or showShareMenu call; cancelMenu notifies it.
	 * showDownLoadMenu leaves it unchanged, so cancelling a download menu notifies whichever
	 * listener was stored before.
	 */
	private OnMenuItemClickListener listener;
	private LinearLayout contentContainer;
	private LinearLayout titleContainer;
	private TextView menuTitle;
	private TextView cr_singer_name;
	private LinearLayout menuItemLayout;
	/**
	 * Full-screen menu overlay; its visibility is the menu's open state, as read by isMenuOpen.
	 */
	protected View functionMenu;
	protected View menuLayout;
	protected View menuBlank;
	
	/**
	 * Built once in initAnimation and reused by every show and close call.
	 */
	TranslateAnimation mShowAction, mHiddenAction;
	AlphaAnimation 	bgShowAction;
	AlphaAnimation 	bgHiddenAction;
	
	/**
	 * Screen size in pixels, filled by getScreenWH during initView; addItems and addShareItems use
	 * width / 3 as the cell width.
	 */
	public int width;
	public int height;
	protected EMPHelper payHelper;

	/** 销毁应用Activity brocast */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the broadcast registered in onCreate under the finish-all action, so one
			// broadcast closes every live BaseActivity. onDestroy unregisters it.
			finish();
		}
	};
	
	public TitleBar getTitleBar () {
		return this.titleBar;
	}
	
	/**
	 * A back key release closes an open menu and consumes the event, so the activity only finishes
	 * on back when no menu is showing.
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isMenuOpen()) {
				cancelMenu();
				return true;
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	};
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets or clears only the translucent-status bit in the window flags and leaves the other
	 * flags as they are. It is called only on API 19 (KitKat) or later, where the flag exists.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	/**
	 * Order matters here. The title feature must be requested before any content is set, and the
	 * base layout must be inflated before the title and content containers can be found. The
	 * content container must also be found before a subclass calls setContentView, because the
	 * override adds views to it. The finish-all receiver is registered last and removed in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.base_activity);

		titleContainer = (LinearLayout) findViewById(R.id.title_ll);
		contentContainer = (LinearLayout) findViewById(R.id.content_ll);

		// The status bar is tinted black for the player and playlist screens and with the status
		// bar colour for every other screen.
		if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            if (this instanceof PlaylistActivity) {
				tintManager.setStatusBarTintResource(R.color.black);//通知栏所需颜色
            } else if (this instanceof PlayerActivity) {
            	tintManager.setStatusBarTintResource(R.color.black);
            } else {
				tintManager.setStatusBarTintResource(R.color.statusbar_bg);//通知栏所需颜色
            }
        }

		// Asks the subclass whether it wants a title bar. If it does, the subclass configures a
		// new TitleBarImpl, and the back icon hides the keyboard before finishing.
		if (isShowTitleBar()) {
			titleContainer.setVisibility(View.VISIBLE);
			try {
				titleBar = new TitleBarImpl(this);
				initTitleBar(titleBar);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// If TitleBarImpl's constructor threw, titleBar is still null here and this call
			// throws.
			titleBar
					.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
						@Override
						public void onBackIconClick() {
							hideInputKeyboard();
							BaseActivity.this.finish();
						}
					});
			View titleView = titleBar.getView();
			if (titleView != null) {
				titleContainer.addView(titleView);
				titleView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			} else {
				Log.d(TAG, "titleview is null when add it...");
			}

		} else {
			titleContainer.setVisibility(View.GONE);
		}
		// initView needs the base layout, which is already set; it also records the screen width
		// that menu cells rely on.
		initView();
		initAnimation();
		// The pay helper is not set up for the activity whose local class name is
		// ui.OpenFreeFlowActivity, so payHelper stays null there. Any failure during setup is only
		// printed.
		try {
			if(!getLocalClassName().equals("ui.OpenFreeFlowActivity")){
				payHelper = EMPHelper.getInstance(this);
				payHelper.init("YOUR_APP_ID", "YOUR_APP_SECRET");
				payHelper.settimeout(10*1000);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/** 销毁应用Activity */
		registerReceiver(finishReceiver, new IntentFilter("FINISH_ALL_ACTIVITY_ACTION_ZXING"));
	}
	
	/**
	 * Starts a payment for the last stored user's phone and passes the handler to receive the
	 * result. A missing user or a null payHelper ends in the catch block, so nothing is paid and
	 * no message arrives.
	 */
	public void onMonthPay(String feeId) {
		try {
			String phone = ZXUserUtil.getLastUser().getPhone();
			payHelper.pay(this, phone, "90005081", handler, "hkajsd");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The base layout goes to the real window. Any other layout is inflated and appended to the
	 * content container, so repeated calls stack views rather than replace them. An inflate
	 * failure, including OutOfMemoryError, finishes the activity.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (R.layout.base_activity != layoutResID) {
			if (contentContainer != null) {
				try {
					View view = LayoutInflater.from(this).inflate(layoutResID, null);
					contentContainer.addView(view);
					view.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
					view.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		} else {
			super.setContentView(layoutResID);
		}
	}

	/**
	 * Unlike the layout-id overload, this replaces whatever the content container holds and also
	 * paints the container white.
	 */
	@Override
	public void setContentView(View view) {
		if (contentContainer != null) {
			contentContainer.setBackgroundColor(Color.WHITE);
			
			contentContainer.removeAllViews();
			contentContainer.addView(view);
			view.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			view.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
		}
	}

	/**
	 * Appends the view to the content container and then applies the caller's layout params as
	 * given.
	 */
	@Override
	public void setContentView(View view, LayoutParams params) {
		if (contentContainer != null) {
			contentContainer.addView(view);
			view.setLayoutParams(params);
		}
	}

	/**
	 * Only toggles visibility; it never creates a title bar. Use initTitleBar() when
	 * isShowTitleBar returned false.
	 */
	public void showTitleBar() {
		if (titleContainer != null)
			titleContainer.setVisibility(View.VISIBLE);
	}

	public void hideTitleBar() {
		if (titleContainer != null)
			titleContainer.setVisibility(View.GONE);
	}

	/**
	 * Called from onCreate before the back listener is attached and before the title view is
	 * added.
	 */
	public abstract void initTitleBar(TitleBar titleBar);
	public abstract boolean isShowTitleBar();
	
	/**
	 * Quits pay, runs closeApp, which may exit the app and always waits one second, and then
	 * unregisters the finish receiver before the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		PayHelper.getInstance(this).quitPay();
		closeApp();
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
	
	/**
	 * Exits the app only if no recent task has a base component in the fixed package name that is
	 * checked below. Any match, even a stale one, keeps it running.
	 */
	public void closeApp () {
        Boolean isCloseApp = true;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RecentTaskInfo> appTask = activityManager.getRecentTasks(Integer.MAX_VALUE,
                		ActivityManager.RECENT_WITH_EXCLUDED);
        // Scans every recent task, excluded ones included, because the query passes
        // Integer.MAX_VALUE and RECENT_WITH_EXCLUDED.
        for (RecentTaskInfo old : appTask)
        {
        	if (old.baseIntent.getComponent().getPackageName().equals("com.fenberen.musicplayer")) {
        		isCloseApp = false;
        	}
        }
        
        if (isCloseApp) {
			AppUtils.exitApp(this);
        }
        
        // Blocks the calling thread for 1000 ms; when called from onDestroy, that thread is the
        // main thread.
        try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Unbinds the auth service on pause, paired with the bind in onResume, so it is bound only
	 * while an activity is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			ImusicApplication.getInstance().unBindZXAuthService();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			ImusicApplication.getInstance().bindZXAuthService();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Refreshes the singer line with the current download folder, prefixed "download
		// location:", but only while that line is visible.
		try {
			String file = FileUtils.getMusicDownloadPath(this);
			if (cr_singer_name != null && cr_singer_name.getVisibility() == View.VISIBLE) {
				cr_singer_name.setText("下载位置:"+file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	public FragmentManager getFragmentMgr() {
		return this.getSupportFragmentManager();
	}

	/**
	 * Both replace and add target content_ll, the base content container, so they sit alongside
	 * views added by setContentView.
	 */
	@Override
	public void replaceCurrentFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_ll, fragment).commit();
	}

	@Override
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_ll, fragment).commit();
	}

	/**
	 * Slides in from the bottom. The container id is content_fragment, not content_ll, so the
	 * current hierarchy must contain a view with that id or the commit fails when it runs.
	 */
	@Override
	public void addFragmentButtomToTop(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.bottom_to_top_anim,
				R.anim.top_to_bottom_anim);
		ft.add(R.id.content_fragment, fragment);
		ft.commit();

	}

	/**
	 * Same container rule as above, with right-to-left enter and exit animations.
	 */
	@Override
	public void addFragmentRightToLeft(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.right_to_left_in,
				R.anim.right_to_left_out);
		ft.add(R.id.content_fragment, fragment);
		ft.commit();
	}

	/**
	 * Commits asynchronously, like the other transactions here; the fragment is gone only after
	 * the pending transaction runs.
	 */
	@Override
	public void removeFragment(Fragment fragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.remove(fragment)
				.commit();
	}
	
	/**
	 * Clears the shared background flag before the framework start, so any code that reads it
	 * during start sees foreground.
	 */
	@Override
	protected void onStart() {
		AppUtils.isAppAtBackground = false;
		super.onStart();
	}

	/**
	 * Recomputes the shared background flag. When the app went to the background and the desktop
	 * lyrics setting is on, it starts the desktop lyrics service.
	 */
	@Override
	protected void onStop() {
		AppUtils.isAppAtBackground = AppUtils.isApplicationAtBackground(getApplicationContext());
		if (AppUtils.isAppAtBackground && SettingManager.getInstance().getDesktopLrcOpenCheck(this)) {
			Intent intent = new Intent(this, DeskLrcService.class);
			startService(intent);
		}
		
		super.onStop();
	}
	
	/**
	 * peekDecorView does not create the decor, so before the window exists, or when it has no
	 * token, nothing is done.
	 */
	void hideInputKeyboard() {
		try {
			View v = getWindow().peekDecorView();
			if (v != null && v.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Public way to add a title bar after onCreate. It makes the container visible and appends a
	 * new title view, so each call adds another title bar; exceptions are only printed.
	 */
	public void initTitleBar() {
		try {
			titleContainer.setVisibility(View.VISIBLE);
			titleBar = new TitleBarImpl(this);
			initTitleBar(titleBar);
			titleBar
					.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {

						@Override
						public void onBackIconClick() {
							hideInputKeyboard();
							BaseActivity.this.finish();
						}
					});
			View titleView = titleBar.getView();
			if (titleView != null) {
				titleContainer.addView(titleView);
				titleView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			} else {
				Log.d(TAG, "titleview is null when add it...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**菜单视图初始化**/
	private void initView() {
		
		// Every menu view comes from the base layout, so these lookups work for every subclass.
		cr_singer_name = (TextView)findViewById(R.id.cr_singer_name);
		functionMenu = findViewById(R.id.cr_menu);
		menuLayout = findViewById(R.id.cr_menu_layout);
		menuBlank = findViewById(R.id.cr_menu_blank);
		menuItemLayout = (LinearLayout) findViewById(R.id.cr_menu_item);
		menuTitle = (TextView)findViewById(R.id.cr_menu_name);
		// A null listener still marks the panel clickable, so taps on the panel are consumed and
		// never reach the blank area behind it that cancels the menu.
		menuLayout.setOnClickListener(null);
		menuBlank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelMenu();				
			}
		});
		// Must run before any menu is filled, because cell widths are width / 3.
		getScreenWH();
		initCancelView();
	}
	
	/**
	 * Shows a fixed three-item sample menu that toasts the tapped item's text or a cancel message.
	 */
	public void showTestMenu(){
		showMenu("天长地久", getMenuData(), new OnMenuItemClickListener() {

			@Override
			public void onItemClick(MenuDataItem item) {
				Toast.makeText(BaseActivity.this, item.text, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(BaseActivity.this, "取消", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Item codes 1, 3 and 4 are passed as given with the icon and label.
	 */
	private List<MenuDataItem> getMenuData(){
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.menu_ordercring, "订彩铃", 1));
		data.add(new MenuDataItem(R.drawable.menu_share, "分享", 3));
		data.add(new MenuDataItem(R.drawable.menu_delete, "删除", 4));
		return data;
	}
	
	/**
	 * Clears and hides the custom area. The show methods never do this when given a null view, so
	 * an earlier custom view stays until this is called.
	 */
	public void removeCustomView() {
		LinearLayout customView = (LinearLayout) findViewById(R.id.cr_menu_customview);
		customView.removeAllViews();
		customView.setVisibility(View.GONE);
	}
	
	/**
	 * Gives touch feedback on the cancel label by switching its text colour on press and restoring
	 * it on release or cancel.
	 */
	private void initCancelView() {
		final TextView text = (TextView) (findViewById(R.id.cr_menu_cancel));
		text.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				    ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
				    break;
				case MotionEvent.ACTION_UP:
				    ((TextView) v).setTextColor(Color.parseColor("#222222"));
				    break;
				case MotionEvent.ACTION_CANCEL:
					((TextView) v).setTextColor(Color.parseColor("#222222"));
					break;
				}
				// Returning false leaves the touch unconsumed, so the click listener set by the
				// show methods still fires.
				return false;
			}
		});
	}

	/**
	 * Acts only when the overlay is not already gone. It starts both hide animations and then
	 * hides the overlay straight away; the listener is not told.
	 */
	public void closeMenu(){
		if (functionMenu != null && functionMenu.getVisibility() != View.GONE) {
			menuLayout.startAnimation(mHiddenAction);
			functionMenu.startAnimation(bgHiddenAction);
			functionMenu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Closes the menu and then calls onCancel on the stored listener, if any.
	 */
	public void cancelMenu() {
		closeMenu();
		if (listener != null) {
			listener.onCancel();
		}
	}

	/**
	 * The shorter overloads fill in empty defaults: a null title, an empty singer name and a null
	 * custom view.
	 */
	public void showMenu(List<MenuDataItem> items,
			OnMenuItemClickListener lister) {
		showMenu(null, "", items, null, lister);
	}

	public void showMenu(CharSequence title, List<MenuDataItem> items,
			OnMenuItemClickListener lister) {
		showMenu(title, "", items, null, lister);
	}

	public void showMenu(List<MenuDataItem> items, View view,
			OnMenuItemClickListener lister) {
		showMenu(null, "", items, view, lister);
	}

	public void showMenu(CharSequence title, CharSequence singerName, 
			List<MenuDataItem> items, OnMenuItemClickListener lister) {
		showMenu(title, singerName, items, null, lister);
	}
	
	/**
	 * A null list returns without changing anything. Otherwise the method stores the listener,
	 * rebuilds the rows vertically, and shows the title and singer lines only when they are
	 * non-null and non-empty. It then adds the optional custom view, wires Cancel, and slides the
	 * panel up.
	 */
	public void showMenu(CharSequence title, CharSequence singerName, 
			List<MenuDataItem> items, View view, OnMenuItemClickListener lister) {
		if (items == null) {
			return;
		}	
		listener = lister;		
		menuItemLayout.removeAllViews();
		menuItemLayout.setOrientation(LinearLayout.VERTICAL);
		addPopItems(items, lister);		
		// Example: a null title or "" hides the title; "abc" shows it and also makes the title row
		// visible.
		if (title != null && !(title != null && title.length() == 0)) {
			menuTitle.setVisibility(View.VISIBLE);	
			menuTitle.setText(title);
			findViewById(R.id.tittle_ll).setVisibility(View.VISIBLE);
		} else {
			menuTitle.setVisibility(View.GONE);
		}
		if (singerName != null && !(singerName != null && singerName.length() == 0)) {
			cr_singer_name.setVisibility(View.VISIBLE);
			cr_singer_name.setText(singerName);
		} else {
			cr_singer_name.setVisibility(View.GONE);
		}		
	
		// A null view leaves any earlier custom view in place.
		addCustomView(view);
		findViewById(R.id.cr_menu_cancel).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				cancelMenu();				
			}
		});
		// The panel translates up from one panel-height below while the overlay fades in, both
		// over 250 ms.
		menuLayout.startAnimation(mShowAction);
		functionMenu.startAnimation(bgShowAction);
		functionMenu.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds a menu with one row per track rate. Tapping a row closes the menu and passes that
	 * track to the callback. The stored listener is not replaced.
	 */
	public void showDownLoadMenu(CharSequence title, CharSequence singerName, 
			List<TrackModel> items, View view, DownloadManager.ICallDownLoadItem callback,OnClickListener mOnClickListener) {
		if (items == null) {
			return;
		}	
		menuItemLayout.removeAllViews();
		menuItemLayout.setOrientation(LinearLayout.VERTICAL);
		addDownLoadItems(items, callback);		
		// A user who is stored but is not an HQ user gets an extra product row below the rate
		// rows. With no stored user, no row is added.
		if (ZXUserUtil.getLastUser()!=null&&!ZXUserUtil.getLastUser().isHQuser()) {
			GoProductItem item=new GoProductItem(this);
			
		    menuItemLayout.addView(item);
		}
		if (title != null && !(title != null && title.length() == 0)) {
			menuTitle.setVisibility(View.VISIBLE);	
			menuTitle.setText(title);
			findViewById(R.id.tittle_ll).setVisibility(View.VISIBLE);
		} else {
			menuTitle.setVisibility(View.GONE);
		}
		if (singerName != null && !(singerName != null && singerName.length() == 0)) {
			cr_singer_name.setVisibility(View.VISIBLE);
			cr_singer_name.setText(singerName);
		} else {
			cr_singer_name.setVisibility(View.GONE);
		}
		// A non-null click listener makes the title row tappable and shows the go_sdk_img marker;
		// with none, the marker is hidden.
		if(mOnClickListener!=null){
			findViewById(R.id.tittle_ll).setOnClickListener(mOnClickListener);
			findViewById(R.id.go_sdk_img).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.go_sdk_img).setVisibility(View.GONE);
		}
		addCustomView(view);
		findViewById(R.id.cr_menu_cancel).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				cancelMenu();				
			}
		});
		menuLayout.startAnimation(mShowAction);
		functionMenu.startAnimation(bgShowAction);
		functionMenu.setVisibility(View.VISIBLE);
	}
	/**
	 * Replaces the custom area's contents with a 1-pixel grey separator followed by the given view
	 * at full width.
	 */
	private void addCustomView(View view){
		if (view != null) {
			LinearLayout customView = (LinearLayout) findViewById(R.id.cr_menu_customview);
			customView.setVisibility(View.VISIBLE);

			customView.removeAllViews();
			View spilt = new View(this);
			spilt.setBackgroundResource(R.color.v6_gray_color);
			customView.addView(spilt, LayoutParams.MATCH_PARENT, 1);
			customView.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Horizontal row of icon cells, each one third of the screen wide. An item with neither a
	 * nonzero resource id nor an unrecycled bitmap ends the loop, so it and every later item are
	 * skipped.
	 */
	private void addItems(LinearLayout lLayout, List<MenuDataItem> items, 
			final OnMenuItemClickListener listener) {		
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (final MenuDataItem item : items) {
			CrMenuItem itemView = null;
			if (item.bmpid != 0) {
				itemView = new CrMenuItem(this, item.bmpid,item.text);
			} else if (item.bmp != null && !item.bmp.isRecycled()) {
				itemView = new CrMenuItem(this, item.bmp,item.text);
			}
			if (itemView == null) {
				break;
			}
			// The listener runs before closeMenu. If the listener opens another menu, this
			// closeMenu hides it again.
			itemView.setOnClickListener(new CrMenuItem.DoClick() {
				
				@Override
				public void onClick() {
					listener.onItemClick(item);
					closeMenu();
				}
			});
			lLayout.addView(itemView, new LinearLayout.LayoutParams(width / 3, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Same stop-at-first-unusable-item rule as addItems, but rows stack vertically in the menu.
	 */
	private void addPopItems(List<MenuDataItem> items,final OnMenuItemClickListener listener) {
		for(final MenuDataItem item : items){
			PopMenuItem itemView = null;
			if (item.bmpid != 0) {
				itemView = new PopMenuItem(this, item.bmpid,item.text);
			} else if (item.bmp != null && !item.bmp.isRecycled()) {
				itemView = new PopMenuItem(this, item.bmp,item.text);
			}
			if (itemView == null) {
				break;
			}
			// Closes first and then notifies, so a menu opened by the listener stays visible.
			itemView.setOnClickListener(new PopMenuItem.DoClick() {
				
				@Override
				public void onClick() {
					closeMenu();
					listener.onItemClick(item);										
				}
			});
			menuItemLayout.addView(itemView);
		}
	}
	
	/**
	 * Each track becomes a row labelled with its rate name, its rate type as text and its file
	 * size.
	 */
	private void addDownLoadItems(final List<TrackModel> items,final DownloadManager.ICallDownLoadItem callBack) {
		for(final TrackModel item : items){
			DownLoadMenuItem itemView = new DownLoadMenuItem(this, item.getRateName(),item.getRateType()+"",item.fileSize);
			if (itemView == null) {
				break;
			}
			itemView.setOnClickListener(new DownLoadMenuItem.DoClick() {
				
				@Override
				public void onClick(String rate) {
					closeMenu();
					callBack.callBackDown(item);										
				}
			});
			menuItemLayout.addView(itemView);
		}
	}
	
	/**
	 * Reads the default display's size in pixels into width and height; it is read only once, from
	 * initView.
	 */
	private void getScreenWH() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
	}
	
	/**
	 * The show animation moves from 1 to 0 of the panel's own height, and the hide animation moves
	 * from 0 to 1. Both fades run between fully clear and fully opaque, and every animation lasts
	 * 250 ms.
	 */
	private void initAnimation() {
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		mShowAction.setDuration(250);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		mHiddenAction.setDuration(250);
		
		bgShowAction = new AlphaAnimation(0, 1);
		bgShowAction.setDuration(250);
		
		bgHiddenAction = new AlphaAnimation(1, 0);
		bgHiddenAction.setDuration(250);
	}
	
	/**
	 * True only while the overlay is visible; closeMenu sets it to GONE directly.
	 */
	public boolean isMenuOpen() {
		return functionMenu != null
				&& functionMenu.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * With three items or fewer, this shows a single horizontal row. With more, it lays rows of up
	 * to three items vertically, each with an 8 dp top gap.
	 */
	public void showShareMenu(CharSequence title, CharSequence singerName, 
			List<MenuDataItem> items, View view, OnMenuItemClickListener lister) {
		if (items == null) {
			return;
		}
		
		listener = lister;
		menuItemLayout.removeAllViews();
		int size = items.size();
		if (size > 3) {
			menuItemLayout.setOrientation(LinearLayout.VERTICAL);
			
			// The cast assumes the item layout's parent is a FrameLayout; the 16 dp margins stay
			// set on it after this call.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuItemLayout
					.getLayoutParams();
			params.topMargin = BitmapUtil.dip2px(this, 16);
			params.bottomMargin = BitmapUtil.dip2px(this, 16);
			
			menuItemLayout.setLayoutParams(params);
			
			int lines;
			
			// Ceiling division. For example, 7 items gives 7 % 3 = 1, so lines = 7 / 3 + 1 = 3.
			if (size % 3 == 0) {
				lines = size / 3;
			} else {
				lines = (size / 3) + 1;
			}
			
			for (int i = 0; i < lines; i++) {
				LinearLayout lineLayout = new LinearLayout(this);
				// The end index is capped at size. With 7 items the slices are [0,3), [3,6) and
				// [6,7), so the last row holds one cell.
				addShareItems(lineLayout, items.subList(i * 3, (i +1) * 3 > size ? size : (i + 1) * 3), lister);
				menuItemLayout.addView(lineLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				((LinearLayout.LayoutParams)lineLayout.getLayoutParams()).topMargin = 
						BitmapUtil.dip2px(this, 8);
			}
		} else {
			
			// Unlike the other show methods, this never adds a custom view, even when one is
			// passed.
			addItems(menuItemLayout, items, lister);
		}
		
		if (title != null && !(title != null && title.length() == 0)) {
			menuTitle.setVisibility(View.VISIBLE);	
			menuTitle.setText(title);
			findViewById(R.id.tittle_ll).setVisibility(View.VISIBLE);
		} else {
			menuTitle.setVisibility(View.GONE);
		}
		if (singerName != null && !(singerName != null && singerName.length() == 0)) {
			cr_singer_name.setVisibility(View.VISIBLE);
			cr_singer_name.setText(singerName);
		} else {
			cr_singer_name.setVisibility(View.GONE);
		}		
	
		findViewById(R.id.cr_menu_cancel).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				cancelMenu();				
			}
		});
		menuLayout.startAnimation(mShowAction);
		functionMenu.startAnimation(bgShowAction);
		functionMenu.setVisibility(View.VISIBLE);
	
	}
    /**
     * Same as addItems, except that resource-id icons are created at a 72 dp size.
     */
    private void addShareItems(LinearLayout lLayout, List<MenuDataItem> items, 
			final OnMenuItemClickListener listener) {		
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (final MenuDataItem item : items) {
			CrMenuItem itemView = null;
			if (item.bmpid != 0) {
				itemView = new CrMenuItem(this, item.bmpid,item.text, BitmapUtil.dip2px(this, 72));
			} else if (item.bmp != null && !item.bmp.isRecycled()) {
				itemView = new CrMenuItem(this, item.bmp,item.text);
			}
			if (itemView == null) {
				break;
			}
			itemView.setOnClickListener(new CrMenuItem.DoClick() {
				
				@Override
				public void onClick() {
					listener.onItemClick(item);
					closeMenu();
				}
			});
			lLayout.addView(itemView, new LinearLayout.LayoutParams(width / 3, LayoutParams.WRAP_CONTENT));
		}
	}
	
    /**
     * Same as the six-argument showDownLoadMenu, but with no product row and no change to the
     * title-row click or marker.
     */
    public void showDownLoadMenu(CharSequence title, CharSequence singerName, 
			List<TrackModel> items, View view, DownloadManager.ICallDownLoadItem callback) {
		if (items == null) {
			return;
		}	
		menuItemLayout.removeAllViews();
		menuItemLayout.setOrientation(LinearLayout.VERTICAL);
		addDownLoadItems(items, callback);		
		if (title != null && !(title != null && title.length() == 0)) {
			menuTitle.setVisibility(View.VISIBLE);	
			menuTitle.setText(title);
			findViewById(R.id.tittle_ll).setVisibility(View.VISIBLE);
		} else {
			menuTitle.setVisibility(View.GONE);
		}
		if (singerName != null && !(singerName != null && singerName.length() == 0)) {
			cr_singer_name.setVisibility(View.VISIBLE);
			cr_singer_name.setText(singerName);
		} else {
			cr_singer_name.setVisibility(View.GONE);
		}		
	  
		addCustomView(view);
		findViewById(R.id.cr_menu_cancel).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				cancelMenu();				
			}
		});
		menuLayout.startAnimation(mShowAction);
		functionMenu.startAnimation(bgShowAction);
		functionMenu.setVisibility(View.VISIBLE);
	}
    
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper; payHelper.pay
	 * reports back through it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast mToast;
			BaseResponse rsp;
			switch (msg.what) {
				// On success, the last stored user is marked as an HQ user of type 1 and saved. A
				// PurchaseActivity then reloads its HQ info.
				case 292:// 支付成功
					rsp = (BaseResponse) msg.obj;
					ZXUser user = ZXUserUtil.getLastUser();
					user.setHQuser(true);
					user.setHQUserType(1);
					ZXUserUtil.save(user);
			    		try {
			    			// getLocalClassName is relative to the application package, so this
			    			// matches only the purchase screen.
			    			if (BaseActivity.this.getLocalClassName().equals("ui.PurchaseActivity")) {
			    				((PurchaseActivity)BaseActivity.this).loadHqInfo();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
			    		mToast = Toast.makeText(BaseActivity.this, "支付成功", Toast.LENGTH_SHORT);
					break;
				// Codes 293 and 294 both toast the response's own message text.
				case 293:
					 rsp=(BaseResponse) msg.obj;
					 mToast=Toast.makeText(BaseActivity.this, rsp.getRes_message(), Toast.LENGTH_SHORT);;
					break;
				case 294:
					 rsp=(BaseResponse) msg.obj;
					 mToast=Toast.makeText(BaseActivity.this, rsp.getRes_message(), Toast.LENGTH_SHORT);;
					break;
				// Any other code returns early, so mToast is always assigned before show is
				// reached.
				default:
					    return;
			}
			mToast.show();
		}
	};
	
}
