// Stand-in for ExoPlayer r1's ExoPlaybackException: why playback stopped.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
