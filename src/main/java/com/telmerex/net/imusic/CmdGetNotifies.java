/*
 * Defines the notification command; the request pages with pageNum and maxRows, and the response
 * returns Notification entries, paging counters and an unread count.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Notification;

import java.util.List;

public class CmdGetNotifies {
    public static final String cmdId = "get_notifies";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {

        public Integer pageNum;

        public Integer maxRows;

    }

    public static class Response extends ResponseHeader {

        public Integer pageNum;

        public Integer totalPage;

        public List<Notification> notifies;

        /**
         * A boxed Integer, so it stays null until it is assigned.
         */
        public Integer unreadCount;

    }

}
