/*
 * Defines the command that fetches one ring box by parentId and resId and returns a single RingBox
 * in result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.RingBox;

/**
 * 获取铃音盒
 * 
 * 
 */
public class CmdGetRingbox {

    public static final String cmdId = "get_ringbox";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        /**
         * Both ids are primitive longs, so they default to 0.
         */
        public long parentId;

        public long resId;
    }

    public static class Response extends ResponseHeader {

        public RingBox result;

    }

}
