/*
 * Describes one server command whose request carries an email address and whose response adds no
 * fields beyond its header type.
 */
package com.telmerex.net.imusic;

/**
 * 获取邮箱验证码
 *
 */
public class CmdGetEmailVerifycode {

    public static final String cmdId = "get_email_verifycode";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        /**
         * 邮箱
         */
        public String email;
    }

    public static class Response extends ResponseHeader {
    }
}
