// Stand-in for ExoPlayer r1's AudioTrack: only its errors, which the renderer's listener names (MediaPlayer writes the audio itself).
package com.google.android.exoplayer.audio;

public final class AudioTrack {
    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }
}
