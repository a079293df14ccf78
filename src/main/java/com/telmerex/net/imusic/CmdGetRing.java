/*
 * Defines the command that fetches full details for one ring or song. The request identifies the
 * item by resId and by singer and song names, and adds resource type, kind, parent id and bit
 * rate. The response bundles the lyric, the preview and full URLs with their bit rates and play
 * times, the prices, pictures, ring variants, messages, a Flag, vote counts and descriptive text.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.PicInfo;
import com.telmerex.net.imusic.element.RingInfo;
import com.telmerex.net.imusic.element.RingMessage;

import java.util.List;

/**
 * 获取铃音
 * 
 * 
 */
public class CmdGetRing {

    public static final String cmdId = "get_ring";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public Long resId;

        public String singer;

        public String song;

        public Integer resType;

        public Integer kind;

        /**
         * parentId and bitRate are primitives, so they are sent as 0 when unset, while the boxed
         * fields above can be null.
         */
        public long parentId;

        public int bitRate;
    }

    public static class Response extends ResponseHeader {

        public String lyric;

        public String fullListUrl;

        public Integer fullListenBit;

        public Integer crPlayTime;

        public Integer fullListenPlayTime;

        public Integer fullDownloadBit;

        public Integer fullDownloadPlayTime;

        public String crUrl;

        public String fullDownloadUrl;

        public String playInfoUrl;

        public Long resId;

        public Integer resType;

        /**
         * Unlike the boxed ids around it, contentId is a primitive long, so it reads 0 rather than
         * null when it is never filled.
         */
        public long contentId;

        public Long parentId;

        public Long albumId;

        public Integer isSubscribeHQ;

        public List<PicInfo> pics;

        public List<RingInfo> rings;

        public List<RingMessage> messages;

        public Flag flag;

        public String crPrice;

        public String memberPrice;

        public String dlPrice;

        public Integer listenHq;

        public Integer mvFlag;

        public Integer dingNum;

        public Integer caiNum;

        public String resName;

        public Long singerId;

        public String album;

        public String describe;

        public String albumPic;

        public String singerPic;

        public String singger;

        public String songer;

        public Integer popupMode;

        public String bigPic;

        public Integer limitTime;

        public Integer finishTime;
    }
}
