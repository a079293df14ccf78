/*
 * Adapts a MusicExoPlayerImpl to the PlayerBase contract by passing each call to the wrapped
 * player and keeping a Status that callers read through getPlayerStatus. Playback events come back
 * through five listener fields. setMusicPlayerListener attaches them when a source is set and
 * detaches them on error or stop, and they turn each event into a status change and a
 * sendPlayerMsg code. The current URI and a buffer percentage are shared state: a URI that is not
 * http or https counts as fully buffered, and both seeking and completion reports depend on that
 * percentage. A source is set with setDataSource before prepare and start, and reset and release
 * also clear DownloadPlay's cache.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.exoplayer.player.MusicExoPlayerImpl;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;

import java.util.HashMap;
import java.util.Map;

public class MusicExoPlayer extends PlayerBase {

	private static final Map<String, Integer> durationDownloadCache = new HashMap<String, Integer>();
	private Context context;
	private String currentMusicUri;
	private MusicExoPlayerImpl player;
	private int buffer;
	/**
	 * Holds the last percentage the wrapped player reported; setDataSource with rePrepare true and
	 * reset both put it back to 0, so a new source starts with nothing buffered.
	 */
	private final MusicExoPlayerImpl.OnBufferingUpdateListener bufferingUpdateListener = new MusicExoPlayerImpl.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(MusicExoPlayerImpl mediaPlayer, int percent) {
			buffer = percent;
		}
	};

	/**
	 * A looping track simply stays started. Otherwise completion is reported when streaming
	 * directly, or in download mode only once the buffer reads 100, so reaching the end of a
	 * partly downloaded file leaves the status unchanged.
	 */
	private final MusicExoPlayerImpl.OnCompletionListener completionListener = new MusicExoPlayerImpl.OnCompletionListener() {

		@Override
		public void onCompletion(MusicExoPlayerImpl mediaPlayer) {
			if (mediaPlayer.isLooping()) {
				setPlayerStatus(Status.started);
			} else {
				if (!isDownloadToPlay() || getBuffer() == 100) {
					setPlayerStatus(Status.playbackCompleted);
					sendPlayerMsg(1);
				}
			}
		}
	};

	/**
	 * Marks the error and detaches every listener first, so the failed player sends no more
	 * callbacks here before message 0 goes out.
	 */
	private final MusicExoPlayerImpl.OnErrorListener errorListener = new MusicExoPlayerImpl.OnErrorListener() {

		@Override
		public boolean onError(MusicExoPlayerImpl mediaPlayer, int what, int extra) {
			System.out.println("===>>>MusicExoPlayerImpl  onErrorListener ( " + what + " , " + extra + " )");
			setPlayerStatus(Status.error);
			setMusicPlayerListener(false);
			sendPlayerMsg(0);
			return false;
		}
	};

	private final MusicExoPlayerImpl.OnPreparedListener preparedListener = new MusicExoPlayerImpl.OnPreparedListener() {

		@Override
		public void onPrepared(MusicExoPlayerImpl mediaPlayer) {
			System.out.println("===>>>MusicExoPlayerImpl new prepared...");
			setPlayerStatus(Status.prepared);
			sendPlayerMsg(5);
		}
	};

	private final MusicExoPlayerImpl.OnSeekCompleteListener seekCompleteListener = new MusicExoPlayerImpl.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MusicExoPlayerImpl mediaPlayer) {
			sendPlayerMsg(2);
		}
	};

	/**
	 * Starts in idle and loads MusicPlayerConfig, which isDownloadToPlay reads on later calls.
	 */
	public MusicExoPlayer(Context context, MusicExoPlayerImpl player) {
		this.context = context;
		this.player = player;
		setPlayerStatus(Status.idle);
		MusicPlayerConfig.initConfig(context);
	}

	protected MusicExoPlayerImpl getPlayer() {
		return player;
	}


	/**
	 * Sources that are not http or https URLs, including a null URI, report 100, so seekTo and the
	 * completion listener treat local files as fully available.
	 */
	@Override
	public int getBuffer(){
		if(!URLUtil.isNetworkUrl(currentMusicUri)){
			return 100;
		}
		return buffer;
	}

	@Override
	public void setBuffer(int cache ){
		Log.d("imusic-playerService", "setBufer:"+cache);
		buffer = cache;
	}

		public static String musicTimeFormat(int timeStamp) {
		// For 125400 ms, mins is 2 and the seconds part is 125 - 120 = 5, giving "02:05".
		int mins = timeStamp / 1000 / 60;
		String str = String.format("%1$02d:%2$02d", mins, (int) (timeStamp / 1000 - mins * 60 + 0.5));
		return str;
	}

	public MusicExoPlayer(Context context) {
		this(context, new MusicExoPlayerImpl(context));
	}

	@Override
	public int getDuration() {
		// Asks the wrapped player for the duration only in the started, paused or stopped states;
		// any other status returns -1.
		int ret = -1;
		Status curStatus = getPlayerStatus();
		if (curStatus == Status.started || curStatus == Status.paused || curStatus == Status.stopped) {
			ret = player.getDuration();
		}
		return ret;
	}


	/**
	 * Download mode applies only to http or https URIs, and only when the onlinemusic config value
	 * is exactly "download".
	 */
	private boolean isDownloadToPlay() {
		return URLUtil.isNetworkUrl(currentMusicUri)
				&& "download".equals(MusicPlayerConfig.getString("onlinemusic"));
	}

	@Override
	public String getMusicUrl() {
		return currentMusicUri;
	}

	@Override
	public boolean isLooping() {
		return false;
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

    @Override
    public byte[] getWaveformInfo() {
        return new byte[0];
    }

    @Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void pause() {
		player.pause();
		setPlayerStatus(Status.paused);
	}

	@Override
	public void prepare() {
		try {
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			sendPlayerMsg(3,"prepare");
		}
	}

	@Override
	public void prepareAsync() {
		try {
			player.prepare();
		} catch (Exception e) {
			sendPlayerMsg(3,"prepareAsync");
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		DownloadPlay.cleanCache(context);
		player.release();
	}

	@Override
	public void reset() {
		System.out.println("===>>>playerservice reset");
		DownloadPlay.cleanCache(context);
		player.reset();
		buffer = 0;
	}

	@Override
	public void seekTo(int seek) {
		// Rejects seeks at or past the buffered part of a network stream. With buffer 40 and a
		// 200000 ms duration the limit is 80000 ms, so seekTo(90000) returns without moving the
		// player.
		if(getBuffer()!=100 && getBuffer()*getDuration()/100 <= seek){
			System.out.println("===>>>can not seek to unCached position...");
			return;
		}
		player.seekTo(seek);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		player.setAudioStreamType(streamtype);
	}

	/**
	 * Delegates to the two-argument form with rePrepare true, which records path as
	 * currentMusicUri, then cancels any download of that path and clears the download cache.
	 */
	@Override
	public void setDataSource(String path) {
		try {
			lastAACDuration = 0;
			setDataSource(path, true);
			currentMusicUri = path;
			DownloadPlay.cancel(path);
			DownloadPlay.cleanCache(context);
			if (!URLUtil.isNetworkUrl(path)) {
				DownloadPlay.cancel(currentMusicUri);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("MusicPlayer error", e.getMessage());
		}
	}

	@Override
	public void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
	}

	@Override
    public void start() {
        // During a phone call the player is paused instead of started, and the service is told the
        // phone caused the pause; the status becomes paused either way. Otherwise audio focus is
        // requested again on Samsung devices or API levels above 18 before starting.
        if (AppUtils.isCalling(context)) {
            android.util.Log.d("imusic-playerservices", "isCalling when start set status paused send PAUSE");
            if (isPlaying()) {
                player.pause();
                android.util.Log.d("imusic-playerservices", "set playPuaseType phone");
                MusicPlayerService.getInstance().setPlayPauseType(MusicPlayerService.PlayPauseType.phone);
            }
            setPlayerStatus(Status.paused);
        } else {
            if(android.os.Build.MANUFACTURER.toLowerCase().contains("samsung") || android.os.Build.VERSION.SDK_INT > 18){
                MusicPlayerService.getInstance().audioFocus(true);
                android.util.Log.d("imusic-playerservices", "reAudioFocus by "+ android.os.Build.MODEL);
            }
            player.start();
            setPlayerStatus(Status.started);
        }
	}

	@Override
	public void stop() {
		// Passing true also cancels any download of the current URI before the status becomes
		// stopped and message 1 is sent.
		this.stop(true);
		setPlayerStatus(Status.stopped);
		sendPlayerMsg(1);
	}

	@Override
	@SuppressWarnings("resource")
	public void setDataSource(String path, boolean rePrepare) {
		// With rePrepare true the buffer is zeroed and the URI recorded before the player is
		// touched. If an exception is thrown, message 0 is sent and the status is set to error,
		// and currentMusicUri keeps the failed path.
		try {
			if (rePrepare) {
				setBuffer(0);
				currentMusicUri = path;
			}
			setMusicPlayerListener(true);
			player.setDataSource(path);
			setPlayerStatus(Status.initialized);
			sendPlayerMsg(4);
		} catch (Exception e) {
			e.printStackTrace();
			sendPlayerMsg(0,"setDataSource");
			setPlayerStatus(Status.error);
		}
	}

	/**
	 * Attaches or detaches all five listeners together; with no player, as after destroyPlayer, it
	 * does nothing.
	 */
	private void setMusicPlayerListener(boolean set) {
		if (player != null) {
			if (set) {
				player.setOnBufferingUpdateListener(bufferingUpdateListener);
				player.setOnErrorListener(errorListener);
				player.setOnCompletionListener(completionListener);
				player.setOnPreparedListener(preparedListener);
				player.setOnSeekCompleteListener(seekCompleteListener);
			} else {
				player.setOnBufferingUpdateListener(null);
				player.setOnErrorListener(null);
				player.setOnCompletionListener(null);
				player.setOnPreparedListener(null);
				player.setOnSeekCompleteListener(null);
			}
		}
	}

	private void sendPlayerMsg(int msg) {
		sendPlayerMsg(msg, null);
	}

	/**
	 * Swaps in another player and attaches the listeners to it; the listeners on the old player
	 * are left as they were.
	 */
	protected void setPlayer(MusicExoPlayerImpl player) {
		this.player = player;
		setMusicPlayerListener(true);
	}

	protected void stop(boolean closeMusicListener) {
		player.stop();
		setMusicPlayerListener(false);
		if (closeMusicListener) {
			DownloadPlay.cancel(currentMusicUri);
		}
	}

	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}


	@Override
	public void destroyPlayer() {
		// Drops the reference without releasing the player; after this, each method that calls
		// into player, except setMusicPlayerListener, needs setPlayer to supply a new one first.
		player=null;
	}


	private boolean isAAC = false;
	private void checkAACType(String mUrl) {
		hasGetAACDuration = false;
		if (mUrl != null && mUrl.toLowerCase().contains(".aac")) {
			isAAC = true;
		}else{
			isAAC = false;
		}
	}

	private int lastAACDuration = 0;
	private boolean hasGetAACDuration = false;
}
