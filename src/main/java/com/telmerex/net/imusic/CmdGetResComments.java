/*
 * Defines the command that fetches paged comments on a resource; the request identifies the
 * resource by resId, parentId and resType, and the response returns Comment entries with row and
 * page totals.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Comment;

import java.util.List;

/**
 * 获取资源评论
 * 
 */
public class CmdGetResComments {

    public static final String cmdId = "get_res_comments";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public Integer pageNum;

        public Integer maxRows;

        public Long resId;

        /**
         * A primitive long that defaults to 0, while the boxed fields beside it stay null until
         * they are set.
         */
        public long parentId;

        public Integer resType;
    }

    public static class Response extends ResponseHeader {

        public Integer totalRows;

        public Integer totalPage;

        public Integer pageNum;

        public List<Comment> list;

    }

}
