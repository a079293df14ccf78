// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: the audio track of one sample source; MediaPlayer decodes it, and the renderer's listener hears of the decoder.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    private final ExtractorSampleSource mSource;
    private final Handler mEventHandler;
    private final EventListener mEventListener;

    /** The stream is played as it comes: no DRM session and no key handling. */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
        mSource = source;
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    ExtractorSampleSource getSampleSource() {
        return mSource;
    }

    void notifyDecoderInitialized(final long initializationStartMs) {
        final long now = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                mEventListener.onDecoderInitialized("android.media.MediaPlayer", now, now - initializationStartMs);
            }
        });
    }

    void notifyDecoderInitializationError(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                mEventListener.onDecoderInitializationError(new DecoderInitializationException(message));
            }
        });
    }

    private void post(Runnable event) {
        if (mEventListener == null) {
            return;
        }
        if (mEventHandler != null) {
            mEventHandler.post(event);
        } else {
            event.run();
        }
    }

    public interface EventListener {
        void onAudioTrackInitializationError(AudioTrack.InitializationException error);

        void onAudioTrackWriteError(AudioTrack.WriteException error);

        void onCryptoError(MediaCodec.CryptoException error);

        void onDecoderInitializationError(DecoderInitializationException error);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }
}
