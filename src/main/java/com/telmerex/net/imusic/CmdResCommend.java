/*
 * Holds the res_commend command, which sends a nickname, a phone, a message and the resource
 * triple of resId, resType and parentId, with no response fields; cacheTimeOut is a per-instance
 * value starting at 6000.
 */
package com.telmerex.net.imusic;

public class CmdResCommend {
    public static final String cmdId = "res_commend";
    public int cacheTimeOut = 6000;
    public Request request;
    public Response response;

    public CmdResCommend() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String nickName;
        public String phone;
        public String message;
        public Long resId;
        public Integer resType;
        public long parentId;
    }

    public static class Response extends ResponseHeader {
    }
}
