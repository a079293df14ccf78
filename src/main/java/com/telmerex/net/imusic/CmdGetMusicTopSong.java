/*
 * Defines the chart-songs command; the request pages by page and size for the resource resid, and
 * the response can carry a song list and an MV list side by side.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.MVInfo;
import com.telmerex.net.imusic.element.Song;

import java.util.List;

/**
 * 排行榜
 *
 */
public class CmdGetMusicTopSong {

    public static final String cmdId = "get_music_top_songs";

    public CmdGetMusicTopSong.Request request = new CmdGetMusicTopSong.Request();

    public CmdGetMusicTopSong.Response response = new CmdGetMusicTopSong.Response();

    public static class Request extends RequestHeader {

        /**
         * page, size and resid are primitive ints, so any left unset are sent as 0.
         */
        public int page;

        public int size;

        public int resid; //source_id
    }

    public static class Response extends ResponseHeader {

        public List<Song> songlist;
        public List<MVInfo> mvlist;

    }

}
