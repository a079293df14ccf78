/*
 * Pairs the "subscribe_product_feedback" command id with request and response objects created up
 * front. The request sends the product id and pay type as strings. As with CmdSubscribeProduct,
 * the response returns a DialogElement result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

public class CmdSubscribeProductFeedback {

    /**
     * 接口标识：subscribe_product_feedback
     * 接口描述：产品订购信息反馈
     * 说明：客户端通过异步调用产品计费结果查询接口，最终的订购结果依赖服务器返回的订购结果
     */
    public static final String cmdId = "subscribe_product_feedback";
    public CmdSubscribeProductFeedback.Request request=new Request();
    public CmdSubscribeProductFeedback.Response response=new Response();
    public static class Request extends RequestHeader
    {
        public String productId;
        public String payType;
    }
    public static class Response extends ResponseHeader
    {
        public DialogElement result;
    }

}
