/*
 * Holds the guess_user_like command, which pages through Ring recommendations; page is boxed and
 * may be null, but maxRows is a primitive that holds 0 unless set.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * 猜你喜欢
 */
public class CmdGuessUserLike {
    public static final String cmdId = "guess_user_like";

    public Request request;
    public Response response;

    public CmdGuessUserLike() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public Integer page;
        public int maxRows;
    }

    public static class Response extends ResponseHeader {
        //列表
        public List<Ring> result;
        public Integer totalPage;
        public Integer totalRows;
        public Integer pageNum;
    }
}
