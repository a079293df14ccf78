/*
 * Defines the command that fetches the plugins for one action at a time and returns the matching
 * Plugin entries as a list.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Plugin;

import java.util.List;

/**
 * 获取插件，一次只获取一个对应的action
 *
 */
public class CmdGetPlugin {

	public static final String cmdId = "get_plugin";
	
	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {
		public String action;
	}

	public static class Response extends ResponseHeader {
		public List<Plugin> result;
	}
}
