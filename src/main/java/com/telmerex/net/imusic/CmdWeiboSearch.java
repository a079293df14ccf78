/*
 * Bundles the weibo_search request, a keyword with page size and page number, with a response
 * holding the total page count, the current page and the matching Weibo entries; JSON handling
 * comes only from the inherited header methods.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Weibo;

import java.util.List;

public class CmdWeiboSearch{
	public static final String cmdId = "weibo_search";
	public CmdWeiboSearch.Request request = new CmdWeiboSearch.Request();
	public CmdWeiboSearch.Response response = new CmdWeiboSearch.Response();
	
	public static class Request extends RequestHeader{
		public String keyword;             //搜索词
		public Integer maxRows;           //最大条数
		public Integer page;              //页
	}

	public static class Response extends ResponseHeader{

		public Integer totalPage;             //总页数
		public Integer pageNum;              //页号

		public List<Weibo> result;   //微博结果列表
	}
}
