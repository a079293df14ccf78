/*
 * Defines the command that fetches sharing information for a ring; the request identifies the
 * resource by id, parent id, source and type, and the response returns the music URL, share URL
 * and client download URL along with the song, singer, picture and description to show.
 */
package com.telmerex.net.imusic;

/**
 * 获取铃音分享
 * 
 * 
 */
public class CmdGetRingShareUrl {

    public static final String cmdId = "get_ring_share_url";

    public Request request = new Request();

    public Response response = new Response();

    /**
     * parentId is primitive and defaults to 0, while resId and resType stay null until they are
     * set.
     */
    public static class Request extends RequestHeader {
        /**
         * 音乐id
         */
        public Long resId;

        /**
         * 彩铃盒id
         */
        public long parentId;

        /**
         * 来源
         */
        public String source;

        /**
         * 资源类型
         */
        public Integer resType;
    }

    public static class Response extends ResponseHeader {
        /**
         * 音乐文件下载url
         */
        public String musicUrl;

        /**
         * 分享地址
         */
        public String shareUrl;

        /**
         * 客户端品牌免费下载乐库客户端的地址
         */
        public String shareClientDownUrl;

        /**
         * 歌曲
         */
        public String song;

        /**
         * 歌手
         */
        public String singer;

        /**
         * 图片
         */
        public String pic;

        /**
         * 分享描述
         */
        public String content;
    }
}
