/*
 * Holds the music player's settings as strings in one static map, filled by initConfig in layers:
 * built-in defaults, then a properties resource on the class path, then player.properties in
 * assets, then player.properties at the root of mounted external storage. Each later source
 * overwrites keys set by an earlier one. The typed getters check the stored string against a regex
 * and return zero when it does not match. setConfig and isDownloadPlay write into the same map,
 * and values written before initConfig survive because initConfig reapplies them after loading.
 */
package com.telmerex.music.imp;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 音乐播放器配置设置类,通过读取 {@link #initConfig(Context) }方法解析player.properties 配置文件内容,解析顺序为<br/>
 * 默认值--->jar包内配置文件--->assets内配置文件--->sdcard上配置文件
 * 
 */
public final class MusicPlayerConfig {
	private static final String FILE_NAME = "com/telmerex/music/imp/player.properties";
	private static final String ASSETS_FILE_NAME = "player.properties";

	private static final String SDCARD_FILE_NAME = "player.properties";
	private static final String KEY_ONLINEMUSIC = "onlinemusic";
	private static final String KEY_ONLINE_CACHE = "onlineCacheFile";
	private static final String KEY_BUFFER_SIZE = "bufferSize";
	private static final String KEY_BUFFER_KB = "bufferKB";
	private static final String KEY_MEAN_TIME = "meantime";
	private static final String KEY_READ_SIZE = "readSize";
	private static final String KEY_MAX_PLAY = "maxPlay";
	private static final String KEY_MORE_PLAY = "morePlayer";
	private static final String KEY_COMPUT = "computingTime";

	/** 测试在线播放还是本地播放*/
	private static final String VALUE_DOWNLOAD = "download";
	private static final String VALUE_ONLINE = "online";
	private static final Map<String, String> configMap = new HashMap<String, String>();
	private static boolean isConfigLoaded = false;
	/**
	 * Allows digits with at most one dot and at least one digit after it, so "0.8" and ".5" match,
	 * while "5." and "-1" do not.
	 */
	private static final Pattern FLOAT = Pattern.compile("^\\d*\\.?\\d+$"); // 匹配浮点
	/**
	 * Only unsigned digit strings match, so a negative value reads as 0 in the integer getters.
	 */
	private static final Pattern INTEGER = Pattern.compile("^\\d+$");

	/**
	 * 根据关键字取相关配置设置的浮点值
	 * 
	 * @param cfgName
	 *            关键字名称
	 * @return 值为浮点型则返回对应值，否则返回0f
	 */
	public static Float getFloat(String cfgName) {
		Float result = 0f;
		String str = configMap.get(cfgName);
		// A missing key gives null, which isFloat rejects, so the result stays 0f.
		if (isFloat(str)) {
			// Integer-looking strings also match FLOAT, so a value of "5" is returned as 5.0.
			result = Float.valueOf(str);
		}
		return result;
	}

	private static boolean isFloat(String str) {
		return str != null && FLOAT.matcher(str).find();
	}

	/**
	 * 根据关键字取相关配置设置的整形值
	 * 
	 * @param cfgName
	 * @return 值为整形返回对应值，否则返回0
	 */
	public static Integer getInteger(String cfgName) {
		Integer result = 0;
		String str = configMap.get(cfgName);
		if (isInteger(str)) {
			result = Integer.valueOf(str);
		}
		return result;
	}

	private static boolean isInteger(String str) {
		return str != null && INTEGER.matcher(str).find();
	}

	/**
	 * 根据关键字取相关配置设置的长整形值
	 * 
	 * @param cfgName
	 * @return 值为长整形返回对应值，否则返回0
	 */
	public static Long getLong(String cfgName) {
		Long result = 0l;
		String str = configMap.get(cfgName);
		if (isInteger(str)) {
			// Uses the integer pattern, so a decimal value such as "0.8" gives 0 here.
			result = Long.valueOf(str);
		}
		return result;
	}

	/**
	 * 根据关键字取得配置值的String值
	 * 
	 * @param cfgName
	 *            关键字
	 * @return 根据关键字取到的相关配置值
	 */
	public static String getString(String cfgName) {
		return configMap.get(cfgName);
	}

	/**
	 * 初始化配置<br/>
	 * 加载播放器配置顺序属性配置文件：默认值--->jar包内指定路径--->assets--->sdcard
	 * 
	 * @param context
	 */
	public static void initConfig(Context context) {
		// Loading runs only on the first call, so a second call never reloads; keys set earlier
		// through setConfig are kept and applied over the loaded values.
		boolean isConfigMapEmpty = !isConfigLoaded;
		// Snapshot of whatever is in the map before loading, so values set earlier through
		// setConfig or isDownloadPlay win over the file sources.
		Map<String, String> preset = new HashMap<String, String>(configMap);
		try {
			if (isConfigMapEmpty) {
				// The flag is set before any reading, so even if an IOException stops loading
				// part-way, later calls will not load again.
				isConfigLoaded = true;
				initDefaultVal();
				InputStream is = MusicPlayerConfig.class.getClassLoader().getResourceAsStream(FILE_NAME);
				readProperties(is);
				AssetManager ams = context.getAssets();
				String path = "";
				// Listing the empty path returns the names at the assets root, and the file is
				// read only when player.properties is found there.
				List<String> list = Arrays.asList(ams.list(path));
				if (list.contains(ASSETS_FILE_NAME)) {
					is = ams.open(ASSETS_FILE_NAME);
					readProperties(is);
				}
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdcard = Environment.getExternalStorageDirectory().getPath();
					// Adds a separator only when needed, for example "/storage/emulated/0" becomes
					// "/storage/emulated/0/player.properties".
					sdcard += sdcard.endsWith("/") ? SDCARD_FILE_NAME : "/" + SDCARD_FILE_NAME;
					File sdcardFile = new File(sdcard);

					if (sdcardFile.exists()) {
						is = new FileInputStream(sdcardFile);
						readProperties(is);
					}
				}
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a later call the snapshot is the whole map, so this only writes the same values back.
		configMap.putAll(preset);
	}

	private static void initDefaultVal() {
		configMap.put(KEY_ONLINEMUSIC, VALUE_DOWNLOAD);
		configMap.put(KEY_ONLINE_CACHE, "RAM"); // 缓存类型
		configMap.put(KEY_BUFFER_SIZE, "5");
		configMap.put(KEY_BUFFER_KB, "50");
		configMap.put(KEY_MEAN_TIME, "1000");
		configMap.put(KEY_READ_SIZE, "2048");
		configMap.put(KEY_MAX_PLAY, "0.8");
		configMap.put(KEY_MORE_PLAY, "true");
		configMap.put(KEY_COMPUT, "true");
	}

	private static void readProperties(InputStream is) {
		if (is != null) {
			Properties props = new Properties();
			try {
				// Every key found in the stream is copied into the map, replacing the value of any
				// earlier source.
				props.load(is);
				Enumeration<String> enumeration = (Enumeration<String>) props.propertyNames();
				while (enumeration.hasMoreElements()) {
					String key = enumeration.nextElement();
					configMap.put(key, props.getProperty(key));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否下载播放
	 * 
	 * @param isDownload
	 */
	public static void isDownloadPlay(boolean isDownload) {
		// The boolean is stored as "download" or "online" under the "onlinemusic" key.
		configMap.put(KEY_ONLINEMUSIC, isDownload ? VALUE_DOWNLOAD : VALUE_ONLINE);
	}

	public static void setConfig(String key, String value) {
		configMap.put(key, value);
	}

	private MusicPlayerConfig() {
	}
}
