/*
 * Holds the get_skin_list command: the request pages with boxed pageNum and maxRows, which stay
 * null when unset, and the response returns a page of Skin entries with its pageNum and totalPage.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Skin;

import java.util.List;

/**
 * 获取皮肤列表
 */
public class CmdGetSkinList {
    public static final String cmdId = "get_skin_list";

    public Request request;
    public Response response;

    public CmdGetSkinList() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public Integer pageNum;
        public Integer maxRows;
    }

    public static class Response extends ResponseHeader {
        //皮肤列表
        public List<Skin> result;
        public Integer pageNum;
        public Integer totalPage;
    }
}
