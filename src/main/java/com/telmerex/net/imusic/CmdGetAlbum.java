/*
 * Declares get_album: the request identifies an album by resId, albumName and parentId, and the
 * response returns a single Album result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Album;

public class CmdGetAlbum {
    public static final String cmdId = "get_album";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {

        public Long resId;

        public String albumName;
        public long parentId;
	}

    public static class Response extends ResponseHeader {

        public Album result;

	}
}
