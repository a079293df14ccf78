/*
 * Reads and writes string cache entries through CacheDao: static helpers build a CacheEntity and
 * save or refresh it, and the ICacheManager overrides delegate to those helpers.
 */
package com.telmerex.imusic.cache;

import android.content.Context;

import com.telmerex.imusic.cache.db.dao.CacheDao;
import com.telmerex.imusic.cache.db.entity.CacheEntity;
import com.telmerex.net.ICacheManager;

/**
 * 基于CacheDao的缓存实现
 */
public class CacheManager extends ICacheManager{
    public static CacheEntity getCahce(Context context, String cacheKey) {
        // Only the key is set; refreshEntity fills the rest, and a failed refresh returns null.
        CacheEntity entity = new CacheEntity();
        entity.cacheKey = cacheKey;
        CacheDao dao = new CacheDao(context);
        boolean isSuccessed = dao.refreshEntity(entity);
        if(!isSuccessed) {
            entity = null;
        }
        return entity;
    }
    
    public static int cache(Context context, String cacheKey, String cacheValue) {
        // Uses defaults: size from the value, no verify check, deadline 0.
        return cache(context, cacheKey, cacheValue, 0, null, 0);
    }
    
    public static int cache(Context context, String cacheKey, String cacheValue, long cacheValueSize) {
        return cache(context, cacheKey, cacheValue, cacheValueSize, null, 0);
    }
    
    public static int cache(Context context, String cacheKey, String cacheValue, long cacheValueSize, String cacheVerifyCheck, long deadline) {
        CacheEntity entity = new CacheEntity();
        entity.cacheKey = cacheKey;
        entity.cacheValue = cacheValue;
        // A size of 0 means the value's char count: "abc" stores 3, null stores 0.
        entity.cacheValueSize = cacheValueSize == 0 ? (long)((cacheValue == null ? 0 : cacheValue.length())) : cacheValueSize;
        entity.cacheVerifyCheck = cacheVerifyCheck;
        entity.cacheTime = System.currentTimeMillis();
        entity.deadline = deadline;
        CacheDao dao = new CacheDao(context);
        boolean isSuccessed = dao.save(entity);
        // Returns 0 on success and -1 on failure.
        return isSuccessed ? 0 : -1;
    }

    @Override
    public String getStringCache(Context c, String cacheKey) {
        CacheEntity entity = getCahce(c, cacheKey);
        // Returns null when no entry could be loaded.
        return entity == null ? null : entity.cacheValue;
    }

    @Override
    public boolean setStringCache(Context c, String cacheKey, String cacheValue) {
        return cache(c, cacheKey, cacheValue) == 0;
    }
}
