/*
 * Response that wraps a single PlayModel on top of the BaseResponese fields.
 */
package com.fenberen.musicplayer.communication.response;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.musicplayer.communication.BaseResponese;

/**
 * 播放模型
 */
public class PlayModelResponse extends BaseResponese {
    /**
     * Null until assigned.
     */
    public PlayModel playModel;
}
