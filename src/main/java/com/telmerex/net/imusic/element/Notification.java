/*
 * Holds one notification with its kind, target resource, images, dates and read and delete markers
 * as nullable wrapper types.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class Notification {
	/**
	 * Eleven distinct kind codes from 1 to 11; kind is an Integer, so compare with equals or unbox
	 * only when it is non-null.
	 */
	public static final int KIND_COMMEND_CR = 1;
	public static final int KIND_COMMEND_Ring = 2;
	public static final int KIND_COMMEND_SONG = 3;
	public static final int KIND_PRESENT_CR = 4;
	public static final int KIND_PRESENT_RING = 5;
	public static final int KIND_PRESENT_SONG = 6;
	public static final int KIND_TEXT = 7;
	public static final int KIND_DAILY_COMMEND = 8;
	public static final int KIND_COMMEND_RINGBOX = 9;
	public static final int KIND_PRESENT_RINGBOX = 10;
	public static final int KIND_LOCAL_MSG = 11;

	public Integer id;
	public Integer kind;
	public Integer displayType;
	public String message;
	public String url;
	public Long resId;
	public Integer resType;
	public String resName;
	public List<String> image;
	/** 有效期 */
	public String expireDate;
	public Integer isRead;
	/** 创建时间 */
	public String createdDate;
	/** 卡卷不能被删除 */
	public Integer canDelete;
	/**
	 * 有些是有参数的
	 */
	public String param;
}
