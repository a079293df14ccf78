/*
 * Holds the member_register command, which sends a phone number, a registration channel type, a
 * loginAccountId and a validCode; the response declares no fields of its own beyond the shared
 * header.
 */
package com.telmerex.net.imusic;

/**
 * 响应用户手机注册
 */
public class CmdMemberRegister {
    public static final String cmdId = "member_register";

    public Request request;
    public Response response;

    public CmdMemberRegister() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        //phone	用户手机号码
        public String phone;
        //type	注册渠道(1:点击注册)
        public Integer type;
        // 注册成功后调用登陆用
        public Long loginAccountId;
        public String validCode;
    }

    public static class Response extends ResponseHeader {

    }
}
