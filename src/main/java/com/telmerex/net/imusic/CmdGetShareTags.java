/*
 * Holds the get_share_tags command; the request adds no fields beyond the shared header, and the
 * response data carries the list of PlaylistCategory entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.PlaylistCategory;

import java.util.List;

/**
 * 获取歌单分类
 */
public class CmdGetShareTags {
    public static final String cmdId = "get_share_tags";
    public Request request;
    public Response response;

    public CmdGetShareTags() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
    }

    public static class Response extends ResponseHeader {
        public List<PlaylistCategory> data;
    }
}
