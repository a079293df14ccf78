/*
 * Holds one image entry of a resource (small and large image addresses, a link, its size and a
 * title marker) and converts it to and from a JSONObject. setImagePath marks the entry as a local
 * title image. isLocalPath is not written by toJSON, so it reads back as false after a round trip.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片，其中包括 图片地址、跳转链接等
 *
 */
public class Picture implements JSONAble{
    public boolean    isTitle;
    public boolean    isLocalPath = false;
	
	/**
	 * 小图
	 */
	public String smallImage;
	
	/**
	 * 大图
	 */
	public String bigImage;
	
	/**
	 * 跳转链接
	 */
	public String href;
	
	/**
	 * 宽
	 */
	public int width;
	
	/**
	 * 高
	 */
	public int height;
	
	/**设置 bigImage == smallImages，并且设置isLocalPath = true,isTitle = true
	 * @param bigImage
	 * @return
	 */
	public Picture setImagePath(String bigImage){
	    isLocalPath = true;
        isTitle = true;
        smallImage = bigImage;
        this.bigImage = bigImage;
        return this;
	}
	
	   /**设置 bigImage 和 smallImage，并且设置isLocalPath = true,isTitle = true
     * @param bigImage
     * @param smallImage
     * @return
     */
    public Picture setImagePath(String bigImage,String smallImage){
        isLocalPath = true;
        isTitle = true;
        this.smallImage = smallImage;
        this.bigImage = bigImage;
        return this;
    }
	
	
	@Override
	public JSONObject toJSON(JSONObject json){
		// When json is null a new object is made; otherwise the keys are added to the caller's
		// object, and that object is returned.
		if(json == null){
			json = new JSONObject();
		}
		try {
			json.put("smallImage", smallImage);
			json.put("bigImage", bigImage);
			json.put("href", href);
			json.put("isTitle", isTitle);
			json.put("width", width);
			json.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			// Missing keys fall back to null strings, false and 0. A null json leaves every field
			// unchanged.
			smallImage = JSONUtil.getString(json, "smallImage", null);
			bigImage = JSONUtil.getString(json, "bigImage", null);
			href = JSONUtil.getString(json, "href", null);
			isTitle = JSONUtil.getBoolean(json, "isTitle", false);
			width = JSONUtil.getInt(json, "width", 0);
			height = JSONUtil.getInt(json, "height", 0);
		}
	}

}
