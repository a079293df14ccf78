/*
 * Holds one track, whether online, local, coloring ring or ring, as a database row and as an
 * object that converts to and from JSON. The price checks read the string fields appClientvalid,
 * listenPrice, trackPrice, buzzPrice and vipListenFree, and they report a charge only when
 * appClientvalid is "1". Each permission check parses the JSON text in flag into a new Flag and
 * tests one of its fields for 1. So flag is the shared state that all of those checks read and
 * that setFavOnline rewrites. toJson and formJson move a subset of fields to and from JSON, and
 * equals decides whether two entries count as the same list item.
 */
package com.telmerex.imusic.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.AdvertiseRing;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** <p>功能说明:播放Model </> */
@Table
public class PlayModel implements Serializable
{
    /**
     * Values for musicType, matching the comment on that column: 0 online, 1 local, 2 coloring
     * ring, 3 ring.
     */
    public static final int TYPE_ONLINE = 0;/*普通个体*/
    public static final int TYPE_LOCAL = 1;/*本地*/
    public static final int TYPE_CRBT = 2;/*彩铃*/
    public static final int TYPE_RING = 3;/*2g彩铃*/

    public String coloringID;//--彩铃激活

    public List<String> picInfos;
    public String price;
    public boolean isDefault;
    /* 是否自动购买彩铃 */
    public boolean isAutoPurchaseCRBT = false;
    /* 是否自动购买包月 */
    public boolean isAutoPurchaseMSG = false;
    public String downloadUrl;//下载链接
    public String playInfoUrl;
    public int duration;//时长
    @Column
    public String contentId;
    /**
     * Marked autoincrement. clone copies it, so a copy carries the same id as its source.
     */
    @Column(autoincrement = true)
    public int id;
    @Column
    public String musicName;
    @Column
    public String songerName;//演唱者
    @Column
    public long resID;
    @Column
    public String musicUrl;//播放链接
    @Column
    public boolean isPlaying;//是否是播放状态(true 正在播放,反正停止状态)
    /**
     * JSON text that is parsed into a Flag on every call to the has and allow checks below. When
     * it is empty, all of those checks return false without parsing.
     */
    @Column
    public String flag;//歌曲权限(主要是判断是否用户可以操作某属性)
    @Column
    public boolean isRadio;//是否是收音机
    @Column
    public int type;//音乐类型(1:视频,2：音频)
    @Column
    public long parentId;//音乐id
    @Column
    public int finishTime;//完成时间(记录上次听到多长,如果为最大值代表播放完成)
    @Column
    public int limitTime;//试听时间(单位秒)
    @Column
    public int goodNum;//点赞量
    @Column
    public int badNum;//吐槽数
    @Column
    public int musicType;//音乐类型（0：服务器普通音乐 1本地音乐和录音收音机,featurenum特色收音机，2彩铃，3铃声）
    public Object lrc;//歌词
    @Column
    public boolean isAddByNextPlay;//是否下一首播放
    @Column
    public long addTime;//音乐的添加时间
    @Column
    public String jsonRes;
    public boolean isFavorite;//是否为喜欢的音乐

    public String mvUrl = "";

    public String pinYin;//拼音

    public boolean isShowListenHq = false;//当前模式，是否显示高品质试听(M格式)

    public boolean isSendPlaySuccessMsg;//当前播放成功是否发送A成功C消息

    public boolean isSubscribeHQ = false;//当前播放的音乐是否需要订购高品质包月业务

    public long size;//文件大小

    /*自定义弹出模式：0弹出所有、3不弹出*/
    public int popupMode;

    /**
     * Not a column and not copied by clone. hasAdvertise decides from advertiseFlag inside flag,
     * not from this field.
     */
    public AdvertiseRing advertiseRing;//广告音频

    /** 当前音乐试听是否能听到 */
    @Column
    public boolean isCanListen = true;//默认都是能试听的

    @Column
    public String trackPrice;//下载价格

    @Column
    public String listenPrice;//试听价格

    @Column
    public int listenBitRate;

    @Column
    public String vipListenFree;//vip是否免费试听

    @Column
    public String trackId;//付费歌曲ID

    @Column
    public long singerId;//歌手id

    @Column
    public long albumId;//专辑id

    @Column
    public String albumPic;//专辑图片

    @Column
    public String singerPic;//歌手图片

    @Column
    public String album;//专辑名

    /**
     * Gate for every price check below. Unless it equals "1", they all report no charge, and
     * isFreeDown reports free.
     */
    @Column
    public String appClientvalid;

    /**
     * Separate from the hasHQ() method, which reads hqFlag out of flag and never looks at this
     * string.
     */
    @Column
    public String hasHQ;//是否是高品质音乐 1表示是，0或空表示否

    @Column
    public String buzzPrice;//小玲声下载价格

    @Column
    public String buzzMdmcId;//下载小玲声专用的MDMC id


    // 免费下载
    public boolean isFreeDown(){

        // Starts as free and turns false only when appClientvalid is "1" and trackPrice is
        // non-empty and not "0". For example, "1" with "3" gives false, while "1" with "0", or a
        // null appClientvalid, gives true. The result is always the opposite of isDownPay.
        boolean isPay = true;
        if (!TextUtils.isEmpty(appClientvalid)
                && TextUtils.equals(appClientvalid,"1")) {
            if (!TextUtils.isEmpty(trackPrice) && !(trackPrice.equals("0"))) {
                isPay = false;
            }
        }
        return isPay;
    }


    // 铃声秀 付费标识
    public boolean isPayBuzzRing(){
        // True only when appClientvalid is "1" and buzzPrice is non-empty and not "0". The log
        // call runs only inside that gate.
        boolean isLisPay = false;
        if (!TextUtils.isEmpty(appClientvalid)
                && TextUtils.equals(appClientvalid,"1")) {
            if (!TextUtils.isEmpty(buzzPrice) && !(buzzPrice.equals("0"))) {
                isLisPay =  true;
            }
            Log.i("v28","buzzPrice:"+isLisPay+"===>>buzzPrice:"+buzzPrice);


        }
        return isLisPay;
    }

    public boolean isPaySong(){
        boolean isPay = false;
        try {

            // listenPrice is checked first and trackPrice only as a fallback, so the song counts
            // as paid if either one is non-empty and not "0". For example, listenPrice "0" with
            // trackPrice "2" gives true.
            if (!TextUtils.isEmpty(appClientvalid)
                    && TextUtils.equals(appClientvalid,"1")) {
                if (!TextUtils.isEmpty(listenPrice) && !(listenPrice.equals("0"))) {
                    isPay =  true;
                } else if(!TextUtils.isEmpty(trackPrice) && !(trackPrice.equals("0"))){
                    isPay =  true;
                }
            }
        } catch (Exception e) {
            // Any exception leaves isPay at the value it had reached, which is false unless a
            // price had already been found.
            e.printStackTrace();
        }
        return isPay;
    }
    //试听是否付费
    public boolean isListenPay(){
        // Same gate as isPaySong, but only listenPrice counts, so a song priced only through
        // trackPrice returns false here.
        boolean isLisPay = false;
        if (!TextUtils.isEmpty(appClientvalid)
                && TextUtils.equals(appClientvalid,"1")) {
            if (!TextUtils.isEmpty(listenPrice) && !(listenPrice.equals("0"))) {
                isLisPay =  true;
            }
            Log.i("v28","isListenPay:"+isLisPay+"===>>listenPrice:"+listenPrice);
        }
        return isLisPay;
    }

    //下载是否付费
    public boolean isDownPay(){
        // Only trackPrice counts here, which makes this the exact negation of isFreeDown for the
        // same field values.
        boolean isDowPay = false;
        if (!TextUtils.isEmpty(appClientvalid)
                && TextUtils.equals(appClientvalid,"1")) {
            if (!TextUtils.isEmpty(trackPrice) && !(trackPrice.equals("0"))) {
                isDowPay =  true;
            }
            Log.i("v28","isListenPay:"+isDowPay+"===>>listenPrice:"+listenPrice);
        }
        return isDowPay;
    }

    //是否为vip免费试听
    public boolean isVipListenFree(){
        // Unlike the price checks, this requires vipListenFree to be exactly "1". Any other value,
        // or an appClientvalid other than "1", gives false.
        boolean isVipListenFree = false;
        if (!TextUtils.isEmpty(appClientvalid)
                && TextUtils.equals(appClientvalid,"1")) {
            if (!TextUtils.isEmpty(vipListenFree) && vipListenFree.equals("1")) {
                isVipListenFree = true;
            }
        }
        return isVipListenFree;
    }

    @Override
    public PlayModel clone(){
        // Builds a new model field by field rather than through Object.clone, so only the fields
        // assigned below carry over. Others, such as picInfos, price, singerId, album, albumPic
        // and isFavorite, keep their declared defaults in the copy. lrc is assigned by reference,
        // so both models point to the same lyrics object.
        PlayModel model = new PlayModel();
        model.jsonRes=jsonRes;
        model.musicType=musicType;
        model.id=id;
        model.contentId=contentId;
        model.badNum=badNum;
        model.goodNum=goodNum;
        model.musicName=musicName;
        model.songerName=songerName;
        model.downloadUrl=downloadUrl;
        model.finishTime=finishTime;
        model.limitTime=limitTime;
        model.flag=flag;
        model.musicUrl=musicUrl;
        model.isPlaying=isPlaying;
        model.isSendPlaySuccessMsg=isSendPlaySuccessMsg;
        model.lrc=lrc;
        model.resID=resID;
        model.type=type;
        model.isRadio=isRadio;
        model.duration=duration;
        model.pinYin=pinYin;
        model.size=size;
        model.parentId=parentId;
        model.isShowListenHq=isShowListenHq;
        model.isSubscribeHQ=isSubscribeHQ;
        model.isAddByNextPlay=isAddByNextPlay;
        model.addTime=addTime;
        model.trackPrice=trackPrice;;
        model.listenPrice=listenPrice;
        model.vipListenFree=vipListenFree;
        model.trackId=trackId;;
        model.buzzPrice=buzzPrice;
        model.isCanListen=isCanListen;
        model.buzzMdmcId=buzzMdmcId;
        model.appClientvalid=appClientvalid;
        return model;
    }

    /**
     * Parses flag into a fresh Flag on every call and returns true only when crFlag is 1. An empty
     * flag gives false, and a JSONException is logged and also gives false. Each flag check below
     * repeats this pattern with a different Flag field.
     */
    public boolean hasCR() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.crFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads mvFlag only. It does not look at mvUrl.
     */
    public boolean hasMv() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.mvFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads hqFlag from flag, not the hasHQ string field of this class.
     */
    public boolean hasHQ() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.hqFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads advertiseFlag. It does not check whether advertiseRing is set.
     */
    public boolean hasAdvertise() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.advertiseFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads crListenFlag, so a value other than 1 or a missing flag gives false.
     */
    public boolean allowCRBTListen() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.crListenFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads downFlag. This is independent of trackPrice and of isDownPay.
     */
    public boolean allowDownloadMusic() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.downFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads listenFlag. This is independent of the isCanListen field.
     */
    public boolean allowMusicListen() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.listenFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tests the same crFlag as hasCR, so the two methods always return the same answer for the
     * same flag text.
     */
    public boolean allowPurchaseCRBT() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.crFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads zlListenFlag.
     */
    public boolean allowRingListen() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.zlListenFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads listenPriceFlag from flag. This is separate from the listenPrice string used by the
     * price checks.
     */
    public boolean needListenPriceCheck() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.listenPriceFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads favoriteFlag, the field that setFavOnline writes. This is separate from the isFavorite
     * field that formJson fills.
     */
    public boolean isFavOnline() {
        try {
            if (!TextUtils.isEmpty(flag)) {
                Flag m = new Flag();
                JSONObject jo = new JSONObject(flag);
                m.fromJSON(jo);
                if (m.favoriteFlag == 1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the other Flag fields by first parsing the current flag when it is non-empty;
     * otherwise it starts from a new Flag. It then sets favoriteFlag to 1 or 0, stores the
     * serialized Flag back in flag, and passes this model to DefaultDAO.updateByPrimaryKey. If a
     * JSONException is thrown, the assignment and the database call after it are skipped.
     */
    public void setFavOnline(Context context, boolean isFav) {
        try {
            Flag flag1 = new Flag();
            if (!TextUtils.isEmpty(flag)) {
                flag1.fromJSON(new JSONObject(flag));
            }
            flag1.favoriteFlag = isFav ? 1 : 0;
            flag = flag1.toJSON(null).toString();

            new DefaultDAO(context).updateByPrimaryKey(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public String toString() {
        // Lists a selection of fields for logging. The price, singer and album fields are left
        // out.
        return "PlayModel [flag=" + flag + ", musicName=" + musicName
                + ", musicUrl=" + musicUrl + ", songerName=" + songerName
                + ", isPlaying=" + isPlaying + ", isRadio=" + isRadio
                + ", badNum=" + badNum + ", finishTime=" + finishTime
                + ", musicType=" + musicType + ", type=" + type + ", resID=" + resID
                + ", id=" + id + ", parentId=" + parentId
                +", picInfos="+ picInfos+ ", downloadUrl="+ downloadUrl
                +", playInfoUrl="+ playInfoUrl+ ", price="+ price+ ", isDefault="+ isDefault
                + ", isShowListenHq=" + isShowListenHq
                +", isSendPlaySuccessMsg=" +isSendPlaySuccessMsg
                + ", isSubscribeHQ=" + isSubscribeHQ
                + ", isFavorite=" + isFavorite
                + ", duration=" + duration
                + ",size=" + size
                + "]";
    }

    @Override
    public boolean equals(Object o) {
        // For musicType 0, the other model needs equal resID, type and musicName; for 1, an equal
        // non-null musicUrl; for any other musicType of o, the result is false. Both must then
        // also share musicType, isAddByNextPlay and addTime, so the same song added at two
        // different times counts as two entries. For musicType 0, o's musicName must be non-null,
        // or a NullPointerException is thrown.
        boolean isCanAdd = false;
        if (o instanceof PlayModel) {
            PlayModel model = (PlayModel) o;
            if (model.musicType == 0) {
                isCanAdd = model.resID == resID && model.type == type && model.musicName.equals(musicName);
            } else if (model.musicType == 1) {
                isCanAdd = model.musicUrl != null&& model.musicUrl.equals(musicUrl);
            }
            isCanAdd = isCanAdd && model.musicType == musicType && model.isAddByNextPlay == isAddByNextPlay
                    && model.addTime==addTime;
        }
        return isCanAdd;
    }

    public String toJson(PlayModel model){
        // Serializes the model passed in, not necessarily this one, under keys named after its
        // fields. A JSONException is logged, and the keys put before it are still returned.
        JSONObject obj=new JSONObject();
        try {
            obj.put("flag",model.flag);
            obj.put("musicName",model.musicName);
            obj.put("songerName",model.songerName);
            obj.put("musicUrl",model.musicUrl);
            obj.put("isRadio",model.isRadio);
            obj.put("badNum",model.badNum);
            obj.put("finishTime",model.finishTime);
            obj.put("musicType",model.musicType);
            obj.put("type",model.type);
            obj.put("resID",model.resID);
            obj.put("parentId",model.parentId);
            obj.put("downloadUrl",model.downloadUrl);
            JSONArray arrayPictures = new JSONArray();
            // A null picInfos list still produces an empty array under picInfos, so the key is
            // always present.
            if (model.picInfos!=null) {
                for (String entity : model.picInfos) {
                    arrayPictures.put(entity);
                }
            }
            obj.put("picInfos",arrayPictures);
            obj.put("downloadUrl",model.downloadUrl);
            obj.put("price",model.price);
            obj.put("duration",model.duration);
            obj.put("size",model.size);
            obj.put("singerId",model.singerId);
            obj.put("singerPic",model.singerPic);
            obj.put("album",model.album);
            obj.put("albumId",model.albumId);
            obj.put("albumPic",model.albumPic);
            obj.put("isFavorite",model.isFavorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Fills this instance in place and returns it, so the caller gets the same object back. A null
     * input returns null and leaves the fields untouched. Each read passes a default to JSONUtil:
     * "" for flag and null, false or 0 for the rest.
     */
    public PlayModel formJson(JSONObject json){
        if(json==null)
        {
            return  null;
        }
        PlayModel model=this;
        model.flag=JSONUtil.getString(json, "flag", "");
        model.musicName=JSONUtil.getString(json, "musicName", null);
        model.songerName=JSONUtil.getString(json, "songerName", null);
        model.musicUrl=JSONUtil.getString(json, "musicUrl", null);
        model.isRadio=JSONUtil.getBoolean(json, "isRadio", false);
        model.isFavorite=JSONUtil.getBoolean(json, "isFavorite", false);
        model.badNum=JSONUtil.getInt(json, "badNum", 0);
        model.finishTime=JSONUtil.getInt(json, "finishTime", 0);
        model.musicType=JSONUtil.getInt(json, "musicType", 0);
        model.type=JSONUtil.getInt(json, "type", 0);
        model.resID=JSONUtil.getLong(json, "resID", 0l);
        model.parentId=JSONUtil.getLong(json, "parentId", 0l);

        // picInfos is replaced only when the array is present. Each element is read as a JSON
        // object and stored as its string form. An element that is not an object throws
        // JSONException, which is logged, and that element is skipped.
        JSONArray arrayPics= JSONUtil.getJSONArray(json, "picInfos");
        if(arrayPics!=null)
        {
            picInfos=new ArrayList<String>();
            for (int i = 0; i < arrayPics.length(); i++) {
                try {
                    JSONObject object=arrayPics.getJSONObject(i);
                    picInfos.add(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        model.downloadUrl=JSONUtil.getString(json, "downloadUrl", null);
        model.playInfoUrl=JSONUtil.getString(json, "playInfoUrl", null);
        model.price=JSONUtil.getString(json, "price", null);
        model.singerId=JSONUtil.getLong(json, "singerId", 0l);
        model.singerPic=JSONUtil.getString(json, "singerPic", null);
        model.albumId=JSONUtil.getLong(json, "albumId", 0l);
        model.album=JSONUtil.getString(json, "album", null);
        model.albumPic=JSONUtil.getString(json, "albumPic", null);
        return model;
    }
}
