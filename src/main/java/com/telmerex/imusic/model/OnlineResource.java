/*
 * Stores an online resource as a row holding its id, type, name, description and picture, with the
 * full object kept as JSON in resJson. setResourceObject copies the object's fields into the
 * columns. getResourceObject rebuilds the object from resJson once and caches it. beforeSave must
 * run before writing the row so that resJson and the dates are filled.
 */
package com.telmerex.imusic.model;

import android.content.Context;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Picture;
import com.telmerex.net.imusic.element.ResBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class OnlineResource {
	/**
	 * Fixed ids for built-in groups; getlistenHistoryCatagory uses GROUP_LISTEN_HISTORY as its
	 * resId.
	 */
	public static final long GROUP_FAVOURITE=1;//我的最爱
	public static final long GROUP_LISTEN_HISTORY=2;//最近常听单
	public static final long GROUP_MY_PLAY_LIST=3;//创建和收藏的列表
	
	@Column(autoincrement = true)
	public int id;
	@Column
	public long parentId;
	@Column 
	public int resType;
	@Column
	public long resId;
	@Column
	public String resName;
	@Column
	public String resDesc;
	@Column
	public String resPic;
	@Column
	public long lastSyncDate;
	@Column
	public long saveDate;
	@Column
	public String resJson;
	@Column
	public String playModelJson;

	/**
	 * Not a column. It caches the parsed object and is the source that beforeSave builds resJson
	 * from.
	 */
	private ResBase mResObject;
	
	/**
	 * Builds a new Catalog on each call without using context, giving it two bundled image paths
	 * for the header picture.
	 */
	public static Catalog getlistenHistoryCatagory(Context context) {
		Catalog mCatagory = new Catalog();
		mCatagory.resId = GROUP_LISTEN_HISTORY;
		mCatagory.resName = "最近常听的";
		mCatagory.picture=new ArrayList<Picture>();
		mCatagory.picture.add(new Picture().setImagePath("/res/drawable/catalog_header_listen_pic.png", "/res/drawable/catalog_header_listen_pic_small.png"));
		return mCatagory;
	}
	
	public ResBase getResourceObject(){
		// Parsing happens only while the cache is empty, so later changes to resJson are not seen
		// once it is set. A null or empty resJson, or bad JSON, returns null and is tried again on
		// the next call.
		if (mResObject!=null) {
			return mResObject;
		}else {
			if (resJson!=null&&resJson.length()>0) {
				try {
					JSONObject catalogObject = new JSONObject(resJson);
					mResObject = ResBase.getResFromJSON(catalogObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return mResObject;
		}
	}
	
	public static OnlineResource getInstance(ResBase resObject){
		OnlineResource onlineResource = new OnlineResource();
		onlineResource.setResourceObject(resObject);
		return onlineResource;
	}
	public void setResourceObject(ResBase resObject){
		this.mResObject = resObject;
		// Passing null clears the cache but leaves the columns with their old values. resPic takes
		// the object's default big picture.
		if(this.mResObject!=null){
			this.resId=this.mResObject.resId;
			this.resType=this.mResObject.resType;
			this.resName=this.mResObject.resName;
			this.resDesc=this.mResObject.resDesc;
			this.resPic=this.mResObject.getDefaultBigPic();
			this.parentId=this.mResObject.parentId;
		}
	}
	
	public void beforeSave(){
		JSONObject catalogJO = null;
		// Without a cached object, resJson keeps whatever it held, such as a value loaded from the
		// table.
		if(this.mResObject != null){
			catalogJO = this.mResObject.toJSON(null);
			resJson=catalogJO.toString();
		}
	
		// Only the first save stamps both dates with the same current time; later calls leave
		// saveDate and lastSyncDate as they were.
		if(this.saveDate == 0){
			this.saveDate = System.currentTimeMillis();
			this.lastSyncDate = this.saveDate;
		}
	}
}
