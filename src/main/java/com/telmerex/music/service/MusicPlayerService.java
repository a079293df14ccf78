/*
 * Runs a background music service that owns one static player, hands clients a binder stub to
 * drive it, and pauses or resumes playback around audio-focus changes, phone calls and headset
 * button presses. onStartCommand builds the stub. The stub gets the player from PlayerManager,
 * moves any status handlers queued before a player existed onto it, and registers the phone
 * listener. playPauseType records why playback was last paused; the focus, phone and headset
 * handlers read it to decide whether to resume, and resumePlay and play reset it to none. Many
 * resumes go through mMediaplayerHandler, which restarts at volume 0 and fades up.
 */
package com.telmerex.music.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.util.TelephoneListener.TelephoneMonitor;
import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.music.IPlayer;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayerConfig;
import com.fenberen.musicplayer.util.PlayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 播放服务
 */
public class MusicPlayerService extends Service {
	public enum PlayPauseType {
		user, audioFocusChange, phone, none;
	}

	/**
	 * Static and shared by every instance; initPlayerAIDL assigns it and play briefly sets it to
	 * null while switching player types, so stub methods without a null check need a live player.
	 */
	private static IPlayer player;

	public static final int FADEIN = 1;

	private static Handler mHandler;

	/**
	 * Collects handlers registered before any player exists; null and duplicate handlers are
	 * skipped, and initPlayerAIDL empties the list into the new player.
	 */
	private static final List<Handler> playerStatusChangeHandlerList = new ArrayList<Handler>();

	private static MusicPlayerService instance;

	public static int notification_id;

	/**
	 * 播放器后台运行,通知栏会出现 正在播放的按钮.
	 */
	public static Notification notification;

	/**
	 * Because the constructor assigns instance, this normally returns the service the system
	 * created last.
	 */
	public static MusicPlayerService getInstance() {
		if (instance == null) {
			instance = new MusicPlayerService();
		}
		return instance;
	}

	private MusicPlayerAIDL musicPlayerAIDL;

	public MusicPlayerService() {
		instance = this;
	}

	private Object audioFocusChangeListener;
	private Handler audioFocusHandler;

	/**
	 * Builds the focus handler and listener once and reuses them. Below SDK 8 it returns null,
	 * which audioFocus and onDestroy treat as having no focus support.
	 */
	private Object getAudioFocusChangeListener() {
		if (getSDKVersion() < 8) {
			return null;
		}
		if (audioFocusHandler == null) {
			audioFocusHandler = new Handler() {
				@SuppressWarnings("deprecation")
				public void handleMessage(final android.os.Message msg) {
					int focusChange = msg.arg1;
					Log.d("musicplayerservice", "focusChange:" + focusChange);
					// Cached in a static field, so the model is read only on the first focus
					// message.
					if (build == null) {
						build = android.os.Build.MODEL;
					}
					// 音频焦点取得及丢失时的处理
					switch (focusChange) {
					
					case AudioManager.AUDIOFOCUS_GAIN:
						try {
							Log.d("musicplayerservice","focusChange isPauseByAudioFocusLossTransient:"+isPauseByAudioFocusLossTransient+" ," +
									"playStatus: "+musicPlayerAIDL.getPlayerStatus()+" , " +
									"playPauseType: "+ playPauseType);
							
							// Resumes only when the last pause came from a transient focus loss,
							// and not on the excluded model. A paused player resumes at once on
							// some models and otherwise through the fade-in handler after 10 ms.
							if (!"Coolpad 5895".equalsIgnoreCase(build)
									&& playPauseType == PlayPauseType.audioFocusChange
									&& isPauseByAudioFocusLossTransient) {
								if (musicPlayerAIDL.getPlayerStatus() == Status.paused) {
									if (Build.MANUFACTURER.contains("samsung") || build.contains("910e")) {
										if(!build.contains("SM-A3009")){
											musicPlayerAIDL.resumePlay();
										}
									}else {
										mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN,10);
									}
								} else if(musicPlayerAIDL.getPlayerStatus() == Status.started && build.contains("910e")){
									musicPlayerAIDL.resumePlay();
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						try {
							// The return skips the break because the pause is already recorded. On
							// models containing "910e" the flags are set even when nothing was
							// playing, so a later gain can still resume.
							if (musicPlayerAIDL.isPlaying()) {
								musicPlayerAIDL.pause();
								playPauseType = PlayPauseType.audioFocusChange;
								isPauseByAudioFocusLossTransient = true;
								return;
							}
							if (build.contains("910e")) {
								playPauseType = PlayPauseType.audioFocusChange;
								isPauseByAudioFocusLossTransient = true;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					// Marks the loss as permanent, so a later AUDIOFOCUS_GAIN does not resume.
					case AudioManager.AUDIOFOCUS_LOSS:
						try {
							if (musicPlayerAIDL.isPlaying()) {
								musicPlayerAIDL.pause();
								playPauseType = PlayPauseType.audioFocusChange;
								isPauseByAudioFocusLossTransient = false;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						break;
					}
				};
			};
		}
		if (audioFocusChangeListener == null) {
			// 音频焦点变化事件处理
			audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(final int focusChange) {
					// Debounces focus callbacks by replacing any pending message and posting the
					// new one after 400 ms. For example, LOSS_TRANSIENT followed 100 ms later by
					// GAIN leaves only GAIN, which is handled 500 ms after the first callback.
					audioFocusHandler.removeMessages(0);
					Message message = audioFocusHandler.obtainMessage(0,
							focusChange, 0);
					audioFocusHandler.sendMessageDelayed(message, 400);
				}
			};
		}

		return audioFocusChangeListener;
	}

	/**
	 * Fade-in driver keyed on FADEIN. Each tick raises the volume by 0.01 every 10 ms, so a full
	 * fade takes about 100 ticks.
	 */
	private Handler mMediaplayerHandler = new Handler() {
		float mCurrentVolume = 1.0f;

		@Override
		public void handleMessage(Message msg) {
			try {
				// Not playing means this is the first tick. The local holds the current headset
				// state, while MusicPlayerService.this.headphoneIsOn is the state recorded when a
				// call paused playback. Playback resumes at volume 0 if no headset was recorded,
				// or if a headset was recorded and is still plugged in. If it was unplugged since,
				// nothing resumes.
				if (!musicPlayerAIDL.isPlaying()) {
					AudioManager audioManager = (AudioManager) MusicPlayerService.this.getSystemService(Context.AUDIO_SERVICE);
					boolean headphoneIsOn = audioManager.isWiredHeadsetOn();
					if (!MusicPlayerService.this.headphoneIsOn) {
						mCurrentVolume = 0;
				        musicPlayerAIDL.setVolume(mCurrentVolume);
						musicPlayerAIDL.resumePlay();
						mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 10);
						MusicPlayerService.this.headphoneIsOn = false;
					} else if (headphoneIsOn && MusicPlayerService.this.headphoneIsOn) {
				        mCurrentVolume = 0;
				        musicPlayerAIDL.setVolume(mCurrentVolume);
						musicPlayerAIDL.resumePlay();
						mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 10);
						MusicPlayerService.this.headphoneIsOn = false;
					}
					return;
				}
				// Adding 0.01 repeatedly in float may step just past 1.0, so the value is clamped
				// and no further tick is posted.
				mCurrentVolume += 0.01f;
				if (mCurrentVolume < 1.0f) {
					mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 10);
				} else {
					mCurrentVolume = 1.0f;
				}
				musicPlayerAIDL.setVolume(mCurrentVolume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	public void setPlayPauseType(PlayPauseType playPauseType) {
		this.playPauseType = playPauseType;
	}

	private PlayPauseType playPauseType = PlayPauseType.none;

	public PlayPauseType getPlayPauseType() {
		return playPauseType;
	}

	/**
	 * Goes straight to a live player; otherwise the handler waits in the list until initPlayerAIDL
	 * runs.
	 */
	public static void registerPlayerStatusChangeHandler(Handler handler) {
		if (player != null) {
			player.registerPlayerStatusChangeHandler(handler);
		} else {
			if (handler != null
					&& !playerStatusChangeHandlerList.contains(handler)) {
				playerStatusChangeHandlerList.add(handler);
			}
		}
	}

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Only reaches a live player; handlers still waiting in playerStatusChangeHandlerList stay
	 * there.
	 */
	public static void unregisterPlayerStatusChangeHandler(Handler handler) {
		if (player != null) {
			player.unregisterPlayerStatusChangeHandler(handler);
		}
	}

	/**
	 * Returns null until onStartCommand has built the stub.
	 */
	public IBinder onBind(Intent intent) {
		System.out.println("====>>>MPS onBind");
		return musicPlayerAIDL;
	}

	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		// Default "0" means initialize. When DeviceUtil.isOPPO() is true the extra is never read.
		// Otherwise a missing extra (null) or any other value returns early. A null intent throws
		// before the assignment, so the value stays "0" and initialization runs.
		String isStrated = "0";
		try {
			if (!DeviceUtil.isOPPO()) {
				isStrated = intent.getStringExtra("isStrated");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isStrated == null || !isStrated.equals("0")) {
			return START_STICKY;
		}
		// 默认openCORE
		String playerType = "MEDIA_PLAYER";
		if (DeviceUtil.isOPPO()) {
			if (!TextUtils.isEmpty(PlayerManager.playType)) {
				playerType = PlayerManager.playType;
			}
		} else {
			try {
				playerType = intent.getStringExtra("PLAYER_TYPE");
				if (TextUtils.isEmpty(playerType)) {
					playerType = PlayerManager.playType;
				}
			}catch (Exception e) {
				playerType = null;
				e.printStackTrace();
			}
		}
		try {
			musicPlayerAIDL = new MusicPlayerAIDL(playerType);
			// Must run before registListener, which reads "ua" back when registering the phone
			// listener.
			MusicPlayerConfig.setConfig("ua", Build.MODEL);
			registListener();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return START_STICKY;
	}

	@Override
	public void onCreate() {
		System.out.println("====>>>MPS onCreate");
		super.onCreate();
	}

	private void registListener() {
		registPhoneListener();
	}

	/**
	 * Set when a call pauses playback to whether a wired headset was plugged in at that moment.
	 * The resume paths compare it with the current state and clear it after resuming.
	 */
	boolean headphoneIsOn = false;

	public boolean getHeadphoneIsOn() {
		return headphoneIsOn;
	}

	public void setHeadphoneIsOn(boolean flag) {
		headphoneIsOn = flag;
	}

	private void registPhoneListener() {
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only wraps the handler; get() passes it on below.
		AtomicReference<Handler> phoneListenerHandler = new AtomicReference<Handler>(
				new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						Log.d("musicplayerservice", " PhoneListener.TYPE:"+msg.what);
						switch (msg.what) {
						case 0:
						case 1:
							// 来电或通话中
						{
							try {
								if (musicPlayerAIDL.isPlaying()) {
									musicPlayerAIDL.pause();
									playPauseType = PlayPauseType.phone;
									// 记录暂停时耳机是否插着
									headphoneIsOn = audioManager
											.isWiredHeadsetOn();
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
							break;
						case 2:// 挂机
						{
							try {
								// On "910e" models playback resumes at once, gated by the headset
								// state, and resumePlay resets playPauseType. Elsewhere a phone
								// pause resumes through a fade-in 4 seconds after the call ends.
								if (playPauseType == PlayPauseType.phone
										&& Build.MODEL.contains("910e")
										&& !musicPlayerAIDL.isPlaying()) {
									boolean phonePlugFlag = audioManager
											.isWiredHeadsetOn();
									if (!headphoneIsOn) {
										musicPlayerAIDL.resumePlay();
										headphoneIsOn = false;
									} else if (phonePlugFlag && headphoneIsOn) {
										musicPlayerAIDL.resumePlay();
										headphoneIsOn = false;
									}
								}
								else if (playPauseType == PlayPauseType.phone 
										&& musicPlayerAIDL.getPlayerStatus() == Status.paused) {
									mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN, 4000);
									playPauseType = PlayPauseType.none;
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
							break;
						}
					}
				});
		System.err.println("==>><<UA = " + MusicPlayerConfig.getString("ua"));
		TelephoneMonitor.registTelephoneListener(this,
				MusicPlayerConfig.getString("ua"), phoneListenerHandler.get());
	}

	/**
	 * Static, so every instance shares it. The focus handler sets it and reads it back on
	 * AUDIOFOCUS_GAIN.
	 */
	private static boolean isPauseByAudioFocusLossTransient = false;
	private static String build = null;

	/**
	 * Stops the player, drops the phone listener, abandons audio focus, then leaves the foreground
	 * and removes its notification.
	 */
	public void onDestroy() {
		super.onDestroy();
		System.out.println("====>>>MPS onDestroy");
		try {
			if (musicPlayerAIDL != null) {
				System.out.println("===>>>MusicPlayerService musicPlayerAIDL onDestroy");
				musicPlayerAIDL.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TelephoneMonitor.unregisTelephoneListener(this);
		try {
			// 取消播放方面焦点
			if (getAudioFocusChangeListener() != null) {
				audioFocus(false);
			}
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 耳机按钮广播接收器
	 */
	public class HeadPhoneButtonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(musicPlayerAIDL != null){
					if (musicPlayerAIDL.isPlaying()) {
						// The value is saved and restored around pause so a button press keeps the
						// recorded pause reason. A pause caused by a call is not resumed from the
						// button.
						PlayPauseType ppt = playPauseType;// 暂停后保留原来的暂停类型
						musicPlayerAIDL.pause();
						playPauseType = ppt;
					} else {
						if (musicPlayerAIDL.getPlayerStatus() == Status.paused
								&& playPauseType != PlayPauseType.phone) {
							musicPlayerAIDL.resumePlay();
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * true requests lasting focus on the music stream and false abandons it. Both calls use the
	 * same cached listener, which AudioManager needs in order to match the abandon to the request.
	 */
	public void audioFocus(boolean open){
		if(getSDKVersion() >= 8){
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if(open){
				am.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) getAudioFocusChangeListener(),
						AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}else{
				am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) getAudioFocusChangeListener());
			}
		}
	}
	
	/**
	 * Binder stub that clients call. playingType holds the player type of the current static
	 * player.
	 */
	private class MusicPlayerAIDL extends PlayerAIDL.Stub{
		
		private String playingType;
		
		public MusicPlayerAIDL(String type){
			this.playingType = type;
			initPlayerAIDL(type);
		}
		
		/**
		 * Each queued handler moves to the new player once and leaves the list. Every player
		 * message is first forwarded to mHandler, if one is set. Then message 5 starts playback,
		 * message 4 calls prepareAsync, and message 3 logs the failed operation and the current
		 * status.
		 */
		private void initPlayerAIDL(String playerType){
			player = PlayerManager.getPlayer(MusicPlayerService.this,playerType);
			if (!playerStatusChangeHandlerList.isEmpty()) {
				Iterator<Handler> iterator = playerStatusChangeHandlerList.iterator();
				while (iterator.hasNext()) {
					Handler handler = iterator.next();
					player.registerPlayerStatusChangeHandler(handler);
					iterator.remove();
				}
			}
			player.setPlayerHandler(new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (mHandler != null) {
						mHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
					}
					switch (msg.what) {
					case 5:
						System.out.println("===>>>PREPARED_END  start()...");
						player.start();
						break;
					case 4:
						player.prepareAsync();
						break;
					case 3: 
						System.err.println("=====>>"+ "执行 " + msg.obj+ " 操作失败！当前状态：" + player.getPlayerStatus());
						break;
					case 0:
						System.out.println("===>>>ERROR  ...");
						break;
					}

				};
			});
		}
		
		/**
		 * Example: "a.FLAC" lowercases to contain ".flac", giving MEDIA_PLAYER. "a.mp3" gives
		 * MusicExoPlayer, and so does a null URL. The match uses contains, so ".ape" anywhere in
		 * the URL counts.
		 */
		private String checkNeedPlayerType(String playUrl){
			String playerType = null;
			
			//默认是openCORE
			playerType = "MEDIA_PLAYER";
			
			if (playUrl != null) {
				if (playUrl.toLowerCase().contains(".ape")
						|| playUrl.toLowerCase().contains(".flac")) {
					//使用openCORE
					playerType = "MEDIA_PLAYER";
				}else{
					//使用ExoPlayer
					playerType = "MusicExoPlayer";
				}
			}else{
				playerType = "MusicExoPlayer";
			}
			return playerType;
		}

		@Override
		public void resumePlay() throws RemoteException {
			audioFocus(true);
			player.start();
			playPauseType = PlayPauseType.none;
		}
		@Override
		public void pause() throws RemoteException {
			player.pause();
		}
		@Override
		public void stop() throws RemoteException {
			player.stop();
		}

		@Override
		public void play(String url) throws RemoteException {
			// The URL is rewritten before the player type is chosen, so the type follows the
			// rewritten URL.
			String playUrl = PlayUtil.getFreeFlowDownUrl(url);

			final String newPlayerType = checkNeedPlayerType(playUrl);
			
			// A type change releases the old player and builds a new one, which also re-queues
			// nothing because the list was already emptied.
			if(!newPlayerType.equals(playingType)){
				try {
					if(player != null){
						player.release();
						player = null;
					}
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
				initPlayerAIDL(newPlayerType);
				playingType = newPlayerType;
				Log.d("MusicPlayerAIDL", "MusicPlayerAIDL initPlayerAIDL="+newPlayerType);
			}
			// Goes foreground only once a non-zero id and a notification have been set on the
			// static fields.
			if (notification_id != 0 && notification != null) {
				startForeground(notification_id, notification);
			}
			// Playback does not start here; start() is called when the player handler receives
			// message 5.
			player.reset();
			player.setDataSource(playUrl);
			
			playPauseType = PlayPauseType.none;
			audioFocus(true);
		}
		@Override
		public int getDuration() throws RemoteException {
			// Reads guard against a null player and return 0, idle or false; the control methods
			// below do not.
			return player != null ? player.getDuration() : 0;
		}

		@Override
		public int getCurrentPosition() throws RemoteException {
			return player != null ? player.getCurrentPosition() : 0;
		}

		@Override
		public Status getPlayerStatus() throws RemoteException {
			return player != null ? player.getPlayerStatus() : Status.idle;
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			return player != null ? player.isPlaying() : false;
		}

		@Override
		public int getBuffer() throws RemoteException {
			return player == null ? 0 :player.getBuffer();
		}

		@Override
		public void seekTo(int position) throws RemoteException {
			player.seekTo(position);
		}

		@Override
		public void setLooping(boolean looping) throws RemoteException {
			player.setLooping(looping);
		}

		@Override
		public String getMusicUrl() throws RemoteException {
			return player.getMusicUrl();
		}

		@Override
		public void reset() throws RemoteException {
			player.reset();
		}
		
		@Override
		public void setVolume(float leftVolume) throws RemoteException {
			// One value sets both channels, so the fade-in changes left and right together.
			player.setVolume(leftVolume, leftVolume);
		}

		@Override
		public int getAudioSessionId() throws RemoteException {
			return player.getAudioSessionId();
		}
		
		@Override
		public void destroyPlayer() throws RemoteException {
			player.destroyPlayer();
		}
	}

	private int getSDKVersion() {
		int version = Build.VERSION.SDK_INT;
		return version;
	}
	
	/**
	 * True only for a network URL while the "onlinemusic" config equals "download".
	 */
	private boolean isDownloadToPlay(String url){
		return URLUtil.isNetworkUrl(url) && "download".equals(MusicPlayerConfig.getString("onlinemusic"));
	}
}
