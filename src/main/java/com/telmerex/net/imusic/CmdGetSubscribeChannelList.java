/*
 * Holds the get_subscribe_channel_list command, which sends a loginAccountId and gets the
 * subscribed Channel list back in result; the constructor creates both objects empty for the
 * caller to fill or read.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Channel;

import java.util.List;

public class CmdGetSubscribeChannelList {
    public static final String cmdId = "get_subscribe_channel_list";

    public Request request;
    public Response response;

    public CmdGetSubscribeChannelList() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public long loginAccountId;
    }

    public static class Response extends ResponseHeader {
        //频道列表
        public List<Channel> result;
    }
}
