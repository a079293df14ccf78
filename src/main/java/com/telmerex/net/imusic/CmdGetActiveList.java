/*
 * Declares get_active_list: the request carries a resId, and the response returns two separate
 * Active lists, activeList and advertiseList.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Active;

import java.util.List;

public class CmdGetActiveList {

    public static final String cmdId = "get_active_list";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {

        public long resId;
    }

    public static class Response extends ResponseHeader {

        public List<Active> activeList;

        public List<Active> advertiseList;
    }
}
