/*
 * Declares a command whose id is cr_diy_quick_open; its request and response carry only the
 * inherited header fields.
 */
package com.telmerex.net.imusic;

public class CmdCrDiyOpen {

    public static final String cmdId = "cr_diy_quick_open";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {

	}

    public static class Response extends ResponseHeader {
        
    }
}
