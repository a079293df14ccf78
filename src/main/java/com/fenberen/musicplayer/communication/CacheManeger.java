/*
 * Caches successful responses in SharedPreferences, keyed by url, but only for request ids listed
 * in cacheCommand. register stores a body when it parses as a success and the last save is over
 * three days old. excute hands a stored success body to a callback. Parse errors are printed and
 * skipped.
 */
package com.fenberen.musicplayer.communication;

import android.text.TextUtils;

import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;

/**
 * 按请求指令缓存成功的返回结果
 */
public class CacheManeger {
	public static CacheManeger mCacheManeger;
	private final String Time = "Time";

	public CacheManeger() {
	}

	public static CacheManeger getInstance() {
		if (mCacheManeger == null) {
			mCacheManeger = new CacheManeger();
		}
		return mCacheManeger;
	}

	/** 需要缓存的请求指令 */
	private final int[]  cacheCommand={
													294
												};
	
	/**
	 * 缓存建立关系
	 * @param request 请求指令
	 */
	void  register(String target,String url,int request){
		  if(!isRecord(request)||TextUtils.isEmpty(target))
			  return;
		  try {
              // The default of 0 makes a url that was never saved always count as stale.
              long  fristCacheTime = SharedPreferencesUtil.getLong(url+Time, 0);
              boolean isNeedRecor=false;
              
        	  //最大每隔3天 进行更新 3*24*60*60*1000 
              if((System.currentTimeMillis()-fristCacheTime)>259200000)
            	  isNeedRecor=true;
              // For example, with a save at time T, a call at T+2 days gives 172800000, which is
              // not above 259200000, so the old entry stays. At T+4 days the new body is stored.
              if(!isNeedRecor)
            	  return;
              if(JsonParser.isSuccessResult(target))
            	  saveData(target, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	void saveData(String target,String url){
		  SharedPreferencesUtil.saveString(url, target);
		  SharedPreferencesUtil.saveLong(url+Time, System.currentTimeMillis());		
	}
	
	
	boolean isRecord(int request){
		boolean isRecord=false;
		for(int r:cacheCommand)
			if(r==request)
				isRecord=true;
		return isRecord;
	}
	
	
	/**
	 * An empty or missing cache entry, or an id that is not listed, returns without calling the
	 * callback.
	 */
	void excute(String url,int request,CacheFeedBallBack callBack ){
		if(!isRecord(request))
			return;
		String target =SharedPreferencesUtil.getString(url, "");
		if(TextUtils.isEmpty(target))
			return;

		try {
			if(JsonParser.isSuccessResult(target))
				 callBack.getResult(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	interface  CacheFeedBallBack{
		void getResult(String realResult);
	}
}
