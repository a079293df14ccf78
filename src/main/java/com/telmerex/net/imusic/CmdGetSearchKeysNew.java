/*
 * Defines the paged search-keyword command, which returns SearchKey entries with paging counters.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.SearchKey;

import java.util.List;

/**
 * 获取搜索关键词接口
 * 
 * 
 */
public class CmdGetSearchKeysNew {

    public static final String cmdId = "get_search_keys_new";

    public Request request = new Request();
    
    public Response response = new Response();
    
    /**
     * Joins the command id and the requested page, so each page gets its own key: pageNum 2 gives
     * get_search_keys_new_2, and an unset pageNum gives get_search_keys_new_null.
     */
    public String getMarkId(){
    	return cmdId+"_"+request.pageNum;
    }
    
    public static class Request extends RequestHeader {
        public Integer pageNum;
        
        public Integer maxRows;
    }
    
    public static class Response extends ResponseHeader {
        public Integer totalPage;
        
        public Integer pageNum;
        
        public List<SearchKey> searchKindList;
    }
}
