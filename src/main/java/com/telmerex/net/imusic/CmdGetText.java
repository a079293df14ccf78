/*
 * Holds the get_text command, which looks up a text string for a resource and returns the text
 * with the resource's id and type.
 */
package com.telmerex.net.imusic;

/**
 * 获取文本字符串
 */
public class CmdGetText {
    public static final String cmdId = "get_text";

    public Request request;
    public Response response;

    public CmdGetText() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        /**
         * resId and resType are boxed, so either may be left null, while parentId is a primitive
         * that holds 0 when unset.
         */
        public Long resId;//资源ID(resId和resType、parentId三个字段至少填写一个)
        public Integer resType;//资源类型(resId和resType、parentId三个字段至少填写一个)
        public long parentId;//资源父ID(resId和resType、parentId三个字段至少填写一个)
    }

    public static class Response extends ResponseHeader {
        public Long resId;//资源ID
        public Integer resType;//资源类型
        public String text;//文本内容
    }
}
