/*
 * Base entity holding the row id, -1 until read from a stored row.
 */
package com.telmerex.imusic.cache.db;

/**
 * 实体基类
 * 
 */
public class EntityBase {
	public int id = -1;
}
