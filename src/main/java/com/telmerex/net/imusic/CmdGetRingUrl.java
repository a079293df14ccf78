/*
 * Defines the command that fetches a playable ring URL; the request identifies the track by ids,
 * names, kbps and type, and the response returns the identifying ids, a Flag and a nested
 * RingInfo.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Flag;

/**
 * 获取铃音url
 * 
 * 
 */
public class CmdGetRingUrl {

    public static final String cmdId = "get_ring_url";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public Long resId;

        public String singer;

        public String song;

        public Long albumId;

        public Long singerId;

        public long parentId;

        public int kbps;

        public Integer type;

    }

    public static class Response extends ResponseHeader {

        public String singger;

        public String songer;

        public Long albumId;

        public Long singerId;

        public Long parentId;

        public Flag flag;

        public RingInfo result;

    }

    /**
     * Response.result uses this nested class, which is separate from the element-package RingInfo
     * imported by CmdGetRing; it holds the URL, the file size as a string and the play time as an
     * int.
     */
    public static class RingInfo {

        public String url;

        public String fileSize;

        public int playTime;
    }

}
