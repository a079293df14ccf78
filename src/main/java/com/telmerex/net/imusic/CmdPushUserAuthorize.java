/*
 * Holds the push_user_authorize command, which sends an authorizeResult string and expects no
 * response fields.
 */
package com.telmerex.net.imusic;

/**
 * 将授权结果推送到UAC
 */
public class CmdPushUserAuthorize {
    public static final String cmdId = "push_user_authorize";
    /**
     * This is an instance field, so each command object carries its own cacheTimeOut, starting at
     * 6000.
     */
    public int cacheTimeOut = 6000;
    public Request request;
    public Response response;

    public CmdPushUserAuthorize() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String authorizeResult;
    }

    public static class Response extends ResponseHeader {
    }
}
