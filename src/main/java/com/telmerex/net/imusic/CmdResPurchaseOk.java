/*
 * Pairs the "res_purchase_ok" command id with request and response objects created up front. The
 * request has the same fields and purchase type constants as CmdResPurchase.Request. The response
 * adds one resUrl string beside the shared header, and it stays null until the response is filled.
 */
package com.telmerex.net.imusic;

/**
 * 计费订购完成接口
 * 说明：该接口配合自由下载使用，调用res_purchase订购完成后，
 * 将下载地址等信息返回，终端可以进行本地存储等工作
 */
public class CmdResPurchaseOk {
    public static final String cmdId = "res_purchase_ok";
    public CmdResPurchaseOk.Request request = new Request();
    public CmdResPurchaseOk.Response response = new Response();

    public static class Request extends RequestHeader {
        public static final int PURCHASE_TYPE_NONE = 0;
        public static final int PURCHASE_TYPE_PRE_LISTEN = 1;
        public static final int PURCHASE_TYPE_DOWNLOAD = 2;
        /**
         * 资源ID
         */
        public Long resId;
        /**
         * 资源类型
         */
        public Integer resType;
        /**
         * 所属资源id
         */
        public long parentId;
        /**
         * 购买类型
         * 0 普通订购
         * 1 试听订购
         * 2 下载订购
         */
        public Integer purchaseType;
    }

    public static class Response extends ResponseHeader {
        public String resUrl;
    }
}
