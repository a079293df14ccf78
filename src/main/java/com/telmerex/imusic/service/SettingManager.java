/*
 * Stores the player's user settings in shared preferences under the "imusic" group and tells
 * registered listeners when one changes. Callers use the single lazily created instance and
 * register a SettingsChangedListenr for one or more SETTINGS_* codes. Most setters store their
 * value and then call notifySettingsChanged with their code. Several getters load the stored value
 * into a field on first read, so later reads skip the preference store, and their setters also
 * update that field. Some setters also start or stop a service or push a value into the network
 * config, and the sleep-timer fields are static state.
 */
package com.telmerex.imusic.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.utils.FileUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.NetConfig;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.lockScreen.LockService;
import com.fenberen.musicplayer.util.DialogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SettingManager {
	/**
	 * Preference key names; the ones used here are all stored under the group named by tag.
	 */
	private final String isWifiOnly = "isWiFiOnly";
	private final String listenSave = "listen_and_save";
	private final String offlineQuality = "offlineQuality";
	private final String offlinePlayNet = "offlinePlayNet";
	private final String openLineContr = "openLineContr";
	private final String outPaseMusic = "outPaseMusic";
	private final String tag = "imusic";
	private final String lockScreenSet = "lock_screen_set";
	private final String desktopLrc = "desktop_lrc";
	private final String desktopLrcLock = "desktop_lrc_lock";
	private final String mob_listen_sound_quality = "mob_listen_sound_quality";
	private final String wifi_listen_sound_quality = "wifi_listen_sound_quality";
	private final String download_sound_quality = "download_sound_quality";
	private final String songSaveDir = "storagePath"; /* 歌曲的保存路径 */
	/**
	 * 设置改变的类型
	 */
	public static final int SETTINGS_IS_WIFI_ONLY = 1;
	/**
	 * These codes are the keys of listeners, so each must stay distinct from the others.
	 */
	public static final int SETTINGS_LISTEN_AND_SAVE = 2;
	public static final int SETTINGS_LINE_CONTROL = 4;
	public static final int SETTINGS_LINE_OUT_PASE_MUSIC = 5;
	public static final int SETTINGS_LOCK_SCREEN_SET = 6;
	public static final int SETTINGS_DESKTOP_LRC = 7;
	public static final int SETTINGS_DESKTOP_LRC_LOCK = 8;
	public static final int SETTINGS_MOB_LISTEN_SOUND_QUALITY = 9;
	public static final int SETTINGS_WIFI_LISTEN_SOUND_QUALITY = 10;
	public static final int SETTINGS_DOWNLOAD_SOUND_QUALITY = 11;
	public static final int SETTINGS_SLEEPTIMING_SET = 12;
	public static final int SETTINGS_SONG_SAVE_DIR = 13;
	public static final int SETTINGS_LISTEN_SOUND_QUALITY = 14;

	/**
	 * Listener lists keyed by settings code; a listener registered for several codes appears in
	 * the list of each one.
	 */
	private SparseArray<List<SettingsChangedListenr>> listeners;
	private boolean isWifiOnlyValue;
	private boolean listenSaveValue;
	private boolean openLineContrValue;
	private boolean outPaseMusicValue;
	/**
	 * Each flag is set once its cached value has been loaded from preferences, and the getter
	 * returns only the field from then on.
	 */
	private boolean wifiInited = false;
	private boolean listensaveInited = false;
	private boolean openlineInited = false;
	private boolean outPaseInited = false;

	private static SettingManager instance;

	public static SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	/**
	 * Appends the listener to the list for each given code, creating a list the first time a code
	 * is used. A null listener or array does nothing, and registering the same listener twice for
	 * a code adds it twice, so it is then called twice per change.
	 */
	public void addSettingsChangedListener(SettingsChangedListenr listenr,
			int... settingsTypes) {
		if (listenr == null || settingsTypes == null) {
			return;
		}
		for (int i = 0; i < settingsTypes.length; i++) {
			List<SettingsChangedListenr> listeners = this.listeners
					.get(settingsTypes[i]);
			if (listeners == null) {
				listeners = new ArrayList<SettingsChangedListenr>();
			}
			listeners.add(listenr);
			// A newly created list is not yet in the array until this put; for an existing list it
			// stores the same list again.
			this.listeners.put(settingsTypes[i], listeners);
		}
	}

	public interface SettingsChangedListenr {
		public void settingsChanged(int settingsType);
	}

	public SettingManager() {
		listeners = new SparseArray<List<SettingsChangedListenr>>();
	}

	/** 锁屏界面是否显示 **/
	public void setLockScreenCheck(Context ctx, boolean check) {
		// The value is stored and listeners are told before the service is touched, so LockService
		// ends up running exactly when the stored flag is true.
		SharedPreferencesUtil
				.setConfig(ctx, tag, SettingManager.this.lockScreenSet, check);
		notifySettingsChanged(SETTINGS_LOCK_SCREEN_SET);
		if (check) {
			Intent intent = new Intent(ctx, LockService.class);
			ctx.startService(intent);
		} else {
			Intent intent = new Intent(ctx, LockService.class);
			ctx.stopService(intent);
		}
	}

	public void removeAllSettingsChangedListener() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * Listeners run in registration order on the caller's thread before the setter returns; a code
	 * with no listeners is ignored.
	 */
	private void notifySettingsChanged(int settingsType) {
		List<SettingsChangedListenr> listenrs = listeners.get(settingsType);
		if (listenrs != null) {
			for (SettingsChangedListenr listenr : listenrs) {
				listenr.settingsChanged(settingsType);
			}
		}
	}

	public boolean getLockScreenCheck(Context ctx) {
		// Defaults to true, so the lock screen counts as enabled until the user turns it off.
		return SharedPreferencesUtil.getBooleanConfig(ctx, tag,
				lockScreenSet, true);
	}

	public String getSongSaveDirStr(Context ctx) {
		List<String> list = FileUtils.getStoragePathList(ctx);
		// The default is the first storage path, so that list must hold at least one entry, or
		// get(0) throws before the stored value is read.
		String defStr = list.get(0);
		String value = SharedPreferencesUtil.getStringConfig(ctx, tag,
				songSaveDir, defStr);
		return value;
	}

	public void setSongSaveDir(Context ctx, String path) {
		SharedPreferencesUtil.setConfig(ctx, tag, songSaveDir, path);
		notifySettingsChanged(SETTINGS_SONG_SAVE_DIR);
	}

	public void setDesktopLrcEnable(Context ctx, boolean check) {
		SharedPreferencesUtil.setConfig(ctx, tag, desktopLrc, check);
		notifySettingsChanged(SETTINGS_DESKTOP_LRC);
	}

	public boolean getDesktopLrcEnable(Context ctx) {
		return SharedPreferencesUtil.getBooleanConfig(ctx, tag, desktopLrc,
				true);
	}

	public void setDesktopLrcLockEnable(Context ctx, boolean check) {
		SharedPreferencesUtil.setConfig(ctx, tag, desktopLrcLock, check);
		notifySettingsChanged(SETTINGS_DESKTOP_LRC_LOCK);

	}

	public boolean getDesktopLrcLockEnable(Context ctx) {
		return SharedPreferencesUtil.getBooleanConfig(ctx, tag,
				desktopLrcLock, false);
	}

	public void setDownloadSoundQuality(Context ctx, int soundQuality) {
		SharedPreferencesUtil.setConfig(ctx, tag, download_sound_quality,
				soundQuality);
		notifySettingsChanged(SETTINGS_DOWNLOAD_SOUND_QUALITY);
	}

	/**
	 * -1 means "not loaded yet"; getOfflineQuality then reads preferences once, using 0 as the
	 * default.
	 */
	private int offlineQualityType = -1;

	public void setOfflineQuality(Context context, int qualityType) {
		offlineQualityType = qualityType;
		SharedPreferencesUtil.setConfig(context, tag, offlineQuality,
				qualityType);
	}

	public int getOfflineQuality(Context ctx) {
		if (offlineQualityType == -1) {
			offlineQualityType = SharedPreferencesUtil.getIntConfig(ctx, tag,
					offlineQuality, 0);
		}
		return offlineQualityType;
	}

	private int offlinePlayNetType = -1;

	public void setOfflinePlayNet(Context ctx, int qualityType) {
		offlinePlayNetType = qualityType;
		SharedPreferencesUtil.setConfig(ctx, tag, offlinePlayNet, qualityType);
	}

	public int getOfflinePlayNet(Context ctx) {
		if (offlinePlayNetType == -1) {
			offlinePlayNetType = SharedPreferencesUtil.getIntConfig(ctx, tag,
					offlinePlayNet, 0);
		}
		return offlinePlayNetType;
	}

	public void setNetworkCheck(Context ctx, boolean check) {
		// The cache and storage are updated before listeners run, so a listener that calls
		// getNetworkCheck sees the new value.
		isWifiOnlyValue = check;
		SharedPreferencesUtil
				.setConfig(ctx, tag, SettingManager.this.isWifiOnly, check);
		notifySettingsChanged(SETTINGS_IS_WIFI_ONLY);
		// The network config receives the inverse: wifi-only true gives mobileNetworkEnable false.
		NetConfig.setConfig("mobileNetworkEnable", !getNetworkCheck(ctx), true);
	}

	public boolean getNetworkCheck(Context ctx) {
		if (!wifiInited) {
			isWifiOnlyValue = SharedPreferencesUtil.getBooleanConfig(ctx, tag,
					isWifiOnly, false);
			wifiInited = true;
		}
		return isWifiOnlyValue;
	}

	public void setListensaveCheck(Context ctx, boolean check) {
		listenSaveValue = check;
		SharedPreferencesUtil.setConfig(ctx, tag,
				SettingManager.this.listenSave, check);
		notifySettingsChanged(SETTINGS_LISTEN_AND_SAVE);
	}

	public boolean getListensaveCheck(Context ctx) {
		if (!listensaveInited) {
			listenSaveValue = SharedPreferencesUtil.getBooleanConfig(ctx, tag,
					listenSave, true);
			listensaveInited = true;
		}
		return listenSaveValue;
	}

	public void setLinecontroCheck(Context ctx, boolean check) {
		openLineContrValue = check;
		SharedPreferencesUtil.setConfig(ctx, tag,
				SettingManager.this.openLineContr, check);
		notifySettingsChanged(SETTINGS_LINE_CONTROL);
	}

	public boolean getLinecontroCheck(Context ctx) {
		if (!openlineInited) {
			openLineContrValue = SharedPreferencesUtil.getBooleanConfig(ctx,
					tag, openLineContr, true);
			openlineInited = true;
		}
		return openLineContrValue;
	}

	public void setOutPaseCheck(Context ctx, boolean check) {
		outPaseMusicValue = check;
		SharedPreferencesUtil.setConfig(ctx, tag,
				SettingManager.this.outPaseMusic, check);
		notifySettingsChanged(SETTINGS_LINE_OUT_PASE_MUSIC);
	}

	public boolean getOutPaseCheck(Context ctx) {
		if (!outPaseInited) {
			outPaseMusicValue = SharedPreferencesUtil.getBooleanConfig(ctx,
					tag, outPaseMusic, true);
			outPaseInited = true;
		}
		return outPaseMusicValue;
	}
	/** 睡眠时间数据 **/
	private static long sleepTime = 0;
	/**
	 * Static, so these values are shared by every SettingManager, including any built with the
	 * public constructor; -1 is the initial sleep type.
	 */
	private static int sleepTimeType = -1;
	private Handler sleepTimeLastHandler;
	private static long sleepTimeLast = 0;

	public long getSleepTime() {
		return sleepTime;
	}
	
	public int getSleepType() {
		return sleepTimeType;
	}
	
	public void setSleepType(int sleepType) {
		sleepTimeType = sleepType;
	}

	public long getSleepTimeLast() {
		return sleepTimeLast;
	}

	/** 获取版本号 **/
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.fenberen.musicplayer", 0);
			versionName = pi.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This also covers the exception path, where versionName is still the initial empty
		// string.
		if (versionName == null || versionName.length() <= 0) {
			return "";
		} else {
			if (versionName.length() >= 10) {
				versionName = versionName.substring(0, 10);
			}
		}
		return versionName;
	}

	@SuppressLint("InflateParams")
	public void setDesktopLrcOpenCheck(Context context, boolean isChecked) {
		if (!isChecked) {
			Intent intent = new Intent(context, DeskLrcService.class);
			context.stopService(intent);
		} else {
			String version = getSystemProperty("ro.miui.ui.version.name");
			if (!TextUtils.isEmpty(version)) {
				if (SharedPreferencesUtil.getBooleanConfig(context, tag,
						"show_miui", true)) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					RelativeLayout menuView = (RelativeLayout) inflater
							.inflate(R.layout.flowhint, null, true);
					CheckBox checked = (CheckBox) menuView
							.findViewById(R.id.flowcheck);
					checked.setChecked(false);
					checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Ticking the box stores false, so the hint is skipped on
									// later enables; unticking it stores true again.
									SharedPreferencesUtil
											.setConfig(context, tag,
													"show_miui", !isChecked);
								}
							});
					TextView message = (TextView) menuView
							.findViewById(R.id.hintmsg);
					message.setText(R.string.miui_popu);

					DialogManager.showDialog(
							 context, "提示", menuView, "知道了", null, null, null, null);
				}

			}

		}
		// This local variable shadows the field and holds the same group name.
		String tag = "imusic";
		String conf = "DESKTOP_LRC_OPEN";
		SharedPreferencesUtil.setConfig(context, tag, conf, isChecked);

	}

	/**
	 * Runs the getprop command and returns the first line of its output. It returns null if
	 * starting the process or reading fails, and readLine also returns null when the output has no
	 * line.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(
					new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();

		} catch (IOException ex) {
			Log.e("SettingManager", "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e("SettingManager",
									"Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	/**
	 * Passes the new lock state to the running lyric service, if there is one, then stores it
	 * under DESKTOP_LRC_LOCK, a key separate from the desktopLrcLock key used by
	 * setDesktopLrcLockEnable.
	 */
	public void setDesktopLrcLockCheck(Context context, boolean isChecked) {

		if (DeskLrcService.instance != null) {
			DeskLrcService.instance.notification(isChecked);
		}
		String tag = "imusic";
		String conf = "DESKTOP_LRC_LOCK";
		SharedPreferencesUtil.setConfig(context, tag, conf, isChecked);
	}

	public boolean getDesktopLrcOpenCheck(Context context) {
		String tag = "imusic";
		String conf = "DESKTOP_LRC_OPEN";
		// Defaults to false, unlike getDesktopLrcEnable, which defaults to true.
		return SharedPreferencesUtil.getBooleanConfig(context, tag, conf, false);
	}

	public boolean getDesktopLrcLockCheck(Context context) {
		String tag = "imusic";
		String conf = "DESKTOP_LRC_LOCK";
		return SharedPreferencesUtil.getBooleanConfig(context, tag, conf, false);
	}

}
