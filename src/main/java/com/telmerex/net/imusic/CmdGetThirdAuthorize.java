/*
 * Holds the get_third_authorize command; the request carries only the shared header, and the
 * response returns a ThirdAuthorize list plus UAC settings as plain strings: a key, a vector and a
 * hash key, and the register, auth, ticket and logout URLs.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.ThirdAuthorize;

import java.util.List;

public class CmdGetThirdAuthorize {

    public static final String cmdId = "get_third_authorize";

    public Request request;
    public Response response;

    public CmdGetThirdAuthorize() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {

    }

    public static class Response extends ResponseHeader {
        public List<ThirdAuthorize> result;
        public String uac3desKey;
        public String uac3desVector;
        public String uac3desHashKey;
        public String uacRegisterUrl;
        public String uacAuthUrl;
        public String uacTicketUrl;
        public String uacLogoutUrl;

    }
}
