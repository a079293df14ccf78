/*
 * Static front end for a music service that is started and bound, so playback keeps going after
 * the calling screen is gone. bindService starts and binds MusicPlayerService, then stores the
 * returned wrapper and its ServiceConnection in connectMap. When the connection arrives, the
 * shared playerAIDL proxy is set and the requested URL is played. Every control or query method
 * forwards to that one proxy and does nothing, or returns a default, while it is null, so they
 * only take effect after the asynchronous connect. unbindService releases one binding and stops
 * the service, and the proxy is cleared once no binding remains.
 */
package com.telmerex.music.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.music.PlayerManager;
import com.telmerex.music.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * 适用于后台工作的播放器，其声音会在activity销毁后继续播放。 <br>使用方法：
 * <li>1、通过{@link #bindService(Context, String)}
 * 向service发送播放参数，也可使用{@link #bindService(Context, String, String)}指定播放器类型。</li>
 * <li>2、通过{@link #play(String)},{@link #unbindService(ContextWrapper)} 等API 操作Media
 * Player</li>
 * 
 */
public class MusicPlayerServiceManager {


	/**
	 * The one remote proxy shared by all bindings. It is set in onServiceConnected and cleared on
	 * disconnect, after a successful destroyPlayer, or when the last binding is removed.
	 */
	private static PlayerAIDL playerAIDL;
	/**
	 * Keyed by the exact wrapper object that bindService returned, so unbindService can find the
	 * connection to release. Callers must keep that returned instance.
	 */
	private static final Map<ContextWrapper, ServiceBinder> connectMap = new HashMap<ContextWrapper, ServiceBinder>();

	/**
	 * The type lives in the static PlayerManager.playType, so it is shared by every binding and
	 * shows the last value set.
	 */
	public static String getPlayerType() {
		return PlayerManager.playType;
	}

	public static void setPlayerType(String playType) {
		PlayerManager.playType = playType;
	}

	/**
	 * 绑定播放器,并开始播放{@code musicUrl} , 播放器类型默认为"MEDIA_PLAYER"
	 * 
	 * @param context
	 *            发起绑定的字段
	 * @param musicUrl
	 *            要播放的音乐，{@code null}==不播放
	 * @see #bindService(Context, String, String)
	 */
	public static ContextWrapper bindService(Context context, String musicUrl) {
		// Uses the literal type "MEDIA_PLAYER" when none is given.
		return bindService(context, musicUrl, "MEDIA_PLAYER");
	}

	/**
	 * 绑定播放器
	 * 
	 * @param context
	 *            发起绑定的字段
	 * @param musicUrl
	 *            要播放的音乐，{@code null}==不播放
	 * @param playerType
	 *            播放器类型
	 * @see Status
	 */
	public static ContextWrapper bindService(Context context, String musicUrl, String playerType) {
		// 根据Activity获取包名context
		Context realContext = null;
		// An Activity hosted inside a parent activity (getParent non-null) binds through the
		// parent. A top-level Activity, or any other Context, is used as is.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			realContext = activity.getParent();
			if (realContext == null) {
				realContext = context;
			}
		} else {
			realContext = context;
		}
		// A new wrapper is made on every call, so two binds from the same context produce two
		// separate connectMap entries.
		ContextWrapper cw = new android.content.ContextWrapper(realContext);

		// The global type is written before binding, so it changes even when the bind fails.
		setPlayerType(playerType);
		Intent intent = new Intent(cw, MusicPlayerService.class);
		// OPPO设备启动服务时不附带启动参数
		if(!DeviceUtil.isOPPO()){
			// On non-OPPO devices the first start carries isStrated "0", and after a successful
			// bind the same intent is sent again with "1". The service therefore gets two start
			// commands.
			intent.putExtra("isStrated", "0");
			intent.putExtra("PLAYER_TYPE", playerType);
		}
		// A started service keeps running independently of the binding until stopService is
		// called.
		cw.startService(intent);

		// The URL is held by the connection and played only in onServiceConnected, which runs
		// after this method has returned.
		ServiceBinder serviceBinder = new ServiceBinder(musicUrl);
		// BIND_AUTO_CREATE creates the service if needed. On false nothing is recorded and null is
		// returned, although the service was already started above.
		if (cw.bindService(intent, serviceBinder, Context.BIND_AUTO_CREATE)) {
			if(!DeviceUtil.isOPPO())
			intent.putExtra("isStrated", "1");
			cw.startService(intent);
			connectMap.put(cw, serviceBinder);
			return cw;
		}
		return null;
	}

	/**
	 * 获取播放器状态
	 */
	public static Status getPlayerStatus() {
		// Status.end is returned when not connected or when the remote call fails.
		Status status = Status.end;
		if (playerAIDL != null) {
			try {
				status = playerAIDL.getPlayerStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * 获取当前正在播放的 音乐地址
	 */
	public static String getMusicUrl() {
		// Null is returned when not connected or when the remote call fails.
		String url = null;
		if (playerAIDL != null) {
			try {
				url = playerAIDL.getMusicUrl();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 获取缓冲百分比
	 */
	public static int getBuffer() {
		// 0 is returned when not connected or when the remote call fails.
		int buffer = 0;
		if (playerAIDL != null) {
			try {
				buffer = playerAIDL.getBuffer();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

	/**
	 * 获取当前播放位置,如果未初始化播放器，则返回-1
	 * @return 当前播放时间
	 */
	public static int getCurrentPostion() {
		// -1 tells "no player" apart from a real position of 0. It is also returned when the
		// remote call fails.
		int time = -1;
		if (playerAIDL != null) {
			try {
				time = playerAIDL.getCurrentPosition();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * 获取播放时长,如果未初始化播放器，则返回-1
	 * @return 当前音乐时长
	 */
	public static int getDuration() {
		int time = -1;
		if (playerAIDL != null) {
			try {
				time = playerAIDL.getDuration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * 暂停播放
	 */
	public static void pause() {
		if (playerAIDL != null) {
			try {
				playerAIDL.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放音乐文件
	 * 
	 * @param musicUrl
	 *            音乐文件地址
	 */
	public static void play(String musicUrl) {
		// Null, empty and whitespace-only URLs are ignored, for example "  " trims to length 0.
		// This makes a null URL passed to bindService a no-op on connect.
		if (playerAIDL != null && musicUrl != null && musicUrl.trim().length() > 0) {
			try {
				playerAIDL.play(musicUrl);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 继续播放音乐文件
	 * 
	 */
	public static void rePlay() {
		if (playerAIDL != null) {
			try {
				// Resumes the current track, unlike play, which takes a new URL.
				playerAIDL.resumePlay();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handler registration goes straight to static methods on the service and does not need
	 * playerAIDL, so it works before binding.
	 */
	public static void registerPlayerStatusChangeHandler(Handler handler) {
		MusicPlayerService.registerPlayerStatusChangeHandler(handler);
	}

	/**
	 * 从给定的位置开始播放音乐
	 * 
	 * @param seek
	 */
	public static void seekTo(int seek) {
		if (playerAIDL != null) {
			try {
				playerAIDL.seekTo(seek);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置播放器状态变化通知接受者
	 * 
	 * @param mHandler
	 */
	public static void setHandler(Handler mHandler) {
		MusicPlayerService.setHandler(mHandler);
	}

	/**
	 * 设置循环播放模式
	 * 
	 * @param isLoop
	 *            是否循环
	 */
	public static void setLooping(boolean isLoop) {
		if (playerAIDL != null) {
			try {
				playerAIDL.setLooping(isLoop);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止播放音乐文件
	 */
	public static void stop() {
		if (playerAIDL != null) {
			try {
				playerAIDL.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 重置播放器
	 */
	public static void reset() {
		if (playerAIDL != null) {
			try {
				playerAIDL.reset();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * get audioSessionId
	 */
	public static int getAudioSessionId() {
		// -1 is returned when no player is connected. AudioPlusUtil.setBass only acts on ids above
		// 0.
		int s = -1;
		if (playerAIDL != null) {
			try {
				s = playerAIDL.getAudioSessionId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return s;

	}

	/**
	 * A null wrapper is ignored. An unknown wrapper still leads to stopService.
	 */
	public static void unbindService(ContextWrapper cw) {
		if (cw != null) {
			// remove makes a second call with the same wrapper skip unbinding.
			ServiceBinder serviceBinder = connectMap.remove(cw);
			if (serviceBinder != null) {
				cw.unbindService(serviceBinder);
			}

			Intent intent = new Intent(cw, MusicPlayerService.class);
			// stopService is sent on every unbind, whether or not other entries remain in
			// connectMap.
			cw.stopService(intent);

			// The shared proxy is dropped only after the last recorded binding is gone.
			if (connectMap.isEmpty()) { 
				playerAIDL = null;
			}
		}
	}

	public static void unregisterPlayerStatusChangeHandler(Handler handler) {
		MusicPlayerService.unregisterPlayerStatusChangeHandler(handler);
	}

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private MusicPlayerServiceManager() {
	}

	public static void destroyPlayer() {
		if (playerAIDL != null) {
			try {
				// The proxy is cleared only if the remote call succeeds. On RemoteException it
				// stays set.
				playerAIDL.destroyPlayer();
				playerAIDL = null;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One instance is made per bindService call and carries the URL to play once connected.
	 */
	private static class ServiceBinder implements ServiceConnection {

		private final String musicUrl;

		private ServiceBinder(String musicUrl) {
			this.musicUrl = musicUrl;
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Each connection overwrites the shared proxy, so with several bindings the one that
			// connected last is used.
			playerAIDL = PlayerAIDL.Stub.asInterface(iBinder);
			MusicPlayerServiceManager.play(musicUrl);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Runs when the service connection is lost. The connectMap entries stay, so
			// unbindService can still release them.
			playerAIDL = null;
		}
	}
}
