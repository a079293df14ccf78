/*
 * Pairs the "sms_subscribe_local" command id with request and response objects created up front.
 * The request identifies the resource and its parent, sends the operator type in purchaseType, and
 * sends an album id as source. The response returns a DialogElement result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 产品本地化对应的服务器地址和接口并不全在我们平台(我们是告诉运营商，
 * 如果是在我们平台订购的，没有运营商网关，先到我们后端，运营商扣费后，
 * 告诉我们，我们再下放给客户端。)，有的在第三方，如：华数，电子书或者有声读物(阿基米德)。
 *
 */
public class CmdSmsSubscribeLocal {
    /**
     * This id is separate from "sms_subscribe_feedback", even though the request fields here are a
     * subset of that call's fields.
     */
    public static final String cmdId = "sms_subscribe_local";
    public CmdSmsSubscribeLocal.Request request = new Request();
    public CmdSmsSubscribeLocal.Response response = new Response();

    /**
     * 21：成功
     * 22：有待确认但无二次确认的本地化业务
     * 23：有待确认但有二次确认的本地化业务
     * 24：业务处理失败
     */
    public static class Request extends RequestHeader {
        /**
         * 资源ID
         */
        public long resId;
        /**
         * 资源类型
         */
        public int resType;
        /**
         * 所属资源id
         */
        public long parentId;
        /**
         * 订购类型
         * 1:电信业务
         * 2:移动业务
         * 3:联通业务
         * Type.OPERATOR_DX = 1;
         * Type.OPERATOR_YD = 2;
         * Type.OPERATOR_LT = 3;
         */
        public int purchaseType;
        /**
         * source 使用 专辑id
         */
        public String source;
    }

    /**
     * Besides the header, the dialog is the only payload; the status codes 21 to 24 listed above
     * Request are not held in any field of this class.
     */
    public static class Response extends ResponseHeader {
        /**
         * 反馈结果 dialog
         */
        public DialogElement result;
    }
}
