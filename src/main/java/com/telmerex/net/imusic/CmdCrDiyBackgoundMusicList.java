/*
 * Declares the cr_diy_background_music_list command: the request adds nothing to the header, and
 * the response carries a list of BackgroundMusicAndType entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.BackgroundMusicAndType;

import java.util.List;

public class CmdCrDiyBackgoundMusicList {
	
	public static final String cmdId = "cr_diy_background_music_list";

	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {
		
	}

	public static class Response extends ResponseHeader {
		public List<BackgroundMusicAndType> backgroundMusicAndTypes;
	}
}
