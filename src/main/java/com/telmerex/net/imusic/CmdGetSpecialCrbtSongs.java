/*
 * Holds the get_special_crbt_songs command: the request names a catalog and a page using primitive
 * ints that hold 0 until set, and the response returns that page's Song list in songlist.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Song;

import java.util.List;

/**
 * 获取某条彩铃的所有歌曲
 */
public class CmdGetSpecialCrbtSongs {
    public static final String cmdId = "get_special_crbt_songs";

    public Request request;
    public Response response;

    public CmdGetSpecialCrbtSongs() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public int catalogId;
        public int page;
        public int size;
    }

    public static class Response extends ResponseHeader {
        public List<Song> songlist;
    }
}
