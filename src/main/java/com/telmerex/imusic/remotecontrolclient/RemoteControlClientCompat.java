package com.telmerex.imusic.remotecontrolclient;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Wraps the platform RemoteControlClient that shows the playing song and its transport controls on
 * the lock screen; RemoteControlHelper registers the wrapped object with AudioManager.
 */
public class RemoteControlClientCompat {
	private final RemoteControlClient mActualRemoteControlClient;

	public static Class<?> getActualRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
		return classLoader.loadClass("android.media.RemoteControlClient");
	}

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
	}

	public Object getActualRemoteControlClientObject() {
		return mActualRemoteControlClient;
	}

	public void setPlaybackState(int state) {
		mActualRemoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	public RemoteControlClient.MetadataEditor editMetadata(boolean startEmpty) {
		return mActualRemoteControlClient.editMetadata(startEmpty);
	}
}
