/*
 * Keeps the player's user settings in shared preferences under one preference name, holds some of
 * them in memory, and tells registered listeners when a setting changes. A setter writes the new
 * value and then calls notifySettingsChanged with the matching SETTINGS_ constant, which runs, on
 * the calling thread, each listener that addSettingsChangedListener registered for that type.
 * Several getters read preferences once and then return a cached field, so later writes to the
 * same keys from outside this class are not seen. The sleep timer keeps static state that a
 * Handler counts down once per second; it refreshes MyFragment's handler on each tick and exits
 * the app when the count reaches zero.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.NetConfig;
import com.fenberen.musicplayer.lockScreen.LockService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置项管理类
 * 
 */
public class SettingManager
{
    /**
     * These are plain int ids, not bit flags: each one selects its own listener list and is the
     * value passed to settingsChanged.
     */
    public final static int SETTINGS_IS_WIFI_ONLY = 1; // 仅wifi 下网络
    public final static int SETTINGS_LISTEN_AND_SAVE = 2;  //边听动缓存
    public final static int SETTINGS_LINE_CONTROL = 4;    //线控设置
    public final static int SETTINGS_LINE_OUT_PASE_MUSIC = 5;     //拔出暂停播放
    public final static int SETTINGS_LOCK_SCREEN_SET = 6;     //锁屏设置
    public final static int SETTINGS_DESKTOP_LRC = 7;   //桌面歌词
    public final static int SETTINGS_DESKTOP_LRC_LOCK = 8;  //锁定歌词
    public final static int SETTINGS_MOB_LISTEN_SOUND_QUALITY = 9;   //移动网络下听歌音质
    public final static int SETTINGS_WIFI_LISTEN_SOUND_QUALITY = 10;  //wifi环境下听歌音质
    public final static int SETTINGS_DOWNLOAD_SOUND_QUALITY = 11;  //下载音质
    public final static int SETTINGS_SLEEPTIMING_SET = 12;  //睡眠定时
    public final static int SETTINGS_SONG_SAVE_DIR = 13;   //歌曲保存路径
    public final static int SETTINGS_LISTEN_SOUND_QUALITY = 14;   //统一听歌音质模式

    /**
     * A false flag means getNetworkCheck has not yet loaded isWifiOnlyValue from preferences.
     */
    private boolean wifiInited = false;
    private final String isWifiOnly = "isWiFiOnly";
    private boolean listensaveInited = false;
    private final String listenSave = "listen_and_save";
    /**
     * -1 marks the value as not loaded yet, so if -1 is ever stored, getOfflineQuality re-reads
     * preferences on every call.
     */
    private int offlineQualityType = -1;
    private final String offlineQuality = "offlineQuality";
    private int offlinePlayNetType = -1;
    private final String offlinePlayNet = "offlinePlayNet";
    private boolean isWifiOnlyValue;
    private boolean listenSaveValue;
    private boolean openLineContrValue;
    private boolean outPaseMusicValue;
    private final String openLineContr = "openLineContr";
    private boolean openlineInited = false;
    private final String outPaseMusic = "outPaseMusic";
    private boolean outPaseInited = false;
    
	/**
	 * Holds the current countdown handler, which sleepTimeLastUpdate replaces each time a positive
	 * sleep time is set.
	 */
	private Handler sleepTimeLastHandler;

    
    /**
     * getInstance creates this on first use, but the constructor is public, and any other instance
     * keeps its own caches and listeners.
     */
    private static SettingManager instance;
    
    /**
     * Used as the preference file name for every key in this class.
     */
    private final String tag = "imusic";
    private final String lockScreenSet = "lock_screen_set";
    private final String desktopLrc = "desktop_lrc";
    private final String desktopLrcLock = "desktop_lrc_lock";
    private final String mob_listen_sound_quality = "mob_listen_sound_quality"; // 移动网络下听歌音质
    private final String wifi_listen_sound_quality = "wifi_listen_sound_quality"; //wifi环境下听歌音质
    private final String download_sound_quality = "download_sound_quality"; // 下载音质
    private final String songSaveDir = "storagePath"; // 歌曲保存路径
    /**
     * Maps a setting type to its listeners; lists are created on first registration and stay in
     * the map even after they are emptied.
     */
    private SparseArray<List<SettingsChangedListenr>> listeners = new SparseArray<List<SettingsChangedListenr>>();
    /**
     * These three are static, so every instance shares one sleep timer; sleepTime is in
     * milliseconds, sleepTimeLast in seconds.
     */
    private static long sleepTime = 0;
    private static int sleepTimeType = -1;
    private static long sleepTimeLast = 0;  //剩余秒数
    
    
    public interface SettingsChangedListenr
    {
        public void settingsChanged( int settingType);
    }

    /**
     *  设置变化监听。
     * @param settingType 监听的设置项，不同的设置项可以使用逗号分隔，如：SETTINGS_LOCK_SCREEN_SET, SETTINGS_DESKTOP_LRC
     */
    public void addSettingsChangedListener( SettingsChangedListenr listener, int... settingType)
    {
        // A null listener or null type array registers nothing.
        if(listener == null || settingType == null)
        {
            return;
        }
        
        // Duplicates are kept: add(l, 6, 6) puts l in list 6 twice, so it is called twice on each
        // change.
        for( int i = 0; i < settingType.length; i++)
        {
            List<SettingsChangedListenr> list = listeners.get( settingType[i]);
            if( list == null)
            {
                list = new ArrayList<SettingManager.SettingsChangedListenr>();
            }
            list.add( listener);
            // The put is needed for a newly created list; for an existing list it just stores the
            // same reference again.
            listeners.put( settingType[i], list);
        }
        
    }
    
    /**
     *  取消设置变化监听，移除该监听在所有设置项上的注册。
     *  Must not be called from inside settingsChanged, because the list is being iterated then.
     */
    public void removeSettingsChangedListener( SettingsChangedListenr listener)
    {
        // Checks every setting type, and the loop repeats because List.remove drops only the first
        // copy of a listener added more than once.
        for( int i = 0; i < listeners.size(); i++)
        {
            List<SettingsChangedListenr> list = listeners.valueAt( i);
            while( list.remove( listener))
            {
            }
        }
    }
    
    public SettingManager()
    {
        
    }
    
    public static SettingManager getInstance()
    {
        if( instance == null)
        {
            instance = new SettingManager();
        }
        
        return instance;
    }
    
    /**
     * 设置锁屏状态
     * 
     * 要启动服务
     * */
    public void setLockScreenCheck(Context context, boolean isCheck) {
    	// Listeners are told before the service is started or stopped, so at callback time they
    	// see the new value but the old service state.
    	SharedPreferencesUtil.setConfig(context, tag, lockScreenSet, isCheck);
    	
    	notifySettingsChanged( SETTINGS_LOCK_SCREEN_SET);
    	if (isCheck) {
     		context.startService(new Intent(context,LockService.class));
		} else {
			context.stopService(new Intent(context,LockService.class));
		}
	}
    /**
     * 当设置项变化，通知监听改变的设置项
     * @param settingType 改变的设置项类型, 参考 SETTINGS_LOCK_SCREEN_SET
     */
    private void notifySettingsChanged( int settingType)
    {
        // A type with no registered listeners is ignored.
        List<SettingsChangedListenr> list = listeners.get( settingType);
        if( list == null)
        {
            return;
        }
        
        for( SettingsChangedListenr scl : list)
        {
            scl.settingsChanged( settingType);
        }
    }
    
    /**
     * 获取锁屏状态
     * */
    public boolean getLockScreenCheck(Context context) {
		// Defaults to enabled when the key has never been written.
		return SharedPreferencesUtil.getBooleanConfig(context, tag, lockScreenSet, true);
	}
    
    public String getSongSaveDirStr( Context context)
    {
    	// The default argument is computed on every call, even when a path is already stored.
    	String savedPath = SharedPreferencesUtil.getStringConfig( context, tag,	songSaveDir, FileUtils.getStoragePathList(context).get(0));
        return savedPath;
    }
    
    /**
     * 设置歌曲保存路径
     * @param dir
     */
    public void setSongSaveDir( Context context, String dir)
    {
    	SharedPreferencesUtil.setConfig( context, tag, songSaveDir, dir);
    	
    	notifySettingsChanged( SETTINGS_SONG_SAVE_DIR);
    }
    
    public void setDesktopLrcEnable( Context context, boolean enable)
    {
        SharedPreferencesUtil.setConfig( context, tag, desktopLrc, enable);
        
        notifySettingsChanged( SETTINGS_DESKTOP_LRC);
    }
    
    public boolean getDesktopLrcEnable( Context context)
    {
        return SharedPreferencesUtil.getBooleanConfig( context, tag, desktopLrc, true);
    }
    
    public void setDesktopLrcLockEnable( Context context, boolean lock)
    {
        SharedPreferencesUtil.setConfig( context, tag, desktopLrcLock, lock);
        
        notifySettingsChanged( SETTINGS_DESKTOP_LRC_LOCK);
    }
    
    public boolean getDesktopLrcLockEnable( Context context)
    {
        return SharedPreferencesUtil.getBooleanConfig( context, tag, desktopLrcLock, false);
    }
    
    /**
     * 设置移动网络下听歌音质
     * @param context
     * @param soundQuality
     */
    public void setMobListenSoundQuality( Context context, int soundQuality)
    {
        // The quality setters store and notify but are not cached, and this class has no getters
        // for them.
        SharedPreferencesUtil.setConfig( context, tag, mob_listen_sound_quality, soundQuality);
        
        notifySettingsChanged( SETTINGS_MOB_LISTEN_SOUND_QUALITY);
    }
    
    /**
     * 设置wifi环境下听歌音质
     * @param context
     * @param soundQuality
     */
    public void setWifiListenSoundQuality( Context context, int soundQuality)
    {
        SharedPreferencesUtil.setConfig( context, tag, wifi_listen_sound_quality, soundQuality);
        
        notifySettingsChanged( SETTINGS_WIFI_LISTEN_SOUND_QUALITY);
    }
    
    /**
     * 设置下载音质
     * @param context
     * @param soundQuality
     */
    public void setDownloadSoundQuality( Context context, int soundQuality)
    {
        SharedPreferencesUtil.setConfig( context, tag, download_sound_quality, soundQuality);
        
        notifySettingsChanged( SETTINGS_DOWNLOAD_SOUND_QUALITY);
    }
    
    /**
     * Unlike the other setters, the offline setters update the cache but notify no listeners.
     */
    public void setOfflineQuality(Context context, int type) {
        offlineQualityType = type;
        SharedPreferencesUtil.setConfig( context, tag, offlineQuality, type);
    }
    
    public int getOfflineQuality(Context context) {
        // On first call with nothing stored this reads 0 and caches it, and later calls return 0
        // without touching preferences.
        if (offlineQualityType == -1) {
            offlineQualityType = SharedPreferencesUtil.getIntConfig( context, tag, offlineQuality, 0);
        }
        return offlineQualityType;
    }
    
    public void setOfflinePlayNet(Context context, int type) {
        offlinePlayNetType = type;
        SharedPreferencesUtil.setConfig( context, tag, offlinePlayNet, type);
    }
    
    public int getOfflinePlayNet(Context context) {
        if (offlinePlayNetType == -1) {
            offlinePlayNetType = SharedPreferencesUtil.getIntConfig( context, tag, offlinePlayNet, 0);
        }
        return offlinePlayNetType;
    }
    
    /**
     * 设置是否开启手机网络
     * */
    public void setNetworkCheck(Context context, boolean ischeck) {
        isWifiOnlyValue = ischeck;
    	SharedPreferencesUtil.setConfig( context, tag, isWifiOnly, ischeck);
    	
    	notifySettingsChanged( SETTINGS_IS_WIFI_ONLY);
    	// NetConfig receives the inverse: wifi-only true gives mobileNetworkEnable false, and the
    	// getter returns the cache just updated above.
    	NetConfig.setConfig("mobileNetworkEnable", !getNetworkCheck(context), true);
	}
    
    /**
     * 获取网络配置
     * */
    public boolean getNetworkCheck(Context context) {
        // Defaults to false, meaning mobile data is allowed until the user turns on wifi-only.
        if (!wifiInited) {
            isWifiOnlyValue = SharedPreferencesUtil.getBooleanConfig(context, tag, isWifiOnly, false);
            wifiInited = true;
        }
        return isWifiOnlyValue;
	}
    
    public void setListensaveCheck(Context context, boolean ischeck) {
        listenSaveValue = ischeck;
    	SharedPreferencesUtil.setConfig( context, tag, listenSave, ischeck);
    	
    	notifySettingsChanged( SETTINGS_LISTEN_AND_SAVE);
	}
    
    /**
     * 获取边听便缓存的开关
     * */
    public boolean getListensaveCheck(Context context) {
        if (!listensaveInited) {
            listenSaveValue = SharedPreferencesUtil.getBooleanConfig( context, tag, listenSave, true);
            listensaveInited = true;
        }
        return listenSaveValue;
	}
    
    /**
     * 设置线控的开关
     * @param context
     * @param ischeck
     */
    public void setLinecontroCheck(Context context, boolean ischeck) {
        openLineContrValue = ischeck;
    	SharedPreferencesUtil.setConfig( context, tag, openLineContr, ischeck);
    	
    	notifySettingsChanged( SETTINGS_LINE_CONTROL);
	}
    
    /**
     * 获取线控开关
     *  */
    public boolean getLinecontroCheck(Context context) {
        if (!openlineInited) {
            openLineContrValue = SharedPreferencesUtil.getBooleanConfig(context, tag, openLineContr, true);
            openlineInited = true;
        }
        return openLineContrValue;
	}
    
    public void setOutPaseCheck(Context context, boolean ischeck) {
        outPaseMusicValue = ischeck;
    	SharedPreferencesUtil.setConfig( context, tag, outPaseMusic, ischeck);
    	
    	notifySettingsChanged( SETTINGS_LINE_OUT_PASE_MUSIC);
	}
    
    /**
     * 拔出暂停播放
     * */
    public boolean getOutPaseCheck(Context context) {
        if (!outPaseInited) {
            outPaseMusicValue = SharedPreferencesUtil.getBooleanConfig( context, tag, outPaseMusic, true);
            outPaseInited = true;
        }
        return outPaseMusicValue;
	}
    
    public long getSleepTime()
    {
        return sleepTime;
    }
    
    public int getSleepType()
    {
        return sleepTimeType;
    }
    
    public void setSleepType(int type)
    {
         sleepTimeType = type;
    }
    
    public long getSleepTimeLast()
    {
        return sleepTimeLast;
    }
    
    /**
     * sleep is in milliseconds: 60000 gives sleepTimeLast of 60 seconds.
     */
    public void setSleepTime(final Context context, long sleep) {
    	sleepTime = sleep;
    	notifySettingsChanged( SETTINGS_SLEEPTIMING_SET);
    	if (sleep > 0) {
    		// This must run first, because it creates the handler that receives the message sent
    		// just below.
    		sleepTimeLastUpdate(context);
    		sleepTimeLast = sleep / 1000;
    		sleepTimeLastHandler.sendEmptyMessage(0);
    	} else {
    	    // No message is removed here; the running loop ends by itself on its next tick because
    	    // the countdown condition fails once sleepTimeLast is 0.
    	    sleepTimeLast = 0;
    	    if(MyFragment.updateSleepHandler != null)
    	    {
    	        MyFragment.updateSleepHandler.sendEmptyMessage( 0);
    	    }
    	}
	}
    
    private void sleepTimeLastUpdate(final Context context){
		if (sleepTimeLastHandler != null) {
			// Removing pending messages stops the previous countdown, so two loops never decrement
			// the same static counter.
			sleepTimeLastHandler.removeMessages(0);
			sleepTimeLastHandler = null;
		}
		// 每秒递减剩余时间，归零时退出应用
		sleepTimeLastHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(MyFragment.updateSleepHandler != null) {
		    	    MyFragment.updateSleepHandler.sendEmptyMessage( 0);
		    	}
				// Trace with 2 seconds left: a tick makes it 1 and schedules another, the next
				// tick makes it 0, schedules one more and exits the app, and that last tick only
				// refreshes the fragment. Setting the type to -1 halts the count without resetting
				// it.
				if (sleepTimeLast > 0 && sleepTimeType != -1) {
					sleepTimeLast--;
					sleepTimeLastHandler.sendEmptyMessageDelayed(0, 1000);
					if (sleepTimeLast == 0) {
						AppUtils.exitApp(context);
					}
				}

			}
		};

	}
    
    /**
     * Returns at most the first 10 characters of the version name, or an empty string when the
     * name is empty or the lookup throws.
     */
    public String getAppVersionName( Context ctx) {
        String versionNames = "";
        try {
            // Looks up a fixed package name, not the package of ctx.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo("com.fenberen.musicplayer", 0);
            versionNames = pi.versionName;
            if (TextUtils.isEmpty(versionNames)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionNames.length() >= 10 ? versionNames.substring(0, 10) : versionNames;
    }
    
    public static String getSystemProperty( String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and returns its first output line, null on an
            // IOException, and also null when the command prints nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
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
                    Log.e("SettingManager", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
    
    /**
     * 获取桌面歌词开关的状态
     * @param context
     * @return
     */
    public boolean getDesktopLrcOpenCheck( Context context)
    {
        // Reads a key separate from desktopLrc, and no setter in this class writes it, so it
        // returns its stored value or false.
        return SharedPreferencesUtil.getBooleanConfig( context, tag, DESKTOP_LRC_OPEN, false);
    }
    
    /**
     * Though declared after its use, this instance field is set during construction, so it is
     * ready before any method runs.
     */
    private final String DESKTOP_LRC_OPEN = "DESKTOP_LRC_OPEN";
    
    /**
     * 获取锁定歌词的状态
     * @param context
     * @return
     */
    public boolean getDesktopLrcLockCheck( Context context)
    {
        // Uses a key separate from desktopLrcLock, so setDesktopLrcLockEnable does not change what
        // this returns.
        return SharedPreferencesUtil.getBooleanConfig( context, tag, DESKTOP_LRC_LOCK, false);
    }
    
    private final String DESKTOP_LRC_LOCK = "DESKTOP_LRC_LOCK";
    
}
