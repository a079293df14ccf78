/*
 * Defines the hot-singer command with an explicit POST request method; the request adds no fields
 * and the response carries a list of Singer entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Singer;

import java.util.List;

/**
 * 热门歌手接口
 */
public class CmdGetHotSinger {
    public static final String cmdId = "get_hot_singer";

    public static final String reqMethod = "POST";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

    }

    public static class Response extends ResponseHeader {
        public List<Singer> resList;
    }
}
