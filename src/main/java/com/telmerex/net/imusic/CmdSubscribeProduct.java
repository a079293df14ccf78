/*
 * Pairs the "subscribe_product" command id with request and response objects created up front. The
 * request carries a product id, a price id and a source channel, and the response returns a
 * DialogElement.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 产品订购
 *
 */
public class CmdSubscribeProduct {
	public static final String cmdId = "subscribe_product";
	public CmdSubscribeProduct.Request request=new Request();
	public CmdSubscribeProduct.Response response=new Response();
	public static class Request extends RequestHeader
	{
		public String productId;
		public Integer priceId;
		public String source; //投放渠道
	}
	public static class Response extends ResponseHeader
	{
		public DialogElement result;
	}
}
