/*
 * Holds a colour ring-back tone entry as a table row that can also travel in a Parcel. The product
 * list is kept as one JSON string column and is converted to and from ColorRing objects with Gson
 * by getCrList and setCrList. writeToParcel and CREATOR must keep the same field order.
 */
package com.telmerex.imusic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.ColorRing;

import java.util.List;

@Table
public class CRBTInfo implements Parcelable {

	@Column
	public String colorRingId;
	// 描述
	@Column
	public String desc;
	@Column
	public String imsi;
	// 彩铃名称
	@Column
	public String name;
	// 图片地址
	@Column
	public String pic;
	// 金额
	@Column
	public String price;
	// 歌手
	@Column
	public String singger;
	// 有效期
	@Column
	public String validity;
	// 产品列表
	@Column
	private String crList;
	// 是否可用
	@Column
	public boolean canUse = true;
	// 是否是默认的
	@Column
	public boolean isDefault;
	// 用户类型
	@Column
	public int type;
	// 访问次数
	@Column
	public int visitCount;
	// 资源id
	@Column
	public long resID;
	
	@Column(autoincrement = true)
	public int id;
	
	/**
	 * The Java field is index, but the table column is sort_index.
	 */
	@Column(name = "sort_index")
	public int index;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes fourteen fields in a fixed order, and createFromParcel reads them back one to
		// one. canUse and index are not written, so a copy read from a parcel has canUse true and
		// index 0.
		parcel.writeString(this.singger);
		// The boolean travels as int 1 or 0 and is read back as true only for 1.
		parcel.writeInt(this.isDefault ? 1 : 0);
		parcel.writeLong(this.resID);
		parcel.writeInt(this.type);
		parcel.writeInt(this.id);
		parcel.writeString(this.name);
		parcel.writeString(this.crList);
		parcel.writeString(this.desc);
		parcel.writeString(this.price);
		parcel.writeString(this.pic);
		parcel.writeString(this.validity);
		parcel.writeInt(this.visitCount);
		parcel.writeString(this.imsi);
		parcel.writeString(this.colorRingId);
	}

	public static final Parcelable.Creator<CRBTInfo> CREATOR = new Parcelable.Creator<CRBTInfo>() {

		@Override
		public CRBTInfo createFromParcel(Parcel source) {
			CRBTInfo ar = new CRBTInfo();
			ar.singger = source.readString();
			// Must stay in step with writeToParcel: reading a field out of order shifts every
			// later value into the wrong field.
			ar.isDefault = source.readInt() == 1;
			ar.resID = source.readLong();
			ar.type = source.readInt();
			ar.id = source.readInt();
			ar.name = source.readString();
			ar.crList = source.readString();
			ar.desc = source.readString();
			ar.price = source.readString();
			ar.pic = source.readString();
			ar.validity = source.readString();
			ar.visitCount = source.readInt();
			ar.imsi = source.readString();
			ar.colorRingId = source.readString();
			return ar;
		}

		@Override
		public CRBTInfo[] newArray(int size) {
			return new CRBTInfo[size];
		}
	};
	
	
	/**
	 * Parses the stored JSON into a new list on each call, so changes to the returned list are not
	 * saved until setCrList is called with it. A null crList gives null.
	 */
	public List<ColorRing> getCrList(){
		Gson gson = new Gson();
		List<ColorRing> userinfo = gson.fromJson(crList,new TypeToken<List<ColorRing>>() {}.getType());
		return userinfo;
	}
	
	public void setCrList(List<ColorRing> crList) {
		// A null or empty list returns early and leaves the stored JSON as it was, so an earlier
		// list cannot be cleared this way.
		if(crList==null || crList.size()<=0){
			return;
		}
		Gson gson = new Gson();
		this.crList=gson.toJson(crList);
	}


	@Override
	public String toString() {
		return "CRBTInfo [colorRingId=" + colorRingId + ", desc=" + desc
				+ ", imsi=" + imsi + ", name=" + name + ", pic=" + pic
				+ ", price=" + price + ", singger=" + singger + ", validity="
				+ validity +  ", canUse="
				+ canUse + ", isDefault=" + isDefault + ", type=" + type
				+ ", visitCount=" + visitCount + ", resID=" + resID 
				+ ", id=" + id + ", index="
				+ index + ", crList=" + crList + "]";
	}
	
	

}
