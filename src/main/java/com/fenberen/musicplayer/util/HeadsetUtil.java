/*
 * Passes wired-headset events on to registered listeners. Plug and pull broadcasts are caught by a
 * receiver registered on the application context while at least one IHeadsetState listener exists.
 * Media-button presses reach HeadsetMediaButtonClickReceiver, which AudioManager addresses by
 * component name, and are handed to IHeadsetMediaButton listeners. Registration changes for both
 * kinds run under one shared lock.
 */
package com.fenberen.musicplayer.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build.VERSION_CODES;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 耳机监听工具(耳机插，拔事件，耳机按键点击事件)
 * 
 *
 */
public class HeadsetUtil {

	private static final int HEADSET_STATE_PULL = 0;

	private static final int HEADSET_STATE_PLUG = 1;

	/**
	 * Set by each media-button registration and used by unregistAllMediaButtonStateListener, so
	 * that method needs a registration to have happened first.
	 */
	private static Context mContext;

	private static final BroadcastReceiver headsetStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Becoming noisy reports a pull (it carries no state extra); a plug comes from the
			// headset-plug broadcast with state 1.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)
					|| (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.getIntExtra("state", 0) == 1)) {
				//监听有线耳机插拔
				boolean isplug = (intent.getIntExtra("state", 0) == 1);
				// Missing extras default to a null name and microphone false; a plug broadcast
				// with state 0 never reaches here.
				String name = intent.getStringExtra("name");
				boolean microphone = (intent.getIntExtra("microphone", 0) == 1);
				for (IHeadsetState headsetState : headsetStateListener) {
					if (isplug) {
						headsetState.headsetPlug(name, microphone);
					} else {
						headsetState.headsetPull(name, microphone);
					}
				}
			}
		}
	};

	/**
	 * Holds at most one listener, because registration adds only to an empty list.
	 */
	private static final List<IHeadsetMediaButton> headsetMediaButtonListener = new ArrayList<IHeadsetMediaButton>();

	private static final List<IHeadsetState> headsetStateListener = new ArrayList<IHeadsetState>();

	/**
	 * Guards both lists and both registration flags during register and unregister.
	 */
	private static final Object lock = new Object();

	private static boolean isRegistHeadsetMediaButtonClickReceiver = false;

	private static boolean isRegistHeadsetStateReceiver = false;

	public interface IHeadsetState {
		public void headsetPlug(String name, boolean microphone);

		public void headsetPull(String name, boolean microphone);
	}

	public static void registHeadsetStateListener(Context context,
			IHeadsetState headsetState) {
		synchronized (lock) {
			// A null listener is ignored; the same listener added twice is called twice and needs
			// two unregister calls to go.
			if (null != headsetState) {
				headsetStateListener.add(headsetState);
			}
			// The receiver is registered once, on the application context, when the first listener
			// arrives and released when the last leaves, so later calls may pass a different
			// context.
			if ((!isRegistHeadsetStateReceiver)
					&& (!headsetStateListener.isEmpty())) {
				IntentFilter filter = new IntentFilter(
						AudioManager.ACTION_AUDIO_BECOMING_NOISY);
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				context.getApplicationContext().registerReceiver(
						headsetStateReceiver, filter);
				isRegistHeadsetStateReceiver = true;
			}
		}
	}

	public static void unregistHeadsetStateListener(Context context,
			IHeadsetState headsetState) {
		synchronized (lock) {
			if (headsetStateListener.contains(headsetState)) {
				headsetStateListener.remove(headsetState);
			}

			if ((isRegistHeadsetStateReceiver)
					&& (headsetStateListener.isEmpty())) {
				context.getApplicationContext().unregisterReceiver(
						headsetStateReceiver);
				isRegistHeadsetStateReceiver = false;
			}
		}
	}

	public interface IHeadsetMediaButton {
		public void mediaButtonClick(KeyEvent event);
	}

	public static void registHeadsetMediaButtonClickListener(Context context,
			IHeadsetMediaButton headsetMediaButton) {
		synchronized (lock) {
			// Requires API level FROYO or later; a second listener is not stored while one is
			// present, yet the AudioManager registration is repeated on every call.
			if (context != null
					&& PhoneUtil.getInstance(context).getPhoneSDK() >= VERSION_CODES.FROYO
					&& null != headsetMediaButton) {
				if (headsetMediaButtonListener.size() <= 0) {
					headsetMediaButtonListener.add(headsetMediaButton);
				}
				if (!headsetMediaButtonListener.isEmpty()) {
					mContext = context;
					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					ComponentName componentName = new ComponentName(
							context.getPackageName(),
							HeadsetMediaButtonClickReceiver.class.getName());
					audioManager
							.registerMediaButtonEventReceiver(componentName);
				}
			}
		}
	}

	public static void unregistHeadsetMediaButtonClickListener(Context context,
			IHeadsetMediaButton headsetMediaButton) {
		synchronized (lock) {
			// The component is released only when removing this listener empties the list; an
			// unknown listener changes nothing.
			if ((PhoneUtil.getInstance(context).getPhoneSDK() >= VERSION_CODES.FROYO)
					&& (headsetMediaButtonListener.contains(headsetMediaButton))) {
				headsetMediaButtonListener.remove(headsetMediaButton);
				if (headsetMediaButtonListener.isEmpty()) {
					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					ComponentName componentName = new ComponentName(
							context.getPackageName(),
							HeadsetMediaButtonClickReceiver.class.getName());
					audioManager
							.unregisterMediaButtonEventReceiver(componentName);
				}
			}
		}
	}

	public static void unregistAllMediaButtonStateListener() {
		synchronized (lock) {
			// 用迭代器删除，避免遍历时修改列表
			Iterator<IHeadsetMediaButton> iterator = headsetMediaButtonListener.iterator();
			while (iterator.hasNext()) {
				iterator.next();
				// Each remaining listener is removed and the component released; with the
				// one-listener rule this runs at most once.
				if ((PhoneUtil.getInstance(mContext).getPhoneSDK() >= VERSION_CODES.FROYO)) {
					iterator.remove();
					AudioManager audioManager = (AudioManager) mContext
							.getSystemService(Context.AUDIO_SERVICE);
					ComponentName componentName = new ComponentName(
							mContext.getPackageName(),
							HeadsetMediaButtonClickReceiver.class.getName());
					audioManager.unregisterMediaButtonEventReceiver(componentName);
				}
			}
		}
	}
	public static class HeadsetMediaButtonClickReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The KeyEvent is forwarded unfiltered, so the listener must check its action and key
			// code itself.
			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				KeyEvent event = intent
						.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				for (IHeadsetMediaButton headsetMediaButton : headsetMediaButtonListener) {
					headsetMediaButton.mediaButtonClick(event);
				}
			}
		}
	}

}
