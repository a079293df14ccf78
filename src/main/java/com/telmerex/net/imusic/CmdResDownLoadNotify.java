/*
 * Holds the res_download_notify command, which reports a resource download by resId, resType and
 * parentId and expects no response fields.
 */
package com.telmerex.net.imusic;

public class CmdResDownLoadNotify {
    public static final String cmdId = "res_download_notify";

    public Request request;
    public Response response;

    public CmdResDownLoadNotify() {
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
