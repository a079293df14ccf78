/*
 * Pairs the "res_purchase" command id with one request and one response object. Both are created
 * when the holder is built, so callers can fill request fields and read the response without null
 * checks. The request names the resource to buy and a purchase type, and the response adds nothing
 * to the shared response header.
 */
package com.telmerex.net.imusic;

/**
 * 2.3. 计费订购
 * 用户订购的业务类型有普通下載、付费渠道下載、专辑打包下載三种方式。调用此接口会提交服务端介入
 * 计费，执行计费失败后，根据client的调用，删除相应的下载记录。
 * 终端调用此接口计费成功后，如果返回的是ring，且资源信息中无下载地址，则说明为到达运营商业务平台
 * 计费。提示用户稍后会收到短信，短信里会有下载地址。如果有下载地址信息则自动下载后重试次数：无延迟
 * ，若再次返回失败，则删除下载记录，做下载失败处理。
 * 当订购失败时，server端会提示具体原因。
 * 终端必须要有订购排队机制，即如果正在订购，则必须等返回后才能再次发起订购操作
 */
public class CmdResPurchase {
    public static final String cmdId = "res_purchase";
    public CmdResPurchase.Request request = new Request();
    public CmdResPurchase.Response response = new Response();

    public static class Request extends RequestHeader {
        /**
         * The three PURCHASE_TYPE constants give names to the 0, 1 and 2 values listed on
         * purchaseType below.
         */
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

    }
}
