/*
 * Defines a command that sends a URL string to the server and gets the jump parameters back as one
 * result string.
 */
package com.telmerex.net.imusic;

/**
 * 服务器根据输入的 url 返回跳转参数
 */
public class CmdGetJumpParams {
    public static final String cmdId = "get_jump_params";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        public String url;
    }

    public static class Response extends ResponseHeader {
        public String result;
    }
}
