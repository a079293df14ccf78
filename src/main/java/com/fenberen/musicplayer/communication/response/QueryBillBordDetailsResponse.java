/*
 * Response for one billboard: its song list plus descriptive strings such as title, creator and
 * counts, and a favourite flag.
 */
package com.fenberen.musicplayer.communication.response;

import com.fenberen.musicplayer.communication.BaseResponese;
import com.fenberen.musicplayer.model.MySong;

import java.util.ArrayList;

public class QueryBillBordDetailsResponse extends BaseResponese {
    /**
     * Starts empty rather than null, so callers can iterate it before any song is added.
     */
    public ArrayList<MySong> playList = new ArrayList<>();
    public String radioId;
    public String type;
    public String title;
    public String annotation;
    public String image;
    public String creator;
    public String praiseCount;
    public String singer;
    public String listenCount;
    public String info;
    /**
     * An int flag starting at 0, while the other descriptive fields are strings left null.
     */
    public int isFav = 0;
}
