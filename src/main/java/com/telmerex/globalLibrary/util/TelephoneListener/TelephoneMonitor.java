/*
 * Reads a table of PhoneListener class names and user-agent lists from phone.properties files,
 * then creates every class that matches a given ua by reflection, connects it to the caller's
 * Handler and registers it. Registered instances are kept in a static list so that
 * unregisTelephoneListener can unregister them and drop them. Registering again always clears the
 * previous set first, so only one set is ever active.
 */
package com.telmerex.globalLibrary.util.TelephoneListener;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public final class TelephoneMonitor {
	private static ArrayList<PhoneListener> listeners = new ArrayList<PhoneListener>();
	private static Map<String, List<String>> config;
	/**注册接听电话监听*/
	public static void registTelephoneListener(Context context, String ua, Handler handler){
		init(context);
		//防止注册多次
		unregisTelephoneListener(context);
		// Listeners from an earlier call were already removed above, so an empty config leaves
		// nothing registered.
		if(config == null || config.isEmpty()) return;
		//遍历配置，实例化对应的监听类
		Set<Entry<String, List<String>>> set = config.entrySet();
		for(Entry<String, List<String>> en : set){
			List<String> uas = en.getValue();
			// A "*" entry matches every ua. For example, "a.b.XListener=uaA,uaB" applies only to
			// those two exact strings, because values are split on commas with no trimming.
			if(uas.contains("*") || uas.contains(ua)){
				try {
					
					// If a class is missing, is not a PhoneListener, has no public no-arg
					// constructor, or throws from regist, it is skipped and is not added to
					// listeners, and the other entries still register.
					Class<?> cls = Class.forName(en.getKey(), false, TelephoneMonitor.class.getClassLoader());
					if(!PhoneListener.class.isAssignableFrom(cls)) continue;
					PhoneListener obj = (PhoneListener)cls.newInstance();
					obj.setHandler(handler);
					obj.regist(context);
					listeners.add(obj);
				} catch (Exception e) {	e.printStackTrace(); }
			}
		}
		
	}
	/**解析配置，分析出不同UA对应的监听类名*/
	private static void init(Context context){
		//解析项目中的phone.properties
		//lib
		
		//config是否初始化过
		if(config == null)
			config = new HashMap<String, List<String>>();
		// The config is loaded only once; if every source gave nothing, loading is tried again on
		// the next call.
		if(!config.isEmpty()) return;
		try{
			//package
			InputStream is = TelephoneMonitor.class.getClassLoader().getResourceAsStream("com/telmerex/globalLibrary/util/TelephoneListener/phone.properties");
			if(is != null){
				// readProperties puts each key into the shared map, so a class named in more than
				// one source keeps the list from the source read last: package resource, then app
				// assets, then the external storage root.
				readProperties(is);
				is.close();
			}
			
			//apk
			if(Arrays.asList(context.getAssets().list("")).contains("phone.properties")){
				is = context.getAssets().open("phone.properties");
				readProperties(is);
				is.close();
			}
			
			//sdcard
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				String path = Environment.getExternalStorageDirectory().getPath();
				path += path.endsWith("/") ? "phone.properties" : "/phone.properties";
				if(new File(path).exists()){
					is = new FileInputStream(path);
					readProperties(is);
					is.close();
				}
			}
			
		}catch(IOException e){
			// Any IOException skips the sources that have not been read yet.
			e.printStackTrace();
		}
		
	}
	
	private static void readProperties(InputStream inputStream){
		if(inputStream != null){
			Properties properties = new Properties();
			try {
				properties.load(inputStream);
				Enumeration<?> enumeration = properties.propertyNames();
				while (enumeration.hasMoreElements()) {
					String key = (String) enumeration.nextElement();
					// Arrays.asList makes a fixed-size list backed by the split array.
					List<String> list = Arrays.asList(properties.getProperty(key).split(","));
					config.put(key, list);    
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**反注册接听电话监听器*/
	public static void unregisTelephoneListener(Context context){
		if(listeners == null || listeners.isEmpty()) return;
		for(PhoneListener item : listeners){
			item.unregist(context);
		}
		// The list is cleared only after every listener was unregistered, so a second call finds
		// it empty and returns at once.
		listeners.clear();
	}
	
	private TelephoneMonitor(){}
}
