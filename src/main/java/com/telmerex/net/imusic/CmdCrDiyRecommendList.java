/*
 * Declares cr_diy_recommend_list: the request gives a page number and row limit, and the response
 * returns the page number, the total page count and a list of Ring entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

public class CmdCrDiyRecommendList {

    public static final String cmdId = "cr_diy_recommend_list";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
        
        public int pageNum;
        public int maxRows;
	}

    public static class Response extends ResponseHeader {
        
        public int pageNum;
        public int totalPage;
        public List<Ring> resList;
    }
}
