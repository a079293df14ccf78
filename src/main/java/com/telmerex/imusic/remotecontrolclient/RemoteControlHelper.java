package com.telmerex.imusic.remotecontrolclient;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.telmerex.globalLibrary.util.HeadsetUtil;

import java.lang.reflect.Method;

/**
 * 播放 RemoteControlClient 的辅助类
 */
public class RemoteControlHelper {
	private static final String TAG = "RemoteControlHelper";
	
	private static boolean sHasRemoteControlAPIs = false;
	
	static {
		// Reflection keeps this class loadable where the platform has no RemoteControlClient; any
		// failure leaves sHasRemoteControlAPIs false and turns register and unregister into
		// no-ops.
		try {
			Class<AudioManager> c = AudioManager.class;
			ClassLoader classLoader = RemoteControlHelper.class.getClassLoader();
			Class<?> sRemoteControlClientClass = RemoteControlClientCompat.getActualRemoteControlClientClass(classLoader);
			sRegisterRemoteControlClientMethod = c.getMethod("registerRemoteControlClient",sRemoteControlClientClass);
			sUnregisterRemoteControlClientMethod = AudioManager.class.getMethod("unregisterRemoteControlClient",sRemoteControlClientClass);
            sHasRemoteControlAPIs = true;
        } catch (ClassNotFoundException e) {
        	; // Do nothing
        } catch (NoSuchMethodException e) {
        	; // Do nothing
        } catch (IllegalArgumentException e) {
        	; // Do nothing
        } catch (SecurityException e) {
        	; // Do nothing
        }
	}
	/**
	 * These are declared after the static block, so the assignments in that block stand only
	 * because no initializer is declared here.
	 */
	private static Method sRegisterRemoteControlClientMethod;
	private static Method sUnregisterRemoteControlClientMethod;
	

	/**
     * Registers the platform <code>RemoteControlClient</code> wrapped by the given
     * {@link RemoteControlClientCompat} with the audio manager, if the platform supports it.
     * @param remoteControlClient The remote control client object to register.
     * @see #unregisterRemoteControlClient
     */
	public static void registerRemoteControlClient(AudioManager audioManager,RemoteControlClientCompat remoteControlClient){
		if (!sHasRemoteControlAPIs) return;
		try {
			sRegisterRemoteControlClientMethod.invoke(audioManager,remoteControlClient.getActualRemoteControlClientObject());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
			
	
	private static AudioManager mAudioManager;
	private static RemoteControlClientCompat mRemoteControlClientCompat;
	private static ComponentName mMediaButtonReceiverComponent;

	/**
	 * 初始化辅助类,每个程序只调用一次
	 * @param context
	 */
	public static void initRCHelper(Context context){
		// Must run before refleshRemoteControlClient or unregisterRemoteControlClient, which read
		// these static fields.
		mAudioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		mMediaButtonReceiverComponent = new ComponentName(context, HeadsetUtil.HeadsetMediaButtonClickReceiver.class);
	}
	
	/**
	 * 刷新锁屏信息
	 * @param context
	 * @param artist
	 * @param album
	 * @param title
	 * @param duration
	 * @param bitmapBackground
	 * @param reRegist
	 */
	public static void refleshRemoteControlClient(Context context,String artist,String album,String title,int duration,Bitmap bitmapBackground,boolean reRegist)
	{
	        // Use the media button APIs (if available) to register ourselves for media button
	        // events
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
	        // Use the remote control APIs (if available) to set the playback state
            if (mRemoteControlClientCompat == null || reRegist) {
                // A new client is built only the first time or when reRegist is true; otherwise
                // the existing one is reused for the state and metadata updates.
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
                // Request code 0 and flags 0 mean that later calls for the same component get the
                // same PendingIntent back.
                mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0));
                registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
            }
            // 3: playing
            mRemoteControlClientCompat.setPlaybackState(3);
     
            // 180: play | pause | stop | next
            mRemoteControlClientCompat.setTransportControlFlags(180);
     
            // Update the remote controls
            mRemoteControlClientCompat.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title)
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
                            duration)
                    // 100: artwork
                    .putBitmap(100, bitmapBackground)
                    .apply();
	}
	/**
	 * 设置播放状态
	 * @param state
	 */
	public static void setRemoteControlClientState(int state)
	{
		// Calls made before the first refresh are ignored.
		if(mRemoteControlClientCompat!=null)
		{
			mRemoteControlClientCompat.setPlaybackState(state);
		}
	}
	
	public static void unregisterRemoteControlClient(){
		if (!sHasRemoteControlAPIs) return;
		try {
			// When no refresh has run yet, mRemoteControlClientCompat is null and the resulting
			// exception is only logged.
			sUnregisterRemoteControlClientMethod.invoke(mAudioManager,mRemoteControlClientCompat.getActualRemoteControlClientObject());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}


	
}
