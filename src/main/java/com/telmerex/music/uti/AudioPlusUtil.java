/*
 * Finds out whether the device offers the system audio-effect control panel and drives it for the
 * current playback session. isExistMusicFX resolves the panel intent once and caches the answer.
 * isAudioPlusBassBoost requires that check and then scans the installed effects for one whose type
 * equals uuidBassBoost and whose implementor starts with "QUALCOMM", caching the result through
 * seted. newAudioSessionId and setBass read only the cached flag, so they do nothing until
 * isAudioPlusBassBoost has run and found a match. lauchAudioPlus opens the panel for the last
 * session id recorded.
 */
package com.telmerex.music.uti;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.telmerex.music.service.MusicPlayerServiceManager;

import java.util.Locale;
import java.util.UUID;

/**
 * 3D Surround Bass Boost Earphone Headset Volume Equalizer 音效
 * 
 * */
@TargetApi(9)
@SuppressLint("InlinedApi")
public class AudioPlusUtil {
	/**
	 * Set to true once detection has finished; after that the cached isAudioPlusBassBoost is
	 * returned.
	 */
	private static boolean seted;
	/**
	 * Defaults to false and is read directly by newAudioSessionId and setBass.
	 */
	private static boolean isAudioPlusBassBoost;// 3D Surround BassBoost

	/**
	 * The last session id sent to the panel. It stays 0 until newAudioSessionId records one.
	 */
	private static int sessionId;

	/**
	 * Makes the package-manager lookup run once per process.
	 */
	private static boolean isExistMusicFXInit = false;
	private static boolean isMusicFX = false;

	public static boolean isAudioPlusBassBoost(Context context) {
		// With no panel activity, the method returns false without setting seted.
		if(!isExistMusicFX(context)){
			return false;
		}
		if (seted) {
			return isAudioPlusBassBoost;
		}

		try {
			// Probes for the class by reflection. Both ClassNotFoundException and
			// NoClassDefFoundError are caught and cached as false, so the direct AudioEffect calls
			// below are not reached.
			Class<?> effect = Class.forName("android.media.audiofx.AudioEffect");
			if (effect == null) {
				seted = true;
				isAudioPlusBassBoost = false;
				return isAudioPlusBassBoost;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			seted = true;
			isAudioPlusBassBoost = false;
			return isAudioPlusBassBoost;
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			seted = true;
			isAudioPlusBassBoost = false;
			return isAudioPlusBassBoost;
		}

		if (seted) {
			return isAudioPlusBassBoost;
		}

		final UUID uuidBassBoost = UUID.fromString("0634f220-ddd4-11db-a0fc-0002a5d5c51b");
		final AudioEffect.Descriptor[] list = AudioEffect.queryEffects();
		for (final AudioEffect.Descriptor descriptor : list) {
			// The implementor is upper-cased in Locale.US, so the comparison ignores case and does
			// not depend on the default locale. The first match ends the loop.
			if (descriptor.type.compareTo(uuidBassBoost) == 0 && descriptor.implementor.toUpperCase(Locale.US).startsWith("QUALCOMM")) {
				isAudioPlusBassBoost = true;
				seted = true;
				break;
			}
		}

		// Marked done even when nothing matched, so the effect query is not repeated.
		seted = true;
		return isAudioPlusBassBoost;
	}

	public static boolean isTunneldecodeTrue() {
		// Only the exact lowercase string "true" counts. A missing property, or a failed read,
		// falls back to "false".
		return "true".equals(SystemPropertyHelper.getSystemProperty("tunnel.decode", "false"));
	}

	public static boolean isExistMusicFX(Context context) {
		if (isExistMusicFXInit) {
			return isMusicFX;
		} else {
			// The flag is set before the lookup, so later calls return the cached result even if
			// this lookup throws.
			isExistMusicFXInit = true;
		}

		Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
		// resolveActivity returns null when no activity handles the intent.
		isMusicFX = context.getPackageManager().resolveActivity(i, 0) == null ? false : true;

		return isMusicFX;
	}

	public static boolean lauchAudioPlus(Activity context) {
		boolean openSuccess = false;

		String musicFxAction = AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL;

		Intent i = new Intent(musicFxAction);
		// Uses request code 1 and the stored sessionId, which may still be 0. The method returns
		// true whenever startActivityForResult returns without throwing.
		i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
		context.startActivityForResult(i, 1);
		openSuccess = true;

		return openSuccess;
	}

	/**
	 * 记录新的播放会话ID，并通知音效面板打开该会话
	 * 
	 */
	public static void newAudioSessionId(Context context, int sessionId) {
		// Only runs after detection has cached true.
		if (isAudioPlusBassBoost) {
			AudioPlusUtil.sessionId = sessionId;

			Intent i1 = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
			i1.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
			i1.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
			// The broadcast carries the session and this package's name so the effect panel can
			// attach to the session.
			context.sendBroadcast(i1);
		}
	}
	
	/**
	 * 进行音效设置，播放会话变化时更新会话ID
	 * 
	 */
	public static void setBass(Context context, boolean islocal, int audioSessionid) {
		if (isAudioPlusBassBoost) {
			int _sessionId = MusicPlayerServiceManager.getAudioSessionId();
			
			// Example: if the stored id is 0 and the service reports 42, a broadcast is sent and
			// 42 is stored. Later calls that see 42 do nothing, and a -1 from a disconnected
			// player fails the >0 check.
			if (_sessionId > 0 && AudioPlusUtil.sessionId != _sessionId) {
				newAudioSessionId(context, _sessionId);
			}
		} 
	}
}
