/*
 * Runs the app's main screen: a fragment container with a mini player bar that mirrors the shared
 * MusicPlayManager. onCreate finds the views and registers play-model and play-status listeners
 * that post to one Handler. It also queues delayed messages that poll playback progress every 500
 * ms, run a URI action from the launching intent, fetch a loading picture and send a start report.
 * Phone-call state pauses playback and flags the manager as in a call, and onDestroy sends the
 * exit report and detaches every listener. Back and menu keys are routed through the top fragment,
 * and activity results are passed to static PaySongReLoad callbacks.
 */
package com.fenberen.musicplayer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.MusicPlayManager.PlayModelChangeListener;
import com.telmerex.imusic.service.MusicPlayManager.PlayStatusChangeListener;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserAuthorizeService;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.imusic.utils.DataConvertUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.telmerex.net.NetConfig;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.lockScreen.LockService;
import com.fenberen.musicplayer.lockScreen.ScreenListener;
import com.fenberen.musicplayer.lockScreen.ScreenListener.ScreenStateListener;
import com.fenberen.musicplayer.login.LoginUtil;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.model.CrbtInfo;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.share.weibo.ShareManager;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_Recommand;
import com.fenberen.musicplayer.ui.my.DownloadingFragment;
import com.fenberen.musicplayer.ui.my.HomeCommontService;
import com.fenberen.musicplayer.ui.my.UpdateClient;
import com.fenberen.musicplayer.ui.player.PlayerActivity;
import com.fenberen.musicplayer.util.ColourRingBussnesUtil;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.DownLoadSongUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.WXShareUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;
import com.fenberen.musicplayer.view.GifView;
import com.fenberen.musicplayer.yxapi.YXShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ly.count.android.sdk.Countly;

/**
 * Implements OnClickListener itself, so the mini player buttons and the menu's exit item all share
 * the single onClick switch keyed by view id.
 */
public class HomeMainAcitivity extends BaseActivity implements OnClickListener{

	/**
	 * Set to this activity in onCreate, but only after the layout inflates; the early restart path
	 * returns before it is assigned.
	 */
	private Context mContext;
	// main menu
	private Dialog mainMenu;
	// 应用退出时间控制变量
	private long lastClickBackKeyTime;

	/**
	 * Taken from the singleton in onCreate and set to null in onDestroy; callbacks that may fire
	 * later check it for null or catch the failure.
	 */
	private MusicPlayManager musicPlayManager;
	// Mini播放器视图
	private RelativeLayout miniPlayerZone;
	private ImageView mini_list_img;
	private ImageView miniSingerImg;
	// 歌曲名称
	private TextView songNameTextView;
	// 歌手名称
	private TextView singerTextView;
	// 歌曲的进度条
	private ProgressBar miniProgressBar;
	// 播放、暂停按钮
	private ImageView miniPlayAndPauseBtn;
	/**
	 * Shown when playback is not running; music_playingicon takes its place while playing, so
	 * exactly one of the two is visible after each state update.
	 */
	private ImageView main_music_pauseicon;
	private GifView music_playingicon;
	/**
	 * Shown instead of the play/pause button while the player is preparing or initialized.
	 */
	private GifView mini_player_loading;
	// 下一首按钮
	private ImageView miniNextBtn;
	// 播放模式改变监听器
	private PlayModelChangeListener playModelChangeListener;
	// 播放器状态改变监听器
	private PlayStatusChangeListener playStatusChangeListener;
	/**
	 * True when the launching intent carries an "isintent" extra; a back press on the main
	 * fragment then exits the app at once instead of asking for a second press.
	 */
	boolean isintent=false;
	boolean isShowLock=false;
	/**
	 * Created only when the activity is launched with the "isAddFlags" extra; it is unregistered
	 * before any re-creation and in onDestroy.
	 */
	ScreenListener screenListener ;
	/**
	 * Used only for launches over the lock screen. Turning the screen off finishes this activity,
	 * and turning it on clears LockService.isXJIntent.
	 */
	private ScreenStateListener screenStateListener = new ScreenStateListener() {
		
		@Override
		public void onUserPresent() {
			System.out.println("onUserPresent");
		}
		
		@Override
		public void onScreenOn() {
			System.out.println("onScreenOn");
			LockService.isXJIntent =false;
			
		}
		
		@Override
		public void onScreenOff() {
			System.out.println("onScreenOff");
			finish();
		}
	};
	// 所有的Fragment的对象的引用
	public List<WeakReference> fragmentList = new ArrayList<WeakReference>();
	/**
	 * Of these actions, handleIntent acts only on ACTION_GOTO_DOWNLOAD; ACTION_GOTO_ALBUM is
	 * matched and deliberately ignored.
	 */
	public static final String ACTION_GOTO_MUSIC_LIST = "action_goto_music_list";
	public static final String ACTION_GOTO_SINGER = "action_goto_singer";
	public static final String ACTION_GOTO_ALBUM = "action_goto_album";
	public static final String ACTION_GOTO_DOWNLOAD = "action_goto_download";
	
	/**
	 * Static, so it is shared by every instance. onActivityResult calls each entry in list order,
	 * and this class only reads the list, so the registrants control what is in it.
	 */
	public static List<PaySongReLoad> paySongReLoadCallBacks=new ArrayList<PaySongReLoad>();
	
	/**
	 * Registered in onCreate and removed in onDestroy. Ringing and off-hook pause through
	 * pauseNotcolseAll, show the play icon and set the phoneing flag. Idle clears the flag, and
	 * restores the pause icon only if the manager still reports that it is playing.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener(){
        public void onCallStateChanged(int state, String incomingNumber) { 
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
            	System.out.println("CALL_STATE_IDLE");
				try {
					// The catch also covers a null manager, since this callback can arrive after
					// onDestroy has cleared the field.
					if(musicPlayManager.isPlaying() ){
						miniPlayAndPauseBtn.setImageResource(R.drawable.mini_pause_selector);
						main_music_pauseicon.setVisibility(View.INVISIBLE);
				    	music_playingicon.setVisibility(View.VISIBLE);
					}
					musicPlayManager.setPhoneing(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            	System.out.println("CALL_STATE_RINGING");
            	try {
					// While ringing, the UI is touched only when the manager still exists; all
					// failures are swallowed.
					if(musicPlayManager != null){
						musicPlayManager.pauseNotcolseAll();
						miniPlayAndPauseBtn.setImageResource(R.drawable.mini_play_selector);
						musicPlayManager.setPhoneing(true);
					}
				} catch (Exception e) {
				}
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
            	System.out.println("CALL_STATE_OFFHOOK");
            	
            	musicPlayManager.pauseNotcolseAll();
				miniPlayAndPauseBtn.setImageResource(R.drawable.mini_play_selector);
				musicPlayManager.setPhoneing(true);
                break;

            }
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout throws, for example from running out of memory, the activity
		// asks for a GC, finishes and restarts through WelcomeActivity instead of carrying on with
		// no views.
		try{
		setContentView(R.layout.home_main_activity);
		}catch(Exception e){
			e.printStackTrace();
			System.gc();
			finish();
			startActivity(new Intent(this, WelcomeActivity.class));
			return;
		}
		mContext = this;
		if(getIntent() != null && getIntent().hasExtra("isintent")){
			isintent = true;
		}
		// The activity registers with the shared manager before handleIntent, because handleIntent
		// may already add a fragment.
		musicPlayManager=MusicPlayManager.getInstance(mContext);
		musicPlayManager.setActivity(this);
		Intent intent = getIntent();
		// Runs before initViews; addFragment commits allowing state loss and does not depend on
		// the mini player views.
		handleIntent(intent);
		try{
			initViews();
			// If the play button was not found, the layout is set once more; if it is still
			// missing after that, the activity restarts through WelcomeActivity rather than
			// binding listeners to null views.
			if(miniPlayAndPauseBtn == null){
				setContentView(R.layout.home_main_activity);
			}
			
			if(miniPlayAndPauseBtn == null){
				System.gc();
				finish();
				startActivity(new Intent(this, WelcomeActivity.class));
				return;
			}
			
			initEvents();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			finish();
			startActivity(intent);
		}
		try {
			// initHandler must run before initMinPlayerUI and every delayed send below, because
			// the listeners and all of these steps post through mHandler.
			initHandler();
			// 更新播放状态
			initMinPlayerUI();
			
			// Staggered start-up: the URI action and progress polling start after 1 s, the start
			// report after 2 s (and it waits another 15 s inside report), and the loading picture
			// after 3 s.
			mHandler.sendEmptyMessageDelayed(EXE_JUMP, 1000);
			
			music_playingicon.setMovieResource(R.drawable.playing);
			mini_player_loading.setMovieResource(R.drawable.player_loading);
			NetConfig.init(this);
			NetConfig.setConfig("user_authorize_service", UserAuthorizeService.class.getName(), true);
			NetConfig.setConfig("connectionTimeout", 7000, false);
			NetConfig.setConfig("socketTimeout", 7000, false);
			// Mobile network use is the inverse of the network-check setting: when getNetworkCheck
			// returns true, mobileNetworkEnable is stored as false.
			NetConfig.setConfig("mobileNetworkEnable", !SettingManager.getInstance().getNetworkCheck(this), true);
			mHandler.sendEmptyMessageDelayed(UPDATE_MUSIC_PROGRESS, 1000);
			mHandler.sendEmptyMessageDelayed(EXE_REPORTLOGIN, 2000);
			
			mHandler.sendEmptyMessageDelayed(EXE_GETLOADING, 3000);
			// 判断版本更新
			UpdateClient.getInstance().getVersionNoProgress(this);
			registPhoneListener();
			// Drops any earlier screen listener, so at most one is registered when the lock-screen
			// branch below creates a new one.
			if(screenListener!=null){
				screenListener.unregisterListener();
				screenListener =null;
			}
			// A lock-screen launch sets window flags so the activity shows over the keyguard and
			// turns the screen on, marks LockService.isXJIntent, and listens for screen-off so it
			// can finish.
			if(getIntent()!=null && getIntent().hasExtra("isAddFlags")){
				LockService.isXJIntent=true;
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				screenListener=new ScreenListener(this);
				screenListener.beginListener(screenStateListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A "url" extra opens a web page with the given title and image URL; a missing or empty
		// url is ignored.
		if(getIntent().hasExtra("url")){
			String url = getIntent().getStringExtra("url");
			String title = getIntent().getStringExtra("url_name");
			String imgUrl = getIntent().getStringExtra("imgUrl");
			if(!TextUtils.isEmpty(url))CommonData.RunToWebForLoad(this, url, title, imgUrl);
		}
	}
	/**
	 * Static, so it is shared by all instances. acquireWakeLock creates and acquires it only once,
	 * and only on API 14 or later; nothing here releases it.
	 */
	private static PowerManager.WakeLock mWakeLock;
	private  void acquireWakeLock() {
		if (mWakeLock == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				final PowerManager pm = (PowerManager) (this
						.getSystemService(Context.POWER_SERVICE));
				// A partial wake lock keeps the CPU running while the screen may be off;
				// ON_AFTER_RELEASE affects only when the screen turns off once the lock is
				// released.
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "");
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			}
		}
	}
	/**
	 * 尝试播放上次播放的歌曲
	 */
	private void playLastSong() {
		// After a 1 s delay, the current play model is resumed only when a wired headset is
		// plugged in, the manager exists and nothing is playing.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				 boolean isHeadsetOn = audioManager.isWiredHeadsetOn();
				if (isHeadsetOn && musicPlayManager != null && !musicPlayManager.isPlaying()) {
					PlayModel playModel = musicPlayManager.getPlayModel();
					if (playModel != null) {
						musicPlayManager.play(playModel);
					}
				}
			}
		}, 1000);

	}

	/**
	 * A null action does nothing; only the download action changes the UI, by pushing a
	 * DownloadingFragment with empty arguments.
	 */
	private void handleIntent(Intent intent) {
		String flag = intent.getAction();
		if (flag == null) {
			// do nothing.
		} else if (ACTION_GOTO_ALBUM.equals(flag)) {
			// 专辑页不做处理
		} else if (ACTION_GOTO_DOWNLOAD.equals(flag)) {
			Fragment fragment = new DownloadingFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			addFragment(fragment);
		}
	}

	/**
	 * findViewById returns null for ids missing from the layout; onCreate checks only
	 * miniPlayAndPauseBtn before going on.
	 */
	private void initViews() {
		miniProgressBar = (ProgressBar) findViewById(R.id.mini_progressbar);
		miniPlayAndPauseBtn = (ImageView) findViewById(R.id.mini_player_play_or_pause_btn);
		miniNextBtn = (ImageView) findViewById(R.id.mini_player_next_btn);
		miniSingerImg = (ImageView) findViewById(R.id.mini_singer_img);
		miniPlayerZone = (RelativeLayout) findViewById(R.id.mini_player);
		songNameTextView = (TextView) findViewById(R.id.mini_player_song_textview);
		singerTextView = (TextView) findViewById(R.id.mini_player_singer_textview);
		mini_list_img = (ImageView) findViewById(R.id.mini_list_img);
		music_playingicon = (GifView) findViewById(R.id.main_music_playingicon);
		mini_player_loading = (GifView)findViewById(R.id.mini_player_loading);
		main_music_pauseicon =(ImageView)findViewById(R.id.main_music_pauseicon);
		freeflow_tips3=(ImageView)findViewById(R.id.freeflow_tips3);
	}

	private void initEvents() {
		// This repeats the onCreate guard; if the button is still null after this, the
		// setOnClickListener call below throws.
		if(miniPlayAndPauseBtn == null){
			setContentView(R.layout.home_main_activity);
		}
		miniPlayAndPauseBtn.setOnClickListener(this);
		miniNextBtn.setOnClickListener(this);
		miniPlayerZone.setOnClickListener(this);
		mini_list_img.setOnClickListener(this);
		// 添加更换模式监听器
		playModelChangeListener = new PlayModelChangeListener() {

			@Override
			public void playModelChange(PlayModel playModel) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(UPDATE_MUSIC_INFO);
				}
			}
		};

		// Posts a state refresh and also switches the spinner directly: preparing or initialized
		// shows the loading GIF and hides the play/pause button, and any other status reverses
		// that.
		playStatusChangeListener = new PlayStatusChangeListener() {

			@Override
			public void playStatusChange(Status status) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(UPDATE_MUSIC_STATE);
				}
				if(status==Status.preparing||status==Status.initialized){
					mini_player_loading.setVisibility(View.VISIBLE);
					miniPlayAndPauseBtn.setVisibility(View.INVISIBLE);
				}else{
					mini_player_loading.setVisibility(View.INVISIBLE);
					miniPlayAndPauseBtn.setVisibility(View.VISIBLE);
				}
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
		musicPlayManager.addPlayStatusChangeListener(playStatusChangeListener);
		// Starts the common-data sync and the download manager only after both listeners are
		// attached to the manager.
		HomeCommontService.getInstance(this).syncExecute();
		DownloadManager.getInstance().start(this);
		
		// Tapping the tip opens the free-flow page, records is_onclick_freeflow_04 as true under
		// "freeflowtips", hides the tip and stops its animation timer.
		freeflow_tips3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				CommonData.RunToOpenFleeFlow(HomeMainAcitivity.this);
				SharedPreferencesUtil.setConfig(HomeMainAcitivity.this, "freeflowtips", "is_onclick_freeflow_04", true);
				freeflow_tips3.setVisibility(View.GONE);
				if(timer!=null)
					timer.cancel();
			}});
	}

	/**
	 * The message codes for mHandler; only the values handled in initHandler's switch have any
	 * effect when sent.
	 */
	private static final int UPDATE_MUSIC_INFO = 0;
	private static final int UPDATE_MUSIC_STATE = 1;
	private static final int UPDATE_MUSIC_PROGRESS = 2;
	private static final int CHECK_APP_UPDATE = 100;
	private static final int EXE_JUMP = 102;
	private static final int EXE_REPORTEXIT = 104;
	private static final int EXE_REPORTLOGIN = 103;
	private static final int EXE_GETLOADING = 105;
	private Handler mHandler;

	/**
	 * new Handler() binds to the looper of the calling thread; it is called from onCreate and
	 * onNewIntent, which both run on the main thread.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_MUSIC_INFO:
					updateMusicInfo();
					break;
				case UPDATE_MUSIC_STATE:
					updateMusicState();
					break;
				// Progress polling reschedules itself every 500 ms for the life of the activity;
				// onDestroy stops it by clearing all messages on mHandler.
				case UPDATE_MUSIC_PROGRESS:
					updateMusicProgress();
					mHandler.sendEmptyMessageDelayed(UPDATE_MUSIC_PROGRESS, 500);
					break;
				case EXE_JUMP:
					jumpAction();
				case EXE_GETLOADING:
					getLoadPic();
					break;	
				case EXE_REPORTLOGIN:
					report(1);
					break;
				case EXE_REPORTEXIT:
					report(0);
					break;
				}
			}
		};
	}
	/**
	 * Requests the loading picture with a fixed category id, and stores the raw response under
	 * "loading_ad" in the "loading_dpic_config" prefs only when the HTTP status is 200 and
	 * JsonParser reports success. On any failure the previously stored value is kept.
	 */
	private void getLoadPic(){
		Map<String, String> segmentation = new HashMap<String, String>();
		segmentation.put("categoryId", "482");
		ImusicApplication.getInstance().getController().GetLoadingPic(segmentation, new OnHttpPostListener(){

			@Override
			public void onHttpRespondContent(int responseCode, int statusCode,
					String msg) {
				try{
					if(statusCode==200 && JsonParser.isSuccessResult(msg)){
						SharedPreferences sharedata = getSharedPreferences("loading_dpic_config", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedata.edit();
						editor.putString("loading_ad", msg);
						editor.commit();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}

			// Network exceptions are ignored, so a failed fetch leaves no trace beyond the stale
			// stored value.
			@Override
			public void onException(int responseCode, Exception e) {
				
				
			}});
	}

	/**
	 * Fills the bar right after the handler exists, so it shows the current song, position and
	 * play state before the first listener event arrives.
	 */
	private void initMinPlayerUI() {
		updateMusicInfo();
		updateMusicProgress();
		updateMusicState();
	}

	/**
	 * Shows the current play model's song and singer, with a placeholder when the singer name is
	 * empty. With no model, it shows the welcome string and a fixed app label.
	 */
	public void updateMusicInfo() {
		PlayModel playModel = null;
		try{
			 if(musicPlayManager != null){
				 playModel = musicPlayManager.getPlayModel();
			 }
		}catch(Exception e){
			e.printStackTrace();
		}
		if (playModel != null) {
			songNameTextView.setText(playModel.musicName);
			if(TextUtils.isEmpty(playModel.songerName)){
				singerTextView.setText("未知");
			}else{
				singerTextView.setText(playModel.songerName);
			}
		} else {
			// 无音乐, 把默认值显示为欢迎语。
			songNameTextView.setText(getResources().getString(R.string.welcome_use_tips));
			singerTextView.setText("中兴音乐");
		}
	}

	/**
	 * The pause icon appears only while playing and not in a call, so a call that pauses playback
	 * shows the play icon even if the player state lags behind.
	 */
	private void updateMusicState() {
		// 更新播放暂停button的状态
		if (musicPlayManager != null) {
			try{
				if (musicPlayManager.isPlaying() && !musicPlayManager.isPhoneing()) {
					miniPlayAndPauseBtn.setImageResource(R.drawable.mini_pause_selector);
					main_music_pauseicon.setVisibility(View.INVISIBLE);
					music_playingicon.setVisibility(View.VISIBLE);
				} else {
					miniPlayAndPauseBtn.setImageResource(R.drawable.mini_play_selector);
					main_music_pauseicon.setVisibility(View.VISIBLE);
					music_playingicon.setVisibility(View.INVISIBLE);
				}
			}catch (OutOfMemoryError e) {  
				// An OutOfMemoryError while loading the button images is caught, and garbage
				// collection and finalization are requested instead of crashing.
				e.printStackTrace();
				System.gc();
				System.runFinalization();          
			} 
		}
	}

	/**
	 * 更新进度条,ui的进度采用轮询的方式update
	 */
	private void updateMusicProgress() {
		if (musicPlayManager != null) {
			int duration = musicPlayManager.getDuration();
			int currentProgress = musicPlayManager.getCurrentPostion();
			if (miniProgressBar != null) {
				try{
					miniProgressBar.setMax(duration);
					miniProgressBar.setProgress(currentProgress);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clearing the timestamp makes the next back press on the main fragment count as a first
		// press again.
		lastClickBackKeyTime = 0L;
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every time the activity leaves the foreground, the manager is told to close all ring
		// calls.
		MusicPlayManager.getInstance(mContext).colseAllRingCall();
	}

	@Override
	protected void onDestroy() {
		if(screenListener!=null){
			screenListener.unregisterListener();
			screenListener =null;
		}
		report(0);
		unRegistPhoneListener();
		HeadsetUtil.unregistAllMediaButtonStateListener();
		if (playModelChangeListener != null) {
			MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(playModelChangeListener);
		}
		if (miniSingerImg != null) {
			// This uses the field before it is set to null below, so the image view is detached
			// from the manager first.
			musicPlayManager.removePicImageView(miniSingerImg);
		}
		if (playStatusChangeListener != null) {
			MusicPlayManager.getInstance(mContext).removePlayStatusChangeListener(playStatusChangeListener);
		}
		musicPlayManager = null;
		playModelChangeListener = null;
		playStatusChangeListener = null;
		if(timer!=null) timer.cancel();
		if(mHandler!=null) mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Closes any open menu, inflates main_menu into a full-width dialog 75 dp high at the bottom
	 * of the screen, and records it in mainMenu only if it was actually shown.
	 */
	private void showMainMenu() {
		// 如果当前有菜单显示，则先关闭
		closeMainMenu();
		// 添加菜单
		View menuView;
		try {
			menuView = View.inflate(mContext, R.layout.main_menu, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		final Dialog menuDialog = new Dialog(mContext, R.style.menudialog);
		menuDialog.setContentView(menuView);
		menuDialog.setCanceledOnTouchOutside(true);
		View menuExit = menuView.findViewById(R.id.menu_item_exit);
		menuExit.setOnClickListener(this);
		// A menu-key press inside the dialog is passed back to the activity, so onKeyUp can toggle
		// the menu closed.
		menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return dispatchKeyEvent(event);
				}
				return false;
			}
		});
		Window win = menuDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = DataConvertUtil.dip2px(mContext, 75);
		win.setAttributes(lp);
		View view = getWindow().getDecorView();
		// The dialog is not shown while the activity is finishing, because showing a window for a
		// finishing activity can fail.
		if (view != null && !isFinishing()) {
			menuDialog.show();
			mainMenu = menuDialog;
		}
	}

	/**
	 * 关闭菜单
	 */
	private void closeMainMenu() {
		// The reference is cleared only when the menu was showing; a menu dismissed some other way
		// stays referenced until the next show replaces it.
		if (mainMenu != null && mainMenu.isShowing()) {
			mainMenu.dismiss();
			mainMenu = null;
		}
	}

	/**
	 * 隐藏或显示菜单
	 */
	public void toggleMainMenu() {
		// Dismissing here keeps mainMenu set, but the next toggle sees isShowing as false and
		// builds a new menu.
		if (mainMenu == null || !mainMenu.isShowing()) {
			showMainMenu();
		} else {
			try{
				mainMenu.dismiss();
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		// 主Activity全程使用Fragment来管理titlebar

	}

	@Override
	public boolean isShowTitleBar() {
		// 主Activity全程使用Fragment来管理titlebar
		return false;
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bool = true;
		try{
			if (keyCode == KeyEvent.KEYCODE_BACK && isMenuOpen()) {
				cancelMenu();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				toggleMainMenu();
			}
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.content_fragment);
			if (fragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
				if (fragment instanceof ImusicMainFragment) {
					if (System.currentTimeMillis() - lastClickBackKeyTime > 2000L) {
						if(isintent){
							AppUtils.exitApp(this);
						}else{
							AppUtils.showToast(this, "再按一次返回到桌面");
						}
						
					} else {
						if(MusicLib_Recommand.isCanOut){
							moveTaskToBack(true);
						}
					}
					lastClickBackKeyTime = System.currentTimeMillis();
					return true;
				} else {
					// Fragments here are added without a back stack, so back "pops" by removing
					// whichever fragment findFragmentById returns for the container.
					fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached for keys not consumed above, when the container is empty, or when an exception
		// was caught.
		bool=super.onKeyUp(keyCode, event);
		return bool;
	}

	@Override
	public FragmentManager getFragmentMgr() {
		return getSupportFragmentManager();
	}

	@Override
	public void replaceCurrentFragment(Fragment fragment) {
		// Replaces only into an empty container; if any fragment is already present, the request
		// is silently ignored.
		if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void addFragment(Fragment fragment) {
		// Stacks the fragment on top without adding to the back stack; onKeyUp removes these one
		// at a time.
		getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, fragment).commitAllowingStateLoss();
	}

	@Override
	public void removeFragment(Fragment fragment) {
		// Uses a plain commit, so removing after the state has been saved throws
		// IllegalStateException, which is caught and only logged.
		try{
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Every button shares the "mini_player_click" key here, so when EventHelper.isRubbish
		// reports a repeat, taps on different buttons are dropped together.
		if (EventHelper.isRubbish(mContext, "mini_player_click", 700)) {
			return;
		}
		switch (v.getId()) {
		case R.id.mini_player:
			// When the playing list is shown, tapping the bar only closes it, because
			// isShowingPlayingInListFragment removes it; otherwise PlayerActivity opens with a
			// bottom-to-top animation.
			if (!isShowingPlayingInListFragment()) {
				Intent it = new Intent(this, PlayerActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				overridePendingTransition( R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim ); 
			}

			break;
		case R.id.mini_list_img:
			// 弹出歌曲列表
			showSelectMenuWindow();
			break;
		case R.id.mini_player_play_or_pause_btn:
			// Started pauses, paused resumes, and preparing is ignored. Any other status plays the
			// cached model, or warns when there is none.
			Status playerStatus = musicPlayManager.getPlayStatus();
			// 播放暂停事件添加
			if (playerStatus == Status.started) { // 正在播放
				musicPlayManager.pause();
				miniPlayAndPauseBtn.setImageResource(R.drawable.mini_play_selector);
			} else if (playerStatus == Status.paused) {
				musicPlayManager.rePlay();
				miniPlayAndPauseBtn.setImageResource(R.drawable.mini_pause_selector);
			} else if (playerStatus == Status.preparing) {
				// 正在准备播放时不做处理
			} else {
				// 播放最后缓存的歌曲
				PlayModel playModel = musicPlayManager.getPlayModel();
				if (playModel == null) {
					AppUtils.showToastWarn(mContext, "请选择歌曲");
				} else { // 开始播放
					musicPlayManager.play(playModel);
				}
			}
			break;

		case R.id.mini_player_next_btn:
			// 单曲循环模式下重播当前歌曲，否则播放下一首
			if (musicPlayManager.getPlayMode() == MusicPlayManager.PLAY_MODE_SINGLE) {
				try{
					musicPlayManager.play(musicPlayManager.getPlayModel());
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				musicPlayManager.playNext(false,false);
			}
			break;
		case R.id.menu_item_exit:
			AppUtils.exitApp(mContext);
			// The app exits before the menu is closed; closeMainMenu only dismisses the dialog if
			// it is still showing.
			closeMainMenu();
			break;
		}
	}
	
	/**
	 * Toggles the playing list: if it is on top it is removed, otherwise it slides in over the
	 * current fragment. An empty container leaves the call with no effect.
	 */
	public void showSelectMenuWindow() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.content_fragment);
		if (fragment != null) {
			if (fragment instanceof PlayingInListFragment) {
				fm.beginTransaction().remove(fragment).commit();
			} else {
				fragment = new PlayingInListFragment();
				addFragmentButtomToTop(fragment);
			}
		}
	}

	// 电话监听事件:
	private void registPhoneListener(){
		// Listens only for call-state changes; unRegistPhoneListener uses LISTEN_NONE to stop all
		// updates for the same listener object.
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	private void unRegistPhoneListener(){
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	/**
	 * Despite the query-style name, this also removes the playing-list fragment when it is on top,
	 * and reports whether it did so.
	 */
	private boolean isShowingPlayingInListFragment(){
		boolean is = false;
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.content_fragment);
		if(fragment != null && fragment instanceof PlayingInListFragment){
			fm.beginTransaction().remove(fragment).commit();
			is = true;
		}
		return is;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 with RESULT_OK expects a "mobile" extra. The number becomes the last user's
		// phone and account, is saved, and refreshes both membership checks; 300 ms later the user
		// is registered and the common data is synced again.
		if(requestCode== 101){
			if (resultCode == RESULT_OK) {
				Bundle bundle = null;
				bundle = data.getExtras();
				final String mobile= bundle.getString("mobile");
				ZXUser user = ZXUserUtil.getLastUser();
				user.setPhone(mobile);
				user.setAccount(mobile);
				ZXUserUtil.save(user);
				ImusicApplication.getInstance().isScbUser(ZXUserUtil.getLastUser().getPhone());
				ImusicApplication.getInstance().isHQUser(ZXUserUtil.getLastUser().getPhone());
				System.out.println("new user:"+user.toString());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginUtil.UserRegister("2", mobile);
						HomeCommontService.getInstance(HomeMainAcitivity.this).syncExecute();
					}
				}, 300);
			} 
		}
		// Results for request codes 143 to 146 are passed, with their code, to every registered
		// PaySongReLoad callback, but only on RESULT_OK.
		if ( resultCode == RESULT_OK&&(requestCode == 145 || requestCode == 144||requestCode== 146||requestCode== 143)) {
			for (PaySongReLoad callBack : paySongReLoadCallBacks) {
				callBack.CallBack(data,requestCode);
			}
		}
	
	}
	
	/**
	 * The callback for activity results of those request codes; implementations get the result
	 * intent and the request code that produced it.
	 */
	public interface PaySongReLoad{  
	    void CallBack(Intent intent,int resquestCode);  
	}  

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds a fixed marker entry before the base class saves the rest of the state.
		outState.putString("imusic", "imusic");
		super.onSaveInstanceState(outState);
	}
	
	
	
	// 响应URI
	private void jumpAction() {
		System.out.println("BaseActivity jumpAction()");
		Intent intent = getIntent();
		boolean isExe = intent.getBooleanExtra("isExeAction", false);
		if (isExe) {
			Uri uri = intent.getData();
			if (uri != null) {
				String action = uri.getQueryParameter("action");
				String resIdStr = uri.getQueryParameter("resId");
				long resId = 0;
				if (!TextUtils.isEmpty(resIdStr)) {
					resId = Long.parseLong(resIdStr);
				}
				String resTypeStr = uri.getQueryParameter("resType");
				int resType = 5;
				if (!TextUtils.isEmpty(resTypeStr)) {
					resType = Integer.parseInt(resTypeStr);
				}
				String songName = uri.getQueryParameter("songName");
				
				String singerName = uri.getQueryParameter("singerName");
				
				// Action names are matched case-insensitively; unknown actions do nothing.
				if ("crbt".equalsIgnoreCase(action)) {// 设置彩铃
					PlayModel playModel = new PlayModel();
					playModel.musicName = songName; 
					playModel.songerName = singerName;
					playModel.resID = resId;
					// The ring flow needs the id both as a number and as a string content id.
					playModel.contentId = resId+"";
					
					setRing(playModel, this);
				} else if ("play".equalsIgnoreCase(action)) {// 试听
					PlayModel playModel = new PlayModel();
					playModel.resID = resId;
					playModel.musicType =0;
					playModel.type = resType;
					playModel.musicName =songName; 
					playModel.songerName = singerName;
					MusicPlayManager.getInstance(getApplicationContext()).play(playModel);				
				} else if ("share_music".equalsIgnoreCase(action)) {// 分享音乐
					ShareManager.showShareDialog(this, resId, resType, songName, singerName);
				} else if ("share_web".equalsIgnoreCase(action)) {// 分享网页
					String title = uri.getQueryParameter("title");
					String content = uri.getQueryParameter("content");
					String webUrl = uri.getQueryParameter("webUrl");
					String picUrl = uri.getQueryParameter("picUrl");
					String shareType = uri.getQueryParameter("shareType");
					// All four fields must be non-empty. shareType "1" and "2" go to WXShareUtil
					// with a last argument of 1 and 0, "3" and "4" go to YXShareUtil with 0 and 1,
					// and any other shareType does nothing.
					if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(webUrl)&&!TextUtils.isEmpty(picUrl)){
						if ("1".equals(shareType)) {
							if(!WXShareUtil.getWXAPI(mContext).isWXAppInstalled()){
								AppUtils.showToast(mContext, "未安装微信客户端");
							}else{
								WXShareUtil.shareAlbum(mContext, webUrl, title, content, picUrl, 1);
							}
						} else if ("2".equals(shareType)) {// 分享到微信好友
							if(!WXShareUtil.getWXAPI(mContext).isWXAppInstalled()){
								AppUtils.showToast(mContext, "未安装微信客户端");
							}else{
								WXShareUtil.shareAlbum(mContext, webUrl, title, content, picUrl, 0);
							}
						} else if ("3".equals(shareType)) {// 分享到易信好友
							if(!YXShareUtil.getAPI(mContext).isYXAppInstalled()){
								AppUtils.showToast(mContext, "未安装易信客户端");
							}else{
								YXShareUtil.shareAlbum(mContext, webUrl, title, content, picUrl, 0);
							}
						} else if ("4".equals(shareType)) {// 分享到易信朋友圈
							if(!YXShareUtil.getAPI(mContext).isYXAppInstalled()){
								AppUtils.showToast(mContext, "未安装易信客户端");
							}else{
								YXShareUtil.shareAlbum(mContext, webUrl, title, content, picUrl, 1);
							}
						}
					}else{
						AppUtils.showToast(mContext, "当前页面不支持分享");
					}
				} else if ("down_music".equalsIgnoreCase(action)) {
					
					// A download needs only the content id and display names; the other model
					// fields keep their defaults.
					PlayModel downloadInfo = new PlayModel();
					downloadInfo.contentId = resId+"";
					downloadInfo.musicName = songName;
					downloadInfo.songerName = singerName;
					DownLoadSongUtil.download(this, downloadInfo);
				}
			}
		}
	}

	/**
	 * Holds the id returned by showProgressDialog, so the async callbacks can close that dialog; a
	 * second setRing before a callback replaces the id.
	 */
	String getRingInfo="";
	/**
	 * A resID of 0 with musicType 1 is refused. Next, a missing account opens the login prompt and
	 * a missing phone opens the bind prompt. The spid then chooses the flow: "003" and "002" query
	 * resources through different PlayListMenuUtil checks behind a progress dialog, "001" opens
	 * the order dialog, and other values do nothing.
	 */
	void setRing(PlayModel playModel,Activity m_context) {
		if (playModel.resID == 0 && playModel.musicType == 1) {
			AppUtils.showToast(m_context, "该歌曲不能设置彩铃");
			return;
		}
		System.out.println("spid"+ZXUserUtil.getLastUser().getSpid());
		if (ZXUserUtil.getLastUser() == null || TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
			//用户还未登录
			System.out.println("ZXUserUtil.getLastUser() "+ZXUserUtil.getLastUser());
			DialogUtil.showGoToLogin(m_context);
		}else{
			//已登录
			//手机未绑定
			if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())){
				DialogUtil.showGoBindPhone(m_context);
			}else{
				if (ZXUserUtil.getLastUser().getSpid().equals("003")) {//联通标识
					getRingInfo = DialogManager.showProgressDialog(m_context, "正在查询彩铃信息，请稍后...", null);
					// Both callbacks close the progress dialog first; on success, the third-party
					// page opens with the CRBT info and the same spid.
					PlayListMenuUtil.checkIsHasResourceLT(3, playModel, new PlayListMenuUtil.ActionCallBack() {
						
						@Override
						public void excuteNoResource(String text) {
							DialogManager.closeDialog(getRingInfo);
							AppUtils.showToast(m_context, text);
						}
						
						@Override
						public void excuteHasResource(CrbtInfo resId) {
							DialogManager.closeDialog(getRingInfo);
							PlayListMenuUtil.goToThirePartAct(m_context, resId, playModel, "003");
						}
					});
				}else if (ZXUserUtil.getLastUser().getSpid().equals("002")) {//移动标识
					getRingInfo = DialogManager.showProgressDialog(m_context, "正在查询彩铃信息，请稍后...", null);
					PlayListMenuUtil.checkIsHasResourceSong(2, playModel, new PlayListMenuUtil.ActionCallBack() {
						
						@Override
						public void excuteNoResource(String text) {
							DialogManager.closeDialog(getRingInfo);
							AppUtils.showToast(m_context, text);
						}

						@Override
						public void excuteHasResource(CrbtInfo resId) {
							DialogManager.closeDialog(getRingInfo);
							PlayListMenuUtil.goToThirePartAct(m_context, resId, playModel, "002");
						}
					});
				}
				else if (ZXUserUtil.getLastUser().getSpid().equals("001")) {//电信标识
					DialogUtil.showOrderRingDialog(m_context, playModel, new CommonTextDialog.DialogOrderingCallBack() {
						@Override
						public void callBackOk(ColourRingProduct mColourRingProduct) {
							System.out.println("mColourRingProduct.mdmcMusicId:"+mColourRingProduct.mdmcMusicId);
							System.out.println("mColourRingProduct.mdmcId:"+mColourRingProduct.mdmcId);
							try {
								if(!TextUtils.isEmpty(mColourRingProduct.mdmcMusicId))
									playModel.resID = Long.parseLong(mColourRingProduct.mdmcMusicId);
								if(!TextUtils.isEmpty(mColourRingProduct.mdmcId))
									playModel.coloringID =mColourRingProduct.mdmcId;
							}catch (Exception e){
								e.printStackTrace();
							}
							ColourRingBussnesUtil.purchaseCRBT(m_context, playModel);
						}

						@Override
						public void callBackCancel() {

						}
					});
				}else if (ZXUserUtil.getLastUser().getSpid().equals("002")) {
					DialogUtil.showGoBindPhone(m_context);
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("BaseActivity onNewIntent()");
		handleIntent(intent);
		setIntent(intent);
		if (mHandler == null) {
			initHandler();
		}
		mHandler.sendEmptyMessageDelayed(EXE_JUMP, 100);
	}
	private ImageView freeflow_tips3;
	/**
	 * Shows the tip and starts the timer only when none is running, ticking every second after a 1
	 * s delay; scheduling failures are caught and logged.
	 */
	public void beginFreeFlowAnim(){
		freeflow_tips3.setVisibility(View.VISIBLE);
		try{
			if(timer==null){
				timer =new Timer();
				timer.schedule(task, 1000, 1000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Counts timer ticks; it is reset to 0 only when the tip auto-hides at the 20th tick.
	 */
	int timeFlag=0;
	Timer timer=null;
	/**
	 * Ticks 1 to 7 play the scale animation on the tip. Tick 20 cancels the timer, resets the
	 * count and hides the tip, so with 1 s ticks the tip disappears about 21 s after it appears.
	 */
	Handler handlerTimerTask = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("handlerTimerTask");
		    	timeFlag++;
			if(timeFlag==20){//20秒后自动消失
				if(timer!=null){
					timer.cancel();
					timer =null;
					timeFlag=0;
				}
				 freeflow_tips3.setVisibility(View.GONE);
			}else if(freeflow_tips3!= null&&timeFlag<8)
				freeflow_tips3.startAnimation(AnimationUtils.loadAnimation(HomeMainAcitivity.this,R.anim.scare_anim));
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs on the Timer's own thread, so it only posts a message, and the animation and visibility
	 * work happens on handlerTimerTask's thread.
	 */
	TimerTask task =new TimerTask(){
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handlerTimerTask.sendMessage(message);
		}};
		
	/**
	 * Flag 1 builds and sends a start event 15 s later through mHandler, so onDestroy's queue
	 * clear cancels it if it has not run yet. Any other flag sends an exit event at once, and
	 * skips it when the "sid" config is 0.
	 */
	void report(int flag){
		System.out.println("执行了行为反馈，flag："+flag);
		 if(flag==1){
				if(mHandler!=null)mHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						try {
							Map<String, String> segmentation = new HashMap<String, String>();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
							Date curDate = new Date(System.currentTimeMillis());//获取当前时间          
							String now = formatter.format(curDate);  
							segmentation.put("start_time", now+"");
							ZXUser users = ZXUserUtil.getLastUser();
							if(ZXUserUtil.isLogin()){
								segmentation.put("phone", !TextUtils.isEmpty(users.getPhone())?users.getPhone():"Unknown");
								String imis = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMSI();
								segmentation.put("imsi", !TextUtils.isEmpty(imis)?imis:"Unknown");
								segmentation.put("user_id", !TextUtils.isEmpty(users.getUserId()+"")?users.getUserId()+"":"Unknown");
								segmentation.put("encrypted_user_name", !TextUtils.isEmpty(users.getNickName())?users.getNickName():"Unknown");
								String IMEI = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMEI();
								// SID is made from IMEI, IMSI and phone joined by underscores; the
								// session is that SID plus the timestamp, saved so the exit report
								// can send it back.
								String sid = IMEI+"_"+imis+"_"+users.getPhone();
								segmentation.put("SID", sid);
								String session =sid+now;
								SharedPreferencesUtil.setConfig(HomeMainAcitivity.this, "Countly", "session", session);
								if(ZXUserUtil.getLastUser().isHQuser())
									segmentation.put("user_member", "1");
								else
									segmentation.put("user_member","0");
							}else{
								segmentation.put("phone", "Unknown");
								String imis = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMSI();
								segmentation.put("imsi", !TextUtils.isEmpty(imis)?imis:"Unknown");
								segmentation.put("user_id", "Unknown");
								segmentation.put("encrypted_user_name", "Unknown");
								String IMEI = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMEI();
								String sid = IMEI+"_"+imis+"_"+"Unknown";
								segmentation.put("SID", sid);
								String session =sid+now;
								SharedPreferencesUtil.setConfig(HomeMainAcitivity.this, "Countly", "session", session);
							}
							segmentation.put("start_time", now+"");
							// Later puts replace earlier ones: imsi ends up as the raw IMSI, and
							// user_member ends up as the itingVip config value rather than the
							// login-based flag.
							segmentation.put("imsi", PhoneUtil.getInstance(HomeMainAcitivity.this).getIMSI());
							int hasVip = NetConfig.getIntConfig("itingVip", 0);
							segmentation.put("user_member", hasVip+"");
							segmentation.put("network_type", "Unkown");
							segmentation.put("ip", CountlyAgent.getLocalIpAddress());

							if(flag==1)							
								segmentation.put("start_flag", "1");
							else
								segmentation.put("end_flag", "1");
							segmentation.put("total_bytes", "Unkown");
							segmentation.put("os", "android");
							segmentation.put("os_version",Build.MODEL+"");
							segmentation.put("phone_model", Build.VERSION.RELEASE+"");
							segmentation.put("manufacturer", Build.MANUFACTURER+"");
							segmentation.put("platform", "android");
							segmentation.put("app_platform", "android");
							segmentation.put("app_name", "中兴播放器");
								try
								{
									// Package and device lookups are wrapped separately, so a
									// failure there still lets the event be recorded with the
									// fields collected so far.
									String app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
									if(TextUtils.isEmpty(app_version)) app_version="Unknown";
									segmentation.put("app_version", app_version);
									segmentation.put("imei",  "" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
									String channel_id = CountlyAgent.getChannel(HomeMainAcitivity.this);
									if(TextUtils.isEmpty(channel_id)) channel_id="Unknown";
									segmentation.put("channel_id",channel_id);
								} catch (Exception e){
									e.printStackTrace();
								}
								Countly.sharedInstance().recordEventForLogin("new_ZTE", segmentation, 1, 1.0);
						}catch(Exception e){
							e.printStackTrace();
						}
					}}, 15000);
		}else{
			try{
							// The exit report is sent only once a non-zero sid is configured; that
							// number later replaces the composite SID built below.
							int sid =NetConfig.getIntConfig("sid",0);
							if(sid==0)return;
							Map<String, String> segmentation = new HashMap<String, String>();
							ZXUser users = ZXUserUtil.getLastUser();
							if(ZXUserUtil.isLogin()){
								segmentation.put("phone", !TextUtils.isEmpty(users.getPhone())?users.getPhone():"Unknown");
								String imis = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMSI();
								segmentation.put("imsi", !TextUtils.isEmpty(imis)?imis:"Unknown");
								segmentation.put("user_id", !TextUtils.isEmpty(users.getUserId()+"")?users.getUserId()+"":"Unknown");
								segmentation.put("encrypted_user_name", !TextUtils.isEmpty(users.getNickName())?users.getNickName():"Unknown");
								String IMEI = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMEI();
								String sid1 = IMEI+"_"+imis+"_"+users.getPhone();
								segmentation.put("SID", sid1);
								if(ZXUserUtil.getLastUser().isHQuser())
									segmentation.put("user_member", "1");
								else
									segmentation.put("user_member","0");
							}else{
								segmentation.put("phone", "Unknown");
								String imis = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMSI();
								segmentation.put("imsi", !TextUtils.isEmpty(imis)?imis:"Unknown");
								segmentation.put("user_id", "Unknown");
								segmentation.put("encrypted_user_name", "Unknown");
								String IMEI = PhoneUtil.getInstance(HomeMainAcitivity.this).getIMEI();
								String sid1 = IMEI+"_"+imis+"_"+"Unknown";
								segmentation.put("SID", sid1);
							}
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
							Date curDate = new Date(System.currentTimeMillis());//获取当前时间          
							String now = formatter.format(curDate);  
							// Reads back the session saved by the start report, or an empty string
							// when no start report has run for logged-in or anonymous users.
							String session = SharedPreferencesUtil.getStringConfig(HomeMainAcitivity.this, "Countly", "session", "");
							segmentation.put("session",session);
							segmentation.put("SID", sid+"");
							segmentation.put("start_time", now+"");
							segmentation.put("imsi", PhoneUtil.getInstance(HomeMainAcitivity.this).getIMSI());
							int hasVip = NetConfig.getIntConfig("itingVip", 0);
							segmentation.put("user_member", hasVip+"");
							segmentation.put("network_type", "Unkown");
							segmentation.put("ip", CountlyAgent.getLocalIpAddress());
							if(flag==1)
								segmentation.put("start_flag", "1");
							else
								segmentation.put("end_flag", "1");
							segmentation.put("total_bytes", "Unkown");
							segmentation.put("os", "android");
							segmentation.put("os_version",Build.MODEL+"");
							segmentation.put("phone_model", Build.VERSION.RELEASE+"");
							segmentation.put("manufacturer", Build.MANUFACTURER+"");
							segmentation.put("platform", "android");
							segmentation.put("app_platform", "android");
							segmentation.put("app_name", "中兴播放器");
							try
							{
								String app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
								if(TextUtils.isEmpty(app_version)) app_version="Unknown";
								segmentation.put("app_version", app_version);
								segmentation.put("imei",  ""+((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
								segmentation.put("channel_id",CountlyAgent.getChannel(HomeMainAcitivity.this));
							} catch (Exception e){
								e.printStackTrace();
							}
							Countly.sharedInstance().recordEventForLogin("new_ZTE", segmentation, 1, 1.0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
