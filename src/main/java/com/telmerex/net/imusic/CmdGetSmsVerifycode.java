/*
 * Carries the get_sms_verifycode command, whose request sends only a phone number and whose
 * response has no fields beyond the shared header.
 */
package com.telmerex.net.imusic;

/**
 * 获取手机验证码
 */
public class CmdGetSmsVerifycode {
    public static final String cmdId = "get_sms_verifycode";

    public Request request;
    public Response response;

    public CmdGetSmsVerifycode() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String phone;
    }

    public static class Response extends ResponseHeader {
    }
}
