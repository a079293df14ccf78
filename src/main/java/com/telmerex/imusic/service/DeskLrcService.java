/*
 * Shows a floating lyric strip over other apps by adding an inflated layout to the WindowManager,
 * and keeps it in step with MusicPlayManager. onCreate builds the window and registers play-model,
 * play-status and screen-state listeners, each of which ends in setLrc or a visibility change.
 * setLrc loads the lyric and restarts a handler loop that pushes the playback position into the
 * lyric view every 700 ms. The strip is shown only while the app is in the background and playback
 * is started. Locking and unlocking re-add the window with a different type, persist the choice
 * and post a notification whose tap restarts the service with the opposite action, while drags
 * move the strip and short taps reveal the font settings bar.
 */
package com.telmerex.imusic.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager.PlayModelChangeListener;
import com.telmerex.imusic.service.MusicPlayManager.PlayStatusChangeListener;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.music.Status;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.lockScreen.ScreenListener;
import com.fenberen.musicplayer.lockScreen.ScreenListener.ScreenStateListener;
import com.fenberen.musicplayer.ui.WelcomeActivity;
import com.fenberen.musicplayer.view.lrc.GradientLyricView;

import java.io.File;
import java.util.UUID;

public class DeskLrcService extends Service implements OnTouchListener, OnClickListener {

	private View view;
	
	private LinearLayout topLayout;
	
	private LinearLayout setLayout;
	
	private ImageView desktopSet;
	
	private GradientLyricView lrcView;
	
	private LinearLayout attrLayout;
	
	/**
	 * Last touch position as a distance up from the bottom of the screen (winY minus raw Y),
	 * matching the bottom gravity used for wmParams.y.
	 */
	private float y;
	
	private ScreenListener screenListener;

	MusicPlayManager playManager;
	
	/**
	 * Shared by notification() and onDestroy, so clearNotification removes the notification this
	 * service posted.
	 */
	public static final int mNotificationID = 10001;
	
	/**
	 * Values of the IS_CLOCK extra: onStart unlocks on CLOCK and locks on UNCLOCK, and
	 * notification() sends CLOCK while locked, so each tap flips the state.
	 */
	public static final int CLOCK = 1;
	public static final int UNCLOCK = 2;
	public static final String IS_CLOCK = "isClock";

	//桌面歌词运行状态的标识符
	public static DeskLrcService instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();

		// Screen size is read once; winY places the window halfway up and converts raw touch Y
		// into a distance from the bottom.
		winX = dm.widthPixels;
		winY = dm.heightPixels;

		// Inflated with no parent because the view becomes the root of its own overlay window.
		view = LayoutInflater.from(this).inflate(R.layout.desktop_lrc, null);
		initView();
		playManager = MusicPlayManager.getInstance(this);
		playManager.addPlayModelChangeListener(modelChangeListener);
		playManager.addPlayStatusChangeListener(playStatusChangeListener);
		createLrcView();
		// One dp in pixels is the step for the font buttons, and the layout's default size is the
		// lower bound; display starts at 1.25 times it, e.g. default 40 px shows at 50 px.
		textSizeUnit = PhoneUtil.getInstance(this).dp2px(1);
		textSize = (int) lrcView.getTextSize();
		lrcView.setLrcTextSize((int)(textSize * 1.25));
		
		// Only acts if the settings bar is visible, so this hides it when the layout inflates it
		// visible.
		setGoneLayout(false);
		screenListener = new ScreenListener(this) ;
		screenListener.beginListener(screenStateListener);

		// Measured width is only known after the first layout pass; the listener removes itself so
		// the width is handed to the lyric view once.
		final ViewTreeObserver vto = view.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				int width  = view.getMeasuredWidth(); 
				lrcView.setViewWidth(width);
			} 
		});
		
		// Set last, so the static reference is non-null only once the window and listeners are in
		// place.
		instance = this;
	}

	private void initView() {
		topLayout = (LinearLayout)view.findViewById(R.id.desktop_layout);
		setLayout= (LinearLayout)view.findViewById(R.id.desktop_set_layout);
		setLayout.setOnTouchListener(this);
		view.findViewById(R.id.desktop_icon).setOnClickListener(this);
		view.findViewById(R.id.desktop_lock).setOnClickListener(this);
		desktopSet = (ImageView)view.findViewById(R.id.desktop_set);
		desktopSet.setOnClickListener(this);
		view.findViewById(R.id.desktop_close).setOnClickListener(this);
		lrcView = (GradientLyricView) view.findViewById(R.id.desktop_text_lrc); 
		lrcView.setOnTouchListener(this);
		
		attrLayout = (LinearLayout)view.findViewById(R.id.desktop_attr_layout);
		attrLayout.setOnClickListener(this);
		attrLayout.setVisibility(View.GONE);
		view.findViewById(R.id.desktop_font_big).setOnClickListener(this);
		view.findViewById(R.id.desktop_font_small).setOnClickListener(this);
		view.findViewById(R.id.desktop_font_blue).setOnClickListener(this);
		view.findViewById(R.id.desktop_font_orange).setOnClickListener(this);
		view.findViewById(R.id.desktop_font_write).setOnClickListener(this);
		view.findViewById(R.id.desktop_font_green).setOnClickListener(this);
		view.findViewById(R.id.desktop_font_pink).setOnClickListener(this);
	}
	
	private void createLrcView() {
		// The window type follows the persisted lock setting, so a restarted service comes back in
		// the same locked or unlocked mode.
		wm = (WindowManager) getApplicationContext().getSystemService("window");
		wmParams = new LayoutParams();

		if (SettingManager.getInstance().getDesktopLrcLockCheck(this)) {
			wmParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		} else {
			wmParams.type = LayoutParams.TYPE_PHONE;
		}
		// Not focusable keeps keys and back presses with the app underneath; not touch modal lets
		// touches outside the strip pass through.
		wmParams.flags =
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// With bottom gravity, wmParams.y is the distance from the bottom edge, e.g. 960 on a
		// 1920-pixel screen; wmParamsY mirrors it for the settings-bar shifts in onClick.
		wmParams.gravity = Gravity.BOTTOM;
		wmParams.x = 0;
		wmParams.y = winY/2;
		wmParamsY = winY/2;
		wmParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wmParams.format = 1;

		wm.addView(view, wmParams);
	}
	
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		// -1 means the intent carried no lock action, so the persisted lock state is re-applied;
		// both branches remove and re-add the window, which onCreate already added.
		int lock = intent.getIntExtra(IS_CLOCK,-1);
		if (lock == -//点击桌面歌词开关
				1) {
			if (SettingManager.getInstance().getDesktopLrcLockCheck(this)) {
				//上锁
				setLockLrc();
			}else {//解锁
				setUnLockLrc();
			}
		}else if (lock == CLOCK) {//解锁
			setUnLockLrc();
		}else if (lock == UNCLOCK) {//上锁
			setLockLrc();
		} 

		// Refreshes the lyric on every start command, since a start may arrive while a song is
		// already playing.
		setLrc(playManager.getPlayModel());
	}

	/**
	 * Each message updates the lyric position and queues the next one 700 ms later, so the loop
	 * runs until removeMessages(0) in setLrc or onDestroy; while the app is in the foreground each
	 * tick also hides the strip and its settings bar.
	 */
	private Handler lrcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			lrcView.setMusicTime(playManager.getCurrentPostion());
			lrcHandler.sendEmptyMessageDelayed(0, 700);  

			if (!AppUtils.isAppAtBackground) {
				setGoneLayout(false);
				view.setVisibility(View.GONE);
			}
		}
	};

	PlayModelChangeListener modelChangeListener = new PlayModelChangeListener() {

		@Override
		public void playModelChange(PlayModel playModel) {
			setLrc(playModel);
		}
	};

	PlayStatusChangeListener playStatusChangeListener = new PlayStatusChangeListener() {

		@Override
		public void playStatusChange(Status status) {
			// Any status other than started, or the app being in the foreground, hides the strip.
			if (status != Status.started || !AppUtils.isAppAtBackground) {
				view.setVisibility(View.GONE);
			}else {
				view.setVisibility(View.VISIBLE);
			}
		}
	};

	//设置歌词
	private void setLrc(PlayModel playModel) {
		// A missing play model or lyric hides the strip instead of showing stale text.
		if (null != lrcView) {
			if (null != playManager && null != playModel && null != playModel.lrc) {						

				lrcView.getLyricParser().setOffset(playManager.getPlayModelLrcOffset());
				lrcView.setMusicTime(playManager.getCurrentPostion());

				if (AppUtils.isAppAtBackground && playManager.getPlayStatus() == Status.started) {
					if (AppUtils.isAppAtBackground) {
						view.setVisibility(View.VISIBLE);
					}
				}else {
					view.setVisibility(View.GONE);
				}

				// A lyric held as a File is parsed from the file; any other object is passed as
				// its string form.
				Object lrc = playModel.lrc;
				if ( lrc instanceof File) {
					lrcView.setLyric((File) lrc);
				} else {
					lrcView.setLyric( lrc.toString());
				}
				// 只保留一个刷新循环
				lrcHandler.removeMessages(0);
				// The first tick runs at once rather than after 700 ms, so the new lyric jumps to
				// the current position immediately.
				lrcHandler.sendEmptyMessage(0); 
			}else {
				view.setVisibility(View.GONE);
			}
		}
	}

	private void updateViewPosition(float y) {
		int y_show;
		// wmParamsY is kept equal to the window's y so later relative moves in onClick start from
		// the current position.
		wmParamsY = y_show = (int)y;
		wmParams.y = y_show;
		wm.updateViewLayout(view, wmParams);
	}

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	int winX;
	int winY;	

	@Override
	public void onDestroy() {
		// The loop is stopped and listeners removed before the view leaves the window manager, so
		// no callback touches a removed view.
		lrcHandler.removeMessages(0);
		playManager.removePlayModelChangeListener(modelChangeListener);
		playManager.removePlayStatusChangeListener(playStatusChangeListener);
		wm.removeView(view);
		AppUtils.clearNotification(mNotificationID);
		if (screenListener != null) {
			screenListener.unregisterListener();
			screenListener = null;
		}
		instance = null;
		super.onDestroy();
	}

	private int wmParamsY = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Time of the last ACTION_DOWN; moves and taps are told apart by a 120 ms threshold.
	 */
	private long delayTime = 0;//防止过快滑动
	private int textSizeUnit = 0;
	private int textSize = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isMove = false;
		// E.g. on a 1920-pixel screen a touch at raw Y 1500 gives y 420, and the move step centres
		// the strip on the finger at 420 minus half the touched view's height.
		y = winY - event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			delayTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE: 
			// Movement is ignored for the first 120 ms so a quick tap does not shift the strip.
			if (System.currentTimeMillis() - delayTime > 120) {
				setGoneLayout(false);
				updateViewPosition(y - v.getHeight()/2);
			}
			break;
		case MotionEvent.ACTION_UP: 
			// A release within 120 ms of the press counts as a tap and reveals the settings bar.
			if (System.currentTimeMillis() - delayTime < 120) {
				setGoneLayout(true);
			}else {
				if (isMove) {
					setGoneLayout(false);
					updateViewPosition(y - v.getHeight()/2);
				}
				break;
			}
		}
		// Returning true consumes every event on the lyric view and settings bar, so no click
		// fires on them.
		return true;
	}

	/**
	 * Checks current visibility first so repeated calls are no-ops; hiding uses INVISIBLE for the
	 * bar, keeping its space, and also collapses the font panel.
	 */
	private void setGoneLayout(boolean isVisible) {
		if (isVisible) {//显示设置窗口
			if (setLayout.getVisibility() != View.VISIBLE) {
				topLayout.setBackgroundColor(Color.argb(96, 32, 32, 32));
				setLayout.setVisibility(View.VISIBLE);
				desktopSet.setImageResource(R.drawable.desk_site_nor);
			}

		} else {
			if (setLayout.getVisibility() == View.VISIBLE) {
				topLayout.setBackgroundColor(Color.TRANSPARENT);
				setLayout.setVisibility(View.INVISIBLE);
				attrLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.desktop_icon://返回应用程序
			Intent intent = new Intent(this,WelcomeActivity.class);
			// A new task flag is needed because the activity is started from a Service context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			view.setVisibility(View.GONE);
			break;
		case R.id.desktop_lock://上锁	
			setLockLrc();
			break;
		case R.id.desktop_set://字体设置
			// Opening the font panel lowers the window by the settings bar's height; closing
			// raises it by the panel's height before the panel is collapsed.
			if (attrLayout.getVisibility() == View.GONE) {
				attrLayout.setVisibility(View.VISIBLE);
				updateViewPosition(wmParamsY - setLayout.getHeight());
				desktopSet.setImageResource(R.drawable.desk_site_sel);
			}else {
				updateViewPosition(wmParamsY + attrLayout.getHeight());
				attrLayout.setVisibility(View.GONE);
				desktopSet.setImageResource(R.drawable.desk_site_nor);
			}
			break;
		case R.id.desktop_close://关闭
			// Stopping the service runs onDestroy, which removes the window and notification; the
			// open flag is persisted off so the strip stays closed.
			Intent serviceStop = new Intent();
			serviceStop.setClass(this, DeskLrcService.class);
			stopService(serviceStop);
			Toast.makeText(getApplicationContext(), "桌面歌词已关闭, 可在设置中打开", Toast.LENGTH_SHORT).show();
			SettingManager.getInstance().setDesktopLrcOpenCheck(this, false);
			break;

		case R.id.desktop_font_big://字体放大
			int size = (int) lrcView.getTextSize();
			// Grows by one dp while below 1.5 times the default, so the last step can pass the
			// limit, e.g. default 40, step 3: 59 becomes 62.
			if (size < textSize * 1.5) {
				lrcView.setLrcTextSize(textSizeUnit + size);
			}
			break;

		case R.id.desktop_font_small://字体缩小
			size = (int) lrcView.getTextSize();
			// Shrinks by one step but clamps to the default size, so it never goes below it.
			if (size >= textSize + textSizeUnit) {
				lrcView.setLrcTextSize(size - textSizeUnit); 
			}else {
				lrcView.setLrcTextSize(textSize); 
			}
			break;

		case R.id.desktop_font_blue://蓝色
			lrcView.setGradientColor(-5546020, -13389847);
			break;

		case R.id.desktop_font_orange://橙色
			lrcView.setGradientColor(-700400, -219376);
			break;

		case R.id.desktop_font_write://白色
			lrcView.setGradientColor(-14108144, Color.rgb(0xFF, 0xFF, 0xFF));
			break;

		case R.id.desktop_font_green://绿色
			lrcView.setGradientColor(Color.rgb(0x20, 0xBF, 0x63), -12394543);
			break;

		case R.id.desktop_font_pink://粉色
			lrcView.setGradientColor(-2736756, -24364);
			break;
		default:
			break;
		}
	}

	private void setLockLrc() {
		// The view is removed synchronously and re-added so the window is recreated with the new
		// type; the same params keep its position.
		wm.removeViewImmediate(view);
		wmParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
		wm.addView(view, wmParams);
		SettingManager.getInstance().setDesktopLrcLockCheck(this, true);
		setGoneLayout(false);
		notification(true);
	}
	
	private void setUnLockLrc() {
		wm.removeViewImmediate(view);
		wmParams.type = LayoutParams.TYPE_PHONE;
		wm.addView(view, wmParams);
		SettingManager.getInstance().setDesktopLrcLockCheck(this, false);
		setGoneLayout(false);
		notification(false);
	}
	
	/**
	 * 显示通知栏
	 * @param isLock
	 */
	public void notification(boolean isLock) {
		int iconID;
		String tickerContent;
		String showContent;
		int clock;
		if (isLock) {//锁定
			iconID = R.drawable.desk_lock;
			tickerContent = "点击解锁迷你歌词";
			showContent = "迷你歌词已锁定";
			clock = CLOCK;
		}else {
			iconID = R.drawable.desk_unlock;
			tickerContent = "点击锁定迷你歌词";
			showContent = "迷你歌词已解锁";
			clock = UNCLOCK;
		}
		
		// Targets this service so a tap delivers the IS_CLOCK value to onStart.
		Intent intent = new Intent(this, DeskLrcService.class);
		intent.putExtra(IS_CLOCK, clock);
		// A random request code gives each call its own PendingIntent; the fixed notification id
		// makes the new notification replace the old one.
		PendingIntent pendingIntent = PendingIntent.getService(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AppUtils.showNormalNotification(this, pendingIntent, iconID, null, tickerContent, showContent, mNotificationID);
	}
	

	/**
	 * When the user unlocks the device the lyric and visibility are re-evaluated; turning the
	 * screen off hides the strip.
	 */
	private ScreenStateListener screenStateListener = new ScreenStateListener() {
		@Override
		public void onUserPresent() {
			setLrc(playManager.getPlayModel());
		}

		@Override
		public void onScreenOn() {
		}

		@Override
		public void onScreenOff() {
			view.setVisibility(View.GONE);
		}

	};

}
