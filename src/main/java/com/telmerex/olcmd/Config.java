/*
 * Keeps a static registry of cloud commands and the persistent state they use. Each task name maps
 * to a command class and a request code, and getCmd creates and caches one instance per name on
 * first use. Task JSON records, polling periods, error counters and general settings each live in
 * their own SharedPreferences file. Records written by registTask are read back by getTasks and
 * getTask, stamped by checkTaskForRequest, and pruned together with their periods by
 * clearExcludeTask. The appkey and channel come from manifest meta-data, and GPU strings come from
 * an OpenGL context.
 */
package com.telmerex.olcmd;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telmerex.olcmd.cmd.AppCmd;
import com.telmerex.olcmd.cmd.CatalogCmd;
import com.telmerex.olcmd.cmd.CmdBase;
import com.telmerex.olcmd.cmd.CrPurchaseCmd;
import com.telmerex.olcmd.cmd.DownloadCmd;
import com.telmerex.olcmd.cmd.ListCmd;
import com.telmerex.olcmd.cmd.PlayCmd;
import com.telmerex.olcmd.cmd.UpdateCmd;
import com.telmerex.olcmd.cmd.UrlCmd;
import com.telmerex.olcmd.log.D;
import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.log.I;
import com.telmerex.olcmd.log.W;
import com.telmerex.olcmd.util.TelmerexHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
	// 常量
	public static final String TAG = "OLCmd_Config";

	// GPU信息开关
	public static final boolean FLAG_GPU_INFO = true;

	/**
	 * 6 * 60 * 60 * 1000 = 21,600,000 ms. The int product fits before it is widened to long, and
	 * getCmdPeriod returns it for any command with no stored period.
	 */
	public static final long PERIOD_DEFAULT = 6 * 60 * 60 * 1000; // 默认的询问周期
																	// 6小时，单位：毫秒

	/** 调取错误上报接口每一个命令的一次请求,最多允许5次错误提交 */
	private static final int MAX_ERROR_TIMES = 5;
	
	///////////////////////////////////////////////////////////////////////
	// 常量
	//////////////////////////////////////////////////////////////////////

	/**
	 * 协议版本，SDK的版本
	 */
	public static final String PROTOCOL_CODE = "1.0"; // 1.0
	public static final String OS = "Android";
	public static final String SDK_TYPE = "Android";
	public static final String SDK_VERSION = "2.0";
	/**
	 * This key lives in the CONFIG_PREFERENCE_NAME file and is read back by getAppLogUrl.
	 */
	public static final String CONFIG_SERVER_URL = "server_url";
	public final static String CONFIG_DEVICE_MODEL = "device_model";
	public static final String CONFIG_PREFERENCE_NAME = "OnlineCmdCfg";
	/**
	 * This is a preferences file name, not a key; inside it, each command name maps to its
	 * error-submission count.
	 */
	private static final String CONFIG_ERROR_TIME = "online_task_error_log";

	public final static int DEFAULT_TIMEZONE = 8;
	public static boolean isShowTipDlg = false;
	public static boolean IMEI_MD5 = true;

	/**
	 * Set only by setOpenGLContext. It stays empty until a non-null GL10 yields exactly two
	 * strings.
	 */
	public static String GPU_VENDER = "";
	public static String GPU_RENDERER = "";

	// /////////////////////////////////////////////////////////////
	// //////
	// 在线任务处理
	// /////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////

	/**
	 * 任务名称
	 */
	public static final String TASK_GET_LIST = "task.get_list";// 系统内定义的
	public static final String TASK_GET_APP = "task.get_app";// 系统内定义的
	public static final String TASK_GET_PLAY = "task.get_play";// 系统内定义的

	public static final String TASK_GET_URL = "task.get_url";// 系统内定义的
	public static final String TASK_GET_MESSAGE = "task.get_message";// 系统内定义的
	public static final String TASK_GET_PHONE = "task.get_phone";// 系统内定义的
	public static final String TASK_GET_EMAIL = "task.get_email";// 系统内定义的
	public static final String TASK_GET_SMS = "task.get_sms";// 系统内定义的
	public static final String TASK_GET_RES_PURCHASE = "task.get_res_purchase";// 系统内定义的
	public static final String TASK_GET_CR_PURCHASE = "task.get_cr_purchase";// 系统内定义的
	
	
	public static final String TASK_GET_UPDATE = "task.get_update";// 系统内定义的
	public static final String TASK_GET_ALL = "task.get_all";// 系统内定义的
	public static final String TASK_GET_CATALOG = "task.get_catalog";// 系统内定义的
	public static final String TASK_GET_DOWNLOAD = "task.get_download";

	// 命令名与命令类的对应表
	private static HashMap<String, Class> cmds = new HashMap<String, Class>();

	// 发送请求时的标志位（请求码）
	private static Integer maxReqCode = 0;
	/**
	 * Request codes come from ++maxReqCode, so they start at 1 and never repeat. Registering an
	 * existing name again gives it a new, higher code.
	 */
	private static HashMap<String, Integer> cmdReqCode = new HashMap<String, Integer>();

	// 已创建的命令对象缓存
	private static HashMap<String, Object> cmdObjs = new HashMap<String, Object>();
	public static HashMap<String, JSONObject> cmdJsons = new HashMap<String, JSONObject>();
	public static HashMap<String, String> classNames = new HashMap<String, String>();

	public static ArrayList<String> cmdList = new ArrayList<String>();

	static {
		// The field initializers above have already run by this point, because Java runs static
		// initializers in textual order. Moving this block above the declaration of cmdReqCode
		// would make addCmd hit a null map.
		cmds = new HashMap<String, Class>();
		// 注册内置命令
		addCmd(TASK_GET_LIST, ListCmd.class);
		addCmd(TASK_GET_APP, AppCmd.class);
		addCmd(TASK_GET_URL, UrlCmd.class);

		addCmd(TASK_GET_PLAY, PlayCmd.class);
		addCmd(TASK_GET_DOWNLOAD, DownloadCmd.class);
		addCmd(TASK_GET_CR_PURCHASE, CrPurchaseCmd.class);
		addCmd(TASK_GET_UPDATE, UpdateCmd.class);
		addCmd(TASK_GET_CATALOG, CatalogCmd.class);
	}

	/**
	 * Overwrites any earlier class for the name but leaves cmdObjs alone, so an instance already
	 * cached by getCmd keeps being returned for that name.
	 */
	public static void addCmd(String cmdName, Class cls) {
		cmds.put(cmdName, cls);
		cmdReqCode.put(cmdName, ++maxReqCode);
	}

	/**
	 * 设置额外的指令类
	 * 
	 * @param cls
	 * @return 返回当前添加指令的名称，失败时返回null
	 */
	public static String addCmd(Class cls) {
		// A throwaway instance is built only to read its command name, which needs an accessible
		// no-arg constructor. It is not cached, so a later getCmd builds another. Both
		// instantiation failures and non-CmdBase classes return null without registering anything.
		Object obj = null;
		try {
			obj =  cls.newInstance();
			if (!(obj instanceof CmdBase)) {
				E.log(TAG, "can't add cmd  class,the class does't extend form CmdBase ");
				return null;
			}
			String cmdName = ((CmdBase) obj).getCmdName();
			addCmd(cmdName, cls);

			return cmdName;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unknown names give -1, which can never collide with a real code because real codes start at
	 * 1.
	 */
	public static int getCmdReqCode(String cmdName) {
		Integer redCode = cmdReqCode.get(cmdName);
		if (redCode == null) {
			redCode = -1;
		}
		return redCode;
	}

	/**
	 * Returns null when the name is unregistered, when instantiation throws, or when the class is
	 * not a CmdBase. A failed attempt is not cached, so the next call tries again.
	 */
	public static CmdBase getCmd(String cmdName) {
		Class cls;
		CmdBase cmdBase = null;
		if (cmdObjs.get(cmdName) != null) {
			cmdBase = (CmdBase) cmdObjs.get(cmdName);
		} else {
			cls = cmds.get(cmdName);
			if (cls != null) {
				Object obj = null;
				try {
					// If this throws, obj stays null, the instanceof test fails, and the error log
					// below is written.
					obj = cls.newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (obj instanceof CmdBase) {
					cmdObjs.put(cmdName, obj);
					cmdBase = (CmdBase) obj;
				} else {
					E.log(TAG, "cmd class is not a instance of CmdBase");
				}
			}
		}
		return cmdBase;
	}

	
	/**
	 * 从清单配置读取appkey
	 */
	public static String getAppkey(Context context) {
		// Returns null when the meta-data is absent. If metaData itself is null, the getString
		// call throws; the catch logs it and null is still returned.
		String appkey = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appkey = appInfo.metaData.getString("TELMEREX_APPKEY");
				// 去掉前后空白
				if (appkey != null) {
					appkey = appkey.trim();
				} else {
					I.log(TAG, "Could not get TELMEREX_APPKEY meta-data from AndroidManifest.xml."+
									"have you set it?");
				}
			}
		} catch (Exception e) {
			E.log(TAG, "Could not get TELMEREX_APPKEY meta-data from AndroidManifest.xml."
							+ "have you set it?");
			e.printStackTrace();
		}

		return appkey;
	}
	
	/**
	 * 从清单配置读取渠道号
	 */
	public static String getChannel(Context context) {
		// "Unknown" is returned both when the key is missing and when the lookup throws. A found
		// value is trimmed.
		String channel = "Unknown";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if ((appInfo != null) && (appInfo.metaData != null)){
				String id = appInfo.metaData.getString("TELMEREX_CHANNEL");
				if (id != null) {
					channel = id.trim();
				}else{
					I.log(TAG, "Could not read TELMEREX_CHANNEL meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {
			E.log(TAG, "Could not read TELMEREX_CHANNEL meta-data from AndroidManifest.xml.");
			e.printStackTrace();
		}
		return channel;
	}

	public static void setOpenGLContext(GL10 gl) {
		// A null context leaves the GPU fields unchanged. So does a helper result whose length is
		// not exactly two.
		if (null != gl) {
			String info[] = TelmerexHelper.getGPU(gl);
			if (info.length == 2) {
				GPU_VENDER = info[0];
				GPU_RENDERER = info[1];
			}
		}
	}

	// 获取和保存 每个云命令监听两次请求的间隔时间
	private static final String CONFIG_TASK_PERIOD = "online_task_period";
	/**
	 * Each key in this file is a task name and each value is that task's JSON text. The period
	 * file uses the same names as keys, which lets clearExcludeTask drop both together.
	 */
	private static final String CONFIG_TASK_LIST = "online_task_list"; // 保存任务方法

	public static final int PERIODTYPE_MINUTE = 1;
	public static final int PERIODTYPE_HOUR = 2;
	public static final int PERIODTYPE_DAY = 3;

	public static boolean LOCATION_OPEN_FLAG = false; // 定位的开关

	/**
	 * 保存每个云命令监听两次请求的间隔时间
	 * 
	 * @param context
	 * @param cmdName
	 * @param period
	 */
	public static void setCmdPeriod(Context context, String cmdName,
			long period) {
		// The value is stored as given. getCmdPeriod reads it back and falls back to
		// PERIOD_DEFAULT, which is in milliseconds.
		if (TextUtils.isEmpty(cmdName)) {
			E.log(TAG, "setCmdPeriod() occur error,params is empty.return");
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_TASK_PERIOD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(cmdName, period);
		editor.commit();
	}

	/**
	 * 获取每个云命令监听两次请求的间隔时间
	 * 
	 * @param context
	 * @param cmdName
	 * @return
	 */
	public static long getCmdPeriod(Context context, String cmdName) {
		if (TextUtils.isEmpty(cmdName)) {
			W.log(TAG, "getCmdPeriod occur error,params is empty.return");
			// An empty name yields 0, not PERIOD_DEFAULT.
			return 0;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_TASK_PERIOD, Context.MODE_PRIVATE);
		return preferences.getLong(cmdName, PERIOD_DEFAULT);
	}

	/**
	 * 配置一些东西
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setConfig(Context context, String key, String value) {
		// Because empty values are rejected, this method cannot blank out a key.
		if ((TextUtils.isEmpty(key)) || (TextUtils.isEmpty(value))) {
			W.log(TAG, "setConfig() occur error,params is empty.return");
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/*
	 * 获取配置
	 */
	public static String getConfig(Context context, String key,
			String defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	/*
	 * 下面是任务的操作方法
	 */

	/**
	 * 保存任务
	 * 
	 * @param task
	 *            任务名称
	 *@param taskJson
	 *            JSONObject任务保存的内容
	 */
	public static void registTask(Context context, String task,
			JSONObject taskJson) {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_TASK_LIST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			// A null taskJson throws here and is caught, so nothing is committed.
			editor.putString(task, taskJson.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every stored task, and its period, whose name is not in excludeTasks. For example,
	 * stored {a, b, c} with excludeTasks [b] leaves only b. Period entries that have no task
	 * record are never touched.
	 */
	public static void clearExcludeTask(Context context,
			List<String> excludeTasks) {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_TASK_LIST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		SharedPreferences periodPref = context.getSharedPreferences(
				CONFIG_TASK_PERIOD, Context.MODE_PRIVATE);
		SharedPreferences.Editor periodEditor = periodPref.edit();
		try {
			// Keys are read from the getAll snapshot, while removals go through the editor, so the
			// loop does not modify the map it is iterating. An exception here is caught before
			// either commit runs, and nothing is removed.
			HashMap<String, String> map = (HashMap) preferences.getAll();
			Set<String> taskKeys = map.keySet();
			for (String s : taskKeys) {
				boolean hasFound = false;
				for (int j = 0; j < excludeTasks.size(); j++) {
					if (s.equals(excludeTasks.get(j))) {
						hasFound = true;
						break;
					}
				}
				if (!hasFound) {
					editor.remove(s);
					periodEditor.remove(s);
				}
			}
			// The two commits are independent, so a failure of one does not undo the other.
			periodEditor.commit();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取任务
	 * 
	 * @param context
	 * @return
	 */
	public static HashMap<String, JSONObject> getTasks(Context context) {
		HashMap<String, JSONObject> tasks = new HashMap<String, JSONObject>();
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_TASK_LIST, Context.MODE_PRIVATE);
		try {
			// The first malformed entry throws JSONException and ends the loop. The tasks parsed
			// so far, in HashMap order, are still returned.
			HashMap<String, String> map = (HashMap) preferences.getAll();
			Set<String> taskKeys = map.keySet();
			for (String s : taskKeys) {
				String obj = map.get(s);
				JSONObject taskObj = new JSONObject(obj);
				tasks.put(s, taskObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tasks;
	}

	/**
	 * 获取任务
	 * 
	 * @param context
	 * @return
	 */
	public static JSONObject getTask(Context context, String cmdName) {
		// Null is returned for an empty or null name, a missing record, or text that is not valid
		// JSON.
		JSONObject task = null;
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_TASK_LIST, Context.MODE_PRIVATE);
		try {
			if (cmdName != null && cmdName.length() > 0) {
				String obj = preferences.getString(cmdName, "");
				if (obj.length() > 0) {
					task = new JSONObject(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * 检测任务
	 * 
	 * @return
	 */
	public static boolean checkTaskForRequest(Context context, String taskName) {
		// Elapsed time is not checked: any stored record makes this return true. On a valid
		// record, lastRequest is overwritten with the current time in milliseconds.
		boolean needRequest = false;
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_TASK_LIST, Context.MODE_PRIVATE);
		String strTask = preferences.getString(taskName, "");
		D.log(TAG, "..... taskName:" + taskName + " strTask:" + strTask);
		if (strTask.length() > 0) {
			try {
				SharedPreferences.Editor editor = preferences.edit();
				JSONObject jsonTask = new JSONObject(strTask);
				jsonTask.put("lastRequest", System.currentTimeMillis());
				editor.putString(taskName, jsonTask.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This is reached even when parsing failed. In that case the method still returns
			// true, but no timestamp is saved.
			needRequest = true;
		}
		return needRequest;
	}

	/**
	 * 保存指定命令的一次错误提交次数
	 * 
	 * @param context
	 * @param cmdName
	 */
	public static void addErrorTime(Context context, String cmdName) {
		if ((TextUtils.isEmpty(cmdName)) || (TextUtils.isEmpty(cmdName))) {
			E.log(TAG, "setConfig() occur error,params is empty.return");
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_ERROR_TIME, Context.MODE_PRIVATE);
		// The count starts at 0 for an unseen command, so the first call stores 1.
		int value = preferences.getInt(cmdName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		value++;
		editor.putInt(cmdName, value);
		editor.commit();
	}

	/**
	 * 获取指定命令的一次错误提交次数
	 * 
	 * @param context
	 * @param cmdName
	 * @return
	 */
	public static int getErrorTimes(Context context, String cmdName) {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_ERROR_TIME, Context.MODE_PRIVATE);
		return preferences.getInt(cmdName, 0);
	}

	/**
	 * 是否达到调取错误上报接口次数上限
	 * 
	 * @param context
	 * @param cmdName
	 * @return
	 */
	public static boolean isMaxErrorTime(Context context, String cmdName) {
		// With MAX_ERROR_TIMES at 5, this becomes true after the fifth addErrorTime call for the
		// name and stays true until clearErrorLogs runs.
		if (getErrorTimes(context, cmdName) >= MAX_ERROR_TIMES) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清空错误上报次数
	 * 
	 * @param context
	 */
	public static void clearErrorLogs(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_ERROR_TIME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Resets the counters of all commands at once, not just one.
		editor.clear();
		editor.commit();
	}

	public static String getAppLogUrl(Context context) {
		// Returns an empty string until setConfig has stored a server URL.
		return Config.getConfig(context, Config.CONFIG_SERVER_URL, "");
	}
}
