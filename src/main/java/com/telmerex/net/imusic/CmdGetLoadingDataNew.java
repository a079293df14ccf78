/*
 * Defines the newer startup-screen command, in which the request sends a string id and the
 * response reports whether new data exists along with a list of LoadingPic entries.
 */
package com.telmerex.net.imusic;

import java.util.List;

/**
 * 获取开机画面数据
 * 
 * 
 */
public class CmdGetLoadingDataNew {

    public static final String cmdId = "get_loading_data_new";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public String id;
    }

    public static class Response extends ResponseHeader {

        public boolean hasNew;

        public List<LoadingPic> result;
    }

    /**
     * One startup picture entry, which can hold several picture URLs and carries its own date
     * range and location strings.
     */
    public static class LoadingPic {
        public Long id;

        public List<String> picUrl;

        public String content;

        public String startDate;

        public String endDate;

        public String location;
    }
}
