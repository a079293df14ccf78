/*
 * Holds the member_register_local command, which sends the same phone, type, loginAccountId and
 * validCode fields as member_register but, unlike it, receives a DialogElement in result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 响应用户手机注册
 */
public class CmdMemberRegisterLocal {
    public static final String cmdId = "member_register_local";

    public Request request;
    public Response response;

    public CmdMemberRegisterLocal() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        //phone	用户手机号码
        public String phone;
        //type	注册渠道(1:点击注册)
        public Integer type;
        public Long loginAccountId;
        public String validCode;
    }

    public static class Response extends ResponseHeader {
        public DialogElement result;
    }
}
