/*
 * Defines the command that fetches paged music playlists for a resource id; the request carries
 * page, size and resid, and the response returns MusicPlayList entries.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.imusic.element.MusicPlayList;

import java.util.List;

public class CmdGetMusicListBySongId {

    public static final String cmdId = "get_musiclist_by_songid";

    public CmdGetMusicListBySongId.Request request = new CmdGetMusicListBySongId.Request();

    public CmdGetMusicListBySongId.Response response = new CmdGetMusicListBySongId.Response();

    public static class Request extends RequestHeader {

        /**
         * page, size and resid are primitive ints, so any left unset are sent as 0.
         */
        public int page;

        public int size;

        public int resid; //source_id
    }

    public static class Response extends ResponseHeader {

        public List<MusicPlayList> musicPlayListList;

    }

}
