/*
 * Holds the res_play_notify command, which reports a play of the resource named by resId, with
 * resType and parentId carried alongside, and expects no response fields.
 */
package com.telmerex.net.imusic;

/**
 * 资源播放通知
 */
public class CmdResPlayNotify {
    public static final String cmdId = "res_play_notify";

    public Request request;
    public Response response;

    public CmdResPlayNotify() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public Long resId;//资源ID(必要字段)
        public Integer resType;//保留字段(用于与resId、parentId共同标识资源唯一性)
        public long parentId;//保留字段(用于与resId、resType共同标识资源唯一性)
    }

    public static class Response extends ResponseHeader {
    }
}
