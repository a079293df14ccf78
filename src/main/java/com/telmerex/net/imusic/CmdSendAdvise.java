/*
 * Pairs the "send_advise" command id with request and response objects created up front. The
 * request carries an advise kind and free text content, and the response has only the shared
 * header.
 */
package com.telmerex.net.imusic;

/**
 * 4.2. 意见反馈接口
 * 
 */
public class CmdSendAdvise {
	public static final String cmdId = "send_advise";
	public CmdSendAdvise.Request request=new Request();
	public CmdSendAdvise.Response response=new Response();
	public static class Request extends RequestHeader
	{
		/**
         * AdviseType.ADVISE_TYPE_BUG,
         * AdviseType.ADVISE_TYPE_ADVISE
         */
		public Integer adviseId;
		public String content;
	}
	public static class Response extends ResponseHeader
	{
		
	}
}
