/*
 * Service with no binding that opens LockActivity as a new task when the screen turns off while
 * music is playing, if the "player_lock" preference (default true) is on and isXJIntent is false.
 * It also follows call state: a ringing call sets flags, and when the phone returns to idle with
 * the screen still off, the lock screen is opened again. The screen and call listeners started in
 * onCreate are removed in onDestroy.
 */
package com.fenberen.musicplayer.lockScreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmerex.imusic.service.MusicPlayManager;

public class LockService extends Service {

	/** 屏幕状态监听 */
	private ScreenListener screenListener;

	private MusicPlayManager playManager;

	public static boolean isXJIntent = false;

	/** 屏幕是否关闭 */
	private static boolean isScreenOff = false;

	private ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {

		/**
		 * 手机亮屏时触发
		 */
		@Override
		public void onScreenOn() {
			System.out.println("onScreenOn");
			isScreenOff = false;
		}

		/**
		 * 手机锁屏时触发
		 */
		@Override
		public void onScreenOff() {
			isScreenOff = true;
			// The preference is read on each screen-off, so a change takes effect at the next one
			// without restarting the service.
			boolean isLock = getSharedPreferences("musicPlayer_setting",
					MODE_PRIVATE).getBoolean("player_lock", true);
			if (isLock) {
				toLock();
			}
		}

		@Override
		public void onUserPresent() {
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		playManager = MusicPlayManager.getInstance(this);
		// 注册屏幕点亮，熄灭的服务
		screenListener = new ScreenListener(this);
		screenListener.beginListener(screenStateListener);
		registPhoneListener();
		super.onCreate();
	}

	private void toLock() {
		if (playManager.isPlaying() && !isXJIntent) {
			Intent intent = new Intent(LockService.this, LockActivity.class);
			// An activity started from a service context needs NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消监听服务
		if (screenListener != null) {
			screenListener.unregisterListener();
			screenListener = null;
		}
		unRegistPhoneListener();
	}

	/*
	 * 注册电话监听
	 */
	private void registPhoneListener() {
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		telephoneManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/*
	 * 解除电话监听
	 */
	private void unRegistPhoneListener() {
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * 电话监听
	 */
	private boolean isCallIn = false;
	private boolean isCall = false;

	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			// 空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				// Only a call that rang counts: ringing sets isCall, and idle with the screen off
				// resets the flags and tries toLock, which still opens nothing unless music is
				// playing.
				if (isScreenOff && isCall) {
					isCallIn = false;
					isCall = false;
					toLock();
				}
				break;
			// 电话打入
			case TelephonyManager.CALL_STATE_RINGING:
				isCallIn = true;
				isCall = true;
				break;
			default:
				break;
			}
		}
	};

}
