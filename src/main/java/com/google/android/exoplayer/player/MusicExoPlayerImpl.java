/*
 * Wraps an ExoPlayer instance behind a MediaPlayer-like API for streaming one audio URL, with
 * listener interfaces that mirror MediaPlayer's callbacks. Each play() call builds a fresh player:
 * an extractor sample source that caches into the app's external data directory feeds a single
 * MediaCodec audio renderer, and ExoPlayer state changes are turned into prepared and completion
 * callbacks. A static list of recent URLs records HTTP failures, so repeated bad responses either
 * skip to the next track through MusicPlayManager or stop playback. A background handler thread
 * polls once a second to report buffering and to pause or resume playback by network state, which
 * it shares with ExtractorSampleSource through static flags.
 */
package com.google.android.exoplayer.player;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicExoPlayerImpl
{
    /**
     * Maps ExoPlayer playback-state integers to names, used only in log output; every constructor
     * call rewrites the same five keys in this shared static map.
     */
    private static final SparseArray<String> EXO_PLAYER_STATES = new SparseArray(5);
    private static final String TAG = "MusicExoPlayerImpl";
    /**
     * Shared by all instances: the most recent URLs passed to play(), newest at index 0, capped at
     * five entries; an entry's status becomes 1 when an HTTP error callback arrives while its URL
     * is current.
     */
    private static ArrayList internalPlayList;
    private Equalizer mEqualizer;
    /**
     * Limit for the failure counter in onHttpRequestMedia, and also the maximum length of
     * internalPlayList.
     */
    private static final int MAX_CONTINUE_PLAYERROR_NUMBER = 5;
    private static final String USER_AGENT = "Android";
    public Context mcontext;
    private String cacheMusicPath;
    private String mediaUrl;
    /**
     * Set to 0 by play() and release(), 3 by start() or a buffering/ready callback, 4 by pause(),
     * 5 by stop() or reset(), and 9 on end; the monitor handler checks for 4 before forcing
     * playback back on.
     */
    private int playerstatus;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    /**
     * Always this; lets the anonymous listeners hand the outer instance to the registered
     * callbacks.
     */
    private MusicExoPlayerImpl mepimpl;
    private final NetworkUtil.NetworkConnectivityChangeListener networkstatelistener;
    private ExoPlayer.Listener mExoPlayerListener;
    private MediaCodecAudioTrackRenderer.EventListener mMediaCodecAudioTrackRendererEventListener;
    private BandwidthMeter.EventListener httpEventListener;
    private PlayerMonitorHandler monitorHandler;
    private HandlerThread playerMoniterThread;
    public ExoPlayer mPlayer;
    public PlayerControl playerControl;
    public Handler mHandler;
    public boolean loop;
    public int audioStreamTyp;

    /**
     * Each allocator segment is 65,536 bytes; 160 segments give the sample source a buffer target
     * of 10,485,760 bytes (10 MiB).
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;

    static
    {
        internalPlayList = new ArrayList();
    }

    public MusicExoPlayerImpl(Context context)
    {
        EXO_PLAYER_STATES.put(3, "STATE_BUFFERING");
        EXO_PLAYER_STATES.put(5, "STATE_ENDED");
        EXO_PLAYER_STATES.put(1, "STATE_IDLE");
        EXO_PLAYER_STATES.put(2, "STATE_PREPARING");
        EXO_PLAYER_STATES.put(4, "STATE_READY");
        this.mExoPlayerListener = new ExoPlayer.Listener()
        {
            public void onPlayWhenReadyCommitted()
            {
                Log.d("MusicExoPlayerImpl", "onPlayWhenReadyCommited");
            }

            // Every playback failure reaches the error listener as MEDIA_ERROR_UNKNOWN with extra
            // 0; the exception itself is neither passed on nor logged.
            public void onPlayerError(ExoPlaybackException error)
            {
                Log.e("MusicExoPlayerImpl", "onPlayerError");
                if (null != errorListener)
                    errorListener.onError(mepimpl, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

            public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
            {
                Log.d("MusicExoPlayerImpl", "onPlayerStateChanged: " + playWhenReady + ",--" + MusicExoPlayerImpl.EXO_PLAYER_STATES.get(playbackState));
                // Transitions while playWhenReady is false are only logged. Both buffering (3) and
                // ready (4) fire onPrepared, so a listener can receive it several times per track,
                // for example after each rebuffer.
                if (playWhenReady)
                {
                    if ((playbackState == 3) || (playbackState == 4))
                    {
                        playerstatus = 3;
                        if (null != preparedListener)
                            preparedListener.onPrepared(mepimpl);
                    }
                    else if (playbackState == 5)
                    {
                        // The ended state (5) reports completion once playback reaches the end of
                        // the source.
                        playerstatus = 9;
                        if (null != completionListener)
                            completionListener.onCompletion(mepimpl);
                    }


                }
            }
        };
        this.mMediaCodecAudioTrackRendererEventListener = new MediaCodecAudioTrackRenderer.EventListener()
        {
            public void onAudioTrackInitializationError(AudioTrack.InitializationException error)
            {
                Log.d("MusicExoPlayerImpl", "onAudioTrackInitializationError");
            }

            public void onAudioTrackWriteError(AudioTrack.WriteException error)
            {
                Log.d("MusicExoPlayerImpl", "onAudioTrackWriteError");
            }

            public void onCryptoError(MediaCodec.CryptoException error)
            {
                Log.d("MusicExoPlayerImpl", "onCryptoError");
            }

            public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException error)
            {
                Log.d("MusicExoPlayerImpl", "onDecoderInitializationError");
            }

            public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs)
            {
                Log.d("MusicExoPlayerImpl", "onDecoderInitialized %s," + decoderName + ", " + elapsedRealtimeMs + ", " + initializationDurationMs);
            }
        };
        this.httpEventListener = new BandwidthMeter.EventListener()
        {
            public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate)
            {
                Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl elapsedMs=" + elapsedMs + ",bytes=" + bytes + ",bitrateEstimate=" + bitrateEstimate);
            }

            public void onHttpRequestMedia(int responseCode)
            {
                // Starts at 1, so with N failed entries in the history the counter ends at N + 1.
                // One failed entry gives 2, which skips to the next track when the play manager
                // holds more than one item; four failed entries give 5, which stops playback and
                // raises isHttpResourceError.
                int continue404error = 1;
                if (MusicExoPlayerImpl.internalPlayList != null)
                {
                    int index;
                    // mark every entry of the current url as failed
                    for (index = 0; index < MusicExoPlayerImpl.internalPlayList.size(); index++)
                    {
                        MusicExoPlayerImpl.InternalPlayModel playModel = (MusicExoPlayerImpl.InternalPlayModel) MusicExoPlayerImpl.internalPlayList.get(index);
                        if ((playModel != null) && (playModel.url != null) && (playModel.url.equals(mediaUrl)))
                        {
                            playModel.status = 1;
                            MusicExoPlayerImpl.internalPlayList.set(index, playModel);
                        }
                    }
                    // Second pass counts every failed entry, not only the current URL, so failures
                    // from earlier tracks still in the five-entry history add to the total.
                    index = 0;
                    while (index < MusicExoPlayerImpl.internalPlayList.size())
                    {
                        InternalPlayModel failedModel = (InternalPlayModel) MusicExoPlayerImpl.internalPlayList.get(index);
                        if ((failedModel != null) && (failedModel.status == 1))
                            continue404error++;
                        index++;
                    }
                }
                // Exceptions from the play manager are printed and swallowed so this callback
                // always returns normally.
                try
                {
                    if ((MusicPlayManager.getInstance(mcontext).getPlayList().size() > 1) && (continue404error < MAX_CONTINUE_PLAYERROR_NUMBER))
                    {
                        MusicPlayManager.getInstance(mcontext).playNext(false, false);
                    }
                    else if (continue404error >= MAX_CONTINUE_PLAYERROR_NUMBER)
                    {
                        MusicExoPlayerImpl.this.stop();
                        ExtractorSampleSource.isHttpResourceError = true;
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl onHttpRequestMedia responseCode=" + responseCode + ",continue404error=" + continue404error + ",=" + MusicExoPlayerImpl.internalPlayList.size());
            }
        };
        this.playerControl = null;
        this.mPlayer = null;
        this.mHandler = null;
        this.loop = false;
        this.audioStreamTyp = 0;
        this.cacheMusicPath = null;
        this.mediaUrl = null;
        this.playerstatus = 0;
        this.mepimpl = this;
        // Copies connectivity into a static flag read by seekTo and the monitor handler; it is
        // registered each time play() runs.
        this.networkstatelistener = new NetworkUtil.NetworkConnectivityChangeListener()
        {
            public void networkConnectivityChange(boolean connected)
            {
                ExtractorSampleSource.isNetStateOK = connected;
            }
        };
        this.mcontext = context;
    }

    /**
     * Created lazily on first use; that first call also creates and starts the monitor thread.
     */
    private PlayerMonitorHandler getMonitorHandler()
    {
        if (this.monitorHandler == null)
            this.monitorHandler = new PlayerMonitorHandler(getPlayerMoniterThreadLooper());
        return this.monitorHandler;
    }

    /**
     * Creates the HandlerThread on first use and starts it if it is not alive;
     * HandlerThread.getLooper waits for a started thread to prepare its looper, so the handler
     * gets a usable looper.
     */
    private Looper getPlayerMoniterThreadLooper()
    {
        if (this.playerMoniterThread == null)
            this.playerMoniterThread = new HandlerThread("exoplayer_moniter");
        if (!this.playerMoniterThread.isAlive())
            this.playerMoniterThread.start();
        return this.playerMoniterThread.getLooper();
    }

    /**
     * Deletes only regular files directly inside the directory; subdirectories and their contents
     * stay. A missing path, a non-directory, or a null or empty listing does nothing.
     */
    public static void cleanCache(String cacheMusicPath)
    {
        File dir = new File(cacheMusicPath);
        if ((dir.exists()) && (dir.isDirectory()))
        {
            File[] childFiles = dir.listFiles();
            if ((childFiles != null) && (childFiles.length > 0))
            {
                int count = childFiles.length;
                for (int j = 0; j < count; j++)
                {
                    File child = childFiles[j];
                    if (child.isFile())
                        child.delete();
                }
            }
        }
    }

    /**
     * These delegates need play() to have run first, because playerControl stays null until then.
     */
    public int getAudioSessionId()
    {
        return this.playerControl.getAudioSessionId();
    }

    public int getBufferPercentage()
    {
        return this.playerControl.getBufferPercentage();
    }

    public int getCurrentPosition()
    {
        return this.playerControl.getCurrentPosition();
    }

    public int getDuration()
    {
        return this.playerControl.getDuration();
    }

    public Equalizer getmEqualizer()
    {
        return this.mEqualizer;
    }

    public boolean isLooping()
    {
        return this.loop;
    }

    public boolean isPlaying()
    {
        return this.playerControl.isPlaying();
    }

    /**
     * Status 4 tells the monitor handler not to switch playWhenReady back on, so a pause sticks
     * across its once-a-second ticks.
     */
    public void pause()
    {
        this.playerControl.pause();
        this.playerstatus = 4;
    }

    public void play(String url)
    {
        // The no-argument Handler binds to the calling thread's looper, so play() must be called
        // on a thread that has one; bandwidth and renderer events are delivered through it.
        mHandler = new Handler();
        // The previous player is released first; any failure is printed so a new player is still
        // built.
        if (mPlayer != null)
            try
            {
                mPlayer.release();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        // One renderer slot, matching the single audio renderer passed to prepare() below.
        mPlayer = ExoPlayer.Factory.newInstance(1);
        NetworkUtil.registNetworkConnectivityChangeListener(this.mcontext, this.networkstatelistener);
        this.cacheMusicPath = (FileUtils.getExternalStoragePath(this.mcontext) + "/Android/data/" + this.mcontext.getPackageName() + "/");
        Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl android.os.Build.VERSION.SDK_INT=" + Util.SDK_INT);
        Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl sdcard cacheMusicPath=" + this.cacheMusicPath);
        // Moving to a different URL wipes cached files left by the previous track; the first play
        // (mediaUrl still null) and replaying the same URL keep them.
        if ((this.mediaUrl != null) && (url != null) && (!this.mediaUrl.equals(url)))
            cleanCache(this.cacheMusicPath);
        this.mediaUrl = url;
        // Cleared for each new track so the monitor handler resumes its checks after an earlier
        // HTTP failure limit.
        ExtractorSampleSource.isHttpResourceError = false;
        // The new URL goes to the front with status 0; when the list grows to six, index 5 is
        // dropped, keeping the five newest.
        InternalPlayModel playModel = new InternalPlayModel(this.mediaUrl, 0);
        internalPlayList.add(0, playModel);
        if ((internalPlayList != null) && (internalPlayList.size() > MAX_CONTINUE_PLAYERROR_NUMBER))
            internalPlayList.remove(MAX_CONTINUE_PLAYERROR_NUMBER);
        this.mPlayer.addListener(this.mExoPlayerListener);
        this.playerControl = new PlayerControl(this.mPlayer);
        Log.d("MusicExoPlayerImpl", "MusicExoPlayerImpl url=" + url);
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(this.mHandler, this.httpEventListener);
        DefaultUriDataSource mediaDataSource = new DefaultUriDataSource(this.mcontext, bandwidthMeter, "Android");
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(this.mcontext, this.cacheMusicPath, Uri.parse(url), mediaDataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true, this.mHandler, this.mMediaCodecAudioTrackRendererEventListener);
        TrackRenderer[] renderers = new TrackRenderer[1];
        renderers[0] = audioRenderer;
        // Reset before prepare so the state-change listener is what moves it to 3 once buffering
        // or ready is reached.
        this.playerstatus = 0;
        this.mPlayer.prepare(renderers);
        // Playback starts as soon as the player is ready, which is what triggers onPrepared.
        this.mPlayer.setPlayWhenReady(true);
        // Kicks off the monitor loop; repeated calls don't stack ticks because handleMessage
        // removes pending messages before reposting.
        getMonitorHandler().sendEmptyMessage(0);
    }

    /**
     * Does nothing: setDataSource already prepares and starts playback, so MediaPlayer-style
     * callers can call this harmlessly.
     */
    public void prepare()
    {
    }

    /**
     * Releases the player but keeps the reference; the next play() calls release on it again
     * inside its try block.
     */
    public void release()
    {
        if (this.mPlayer != null)
        {
            this.mPlayer.release();
        }
        this.playerstatus = 0;
    }

    /**
     * Only stops a player that is currently playing; a paused or idle player is left as is and its
     * status unchanged.
     */
    public void reset()
    {
        if ((this.playerControl != null) && (this.playerControl.isPlaying()))
        {
            this.mPlayer.stop();
            this.playerstatus = 5;
        }
    }

    public void seekTo(int timeMillis)
    {
        // A backward seek is refused with a toast when offline and the track is not fully
        // buffered; every other seek is passed straight to the player.
        if ((this.playerControl.getBufferPercentage() < 100) && (timeMillis < this.playerControl.getCurrentPosition()) && (!ExtractorSampleSource.isNetStateOK))
            AppUtils.showToast(this.mcontext, "音乐未缓存完成，请检查网络！");
        else
        {
            this.playerControl.seekTo(timeMillis);
            // The seek-complete callback fires right after the seek is requested, not when the
            // player finishes seeking.
            if (this.seekCompleteListener != null)
                this.seekCompleteListener.onSeekComplete(this.mepimpl);
        }
    }

    public void setAudioStreamType(int type)
    {
        this.audioStreamTyp = type;
    }

    /**
     * Starts loading and playing at once through play(), unlike MediaPlayer where prepare and
     * start come later.
     */
    public void setDataSource(String url)
    {
        play(url);
    }

    public void setLooping(boolean loop)
    {
        this.loop = loop;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener)
    {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener)
    {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(OnErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener)
    {
        this.preparedListener = preparedListener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener)
    {
        this.seekCompleteListener = seekCompleteListener;
    }

    public void setmEqualizer(Equalizer equalizer)
    {
        this.mEqualizer = equalizer;
    }

    public void start()
    {
        this.playerControl.start();
        this.playerstatus = 3;
    }

    /**
     * Stops without releasing; a later play() releases this player and builds a new one.
     */
    public void stop()
    {
        System.out.println("===>>>MusicExoPlayerImpl stop...");
        if (this.mPlayer != null)
        {
            this.mPlayer.stop();
        }
        this.playerstatus = 5;
    }

    public static abstract interface OnErrorListener
    {
        public abstract boolean onError(MusicExoPlayerImpl player, int what, int extra);
    }

    /**
     * Non-static inner class, so each entry also holds a reference to the instance that created it
     * while it stays in the shared list.
     */
    private class InternalPlayModel
    {
        public String url;
        public int status;

        public InternalPlayModel(String url, int status)
        {
            this.url = url;
            this.status = status;
        }
    }

    public static abstract interface OnBufferingUpdateListener
    {
        public abstract void onBufferingUpdate(MusicExoPlayerImpl player, int percent);
    }

    public static abstract interface OnCompletionListener
    {
        public abstract void onCompletion(MusicExoPlayerImpl player);
    }

    public static abstract interface OnPreparedListener
    {
        public abstract void onPrepared(MusicExoPlayerImpl player);
    }

    public static abstract interface OnSeekCompleteListener
    {
        public abstract void onSeekComplete(MusicExoPlayerImpl player);
    }

    /**
     * Runs on the monitor thread and re-sends itself every second, reporting buffer progress and
     * steering playWhenReady by network state.
     */
    private class PlayerMonitorHandler extends Handler
    {
        public PlayerMonitorHandler(Looper looper)
        {
            super(looper);
            System.out.println("===>>>exoplayerMonitorHandler created...");
        }

        public void handleMessage(Message msg)
        {
            // Reports buffer percentage on every tick in any state; getBufferPercentage relies on
            // playerControl already being set by play().
            if (MusicExoPlayerImpl.this.bufferingUpdateListener != null)
                MusicExoPlayerImpl.this.bufferingUpdateListener.onBufferingUpdate(MusicExoPlayerImpl.this.mepimpl, MusicExoPlayerImpl.this.mepimpl.getBufferPercentage());
            try
            {
                // Skipped once the HTTP failure limit is hit, and only acts in the ready state
                // (4). Offline example: duration 200,000 ms at 50% buffered gives a buffered end
                // of 100,000 ms; at position 98,000 ms, 98,000 + 3,000 exceeds it, so playback
                // pauses about three seconds before running out.
                if (!ExtractorSampleSource.isHttpResourceError)
                    if ((MusicExoPlayerImpl.this.mPlayer != null) && (MusicExoPlayerImpl.this.mPlayer.getPlaybackState() == 4))
                    {
                        // offline and about to run past the buffered data: pause until more is available
                        if ((!ExtractorSampleSource.isNetStateOK) && (MusicExoPlayerImpl.this.mPlayer.getBufferedPercentage() < 100) && (MusicExoPlayerImpl.this.mPlayer.getCurrentPosition() + 3000L > MusicExoPlayerImpl.this.mPlayer.getDuration() * MusicExoPlayerImpl.this.mPlayer.getBufferedPercentage() / 100L) && (MusicExoPlayerImpl.this.mPlayer.getPlayWhenReady()))
                            MusicExoPlayerImpl.this.mPlayer.setPlayWhenReady(false);
                        // Turns playWhenReady back on whenever the last status change was not
                        // pause().
                        if ((MusicExoPlayerImpl.this.playerstatus != 4) && (!MusicExoPlayerImpl.this.mPlayer.getPlayWhenReady()))
                            MusicExoPlayerImpl.this.mPlayer.setPlayWhenReady(true);
                    }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            // Removing pending ticks before reposting keeps at most one queued message, holding
            // the loop to one tick per second.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 1000L);
        }
    }
}
