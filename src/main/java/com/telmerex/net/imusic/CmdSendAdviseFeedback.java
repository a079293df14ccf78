/*
 * Pairs the "send_advise_feedback" command id with request and response objects created up front.
 * The request sends feedback and replyId integers, and the response has only the header.
 */
package com.telmerex.net.imusic;

/**
 * 4.3. 意见反馈回复
 * 
 */
public class CmdSendAdviseFeedback {
	public static final String cmdId = "send_advise_feedback";
	public CmdSendAdviseFeedback.Request request=new Request();
	public CmdSendAdviseFeedback.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public Integer feedback;
		public Integer replyId;
	}
	public static class Response extends ResponseHeader
	{
	}
}
