/*
 * Holds the res_buffered_notify command, which reports a resource as cached by resId, resType and
 * parentId and expects no response fields.
 */
package com.telmerex.net.imusic;

/**
 * 资源缓存成功通知
 */
public class CmdResBufferedNotify {
    public static final String cmdId = "res_buffered_notify";

    public Request request;
    public Response response;

    public CmdResBufferedNotify() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public Long resId;
        public Integer resType;
        public long parentId;
    }

    public static class Response extends ResponseHeader {
    }
}
