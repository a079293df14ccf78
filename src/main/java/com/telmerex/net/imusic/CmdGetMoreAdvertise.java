/*
 * Defines the command that fetches the advertisement configuration for the discover section; the
 * request adds nothing to its header, and the response returns Advertise entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Advertise;

import java.util.List;

/**
 * 获取更多精彩(发现)，广告配置
 *
 */
public class CmdGetMoreAdvertise {

    public static final String cmdId = "get_more_advertise";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
    }

    public static class Response extends ResponseHeader {
        public List<Advertise> result;
    }
}
