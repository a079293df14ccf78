/*
 * Holds the recommend_listen_too command, which pages through Ring recommendations related to the
 * resource given by parentId and resId; every request field is a primitive, so an unset one holds
 * 0.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * 推荐听了还听
 */
public class CmdRecommendListenToo {
    public static final String cmdId = "recommend_listen_too";

    public Request request;
    public Response response;

    public CmdRecommendListenToo() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public long parentId;
        public long resId;
        public int page;
        public int maxRows;
    }

    public static class Response extends ResponseHeader {
        public int totalPage;
        public int pageNum;
        //推荐内容
        public List<Ring> result;
    }
}
