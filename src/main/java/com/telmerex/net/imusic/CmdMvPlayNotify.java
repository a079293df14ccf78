/*
 * Holds the mv_play_notify command, which reports an MV play by resId and parentId, both primitive
 * longs that hold 0 unless set, and expects no response fields.
 */
package com.telmerex.net.imusic;

/**
 * MV播放通知
 */
public class CmdMvPlayNotify {
    public static final String cmdId = "mv_play_notify";
    public Request request;
    public Response response;

    public CmdMvPlayNotify() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public long resId;
        public long parentId;
    }

    public static class Response extends ResponseHeader {
    }
}
