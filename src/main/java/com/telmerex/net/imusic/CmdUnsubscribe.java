/*
 * Pairs the "unsubscribe" command id with request and response objects created up front. The
 * request sends one purchaseId, and the response has only the header.
 */
package com.telmerex.net.imusic;

/**
 * 接口描述：退订业务，包含包月和流量包。
 */
public class CmdUnsubscribe {
	public static final String cmdId = "unsubscribe";
	public CmdUnsubscribe.Request request=new Request();
	public CmdUnsubscribe.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public long purchaseId; //订购的业务列表项中的ID,从统计中获取该数值
	}
	public static class Response extends ResponseHeader
	{
	}
}
