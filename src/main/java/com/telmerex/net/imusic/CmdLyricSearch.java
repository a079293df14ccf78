/*
 * Holds the lyric_search command, which sends a song name and a singer name and gets back a list
 * of Lyric matches in result.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Lyric;

import java.util.List;

/**
 * 歌词搜索
 */
public class CmdLyricSearch {
    public static final String cmdId = "lyric_search";

    public Request request;
    public Response response;

    public CmdLyricSearch() {
        this.request = new Request();
        this.response = new Response();
    }

    public static class Request extends RequestHeader {
        public String song;//歌曲名
        public String singer;//歌手名
    }

    public static class Response extends ResponseHeader {
        // 歌词列表
        public List<Lyric> result;
    }
}
