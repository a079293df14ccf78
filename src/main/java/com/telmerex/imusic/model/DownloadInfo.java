/*
 * Describes a song download as a row of myself_downloadInfo that can also pass between components
 * as a Parcel. It carries the URL, save path, sizes, percentage, a state code from STATE_WAIT to
 * STATE_ERROR, and subscription and VIP flags. Two entries are equal when their resIDs match and
 * their download URLs share the same path part. isVipListenFree turns the string flag into a
 * boolean.
 */
package com.telmerex.imusic.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

/**
 * myself_downloadinfo数据库类
 * 
 */
@Table(name = "myself_downloadInfo")
public class DownloadInfo implements Parcelable {
	/**
	 * 歌手
	 */
	@Column
	public String artist;
	/**
	 * 歌曲下载链接
	 */
	@Column
	public String downloadUrl;
	
	
	/**
	 * 歌曲名称
	 */
	@Column
	public String musicName;
	
	/**
	 * 歌曲保存路径
	 */
	@Column
	public String savePath;
	
	/**
	 * Takes VISIBLE (1) or INVISIBLE (0).
	 */
	@Column
	public int visible;
	/**
	 * 歌曲大小
	 */
	@Column
	public int fileSize;
	
	/**
	 * 歌曲下载百分比
	 */
	@Column
	public int percent;
	
	/**
	 * 资源类型
	 */
	@Column
	public int resType;
	
	/**
	 * 歌曲下载状态
	 */
	@Column
	public int state;
	
	/**
	 * 歌曲已下载的大小
	 */
	@Column
	public long downloadSize;	
	
	@Column(autoincrement = true)
	public int id;
	
	@Column
	public long resID;
	
	
	public static final int VISIBLE = 1;
	public static final int INVISIBLE = 0;
	/**
	 * STATE_WAIT is 0, the same as an unset int, so a newly built object counts as waiting.
	 */
	public static final int STATE_WAIT = 0;
	public static final int STATE_START = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_END = 3;
	public static final int STATE_ERROR = 4;
	/**
	 * 父类ID
	 */
	@Column
	public long parentId;
	//无损UR
	@Column
	public String hasHQ;
	//比特率
	@Column
	public int bit;
	//是否需要订阅  0:free    1:pay  
	@Column
	public int needSubscribe;
	@Column
	public String contentId;
	
	@Column
	public String resJson;
	
	@Column
	public String trackId;
	
	@Column
	public String trackPrice;
	
	// 针对会员免费听标识
	@Column
	public String vipListenFree = "1";
	
	/**
	 * Not a column, so it is not stored in the table; it is still carried through the parcel.
	 */
	public int hasCheckIsPay = 0;

	/**
	 * These are the values for needSubscribe: 0 free and 1 paid.
	 */
	public static final int SUBSCRIBE_FREE = 0;
	public static final int SUBSCRIBE_PRICE = 1;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Twenty-two fields are written in this order, and createFromParcel reads them back in the
		// same order with matching types. A new field must go in at the same place in both, or
		// every later value is read into the wrong field.
		parcel.writeString(resJson);
		parcel.writeInt(bit);
		parcel.writeInt(visible);
		parcel.writeString(artist);
		parcel.writeString(downloadUrl);
		parcel.writeString(musicName);
		parcel.writeString(savePath);
		parcel.writeInt(fileSize);
		parcel.writeInt(percent);
		parcel.writeLong(resID);
		parcel.writeInt(resType);
		parcel.writeInt(state);
		parcel.writeLong(downloadSize);
		parcel.writeInt(id);
		parcel.writeLong(parentId);
		parcel.writeString(hasHQ);
		parcel.writeInt(needSubscribe);
		parcel.writeString(contentId);
		parcel.writeString(trackId);
		parcel.writeString(trackPrice);
		parcel.writeString(vipListenFree);
		parcel.writeInt(hasCheckIsPay);
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {

		@Override
		public DownloadInfo createFromParcel(Parcel source) {
			DownloadInfo downloadInfo = new DownloadInfo();
			// Each read mirrors the write at the same position; for example, the tenth value is a
			// long for resID on both sides.
			downloadInfo.resJson = source.readString();
			downloadInfo.bit = source.readInt();
			downloadInfo.visible = source.readInt();
			downloadInfo.artist = source.readString();
			downloadInfo.downloadUrl = source.readString();
			downloadInfo.musicName = source.readString();
			downloadInfo.savePath = source.readString();
			downloadInfo.fileSize = source.readInt();
			downloadInfo.percent = source.readInt();
			downloadInfo.resID = source.readLong();
			downloadInfo.resType = source.readInt();
			downloadInfo.state = source.readInt();
			downloadInfo.downloadSize = source.readLong();
			downloadInfo.id = source.readInt();
			downloadInfo.parentId = source.readLong();
			downloadInfo.hasHQ = source.readString();
			downloadInfo.needSubscribe = source.readInt();
			downloadInfo.contentId = source.readString();
			downloadInfo.trackId = source.readString();
			downloadInfo.trackPrice = source.readString();
			downloadInfo.vipListenFree = source.readString();
			downloadInfo.hasCheckIsPay = source.readInt();
			return downloadInfo;
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof DownloadInfo) {
			DownloadInfo info = (DownloadInfo) o;
			// 检查resID
			if (info.resID == resID && info.downloadUrl != null && downloadUrl != null) {
				result = Uri.parse(info.downloadUrl).getPath()
						.equals(Uri.parse(downloadUrl).getPath());
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "DownloadInfo [artist=" + artist + ", downloadUrl="
				+ downloadUrl + ", musicName=" + musicName + ", savePath="
				+ savePath + ", visible=" + visible + ", fileSize=" + fileSize
				+ ", percent=" + percent + ", resType="
				+ resType + ", state=" + state + ", downloadSize="
				+ downloadSize + ", resID=" + resID + ",parentId=" + parentId 
				+ ",bit="+bit+",hasHQ="+hasHQ
				+ ", id=" + id + ",needSubscribe=" + needSubscribe+ "]";
	}
	
	
	public boolean isVipListenFree() {
		// Only the exact string "1" counts; null, empty or "0" give false. Because the field
		// starts as "1", an object whose flag was never set counts as free for members.
		if (!TextUtils.isEmpty(vipListenFree) && vipListenFree.equals("1")) {
			return true;
		}
		return false;
	}
}
