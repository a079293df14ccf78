/*
 * Defines the command that fetches the user's priority songs, paged by page and size within a
 * catalog, and returns them as Song entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Song;

import java.util.List;

/**
 * 获取用户优先权歌曲接口
 *
 */
public class CmdGetOtherOrder {
	
	public static final String cmdId = "get_other_order";

	public Request request = new Request();

	public Response response = new Response();

	public static class Request extends RequestHeader {
		
		public int page;
		
		public int size;
		
		/**
		 * A preset catalog id that is sent unless the caller changes it.
		 */
		public int catalogId = 63368043;
        
    }

	
	public static class Response extends ResponseHeader {
		public List<Song> songlist;
	}
}
