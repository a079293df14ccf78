/*
 * Models the cr_set_playmode command, whose request carries a boxed playmode that stays null until
 * set; its response declares no fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: 修改彩铃播放模式 <br>
 * 
 */
public class CmdCrSetPlaymode {
	public static final String	cmdId	= "cr_set_playmode";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		/**
		 * 1:清单 0:具体产品
		 */
		public Integer			playmode;
	}

	public static class Response extends ResponseHeader {
	}
}
