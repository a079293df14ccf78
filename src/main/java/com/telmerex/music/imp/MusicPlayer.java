/*
 * Plays music through android.media.MediaPlayer behind the PlayerBase contract and picks how to
 * feed each source. Content URIs go straight to the player. Http or https URLs either stream or,
 * in download mode, are handed to DownloadPlay. File paths are opened as descriptors.
 * setDataSource, getDuration and the listeners share the current URI, the buffer percentage and
 * the AAC duration fields, and the listeners report events as status changes and sendPlayerMsg
 * codes. getDuration has extra paths for cached AAC files and for downloaded MPEG audio read with
 * the JLayer decoder. Callers set a source before calling prepare or prepareAsync and then start.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.music.uti.AudioPlusUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

public class MusicPlayer extends PlayerBase {

	private static final Map<String, Integer> durationDownloadCache = new HashMap<String, Integer>();
	private Context context;
	private String currentMusicUri;
	private MediaPlayer player;
	private int buffer;
	private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
			if(!isDownloadToPlay()){// 如果是下载播放则不从播放器取缓存
				// In download mode only setBuffer and reset change buffer.
				buffer = percent;	
			}
			
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// A looping track simply stays started. Otherwise completion is reported when
			// streaming directly, or in download mode only once the buffer reads 100, so reaching
			// the end of a partly downloaded file leaves the status unchanged.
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

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			// Returning false lets MediaPlayer go on to call its completion listener, but that
			// listener has just been cleared, so no completion message follows the error.
			setPlayerStatus(Status.error);
			//错误回调需要关闭播放信息的监听
			setMusicPlayerListener(false);
			sendPlayerMsg(0);
			return false;
		}
	};

	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			setPlayerStatus(Status.prepared);
			sendPlayerMsg(5);
		}
	};

	private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mediaPlayer) {
			sendPlayerMsg(2);
		}
	};

	/**
	 * Starts in idle and loads MusicPlayerConfig, which isDownloadToPlay and getDuration read on
	 * later calls.
	 */
	public MusicPlayer(Context context, MediaPlayer player) {
		this.context = context;
		this.player = player;
		setPlayerStatus(Status.idle);
		MusicPlayerConfig.initConfig(context);
	}

	protected MediaPlayer getPlayer() {
		return player;
	}

	@Override
	public int getBuffer() {
		// Sources that are not http or https URLs, including a null URI, report 100, so the
		// completion listener and getDuration treat local files as fully available.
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

	// 音频的时间格式化函数
	public static String musicTimeFormat(int timeStamp) {
		// For 125400 ms, mins is 2 and the seconds part is 125 - 120 = 5, giving "02:05".
		int mins = timeStamp / 1000 / 60;
		String str = String.format("%1$02d:%2$02d", mins, (int) (timeStamp / 1000 - mins * 60 + 0.5));
		return str;
	}

	public MusicPlayer(Context context) {
		this(context, new MediaPlayer());
	}

	@Override
	public int getDuration() {
		// Tries three sources in order: a confirmed AAC duration read from the cached file; a
		// frame-header estimate for downloaded data when computingTime is "true"; otherwise the
		// live player in the started, paused or stopped states. Any other case, or any exception,
		// leaves -1.
		int ret = -1;
		try {
			// 对于aac的音频文件在缓存完成的情况下无法判断播放时长问题，缓存到cache文件夹下面的文件去读取时长
			if (getBuffer() == 100 && isAAC) {// 当AAC文件被缓存之后进行获取
				// A fresh MediaPlayer reads the cached file, and its duration is accepted only
				// when it matches the previous read. If one call sees 215000 and the next also
				// sees 215000, that value is returned and later calls get it directly. A different
				// value replaces lastAACDuration, and the method falls through to the other
				// sources.
				if(!hasGetAACDuration){
					MediaPlayer mPlayer = new MediaPlayer();
					try {
						String mUrl = DownloadPlay.getCacheFile(context, currentMusicUri);
						File file = new File(mUrl.replaceAll("file://", ""));
						// If no cache file exists, currentMusicUri itself is tried as a local
						// path.
						if (!file.exists()) {
							file = new File(currentMusicUri);
						}
						FileInputStream is = new FileInputStream(file);
						FileDescriptor fd = is.getFD();
						mPlayer.setDataSource(fd);
						mPlayer.prepare();
						if(lastAACDuration >= 0 && lastAACDuration == mPlayer.getDuration()){
							hasGetAACDuration= true;
							Log.d("imusic-playerService", "get aac duration:"+mPlayer.getDuration());
							return mPlayer.getDuration();
						}else{
							lastAACDuration = mPlayer.getDuration();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The temporary player is released on every path, including the early
						// return.
						mPlayer.release();
					}					
				}else{
					return lastAACDuration;
				}

			}

			if (isDownloadToPlay() && "true".equalsIgnoreCase(MusicPlayerConfig.getString("computingTime"))) {
				// 当播放的是下载下来的音频文件的时候进行文件的时长计算
				String path = DownloadPlay.getCacheFile(context, currentMusicUri);
				// The map is keyed by cache file path and shared by all instances, and a value is
				// stored only for fully buffered downloads.
				if (durationDownloadCache.containsKey(path)) {
					ret = durationDownloadCache.get(path);
				}
				if (ret <= 0) {
					File file = new File(path);
					if(file.exists()){
						FileInputStream is = null;
						try {
							is = new FileInputStream(file);
							Bitstream bm = new Bitstream(is);
							Header bh = bm.readFrame();
							// Reads the first frame header and scales it to the bytes still
							// available after that frame, so a partly downloaded file gives a
							// shorter estimate; this is why only a complete download is stored.
							ret = (int) bh.total_ms(is.available());
							if (getBuffer() == 100) {
								durationDownloadCache.put(path, ret);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (is != null)
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						}					
					}

				}
			} else {
				// The player's duration is read only in the started, paused or stopped states.
				Status curStatus = getPlayerStatus();
				if (curStatus == Status.started || curStatus == Status.paused || curStatus == Status.stopped) {
					ret = player.getDuration();
				}	
			}

		} catch (Exception e) {
			e.printStackTrace();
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
		return player.isLooping();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void prepare() {
		try {
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			sendPlayerMsg(3,"prepare");
		}
	}

	@Override
	public void prepareAsync() {
		try {
			player.prepareAsync();
		} catch (Exception e) {
			sendPlayerMsg(3,"prepare");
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
		DownloadPlay.cleanCache(context);
		player.reset();
		buffer = 0;
	}

	@Override
	public void seekTo(int seek) {
		player.seekTo(seek);
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		player.setAudioStreamType(streamtype);
	}

	@Override
	public void setDataSource(String path) {
		try {
			// Clears the AAC duration state so getDuration works it out again for the new source;
			// checkAACType also resets hasGetAACDuration.
			lastAACDuration = 0;
			checkAACType(path); // 检查是否是AAC格式的文件
			DownloadPlay.cancel(path);
			// Runs before the two-argument form updates currentMusicUri, so for a local path this
			// second cancel targets the previous track's download.
			if (!URLUtil.isNetworkUrl(path)) {
				DownloadPlay.cancel(currentMusicUri);
			}
			setDataSource(path, true);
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
		player.setVolume(leftVolume, rightVolume);
	}

	@Override
	public void start() {
		// During a phone call the player is paused instead of started, and the service is told the
		// phone caused the pause. Otherwise audio focus is requested again on Samsung devices or
		// API levels above 18 before starting.
		if (AppUtils.isCalling(context)) {
			android.util.Log.d("imusic-playerservices", "isCalling when start set status paused send PAUSE");
			if (isPlaying()) {
				player.pause();
				android.util.Log.d("imusic-playerservices", "set playPuaseTye phone");
				MusicPlayerService.getInstance().setPlayPauseType(MusicPlayerService.PlayPauseType.phone);
			}
			setPlayerStatus(Status.paused);
		} else {
			if(android.os.Build.MANUFACTURER.toLowerCase().contains("samsung") || android.os.Build.VERSION.SDK_INT > 18){
				MusicPlayerService.getInstance().audioFocus(true);
				android.util.Log.d("imusic-playerservices", "reAuioFocus by "+ android.os.Build.MODEL);
			}
			player.start();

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

	/**
	 * 设置音源 通过网络或者本地路径
	 */
	@SuppressWarnings("resource")
	@Override
	public void setDataSource(String path, boolean rePrepare) {
		FileInputStream fin = null;
		try {
			// Listeners are attached before any early return, so even an empty path leaves them in
			// place; with rePrepare true the buffer is zeroed and path becomes the current URI.
			setMusicPlayerListener(true);
			if (rePrepare) {
				setBuffer(0);
				currentMusicUri = path;
			}
			// A null or blank path stops here without touching the player or the status.
			if (path == null || path.trim().length() <= 0) {
				return;
			}
			if (path.startsWith("content://")) {// 如果是系统的引用资源则直接播放
				if (getBuffer() > 0) {
					getBuffer();
				}
				player.setDataSource(context, Uri.parse(path));
				setPlayerStatus(Status.initialized);
				sendPlayerMsg(4);
				return;
			} else if (URLUtil.isNetworkUrl(currentMusicUri)) {
				// In download mode a first call resets the player and starts DownloadPlay on the
				// URL; the status is not set to initialized here.
				if (isDownloadToPlay() && rePrepare) {
					reset();
					DownloadPlay.downloadMusic(context, this, path);
					return;
				} else if (!isDownloadToPlay()) {
					player.setDataSource(path);
					// Audio session ids exist from API level 9, hence the check before setBass.
					if(Build.VERSION.SDK_INT >8){
						AudioPlusUtil.setBass(context, false, player.getAudioSessionId());
					}
					setPlayerStatus(Status.initialized);
					sendPlayerMsg(4);
					return;
				} else {
					File file = new File(path.replaceAll("file://", ""));
					fin = new FileInputStream(file);  
					 FileDescriptor fd =  fin.getFD();
					 player.setDataSource(fd);
					 if(Build.VERSION.SDK_INT >8){
						 AudioPlusUtil.setBass(context, true, player.getAudioSessionId());
					 }
					setPlayerStatus(Status.initialized);
					sendPlayerMsg(4);
				}

			} else {//本地播放直接播放
				if (!URLUtil.isNetworkUrl(currentMusicUri) && getBuffer() > 0 && getBuffer() < 100) {
					DownloadPlay.cancel(null);
				}
				File file = new File(path.replaceAll("file://", ""));
				fin = new FileInputStream(file);  
				 FileDescriptor fd =  fin.getFD();
				 player.setDataSource(fd);
				 
				 if(Build.VERSION.SDK_INT >8){
					 AudioPlusUtil.setBass(context, false, player.getAudioSessionId());
				 }
				setPlayerStatus(Status.initialized);
				sendPlayerMsg(4);
				// Local files count as fully buffered.
				setBuffer(100);
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendPlayerMsg(0,"setDataSource");
			setPlayerStatus(Status.error);
		}finally{
			// MediaPlayer no longer needs the stream once setDataSource(FileDescriptor) returns,
			// so it is closed here on every path.
			if(fin != null)
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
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
	
	protected void setPlayer(MediaPlayer player) {
		this.player = player;
		setMusicPlayerListener(true);
	}

	protected void stop(boolean closeMusicListener) {
		player.stop();
		setMusicPlayerListener(false);
		if (closeMusicListener) {
			// Cancels the download for the URI still recorded, before a new source replaces it.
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

    @Override
    public byte[] getWaveformInfo() {
        return new byte[0];
    }

	

	/**
	 * Set by checkAACType when the URL contains ".aac" in any letter case; getDuration takes its
	 * AAC path only when this is true and the buffer is 100.
	 */
	private boolean isAAC = false;
	private void checkAACType(String mUrl) {
		hasGetAACDuration = false;
		if (mUrl != null && mUrl.toLowerCase().contains(".aac")) {
			isAAC = true;
		}else{
			isAAC = false;
		}
	}

	/**
	 * Holds the last duration read from the cached AAC file; getDuration compares each new read
	 * with it, and returns it directly once hasGetAACDuration is true.
	 */
	private int lastAACDuration = 0;
	private boolean hasGetAACDuration = false;
}
