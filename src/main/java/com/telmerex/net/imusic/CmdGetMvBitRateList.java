/*
 * Defines the command that fetches MV bit-rate options for a resource; the request identifies the
 * resource by source, ids and purchase type, and the response returns one DialogElement.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.DialogElement;

/**
 * 获取mv列表服务接口
 */
public class CmdGetMvBitRateList {
    public static final String cmdId = "get_mv_bit_rate_list";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public String source;

        public long resId;
        
        public long parentId;
        
        public int purchaseType;
    }

    public static class Response extends ResponseHeader {

        public DialogElement result;
    }
}
