/*
 * Keeps a process-wide, static key/value store of networking settings that the rest of the client
 * reads by name. init() fills it in a fixed order: client version, device identifiers, network
 * type and screen size, then bundled properties, then values saved in SharedPreferences, and last
 * a debug file on external storage. Each later source overwrites earlier keys. Keys read from the
 * debug file are also recorded in debugConfigMap, and setConfig refuses to change them afterwards.
 * The typed getters turn stored Strings back into numbers or booleans, because reloaded values
 * arrive as Strings.
 */
package com.telmerex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 缓存联网基本信息
 *
 */
public class NetConfig {
	
    public static final String IMEI = "imei";
    public static final String IMSI = "imsi";
    
    
	public static final String CONFIG_LOG_UPLOAD_URL = "logUploadUrl"; // 上传客户端日志url
	public static final String CONFIG_USER_AUTHORIZE_SERVICE_CLASS = "user_authorize_service"; // 校验用户级别的接口
	
    public static final String CONFIG_MOBILE_NETWORK_ENABLE = "mobileNetworkEnable";
	/**
	 * SharedPreferences file that holds values written with isPersistence true; getPersistenceCfg
	 * reloads it and clearSavedConfig empties it.
	 */
	private final static String NETCONFIG_SP_NAME = "imusic_netConfig";
	public final static String CONFIG_HTTP_URL = "httpUrl";
	public final static String CONFIG_HTTP_PORT = "httpPort";
	public final static String CONFIG_CLIENT_VER = "clientVer";
	public final static String CONFIG_UA = "ua";//UA信息
	public final static String CONFIG_SCREEN_WIDTH = "screenWidth"; //屏幕宽
	public final static String CONFIG_SCREEN_HEIGHT = "screenHeight"; //屏幕高
	/** 是否上传用户行文日志 */
	public static final String CONFIG_UPLOAD_LOG = "uploadLog";
	public static final String CONFIG_NO_CARD_PLAY_MODEL = "noCardPlayModel";
	
	public static final String CONFIG_NETWORK_TYPE = "networkType"; //网络类型
    public static final String CONFIG_ON_LINE_AD_CATALOG = "onlineAdCatalog";
	public static final String CONFIG_COLOR_RING = "colorRing";
	public static final String CONFIG_AUTO_COLOR_RING = "autoColorRing"; //是否自动生成彩铃的回铃音
	public static final String CONFIG_ISAUTHONTICATED = "isAuthenticated";
    public static final String CONFIG_CARD_PLAY_MODEL = "cardPlayModel";
    public static final String CONFIG_SHARE_TEXT = "shareText";
    public static final String CONFIG_COMMEND_TEXT = "commendText";
    public static final String BUSINESS_ID = "businessId";
    //判断集团或者内部用户是否可以订购
    public static final String CONFIG_SUBSCRIBE_INSIDE_SWITCH = "subscribeInSideSwitch";
	public final static String SESSION_ID = "sessionId";
	public final static String SID = "sid";
	public static final String ITING_VIP = "itingVip";
    /**
     * Application context set by init(), by the first setConfig call that passes a context, or by
     * getIMSI; setConfig skips persistence while it is null.
     */
    public static Context appContext=null;

	private NetConfig() {
	}
	
	/**
	 * 取出整型值，如果没有值返回defVal
	 * @param cfgName
	 * @param defVal
	 * @return
	 */
	public static int getIntConfig(String cfgName, int defVal) {
		// Accepts a stored Integer or a String of plain digits; anything else, including a
		// negative String such as "-5", leaves defVal in place.
		Object objInt = getConfig(cfgName);
		if (objInt != null) {
			if (objInt instanceof Integer) {
				defVal = (Integer) objInt;
			} else if (objInt instanceof String) {
				if (TextUtils.isDigitsOnly((CharSequence) objInt)) {
					try {
						// The catch covers digit strings that still fail to parse, such as
						// "3000000000", which exceeds the int range and so returns defVal.
						defVal = Integer.valueOf((String) objInt);
					} catch (NumberFormatException e) {
						// 非法数值，使用默认值
					}
				}
			}
		}
		return defVal;
	}
	
	public static boolean getBooleanConfig(String cfgName, boolean defVal) {
		Object objBoolean = getConfig(cfgName);
		if (objBoolean != null) {
			if (objBoolean instanceof Boolean) {
				defVal = (Boolean) objBoolean;
			}else if (objBoolean instanceof String) {
				// Case and surrounding spaces are ignored, so " TRUE " reads as true, while "yes"
				// or "1" keep defVal.
				String val=((String) objBoolean).toLowerCase().trim();
				if("true".equals(val) || "false".equals(val)){
					defVal="true".equals(val);
				}
			}
		}
		return defVal;
	}
	
	/**
	 * 取出长整型值，如果没有值返回defVal
	 * @param cfgName
	 * @param defVal
	 * @return
	 */
	public static long getLongConfig(String cfgName, Long defVal) {
		// Follows the same rules as getIntConfig but for Long: an Integer stored through
		// setConfig, such as 5, is not a Long and falls through to defVal.
		Object objLong = getConfig(cfgName);
		if(objLong == null)
			return defVal;
		if (objLong instanceof Long) {
			return (Long) objLong;
		} else if (objLong instanceof String) {
			if (TextUtils.isDigitsOnly((CharSequence) objLong)) {
				try {
					return Long.valueOf((String) objLong);
				} catch (NumberFormatException e) {
					return defVal;
				}
			} else {
				return defVal;
			}
		}

		return defVal;
	}
	/**
	 * 取出字符串，如果没有值返回defVal
	 * @param cfgName
	 * @param defVal
	 * @return
	 */
	public static String getStringConfig(String cfgName, String defVal){
		Object objString = getConfig(cfgName);
		// Any stored type is turned into text, so an Integer screen width of 720 comes back as
		// "720".
		if(objString != null)
			return objString.toString();
		return defVal;
	}

    public static Object getConfig(String cfgName) {
        // A null map means neither init() nor setConfig has run yet; the error is logged and the
        // typed getters return their defaults.
        if (configMap == null) {
            android.util.Log.e("iMusic", "the net config(" + cfgName + ") was not initialized, do init() before using NetConfig");
            return null;
        }
        
        return configMap.get(cfgName);
    }
    
    /**
     * 设定网络配置
     * @param cfgName 配置名称，不可以与系统保留字重名
     * @param cfgVal  配置值
     * @param isPersistence 是否需要持久化，如果设定为true，需要包含Init的上下文 比如：Application的引用，用于存储持久信息
     */
    public static void setConfig(String cfgName, Object cfgVal, boolean isPersistence) {
        setConfig(null, cfgName, cfgVal, isPersistence);
    }
    
    /**
     * 设定网络配置
     * @param context 用于存储持久信息 比如：Application的引用
     * @param cfgName 配置名称 不可以与系统保留字重名
     * @param cfgVal 配置值
     * @param isPersistence 是否需要持久化
     */
    public static void setConfig(Context context, String cfgName, Object cfgVal, boolean isPersistence) {
        if (cfgName == null || cfgName.length() == 0) {
        	Log.info("set net config:parameter is null");
            return;
        }
        if (configMap == null) {
            configMap = new HashMap<String, Object>();
        }
        // Keys loaded from the debug file win over any later setConfig call; the new value is
        // dropped without notice and nothing is persisted.
        if (debugConfigMap != null && debugConfigMap.containsKey(cfgName)) {
            return;
        }
        configMap.put(cfgName, cfgVal);
        // Only the first context supplied is kept, and it is converted to the application context.
        if(context!=null&&appContext==null){
        	appContext = context.getApplicationContext();
        }
        if (isPersistence && appContext!=null) {
            SharedPreferences sharedata = appContext.getSharedPreferences(NETCONFIG_SP_NAME, 0);
            SharedPreferences.Editor editor = sharedata.edit();
            // Only Integer, String, Boolean, Float and Long are written; other types stay in
            // memory only, although commit still runs.
            if (cfgVal instanceof Integer) {
                editor.putInt(cfgName, (Integer) cfgVal);
            } else if (cfgVal instanceof String) {
                editor.putString(cfgName, (String) cfgVal);
            } else if (cfgVal instanceof Boolean) {
                editor.putBoolean(cfgName, (Boolean) cfgVal);
            } else if (cfgVal instanceof Float) {
                editor.putFloat(cfgName, (Float) cfgVal);
            } else if(cfgVal instanceof Long){
            	editor.putLong(cfgName, (Long) cfgVal);
            }
            // commit writes synchronously, so the value is stored before this method returns.
            editor.commit();
        }
    }
	
    /**
     * 取得联网方式：wifi 时返回 "wifi"，否则返回接入点信息（如 cmwap、cmnet、uninet）；<br/>
     * 无网络或处于飞行模式时返回 null
     */
    public static String getNetworkType(Context context) {
        String result = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Airplane mode is checked even when a network is active, so an active Wi-Fi link still
        // yields null while airplane mode is on.
        if (activeNetInfo == null || isAirplaneMode(context)) {
            result = null;
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            result = "wifi";
        } else {
            // For non-Wi-Fi networks the result is the extra info reported by the system, which
            // may itself be null.
            result = activeNetInfo.getExtraInfo();
        }
        Log.info("networkType=" + result);
        return result;
    }
	
	public static boolean isAirplaneMode(Context ctx) {
		int nAirPlaneMode = Settings.System.getInt(ctx.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		// Any nonzero setting counts as on; a missing setting defaults to 0, meaning off.
		return (nAirPlaneMode != 0);
	}
	
    /**
     * 判断当前程序是否可以访问网络
     * 
     * @param ctx
     * @return
     */
	public static boolean isNetworkConnectivity(Context ctx) {
		if (ctx == null) {
			return false;
		}
		boolean isConnectivity = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
			isConnectivity = true;
		}
		// A connected mobile network is reported as unavailable when mobileNetworkEnable is false.
		// The setting defaults to true, and a String "false" from a properties file is accepted
		// through getBooleanConfig.
		if(isConnectivity){
			boolean mobileNetEnable = getBooleanConfig(CONFIG_MOBILE_NETWORK_ENABLE, true);
			boolean isMobileNet = activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			if(!mobileNetEnable && isMobileNet){
				isConnectivity = false;
			}
		}
		return isConnectivity;
	}

    /**
     * Shared by all callers with no synchronization; init() or setConfig creates it lazily.
     */
    private static Map<String, Object> configMap;
    /**
     * Holds only keys from the external debug file; it stays null when no such file was read.
     */
    private static Map<String, Object> debugConfigMap;

    public static void loadTestData() {
        
    }
    
    /**
     * Can be called more than once: the existing map is reused, so earlier entries stay and each
     * source rewrites its own keys.
     */
    public static void init(Context context) {
    	appContext = context.getApplicationContext();
        if (configMap == null) {
            configMap = new HashMap<String , Object>();
        }
        
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stored in memory only; a properties file or saved preference with the same key
            // replaces it later in init().
            setConfig(CONFIG_CLIENT_VER, info.versionName, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        getDeviceInfo(context);
        
        // Runs last so that file and saved values override the device values gathered above.
        readProperties(appContext);
    }

	private static void getDeviceInfo(Context context) {
    	configMap.put(IMEI, getIMEI(context));
    	configMap.put(IMSI, getIMSI(context));
        // Uses appContext, which init() has already set from the given context.
        configMap.put(CONFIG_NETWORK_TYPE, getNetworkType(appContext));
        
        Log.debug("init completed cacheConfigMap:" + configMap);
        
        try {
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metric);
			int screenWidth = metric.widthPixels;
			int screenHeight = metric.heightPixels;
			configMap.put(CONFIG_SCREEN_WIDTH, screenWidth);
			configMap.put(CONFIG_SCREEN_HEIGHT, screenHeight);
		} catch (Exception e) {
			// On failure the sizes are stored as the String "0"; getIntConfig still returns 0 for
			// them, but a direct Integer cast would fail.
			configMap.put(CONFIG_SCREEN_WIDTH, "0");
			configMap.put(CONFIG_SCREEN_HEIGHT, "0");
		}
	}
	
	//判断是不是初始化了配置文件
	public static boolean isInit() {
		// True once any call has created the map, including a bare setConfig, not only after
		// init().
		if(configMap == null){
			return false;
		}else{
			return true;
		}
	}
	
    /**
     * 初始化持久数据
     */
    private static void getPersistenceCfg() {
        if(appContext == null){
            Log.info("NetConfig getPersistData method is returned,appContent is null ");
            return ;
        }
		SharedPreferences sharedata = appContext.getSharedPreferences(NETCONFIG_SP_NAME, 0);
		Map<String, ?> oldSettings = sharedata.getAll();
		if (oldSettings != null && oldSettings.size() > 0) {
		    for (String item : oldSettings.keySet()) {
		        // Every saved value is put back as a String, so a persisted Integer 8080 returns
		        // as "8080" and has to be read through the typed getters.
		        configMap.put(item, String.valueOf(oldSettings.get(item)));
		        Log.debug("get config(" + item + "=" + String.valueOf(oldSettings.get(item) + ") form sp"));
		    }
		}
    }
    
    /**
     * Empties only the saved file; values already loaded into the in-memory map remain.
     */
    public static boolean clearSavedConfig(Context ctx){
    	boolean result=false;
    	try {
			SharedPreferences sharedata = ctx.getApplicationContext().getSharedPreferences(NETCONFIG_SP_NAME, 0);
			SharedPreferences.Editor editor = sharedata.edit();
			editor.clear();
			result=editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
    }
    
    private static TelephonyManager telephonyManager;
    
    public static String getIMEI(Context context){
        if (telephonyManager == null) {
        	telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    	// Only the TelephonyManager is cached; the device ID is queried on every call.
    	String imei = telephonyManager.getDeviceId();
		Log.debug("getIMEI() imei="+imei);
		return imei;
    }
    
    public static String getIMSI(Context context) {
		if (appContext == null) {
			if (context == null) {
				return null;
			}
			appContext = context.getApplicationContext();
		}
		String imsi = null;
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// 有些设备如HTC T329t等没有获取imsi接口，会挂
		int simState = telephonyManager.getSimState();
		String model = android.os.Build.MANUFACTURER + android.os.Build.MODEL;
		// HTC devices with no SIM or an unknown SIM state skip getSubscriberId, so imsi stays null
		// here and receives the fallback below.
		if (model.toLowerCase().contains("htc")
				&& (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN)) {
			Log.info("can't get the imsi");
		} else {
			imsi = telephonyManager.getSubscriberId();
		}
		if (TextUtils.isEmpty(imsi)) {// 无卡
			// A missing or empty subscriber ID is replaced by a fixed fallback value, so callers
			// get null only when no context was ever available.
			imsi = "00000000000000";
		}
		Log.debug("getIMSI() imsi="+imsi);
		return imsi;
	}
    
    private static void readProperties(Context context){
    	try {
    		InputStream is=null;
            // Properties are read first from the classpath and then from the app's assets. Both
            // sources are optional, and the assets file wins on shared keys.
            is= NetConfig.class.getClassLoader().getResourceAsStream("netConfig.properties");
    		if (is != null) {
    			Log.info("=====获取内置的联网配置信息=====");
    			getPropertiesInfo(is, false);
    			is.close();
    			Log.info("=====获取内置的联网配置信息结束=====");
    		}
            String [] assets = context.getAssets().list("");
            if(Arrays.asList(assets).contains("netConfig.properties")){
                is= context.getAssets().open("netConfig.properties");
                if (is != null) {
                    Log.info("=====获取 Application 内置的联网配置信息=====");
                    getPropertiesInfo(is, false);
                    is.close();
                    Log.info("=====获取 Application 内置的联网配置信息结束=====");
                }
            }
            // Saved preferences load after the bundled files, so values persisted through
            // setConfig override the shipped ones.
            getPersistenceCfg();
        	//是否有SDCard    	
        	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        		// The debug file loads last with isDebug true, so its keys override everything and
        		// become locked against setConfig.
        		File inputFile = new File(Environment.getExternalStorageDirectory().getPath()+"/imusic_network.debug");
        		if(inputFile.exists()){
        			Log.info("=====获取 SD 卡中用于调试的联网配置文件信息=====");
        			is=new FileInputStream(inputFile);
	            	getPropertiesInfo(is, true);        		
	            	is.close();
	            	Log.info("=====获取 SD 卡中用于调试的联网配置文件信息结束=====");
        		}
        	}    		
		} catch (IOException e) {
			// An IOException stops the remaining steps; for example, a failure listing the assets
			// skips both the saved preferences and the debug file.
			e.printStackTrace();
		} 		
    }
    
    private static void getPropertiesInfo(InputStream is, boolean isDebug){
    	Properties properties = new Properties();
    	try{
    		properties.load(is);
    		@SuppressWarnings("unchecked")
			Enumeration<String> propertyNames = (Enumeration<String>) properties.propertyNames();
    		while (propertyNames.hasMoreElements()) {
				String key = propertyNames.nextElement();
				// Values are stored as Strings whatever they look like, so "8080" has to be read
				// with getIntConfig to get a number.
				configMap.put(key, String.valueOf(properties.get(key)));
				if(isDebug){
					if(debugConfigMap == null){
						debugConfigMap = new HashMap<String, Object>();
					}
					debugConfigMap.put(key, String.valueOf(properties.get(key)));
				}
				Log.info("read config:"+key+"="+properties.get(key));
			}
    	} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
