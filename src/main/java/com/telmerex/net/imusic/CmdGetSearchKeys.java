/*
 * Defines the command that fetches search keywords; the request adds no fields, and the response
 * returns them as a list of plain strings.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 获取搜索关键词接口
 * 
 * 
 */
public class CmdGetSearchKeys {

    public static final String cmdId = "get_search_keys";

    public Request request = new Request();
    
    public Response response = new Response();
    
    public static class Request extends RequestHeader {
       
    }
    
    public static class Response extends ResponseHeader {
        public List<String> searchKindList;
    }
}
