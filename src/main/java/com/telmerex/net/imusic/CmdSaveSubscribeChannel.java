/*
 * Pairs the "save_subscribe_channel" command id with request and response objects created up
 * front. The request sends an account id and one ids string, and the response returns a list of
 * Channel elements.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Channel;

import java.util.List;

/**
 * 保存用户订阅的频道
 */
public class CmdSaveSubscribeChannel {
    public static final String cmdId = "save_subscribe_channel";
    public CmdSaveSubscribeChannel.Request request = new Request();
    public CmdSaveSubscribeChannel.Response response = new Response();

    public static class Request extends RequestHeader {
        public long loginAccountId;
        /**
         * This is a single String rather than a list, so several channel ids have to be packed
         * into it.
         */
        public String ids;
    }

    public static class Response extends ResponseHeader {
        public List<Channel> result;
    }
}
