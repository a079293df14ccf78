/*
 * Models the cr_diy_config command: the request holds a ring id plus start and end times, all
 * boxed Long values that stay null until assigned, and the response declares no fields.
 */
package com.telmerex.net.imusic.crbt;

import com.telmerex.net.imusic.RequestHeader;
import com.telmerex.net.imusic.ResponseHeader;

/**
 * 功能: DIY彩铃设置 <br>
 * 
 */
public class CmdCrDiyConfig {
	public static final String	cmdId	= "cr_diy_config";
	public Request				request	= new Request();
	public Response			response= new Response();

	public static class Request extends RequestHeader {
		/**
		 * 结束时间
		 */
		public Long	endTime;
		/**
		 * 彩铃ID
		 */
		public Long	resId;
		/**
		 * 开始时间
		 */
		public Long	startTime;
	}

	public static class Response extends ResponseHeader {
	}
}
