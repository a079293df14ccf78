/*
 * Holds a fresh request and response for get_singer; the request identifies the singer by resId or
 * by singerName, and the response result carries one Singer.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Singer;

/**
 * 获取歌手信息
 */
public class CmdGetSinger {
    public static final String cmdId = "get_singer";
    public Request request;
    public Response response;

    public CmdGetSinger() {
        super();
        this.request = new CmdGetSinger.Request();
        this.response = new CmdGetSinger.Response();
    }


    /**
     * resId is boxed, so it can stay null when only singerName is given, while parentId is a
     * primitive that holds 0 until set.
     */
    public static class Request extends RequestHeader {
        //歌手ID(resId和singerName其中一个为必要字段)
        public Long resId;
        //歌手名称(resId和singerName其中一个为必要字段)
        public String singerName;
        //预置歌手ID
        public long parentId;
    }

    public static class Response extends ResponseHeader {
        public Singer result;//歌手信息
    }
}
