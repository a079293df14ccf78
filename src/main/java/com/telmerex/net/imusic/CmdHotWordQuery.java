/*
 * Holds the hot_word_query command: the request sends a partial keyword and a maxRows limit, and
 * the response returns a keyword with the suggested strings in result.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 联想查询获取关键字
 */
public class CmdHotWordQuery {
    public static final String cmdId = "hot_word_query";

    public Request request;
    public Response response;

    public CmdHotWordQuery() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String keyword;
        public int maxRows;
    }

    public static class Response extends ResponseHeader {
        public String keyword;
        public List<String> result;
    }
}
