/*
 * Pairs the request and response for the get_share_playlist command: a caller sets resid, tagName
 * and the paging fields on request, and the response returns the SongForm list in data.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.SongForm;

import java.util.List;

/**
 * 获取分享歌单
 */
public class CmdGetSharePlaylist {
    public static final String cmdId = "get_share_playlist";
    public Request request;
    public Response response;

    public CmdGetSharePlaylist() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String resid;

        public String tagName;

        //页数
        public int page;

        //每页记录数
        public int size;
    }

    public static class Response extends ResponseHeader {
        public List<SongForm> data;
    }
}
