/*
 * Holds the member_center_url command; the request carries only the shared header, and the
 * response returns the member center address in memberUrl.
 */
package com.telmerex.net.imusic;

public class CmdMemberCenterUrl {

    public static final String cmdId = "member_center_url";

    public Request request;
    public Response response;

    public CmdMemberCenterUrl() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader{
    }

    public static class Response  extends ResponseHeader{
        public String memberUrl;
    }
}
