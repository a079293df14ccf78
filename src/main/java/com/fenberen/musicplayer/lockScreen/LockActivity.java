/*
 * Shows the current song over the keyguard: title, singer, a picture with a blurred copy behind
 * it, timed lyrics and previous, play/pause and next buttons. onCreate finds the views, and the
 * first onStart after it gets the shared MusicPlayManager, registers this activity for song-change
 * and status-change callbacks and fills the views. onDestroy removes those registrations. Lyric
 * highlighting comes from lrcHandler, which re-posts message 0 to itself and reads the player
 * position on each tick. Presses of the headset middle button are grouped by a 500 ms timer, and a
 * "finsh_lock_activity" broadcast closes the screen.
 */
package com.fenberen.musicplayer.lockScreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.view.ScrollOutLayout;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.telmerex.net.RequestManager;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.view.lrc.LyricView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * LockActivity class 点亮锁屏界面主类
 * 
 * 
 */
public class LockActivity extends Activity implements
		MusicPlayManager.PlayStatusChangeListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy; any broadcast with the matching action
	 * closes this screen.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			finish();
		};
	};


	private ImageView btnPlayOrPause;

	MusicPlayManager playManager;

	/**
	 * Set in onCreate so that onStart does its one-time setup only on the first start of this
	 * instance, not each time it returns from the stopped state.
	 */
	boolean isFirst = false;

	// 歌手图片(正常图)
	private ImageView songerImg;
	// 歌手图片(模糊图)
	private ImageView songerImgBak;

	/** 锁屏页歌词 */
	private LyricView lrcView;

	private TextView lockDate;

	/* 歌手 */
	private TextView songer;

	/* 歌曲 */
	private TextView songName;

	/* 分享 */
	private ImageView lockShare;

	/*************************** 耳机控制 ****************************/
	// 耳机按键计时开始标记
	private static boolean isTimerStart = false;

	/**
	 * Called by the play manager when the current song changes; the title, lyric text and singer
	 * picture are all rebuilt from the new PlayModel.
	 */
	MusicPlayManager.PlayModelChangeListener modelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
		@Override
		public void playModelChange(PlayModel playModel) {
			setSongName(playModel);
			setLrc();
			getSingerPic(playModel);
		}
	};

	private ScrollOutLayout scrollView;

	/**
	 * Filled on the worker thread in getSingerPic, then read by the runnable posted back to the
	 * main thread, which blurs it for the background view.
	 */
	Bitmap newBitmap;
	/**
	 * Created on the main thread, so runnables posted to it from the worker thread in getSingerPic
	 * run where views may be touched.
	 */
	private Handler handler = new Handler();

	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 全屏显示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 锁屏时显示并解除键盘锁
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// requestWindowFeature has to come before any content is set, so it runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		System.out.println("onCreate LockActivity");
		try {
			setContentView(R.layout.lock_screen_view);
		} catch (Exception e) {
			e.printStackTrace();
			// When inflating the layout throws, reload finishes this instance and relaunches it
			// with the same intent.
			reload();
		}

		isFirst = true;

		lockDate = (TextView) findViewById(R.id.lock_date);
		songName = (TextView) findViewById(R.id.lock_song_name);
		songer = (TextView) findViewById(R.id.lock_songer);
		lockShare = (ImageView) findViewById(R.id.lock_share);
		songerImg = (ImageView) findViewById(R.id.lock_songer_img);
		songerImgBak = (ImageView) findViewById(R.id.lock_img_background);
		lrcView = (LyricView) findViewById(R.id.lock_lrc);
		lrcView.setHighlightColor(Color.WHITE);
		lrcView.setStyle(1);
		btnPlayOrPause = (ImageView) findViewById(R.id.lock_btnPlayOrPause);

		// A failed load of the default background is caught so the screen still opens; System.gc()
		// asks the runtime to reclaim memory.
		try {
			songerImgBak.setImageResource(R.drawable.lockscreen_player_bg);
		} catch (OutOfMemoryError ooe) {
			System.gc();
		}

		registerReceiver(finishReceiver, new IntentFilter(
				"finsh_lock_activity"));

	}

	/**
	 * 刷新界面
	 */
	public void reload() {
		Intent intent = getIntent();
		// NO_ANIMATION hides the switch; the running instance is finished first, then the same
		// intent starts a fresh one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		if (isFirst) {
			isFirst = false;
			playManager = MusicPlayManager.getInstance(this);
			playManager.addPlayModelChangeListener(modelChangeListener);
			playManager.addPlayStatusChangeListener(this);

			// A second copy of the lock layout is inflated as a ScrollOutLayout and handed this
			// activity through attachToActivity.
			scrollView = (ScrollOutLayout) LayoutInflater.from(this).inflate(
					R.layout.lock_screen_view, null);
			scrollView.attachToActivity(this);

			initLockDate();

			loadViews();
		}

		super.onStart();

	}

	/**
	 * 添加控件 1. 添加歌手图片 2. 添加歌词
	 */
	private void loadViews() {
		// Order matters: title first, then the picture view is registered with the manager, then
		// the lyric text is loaded before updateLrc starts ticking, and the picture request comes
		// last.
		setSongName(playManager.getPlayModel());
		playManager.addPicImageView(songerImg);
		setLrc();
		updateLrc();
		getSingerPic(playManager.getPlayModel());
	}

	/**
	 * While playing, the pause icon is shown and the first lyric tick is sent after 50 ms;
	 * otherwise the play icon is shown and no tick is scheduled.
	 */
	private void updateLrc() {
		if (playManager.isPlaying()) {
			btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
			lrcHandler.sendEmptyMessageDelayed(0, 50);
		} else {
			btnPlayOrPause.setImageResource(R.drawable.player_play_normal);
		}
	}

	@Override
	protected void onResume() {
		updateLrc();
		super.onResume();
	}

	/**
	 * 请求歌手头像
	 * 
	 */
	private void getSingerPic(PlayModel playModel) {

		if (playModel == null) {
			Log.e("LockActivity", ">>getSingerPic playModel is null");
		} else {
			// Only the first entry of picInfos is used.
			List<String> infos = playModel.picInfos;
			if (infos != null) {
				if (infos == null || infos.size() > 0) {

					String pic = infos.get(0);
					Log.d("LockActivity", ">>pic url =" + pic);
					// Values starting with "http:" are fetched through Volley, sized to
					// songerImg's current width and height; before layout these are 0, which
					// Volley takes as no size limit.
					if (pic != null && pic.startsWith("http:")) {
						ImageRequest imageRequest = new ImageRequest(
								pic,
								new Response.Listener<Bitmap>() {
									public void onResponse(final Bitmap response) {
										songerImg.setImageBitmap(response);

										// The copy is made on a new thread, and the blur with
										// radius 80 is posted back through handler to set the
										// background view.
										new Thread(new Runnable() {

											@Override
											public void run() {
												newBitmap = Bitmap
														.createBitmap(
																response,
																0,
																0,
																response.getWidth(),
																response.getHeight(),
																null, true);
												handler.post(new Runnable() {

													@Override
													public void run() {
														songerImgBak
																.setImageBitmap(BitmapUtils
																		.fastblur(
																				null,
																				newBitmap,
																				80));
													}
												});
											}
										}).start();

									}
								}, songerImg.getWidth(), songerImg.getHeight(),
								Bitmap.Config.ARGB_8888, null);
						RequestManager.getRequestQueue().add(imageRequest);
					} else {
						// Any other value is a drawable resource id when it is all digits, for
						// example "12345" becomes getResources().getDrawable(12345), and a file
						// path otherwise; an empty value loads nothing and leaves both images as
						// they were.
						Drawable drawable = null;
						if (TextUtils.isDigitsOnly(pic)) {
							if (!(pic.equals("")))
								drawable = getResources().getDrawable(
										Integer.valueOf(pic));

						} else {
							if (!(pic.equals("")))
								drawable = BitmapDrawable.createFromPath(pic);
						}

						if (drawable != null) {
							BitmapDrawable bd = (BitmapDrawable) drawable;
							Bitmap bitmap = bd.getBitmap();
							songerImg.setImageBitmap(bitmap);
							// The picture is already local here, so the copy and blur run directly
							// on the main thread.
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0,
									0, bitmap.getWidth(), bitmap.getHeight(),
									null, true);
							songerImgBak.setImageBitmap(BitmapUtils.fastblur(null, newBitmap, 80));

						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Before stopping, the shared AppUtils flag is updated with whether the app is now in the
		// background.
		AppUtils.isAppAtBackground = AppUtils
				.isApplicationAtBackground(getApplicationContext());
		super.onStop();
	}

	/**
	 * 设置当前日期
	 */
	private void initLockDate() {
		Date date = new Date();
		// Month, day and the weekday name, with the weekday in the default locale's language.
		SimpleDateFormat s = new SimpleDateFormat("M月d日  EEEE");
		String dateFormat = s.format(date);
		lockDate.setText(dateFormat);

		lockShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The model is read at click time, so sharing follows whatever song is current
				// then; with no song the click does nothing.
				PlayModel pm = playManager.getPlayModel();
				if (pm != null) {
					requestSongShareInfo(LockActivity.this, pm);
				}
			}
		});
	}

	private void requestSongShareInfo(final Context pContext,
			final PlayModel pm) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Exit uses R.anim.loading_out and no enter animation.
		overridePendingTransition(0, R.anim.loading_out);
	}

	/**
	 * 歌词设置
	 */
	private void setLrc() {
		if (lrcView != null) {
			// With no manager, no model or no lyric, a fixed two-line timed placeholder lyric is
			// shown instead.
			if (playManager == null || playManager.getPlayModel() == null || playManager.getPlayModel().lrc == null) {
				lrcView.setLyric("[00:00.00]暂无歌词[00:00.01]爱音乐，爱生活");
			} else {
				// Offset and current position are applied before the text is loaded, so the first
				// highlighted line matches the playback point.
				lrcView.getLyricParser().setOffset(
						playManager.getPlayModelLrcOffset());
				lrcView.setMusicTime(playManager.getCurrentPostion());
				Object lrcStr = playManager.getPlayModel().lrc;
				// The lyric may be a File; anything else is loaded through its toString text.
				if (lrcStr instanceof File) {
					lrcView.setLyric((File) lrcStr);
				} else {
					lrcView.setLyric(lrcStr.toString());
				}
				// Pending message 0 is removed first so only one tick chain runs, and it restarts
				// 1500 ms later.
				lrcHandler.removeMessages(0);
				lrcHandler.sendEmptyMessageDelayed(0, 1500);
			}
		}
	}

	/**
	 * 歌词高亮
	 */
	private Handler lrcHandler = new Handler() {
		// Each tick syncs the view to the player position and schedules the next one 2200 ms
		// later, so a chain started at 1500 ms updates at 3700 and 5900 ms and carries on until
		// message 0 is removed.
		public void handleMessage(Message msg) {
			if (lrcView != null) {
				int currentTime = playManager.getCurrentPostion();
				lrcView.setMusicTime(currentTime);
				lrcHandler.sendEmptyMessageDelayed(0, 2200);
			}
		};
	};

	private long lastClickTime = 0;
	
	public void onPlayer(View v) {
		// A click less than 500 ms after the previous one is dropped and still resets
		// lastClickTime, so after a first click, taps every 300 ms never get through.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			lastClickTime = System.currentTimeMillis();
			return;
		}
		lastClickTime = System.currentTimeMillis();
		
		Status playerStatus = playManager.getPlayStatus();
		PlayModel pm = playManager.getPlayModel();
		switch (v.getId()) {
		case R.id.lock_btnPlayPre:
			// Previous and next are refused with a toast only when the player is not started and
			// no song is loaded.
			if (playerStatus != Status.started && pm == null) {
				Toast.makeText(this, "没有选择歌曲", Toast.LENGTH_SHORT).show();
			} else {
				playManager.playPre(false);
				btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
			}
			break;
		case R.id.lock_btnPlayOrPause:
			// Started pauses and stops the lyric ticks; paused resumes with ticks after 2000 ms;
			// any other state plays the loaded song with ticks after 3000 ms, or shows a toast
			// when there is none.
			if (playerStatus == Status.started) {
				btnPlayOrPause.setImageResource(R.drawable.player_play_normal);
				playManager.pause();
				lrcHandler.removeMessages(0);
			} else if (playerStatus == Status.paused) {
				btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
				playManager.rePlay();
				lrcHandler.sendEmptyMessageDelayed(0, 2000);
			} else if (pm != null) {
				btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
				playManager.play(pm);
				lrcHandler.sendEmptyMessageDelayed(0, 3000);
			} else {
				Toast.makeText(this, "没有选择歌曲", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lock_btnPlayNext:
			if (playerStatus != Status.started && pm == null) {
				Toast.makeText(this, "没有选择歌曲", Toast.LENGTH_SHORT).show();
			} else {
				playManager.playNext(false, false);
				btnPlayOrPause.setImageResource(R.drawable.player_play_normal);
			}
			break;
		}
	}

	/**
	 * A null model leaves the title and singer unchanged; a null singer name shows a fixed
	 * fallback label.
	 */
	private void setSongName(PlayModel playModel) {
		if (playModel != null) {
			lockShare.setVisibility(View.VISIBLE);
			songName.setText(playModel.musicName);
			if (playModel.songerName != null) {
				songer.setText(playModel.songerName);
			}else{
				songer.setText("未知");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return false so the system still handles them; every other key press is
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate and onStart registered; removing message 0 ends the lyric tick
		// chain so it stops reading the player after destruction.
		unregisterReceiver(finishReceiver);
		System.out.println("onDestroy================================Lock");
		playManager.removePlayModelChangeListener(modelChangeListener);
		playManager.removePlayStatusChangeListener(this);
		lrcHandler.removeMessages(0);
		if (playManager != null && songerImg != null) {
			playManager.removePicImageView(songerImg);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void playStatusChange(Status status) {
		// Only the started status shows the pause icon; every other status shows the play icon.
		if (status == Status.started) {
			btnPlayOrPause.setImageResource(R.drawable.player_pause_normal);
		} else {
			btnPlayOrPause.setImageResource(R.drawable.player_play_normal);
		}
	}

	/*
	 * // 耳机控制
	 */
	private Timer timer = new Timer();
	private HeadSetTask headSetTask = null;

	/**
	 * Runs on the Timer's own thread, so it only sends a message and headSetHandler does the work
	 * on the main thread.
	 */
	private class HeadSetTask extends TimerTask {
		public void run() {
			try {
				headSetHandler.sendEmptyMessage(0);
			} catch (Exception e) {
			}
		}
	}

	private Handler headSetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// A single press toggles pause and resume; when the player is in none of the started,
			// preparing or prepared states, the loaded song is played if there is one and the
			// remote control client is set to playing.
			if (playManager.getPlayStatus() == Status.started) {
				playManager.pause();
			} else if (playManager.getPlayStatus() == Status.paused) {
				playManager.rePlay();
			} else if (!Arrays.asList(new Status[] { Status.started,
					Status.preparing, Status.prepared }).contains(
					playManager.getPlayStatus())) {
				// 第一次点击歌曲时，点击开始键，进行判断，如果status不在播放状态内，就直接播放model
				if(playManager.getPlayModel() != null){
					playManager.play(playManager.getPlayModel());
				}
				
				// 第一次点击歌曲时，点击开始键，进行判断，如果status不在播放状态内，就修改远程控制椒模式
				RemoteControlHelper.setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PLAYING);
			}
			// Clearing the flag lets the next press open a new 500 ms window.
			isTimerStart = false;
		};
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) { // 耳机中间按钮
			// A press inside the window cancels the pending task and, when playing, skips to the
			// next song: presses at 0 and 300 ms skip once, while presses at 0 and 700 ms give a
			// toggle at 500 ms and a new window at 700 ms.
			if (isTimerStart) {
				if (headSetTask != null) {
					headSetTask.cancel();
				}
				if (playManager.getPlayStatus() == Status.started) {
					playManager.playNext(false, false);
				}
				isTimerStart = false;
			} else {
				headSetTask = new HeadSetTask();
				timer.schedule(headSetTask, 500);
				isTimerStart = true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public void initTitleBar(TitleBar titleBar) {
	}

	public boolean isShowTitleBar() {
		return false;
	}

}
