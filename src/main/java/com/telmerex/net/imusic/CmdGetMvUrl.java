/*
 * Defines the command that fetches an MV download or playback address; the request names the
 * source and the resource, and the response gives the URL together with an extension value.
 */
package com.telmerex.net.imusic;

/**
 * 获取mv下载、播放地址
 *
 */
public class CmdGetMvUrl {
    public static final String cmdId = "get_mv_url";
    
    /**
     * Values named for the response extension field and the request source field; this class
     * declares them but does not restrict either field to them.
     */
    public static final String EXTEMSION_HTML = "html";
    public static final String EXTEMSION_MEDIA = "media";
    public static final String SOURCE_SONG_LIST = "songlist";
    public static final String SOURCE_PLAYER = "player";
    public static final String SOURCE_SEARCH = "search";
    
    public Request request = new Request();
    
    public Response response = new Response();
    
    /**
     * resId is a boxed Long and can stay null, while parentId and bitRate are primitives and
     * default to 0.
     */
    public static class Request extends RequestHeader {
        /**
        *来源
        */
        public String source;
        
        /**
         * 音乐id
         */
        public Long resId;
        
        /**
        *彩铃盒id
        */
        public long parentId;
        
        /**
         *码率 
         */
        public int bitRate;
    }
    
    public static class Response extends ResponseHeader {
        /**
         * 扩展
         */
        public String extension;
        
        /**
         * Mv的url
         */
        public String mvUrl;
    }
}
