/*
 * Holds the res_present command, which sends a nickname, a phone, a message and the resource's
 * resId, resType and parentId, and expects no response fields.
 */
package com.telmerex.net.imusic;

public class CmdResPresent {
    public static final String cmdId = "res_present";

    public Request request;
    public Response response;

    public CmdResPresent() {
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
