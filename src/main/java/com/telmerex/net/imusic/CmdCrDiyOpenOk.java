/*
 * Declares cr_diy_open_ok; neither its request nor its response adds anything beyond the inherited
 * headers.
 */
package com.telmerex.net.imusic;

public class CmdCrDiyOpenOk {

    public static final String cmdId = "cr_diy_open_ok";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {

    }

    public static class Response extends ResponseHeader {
    }
}
