/*
 * Defines the radio-songs command; the request pages by page and size for a string tag id, and the
 * response returns Song entries plus a marker for the next batch.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.Song;

import java.util.List;

/**
 * 电台接口
 * 
 */
public class CmdGetRadioSongs {

    public static final String cmdId = "get_radio_songs";

    public CmdGetRadioSongs.Request request = new CmdGetRadioSongs.Request();

    public CmdGetRadioSongs.Response response = new CmdGetRadioSongs.Response();

    public static class Request extends RequestHeader {

        /**
         * page and size are primitive ints, so they are sent as 0 when left unset.
         */
        public int page;

        public int size;

        public String tag_id;
    }

    public static class Response extends ResponseHeader {

        public List<Song> songlist;

        public String code; // 下一批数据标识

    }

}
