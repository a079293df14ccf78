/*
 * Defines the home-page recommendation command; the request pages by page and maxRows, and the
 * response returns Catalog entries with pageNum and totalPage.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Catalog;

import java.util.List;

/**
 * 首页，热门推荐接口
 *
 *
 */
public class CmdGetRecommendList {

	public static final String cmdId = "get_recommend_list";

	public CmdGetRecommendList.Request request = new CmdGetRecommendList.Request();

	public CmdGetRecommendList.Response response = new CmdGetRecommendList.Response();

	public static class Request extends RequestHeader {
		
		public int page;

		public int maxRows;
        
    }

	
	public static class Response extends ResponseHeader {

        /**
         * The counters are primitive ints here, so unfilled ones read as 0 rather than null.
         */
        public int pageNum;
		
		public int totalPage;
		
		public List<Catalog> list;

	}
}
