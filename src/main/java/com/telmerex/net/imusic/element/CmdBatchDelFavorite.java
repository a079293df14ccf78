/*
 * Pairs a request and a response for the batch delete command named by cmdId; each instance starts
 * with empty request and response objects ready to fill.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 批量删除我的下载或我的收藏
 */
public class CmdBatchDelFavorite {
	public static final String cmdId = "batch_del_favorite";
	public Request request = new Request();
	public Response response = new Response();

	public static class Request extends RequestHeader {

		public String resId;
		/**
		 * 资源类型
		 */
		public String resType;

		/**
		 * 删除的资源类型
		 */
		public String resTypes;
	}

	public static class Response extends ResponseHeader {

	}

}
