/*
 * Pairs the "share_feedback" command id with request and response objects created up front. The
 * request names the shared resource, its parent, its album and the sharing channel, and the
 * response has only the header.
 */
package com.telmerex.net.imusic;

/**
 * 分享结果反馈
 * 点击分享按钮后调用推荐通知第三方，告知哪些歌曲或者专辑被用户进行了分享,用于后期推荐算法
 */
public class CmdShareFeedback {
    public static final String cmdId = "share_feedback";
    public CmdShareFeedback.Request request = new Request();
    public CmdShareFeedback.Response response = new Response();

    public static class Request extends RequestHeader {
        /**
         * 资源ID
         */
        public Long resId;
        /**
         * 父ID
         */
        public long parentId;
        /**
         * 专辑ID
         */
        public Long albumId;
        /**
         * 分享渠道 :Weixin微信，Weibo新浪微博，QQWeibo腾讯QQ微博；Yixin易信
         */
        public String source;// Weixin 微信，Weibo新浪微博，QQWeibo腾讯QQ微博；Yixin易信
    }

    public static class Response extends ResponseHeader {

    }
}
