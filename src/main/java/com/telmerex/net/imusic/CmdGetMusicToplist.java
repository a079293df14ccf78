/*
 * Defines the chart-list command; the request pages through a catalog, and the response returns
 * RankData entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.RankData;

import java.util.List;

/**
 * 排行榜
 *
 */
public class CmdGetMusicToplist {
	
	public static final String cmdId = "get_music_top_list";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {
		
		/**
		 * A preset catalog id that is sent unless the caller overrides it.
		 */
		public int catalogId = 63258563;

		public int page;
		
		public int size;
	}
	
	public static class Response extends ResponseHeader {
		
    	public List<RankData> data;
	}
}
