/*
 * Holds the get_special_crbt_list request and response; the response lists CrbRes entries, each
 * with an id, a title and a picture URL.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 获取特殊彩铃
 */
public class CmdGetSpecialCrbtList {
    public static final String cmdId = "get_special_crbt_list";

    public Request request;
    public Response response;

    public CmdGetSpecialCrbtList() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        /**
         * Defaults to a fixed catalog id, so a caller that never assigns it queries that catalog.
         */
        public int catalogId = 63368042;
        public int page;
        public int size;
    }

    public static class Response extends ResponseHeader {
        public List<CrbRes> crbResList;// 彩铃列表

        public static class CrbRes {
            public int resid;
            public String title;
            public String pic_url;
        }
    }
}
