/*
 * A compact player view for ring tones: it shows title, singer, elapsed and total time, a progress
 * bar and a play/pause button, and wraps a MediaPlayer. playColorRing asks the network layer for a
 * stream URL, then playUrl/play build a fresh player and prepare it asynchronously. onPrepared
 * starts playback only while this instance's preference flag is still true, and start requests
 * audio focus first. Once per second a handler message refreshes the time display while playing.
 * When one ring completes the player stops and, in ring-box mode, the next ring in the list is
 * played; repeated errors release the player and show a warning.
 */
package com.fenberen.musicplayer.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingUrl;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.musicplayer.R;

import java.io.IOException;
import java.util.UUID;

public class CRPlayer extends LinearLayout implements View.OnClickListener {
    private TextView songName;
    private TextView singer;
    private TextView currTime;
    private TextView totalTime;
    public ImageView mediaController;
    private ProgressBar progress;
    private TextView message;
    private ProgressBar loadProgress;

    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Message code for the once-per-second time refresh posted to crHander.
     */
    private final int UPDATE_TIME = 1;
    /**
     * Set when a track finishes so start knows the stopped player must be prepared again before it
     * can play.
     */
    private boolean isPlayComplemented = false;
    private boolean isPlayErrored = false;
    /**
     * Counts errors for the current player; initMediaPlayer resets it to 0 for each new source.
     */
    private int errorCount = 0;

    // 铃音盒子
    private RingBox ringBox;
    /**
     * Index into ringBox.colorRingList of the ring now playing; only meaningful while
     * isPlayRingBox is true.
     */
    private int currPlayPosition = 0;
    private boolean isPlayRingBox = false;

    private String sourcUrl;
    /**
     * uuid keys a per-instance flag in the "imusic" preferences. The constructor and a replay after
     * an error set it true, release sets it false, and onPrepared checks it, so a prepare that finishes after release
     * does not start playback.
     */
    private final UUID uuid = UUID.randomUUID();
    private AudioManager mAm;

    private boolean requestAudioFocus() {
        // Playback starts only when focus is granted; a refusal leaves the player prepared but
        // silent.
        int ret = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    // Focus管理
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // Gaining focus resumes playback, and every kind of loss, including a duckable one,
            // pauses instead of lowering volume.
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN:
                    start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    pause();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Formats milliseconds as mm:ss: 125000 ms gives "02:05". A value above 10 whole minutes shows
     * the minutes part as 00, and exactly 10 minutes shows "10".
     */
    private String getTimeStr(long thetime) {
        long minutes = 0L;
        if (thetime / 1000 / 60 > 10) {
            minutes = 0;
        } else {
            minutes = thetime / 1000 / 60;
        }
        long seconds = thetime / 1000 % 60;
        return (minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    protected void updateTime() {
        if (mediaPlayer != null) {
            int currtime = mediaPlayer.getCurrentPosition();
            int totaltime = mediaPlayer.getDuration();
            // The text is skipped when the position passes the duration, but progress is still
            // updated below.
            if (currtime <= totaltime) {
                setPlayCurrentTime(getTimeStr(currtime));
                setPlayTotalTime(getTimeStr(totaltime));
            }
            if (!(0 == totaltime)) {
                // Percent is integer math, so 15000 ms of 60000 ms gives 25; a duration of 0 is
                // skipped to avoid dividing by zero.
                setProgress(currtime * 100 / totaltime);
            }

            // 每隔一秒循环一次
            crHander.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
        }
    }

    /**
     * Any previous player is released before a new one is made, so each source gets a fresh player
     * and a new error count.
     */
    private void initMediaPlayer(final Context context) {
        errorCount = 0;
        isPlayComplemented = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaplayer) {
                // The elapsed time is set to the full duration and the bar to 100 so the view ends
                // fully filled rather than at the last one-second update.
                setPlayCurrentTime(getTimeStr(mediaPlayer.getDuration()));
                setProgress(100);
                mAm.abandonAudioFocus(afChangeListener);
                isPlayComplemented = true;
                stop();
                playNextRingInBox();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer play) {
                String key = uuid.toString();
                // The default of true means a missing key still plays; a false value, written by
                // release, means this view was released while preparing, so the late-prepared
                // player is torn down and its key removed.
                if (SharedPreferencesUtil.getBooleanConfig(context, "imusic", key, true)) {
                    start();
                } else {
                    SharedPreferencesUtil.removeConfig(context, "imusic", key);
                    play.stop();
                    play.release();
                    mediaPlayer = null;
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                boolean retval = false;
                // The first three errors only increment the count and return false; under
                // MediaPlayer's contract this lets the completion listener run, which can move to
                // the next ring. The fourth error releases the player, marks it errored and warns
                // the user.
                if (errorCount > 2) {
                    isPlayErrored = true;
                    release();
                    retval = true;
                    AppUtils.showToastWarn(context, "播放错误,请稍后重试！");
                    closeLoadingProgress();
                } else {
                    errorCount++;
                }
                return retval;
            }
        });
    }

    public void playNextRingInBox() {
        if (isPlayRingBox) {
            currPlayPosition++;
            // Advancing past the last ring does nothing, so the box simply stops at its end.
            if ((currPlayPosition >= 0) && (currPlayPosition < ringBox.colorRingList.size())) {
                playColorRing(ringBox.colorRingList.get(currPlayPosition));
            }
        }
    }

    public void playRingBox(RingBox ringBox, int position) {
        // An out-of-range position or a missing list is ignored and leaves the previous mode
        // unchanged.
        if (ringBox != null && position >= 0 && (ringBox.colorRingList != null && position < ringBox.colorRingList.size())) {
            this.isPlayRingBox = true;
            this.ringBox = ringBox;
            this.currPlayPosition = position;
            playColorRing(ringBox.colorRingList.get(currPlayPosition));
        }
    }

    public void playColorRing(ColorRing crRing) {
        if (crRing != null) {
            setSongName(crRing.resName);
            setSinger(crRing.singer);
            showLoadingProgress();
            // The request is filled from the ring's ids. On success the loading indicator closes
            // and the returned URL plays at once; on failure a toast shows the server's message,
            // or a generic network error text when none is given.
            CmdGetRingUrl cmd = new CmdGetRingUrl();
            cmd.request.resId = crRing.resId;
            cmd.request.kbps = 48;
            cmd.request.type = 1;
            cmd.request.parentId = crRing.parentId;
            NetworkManager.getInstance().connector(context, cmd, new QuietHandler(context) {

                @Override
                protected void networkEnd(Object arg0) {
                    closeLoadingProgress();
                    if (arg0 instanceof CmdGetRingUrl) {
                        CmdGetRingUrl cmdGetRing = (CmdGetRingUrl) arg0;
                        playUrl(cmdGetRing.response.result.url, true);
                    }
                }

                @Override
                public void networkError(Object cmdObj, String resCode, String resInfo) {
                    closeLoadingProgress();
                    if (cmdObj != null && cmdObj instanceof CmdGetRingUrl) {
                        CmdGetRingUrl notifies = (CmdGetRingUrl) cmdObj;
                        AppUtils.showToast(context, notifies.response.resInfo);
                    } else {
                        AppUtils.showToast(context, resInfo == null ? "网络请求异常!" : resInfo);
                    }
                }
            });
        }
    }

    public void playUrl(String sourcUrl, boolean isplay) {
        // The URL is kept even when not played so a later tap on the controller can play it.
        this.sourcUrl = sourcUrl;
        if (isplay) {
            play(this.sourcUrl);
        }
    }

    private void play(String sourcUrl) {
        try {
            // Other ring playback managed elsewhere is closed first so two sources don't play at
            // once.
            MusicPlayManager.getInstance(context).colseAllRingCall();
            // A URL shorter than 10 characters is rejected with a warning instead of being passed
            // to the player.
            if (sourcUrl != null && sourcUrl.length() >= 10) {
                // 初始化
                this.initMediaPlayer(context);
                // 重置
                mediaPlayer.reset();
                // 设置播放文件
                mediaPlayer.setDataSource(sourcUrl);
                // 准备播放
                this.prepare();
            } else {
                AppUtils.showToastWarn(context, "铃音地址不正确！");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CRPlayer(Context context) {
        super(context);
        // Context and AudioManager are set before anything else because the inflated view's click
        // handler and all playback paths use them.
        this.context = context;
        this.mAm = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        View.inflate(context, R.layout.cr_palyer, this);
        initView();
        // Marks this instance as live for onPrepared and clears the shared controllerClicked flag.
        SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), true);
        SharedPreferencesUtil.setConfig(context, "imusic", "controllerClicked", false);
    }

    /**
     * Created during field initialisation, before the constructor body runs, so it is bound to the
     * constructing thread's looper.
     */
    private Handler crHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    updateTime();
                    break;
                default:
                    break;
            }
            // 调用父类方法
            super.handleMessage(msg);
        }
    };

    private void initView() {
        songName = (TextView) findViewById(R.id.songname);
        singer = (TextView) findViewById(R.id.singer);
        currTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        message = (TextView) findViewById(R.id.message);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        mediaController = (ImageView) findViewById(R.id.mediaController);
        this.mediaController.setOnClickListener(this);
        loadProgress = (ProgressBar) findViewById(R.id.media_loading_progress);
        // A null listener still makes the spinner clickable, so taps on it are consumed rather
        // than passed through.
        loadProgress.setOnClickListener(null);
    }

    public void prepare() {
        try {
            this.showLoadingProgress();
            // Preparation is asynchronous; playback continues in onPrepared, which calls start.
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            // After completion the player is in the stopped state and cannot start directly, so it
            // is prepared again and onPrepared starts it.
            if (isPlayComplemented) {
                isPlayComplemented = false;
                this.prepare();
            } else {
                this.closeLoadingProgress();
                if (this.requestAudioFocus()) {
                    this.mediaController.setBackgroundResource(R.drawable.btn_crplay);
                    // The ticker is kicked immediately so the time display updates without waiting
                    // a second.
                    this.mediaPlayer.start();
                    this.crHander.sendEmptyMessage(UPDATE_TIME);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            this.mediaController.setBackgroundResource(R.drawable.btn_crpase);
            this.mediaPlayer.pause();
            this.crHander.removeMessages(UPDATE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            this.mediaController.setBackgroundResource(R.drawable.btn_crpase);
            this.mediaPlayer.stop();
            this.crHander.removeMessages(UPDATE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            // The flag is cleared first so an asynchronous prepare that finishes later stops and
            // releases its player instead of playing.
            SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), false);
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                // stop also resets the button image and cancels the ticker; an exception from it
                // skips the release below.
                this.stop();
                this.mediaPlayer.release();
                this.mAm.abandonAudioFocus(afChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessage(String message) {
        // Null or blank text is ignored; otherwise the time row is hidden and the message shown in
        // its place.
        if (message != null && message.trim().length() > 0) {
            findViewById(R.id.time_layout).setVisibility(View.GONE);
            this.message.setVisibility(View.VISIBLE);
            this.message.setText(message);
        }
    }

    public void setSongName(String songName) {
        this.songName.setText(songName);
    }

    public void setSinger(String singer) {
        this.singer.setText(singer);
    }

    public void setProgress(int progress) {
        this.progress.setProgress(progress);
    }

    public void setPlayCurrentTime(String currTime) {
        this.currTime.setText(currTime);
    }

    public void setPlayTotalTime(String totalTime) {
        this.totalTime.setText(totalTime);
    }

    public void showLoadingProgress() {
        findViewById(R.id.media_loading_progress).setVisibility(View.VISIBLE);
    }

    public void closeLoadingProgress() {
        findViewById(R.id.media_loading_progress).setVisibility(View.GONE);
    }

    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    public void onClick(View v) {
        // Each tap records controllerClicked in preferences before acting on it.
        if (R.id.mediaController == v.getId()) {
            SharedPreferencesUtil.setConfig(context, "imusic", "controllerClicked", true);
            // After an error release, the live flag is restored to true so the new player's
            // onPrepared will start it, and the stored URL is played from scratch.
            if (this.isPlayErrored) {
                this.isPlayErrored = false;
                SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), true);
                this.play(this.sourcUrl);
            } else if (mediaPlayer == null) {
                this.play(this.sourcUrl);
            } else if (mediaPlayer.isPlaying()) {
                this.pause();
            } else {
                this.start();
            }
        }
    }
}
