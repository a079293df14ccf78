/*
 * Carries album metadata as public fields for other code to fill in; the class declares Parcelable
 * but defines no JSON conversion of its own.
 */
package com.telmerex.net.imusic.element;

import android.os.Parcel;
import android.os.Parcelable;

public class Album extends ResBase implements Parcelable {
	/**
	 * 0 非系列专辑（标准专辑），1 系列专辑，2 专辑（因为是专辑下的专辑）
	 */
	public int childrenType;
	/**
	 * 专辑的歌手
	 */
	public String singer;
	/**
	 * 歌曲的发布时间
	 */
	public String publishTime;
	/**
	 * "language_chn"
	 */
	public String language;
	/**
	 * 专辑图片地址
	 */
	public String pic_url;
	/**
	 * "area.nm"
	 */
	public String areaName;

	/** 收藏数 */
	public long faviorCount;

	public long favoirCount;

	/** 分享数 */
	public long shareCount;
	/** 评论数 */
	public long commentCount;
	/** 听的次数 */
	public long listenCount;
	/**
	 * 歌曲的这批添加时间
	 */
	public String updateData;
	/**
	 * 专辑中的歌曲数总和
	 */
	public Integer songNum;

	public boolean isFavOnline = false;

	/**
	 * Returns 0 to report that the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
