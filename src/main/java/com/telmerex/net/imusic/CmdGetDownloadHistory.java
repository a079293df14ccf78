/*
 * Declares get_download_history: the request gives a page and row count as ints, and the response
 * returns a list of Ring entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

public class CmdGetDownloadHistory
{

    public static final String cmdId = "get_download_history";

    public Request request = new Request();

    public Response response = new Response();
    
    public static class Request extends RequestHeader
    { 
        public int rows;
        public int page;

    }
    
    public static class Response extends ResponseHeader
    {
        public List<Ring> result;
        
        
    }
}
