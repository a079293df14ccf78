/*
 * Holds the res_present_local command, which sends the same fields as res_present but with resId
 * and resType as primitives that hold 0 when unset, and receives a DialogElement in result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdResPresentLocal {
    public static final String cmdId = "res_present_local";

    public Request request;
    public Response response;

    public CmdResPresentLocal() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String nickName;
        public String phone;
        public String message;
        public long resId;
        public int resType;
        public long parentId;
    }

    public static class Response extends ResponseHeader {
        public DialogElement result;
    }
}
