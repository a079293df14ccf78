/*
 * Base type for every resource item: it holds id, parent id, type, name, description, a hot marker
 * and pictures, and converts them to and from JSON. It also turns a JSON object into the subclass
 * that matches its resType. Subclasses call super.toJSON and super.fromJSON first, then add their
 * own keys to the same object. toJSON keeps the object it built in jsonData, and toJSON(json,
 * rebuild) returns that object until rebuild is true or cleanCache clears it.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有有关的资源
 *
 */
public class ResBase implements JSONAble{
	public static final int RES_TYPE_CATALOG_BLANK = 10;
	
	public static final int RES_TYPE_COLOR_RING = 4;
	
	public static final int RES_TYPE_RING_VOICE = 5;
	public static final int RES_TYPE_RING_VEDIO = 6;
	
	public static final int RES_TYPE_SINGER = 54;
	
	
	public static final int RES_TYPE_CATALOG_COLUMN = 32;
	
	public static final int RES_TYPE_CATALOG_SUBJECT = 3206;
	public static final int RES_TYPE_CATALOG_SINGER_CATEGORY = 3207;
	public static final int RES_TYPE_CATALOG_SINGER_NAME = 3208;
	public static final int RES_TYPE_CATALOG_RINGBOX = 3209;
	public static final int RES_TYPE_CATALOG_CONTENT_INDEX = 3210;
	public static final int RES_TYPE_CATALOG_ADVERTISE = 3201;
	
    public static final int RES_TYPE_CATALOG_NEWMUSIC = 3202;
    public static final int RES_TYPE_CATALOG_NEWALBUM = 3203;
    public static final int RES_TYPE_CATALOG_HOTPLAYLIST = 3204;
    public static final int RES_TYPE_CATALOG_TOPLIST = 3205;
	
	
	public long resId;
	public long parentId;
	public int resType;
	
	public String resName;
	public String resDesc;
	/**
	 * 是否热门
	 */
	public boolean isHot;
	
	public List<Picture> picture;
	
	private JSONObject jsonData;

    @Override
    public boolean equals(Object o) {
        // Two resources are equal when both resId and resType match, so items of different types
        // with the same id differ; otherwise it falls back to Object identity.
        if(o instanceof ResBase){
            ResBase cmpRESOBJ = (ResBase)o;
            if(cmpRESOBJ.resId == resId&&cmpRESOBJ.resType == resType){
                return true;
            }
        }
        return super.equals(o);
    }

    /**
     * Returns the first picture marked isTitle, or null when the list is null or no picture is
     * marked.
     */
    public Picture getDefaultPic(){
		if(picture == null){
			return null;
		}
		for(Picture pic : picture){
			if(pic.isTitle){
				return pic;
			}
		}
		return null;
	}
	/**
	 * Same search as getDefaultPic, but it yields that picture's bigImage; a missing list and a
	 * list with no title picture both give null.
	 */
	public String getDefaultBigPic(){
		if(picture != null && picture.size() > 0){
			for(Picture pic : picture){
				if(pic.isTitle){
					return pic.bigImage;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Like getDefaultBigPic, but it yields smallImage.
	 */
	public String getDefaultSmallPic(){
		if(picture != null && picture.size() > 0){
			for(Picture pic : picture){
				if(pic.isTitle){
					return pic.smallImage;
				}
			}
		} else {
			return null;
		}
		return null;
	}

    /**
     * Tests resType against the branches in the order shown and lets the chosen subclass parse the
     * whole object; a null input or an unmatched type gives null, and a missing resType reads as
     * 0, which matches no branch.
     */
    public static ResBase getResFromJSON(JSONObject jsonRes){
        ResBase res = null;
        if(jsonRes != null){
            int resType = JSONUtil.getInt(jsonRes, "resType", 0);
            if(resType == RES_TYPE_CATALOG_BLANK||resType == RES_TYPE_CATALOG_COLUMN){
                res = new Catalog();
                res.fromJSON(jsonRes);
            } else if(resType == RES_TYPE_RING_VEDIO || resType == RES_TYPE_RING_VOICE){
                res = new Ring();
                res.fromJSON(jsonRes);
            } else if(resType == RES_TYPE_ALBUM){
                res = new Album();
                res.fromJSON(jsonRes);
            } else if(resType == RES_TYPE_APP){
            	res = new App();
            	res.fromJSON(jsonRes);
            }else if(resType == RES_TYPE_CATEGORY){
                res = new Category();
                res.fromJSON(jsonRes);
            }else if(resType == RES_TYPE_SINGER){
            	res = new Singer();
            	res.fromJSON(jsonRes);
            }else if(resType == RES_TYPE_TEXT){
            	res = new Text();
            	res.fromJSON(jsonRes);
            }else if (resType == RES_TYPE_RING_BOX) {
            	res = new RingBox();
            	res.fromJSON(jsonRes);
            }else if (resType == RES_TYPE_COLOR_RING) {
            	res = new ColorRing();
            	res.fromJSON(jsonRes);
            }else if(resType == ResBase.RES_TYPE_RADIO){
            	res = new RadioTags();
            	res.fromJSON(jsonRes);
            }else if(String.valueOf(resType).startsWith(String.valueOf(RES_TYPE_CATALOG_COLUMN))){
            	//目录包括，广告页和非广告页
                res = new Catalog();
                // Reached by any code not matched above whose decimal text begins with "32", such
                // as 3201 to 3210: 3206 becomes "3206", which starts with "32", so it is parsed as
                // a Catalog. PLAYLIST (34) does not start with "32" and goes on to the next
                // branch.
                res.fromJSON(jsonRes);
            }else if (resType == RES_TYPE_PLAYLIST) {
            	res = new PlayList();
                res.fromJSON(jsonRes);
			}else if (resType == ResBase.RES_TYPE_ADVERTISE){
				res = new Advertise();
				res.fromJSON(jsonRes);
			}
        }
		return res;
    }
    
    /**
     * Returns a new list, empty for a null array, and skips entries that getResFromJSON cannot
     * type. An entry that is not a JSONObject is logged and skipped, and the loop goes on.
     */
    public static List<ResBase> getResListFormJSONArray(JSONArray jsonResList){
        List<ResBase> resList = new ArrayList<ResBase>();
        if(jsonResList != null){
            for (int i = 0; i < jsonResList.length(); i++) {
                try {
                    JSONObject jsonRes = jsonResList.getJSONObject(i);
                    ResBase res = null;
                    res = getResFromJSON(jsonRes);
                    if (res != null) {
                        resList.add(res);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
		return resList;
    }
    

	/**
	 * 资源类型：专辑列表
	 */
	public final static int RES_TYPE_ALBUM = 44; 
	
	public static final int RES_TYPE_APP = 65;      // APP应用列表
	public static final int RES_TYPE_CATEGORY = 70; // 分类（专辑、APP、铃声等都算在内）列表
	public static final int RES_TYPE_RADIO = 80; 	// 情感电台
	
	public static final int RES_TYPE_PLAYLIST = 34;
	public static final int RES_TYPE_RING_BOX = 33;
	public static final int RES_TYPE_TEXT = 3;
	public static final int RES_TYPE_ADVERTISE = 66;
	
	
	@Override
	public JSONObject toJSON(JSONObject json) {
		// Writes the base keys into json, always including a picture array, and stores that same
		// object in jsonData. Subclasses pass the same object and add their keys afterwards, so
		// the cache ends up holding their keys as well.
		if(json == null){
			json = new JSONObject();
		}
		try {
			json.put("resId", resId);
			json.put("parentId", parentId);
			json.put("resType", resType);
			json.put("resName", resName);
			json.put("resDesc", resDesc);
			json.put("isHot", isHot);
			JSONArray arrayPictures = new JSONArray();
			if(this.picture != null){
				for(Picture picture : this.picture){
					arrayPictures.put(picture.toJSON(null));
				}
			}
			json.put("picture", arrayPictures);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonData = json;
		return json;
	}
	
	
	/**
	 * Drops the cached object, so the next toJSON(json, rebuild) call builds it again.
	 */
	public void cleanCache(){
	    jsonData = null;
	}
	
	/**
	 * Returns the cached object when there is one and rebuild is false, and then ignores the json
	 * argument. Otherwise it calls the overridable toJSON, so a subclass writes all of its keys.
	 */
	public JSONObject toJSON(JSONObject json,boolean rebuild){
        if(jsonData == null){
            jsonData = toJSON(json);
        }else{
            if(rebuild){
                jsonData = toJSON(json);
            }
        }
        return jsonData;
    }
	
	@Override
	public void fromJSON(JSONObject json) {
		if(json != null){
			resId = JSONUtil.getLong(json, "resId", 0);
			parentId = JSONUtil.getLong(json, "parentId", 0);
			resType = JSONUtil.getInt(json, "resType", 0);
			resName = JSONUtil.getString(json, "resName", null);
			resDesc = JSONUtil.getString(json, "resDesc", null);
			isHot = JSONUtil.getBoolean(json, "isHot", false);
			// picture is replaced only when the key holds an array; otherwise the earlier list
			// stays. If an entry is not an object, the loop stops there and the pictures read so
			// far are kept.
			JSONArray arrayPics = JSONUtil.getJSONArray(json, "picture");
			if(arrayPics != null){
				picture = new ArrayList<Picture>();
				try {
					for (int i = 0; i < arrayPics.length(); i++) {
						Picture picture = new Picture();
						picture.fromJSON(arrayPics.getJSONObject(i));
						this.picture.add(picture);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
