// Stand-in for ExoPlayer r1's ExoPlayer (a changed copy that no registry serves): the player is ExoPlayerImpl, which plays through android.media.MediaPlayer.
package com.google.android.exoplayer;

/**
 * Playback states, as the listener is told them: 1 idle, 2 preparing, 3 buffering, 4 ready,
 * 5 ended.
 */
public interface ExoPlayer {

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    /** -1 while the duration is not known. */
    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    int getAudioSessionId();

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl();
        }
    }
}
