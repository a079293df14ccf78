/*
 * Defines the command that lists a radio station's items; the request pages for radioId, and the
 * response returns Ring entries with row and page totals.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Ring;

import java.util.List;

/**
 * 收听电台列表
 * 
 * 
 */
public class CmdGetRadioInfo {

    public static final String cmdId = "get_radio_info";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        /**
         * maxRows and radioId are primitives that default to 0, while page is boxed and stays null
         * until it is set.
         */
        public int maxRows;

        public Integer page;

        public int radioId;
    }

    public static class Response extends ResponseHeader {

        public Integer totalRows;

        public Integer totalPage;

        public Integer pageNum;

        public List<Ring> result;

    }
}
