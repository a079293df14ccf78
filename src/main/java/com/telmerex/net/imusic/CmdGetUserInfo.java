/*
 * Holds the get_user_info command: the request names the account by a boxed loginAccountId that
 * may stay null, and the response returns one UserInfo.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.UserInfo;

/**
 * 获取个人信息
 */
public class CmdGetUserInfo {
    public static final String cmdId = "get_user_info";

    public Request request;
    public Response response;

    public CmdGetUserInfo() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public Long loginAccountId;
    }

    public static class Response extends ResponseHeader {
        public UserInfo userInfo;
    }
}
