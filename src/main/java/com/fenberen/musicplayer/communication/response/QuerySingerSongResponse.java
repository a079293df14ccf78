/*
 * Response with a song list and a total count; both start empty or zero rather than null.
 */
package com.fenberen.musicplayer.communication.response;

import com.fenberen.musicplayer.communication.BaseResponese;
import com.fenberen.musicplayer.model.MySong;

import java.util.ArrayList;

/**
 * 获取歌曲的信息
 */
public class QuerySingerSongResponse extends BaseResponese {
    public ArrayList<MySong> playList = new ArrayList<>();
    /**
     * Set independently of playList, so it need not equal that list's size.
     */
    public int totalNum = 0;
}
