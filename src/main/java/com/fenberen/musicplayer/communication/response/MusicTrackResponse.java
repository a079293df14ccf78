/*
 * Response holding a list of tracks on top of the BaseResponese fields.
 */
package com.fenberen.musicplayer.communication.response;

import com.fenberen.musicplayer.communication.BaseResponese;
import com.fenberen.musicplayer.model.TrackModel;

import java.util.List;

/**
 * 歌曲
 */
public class MusicTrackResponse extends BaseResponese {
    /**
     * Not initialised, so it stays null until assigned.
     */
    public List<TrackModel> modelList;
}
