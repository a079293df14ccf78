/*
 * Adds a response cache, keyed by the command's mark ID, in front of QuietHandler's network
 * callbacks. When a request fails with any status other than "0", getFromCache loads a cache entry
 * that is recent enough into the command and delivers it through didFetchedData, and
 * didNetworkError then runs only if nothing came from cache. When a request succeeds, networkEnd
 * stores the new response and delivers it only if it differs from the cached text, marking the
 * data as changed. The fields hasGetFromCache, _isDataChanged and cacheData are per-instance state
 * shared by these callbacks and are never reset to false or null once set.
 */
package com.telmerex.imusic.net.handler;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.imusic.cache.db.dao.CacheDao;
import com.telmerex.imusic.cache.db.entity.CacheEntity;
import com.telmerex.net.AutoParserCommand;
import com.telmerex.net.ICommand;
import com.telmerex.net.NetConfig;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdUserAuthorize;

/**
 * 如果有缓存数据，在网络请求等待的时候，先拿出缓存，然后在联网成功后，将刷新缓存数据，
 * 然后使用新数据。如果在等待时出错了，在成功从缓存中获取数据，数据仍然可用。
 */
public abstract class CachePriorHandler extends QuietHandler {

	/**
	 * Becomes true once cached text has been fed into the command; it stops networkError from
	 * reporting the failure.
	 */
	private boolean hasGetFromCache = false;
	
	/**
	 * Set by networkEnd when a response differing from cacheData is saved.
	 */
	private boolean _isDataChanged = false;
	/**
	 * Raw cached text loaded only by getFromCache. After a plain success with no earlier error it
	 * is still null, so networkEnd always saves and delivers.
	 */
	private String cacheData = null;
	
	public CachePriorHandler(Context ctx) {
		super(ctx);
	}
	
	public boolean isDataChanged() {
		return _isDataChanged;
	}
	/**
	 * Returns null when no entry exists for the key. Unlike getFromCache, this applies no age
	 * limit.
	 */
	public static CacheEntity getCachedValue(Context ctx, String key) {
		CacheEntity cache = new CacheEntity();
		cache.cacheKey = key;
		boolean hasData = new CacheDao(ctx).refreshEntity(cache);
		if (!hasData) cache = null;
		
		return cache;
	}

	private void getFromCache() {
		String cacheResKey = null;
		try{
			 // If getMarkID throws, the key stays null and the lookup below still runs with it.
			 cacheResKey = getNetCommand().getMarkID();
		}catch(Exception e){
			e.printStackTrace();
		}
		CacheEntity cache = new CacheEntity();
		cache.cacheKey = cacheResKey;
		boolean itHasBeenCached = new CacheDao(context).refreshEntity(cache);
		if (itHasBeenCached) {
			// The default age limit is 72*60*60 = 259200 seconds. For example, an entry saved 80
			// hours ago is 288000 seconds old and is ignored.
			long maxCacheSecond = NetConfig.getIntConfig("maxCacheSecond", 72 * 60 * 60);
			long time = (System.currentTimeMillis() - cache.cacheTime) / 1000;
			if(time<=maxCacheSecond){
				cacheData = cache.cacheValue;
				if( cacheData!= null && cacheData.length()>0 ){
                    try{
                        ICommand objCommand = getNetCommand();
                        // The flag is set before didFetchedData, so even if the callback throws,
                        // networkError still treats the data as served from cache.
                        objCommand.setResResult( cacheData );
                        hasGetFromCache = true;
                        if (getNetCommand() instanceof AutoParserCommand) {
                            didFetchedData(((AutoParserCommand)objCommand).getCmdObject(), true);
                        } else {
                            didFetchedData(objCommand, false);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    } catch (Error err) {
                        System.gc();
                        err.printStackTrace();
                    }
				}
			}
		}
	}
	
	@Override
	protected void networkError(Object cmdObj, String statusCode, String resultInfo) {
		// Status "0" skips the cache; a null status or any other code tries it.
		if (statusCode == null || !statusCode.equals("0")) {
			getFromCache();
		}
		if (!hasGetFromCache) { didNetworkError(cmdObj, statusCode, resultInfo); }
	}
	
	protected  abstract void didNetworkError(Object cmdObj, String statusCode, String resultInfo);

	@Override
	protected void networkBegin() {
		super.networkBegin();
	}

	@Override
	protected void networkEnd(Object cmdObj) {
		// Without a command nothing is cached and no callback fires.
		if (getNetCommand() == null) return;
		
		ICommand command = getNetCommand();		
		try{
			CacheEntity cache = new CacheEntity();
			cache.cacheKey = command.getMarkID();
			
			// Commands with an empty mark ID bypass caching and are delivered directly.
			if (!TextUtils.isEmpty(cache.cacheKey)) {
				if (command instanceof AutoParserCommand) {
					cache.cacheValue = command.getResData();
					// 会话id不写入缓存
					if (cmdObj instanceof CmdUserAuthorize) {
						// Strips the session entry and its trailing commas. For example
						// {"a":1,"sessionId":"abc","b":2} becomes {"a":1,"b":2}. The pattern only
						// matches values made of word characters.
						cache.cacheValue = cache.cacheValue.replaceAll("(\"sessionId\":\"\\w*\",*)", ""); 
					}
					// When the new text equals the cached text, nothing is saved and
					// didFetchedData is not called again, because the cached copy was already
					// delivered.
					if (cacheData == null || !cacheData.equals(cache.cacheValue)) {
						_isDataChanged = true;
						cache.cacheTime = System.currentTimeMillis();
						cache.cacheType = 0;
					    new CacheDao(context).save(cache);
					    
				    	didFetchedData(cmdObj, false);
					}
				} else {
					didFetchedData(cmdObj, false);
				}
			} else {
				didFetchedData(cmdObj, false);
			}
		}catch(Exception e){
			// Any exception here is only printed, so the save or the callback after the failing
			// step is skipped.
			e.printStackTrace();
		}		
	}	
	/**
	 * 解析完服务的返回数据后，自动调用这个函数，你可以在这里更新UI了
	 * @param cmdObj 服务返回值
	 * @param fromCache 数据是从缓存中取得还是网络获取
	 */
	protected abstract void didFetchedData(Object cmdObj, boolean fromCache);
}
