package com.telmerex.net;

import android.content.Context;

/**
 * 缓存的管理类
 * 
 */
public abstract class ICacheManager {
	/**
	 * 存储缓存
	 * 
	 * @param cacheKey
	 *            缓存的KEY值
	 * @param cacheValue
	 *            缓存的内容
	 * @return 是否存储成功
	 */
	public abstract boolean setStringCache(Context context, String cacheKey,
			String cacheValue);

	/**
	 * 获取缓存的内容
	 * 
	 * @param cacheKey
	 *            缓存的key值
	 * @return 返回缓存内容
	 */
	public abstract String getStringCache(Context context, String cacheKey);
}
