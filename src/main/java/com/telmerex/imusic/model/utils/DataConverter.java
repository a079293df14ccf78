/*
 * Copies fields between network element types (Ring, ColorRing, App), a ring held as a JSONObject,
 * and the app's models PlayModel, DownloadInfo, MusicInfo and AppDownloadInfo. Each method is a
 * static, stateless copy into a newly created object. The first four converters log and return
 * null when their input is missing; the rest read their argument directly and need it non-null.
 * PlayModels built from a Ring, ColorRing or JSON also carry the whole source serialized as JSON
 * text in jsonRes.
 */
package com.telmerex.imusic.model.utils;

import android.util.Log;

import com.telmerex.imusic.model.AppDownloadInfo;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.net.imusic.element.App;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.Ring;

import org.json.JSONObject;

public class DataConverter {

    public static final String TAG = "DataConverter";


    /**
     * Returns null after logging when ringData is null. The flag is serialized only when the ring
     * has one, so otherwise it keeps whatever PlayModel starts with. jsonRes holds the full ring
     * from toJSON(null), so later code can rebuild more than the copied fields.
     */
    public static PlayModel RingToPlayModule(Ring ringData, int musicType,boolean isPlaying) {
        PlayModel playModel = null;
        if (ringData == null) {
            Log.e(TAG, "the DataConverter can't convert the Ring to playModel,the ring data is null");
        } else {
            playModel = new PlayModel();
            playModel.resID = ringData.resId;
            playModel.parentId = ringData.parentId;
            playModel.type = ringData.resType;
            if(ringData.flag!=null) {
                playModel.flag = ringData.flag.toJSON(null).toString();
            }
            playModel.musicName = ringData.resName;
            playModel.songerName = ringData.singer;
            playModel.musicType = musicType;
            playModel.isPlaying = isPlaying;
            playModel.jsonRes= ringData.toJSON(null).toString();
        }
        return playModel;
    }
    /**
     * Only id, parent id, type, name and singer come back. Flag, jsonRes, musicType, isPlaying,
     * contentId and musicUrl are not carried over, so a Ring to PlayModel to Ring round trip loses
     * them.
     */
    public static Ring PlayModelToRing(PlayModel playModel) {
        Ring ring = null;
        if (playModel == null) {
            Log.e(TAG, "the DataConverter can't convert the Ring to playModel,the ring data is null");
        } else {
            ring = new Ring();
            ring.resId = playModel.resID;
            ring.parentId = playModel.parentId;
            ring.resType = playModel.type;
            ring.resName = playModel.musicName;
            ring.singer = playModel.songerName;
        }
        return ring;
    }

    /**
     * Same mapping as RingToPlayModule except that no flag is copied, so the PlayModel's flag is
     * left unset.
     */
    public static PlayModel colorRingToPlayModule(ColorRing colorRingData, int musicType,boolean isPlaying) {
        PlayModel playModel = null;
        if (colorRingData == null) {
            Log.e(TAG, "the DataConverter can't convert the Ring to playModel,the ring data is null");
        } else {
            playModel = new PlayModel();
            playModel.resID = colorRingData.resId;
            playModel.parentId = colorRingData.parentId;
            playModel.type = colorRingData.resType;
            playModel.musicName = colorRingData.resName;
            playModel.songerName = colorRingData.singer;
            playModel.musicType = musicType;
            playModel.isPlaying = isPlaying;
            playModel.jsonRes = colorRingData.toJSON(null).toString();
        }
        return playModel;
    }

    /**
     * Null is returned both for a null object and for a missing or zero resId, because getLong
     * falls back to 0L. For example {"resName":"x"} and {"resId":0} both give null. Unlike the
     * Ring converters, isPlaying is always set to true here.
     */
    public static PlayModel jsonRingToPlayModel( JSONObject jsonRingRes,int musicType){
        PlayModel playModel = null;
        if(jsonRingRes== null || JSONUtil.getLong(jsonRingRes,"resId",0L) == 0L ){
            Log.e(TAG, "the RingPopContentMenu can't get the playModel,the json data is null");
        }else{
            playModel = new PlayModel();
            playModel.resID = JSONUtil.getLong(jsonRingRes,"resId",0L);
            playModel.parentId = JSONUtil.getLong(jsonRingRes,"parentId",0L);
            playModel.type = JSONUtil.getInt(jsonRingRes, "resType",0);
            // A missing or non-object "flag" leaves flag explicitly null rather than unset.
            JSONObject jsonFlag = JSONUtil.getJSONObject(jsonRingRes,"flag");
            if(jsonFlag!=null)
                playModel.flag = jsonFlag.toString();
            else
                playModel.flag = null;
            // A missing resName or singer is replaced by the fixed placeholder text rather than
            // left null.
            playModel.musicName = JSONUtil.getString(jsonRingRes, "resName", "未知");
            playModel.songerName = JSONUtil.getString(jsonRingRes, "singer", "未知");
            playModel.musicType = musicType;
            playModel.isPlaying = true;
            playModel.jsonRes = jsonRingRes.toString();
        }
        return playModel;

    }

    /**
     * The ring must not be null. isOnline is always true, and parentId is not copied.
     */
    public static MusicInfo onlineRingToMusicInfo(Ring ring){

        MusicInfo musicInfo = new MusicInfo();

        musicInfo.album = ring.album; //专辑
        musicInfo.artist = ring.singer; // 歌手
        musicInfo.musicName = ring.resName; // 歌名
        musicInfo.isOnline = true;
        musicInfo.resID = ring.resId;   //资源id
        musicInfo.type = ring.resType; // 资源类型

        return musicInfo;
    }

    //ring转换成下载请求
    public static DownloadInfo ringToDownLoadInfo(Ring ring){

        // Fills only the identity and name fields; every other DownloadInfo field is left as the
        // new object sets it.
        DownloadInfo info = new DownloadInfo();
        info.resID = ring.resId;
        info.parentId = ring.parentId;
        info.resType = ring.resType;
        info.musicName = ring.resName;
        info.artist = ring.singer;

        return info;
    }

    //DownLoadInfo转换成playModel
    public static PlayModel downLoadInfoToModel(DownloadInfo dinfo){

        // musicUrl is taken from savePath, so the model plays from the download's stored location
        // rather than a remote address. musicType and isPlaying are not set.
        PlayModel pm = new PlayModel();

        pm.resID = dinfo.resID;
        pm.parentId = dinfo.parentId;
        pm.type = dinfo.resType;
        pm.musicName = dinfo.musicName;
        pm.songerName = dinfo.artist;
        pm.contentId = dinfo.contentId;
        pm.musicUrl = dinfo.savePath;

        return pm;
    }

    //downLoadInfo转换成Ring
    public static Ring downLoadInfoToRing(DownloadInfo dinfo){

        // Mirrors ringToDownLoadInfo; contentId and savePath are not kept on the Ring.
        Ring r = new Ring();

        r.resId = dinfo.resID;
        r.parentId = dinfo.parentId;
        r.resType = dinfo.resType;
        r.resName = dinfo.musicName;
        r.singer = dinfo.artist;

        return r;
    }
    
    /**
     * Straight copy of nine fields; app must be non-null.
     */
    public static AppDownloadInfo appToAppDownLoadInfo(App app){
        
        AppDownloadInfo appInfo = new AppDownloadInfo();
        
        appInfo.resID = app.resId;
        appInfo.resType = app.resType;
        appInfo.name = app.name;
        appInfo.appEntry= app.appEntry;
        appInfo.appPackage = app.appPackage;
        appInfo.logo = app.logo;
        appInfo.updateTime = app.updateTime;
        appInfo.version = app.version;
        appInfo.appUrl = app.appUrl;
        
        return appInfo;
    }
}
