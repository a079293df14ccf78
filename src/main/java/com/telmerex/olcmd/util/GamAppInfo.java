/*
 * Keeps settings in the private SharedPreferences file gamonlinecmd behind a lazily created
 * singleton, which stores the first Context it is given in a static field. Each getter and setter
 * reopens the file; setters commit synchronously and return whether the write succeeded.
 * Construction loads the imagesave and tuijian flags into the public statics.
 */
package com.telmerex.olcmd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储文件
 */
public class GamAppInfo {

	private static final String SP_NAME = "gamonlinecmd";
	private static Context context;
	
	private static GamAppInfo appInfo=null;
	
	/**
	 * Not synchronized; once the instance exists, later calls ignore their context and reuse the
	 * first one.
	 */
	public static GamAppInfo getInstance(Context context){
		if(appInfo==null){
			appInfo = new GamAppInfo(context);
		}
		return appInfo;
	}
	
	private GamAppInfo(Context context){
		GamAppInfo.context = context;
		
		this.getAppDataInfo();
	}
	/**
	 * 是否保存图片
	 * */
	public static boolean isSavaImg=false;
	/**
	 * 是否推荐
	 * */
	public static boolean isTuijian=false;
	/**
	 * 数据存储
	 * */
	public void getAppDataInfo(){
		isSavaImg = getBoolean("imagesave");
		isSavaImg = isSavaImg;
		isTuijian = getBoolean("tuijian");
		isTuijian = isTuijian;
	}
	
	public boolean getBoolean(String name){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		// A missing boolean key reads as true, which TipTaskCmdReceiver relies on for
		// isfirstshowdlg on first run.
		return sp.getBoolean(name, true);
	}
	public int getInt(String name){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		// The other getters give 0, "" and 0 for a missing key.
		return sp.getInt(name, 0);
	}
	public String getString(String name){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(name, "");
	}
	public long getLong(String name){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		return sp.getLong(name, 0);
	}
	public boolean setBoolean(String keyName,boolean value){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(keyName, value);
		return edit.commit();
		
	}
	public boolean setInt(String keyName,int value){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(keyName, value);
		return edit.commit();
	}
	public boolean setString(String keyName,String value){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(keyName, value);
		return edit.commit();
	}
	public boolean setLong(String keyName,long value){
		SharedPreferences sp = context.getSharedPreferences(GamAppInfo.SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(keyName, value);
		return edit.commit();
	}
}
