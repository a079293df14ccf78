/*
 * Defines the command that fetches the radio tags for a catalog and returns them as RadioTags
 * entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.RadioTags;

import java.util.List;

/**
 * 电台接口
 * 
 */
public class CmdGetRadioTags {
    public static final String cmdId = "get_radio_tags";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        /**
         * A preset catalog id that is sent unless the caller overrides it.
         */
        public int catalogId = 63258565;
    }

    public static class Response extends ResponseHeader {

        public List<RadioTags> data;
    }
}
