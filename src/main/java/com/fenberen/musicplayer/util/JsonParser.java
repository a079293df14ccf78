/*
 * Turns JSON reply strings and JSONObject/JSONArray fragments from the music service into the
 * app's model objects: songs, play models, track sources, banners, billboards, topics, ring
 * products and business-music records. Each public entry point is static and stateless, and many
 * of them fill a caller-supplied response object in place rather than building one. Most
 * parse(String, X) methods return 255 by default and switch to 0 once the reply's "code" equals
 * "0000", then read further fields. Exceptions are mostly caught and printed, so a failure partway
 * leaves the target object or list holding whatever was filled before it. The shared helpers
 * parseToSongList and parse(JSONObject, TrackModel) are reused by the billboard, recommendation
 * and play-source parsers.
 */
package com.fenberen.musicplayer.util;

import android.text.Html;
import android.text.TextUtils;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.communication.BaseResponese;
import com.fenberen.musicplayer.communication.response.MusicTrackResponse;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.communication.response.QuerySingerSongResponse;
import com.fenberen.musicplayer.communication.response.RecommandResponse;
import com.fenberen.musicplayer.model.CmsBizMusic;
import com.fenberen.musicplayer.model.ColorRingModel;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.model.MVFileModel;
import com.fenberen.musicplayer.model.MVInfo;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.QryTopicItem;
import com.fenberen.musicplayer.model.RecommandBannerModel;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.model.TopicModel;
import com.fenberen.musicplayer.model.TrackModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so calls from any thread share only the
 * constant SUCCESS and the objects the caller passes in.
 */
public class JsonParser {
    
    /**
     * Only isSuccessResult and isSuccessMGPResult read this constant; the parse methods compare
     * against the literal "0000" themselves, so changing it leaves those methods untouched.
     */
    public final static  String SUCCESS="0000";
    
    /**
     * Returns true only when the reply parses as a JSON object whose "code" string equals SUCCESS.
     * For example {"code":"0000"} gives true, {"code":"0001"} gives false, and null or "" gives
     * false without parsing. Malformed JSON or a missing "code" key throws JSONException to the
     * caller instead of returning false.
     */
    public static Boolean isSuccessResult(String content) throws JSONException{
        Boolean ret = false;
        // The null/empty guard comes first so that new JSONObject is never given null or "", which
        // would throw.
        if(content !=null && ! content.equals("")){
            JSONObject obj = new JSONObject(content);
            // getString throws when "code" is absent, so a reply without that key surfaces as an
            // exception, not as false.
            if(obj.getString("code").equals(SUCCESS))
                ret = true;
        }
        return ret;
    } 
    
    /**
     * Same test as isSuccessResult, but reads the "returnCode" key instead of "code". For example
     * {"returnCode":"0000"} gives true, and {"code":"0000"} alone throws because "returnCode" is
     * missing.
     */
    public static Boolean isSuccessMGPResult(String content) throws JSONException{
        Boolean ret = false;
        if(content !=null && ! content.equals("")){
            JSONObject obj = new JSONObject(content);
            // The comparison uses SUCCESS, so both reply formats share a single success value.
            if(obj.getString("returnCode").equals(SUCCESS))
                ret = true;
        }
        return ret;
    } 
    
    /**
     * Builds one SongForm per array element, copying only the keys that are present and non-null
     * and leaving other fields at their defaults. Each element is handled in its own try block, so
     * a bad element is skipped while the rest of the list is still parsed. The result is never
     * null and is empty for an empty array.
     */
    public static List<SongForm> parseBillBordRadioInfoList(JSONArray jsonArray,int radioType){
        List<SongForm> mSongFormList = new ArrayList<SongForm>();
         for(int intLoop=0; intLoop < jsonArray.length(); intLoop++) {
           SongForm billboradInfo = new SongForm();
           // A failure in this block, such as an element that is not a JSONObject, drops just this
           // entry because the add at the end of the block is never reached.
           try {
            JSONObject itemObject = (JSONObject)jsonArray.get(intLoop);  
            if(itemObject.isNull("radioId") == false)
            {
              // radioId is read as a string and then converted. A value such as "r12" throws
              // NumberFormatException, which removes this item from the result.
              billboradInfo.resid = Integer.valueOf(itemObject.getString("radioId"));
            }
            
            if(itemObject.isNull("title") == false)
            {
              billboradInfo.songlistname = itemObject.getString("title");
            }
            
            if(itemObject.isNull("image") == false)
            {
              billboradInfo.pic_url = itemObject.getString("image");
            }
            
            if(itemObject.isNull("annotation") == false)
            {
              billboradInfo.songlistdes = itemObject.getString("annotation");
            }
            
            if(itemObject.isNull("listenCount") == false)
            {
              // getInt also accepts numeric strings such as "15". A non-numeric listenCount throws
              // and drops the whole item, including the fields already set on it.
              billboradInfo.listen_count = itemObject.getInt("listenCount");
            }
            
            if(itemObject.isNull("praiseCount") == false)
            {
              billboradInfo.favorite_count = itemObject.getInt("praiseCount");
            }
            // Adding only after every field has been read means a partly parsed item is never
            // returned.
            mSongFormList.add(billboradInfo);
           } catch (Exception e) {
             e.printStackTrace();
           }  
         }
         return mSongFormList;
    }
    
    /**
     * Fills rsp with the code, the result, totalNum and one MySong per entry of
     * "qryMusicItemList". It returns 0 once code is "0000" and 255 otherwise. Because result is
     * set to 0 before the songs are read, any later exception still returns 0, and rsp.playList
     * keeps the songs added up to that point. Songs are appended, not replaced, so rsp.playList
     * must already exist.
     */
    public static int parse(String content,QuerySingerSongResponse rsp){
        int result = 255;
        try {
            JSONObject obj = new JSONObject(content);
            if(obj.isNull("code") == false){
                rsp.code = obj.optString("code");
            }
            if(obj.isNull("result") == false){
                rsp.result = obj.optString("result");
            }
            // rsp.code is dereferenced even when the JSON had no "code" key, so the outcome then
            // depends on the value rsp.code already held. A null value throws, the exception is
            // caught, and the method returns 255.
            if(rsp.code.equals("0000")){
                result = 0;
                // A success reply with no song list counts as success; totalNum is left unset in
                // that case.
                if(obj.isNull("qryMusicItemList"))return result;                
                if(obj.isNull("totalNum") == false){
                    rsp.totalNum = obj.getInt("totalNum");
                }
                JSONArray musicList = obj.getJSONArray("qryMusicItemList");               
                // The length check covers an empty array, so [] returns 0 and leaves playList
                // unchanged.
                if(musicList == null ||musicList.length() < 1 || musicList.get(0)==null){
                    return result;
                }
                JSONObject item ;
                for(int i=0;i<musicList.length();i++){
                    item = (JSONObject)musicList.get(i);
                    MySong m = new MySong();
                    // getString makes "title" mandatory: an entry without it throws and ends the
                    // whole loop. Html.fromHtml turns markup and entities into plain text, so "A
                    // &amp; B" becomes "A & B".
                    m.song_name = Html.fromHtml(item.getString("title")).toString();
                    m.contentId = item.optString("id");
                    m.trackId = item.optString("id");
                    m.hasHQ = item.optString("hasHQ");
                    m.singer_name = Html.fromHtml(item.optString("singer")).toString();
                    // resId first comes from "quanQuId". It is later overwritten if
                    // cmsBizMusicList has an entry.
                    if(item.isNull("quanQuId") == false){
                        try {
                            // getLong accepts a JSON number or a numeric string. The catch below
                            // handles values it rejects.
                            m.resId = item.getLong("quanQuId");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If getLong failed, a digits-only string is parsed directly;
                            // otherwise resId falls back to the song id, so "abc" with id "123"
                            // gives resId 123. isDigitsOnly("") is true, and parseLong("") then
                            // throws from inside this catch, which ends parsing of the whole list.
                            if(TextUtils.isDigitsOnly(item.getString("quanQuId"))){
                                m.resId = Long.parseLong(item.getString("quanQuId"));
                            }else{
                                m.resId = Long.parseLong(m.contentId);
                            }
                        }
                    }
                    // getJSONArray throws when "cmsBizMusicList" is missing, so each song entry
                    // must carry this key or the loop stops at that entry.
                    JSONArray mBizMusicList = item.getJSONArray("cmsBizMusicList");
                    if(mBizMusicList != null&&mBizMusicList.length()>0){
                        // Only the first business-music record is used. Its contentId and
                        // mdmcMusicId replace the values taken from "id" and "quanQuId" above,
                        // while trackId keeps the "id" value.
                        JSONObject model = new JSONObject(mBizMusicList.get(0).toString());
                        m.contentId = model.optString("contentId");
                        // optString returns "" for a missing mdmcMusicId, and parseLong("")
                        // throws, which stops the list at this song.
                        m.resId =  Long.parseLong(model.optString("mdmcMusicId"));
                        m.ringMdmcId = model.optString("mdmcId");
                    }
                    if(item.isNull("listenPrice") == false){
                        m.listenPrice = item.optString("listenPrice");
                    }
                    if(item.isNull("vipListenFree") == false){
                        m.vipListenFree = item.optString("vipListenFree");
                    }
                    if(item.isNull("quanQuPrice") == false){
                        m.trackPrice = item.optString("quanQuPrice");
                    }
                    if(item.isNull("buzzPrice") == false){
                        m.buzzPrice = item.optString("buzzPrice");
                    }
                    if(item.isNull("buzzMdmcId") == false){
                        m.buzzMdmcId = item.optString("buzzMdmcId");
                    }
                    // The song is added only after all its fields are read, so the entry that
                    // triggered an exception never appears in playList.
                    rsp.playList.add(m);
                }
            }
            
        } catch (Exception e) {
            // All failures, including malformed content, end up here. The return value still
            // reflects whether "0000" was seen before the failure.
            e.printStackTrace();
        }        
        return result;
        
    }
    
    /**
     * Fills rsp from the first entry of "listItems": billboard metadata plus its song list, parsed
     * by parseToSongList. It returns 0 once the code is "0000" and 255 otherwise. Later entries of
     * listItems are ignored.
     */
    public static int parse(String content,QueryBillBordDetailsResponse rsp){
        int result = 255;
        try {
            JSONObject obj = new JSONObject(content);
            if(obj.isNull("code") == false){
                rsp.code = obj.optString("code");
            }
            if(obj.isNull("result") == false){
                rsp.result = obj.optString("result");
            }
            // As in the song-query parser, rsp.code is read even when the JSON omitted "code", so
            // the result depends on its prior value.
            if(rsp.code.equals("0000")){
                result = 0;              
                // getJSONArray throws if "listItems" is missing, and the catch then returns 0 with
                // only code and result filled.
                JSONArray listItems = obj.getJSONArray("listItems");               
                if(listItems == null || listItems.length() < 1 || listItems.get(0) == null){
                    return result;
                }
                
                // Every field below comes from element 0. A non-object first element throws
                // ClassCastException, caught by the outer handler.
                if(((JSONObject)(listItems.get(0))).isNull("radioId") == false){
                    rsp.radioId = ((JSONObject)(listItems.get(0))).getString("radioId");
                }
                
                if(((JSONObject)(listItems.get(0))).isNull("annotation") == false){
                    rsp.annotation = ((JSONObject)(listItems.get(0))).getString("annotation");
                }
                
                if(((JSONObject)(listItems.get(0))).isNull("image") == false){
                    rsp.image = ((JSONObject)(listItems.get(0))).getString("image");
                }
                
                if(((JSONObject)(listItems.get(0))).isNull("title") == false){
                    rsp.title = ((JSONObject)(listItems.get(0))).getString("title");
                }
            
                if(((JSONObject)(listItems.get(0))).isNull("isFav") == false){
                    rsp.isFav = ((JSONObject)(listItems.get(0))).getInt("isFav");
                }
                
                // playList is required on the first item (getJSONArray throws otherwise), and it
                // replaces any list rsp.playList already held.
                JSONArray musicList = ((JSONObject)(listItems.get(0))).getJSONArray("playList");
                if(musicList != null){
                   rsp.playList = parseToSongList(musicList);
                }  
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Converts a JSON song array into PlayModel objects, copying title, creator, trackId, hasHQ,
     * the creator picture and mdmcMusicId. One try block wraps the whole loop, so the first
     * failing entry ends parsing, and the list returned holds only the entries before it.
     */
    public  static ArrayList<PlayModel> parseToPlayModelList(JSONArray musicList){
        ArrayList<PlayModel> mList = new ArrayList<PlayModel>();
        try {
            for(int i=0;i<musicList.length();i++){
                JSONObject item = (JSONObject)musicList.get(i);
                PlayModel m = new PlayModel();
                if(item.isNull("title") == false){
                    m.musicName = item.getString("title");
                }
                if(item.isNull("creator") == false){
                    m.songerName = item.getString("creator");
                }
                if(item.isNull("trackId") == false){
                    // getLong means trackId must be numeric; 123 or "123" both yield "123", while
                    // a non-numeric value stops the loop.
                    m.contentId = new StringBuilder().append(item.getLong("trackId")).toString();
                    m.trackId = new StringBuilder().append(item.getLong("trackId")).toString();
                }
                if(item.isNull("hasHQ") == false){
                    m.hasHQ = item.optString("hasHQ");
                }
                
                // Each buzzSource entry is parsed into a fresh TrackModel that is not attached to
                // m.
                if(item.isNull("buzzSource") == false){
                    TrackModel mTrackModel = null;
                    JSONArray js = item.getJSONArray("buzzSource"); 
                    if(js !=null && js.length() > 0){
                       for(int j=0;j<js.length();j++){
                           mTrackModel = new TrackModel();
                           parse((JSONObject)js.get(j), mTrackModel);
                       }
                    }
                }
                
                if(item.isNull("buzzMdmcId") == false){
                    
                }
                
                if(item.isNull("buzzPrice") == false){
                    
                }
                
                if(item.isNull("buzzValidDate") == false){
                    
                }
                
                if(item.isNull("creatorPicture") == false){
                    m.albumPic = item.getString("creatorPicture");
                }
                
                // Normalises hasHQ through an integer parse: "01" becomes "1", "" becomes "0", and
                // a non-numeric value such as "yes" throws and ends the list.
                if(item.isNull("hasHQ") == false){
                    if(!item.optString("hasHQ").equals("")){
                        m.hasHQ = "" + Integer.parseInt(item.optString("hasHQ"));
                    }else{
                        m.hasHQ = ("0");
                    }
                }
                
                if(item.isNull("trackValidDate") == false){
                   
                }
                
                if(item.isNull("mdmcMusicId") == false){
                    // resID is an int here. An mdmcMusicId above Integer.MAX_VALUE, or one that is
                    // not numeric, throws and stops the loop.
                    m.resID = Integer.parseInt(item.getString("mdmcMusicId"));
                }
                
                mList.add(m);
            }
       }catch (Exception e) {
                e.printStackTrace();
       }
       return mList;        
    }
    
    /**
     * Converts a JSON song array into MySong objects, including each song's buzzSource track list
     * and its prices. Used by the billboard detail parser and the recommendation parser. As with
     * parseToPlayModelList, a single try block wraps the loop, so the list stops at the first
     * entry that throws.
     */
    public  static ArrayList<MySong> parseToSongList(JSONArray musicList){
        ArrayList<MySong> mList = new ArrayList<MySong>();
        try {
            for(int i=0;i<musicList.length();i++){
                JSONObject item = (JSONObject)musicList.get(i);
                MySong m = new MySong();
                if(item.isNull("title") == false){
                    m.song_name = item.getString("title");
                }
                if(item.isNull("creator") == false){
                    m.singer_name = item.getString("creator");
                }
                if(item.isNull("trackId") == false){
                    // trackId is first read as a long, giving "123" for both 123 and "123". The
                    // catch handles any other value.
                    try {
                        m.trackId = new StringBuilder().append(item.getLong("trackId")).toString();
                        m.contentId = new StringBuilder().append(item.getLong("trackId")).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When trackId is not numeric, the raw string is kept, so "abc" becomes
                        // both trackId and contentId.
                        m.trackId = new StringBuilder().append(item.getString("trackId")).toString();
                        m.contentId = new StringBuilder().append(item.getString("trackId")).toString();
                    }
                }
                if(item.isNull("hasHQ") == false){
                    m.hasHQ = item.optString("hasHQ");
                }
                if(item.isNull("appClientvalid") == false){
                    m.appClientvalid = item.optString("appClientvalid");
                }
                // Each buzzSource object becomes a TrackModel through parse(JSONObject,
                // TrackModel). Keys missing from that object leave the TrackModel defaults in
                // place.
                if(item.isNull("buzzSource") == false){
                    TrackModel mTrackModel = null;
                    JSONArray js = item.getJSONArray("buzzSource"); 
                    if(js !=null && js.length() > 0){
                       for(int j=0;j<js.length();j++){
                           mTrackModel = new TrackModel();
                           parse((JSONObject)js.get(j), mTrackModel);
                           // m_buzlist must already be non-null on a new MySong. Entries are
                           // appended in array order.
                           m.m_buzlist.add(mTrackModel);
                       }
                    }
                }
                
                if(item.isNull("listenPrice") == false){
                    m.listenPrice = item.optString("listenPrice");
                }
                if(item.isNull("vipListenFree") == false){
                    m.vipListenFree = item.optString("vipListenFree");
                }
                if(item.isNull("trackPrice") == false){
                    m.trackPrice = item.optString("trackPrice");
                }
                if(item.isNull("buzzPrice") == false){
                    m.buzzPrice = item.optString("buzzPrice");
                }
                
                if(item.isNull("buzzMdmcId") == false){
                    m.buzzMdmcId = item.optString("buzzMdmcId");
                }
                
                if(item.isNull("buzzValidDate") == false){
                    
                }                
                
                if(item.isNull("creatorPicture") == false){
                    m.albumPic = item.getString("creatorPicture");
                }                
                // hq_tag is the integer form of hasHQ, with "" mapped to 0. A non-numeric value
                // throws and ends the list, leaving this song out.
                if(item.isNull("hasHQ") == false){
                    if(!item.optString("hasHQ").equals("")){
                        m.hq_tag = Integer.parseInt(item.optString("hasHQ"));
                    }else{
                        m.hq_tag = (0);
                    }
                }                
                if(item.isNull("trackValidDate") == false){
                 
                }                
                if(item.isNull("mdmcMusicId") == false){
                    // resId is a long. A non-numeric mdmcMusicId throws, so this song and the ones
                    // after it are dropped.
                    m.resId = Long.parseLong(item.getString("mdmcMusicId"));
                }                
                mList.add(m);
                
                
            }
       }catch (Exception e) {
                // The partial list built so far is returned, so callers cannot tell a short list
                // from a failed parse.
                e.printStackTrace();
       }
       return mList;        
    }
    
    /**
     * Fills playModel with the lyrics and pictures and appends the playable sources to
     * trackModels, which must be non-null. It returns 0 once code is "0000" and 255 otherwise.
     * Only sources whose bitRate is "128", "192" or "320" are kept, so "64" or "96" is skipped.
     */
    public static int parse(String content,PlayModel playModel,List<TrackModel> trackModels){
        int result = 255;
        try {
            JSONObject obj = new JSONObject(content);
            // optString yields "" for a missing code, so a reply without "code" returns 255
            // without throwing.
            if(obj.optString("code").equals("0000")){
                result = 0;
                if(obj.isNull("lrc") == false){
                    if(obj.getString("lrc") != null){
                        playModel.lrc = obj.getString("lrc");
                    }
                }
                
                JSONArray arry;
                JSONObject track;
                // Sources from trackSource are preferred, and each one passes through the same
                // bitrate filter.
                if(obj.isNull("trackSource") == false){
                    arry = obj.getJSONArray("trackSource");
                    if(arry!=null&&arry.length()>0){
                        for(int i=0;i<arry.length();i++){
                            track = (JSONObject)arry.get(i);
                            TrackModel model = new TrackModel();
                            parse(track,model);
                            // The comparison is exact on the string form: "320" passes, while
                            // "320k" or an integer-derived "0" does not.
                            if(model.bitRate.equals("128")||model.bitRate.equals("192")||model.bitRate.equals("320")){
                              trackModels.add(model);
                            }
                        }
                    }
                }
                // buzzSource is consulted only when trackSource added nothing. If the caller
                // passes a list that already holds models, this fallback is skipped even when
                // trackSource was empty.
                if(trackModels == null || trackModels.size()<= 0){
                    if(obj.isNull("buzzSource") == false){
                        arry = obj.getJSONArray("buzzSource");
                        if(arry!=null&&arry.length()>0){
                            for(int i=0;i<arry.length();i++){
                                track = (JSONObject)arry.get(i);
                                TrackModel model = new TrackModel();
                                parse(track,model);
                                if(model.bitRate.equals("128")||model.bitRate.equals("192")||model.bitRate.equals("320")){
                                    trackModels.add(model);
                                }
                            }
                        }
                    }
                }
                
                if(obj.isNull("singerImg") == false){
                    if(obj.getString("singerImg") != null){
                        // The singer and album pictures reuse the same URL with the size token
                        // "RsT_500x500" swapped for "RsT_400x400"; a URL without that token is
                        // copied unchanged.
                        playModel.singerPic = obj.getString("singerImg").replace("RsT_500x500", "RsT_400x400");
                        playModel.albumPic = obj.getString("singerImg").replace("RsT_500x500", "RsT_400x400");
                        playModel.picInfos = new ArrayList<String>();
                        // picInfos is replaced with a new one-element list that holds the
                        // "RsT_300x300" variant of the same URL.
                        playModel.picInfos.add(obj.getString("singerImg").replace("RsT_500x500", "RsT_300x300"));
                        
                    }
                }
                System.out.println("=============="+playModel.singerPic);
                // The album name is always overwritten with this fixed literal on a successful
                // reply.
                playModel.album = "未知";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
       
    /**
     * Copies bitRate, format and sourceUrl from obj into model. Keys that are absent or JSON null
     * leave the existing values, so a reused model can keep stale fields.
     */
    public static void parse(JSONObject obj,TrackModel model){
        // A null obj leaves model unchanged instead of throwing.
        if(obj != null){
            if(obj.isNull("bitRate") == false){
                model.bitRate = obj.optString("bitRate");
            }
            if(obj.isNull("format") == false){
                model.format = obj.optString("format");
            }
            if(obj.isNull("sourceUrl") == false){
                model.sourceUrl = obj.optString("sourceUrl");
            }  
        }
        
    }
    
    /**
     * Fills the home-page recommendation response: the banners, one billboard with its songs, the
     * hand-picked billboards, the topics, up to two MVs and the album topics. It returns 0 once
     * code is "0000" and 255 otherwise. The sections are read in a fixed order inside one try
     * block, so an exception in one section leaves all later sections unparsed while the method
     * still returns 0.
     */
    public static int parse(String content,RecommandResponse model){
        System.out.println("CONTENT==="+(content.length() > 100 ? content.substring(100) : content));
        // The 255 default holds only if the code check is never passed, for example when the
        // content is not valid JSON.
        int result = 255;
        try {
            JSONObject obj = new JSONObject(content);      
            String code = obj.optString("code");
            model.code = code;
            // optString gives "" when "code" is missing, so model.code is always written, even
            // with an empty value.
            if(code.equals("0000")){
                result = 0;
                RecommandBannerModel unit;
                JSONObject colunmObj;
                JSONArray arrayObj;
                // getJSONArray throws rather than returning null, so the null check here does not
                // guard that case; a non-array value ends parsing in the outer catch.
                if(!obj.isNull("h5bannerList")){
                    arrayObj = obj.getJSONArray("h5bannerList");
                    if(arrayObj == null){
                        return result;
                    }
                    if(model.bannerList == null){
                       model.bannerList = new ArrayList<RecommandBannerModel>();   
                    }
                    // optJSONObject returns null for a non-object entry, which the continue below
                    // skips without failing the section.
                    for(int i=0,size = arrayObj.length();i<size;i++){
                        unit = new RecommandBannerModel();
                        colunmObj = arrayObj.optJSONObject(i);
                        if(colunmObj == null){
                            continue;
                        }
                        unit.componentId = colunmObj.optString("componentId");
                        unit.imgUrl = colunmObj.optString("imgUrl");
                        unit.linkUrl = colunmObj.optString("linkUrl");
                        unit.name = colunmObj.optString("name");
                        unit.ottmvId = colunmObj.optString("ottmvId");
                        unit.type = colunmObj.optString("type");
                        unit.target = colunmObj.optString("target");
                        // Only banners from "h5bannerList" get cType "5". Banners from
                        // "bannerList" keep the default value.
                        unit.cType = "5";
                        model.bannerList.add(unit);
                    } 
                }
                // Both banner sections append to the same model.bannerList, which is created only
                // if null. H5 banners come first, so a reply with 2 H5 banners and 3 plain ones
                // yields 5 entries in that order.
                if(!obj.isNull("bannerList")){
                    arrayObj = obj.getJSONArray("bannerList");
                    if(arrayObj == null){
                        return result;
                    }
                    if(model.bannerList == null){
                       model.bannerList = new ArrayList<RecommandBannerModel>();   
                    }
                    for(int i=0,size = arrayObj.length();i<size;i++){
                        unit = new RecommandBannerModel();
                        colunmObj = arrayObj.optJSONObject(i);
                        if(colunmObj == null){
                            continue;
                        }
                        unit.componentId = colunmObj.optString("componentId");
                        unit.imgUrl = colunmObj.optString("imgUrl");
                        unit.linkUrl = colunmObj.optString("linkUrl");
                        unit.name = colunmObj.optString("name");
                        unit.ottmvId = colunmObj.optString("ottmvId");
                        unit.type = colunmObj.optString("type");
                        unit.target = colunmObj.optString("target");
                        model.bannerList.add(unit);
                    } 
                }
               
//              Recommand Billboard List 
                model.billboardListItems = new QueryBillBordDetailsResponse();
                // model.billboardListItems is always replaced on success, so it is non-null even
                // when this key is absent.
                if(!obj.isNull("billboardListItems")){
                    JSONArray listItems = obj.getJSONArray("billboardListItems");
                    // Only the first billboard entry is used. A missing "playList" on it throws
                    // and stops all of the sections that follow.
                    if(listItems.length()>0&&(JSONObject)listItems.get(0)!=null){
                        if(((JSONObject)(listItems.get(0))).isNull("radioId") == false){
                            model.billboardListItems.radioId = ((JSONObject)(listItems.get(0))).getString("radioId");
                        }                        
                        if(((JSONObject)(listItems.get(0))).isNull("annotation") == false){
                            model.billboardListItems.annotation = ((JSONObject)(listItems.get(0))).getString("annotation");
                        }                        
                        if(((JSONObject)(listItems.get(0))).isNull("image") == false){
                            model.billboardListItems.image = ((JSONObject)(listItems.get(0))).getString("image");
                        }                       
                        if(((JSONObject)(listItems.get(0))).isNull("title") == false){
                            model.billboardListItems.title = ((JSONObject)(listItems.get(0))).getString("title");
                        }                       
                        JSONArray musicList = ((JSONObject)(listItems.get(0))).getJSONArray("playList");
                        if(musicList != null){
                           // The songs go through parseToSongList, so a bad song only shortens
                           // this list and does not abort this method.
                           model.billboardListItems.playList = parseToSongList(musicList);
                        }
                    }
                }
                
//                Recommand hand pick billboard List
                if(!obj.isNull("handPickbillboardList")){
                    // handPickbillboardList is rebuilt only when the key is present. Otherwise the
                    // model keeps its previous list.
                    arrayObj = obj.getJSONArray("handPickbillboardList");
                    if(arrayObj == null){
                        return result;
                    }
                    model.handPickbillboardList = new ArrayList<QueryBillBordDetailsResponse>();   
                    for(int i=0,size = arrayObj.length();i<size;i++){
                        QueryBillBordDetailsResponse temp = new QueryBillBordDetailsResponse();
                        colunmObj = arrayObj.optJSONObject(i);
                        if(colunmObj == null){
                            continue;
                        }
                        temp.title  = colunmObj.optString("title");                         
                        temp.annotation  = colunmObj.optString("annotation");                            
                        temp.radioId  = colunmObj.optString("radioId");                             
                        temp.image  = colunmObj.optString("image");                           
                        temp.singer  = colunmObj.optString("singer");                           
                        temp.type  = colunmObj.optString("type");                           
                        temp.info  = colunmObj.optString("info"); 
                        temp.creator = colunmObj.optString("creator");
                        // The counts are kept as strings and default to "" when missing, so
                        // callers must handle "" before parsing them as numbers.
                        temp.praiseCount = colunmObj.optString("praiseCount");
                        temp.listenCount = colunmObj.optString("listenCount");
                        model.handPickbillboardList.add(temp);
                    }
                }             
                
//                Topic List
                if(!obj.isNull("topicListItems")){
                    // topicListItems is built like the hand-picked list: a fresh list, with
                    // non-object entries skipped.
                    arrayObj = obj.getJSONArray("topicListItems");
                    if(arrayObj == null){
                        return result;
                    }
                    model.topicListItems = new ArrayList<TopicModel>();   
                    for(int i=0,size = arrayObj.length();i<size;i++){
                        TopicModel temp = new TopicModel();
                        colunmObj = arrayObj.optJSONObject(i);
                        if(colunmObj == null){
                            continue;
                        }
                        temp.descript  = colunmObj.optString("descript");               
                        temp.imgUrl  = colunmObj.optString("imgUrl");               
                        temp.topicCode  = colunmObj.optString("topicCode");               
                        temp.topicName  = colunmObj.optString("topicName");               
                        // The topic id is set through its setter, while the other fields are
                        // assigned directly.
                        temp.setTopicId(colunmObj.optString("topicId"));              
                        model.topicListItems.add(temp);
                    }
                }  
                
//                Billboard response (at most two MVs)
                if(!obj.isNull("qryBillboardResponse")){
                    // optJSONObject returns null if "qryBillboardResponse" is not an object, and
                    // the following optJSONArray call then throws, which ends parsing before the
                    // album topics.
                    JSONObject list = obj.optJSONObject("qryBillboardResponse");
                    arrayObj = list.optJSONArray("list");
                    if(arrayObj != null){
                        model.qryBillboardResponse = new ArrayList<MVInfo>();   
                        // The loop bound is min(length, 2): a list of 5 MVs yields at most 2, and
                        // a list of 1 yields 1. Skipped null entries still use up a slot.
                        for(int i=0, size = (arrayObj.length()<2?arrayObj.length():2);i<size;i++){
                            MVInfo tempMvInfo = new MVInfo();
                            JSONObject temp = arrayObj.optJSONObject(i);                        
                            if(temp == null){
                                continue;
                            } 
                            // getString makes "fileUrl" mandatory, and its absence aborts the rest
                            // of this method.
                            tempMvInfo.setFileUrl(temp.getString("fileUrl"));
                            if(!temp.isNull("singer_picture")){
                                // The "?param=200y100" suffix is appended only to a non-empty
                                // picture URL, so "" leaves singer_picture at its default.
                                if( !temp.getString("singer_picture").equals("")){
                                    tempMvInfo.setSinger_picture(temp.optString("singer_picture")+"?param=200y100");
                                }
                            }
                            tempMvInfo.setSingerId(temp.optString("singerId"));
                            
                            tempMvInfo.setSingerName(temp.optString("singerName"));
                            tempMvInfo.setSongId(temp.optString("songId"));
                            tempMvInfo.setSongName(temp.optString("songName"));                        
                            tempMvInfo.fileList = new ArrayList<MVFileModel>();
                            // Each fileList element must be a JSONObject; otherwise the cast
                            // throws and ends parsing.
                            if(!temp.isNull("fileList")){
                                JSONArray fileListJA = temp.optJSONArray("fileList");
                                for(int j=0;j<fileListJA.length();j++){
                                    JSONObject fileOBJ = (JSONObject) fileListJA.get(j);
                                    MVFileModel m = new MVFileModel();
                                    m.fileUrl = fileOBJ.optString("fileUrl");
                                    m.type = fileOBJ.optString("type");
                                    m.mvVersion = fileOBJ.optString("mvVersion");
                                    m.singer_picture = fileOBJ.optString("singer_picture");
                                    if(m!=null){
                                        tempMvInfo.fileList.add(m);
                                    }
                                }
                                
                            }
                            if(tempMvInfo!=null&& model.qryBillboardResponse != null){
                                model.qryBillboardResponse.add(tempMvInfo);
                            }
                        }
                    }
                }  
                
//                albumTopicListItems
                if(!obj.isNull("albumTopicListItems")){
                    // Album topics are the last section, so any earlier failure leaves
                    // albumTopicListItems untouched.
                    arrayObj = obj.getJSONArray("albumTopicListItems");
                    if(arrayObj == null){
                        return result;
                    }
                    model.albumTopicListItems = new ArrayList<QryTopicItem>();   
                    for(int i=0,size = arrayObj.length();i<size;i++){
                        QryTopicItem temp = new QryTopicItem();
                        colunmObj = arrayObj.optJSONObject(i);
                        if(colunmObj == null){
                            continue;
                        }
                        temp.setDescript(colunmObj.optString("descript"));
                        temp.setImgUrl(colunmObj.optString("imgUrl"));
                        temp.setSmallImgUrl(colunmObj.optString("smallImgUrl"));
                        temp.setTopicCode(colunmObj.optString("topicCode"));
                        temp.setTopicName(colunmObj.optString("topicName"));
                        temp.setTopicId(colunmObj.optString("topicId"));
                        model.albumTopicListItems.add(temp);
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }       
        return result;
    }    
    
    /**
     * Builds one ColourRingProduct per element of "productInfoItemList". Numeric fields use optInt
     * and default to 0 when missing or non-numeric. A missing list key or a non-object element is
     * caught, and the list built so far is returned.
     */
    public static ArrayList<ColourRingProduct> parseMusicProducts(JSONObject jobj)
    {
        ArrayList<ColourRingProduct> list = new ArrayList<ColourRingProduct>();
        ColourRingProduct item;
        try{
            // getJSONArray throws when the key is missing, so that case returns an empty list.
            JSONArray jArray = jobj.getJSONArray("productInfoItemList");
            if(jArray!=null)
            {
                for(int i=0;i<jArray.length();i++)
                {
                    JSONObject object = jArray.getJSONObject(i);
                    if(object!=null){
                        item = new ColourRingProduct();
                        item.contentId = object.optString("content_id");
                        // optInt turns "5" into 5 and a missing or non-numeric price into 0, so 0
                        // cannot be told apart from an absent value.
                        item.price = object.optInt("price");
                        item.songName = object.optString("songName");
                        item.invalidTime = object.optString("invalidTime");
                        item.bizType = object.optInt("bizType");
                        item.mdmcId = object.optString("mdmcId");
                        item.mdmcMusicId = object.optString("mdmcMusicId");
                        item.memberType = object.optInt("memberType");
                        item.singerName = object.optString("singerName");
                        item.aiYueDian = object.optInt("aiYueDian");
                        list.add(item);
                    }
                    
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }    
    
    /**
     * Fills rsp.code and, on "0000", rsp.modelList with one TrackModel per entry of
     * "cmsBizMusicFileList". It returns 0 on success and 255 when the code differs. Any exception,
     * including malformed JSON or a missing file list, returns 2.
     */
    public static int parse(String content,MusicTrackResponse rsp){
        int result = 255;
        try {
            JSONObject obj = new JSONObject(content);
            String code = obj.optString("code");
            rsp.code = code;
            if(code.equals("0000")){
                result = 0;
                // With code "0000" a missing "cmsBizMusicFileList" throws here, so the method
                // returns 2 rather than 0.
                JSONArray array =obj.getJSONArray("cmsBizMusicFileList");
                // modelList is created only when there is at least one file; an empty array leaves
                // rsp.modelList as it was.
                if(array != null&&array.length()>0){
                    rsp.modelList = new ArrayList<TrackModel>();
                    for(int i=0;i<array.length();i++){
                        JSONObject item = (JSONObject)array.get(i);
                        TrackModel model = new TrackModel();
                        // bitRate comes from optInt and is turned into a string: 320 gives "320",
                        // and a missing value gives "0".
                        model.bitRate = new StringBuilder().append(item.optInt("bitRate")).toString();
                        model.format = item.optString("format");
                        model.sourceUrl = item.optString("fileAddress");  
                        model.fileSize = item.optString("fileSize"); 
                        model.mdmcId = item.optString("mdmcId");
                        model.mdmcMusicId = item.optString("mdmcMusicId");
                        rsp.modelList.add(model);
                    }
                }
            }            
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Returning from the catch makes 2 the result for every parse failure, overriding
                // the 0 that may already have been set.
                return 2;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Fills model from the first entry of "listItems": topic metadata plus one TopicControlList
     * for each control whose type carries songs. The return value only reflects whether the code
     * is "0000", and the fields are parsed whatever the code. Only JSONException is caught, so a
     * ClassCastException from a non-object entry reaches the caller.
     */
    public static int parse(String content,TopicModel model){
        int result = 255;
        try {
            JSONObject obj = new JSONObject(content);
            String code = obj.optString("code");
            model.code = code;
            // Unlike the other parsers, a non-"0000" code does not stop parsing; it only leaves
            // the return value at 255.
            if(code.equals("0000")){
                 result = 0;
            }
            // A missing "listItems" throws here, so the model gets its code but no topic fields.
            JSONArray array = obj.getJSONArray("listItems");
            JSONObject item = new JSONObject();
            // For an empty listItems array the empty placeholder object is used, so every isNull
            // check is true and the controlList lookup below throws.
            if(array != null&&array.length()>0){
                item = (JSONObject)array.get(0);
            }            
            if(item.isNull("topicId") == false){
                model.setTopicId(item.getString("topicId"));
            }
            if(item.isNull("imgUrl") == false){
                model.setImgUrl(item.getString("imgUrl"));
            }
            if(item.isNull("topicName") == false){
                model.setTopicName(item.getString("topicName"));
            }
            if(item.isNull("descript") == false){
                // The topic's "descript" value is stored through setControlName.
                model.setControlName(item.getString("descript"));
            }
            if(item.isNull("price") == false){
                model.setPrice(item.getString("price"));
            }
            if(item.isNull("isBuy") == false){
                model.setIsBuy(item.getInt("isBuy"));
            }
            if(item.isNull("smallImgUrl") == false){
                model.setSmallImgUrl(item.getString("smallImgUrl"));
            }
            if(item.isNull("isFav") == false){
                model.setIsFav(item.getInt("isFav"));  
            }
            
            // "controlList" is required, and its absence ends parsing before setControlList,
            // leaving the model's previous control list in place.
            JSONArray controlList = item.getJSONArray("controlList");
            
            ArrayList<TopicControlList> mTopicControlList = new ArrayList<TopicControlList>();
            
            for(int i= 0;i<controlList.length();i++){
                
                JSONObject mListItem = (JSONObject)controlList.get(i);
                TopicControlList list = new TopicControlList();
                // Entries without a controlType, or with a type outside 4, 6, 7, 16 and 20, are
                // not added to the result at all.
                if(mListItem.isNull("controlType") == false){
                    list.setControlType( mListItem.getInt("controlType"));
                    // only these control types carry a song list
                    switch(list.getControlType()){
                        case 4:
                        case 6:
                        case 7:
                        case 16:
                        case 20:
                            if(mListItem.isNull("controlId") == false){   
                                list.controlId = mListItem.getString("controlId");
                            }
                            if(mListItem.isNull("controlName") == false){
                                list.setControlName(mListItem.getString("controlName"));
                            }
                            if(mListItem.isNull("imgUrl") == false){
                                list.setImgUrl(mListItem.getString("imgUrl"));
                            }
                            if(mListItem.isNull("description") == false){
                                list.setDescription(mListItem.getString("description"));
                            }
                            if(mListItem.isNull("musicList") == false){
                                JSONArray jsarray = mListItem.getJSONArray("musicList");
                                
                                // Each element of musicList must be a JSONObject; the cast throws
                                // otherwise, and that propagates out of the method.
                                for(int j=0;j<jsarray.length();j++){
                                    JSONObject itemObj = (JSONObject)jsarray.get(j);
                                    MySong itemSong = new MySong();
                                    if(itemObj.isNull("title") == false){
                                        itemSong.song_name = itemObj.getString("title");
                                    }
                                    if(itemObj.isNull("creator") == false){
                                        itemSong.singer_name = itemObj.getString("creator");
                                    }
                                    if(itemObj.isNull("trackId") == false){
                                        itemSong.contentId = new StringBuilder().append(itemObj.optString("trackId")).toString();
                                        itemSong.trackId =  itemObj.getString("trackId");
                                    }
                                    if(itemObj.isNull("mdmcMusicId") == false){
                                        // An empty mdmcMusicId sets resId to 0. A non-numeric one
                                        // is logged and leaves resId at its default, and the song
                                        // is still added.
                                        try {
                                            if(!TextUtils.isEmpty(itemObj.getString("mdmcMusicId"))){
                                                itemSong.resId = Long.parseLong(itemObj.getString("mdmcMusicId"));
                                            }else {
                                                itemSong.resId = 0;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(itemObj.isNull("ringMdmcId") == false){
                                        itemSong.ringMdmcId = itemObj.getString("ringMdmcId");
                                    }
                                    if(itemObj.isNull("buzzMdmcId") == false){
                                        itemSong.buzzMdmcId = itemObj.getString("buzzMdmcId");
                                    }
                                    if(itemObj.isNull("hasHQ") == false){
                                        itemSong.hasHQ = itemObj.getString("hasHQ");
                                    }
                                    if(itemObj.isNull("vipListenFree") == false){
                                        itemSong.vipListenFree = new StringBuilder().append(itemObj.optString("vipListenFree")).toString();
                                    }
                                    if(itemObj.isNull("appClientvalid") == false){
                                        itemSong.appClientvalid = new StringBuilder().append(itemObj.optString("appClientvalid")).toString();
                                    }
                                    if(itemObj.isNull("listenPrice") == false){
                                        itemSong.listenPrice = new StringBuilder().append(itemObj.optString("listenPrice")).toString();
                                    }
                                    if(itemObj.isNull("trackPrice") == false){
                                        itemSong.trackPrice = new StringBuilder().append(itemObj.optString("trackPrice")).toString();
                                    }
                                    if(itemObj.isNull("ringPrice") == false){
                                        itemSong.ringPrice = new StringBuilder().append(itemObj.optString("ringPrice")).toString();
                                    }
                                    if(itemObj.isNull("buzzPrice") == false){
                                        itemSong.buzzPrice = new StringBuilder().append(itemObj.optString("buzzPrice")).toString();
                                    }
                                    
                                    // mySongList must already be non-null on a new
                                    // TopicControlList. The songs keep their array order.
                                    list.mySongList.add(itemSong);
                                }    
                            }
                            // Each accepted control is added once its songs are parsed, so the
                            // list order follows controlList.
                            mTopicControlList.add(list);
                            break;
                        default:
                            break;
                            
                    }
                }
            }
            // The control list is assigned only after the loop has finished, so a JSONException
            // inside the loop leaves the model without any of these controls.
            model.setControlList(mTopicControlList);  
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
   
    /**
     * Builds one ColorRingModel per element of "rspResultBean". Numbers use optInt, and the
     * default is 0. Every exception is swallowed without logging, so a missing key or a non-object
     * element just returns the entries parsed so far.
     */
    public static List<ColorRingModel> parseColorRingModel(JSONObject jsobj)
    {
    	List<ColorRingModel> list = new ArrayList<ColorRingModel>();
    	try {
			// getJSONArray throws when the key is missing or not an array, so that case returns an
			// empty list.
			JSONArray array = jsobj.getJSONArray("rspResultBean");
			ColorRingModel model ;
			if(array!=null&&array.length()>0)
			{
				for(int i = 0; i<array.length(); i++)
				{
					JSONObject o = (JSONObject) array.get(i);
					model = new ColorRingModel();
					model.ringName = o.optString("ringName");
					model.validDate = o.optString("validDate");
					// price and ringType become 0 when missing or non-numeric.
					model.price = o.optInt("price");
					model.ringType = o.optInt("ringType");
					model.singerName = o.optString("singerName");
					model.ringID = o.optString("ringID");
					list.add(model);
				}
			}
		} catch (Exception e) {
		}
    	// The result is never null, even when jsobj lacks the key entirely.
    	return list;
    }
    
    /**
     * Copies code, result and desc into rsp and returns 0 when the code is "0000", otherwise 255.
     * Keys that are absent or JSON null leave rsp's existing values, so the code comparison can
     * run on a value from an earlier reply.
     */
    public static int parse(String content,BaseResponese rsp){
        int result = 255;
        try {
            JSONObject obj = new JSONObject(content);
            if(obj.isNull("code") == false){
                 rsp.code = obj.optString("code");
            }
            if(obj.isNull("result") == false){
                rsp.result = obj.optString("result");
            }
            if(obj.isNull("desc") == false){
                rsp.desc = obj.optString("desc");
            }
            // If rsp.code is null here, the NullPointerException is caught and the method returns
            // 255.
            if(rsp.code.equals("0000")){
                result = 0;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Reads "cmsBizMusic" as an array of business-music records. If that fails, it reads the key
     * as a single object. Numbers use optInt, so missing values become 0. The returned list is
     * never null.
     */
    public static List<CmsBizMusic> parseCmsBizMusic(JSONObject obj){
        List<CmsBizMusic> list = new ArrayList<CmsBizMusic>();
        try {
            // A missing key throws here and goes straight to the single-object fallback, which
            // also fails, leaving an empty list.
            JSONArray array = obj.getJSONArray("cmsBizMusic");
            CmsBizMusic model ;
            if(array !=null&& array.length()>0)
            {
                for(int i=0;i<array.length();i++){
                    JSONObject o = (JSONObject)array.get(i);
                    model = new CmsBizMusic();
                    model.contentId = o.optInt("contentId");
                    model.mdmcId = o.optString("mdmcId");
                    model.mdmcMusicId = o.optString("mdmcMusicId");
                    model.provinceCode = o.optString("provinceCode");
                    model.price = o.optInt("price");
                    list.add(model);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            // "cmsBizMusic" may come as a single object instead of an array
            try {
                    // If the array read succeeded but an element failed partway, the list already
                    // holds the earlier records. getJSONObject then throws because the value is an
                    // array, so only those earlier records are returned.
                    JSONObject o = obj.getJSONObject("cmsBizMusic");
                    CmsBizMusic model = new CmsBizMusic();
                    model.contentId = o.optInt("contentId");
                    model.mdmcId = o.optString("mdmcId");
                    model.mdmcMusicId = o.optString("mdmcMusicId");
                    model.provinceCode = o.optString("provinceCode");
                    model.price = o.optInt("price");
                    list.add(model);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return list;
    }
}
