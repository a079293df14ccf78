/*
 * Holds the recommend_songs command for personalized recommendations: the request identifies a
 * resource by parentId and a string resId and counts pages from 1, and the response returns a page
 * of ResBase entries with totalPage and pageNum.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ResBase;

import java.util.List;

/**
 * 个性推荐
 */
public class CmdRecommendSongs {
    public static final String cmdId = "recommend_songs";

    public Request request;
    public Response response;

    public CmdRecommendSongs() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public long parentId;
        public String resId;
        //第几页(页数：从1开始)
        public int page;
        //每页数(默认为：10条)
        public int maxRows;
    }

    public static class Response extends ResponseHeader {
        //总页数
        public int totalPage;
        //页号
        public int pageNum;
        //推荐内容
        public List<ResBase> result;
    }
}
