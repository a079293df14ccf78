// Stand-in for ExoPlayer r1's PlayerControl: MediaPlayer-style controls over an ExoPlayer.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {
    private final ExoPlayer mExoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        mExoPlayer = exoPlayer;
    }

    public void start() {
        mExoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return mExoPlayer.getPlayWhenReady();
    }

    public void seekTo(int timeMillis) {
        mExoPlayer.seekTo(timeMillis);
    }

    public int getCurrentPosition() {
        return (int) mExoPlayer.getCurrentPosition();
    }

    /** 0 while the duration is not known. */
    public int getDuration() {
        long duration = mExoPlayer.getDuration();
        return duration < 0 ? 0 : (int) duration;
    }

    public int getBufferPercentage() {
        return mExoPlayer.getBufferedPercentage();
    }

    public int getAudioSessionId() {
        return mExoPlayer.getAudioSessionId();
    }
}
