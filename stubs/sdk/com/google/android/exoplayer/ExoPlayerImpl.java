// Stand-in for ExoPlayer r1's player: plays the URI of its audio renderer through android.media.MediaPlayer and tells its listeners the playback states, buffering and errors.
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;
    private static final long UNKNOWN_TIME = -1;

    /** Listeners hear of everything on the thread that made the player. */
    private final Handler mEventHandler;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private MediaCodecAudioTrackRenderer mRenderer;
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenReady;
    private int mPlaybackState = STATE_IDLE;
    private int mBufferedPercentage;
    private long mPendingSeekMs;
    private long mPrepareStartMs;

    ExoPlayerImpl() {
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void prepare(TrackRenderer... renderers) {
        releaseMediaPlayer();
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecAudioTrackRenderer) {
                mRenderer = (MediaCodecAudioTrackRenderer) renderer;
            }
        }
        ExtractorSampleSource source = mRenderer.getSampleSource();
        String scheme = source.getUri().getScheme();
        // Only a stream read over the network fills its buffer bit by bit.
        mBufferedPercentage = "http".equals(scheme) || "https".equals(scheme) ? 0 : 100;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mPrepareStartMs = SystemClock.elapsedRealtime();
        setPlaybackState(STATE_PREPARING);
        try {
            mMediaPlayer.setDataSource(source.getContext(), source.getUri(), source.getDataSource().getRequestHeaders());
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail("cannot open " + source.getUri(), e, false);
        }
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mPrepared && mPlaybackState != STATE_ENDED) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }
        notifyPlayerStateChanged();
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public synchronized int getPlaybackState() {
        return mPlaybackState;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        if (!mPrepared) {
            mPendingSeekMs = positionMs;
            return;
        }
        mMediaPlayer.seekTo((int) positionMs);
        if (mPlaybackState == STATE_ENDED) {
            if (mPlayWhenReady) {
                mMediaPlayer.start();
            }
            setPlaybackState(STATE_READY);
        }
    }

    @Override
    public synchronized void stop() {
        releaseMediaPlayer();
        mPendingSeekMs = 0;
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public synchronized void release() {
        stop();
        mListeners.clear();
    }

    @Override
    public synchronized long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mPendingSeekMs;
    }

    @Override
    public synchronized int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    @Override
    public synchronized int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mPrepared = true;
        mRenderer.notifyDecoderInitialized(mPrepareStartMs);
        if (mPendingSeekMs > 0) {
            mp.seekTo((int) mPendingSeekMs);
        }
        mPendingSeekMs = 0;
        if (mPlayWhenReady) {
            mp.start();
        }
        setPlaybackState(STATE_READY);
    }

    @Override
    public synchronized void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mMediaPlayer) {
            mBufferedPercentage = percent;
        }
    }

    @Override
    public synchronized boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == mMediaPlayer) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlaybackState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlaybackState(STATE_READY);
            }
        }
        return false;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp == mMediaPlayer) {
            setPlaybackState(STATE_ENDED);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mMediaPlayer) {
            boolean decoding = extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
            fail("MediaPlayer error " + what + ", " + extra, null, decoding);
        }
        return true;
    }

    /**
     * Stops, and tells the listeners why. A stream that could not be decoded goes to the
     * renderer's listener; any other failure has its HTTP status checked by the data source.
     */
    private void fail(String message, Exception cause, boolean decoding) {
        ExtractorSampleSource source = mRenderer.getSampleSource();
        releaseMediaPlayer();
        final ExoPlaybackException error = new ExoPlaybackException(message, cause);
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerError(error);
                }
            }
        });
        setPlaybackState(STATE_IDLE);
        if (decoding) {
            mRenderer.notifyDecoderInitializationError(message);
        } else {
            source.getDataSource().checkHttpStatus(source.getUri());
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    private void setPlaybackState(int playbackState) {
        if (mPlaybackState != playbackState) {
            mPlaybackState = playbackState;
            notifyPlayerStateChanged();
        }
    }

    private void notifyPlayerStateChanged() {
        final boolean playWhenReady = mPlayWhenReady;
        final int playbackState = mPlaybackState;
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
