/*
 * Defines the command that fetches gift recommendations by type; the request sends an integer
 * type, and the response returns plain strings.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 根据类型获取赠送推荐列表
 * 
 * 
 */
public class CmdGetPresentCommendList {

    public static final String cmdId = "get_present_commend_list";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public Integer type;
    }

    public static class Response extends ResponseHeader {

        public List<String> result;
    }
}
