/*
 * Plays one audio item handed over through an intent's data URI, labels it from an MMS part, an
 * email attachment or the URI's last path segment, and shows elapsed and total time, a progress
 * bar and a play/pause button. onCreate builds the views, picks the title and calls play(), which
 * creates a MediaPlayer and wires completion, prepared and error listeners. start() plays only
 * after audio focus is granted and then starts a one-second update loop on crHander, which stop()
 * and pause() cancel. A screen listener records screen-off, and onPause uses that flag and the
 * keyguard state to decide whether to stop and finish.
 */
package com.fenberen.musicplayer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Telephony.Mms;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.lockScreen.ScreenListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

public class ZTEPlayerAcitvity extends Activity implements OnClickListener {
	private MediaPlayer mediaPlayer;
	private Uri mBaseUri;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Only ever reset to false in start(); while true, start() re-prepares instead of playing.
	 */
	private boolean isPlayComplemented = false;
	private boolean isPlayErrored = false;
	/**
	 * Projection for the email query; only the TITLE column is read from it.
	 */
	public static String[] TRACK_COLUMNS2 = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.MediaColumns.DATA };
	/**
	 * Counts errors reported by the player; onError gives up once it exceeds 2.
	 */
	private int errorCount = 0;
	/**
	 * Random per instance, so the preferences key checked in onPrepared belongs to this activity
	 * instance alone.
	 */
	private final UUID uuid = UUID.randomUUID();
	private TextView songName;
	private TextView singer;
	private TextView currTime;
	private TextView totalTime;
	private TextView message;
	private ProgressBar progress;
	private AudioManager mAm;
	private ProgressBar loadProgress;
	public ImageView mediaController;
	private final int UPDATE_TIME = 1;
	private ScreenListener screenListener;
	/**
	 * Written by screenStateListener and read by the delayed check in onPause.
	 */
	private boolean isonScreenOff=false;
	
	private ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {

		@Override
		public void onScreenOn() {
			ZTEPlayerAcitvity.this.isonScreenOff=false;
			System.out.println("onScreenOn");
		}

		@Override
		public void onScreenOff() {
			ZTEPlayerAcitvity.this.isonScreenOff=true;
			System.out.println("onScreenOff");
			
		}

		@Override
		public void onUserPresent() {
			System.out.println("onUserPresent");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zte_player_ll);
		Intent intent = getIntent();
		mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initView();
	if (intent != null && intent.getData() != null) {
		mBaseUri = intent.getData();
		if (mBaseUri != null) {

			String dataString = intent.getDataString();
			System.out.println("android.intent.action.VIEW  dataString="
					+ dataString);
			System.out.println("获得的URI" + mBaseUri);
			// MMS parts and email attachments get their titles from a content query; any other URI
			// is labelled by its decoded last segment, and all three branches then play.
			if (dataString.startsWith("content://mms/part")) {
				playCX();
			} else if (dataString.startsWith("content://")
					&& dataString.toLowerCase().contains("email")) {
				playEmail();
			} else {
				String string = null;
				int index = -1;
				index = dataString.lastIndexOf(".");
				try {
					// For example ".../My%20Song.mp3" yields "My%20Song.mp3", which decodes to "My
					// Song.mp3".
					string = dataString.substring(dataString.lastIndexOf("/") + 1);
					String name = URLDecoder.decode(string);
					songName.setText(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			play();
		}
	}
	screenListener = new ScreenListener(this);
	screenListener.beginListener(screenStateListener);
	}
	
	
	
	private void acquireWakeLock() {

		// Builds the lock once; later calls do nothing while mWakeLock is set, and below API 14 no
		// lock is made.
		if (mWakeLock == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mWakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "");
				if (mWakeLock != null)
					mWakeLock.acquire();
			}
		}
	}

	void playEmail() {

		String title = "";
		try {
			// Any failure here, including a null cursor, is caught and leaves title empty, so the
			// fallback label below is used.
			Cursor cursor = getContentResolver().query(mBaseUri, TRACK_COLUMNS2, null, null, null);

			int index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
			if (index != -1 && cursor.moveToFirst()) {
				// Reads the title as raw bytes and decodes them as UTF-8, falling back to the
				// column's string form.
				byte[] nameBytes = cursor.getBlob(index);
				try {
					title = new String(nameBytes, "utf-8");
				} catch (UnsupportedEncodingException e) {
					title = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(title==null||"".equals(title)){
			title="Email Attachment";
		}
		songName.setText(title);
	}

	void playCX() {

		try {
			Cursor cursor = getContentResolver().query(mBaseUri, null, null, null, null);
			if(cursor!=null){
				cursor.moveToFirst();
			}else{
				return;
			}
			String nameString = "";
			// CONTENT_LOCATION is consulted only when the cursor has no NAME column, because this
			// is an else-if and nameString is still empty there.
			if (cursor.getColumnIndex(Mms.Part.NAME) != -1) {
			String name = cursor.getString(cursor.getColumnIndex(Mms.Part.NAME));
			try {
				// Re-encodes the string as ISO-8859-1 bytes and decodes them as UTF-8, turning a
				// UTF-8 name that was read as Latin-1 back into the right characters.
				nameString = new String(name.getBytes("ISO8859_1"), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				nameString = name;
			}
			} else if((nameString==null||"".equals(nameString))&&cursor.getColumnIndex(Mms.Part.CONTENT_LOCATION) != -1){
				String name = cursor.getString(cursor.getColumnIndex(Mms.Part.CONTENT_LOCATION));
				try {
					nameString = new String(name.getBytes("ISO8859_1"), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					nameString = name;
				}
			}
			if(nameString==null||"".equals(nameString)){
				nameString="Message Attachment";
			}
			
			songName.setText(nameString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		songName = (TextView) findViewById(R.id.songname);
		singer = (TextView) findViewById(R.id.singer);
		currTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time);
		message = (TextView) findViewById(R.id.message);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		mediaController = (ImageView) findViewById(R.id.mediaController);
		mediaController.setOnClickListener(this);
		loadProgress = (ProgressBar) findViewById(R.id.media_loading_progress);
		loadProgress.setOnClickListener(null);
	}

	/**
	 * Stops any player already sounding and pauses playback through MusicPlayManager before
	 * building a new player. If MediaPlayer.create fails it returns null, the next call throws
	 * into the catch, and mediaPlayer stays null so a tap on the button retries.
	 */
	void play() {
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
		try {
			MusicPlayManager.getInstance(this).pauseForLocal();
			mediaPlayer = MediaPlayer.create(this, mBaseUri);
			
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only if the flag stored under this instance's uuid is true
					// (default true); otherwise the entry is removed and the player is released
					// and nulled, so a later tap rebuilds it.
					boolean isHaveMusic = SharedPreferencesUtil.getBooleanConfig(ZTEPlayerAcitvity.this, "zte_imusic", uuid.toString(), true);
					if (isHaveMusic)
						start();
					else {
						SharedPreferencesUtil.removeConfig(ZTEPlayerAcitvity.this, "zte_imusic", uuid.toString());
						mp.stop();
						mp.release();
						mediaPlayer = null;
					}
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// The first three errors only raise errorCount; the fourth marks the error,
					// releases the player, warns the user and finishes. Returning false lets
					// MediaPlayer go on to call the completion listener.
					boolean wasFullyHandled = false;
					if (errorCount > 2) {
						isPlayErrored = true;
						release();
						wasFullyHandled = true;
						AppUtils.showToastWarn(ZTEPlayerAcitvity.this, "播放错误,请稍后重试！");
						finish();
					} else {
						errorCount++;
					}
					return wasFullyHandled;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets before stop(), so stop() may throw on the reset player; stop() catches that itself.
	 * mediaPlayer is not nulled here, which onDestroy does.
	 */
	public void release() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				stop();
				mediaPlayer.release();
				mAm.abandonAudioFocus(afChangeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		// The two-second delay gives the screen-off broadcast and keyguard time to register. If
		// neither happened, the user left some other way, so playback stops and the activity
		// closes; a locked screen keeps playing.
		handler.postDelayed(new Runnable() {
			public void run() {
				System.out.println("isLockOn()===" + isLockOn());
				if (!ZTEPlayerAcitvity.this.isonScreenOff && !isLockOn()) {
					stop();
					finish();
				}
			}
		}, 2000);
		super.onPause();
	}
	Handler handler = new Handler();
	@SuppressLint("NewApi")
	private boolean isLockOn() {
		KeyguardManager km = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}
	
	@Override
	protected void onDestroy() {
		// release() catches its own exceptions, so this is harmless when no player was created.
		release();
		if(screenListener!=null){
			screenListener.unregisterListener();
			screenListener=null;
		}
		mediaPlayer=null;
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes the activity, but the event still goes on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void stop() {
		try {
			mediaController.setBackgroundResource(R.drawable.btn_crpase);
			mediaPlayer.stop();
			crHander.removeMessages(UPDATE_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each UPDATE_TIME message runs updateTime, which posts the next one, so the loop lasts until
	 * removeMessages in stop() or pause().
	 */
	private Handler crHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				updateTime();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void updateTime() {

		if (mediaPlayer != null) {
			int currtime = mediaPlayer.getCurrentPosition();
			int totaltime = mediaPlayer.getDuration();
			// Labels are refreshed only while the position does not exceed the duration.
			if (currtime <= totaltime) {
				setPlayCurrentTime(getTimeStr(currtime));
				setPlayTotalTime(getTimeStr(totaltime));
			}
			if (totaltime != 0) {
				// For example 30000 ms of 120000 ms gives 30000*100/120000 = 25 percent; a zero
				// duration skips this to avoid dividing by zero.
				progress.setProgress(currtime * 100 / totaltime);
			}
			crHander.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
		}
	}

	private String getTimeStr(long thetime) {

		// Minutes are kept only up to 10; for example 125000 ms gives min 2 and sec 5, shown as
		// "02:05", while a time past ten minutes shows min as 00.
		long min = thetime / 1000 / 60 > 10 ? 0 : thetime / 1000 / 60;
		long sec = (thetime / 1000) % 60;
		return (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
	}

	public void setSongName(String songName) {
		this.songName.setText(songName);
	}

	public void setSinger(String singer) {
		this.singer.setText(singer);
	}

	public void setPlayCurrentTime(String currTime) {

		this.currTime.setText(currTime);
	}

	public void setPlayTotalTime(String totalTime) {

		this.totalTime.setText(totalTime);
	}

	public void showLoadingProgress() {

		findViewById(R.id.media_loading_progress).setVisibility(View.VISIBLE);
	}

	public void closeLoadingProgress() {

		findViewById(R.id.media_loading_progress).setVisibility(View.GONE);
	}

	/**
	 * Requires a non-null player; onClick checks for null before calling it.
	 */
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void pause() {

		try {
			mediaController.setBackgroundResource(R.drawable.btn_crpase);
			mediaPlayer.pause();
			crHander.removeMessages(UPDATE_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {

		try {
			if (isPlayComplemented) {
				isPlayComplemented = false;
				prepare();
			} else {
				// The player starts and the update loop begins only when audio focus is granted;
				// if it is refused, nothing plays.
				closeLoadingProgress();
				if (requestAudioFocus()) {
					mediaController.setBackgroundResource(R.drawable.btn_crplay);
					mediaPlayer.start();
					crHander.sendEmptyMessage(UPDATE_TIME);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prepare() {

		try {
			showLoadingProgress();
			// Completion of the asynchronous prepare comes back through the prepared listener set
			// in play().
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			// Transient loss, with or without ducking, and permanent loss all pause; regaining
			// focus calls start(), which requests focus again.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				pause();
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				start();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				pause();
				break;
			default:
				break;
			}
		}
	};

	private boolean requestAudioFocus() {

		int result = mAm.requestAudioFocus(afChangeListener, // 监听音频焦点变化
				AudioManager.STREAM_MUSIC, // 申请音频焦点的音频类型是MUSIC
				AudioManager.AUDIOFOCUS_GAIN); // 长期占有焦点。 通常在音乐开始播放是使用

		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// After a fatal error, or when no player exists, the button rebuilds playback through
		// play(); otherwise it toggles between pause and start.
		if (R.id.mediaController == v.getId()) {
			if (isPlayErrored) {
				play();
			} else {
				if (mediaPlayer == null) {
					play();
				} else {
					if (isPlaying()) {
						pause();
					} else {
						start();
					}
				}
			}
		}
	}

}
