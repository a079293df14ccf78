/*
 * Pairs the "share_commend_songs" command id with request and response objects created up front.
 * The request pages through songs for one sharing source, and the response returns one page of
 * Ring elements with its page number and total pages.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * 获取分享给微信好友推荐的歌曲
 */
public class CmdShareCommendSongs {
    public static final String cmdId = "share_commend_songs";
    public CmdShareCommendSongs.Request request = new Request();
    public CmdShareCommendSongs.Response response = new Response();

    public static class Request extends RequestHeader {
        /**
         * The four SOURCE strings are the values that the source field below accepts.
         */
        public static final String SOURCE_WEIXIN = "Weixin";
        public static final String SOURCE_WEIBO = "Weibo";
        public static final String SOURCE_QQWEIBO = "QQWeibo";
        public static final String SOURCE_YIXIN = "Yixin";

        /**
         * These are primitive ints, so an unset page or maxRows is sent as 0.
         */
        public int page;
        public int maxRows;
        public String source;// "Weixin","Weibo","QQWeibo","Yixin"

    }

    public static class Response extends ResponseHeader {

        public int pageNum;//页码
        public int totalPage;//返回数据总页数
        public List<Ring> songList;//歌曲列表
    }
}
