/*
 * Defines the paged plugin-list command; the request sends pageNum and maxRows, and the response
 * returns Plugin entries with totalPage and pageNum.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Plugin;

import java.util.List;

/**
 * 获取插件
 * 
 * 
 */
public class CmdGetPluginList {

	public static final String cmdId = "get_plugin_list";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {

		public Integer pageNum;

		public Integer maxRows;

	}

	public static class Response extends ResponseHeader {

		public Integer totalPage;

		public Integer pageNum;

		public List<Plugin> result;
	}
}
