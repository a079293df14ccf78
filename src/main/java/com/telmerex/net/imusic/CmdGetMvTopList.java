/*
 * Defines the MV chart command, in which the request selects a catalog and a page and the response
 * returns MVInfo entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.MVInfo;

import java.util.List;

/**
 * mv排行榜接口，通过传入分类ID，页码，和每页显示条数获取mv列表服务接口
 * 
 * 
 */
public class CmdGetMvTopList {
    public static final String cmdId = "get_mv_top_list";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        /**
         * Unlike the chart requests that preset a catalog id, this one has no preset, so leaving
         * it unset sends 0.
         */
        public int catalogId;

        public int page;

        public int size;
    }

    public static class Response extends ResponseHeader {

        public List<MVInfo> data;
    }
}
