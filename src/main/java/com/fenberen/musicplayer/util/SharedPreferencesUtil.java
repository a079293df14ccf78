/*
 * Stores and reads app settings through Android SharedPreferences in two ways. The default
 * preferences file is opened once when the class loads, and the fixed-key accessors and the
 * generic save/get methods use it. The *Config methods instead open a named file through a Context
 * on each call, and a null Context falls back to the ImusicApplication instance. Writes on the
 * default file commit synchronously, and most setters return commit's boolean result. setConfig
 * hands its write to a new background thread through SetConfigRunnable, so a read made right after
 * it may not see the value yet. The static initializer needs ImusicApplication.getInstance() to
 * return a usable context before any member of this class is first touched.
 */
package com.fenberen.musicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fenberen.musicplayer.ImusicApplication;

public class SharedPreferencesUtil {

    /**
     * Shared by every fixed-key and generic key method below; the named-file *Config methods never
     * read or write it.
     */
    private static SharedPreferences mSharedPreferences;

    static {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ImusicApplication.getInstance());
    }
    
    /**
     * 异步设置配置
     */
    public static void setConfig(final Context context, final String configName, final String configKey, final Object configValue) {
        // Returns before anything is stored, and no result comes back to the caller. An empty name
        // or key, or a value that is not Integer, String, Boolean, Float or Long, ends with
        // nothing new written.
        new Thread(new SetConfigRunnable(context, configName, configKey, configValue)).start();
    }
    
    /**
     * 移除配置
     */
    public static void removeConfig(Context context, String cfgName, String cfgKey) {
        if (null == context) {
            context = ImusicApplication.getInstance().getApplicationContext();
        }
        // Exceptions from opening the file or writing are printed and dropped, so the method
        // returns normally either way.
        try {
            SharedPreferences shareData = context.getSharedPreferences(cfgName, Context.MODE_PRIVATE);
            // commit writes on the calling thread, unlike setConfig; its boolean result is
            // discarded.
            shareData.edit().remove(cfgKey).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @param context  上下文
     * @param cfgName  配置名
     * @param cfgKey   配置键
     * @param defVal   默认值
     */
    public static int getIntConfig(Context context, String cfgName, String cfgKey, int defVal) {
        if (null == context) {
            context = ImusicApplication.getInstance();
        }
        SharedPreferences shareData = context.getSharedPreferences(cfgName, Context.MODE_PRIVATE);
        // Returns defVal when the key is absent. If the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return shareData.getInt(cfgKey, defVal);
    }

    /**
     * 获取配置
     */
    public static boolean getBooleanConfig(Context context, String cfgName, String cfgKey, boolean defVal) {
        if (null == context) {
            context = ImusicApplication.getInstance();
        }
        SharedPreferences shareData = context.getSharedPreferences(cfgName, Context.MODE_PRIVATE);
        return shareData.getBoolean(cfgKey, defVal);
    }

    /**
     * defVal is a boxed Long that is unboxed for getLong, so it must not be null.
     */
    public static long getLongConfig(Context context, String cfgName, String cfgKey, Long defVal) {
        if (null == context) {
            context = ImusicApplication.getInstance();
        }
        SharedPreferences shareData = context.getSharedPreferences(cfgName, Context.MODE_PRIVATE);
        return shareData.getLong(cfgKey, defVal);
    }

    public static String getStringConfig(Context context, String cfgName, String cfgKey, String defVal) {
        if (null == context) {
            context = ImusicApplication.getInstance();
        }
        SharedPreferences shareData = context.getSharedPreferences(cfgName, Context.MODE_PRIVATE);
        return shareData.getString(cfgKey, defVal);
    }

    /**
     * 存储imsi码
     */
    public static boolean setImsi(String imsi) {
        // commit returns true only when the new value was written to persistent storage.
        return mSharedPreferences.edit().putString("imsi", imsi).commit();
    }

    /**
     * 读取imsi码
     */
    public static String getImsi() {
        // Returns an empty string when nothing has been stored under "imsi".
        return mSharedPreferences.getString("imsi", "");
    }
    
    /**
     * 存储登录id
     */
    public static boolean setSessionId(String sessionId) {
        return mSharedPreferences.edit().putString("sessionId", sessionId).commit();
    }
    
    /**
     * 读取登录id
     */
    public static String getSessionId() {
        return mSharedPreferences.getString("sessionId", "");
    }
    
    /**
     * 存储用户id
     */
    public static boolean setUserId(String userId) {
        return mSharedPreferences.edit().putString("UserId", userId).commit();
    }
    
    /**
     * 读取用户id
     */
    public static String getUserId() {
        return mSharedPreferences.getString("UserId", "");
    }

    /**
     * 存储订购电话
     */
    public static boolean setTrickId(String trickId) {
        return mSharedPreferences.edit().putString("trickId", trickId).commit();
    }

    /**
     * 读取订购电话
     */
    public static String getTrickId() {
        return mSharedPreferences.getString("trickId", "");
    }
    
    /**
     * 存储第一次登录
     */
    public static boolean setFirst(boolean first) {
        return mSharedPreferences.edit().putBoolean("first", first).commit();
    }
    
    /**
     * 读取第一次登录
     */
    public static boolean getFirst() {
        // Defaults to true, so a fresh install reads as first until setFirst(false) has been
        // committed.
        return mSharedPreferences.getBoolean("first", true);
    }
    
    /**
     * 存储最近一次播放的电台id
     */
    public static boolean setRecentId(String recnentId) {
        // The key is the literal "recnentId", and getRecentId reads the same literal, so both must
        // change together.
        return mSharedPreferences.edit().putString("recnentId", recnentId).commit();
    }
    
    /**
     * 读取最近一次播放的电台id
     */
    public static String getRecentId() {
        return mSharedPreferences.getString("recnentId", "");
    }
    
    
    
    
    /**
     * 存储sig参数
     */
    public static boolean setSig(String sig) {
        return mSharedPreferences.edit().putString("sig", sig).commit();
    }
    
    /**
     * 读取sig参数
     */
    public static String getSig() {
        return mSharedPreferences.getString("sig", "");
    }
    
    /**
     * 存储屏幕宽度
     */
    public static boolean setPhoneWidth(int width) {
        return mSharedPreferences.edit().putInt("phone_width", width).commit();
    }
    
    /**
     * 读取屏幕宽度
     */
    public static int getPhoneWidth() {
        // Returns 0 when no width has been stored yet; getPhoneHeight works the same way.
        return mSharedPreferences.getInt("phone_width", 0);
    }
    
    /**
     * 存储屏幕高度
     */
    public static boolean setPhoneHeight(int height) {
        return mSharedPreferences.edit().putInt("phone_height", height).commit();
    }
    
    /**
     * 读取屏幕高度
     */
    public static int getPhoneHeight() {
        return mSharedPreferences.getInt("phone_height", 0);
    }
    
    
    /**
     * 存储播放列表
     */
    public static boolean setMusicList(String music) {
        // No matching reader exists here; the "music_play_list" key can be read back with
        // getString.
        return mSharedPreferences.edit().putString("music_play_list", music).commit();
    }

    /**
     * The generic writers share the default file with the fixed keys above. A key such as "first"
     * or "lyric" passed here overwrites those settings, and commit's result is discarded.
     */
    public static void saveInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    public static void saveLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    public static void saveString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public static void saveBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    /**
     * Boxes the primitive returned by getLong into a Long.
     */
    public static Long getLong(String key, long defValue) {
        return mSharedPreferences.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }
    
    
    /**
     * 存储应用页的音乐列表信息
     * @param songsinfos 歌曲信息列表json串
     * @param raidioId 电台id
     */
    public static boolean setSonginfos(String songsinfos, String raidioId) {
        // The radio id itself is used as the key, so it shares the key space of the default file
        // with "imsi", "first" and the other fixed keys. An id equal to one of them overwrites
        // that setting.
        return mSharedPreferences.edit().putString(raidioId, songsinfos).commit();
    }
    
    /**
     * 读取应用页的音乐列表信息
     * @param raidioId 电台id
     * @return 歌曲信息列表json串
     */
    public static String getSonginfos(String raidioId) {
        // Returns an empty string when no list has been stored for this id.
        return mSharedPreferences.getString(raidioId, "");
    }
    
    
    /**
     * 歌词设置
     */
    public static boolean setLyricType(int lyricsize) {
        return mSharedPreferences.edit().putInt("lyric",lyricsize ).commit();
    }
    
    public static int getLyricType() {
        // Returns 2 when no lyric setting has been stored.
        return mSharedPreferences.getInt("lyric", 2);
    }
    
    /**
     * 存储配置
     */
    private static class SetConfigRunnable implements Runnable {

        /**
         * These hold the arguments captured by setConfig until the thread runs; context may be
         * null at that point.
         */
        private String configKey;
        private String configName;
        private Object configValue;
        private Context context;

        public SetConfigRunnable(Context context, String configName, String configKey, Object configValue) {
            this.configKey = configKey;
            this.configName = configName;
            this.configValue = configValue;
            this.context = context;
        }

        @Override
        public void run() {
            // A null context is replaced on the worker thread itself, before the name and key
            // checks.
            if (null == context) {
                context = ImusicApplication.getInstance();
            }
            // An empty or null name or key ends the task without opening any file.
            if (TextUtils.isEmpty(configName) || TextUtils.isEmpty(configKey)) {
                return;
            }

            SharedPreferences.Editor sharedata = context.getSharedPreferences(configName, Context.MODE_PRIVATE).edit();
            // Only these five boxed types are written. For any other type, or null, the editor
            // stays empty and the commit below stores nothing new; a Double 1.5, for example, is
            // not saved.
            if (configValue instanceof Integer) {
                sharedata.putInt(configKey, ((Integer) configValue).intValue());
            } else if (configValue instanceof String) {
                sharedata.putString(configKey, (String) configValue);
            } else if (configValue instanceof Boolean) {
                sharedata.putBoolean(configKey, ((Boolean) configValue).booleanValue());
            } else if (configValue instanceof Float) {
                sharedata.putFloat(configKey, ((Float) configValue).floatValue());
            }  else if (configValue instanceof Long) {
                sharedata.putLong(configKey, ((Long) configValue).longValue());
            }
            // The commit runs on this background thread, and a failure is only printed.
            try {
                sharedata.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
