/*
 * Holds the read_notify command, which sends the id of one push notification and expects no
 * response fields beyond the header.
 */
package com.telmerex.net.imusic;

public class CmdReadNotify {
    public static final String cmdId = "read_notify";

    public Request request;
    public Response response;

    public CmdReadNotify() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String id;//推送唯一id
    }

    public static class Response extends ResponseHeader {
    }
}
