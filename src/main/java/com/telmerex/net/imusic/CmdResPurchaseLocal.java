/*
 * Pairs the "res_purchase_local" command id with request and response objects created up front.
 * The request has the same fields as the plain purchase request, but they are primitives, so unset
 * values go out as 0 rather than null. The response returns a DialogElement and an optional
 * resource link.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 2.19. 本地化 支持本地化的广告、计费接口
 * 参数扩展说明：
 * 此参数主要用于本地化及广告的统计，统计接口的部分参数可以从扩展参数中获取和上传。
 * 参数在接口调用getService("config")中已解析，具体参数格式可以参考功能相应接口的说明。
 * <p/>
 * 说明：资源订购本地化，必须通过该接口实现，本地化项目请勿调用资源订购接口。
 */
public class CmdResPurchaseLocal {
    public static final String cmdId = "res_purchase_local";
    public CmdResPurchaseLocal.Request request = new Request();
    public CmdResPurchaseLocal.Response response = new Response();

    /**
     * Unlike CmdResPurchase.Request, this class defines no purchase type constants, so
     * purchaseType takes the 0, 1 or 2 values listed below directly.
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
         * 购买类型
         * 0 普通订购
         * 1 试听订购
         * 2 下载订购
         */
        public int purchaseType;
    }

    public static class Response extends ResponseHeader {
        /**
         * 返回结果
         */
        public DialogElement result;
        /**
         * 本地化电子书下载链接
         */
        public String resUrl;
    }
}
