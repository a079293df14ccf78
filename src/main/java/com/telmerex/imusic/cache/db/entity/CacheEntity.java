package com.telmerex.imusic.cache.db.entity;

import com.telmerex.imusic.cache.db.EntityBase;

/**
 * Cached record. Its fields are nullable wrappers, so a missing size, time or deadline stays null
 * rather than zero.
 */
public class CacheEntity extends EntityBase{
	
	/**
	 * The only cacheType constant defined here.
	 */
	public static final int TYPE_MAIN = 0;
 
	/**
	 * 缓存key
	 */
	public String cacheKey;
	/**
	 * 缓存数据长度
	 */
	public Long cacheValueSize;
	/**
	 * 缓存数据
	 */
	public String cacheValue;
	/**
	 * 缓存类型
	 */
	public int cacheType;
	/**
	 * 验证文件
	 */
	public String cacheVerifyCheck;
	/**
	 * 缓存数据生成时间<br>
	 * 取值参见System.currentTimeMillis()<br>
	 */
	public Long cacheTime;
	/**
	 * 缓存数据最后使用的时间
	 */
	public Long lastUsedTime;
	/**
	 * 缓存数据总共使用的次数
	 */
	public Long totalUsedTimes;
	/**
	 * 缓存的最迟读取截止日期<br>
	 * 	取值参见System.currentTimeMillis()<br>
	 * 
	 * 最迟不读日期<br>
	 * 超过此日期则无论何时之前请求的数据都无效（即使没有更新的数据<br>
	 * 也可以主动删除过期的缓存<br>
	 * 若有网络则应该主动获取新数据<br>
	 * 为空时表示无此默认规则<br>
	 */
	public Long deadline;
	 
	
}
