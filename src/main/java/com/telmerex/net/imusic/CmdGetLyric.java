/*
 * Defines the lyric command; the request identifies a song by singer name, song name and numeric
 * id, and the response returns the lyric text.
 */
package com.telmerex.net.imusic;

/**
 * 获取歌词接口
 * 
 * 
 */
public class CmdGetLyric {

    public static final String cmdId = "get_lyric";

    public Request request = new Request();

    public Response response = new Response();

    public static class Request extends RequestHeader {
        public String singer_name;

        public String song_name;

        public int song_id;

    }

    public static class Response extends ResponseHeader {
        public String lyric;
    }
}
