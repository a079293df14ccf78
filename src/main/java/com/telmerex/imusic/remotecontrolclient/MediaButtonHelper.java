package com.telmerex.imusic.remotecontrolclient;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Makes the given receiver the one that gets the headset's and the lock screen's media button
 * events.
 */
public class MediaButtonHelper {
	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
