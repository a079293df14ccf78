/*
 * Defines the command that lists the users who collected a playlist; the request identifies the
 * resource and the page, and the response returns UserInfo entries with paging counters.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

import java.util.List;

/**
 * 获取专辑收藏列表
 * 
 * 
 */
public class CmdGetPlaylistCollectorList {

    public static final String cmdId = "get_playlist_collector_list";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        public Long resId;

        /**
         * A primitive long, so it defaults to 0 when unset, while the boxed resId stays null.
         */
        public long parentId;

        public Integer pageNum;

        public Integer maxRows;
    }

    public static class Response extends ResponseHeader {

        public Integer totalPage;

        public Integer pageNum;

        public List<UserInfo> result;
    }
}
