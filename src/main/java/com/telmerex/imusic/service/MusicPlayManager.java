/*
 * Singleton that runs music playback for the app. It holds the play list and the current
 * PlayModel, both mirrored in the PlayModel database table, resolves each track to a playable URL
 * and hands it to MusicPlayerServiceManager. A request goes from play() through pay checks or a
 * resource-id lookup into checkResInfoByXC, which fills musicUrl and sends message 0 to the
 * handler from getPlayHandler. That handler prefers a downloaded or cached file, saves the playing
 * flag, sets up and binds the player service, starts playback and refreshes the notification.
 * Completion and status messages come back through getPlayerStatusChangeHandler, which advances
 * with getNextPlayInfo in the stored play mode. Headset buttons, unplug events and system pause
 * broadcasts become pause, resume, next and previous calls, and cover art and blurred backgrounds
 * go to weakly held ImageViews and listeners.
 */
package com.telmerex.imusic.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.telmerex.globalLibrary.database.DatabaseHelper;
import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.HeadsetUtil;
import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayerConfig;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.imusic.element.Notification;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpComm;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.MusicTrackResponse;
import com.fenberen.musicplayer.model.TrackModel;
import com.fenberen.musicplayer.ui.player.PlayerActivity;
import com.fenberen.musicplayer.ui.ring.ColorRing_MusicView;
import com.fenberen.musicplayer.ui.ring.Lib_ColorringManage;
import com.fenberen.musicplayer.ui.ring.Lib_LocalRingSetting;
import com.fenberen.musicplayer.ui.ring.Lib_RecommandColorring;
import com.fenberen.musicplayer.ui.ring.Lib_RingRecommand;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance, which keeps one shared object, so every field below is
 * process-wide state seen by every screen that uses the player.
 */
public class MusicPlayManager {

    /**
     * Play-mode values stored under PLAY_MODE. LIST and ORDER both step by index with wrap-around
     * in getNextPlayInfo; only ORDER makes the completion handler stop after the last item instead
     * of wrapping to the first.
     */
    public static final int PLAY_MODE_LIST = 0;
    public static final int PLAY_MODE_RANDOM = 1;
    public static final int PLAY_MODE_SINGLE = 2;
    public static final int PLAY_MODE_ORDER = 3;
    public static final int OPERATE_FROM_ALLBTN = 3;
    public static final int OPERATE_FROM_ITEM = 4;
    /**
     * Broadcast actions handled by musicServiceReceiver. The first carries its request in a
     * "command" extra, and only "pause" is acted on; the second pauses without any extra.
     */
    public static final String MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";
    public static final String MUSIC_SERVICE_COMMAND_PAUSE = "com.android.music.musicservicecommand.pause";
    private static final int PLAY_LIST_MUSIC_MAX_SIZE = 500;
    /**
     * 播放模式的数据存储键值
     */
    private static final String PLAY_MODE = "PLAY_MODE";
    /**
     * Tag put on ImageViews that show the default cover or default blur; the refresh methods
     * compare view tags with it so views already showing the default are not set again.
     */
    private static final String DEFAULT_TAG = "default";
    public int playOperateSource = OPERATE_FROM_ITEM;
    /**
     * 播放列表
     */
    private List<PlayModel> playList;
    /**
     * 当前播放信息
     */
    private PlayModel playModel;
    /**
     * Cover-art targets, held weakly so a registered view can be collected along with its screen;
     * refreshPicViews skips entries whose view is gone.
     */
    private List<WeakReference<ImageView>> picViews;
    /**
     * Targets for the blurred background. mBlurBitmap is the last bitmap produced for them: a fast
     * blur of the cover, or the default background from getMusicBlurDef.
     */
    private List<WeakReference<ImageView>> blurPicViews;
    private Bitmap mBlurBitmap;
    /**
     * Created lazily by getPlayHandler; message 0 on it means the current PlayModel has a resolved
     * URL and should be started.
     */
    private Handler playHandler;
    /**
     * Last result of getNextPlayInfo. In random mode it is returned again as the next pick while
     * hasGetRundom is set and it has not yet become the current model.
     */
    private PlayModel nextPlayInfo;
    private boolean isGetNewRadio = false;
    /**
     * Set when a random pick is stored in nextPlayInfo; cleared when stepping backwards or when
     * that pick is already current, which forces a fresh draw.
     */
    private boolean hasGetRundom = false;
    /**
     * Makes inSertDayModelToPlayList merge the daily notifications only once for this instance.
     */
    private boolean hasGetDayModel = false;
    private boolean hasSetPlayModel = false;
    private boolean hasTryPlayNext = false;
    /**
     * True while an advertise ring plays in place of the track. The completion handler then starts
     * the real track, checkPlayStatusRunable does not count the time, and checkResInfoByXC clears
     * it for local tracks.
     */
    public boolean isPlayAdvertiseRing = false;
    private List<WeakReference<PlayModelChangeListener>> playModelChangeListeners = new ArrayList<WeakReference<PlayModelChangeListener>>();
    private List<WeakReference<PlayModeChangeListener>> playModeChangeListeners = new ArrayList<WeakReference<PlayModeChangeListener>>();
    private List<WeakReference<PlayStatusChangeListener>> playStatusChangeListeners = new ArrayList<WeakReference<PlayStatusChangeListener>>();
    /**
     * While true, the play handler resolves and binds but does not start playback.
     * checkResInfoByXC resets it one second after each song-info response or failure.
     */
    public boolean isPauseByBuyAlert = false;
    /**
     * Set when an alert broadcast paused playback, so the finish broadcast resumes only playback
     * that this receiver paused.
     */
    boolean isPauseByYulongAlert;
    /**
     * Registered by the play handler on every start and unregistered by stopPlayMusic(true). Each
     * pause-type action pauses only when the player is in the started state, and exceptions are
     * only printed.
     */
    private BroadcastReceiver musicServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MUSIC_SERVICE_COMMAND.equals(intent.getAction())) {
                System.out.println("===>>>musicservicecommand：pause");
                String command = intent.getStringExtra("command");
                if ("pause".equals(command)) {
                    try {
                        // The flag is set before pausing so that a later "yulong.alert.finish"
                        // broadcast knows this pause came from an alert.
                        if (getPlayStatus() == Status.started) {
                            isPauseByYulongAlert = true;
                            pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (MUSIC_SERVICE_COMMAND_PAUSE.equals(intent.getAction())) {
                try {
                    if (getPlayStatus() == Status.started) {
                        isPauseByYulongAlert = true;
                        pause();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("android.intent.action.EVENT_REMINDER_FIRED".equals(intent.getAction())) {
                System.out.println("===>>>EVENT_REMINDER_FIRED：pause");
                try {
                    if (getPlayStatus() == Status.started) {
                        isPauseByYulongAlert = true;
                        pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("yulong.alert.start".equals(intent.getAction())) {
                try {
                    if (getPlayStatus() == Status.started) {
                        isPauseByYulongAlert = true;
                        pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("yulong.alert.finish".equals(intent.getAction())) {
                try {
                    // Needs both the paused state and the flag, then clears the flag so a repeated
                    // finish broadcast does not resume a second time.
                    if (getPlayStatus() == Status.paused && isPauseByYulongAlert) {
                        rePlay();
                        isPauseByYulongAlert = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * 播放状态改变相关
     */
    private Handler playerStatusChangeHandler;
    /**
     * Polls while an online track (musicType 0) plays, to set isSendPlaySuccessMsg once the track
     * counts as fully heard. It stops rescheduling when there is no model, when the track is
     * local, or at the moment it sets the flag; otherwise it checks again every 5 seconds,
     * including during pauses and advertise rings.
     */
    Runnable checkPlayStatusRunable = new Runnable() {
        public void run() {
            if (playModel == null || playModel.musicType != 0) {
                return;
            }
            if (!isPlayAdvertiseRing && isPlaying() && !playModel.isSendPlaySuccessMsg) {
                int currentTime = getCurrentPostion();
                int totalTime = getDuration();
                // Fully heard means one of two things. Without a finishTime, the position is
                // inside the last second (total 200000 ms and position 199300 leave 700, which
                // qualifies). With finishTime in seconds, the position reaches it (finishTime 30
                // needs 30000 ms or more).
                if ((playModel.finishTime <= 0
                        && currentTime > 0
                        && (totalTime - currentTime) <= 1000
                        && (totalTime - currentTime) >= 0)
                        || (playModel.finishTime > 0 && currentTime >= playModel.finishTime * 1000)) {
                    playModel.isSendPlaySuccessMsg = true;
                    // Drops any other pending copy, because every track start posts this runnable
                    // again and several copies can be queued.
                    playerStatusChangeHandler.removeCallbacks(checkPlayStatusRunable);
                } else {
                    playerStatusChangeHandler.postDelayed(checkPlayStatusRunable, 5000);
                }
            } else {
                playerStatusChangeHandler.postDelayed(checkPlayStatusRunable, 5000);
            }
        }
    };
    /**
     * Plugging in does nothing. On unplug, playback pauses when the getOutPaseCheck setting is on;
     * when it is off, a paused player is resumed 200 ms later.
     */
    private final HeadsetUtil.IHeadsetState headsetStateListener = new HeadsetUtil.IHeadsetState() {

        @Override
        public void headsetPlug(String name, boolean hasMicrophone) {
        }

        @Override
        public void headsetPull(String name, boolean hasMicrophone) {
            if (SettingManager.getInstance().getOutPaseCheck(mContext)) {
                if (getPlayStatus() == Status.started) {
                    pause();
                }
            } else {
                // new Handler() binds to the looper of the thread that delivers the unplug
                // callback, so that thread must have one.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(
                            Message msg) {
                        if (getPlayStatus() == Status.paused) {
                            rePlay();
                        }
                        super.handleMessage(msg);
                    }

                };

                // The 200 ms delay lets the status settle after the unplug before the paused check
                // runs.
                handler.sendEmptyMessageDelayed(0, 200);
            }
        }

    };
    /**
     * 1 when the last online stream started on Wi-Fi, 2 otherwise. The play handler sets it only
     * for network URLs not marked type=zl or type=cl.
     */
    private int lastNetType;
    /**
     * Application context when one is available, so the singleton does not keep an Activity; used
     * for preferences, database, receivers, notifications and toasts.
     */
    private Context mContext;
    /**
     * Set from outside through setPhoneing; while true, media-button key-up events are ignored
     * completely.
     */
    private boolean isPhoneing = false;
    /**
     * Carries the delayed click decisions made in headsetMediaButtonListener. A decision runs only
     * if a following quick press did not remove its message first.
     */
    Handler headsetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A third click resets both flags, so the next press starts a new sequence.
                case THREECLICKCODE:
                    mThreeClicked = false;
                    mDoubleClicked = false;
                    threeCilckEven();
                    System.out.println("THREECLICKCODE");
                    break;
                case DOUBLECLICKCODE:
                    mDoubleClicked = false;
                    mThreeClicked = true;
                    doubleCilckEven();
                    System.out.println("DOUBLECLICKCODE");
                    break;
                case SIGLECLICKCODE:
                    singleCilckEven();
                    System.out.println("SIGLECLICKCODE");
                    break;
                default:
                    break;
            }
        }

    };
    Runnable headsetRunnable = new Runnable() {

        @Override
        public void run() {
            System.out.println("执行单击事件");

        }
    };
    /**
     * mFirstClickTime holds the previous press time read back from preferences and
     * mSecondClickTime the current press; both are zeroed once a quick repeat is detected.
     */
    private long mFirstClickTime = 0;
    private long mSecondClickTime = 0;
    private long clickTimes = 0;
    /**
     * True when the next quick press should count as a double click. It becomes false once a
     * double is scheduled, so one more quick press counts as a triple.
     */
    private boolean mDoubleClicked = true;
    private boolean mThreeClicked = false;
    /**
     * Message codes for headsetHandler.
     */
    private final int THREECLICKCODE = 0x10;
    private final int DOUBLECLICKCODE = 0x11;
    private final int LONGCLICKCODE = 0x12;
    private final int SIGLECLICKCODE = 0x13;
    /**
     * Acts only on key-up events outside calls, and only when the line-control setting from
     * getLinecontroCheck is on. Player status and model are read once per event.
     */
    private final HeadsetUtil.IHeadsetMediaButton headsetMediaButtonListener = new HeadsetUtil.IHeadsetMediaButton() {

        @Override
        public void mediaButtonClick(KeyEvent keyEvent) {
            System.out.println("mediaButtonClick:" + keyEvent.getAction());
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && !isPhoneing) {
                System.out.println("===>>>mediaButton keyCode:" + keyEvent.getKeyCode());
                final Status playerStatus = MusicPlayerServiceManager.getPlayerStatus();
                if (!SettingManager.getInstance().getLinecontroCheck(mContext)) {
                    return;
                }
                final PlayModel playModel = getPlayModel();
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:// 79
                        Message msg = new Message();
                        // The previous press time lives in SharedPreferences, not only in a field.
                        // It is overwritten with the current time before the comparison, so the
                        // next press is compared with this one.
                        SharedPreferences sp = ImusicApplication.getInstence().getSharedPreferences("DoubleClickTime", Context.MODE_PRIVATE);
                        mFirstClickTime = sp.getLong("DoubleFirstClickTime", 0);
                        mSecondClickTime = System.currentTimeMillis();
                        sp.edit().putLong("DoubleFirstClickTime", mSecondClickTime).commit();
                        // Example with presses at 0, 300 and 600 ms. The first schedules a single
                        // click for 1000. The second, 300 ms later, cancels it and, with
                        // mDoubleClicked true, schedules a double for 1800. The third, again 300
                        // ms later, cancels that double and, with mDoubleClicked false, schedules
                        // a triple for 1600, so only previous-track runs.
                        if (mSecondClickTime - mFirstClickTime < 500 && mSecondClickTime - mFirstClickTime > 0) {// 两次按键间隔小于500毫秒，视为连击
                            mFirstClickTime = 0;
                            mSecondClickTime = 0;
                            // Removes pending single and double decisions; a pending triple is not
                            // removed here.
                            headsetHandler.removeMessages(SIGLECLICKCODE);
                            headsetHandler.removeMessages(DOUBLECLICKCODE);
                            if (mDoubleClicked) {
                                Log.e("HeadsetUtil", "double click");
                                msg.what = DOUBLECLICKCODE;
                                mThreeClicked = true;
                                mDoubleClicked = false;
                                
                                // The double waits 1.5 seconds so that a third press can still
                                // replace it.
                                headsetHandler.sendMessageDelayed(msg, 1500);
                            } else {// 第三次点击事件
                                // Zeroing the stored time makes the next press count as a fresh
                                // single click, whatever the gap.
                                sp.edit().putLong("DoubleFirstClickTime", 0).commit();
                                Log.e("HeadsetUtil", "three click");
                                msg.what = THREECLICKCODE;
                                mDoubleClicked = false;
                                headsetHandler.sendMessageDelayed(msg, 1000);
                            }
                        } else {
                            // A slow press resets the flags so the next quick press counts as a
                            // double. The single-click decision fires after one second unless a
                            // quick press cancels it.
                            mThreeClicked = false;
                            mDoubleClicked = true;
                            msg.what = SIGLECLICKCODE;
                            headsetHandler.sendMessageDelayed(msg, 1000);
                        }

                        break;
                    // Toggle key: pause when started, resume when paused. From any other state
                    // except preparing or prepared, it starts the captured model and reports
                    // playing to the remote control client, even when no model was available to
                    // start.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:// 85
                        if (playerStatus == Status.started) {
                            pause();
                        } else if (playerStatus == Status.paused) {
                            rePlay();
                        } else {
                            boolean isPlaying = Arrays.asList(new Status[]{
                                    Status.started, Status.preparing,
                                    Status.prepared}).contains(playerStatus);
                            if (!isPlaying) {
                                if (playModel != null) {
                                    play(playModel);
                                }
                                RemoteControlHelper
                                        .setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                        }
                        break;
                    // Play-only key: resume when paused; otherwise start the model unless the
                    // player is already started, preparing or prepared.
                    case KeyEvent.KEYCODE_MEDIA_PLAY:// 126
                        if (playerStatus == Status.paused) {
                            rePlay();
                        } else {
                            boolean isPlaying = Arrays.asList(new Status[]{
                                    Status.started, Status.preparing,
                                    Status.prepared}).contains(playerStatus);
                            if (!isPlaying && playModel != null) {
                                play(playModel);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:// 127

                        // Pauses without checking the state first; pause() itself returns early
                        // during a call.
                        pause();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT: // 87
                        // Next and previous go through EventHelper.isRubbish with the same
                        // "preOrNext" key and 1000 value as the click handlers; when it returns
                        // true, the event is dropped.
                        if (EventHelper.isRubbish(mContext, "preOrNext", 1000)) {
                            break;
                        } else if (keyEvent.getSource() == 65535) {
                            // 此来源的事件只在播放中响应
                            if (isPlaying()) {
                                // playNext(false, false) uses the stored play mode and counts as a
                                // manual skip, so single mode still moves on instead of repeating.
                                playNext(false, false);
                            }
                        } else {
                            playNext(false, false);
                        }

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS: // 88
                        if (EventHelper.isRubbish(mContext, "preOrNext", 1000)) {
                            break;
                        } else if (keyEvent.getSource() == 65535) {
                            if (isPlaying()) {
                                // playPre(false) steps backwards; in random mode this forces a new
                                // random pick.
                                playPre(false);
                            }
                        } else {
                            playPre(false);
                        }

                        break;
                    default:
                        break;
                }

            }

        }
    };
    /**
     * Lyric offset for the current track; setPlayModel resets it to 0 whenever it receives a
     * non-null model.
     */
    private int playModelLrcOffset = 0;
    /**
     * Strong references to player-screen listeners with no duplicate check. They receive every
     * cover drawable through setPlayerPic until reMoveAllOnPicLoadListner clears them.
     */
    private List<PlayerActivity.onPicLoadListner> mOnPicLoadListner = new ArrayList<PlayerActivity.onPicLoadListner>();

    /**
     * Keeps the application context when it can and registers the headset state and media-button
     * listeners with it.
     */
    private MusicPlayManager(Context context) {
        if (mContext == null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                mContext = appContext;
            } else {
                mContext = context;
            }
            HeadsetUtil.registHeadsetStateListener(mContext, headsetStateListener);
            HeadsetUtil.registHeadsetMediaButtonClickListener(mContext, headsetMediaButtonListener);
        }
    }

    private static MusicPlayManager instance;

    /**
     * Stored for callers only; playback itself works through mContext.
     */
    public Context getActivity() {
        return activity;
    }

    public void setActivity(Context activity) {
        this.activity = activity;
    }

    private Context activity;

    /**
     * Calls each live listener on the caller's thread while holding the list's lock; entries whose
     * listener was collected are gathered in emptyList instead of being called.
     */
    private void notifyPlayModelChangeListeners(PlayModel playModel) {
        synchronized (playModelChangeListeners) {
            List<WeakReference<PlayModelChangeListener>> emptyList = new ArrayList<WeakReference<PlayModelChangeListener>>();
            System.out.println("notifyPlayModelChangeListeners");
            for (Iterator<WeakReference<PlayModelChangeListener>> iterator = playModelChangeListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PlayModelChangeListener> refListener = iterator.next();
                PlayModelChangeListener listener = refListener.get();
                if (listener != null) {
                    listener.playModelChange(playModel);
                } else {
                    emptyList.add(refListener);
                }
            }

            if (emptyList.size() > 0) {
                playModelChangeListeners.remove(emptyList);
            }
        }
    }

    /**
     * Same pattern as notifyPlayModelChangeListeners, for play-mode changes; setPlayMode calls it
     * after storing the mode.
     */
    private void notifyPlayModeChangeListeners() {
        synchronized (playModeChangeListeners) {
            List<WeakReference<PlayModeChangeListener>> emptyList = new ArrayList<WeakReference<PlayModeChangeListener>>();
            for (Iterator<WeakReference<PlayModeChangeListener>> iterator = playModeChangeListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PlayModeChangeListener> refListener = iterator.next();
                PlayModeChangeListener listener = refListener.get();
                if (listener != null) {
                    listener.playModeChange();
                } else {
                    emptyList.add(refListener);
                }
            }

            if (emptyList.size() > 0) {
                playModeChangeListeners.remove(emptyList);
            }
        }
    }

    /**
     * Same pattern again for player status; the status handler calls it after every message from
     * the player service.
     */
    private void notifyPlayStatusChangeListeners(Status status) {
        synchronized (playStatusChangeListeners) {
            List<WeakReference<PlayStatusChangeListener>> emptyList = new ArrayList<WeakReference<PlayStatusChangeListener>>();
            for (Iterator<WeakReference<PlayStatusChangeListener>> iterator = playStatusChangeListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PlayStatusChangeListener> refListener = iterator.next();
                PlayStatusChangeListener listener = refListener.get();
                if (listener != null) {
                    listener.playStatusChange(status);
                } else {
                    emptyList.add(refListener);
                }
            }

            if (emptyList.size() > 0) {
                playStatusChangeListeners.remove(emptyList);
            }
        }
    }

    /**
     * Builds the status handler once, on the main looper of the given context; on later calls the
     * argument is ignored. Each message makes it read the status again from the service rather
     * than from msg.
     */
    Handler getPlayerStatusChangeHandler(Context activity) {
        if (playerStatusChangeHandler == null) {
            playerStatusChangeHandler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // On completion: in ORDER mode at the last item, playback stops. When an
                        // advertise ring just finished, the real track is started. Otherwise the
                        // list advances with playcomplete=true, so single mode repeats the same
                        // track.
                        if (MusicPlayerServiceManager.getPlayerStatus() == Status.playbackCompleted) {
                            if (getIsLastSong() && getPlayMode() == PLAY_MODE_ORDER) {
                                stopPlayMusic(false);
                            } else {
                                if (isPlayAdvertiseRing && MusicPlayerServiceManager.getMusicUrl()
                                        .equals(getPlayModel().advertiseRing.ringUrl)) {
                                    play(playModel);
                                    play(getPlayModel());
                                } else {
                                    if (!playModel.isSendPlaySuccessMsg) {
                                        playNext(false, true);
                                    } else {
                                        playNext(false, true);
                                    }
                                }
                            }
                        }
                        // Listeners and the notification's play/pause button are updated for every
                        // status message, not only for completion.
                        notifyPlayStatusChangeListeners(getPlayStatus());
                        setRemoteViewPlayStatus(getPlayStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        return playerStatusChangeHandler;
    }

    public boolean isPhoneing() {
        return isPhoneing;
    }

    public void setPhoneing(boolean isPhoneing) {
        this.isPhoneing = isPhoneing;
    }

    /**
     * Triple click: previous track and close any open purchase dialog, unless isRubbish drops the
     * event.
     */
    private void threeCilckEven() {
        if (!EventHelper.isRubbish(mContext, "preOrNext", 1000)) {
            playPre(false);
            DialogUtil.cancelPurchaseDialog();
        }
    }

    /**
     * Double click: next track and close any open purchase dialog, under the same isRubbish gate.
     */
    private void doubleCilckEven() {
        if (!EventHelper.isRubbish(mContext, "preOrNext", 1000)) {
            playNext(false, false);
            DialogUtil.cancelPurchaseDialog();
        }
    }

    /**
     * Same toggle as KEYCODE_MEDIA_PLAY_PAUSE, but it reads the playModel field instead of
     * getPlayModel(), so a model not yet loaded from the database is not started from here.
     */
    private void singleCilckEven() {
        if (!EventHelper.isRubbish(mContext, "preOrNext", 1000)) {
            final Status playerStatus = MusicPlayerServiceManager.getPlayerStatus();
            if (playerStatus == Status.started) {
                pause();
            } else if (playerStatus == Status.paused) {
                rePlay();
            } else {
                boolean isPlaying = Arrays.asList(new Status[]{
                        Status.started, Status.preparing,
                        Status.prepared}).contains(playerStatus);
                if (!isPlaying) {
                    if (playModel != null) {
                        play(playModel);
                    }
                    RemoteControlHelper
                            .setRemoteControlClientState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
            }
        }
    }

    /**
     * Lets callers mark nextPlayInfo as a random pick that the next forward step should reuse.
     */
    public void setHasGetRundom(boolean b) {
        hasGetRundom = b;
    }

    /**
     * Creates the shared instance on the first call; later calls ignore their context argument.
     */
    public static MusicPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new MusicPlayManager(context);
        }
        return instance;
    }

    /**
     * With no model held, it falls back to the stored non-radio row flagged isPlaying. It can
     * still return null when no row is flagged, because setPlayModel ignores null.
     */
    public PlayModel getPlayModel() {
        if (playModel == null) {
            setPlayModel(getCurrentPlayInfo(false));
        }
        return playModel;
    }

    /**
     * Ignores null. Each new model resets the lyric offset. Listeners are notified, and a cover
     * refresh is queued 3 seconds later, only when at least one model listener is registered.
     */
    public void setPlayModel(PlayModel playModel) {
        if (playModel != null) {
            this.playModel = playModel;
            this.playModelLrcOffset = 0;
            if (!playModelChangeListeners.isEmpty()) {
                try {
                    System.out.println(" setPlayModel  notifyPlayModelChangeListeners");
                    notifyPlayModelChangeListeners(playModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getPlayHandler().removeCallbacks(updatePicRunnable);
                getPlayHandler().postDelayed(updatePicRunnable, 3000);
            }
            hasSetPlayModel = true;
        }
    }

    public int getPlayModelLrcOffset() {
        return playModelLrcOffset;
    }

    public void setPlayModelLrcOffset(int playModelLrcOffset) {
        this.playModelLrcOffset = playModelLrcOffset;
    }

    public boolean hasTryPlayNext() {
        return hasTryPlayNext;
    }

    public void setHasTryPlayNext(boolean hasTryPlayNext) {
        this.hasTryPlayNext = hasTryPlayNext;
    }

    /**
     * Adds a weak reference unless the same listener object is already present. The caller must
     * keep its own strong reference, or the listener can vanish without being removed.
     */
    public void addPlayModelChangeListener(PlayModelChangeListener playModelChangeListener) {
        synchronized (playModelChangeListeners) {
            boolean isExist = false;
            for (Iterator<WeakReference<PlayModelChangeListener>> iterator = playModelChangeListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PlayModelChangeListener> refListener = iterator.next();
                if (refListener.get() != null && refListener.get() == playModelChangeListener) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                playModelChangeListeners.add(new WeakReference<PlayModelChangeListener>(playModelChangeListener));
            }
        }

    }

    /**
     * Same de-duplicating weak registration for play-mode listeners.
     */
    public void addPlayModeChangeListener(PlayModeChangeListener playModeChangeListener) {
        synchronized (playModeChangeListeners) {
            boolean isExist = false;
            for (Iterator<WeakReference<PlayModeChangeListener>> iterator = playModeChangeListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PlayModeChangeListener> refListener = iterator.next();
                if (refListener.get() != null && refListener.get() == playModeChangeListener) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                playModeChangeListeners.add(new WeakReference<PlayModeChangeListener>(playModeChangeListener));
            }
        }

    }

    /**
     * Same de-duplicating weak registration for status listeners.
     */
    public void addPlayStatusChangeListener(PlayStatusChangeListener playStatusChangeListener) {
        synchronized (playStatusChangeListeners) {
            boolean isExist = false;
            for (Iterator<WeakReference<PlayStatusChangeListener>> iterator = playStatusChangeListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<PlayStatusChangeListener> refListener = iterator.next();
                if (refListener.get() != null && refListener.get() == playStatusChangeListener) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                playStatusChangeListeners.add(new WeakReference<PlayStatusChangeListener>(playStatusChangeListener));
            }
        }
    }

    /**
     * Removes the first entry for this listener. The break right after remove stops the for-each
     * from going on over a list it just changed, which would throw
     * ConcurrentModificationException.
     */
    public void removePlayModelChangeListener(PlayModelChangeListener listener) {
        synchronized (playModelChangeListeners) {
            for (WeakReference<PlayModelChangeListener> refListener : playModelChangeListeners) {
                if (refListener.get() != null && refListener.get() == listener) {
                    playModelChangeListeners.remove(refListener);
                    break;
                }
            }
        }
    }

    /**
     * Same removal rule for play-mode listeners.
     */
    public void removePlayModeChangeListener(PlayModeChangeListener listener) {
        synchronized (playModeChangeListeners) {
            for (WeakReference<PlayModeChangeListener> refListener : playModeChangeListeners) {
                if (refListener.get() != null && refListener.get() == listener) {
                    playModeChangeListeners.remove(refListener);
                    break;
                }
            }
        }
    }

    /**
     * Same removal rule for status listeners.
     */
    public void removePlayStatusChangeListener(PlayStatusChangeListener listener) {
        synchronized (playStatusChangeListeners) {
            for (WeakReference<PlayStatusChangeListener> refListener : playStatusChangeListeners) {
                if (refListener.get() != null && refListener.get() == listener) {
                    playStatusChangeListeners.remove(refListener);
                    break;
                }
            }
        }
    }

    /**
     * The status always comes from the player service; this class keeps no status of its own.
     */
    public Status getPlayStatus() {
        return MusicPlayerServiceManager.getPlayerStatus();
    }

    /**
     * Duplicates are found with equals against live entries. A new view gets the current cover at
     * once, because updatePicRunnable is posted right away in place of any pending delayed
     * refresh.
     */
    public void addPicImageView(ImageView imgView) {
        if (picViews == null) {
            picViews = new ArrayList<WeakReference<ImageView>>();
        }
        boolean hasExist = false;
        for (WeakReference<ImageView> weakImage : picViews) {
            if (weakImage.get() != null && weakImage.get().equals(imgView)) {
                hasExist = true;
                break;
            }
        }
        if (!hasExist) {
            WeakReference<ImageView> img = new WeakReference<ImageView>(imgView);
            picViews.add(img);
            getPlayHandler().removeCallbacks(updatePicRunnable);
            getPlayHandler().post(updatePicRunnable);
        }
    }

    /**
     * A new blur view receives the blur for the current first cover. Without one, it gets the
     * default background and DEFAULT_TAG.
     */
    public void addBlurPicImageView(ImageView imgView) {
        if (blurPicViews == null) {
            blurPicViews = new ArrayList<WeakReference<ImageView>>();
        }
        boolean hasExist = false;
        for (WeakReference<ImageView> weakImage : blurPicViews) {
            if (weakImage.get() != null && weakImage.get().equals(imgView)) {
                hasExist = true;
                break;
            }
        }
        if (!hasExist) {
            WeakReference<ImageView> img = new WeakReference<ImageView>(imgView);
            blurPicViews.add(img);
            String tag = null;
            if (playModel != null && playModel.picInfos != null && playModel.picInfos.size() > 0) {
                tag = playModel.picInfos.get(0);
            }
            // With no cover, mBlurBitmap is reset to the default so that getBlurBitmap returns the
            // same image the views show.
            if (TextUtils.isEmpty(tag)) {
                mBlurBitmap = getMusicBlurDef();
                tag = DEFAULT_TAG;
            }

            System.out.println("===>>>addbur refresh tag:" + tag + " imgview:" + imgView);

            // needBlur false reuses mBlurBitmap as already blurred. A null bitmap or the
            // DEFAULT_TAG makes refreshBlurPicViews fall back to the default background.
            refreshBlurPicViews(mBlurBitmap, false, tag);

        }
    }

    /**
     * Locks the list itself and breaks right after removing, so iteration never continues over the
     * changed list.
     */
    public void removePicImageView(ImageView imgView) {
        if (picViews != null) {
            synchronized (picViews) {
                for (WeakReference<ImageView> img : picViews) {
                    if (img.get() != null && img.get().equals(imgView)) {
                        picViews.remove(img);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Same removal rule for blur views.
     */
    public void removeBlurPicImageView(ImageView imgView) {
        if (blurPicViews != null) {
            synchronized (blurPicViews) {
                for (WeakReference<ImageView> img : blurPicViews) {
                    if (img.get() != null && img.get().equals(imgView)) {
                        blurPicViews.remove(img);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Only the started state counts; preparing, prepared and paused do not.
     */
    public boolean isPlaying() {
        return MusicPlayerServiceManager.getPlayerStatus() == Status.started;
    }

    /**
     * Always stops the player. With isDestroyPlayService and a bound service, it also destroys the
     * player, unbinds, clears cw so the next start binds again, and unregisters
     * musicServiceReceiver.
     */
    public void stopPlayMusic(boolean isDestroyPlayService) {
        MusicPlayerServiceManager.stop();
        hasSetPlayModel = false;
        if (isDestroyPlayService && cw != null) {
            MusicPlayerServiceManager.destroyPlayer();
            MusicPlayerServiceManager.unbindService(cw);
            cw = null;
            if (mContext != null && musicServiceReceiver != null) {
                mContext.unregisterReceiver(musicServiceReceiver);
            }
        }
    }

    /**
     * Skipped during a phone call. It also stops every ring preview through its callback before
     * pausing the music.
     */
    public void pause() {
        if (!isCalling()) {
            colseAllRingCall();
            MusicPlayerServiceManager.pause();
        }
    }

    /**
     * Pauses without touching the ring preview callbacks; skipped during a call.
     */
    public void pauseNotcolseAll() {
        if (!isCalling()) {
            MusicPlayerServiceManager.pause();
        }
    }

    /**
     * Same behaviour as pauseNotcolseAll.
     */
    public void pauseForLocal() {
        if (!isCalling()) {
            MusicPlayerServiceManager.pause();
        }
    }

    /**
     * Asks each registered ring-screen callback to stop its preview; unset slots are skipped.
     */
    public void colseAllRingCall() {
        if (mMusicCallBack != null) {
            mMusicCallBack.stopMusic();
        }

        if (mLib_RecommandColorring_MusicCallBack != null) {
            mLib_RecommandColorring_MusicCallBack.stopMusic();
        }

        if (mLib_ColorringManage_MusicCallBack != null) {
            mLib_ColorringManage_MusicCallBack.stopMusic();
        }
        if (this.mLib_LocalRing_MusicCallBack != null) {
            this.mLib_LocalRing_MusicCallBack.stopMusic();
        }
        if (this.mLib_RingRecommand_MusicCallBack != null) {
            this.mLib_RingRecommand_MusicCallBack.stopMusic();
        }

    }

    /**
     * Same as colseAllRingCall except that mMusicCallBack, the ColorRing_MusicView slot, is not
     * told to stop.
     */
    public void colseAllRingCallNoRingView() {

        if (this.mLib_LocalRing_MusicCallBack != null) {
            this.mLib_LocalRing_MusicCallBack.stopMusic();
        }

        if (mLib_RecommandColorring_MusicCallBack != null) {
            mLib_RecommandColorring_MusicCallBack.stopMusic();
        }

        if (mLib_ColorringManage_MusicCallBack != null) {
            mLib_ColorringManage_MusicCallBack.stopMusic();
        }

        if (this.mLib_RingRecommand_MusicCallBack != null) {
            this.mLib_RingRecommand_MusicCallBack.stopMusic();
        }

    }

    /**
     * Resumes the paused track unless a call is active, after stopping the ring previews other
     * than mMusicCallBack.
     */
    public void rePlay() {
        if (!isCalling()) {
            colseAllRingCallNoRingView();
            MusicPlayerServiceManager.rePlay();
        }
    }

    /**
     * Starts a track by resolving its URL; playback begins later, when the play handler receives
     * message 0. The current playback is stopped first, even when the request is then refused.
     */
    public void play(PlayModel playModel) {
        isPause = false;
        colseAllRingCallNoRingView();
        stopPlayMusic(false);
        if (playModel == null) {
            AppUtils.showToastWarn(mContext, "歌曲不存在 ");
        } else if (!isCalling()) {

            // Local files (musicType 1) need no network and go straight to resolution.
            if (playModel.musicType == 1) {
                setPlayModel(playModel);
                checkResInfoByXC(playModel, false, getPlayHandler());
            } else if (!HttpComm.isNetworkAvailable(ImusicApplication.getInstance())) {
                AppUtils.showToast(ImusicApplication.getInstance(), "请检查网络链接！");
            } else if (playModel.resID != 0) {

                setPlayModel(playModel);
                // Pay-to-listen tracks: logged-out users skip forward, HQ users get free-for-VIP
                // tracks resolved directly, and everyone else goes through checkPlayRights first.
                if (playModel.isListenPay()) {
                    if (!ZXUserUtil.isLogin()) {// 未登录
                        AppUtils.showToast(ImusicApplication.getInstance(), "播放失败，点击重试");
                        // payTrackSkipCount limits skipping to one pass over the list. With three
                        // logged-out pay tracks, the first two refusals move on and the third
                        // resets the count to 0 and stops. The play handler also resets it when a
                        // track resolves.
                        if (++payTrackSkipCount < getPlayList().size()) {
                            playNext(false, false);
                        } else {
                            payTrackSkipCount = 0;
                        }
                    } else if (ZXUserUtil.getLastUser().isHQuser()) {// 包月
                        if (ZXUserUtil.getLastUser().isHQuser() && playModel.isVipListenFree()) {
                            // 包月用户可免费试听的歌曲，直接获取播放地址
                            checkResInfoByXC(playModel, false, getPlayHandler());
                        } else {// 请求接口查询是否购买。
                            checkPlayRights(playModel, false, getPlayHandler());
                        }
                    } else {
                        checkPlayRights(playModel, false, getPlayHandler());
                    }

                } else {
                    checkResInfoByXC(playModel, false, getPlayHandler());
                }
            } else {
                // Without a resID, the id must first be looked up from content id, singer and song
                // name.
                setPlayModel(playModel);
                searchPlayModelId(playModel);
            }

        }
    }

    /**
     * Prepares a track without starting it: for online tracks with a resID, isPause makes the play
     * handler skip the final play call. Unlike play, a missing network only shows a toast, and the
     * current playback is stopped after the resolution request has been sent.
     */
    public void playAndPause(PlayModel playModel) {
        colseAllRingCallNoRingView();
        if (playModel == null) {
            AppUtils.showToastWarn(mContext, "歌曲不存在 ");
        } else if (!isCalling()) {

            System.out.println(playModel.musicType + "playModel.musicType======" + playModel.musicType);
            if (playModel.musicType == 1) {
                setPlayModel(playModel);
                checkResInfoByXC(playModel, false, getPlayHandler());
            } else {
                if (!HttpComm.isNetworkAvailable(ImusicApplication.getInstance())) {
                    AppUtils.showToast(ImusicApplication.getInstance(), "请检查网络链接！");
                }
                if (playModel.resID != 0) {
                    setPlayModel(playModel);
                    checkResInfoByXC(playModel, false, getPlayHandler());
                    isPause = true;
                } else {
                    searchPlayModelId(playModel);
                }

            }
            stopPlayMusic(false);
        }
    }

    /**
     * Finds product ids for a track that has none. Names are URL-encoded as UTF-8; if encoding
     * throws, the exception is swallowed and the query goes out without the parameters that were
     * not yet added.
     */
    public void searchPlayModelId(PlayModel playModel) {
        Map<String, String> params2 = new HashMap<String, String>();
        try {
            String mContent = URLEncoder.encode(new String(playModel.songerName.toString().getBytes("UTF-8")), "UTF-8");
            String musicNameContent = URLEncoder.encode(new String(playModel.musicName.toString().getBytes("UTF-8")),
                    "UTF-8");
            params2.put("contentId", playModel.contentId);
            params2.put("singerName", mContent);
            params2.put("songName", musicNameContent);
            params2.put("bizType", "0");
            params2.put("channelId", Constants.CHANNELID);
            params2.put("portal", Constants.PORTAL);
        } catch (Exception e1) {
        }
        ImusicApplication.getInstance().getController()
                .queryResIdByContentId(params2, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        if (code == 200) {

                            try {
                                if (JsonParser.isSuccessResult(content)) {
                                    JSONObject json11 = new JSONObject(content);

                                    JSONArray array = json11.getJSONArray("productInfoItemList");

                                    if (array != null) {
                                        // Entries with bizType 4 take priority and set both
                                        // coloringID and resID. Only when none of them gave a
                                        // resID are bizType 1 and 2 used, and there a later
                                        // bizType 2 overrides resID. Example: {1, mdmcId A, music
                                        // 11} followed by {2, music 22} gives coloringID A and
                                        // resID 22.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject json = (JSONObject) array.get(i);
                                            if (json.optInt("bizType") == 4) {
                                                playModel.coloringID = json.optString("mdmcId");
                                                playModel.resID = Long.parseLong(json.optString("mdmcMusicId"));
                                            }
                                        }
                                        if (playModel.resID == 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject json = (JSONObject) array.get(i);
                                                if (json.optInt("bizType") == 1) {
                                                    playModel.coloringID = json.optString("mdmcId");
                                                    if (playModel.resID == 0)
                                                        playModel.resID = Long.parseLong(json.optString("mdmcMusicId"));

                                                }
                                                if (json.optInt("bizType") == 2) {
                                                    playModel.resID = Long.parseLong(json.optString("mdmcMusicId"));

                                                }
                                            }

                                        }
                                        // Both ids are needed. A track missing either one is
                                        // reported as not playable, and the next track is tried.
                                        if (playModel.resID == 0 || TextUtils.isEmpty(playModel.coloringID)) {
                                            AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
                                            playNext(false, false);
                                        } else {
                                            setPlayModel(playModel);
                                            checkResInfoByXC(playModel, false, getPlayHandler());

                                        }

                                    } else {
                                        AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
                                    }

                                } else {
                                    AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();
                                AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
                            }
                        } else {
                            AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
                        }
                    }

                    @Override
                    public void onException(int what, Exception e) {
                        AppUtils.showToastWarn(mContext, "该歌曲资源不支持试听");
                    }
                });

    }

    /**
     * Used when switching quality. It skips the ring callbacks, the network and pay checks and the
     * resID lookup, and passes isChangeHQ on so that checkResInfoByXC picks the bit rate from it.
     */
    public void play(PlayModel playModel, boolean isChangeHQ) {
        stopPlayMusic(false);
        if (playModel == null) {
            AppUtils.showToastWarn(mContext, "歌曲不存在 ");
        } else if (!isCalling()) {
            setPlayModel(playModel);
            checkResInfoByXC(playModel, isChangeHQ, getPlayHandler());
        }

    }

    /**
     * Refreshes the cover of getPlayModel(), which may reload the model from the database. Callers
     * remove pending copies before posting, so only one refresh is queued per handler.
     */
    Runnable updatePicRunnable = new Runnable() {

        @Override
        public void run() {
            refreshPic(getPlayModel());

        }
    };
    /**
     * Set by playAndPause so that the next play-handler run prepares without starting; the handler
     * resets it after one use.
     */
    boolean isPause;
    /**
     * Counts consecutive pay-track skips in play; reset when a track resolves or after a full
     * pass.
     */
    private int payTrackSkipCount = 0;

    /**
     * Creates the play handler on first use with new Handler(), so it is bound to the looper of
     * the first thread that calls this. Message 0 runs the whole start sequence for the current
     * model: choose a local file over the stream, save the playing flag, configure and bind the
     * player, start it, then refresh history, notification, receivers and cover.
     */
    private Handler getPlayHandler() {
        if (playHandler == null) {
            playHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // Only message 0 starts anything; code 1, sent by checkResInfoByXC and
                    // queryRingUrl on failure, is ignored here.
                    if (msg.what != 0) {
                        return;
                    }
                    payTrackSkipCount = 0;
                    PlayModel playModel = getPlayModel();
                    String playUrl = null;
                    // For online tracks a downloaded file wins over a cached one, and either wins
                    // over the resolved stream URL. The cache name is the MD5 of name + singer +
                    // resID with a .imusic suffix, so one track always maps to one cache file.
                    if (playModel.musicType == 0) {
                        String path = DownloadManager.getInstance().getMusicDowanloadPath(mContext, playModel.resID,
                                playModel.musicName, playModel.songerName);
                        String downPath = path + ".mp3";
                        String cachePath = FileUtils.getMusicCachePath(mContext);
                        File file = new File(cachePath);
                        if (!file.exists()) {
                            // mkdir creates only the last directory level, so the cache path's
                            // parent must already exist.
                            file.mkdir();
                        }
                        cachePath = cachePath + "/"
                                + MD5Util.getMD5String(playModel.musicName + playModel.songerName + playModel.resID)
                                + ".imusic";
                        boolean hasDownload = FileUtil.fileExists(downPath);
                        boolean hasCached = FileUtil.fileExists(cachePath);
                        if (hasDownload) {
                            playUrl = downPath;
                            System.out.println("===>>>hasDownload setPath:" + downPath);
                        } else if (hasCached) {
                            System.out.println("===>>>hasCached setPath:" + cachePath);
                            playUrl = cachePath;
                        }
                    }
                    if (!TextUtils.isEmpty(playUrl)) {
                        playModel.musicUrl = playUrl;
                        // When a local copy is used while offline, lyrics and covers are taken
                        // from local files instead.
                        if (!NetworkUtil.isNetworkConnectivity(mContext)) {
                            refreshLocalMusicInfo(playModel);
                        }
                    }
                    // isPlaying is cleared on every stored row before this model is written, so
                    // getCurrentPlayInfo finds this track on the next load. Local tracks are
                    // matched by musicUrl, online ones by resID and type.
                    synchronized (playModel) {
                        playModel.isPlaying = true;
                        DefaultDAO defaultDAO = new DefaultDAO(mContext);
                        defaultDAO.executeSQL("update " + DatabaseHelper.getTableName(playModel.getClass())
                                + " set  isPlaying=0");
                        if (playModel.musicType == 1 && !TextUtils.isEmpty(playModel.musicUrl)) {
                            defaultDAO.insertOrUpdate(playModel, new String[]{"isPlaying"},
                                    "musicUrl=? and musicType=1", new String[]{playModel.musicUrl});
                        } else if (playModel.musicType == 0) {
                            defaultDAO.insertOrUpdate(playModel, null, "resID=? and type=? and musicType=0", new String[]{
                                    String.valueOf(playModel.resID), String.valueOf(playModel.type)});
                        }
                    }
                    // Player options are rewritten for every track. One specific device model is
                    // forced to online mode. Otherwise, with an SD card the "cardPlayModel" config
                    // chooses online or download; without a card the mode ends up online either
                    // way.
                    MusicPlayerConfig.initConfig(mContext);

                    if ("Full AOSP on godbox".equalsIgnoreCase(Build.MODEL)) {
                        MusicPlayerConfig.setConfig("onlinemusic", "online");
                    } else if (PhoneUtil.isHaveSDCard()) {
                        String cardPlayModel = NetConfig.getStringConfig("cardPlayModel", "online");
                        if (cardPlayModel.equals("online")) {
                            MusicPlayerConfig.setConfig("onlinemusic", "online");
                        } else {
                            MusicPlayerConfig.setConfig("onlinemusic", "download");
                        }
                    } else {
                        String cardPlayModel = NetConfig.getStringConfig("noCardPlayModel", "online");
                        if (cardPlayModel.equals("online")) {
                            MusicPlayerConfig.setConfig("onlinemusic", "online");
                        } else {
                            MusicPlayerConfig.setConfig("onlinemusic", "online");
                        }
                    }
                    MusicPlayerConfig.setConfig("bufferSize", "2");

                    // 在这些机器上不设置最大cache值
                    List<String> noSetFixedMaxBufferList = Arrays.asList(mContext.getResources().getStringArray(R.array.not_set_fixed_maxbuffer));
                    if (!noSetFixedMaxBufferList.contains(Build.MODEL)
                            && NetConfig.getIntConfig("isSetFixedBuffer", 1) != 0) {
                        MusicPlayerConfig.setConfig("setFixedMaxBuffer", "true");
                    } else {
                        System.out.println("===>>>not use maxBuffer...");
                        MusicPlayerConfig.setConfig("setFixedMaxBuffer", "false");
                    }

                    // Checks the URL: a missing URL, a network URL while offline, or a missing
                    // local file each set the notification to the error state, with a message for
                    // the user in most cases.
                    if (TextUtils.isEmpty(playModel.musicUrl)) {
                        if (playModel.musicType == 0) {
                            System.out.println("=============================> 歌曲播放地址获取失败");
                        } else {
                            System.out.println("=============================> 歌曲播放地址获取失败");
                            AppUtils.showToast(mContext, "找不到播放地址，请重试！");
                        }
                        setRemoteViewPlayStatus(Status.error);
                    } else {
                        System.out.println("5555555555555");
                        if (URLUtil.isNetworkUrl(playModel.musicUrl) && !NetworkUtil.isNetworkConnectivity(mContext)) {
                            AppUtils.showToast(mContext, "网络连接失败，无法播放在线歌曲");
                            setRemoteViewPlayStatus(Status.error);
                        } else if (!URLUtil.isNetworkUrl(playModel.musicUrl) && !FileUtil.fileExists(playModel.musicUrl)) {
                            AppUtils.showToastWarn(mContext, "歌曲不存在");
                            setRemoteViewPlayStatus(Status.error);
                        } else {
                            // The first successful start binds the player service and keeps the
                            // wrapper in cw. Later tracks reuse that binding and only stop the
                            // player, so the player type chosen by checkNeedPlayerType applies at
                            // bind time.
                            if (cw == null) {
                                System.out.println("===>>>MusicPlayerService cw==null");
                                cw = MusicPlayerServiceManager.bindService(mContext, playModel.musicUrl, checkNeedPlayerType(playModel));
                            } else {
                                MusicPlayerServiceManager.stop();
                            }
                            if (URLUtil.isNetworkUrl(playModel.musicUrl) && !playModel.musicUrl.contains("type=zl")
                                    && !playModel.musicUrl.contains("type=cl")) {
                                // lastNetType records the network used for this stream: 1 for
                                // Wi-Fi, 2 for anything else.
                                boolean isWiFi = "wifi".equals(NetworkUtil.getNetworkType(mContext));
                                lastNetType = isWiFi ? 1 : 2;
                            }
                        }
                    }

                    // Records the track in listen history and sets it again as the current model,
                    // which notifies model listeners once more.
                    ListenHistoryService.getInstance(mContext).syncAddListenHistory(playModel, null);
                    setPlayModel(playModel);
                    try {
                        CountlyAgent.onEvent(mContext, "activity_source_online", playModel.resID + "_" + Constants.um_column_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Playback starts only when neither the buy-alert hold nor the playAndPause
                    // flag blocks it; isPause is used up here.
                    if (isPauseByBuyAlert == false && !isPause)
                        MusicPlayerServiceManager.play(playModel.musicUrl);
                    isPause = false;

                    AppUtils.initNotification(mContext);

                    setRemoteViewPlayStatus(Status.idle);
                    AppUtils.setRemoteView(mContext, R.id.trackInfo, playModel);

                    // The receiver for system pause and alert broadcasts is registered on each
                    // start, and the status handler is registered with the service.
                    IntentFilter filter = new IntentFilter(MUSIC_SERVICE_COMMAND);
                    filter.addAction("yulong.alert.start");
                    filter.addAction("yulong.alert.finish");
                    filter.addAction("android.intent.action.EVENT_REMINDER_FIRED");
                    filter.addAction(MUSIC_SERVICE_COMMAND_PAUSE);
                    mContext.registerReceiver(musicServiceReceiver, filter);
                    MusicPlayerServiceManager.registerPlayerStatusChangeHandler(getPlayerStatusChangeHandler(mContext));

                    // The heard-check starts 3 seconds after playback, and a cover refresh is
                    // queued on this handler after the same delay.
                    getPlayerStatusChangeHandler(mContext).postDelayed(checkPlayStatusRunable, 3000);
                    removeCallbacks(updatePicRunnable);
                    postDelayed(updatePicRunnable, 3000);
                    System.out.println("aaaaaaaaaa");
                    AppUtils.showNotification(mContext);

                }

                ;
            };
        }
        return playHandler;
    }

    /**
     * Makes the given list the play list (the same object, not a copy), then starts the first item
     * flagged isPlaying, or the first item when none is flagged. Null or empty lists are ignored.
     */
    public void play(List<PlayModel> playModels) {
        if (playModels == null || playModels.size() <= 0) {
            return;
        }
        savePlayModelList(playModels, false);
        boolean hasPlayingModel = false;
        for (int i = 0; i < playModels.size(); i++) {
            PlayModel model = playModels.get(i);
            if (model.isPlaying) {
                play(model);
                hasPlayingModel = true;
                break;
            }
        }
        System.out.println("hasPlayingModel:" + hasPlayingModel);
        if (!hasPlayingModel) {
            play(playModels.get(0));
        }
    }

    /**
     * Flags one random item as playing and clears the rest, switches to random mode and plays.
     * Example: with 5 items nextInt(5) yields 0 to 4, so any item can come first.
     */
    public void playRandom(List<PlayModel> playModels) {
        System.out.println("playRandom");
        if (playModels == null || playModels.size() == 0) {
            AppUtils.showToastWarn(mContext, "没有歌曲");
            return;
        }
        Random random = new Random();
        int index = random.nextInt(playModels.size());
        for (int i = 0; i < playModels.size(); i++) {
            if (i == index) {
                playModels.get(index).isPlaying = true;
            } else {
                playModels.get(i).isPlaying = false;
            }
        }
        setPlayMode(MusicPlayManager.PLAY_MODE_RANDOM);
        play(playModels);
    }

    /**
     * Flags only the first item, switches to list mode and plays from the start.
     */
    public void playAll(List<PlayModel> playModels) {
        setPlayMode(MusicPlayManager.PLAY_MODE_LIST);
        for (int i = 0; i < playModels.size(); i++) {
            playModels.get(i).isPlaying = i == 0 ? true : false;
        }
        play(playModels);
    }

    /**
     * With isInsertChange true, the caller's isPlaying flags are kept, so playback starts from
     * whichever item is already flagged. All ring previews are stopped first.
     */
    public void playAll(List<PlayModel> playModels, boolean isInsertChange) {
        colseAllRingCall();
        setPlayMode(MusicPlayManager.PLAY_MODE_LIST);
        if (!isInsertChange) {
            for (int i = 0; i < playModels.size(); i++) {
                playModels.get(i).isPlaying = i == 0 ? true : false;
            }
        }
        play(playModels);
    }

    /**
     * Each overload fills one callback slot, replacing its previous value; these slots are what
     * the colseAllRingCall methods stop.
     */
    public void setMusicCallBack(ColorRing_MusicView.MusicCallBack mMusicCallBack) {
        this.mMusicCallBack = mMusicCallBack;
    }

    public void setMusicCallBack(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mMusicCallBack) {
        this.mLib_RingRecommand_MusicCallBack = mMusicCallBack;
    }

    public void setMusicCallBack(Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mMusicCallBack) {
        this.mLib_LocalRing_MusicCallBack = mMusicCallBack;
    }

    public void setMusicCallBack(Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mMusicCallBack) {
        this.mLib_ColorringManage_MusicCallBack = mMusicCallBack;
    }

    public void setMusicCallBack(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
        this.mLib_RecommandColorring_MusicCallBack = mMusicCallBack;
    }

    ColorRing_MusicView.MusicCallBack mMusicCallBack;

    Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mLib_RingRecommand_MusicCallBack;
    Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mLib_LocalRing_MusicCallBack;
    Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mLib_ColorringManage_MusicCallBack;

    Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mLib_RecommandColorring_MusicCallBack;

    /**
     * Plays an external media URI as a local track (musicType 1). file: URIs use their path,
     * content: URIs the "_data" column of the first row, and any other scheme the URI string
     * itself. The model is appended to the in-memory play list without being saved.
     */
    public void play(Uri mediaUri) {
        if (mediaUri == null || mContext == null) {
            return;
        }
        try {

            PlayModel playModel = new PlayModel();
            playModel.songerName = "未知";
            playModel.musicName = mediaUri.getPath();
            System.out.println("===>>>the file Scheme<" + mediaUri.getScheme());
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(mediaUri.getScheme())) {
                File file = new File(mediaUri.getPath());
                playModel.musicName = file.getName();
                playModel.musicUrl = mediaUri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(mediaUri.getScheme())) {
                Cursor cursor = mContext.getContentResolver().query(mediaUri, null, null, null, null);
                // Only the first cursor row is read, and the column is found by its "_data" name;
                // a missing column leaves musicUrl unset.
                if (cursor != null && cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        if (cursor.getColumnName(i).equals("_data")) {
                            playModel.musicUrl = cursor.getString(i);
                            File file = new File(playModel.musicUrl);
                            if (file.exists()) {
                                playModel.musicName = file.getName();
                            }
                            System.out.println("===>>>setUrlbyContent:" + playModel.musicUrl);
                            break;
                        }
                    }

                }
            } else {
                playModel.musicUrl = mediaUri.toString();
            }

            // Strips the extension, so "song.mp3" becomes "song". A name without a dot makes
            // substring throw, and the catch below drops the request.
            playModel.musicName = playModel.musicName.substring(0, playModel.musicName.lastIndexOf("."));
            playModel.musicType = 1;
            getPlayList().add(playModel);
            if (!isCalling()) {
                play(playModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts a copy right after the item flagged isPlaying (the last flagged one if several are)
     * and saves the list. Example: [A, B*, C] becomes [A, B*, new, C]; with nothing flagged, the
     * copy lands after the first item. An empty list starts the copy at once instead.
     */
    public void addToNextPlay(PlayModel model) {
        PlayModel playModel = model.clone();
        List<PlayModel> mPlayList = getPlayList();
        if (mPlayList.size() > 0) {
            List<PlayModel> beforList = new ArrayList<PlayModel>();
            List<PlayModel> afterList = new ArrayList<PlayModel>();
            int playIndex = 0;
            for (int i = 0; i < mPlayList.size(); i++) {
                if (mPlayList.get(i).isPlaying) {
                    playIndex = i;
                }
            }
            playModel.isPlaying = false;
            playModel.isAddByNextPlay = true;
            playModel.addTime = System.currentTimeMillis();
            afterList.add(playModel);
            for (int i = 0; i < mPlayList.size(); i++) {
                if (i <= playIndex) {
                    beforList.add(mPlayList.get(i));
                } else {
                    afterList.add(mPlayList.get(i));
                }
            }
            mPlayList.clear();
            mPlayList.addAll(beforList);
            mPlayList.addAll(afterList);
            beforList.clear();
            afterList.clear();
            savePlayModelList(mPlayList, false);
        } else {
            List<PlayModel> modelList = new ArrayList<PlayModel>();
            playModel.isPlaying = true;
            playModel.isAddByNextPlay = true;
            playModel.addTime = System.currentTimeMillis();
            modelList.add(playModel);
            play(modelList);
        }

    }

    /**
     * Stops the player and starts the forward pick of getNextPlayInfo; ignored during a call. A
     * null pick ends in play's not-found toast.
     */
    public void playNext(boolean isPlayUI, boolean playcomplete) {
        if (!isCalling()) {
            MusicPlayerServiceManager.stop();
            play(getNextPlayInfo(true, isPlayUI, playcomplete));
        }
    }

    /**
     * Running count of skips caused by errors; only playNextError reads it.
     */
    private int error = 0;

    /**
     * Skips forward after an error until error + 1 reaches the list size, then shows a failure
     * toast instead. Example: with 5 items, the first three errors skip ahead and the fourth gives
     * the toast.
     */
    public void playNextError(boolean isPlayUI, boolean playcomplete) {
        if (!isCalling()) {
            error++;
            MusicPlayerServiceManager.stop();
            if (error + 1 == playList.size()) {
                AppUtils.showToast(mContext, "无法播放歌曲，请重新尝试！");
            } else {
                play(getNextPlayInfo(true, isPlayUI, playcomplete));
            }
        }
    }

    /**
     * Backward step. It has no call check of its own, but play refuses during a call after
     * stopping the player.
     */
    public void playPre(boolean isPlayUI) {
        MusicPlayerServiceManager.stop();
        play(getNextPlayInfo(false, isPlayUI, false));
    }

    public int getCurrentPostion() {
        return MusicPlayerServiceManager.getCurrentPostion();
    }

    public int getDuration() {
        return MusicPlayerServiceManager.getDuration();
    }

    public int getBuffer() {
        return MusicPlayerServiceManager.getBuffer();
    }

    public void seekTo(int msec) {
        MusicPlayerServiceManager.seekTo(msec);
    }

    /**
     * Loads the non-radio rows ordered by id on first use. The returned list is the live field, so
     * edits by callers change the play list directly.
     */
    public List<PlayModel> getPlayList() {
        if (playList == null) {
            DefaultDAO dao = new DefaultDAO(mContext);
            playList = dao.queryToModel(PlayModel.class, true, "isRadio=0", null, "id asc");
        }
        return playList;
    }

    /**
     * Makes the given list the play list without copying it. If no current model can be found, the
     * flagged item becomes current. The PlayModel table is then rewritten on a new background
     * thread.
     */
    public void savePlayModelList(final List<PlayModel> playModels, final boolean isAppend) {
        if (playModels != null && !playModels.isEmpty()) {
            if (playList == null) {
                playList = new ArrayList<PlayModel>();
            }

            playList = playModels;
            if (getPlayModel() == null) {
                for (PlayModel playModel : playList) {
                    if (playModel.isPlaying) {
                        setPlayModel(playModel);
                    }
                }
            }
            // The background thread reads the playList field when it runs, so if the list is
            // replaced before then, the newer list is the one written.
            if (mContext != null) {
                synchronized (playModels) {
                    new Thread() {
                        public void run() {
                            DefaultDAO dao = new DefaultDAO(mContext);
                            dao.delete(PlayModel.class, null, null);
                            dao.insertList(playList);
                        }

                        ;
                    }.start();
                }
            }
        }
    }

    /**
     * Keeps a shallow copy as the play list, since ArrayList.clone shares the model objects, and
     * rewrites the table synchronously on the caller's thread.
     */
    @SuppressWarnings("unchecked")
    public void saveToPlayModelList(ArrayList<PlayModel> playModels) {
        if (playModels != null && !playModels.isEmpty()) {
            playList = (List<PlayModel>) playModels.clone();

            if (mContext != null) {
                synchronized (playModels) {
                    DefaultDAO dao = new DefaultDAO(mContext.getApplicationContext());
                    dao.delete(PlayModel.class, null, null);
                    dao.insertList(playModels);
                }
            }
        }
    }

    /**
     * Like savePlayModelList but without choosing a current model; the table rewrite runs on a
     * background thread.
     */
    public void updatePlayModelList(List<PlayModel> playModels, PlayModel currunPlayModel) {

        if (playModels != null && !playModels.isEmpty()) {
            if (playList == null) {
                playList = new ArrayList<>();

            }
            playList = playModels;

            if (mContext != null) {
                synchronized (playModels) {
                    new Thread() {
                        public void run() {
                            DefaultDAO dao = new DefaultDAO(mContext);
                            dao.delete(PlayModel.class, null, null);
                            dao.insertList(playList);
                        }

                        ;
                    }.start();
                }
            }
        }

    }

    /**
     * Deletes the stored rows only; the in-memory playList stays until refreshPlayList reloads it.
     */
    public void clearPlayList() {

        new DefaultDAO(mContext).delete(PlayModel.class, null, null);
    }

    /**
     * Radio entries live in the same table and are told apart by a non-zero isRadio.
     */
    public List<PlayModel> getRadioList() {
        DefaultDAO dao = new DefaultDAO(mContext);
        List<PlayModel> list = dao.queryToModel(PlayModel.class, true, "isRadio<>0", null, "id asc");
        return list;
    }

    /**
     * Commits the mode synchronously to the package-named preferences, then notifies mode
     * listeners on the caller's thread.
     */
    public void setPlayMode(int mode) {
        System.out.println("setPlayMode:" + mode);
        mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt(PLAY_MODE, mode).commit();
        notifyPlayModeChangeListeners();
    }

    /**
     * Defaults to PLAY_MODE_LIST when no mode has been stored.
     */
    public int getPlayMode() {
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getInt(PLAY_MODE,
                PLAY_MODE_LIST);
    }

    /**
     * Returns the first stored row flagged playing, among radio or non-radio rows as requested, or
     * null when none is flagged.
     */
    public PlayModel getCurrentPlayInfo(boolean isRadio) {
        PlayModel model = null;
        DefaultDAO dao = new DefaultDAO(mContext);
        String s = isRadio ? "isPlaying<>0 and isRadio<>0" : "isPlaying<>0 and isRadio=0";
        List<PlayModel> list = dao.queryToModel(PlayModel.class, true, s, null, null);
        if (list != null && list.size() > 0) {
            model = list.get(0);
        }
        return model;
    }

    /**
     * Index of playModel in the play list, matched with equals. The result is 0 both for the first
     * item and when the model is not found, and playModel must not be null.
     */
    public int getCurrentIndex() {
        int currentPlayInfoIndex = 0;
        List<PlayModel> list = getPlayList();
        for (int i = 0; i < list.size(); i++) {
            if (playModel.equals(list.get(i))) {
                currentPlayInfoIndex = i;
                break;
            }
        }

        return currentPlayInfoIndex;
    }

    /**
     * Picks the model to play next (isNext) or before the current one. isPlayUI forces list mode
     * over the radio list. The result is also stored in nextPlayInfo, and any exception gives
     * null.
     */
    public PlayModel getNextPlayInfo(boolean isNext, boolean isPlayUI, boolean playcomplete) {
        try {
            int playMode = isPlayUI ? PLAY_MODE_LIST : getPlayMode();
            PlayModel currentModel = getPlayModel();
            PlayModel model = null;
            // Single mode repeats the current track on completion but steps like list mode on a
            // manual skip.
            if (playMode == PLAY_MODE_SINGLE) {
                if (playcomplete) {
                    model = currentModel;
                } else {
                    List<PlayModel> list = isPlayUI ? getRadioList() : getPlayList();
                    if (currentModel != null) {
                        int currentPlayInfoIndex = -1;
                        int count = list.size();
                        for (int i = 0; i < count; i++) {
                            if (currentModel.equals(list.get(i))) {
                                currentPlayInfoIndex = i;
                                break;
                            }
                        }
                        if (currentPlayInfoIndex >= 0) {
                            int nextIndex;
                            if (isNext) {
                                nextIndex = currentPlayInfoIndex + 1;
                            } else {
                                nextIndex = currentPlayInfoIndex - 1;
                            }

                            // Wrap-around: with 4 items, next from index 3 gives 0 and previous
                            // from index 0 gives 3. A current model not found in the list leaves
                            // the result null.
                            if (nextIndex >= list.size() || nextIndex < 0) {
                                if (isNext && nextIndex >= list.size()) {
                                    nextIndex = 0;
                                } else if (!isNext && nextIndex < 0) {
                                    nextIndex = list.size() - 1;
                                }
                            }
                            model = list.get(nextIndex);
                        }
                    }
                }

            } else {
                List<PlayModel> list = isPlayUI ? getRadioList() : getPlayList();
                if (playMode == PLAY_MODE_RANDOM && list.size() > 0) {
                    // A stored random pick is dropped when stepping backwards or when it is
                    // already current. Otherwise, while hasGetRundom is set and the pick is still
                    // in the list, repeated forward calls return the same pick until it starts.
                    if ((nextPlayInfo != null && currentModel != null && currentModel.equals(nextPlayInfo)) || !isNext) {
                        hasGetRundom = false;
                    }
                    if (nextPlayInfo != null && hasGetRundom && list.contains(nextPlayInfo)) {
                        model = nextPlayInfo;
                    } else {
                        Random random = new Random();
                        // nextInt(size) gives any index from 0 to size - 1, including the current
                        // track's.
                        int index = random.nextInt(list.size());
                        model = list.get(index);
                        hasGetRundom = true;
                    }
                } else {
                    if (currentModel != null) {
                        int currentPlayInfoIndex = -1;
                        int count = list.size();
                        for (int i = 0; i < count; i++) {
                            if (currentModel.equals(list.get(i))) {
                                currentPlayInfoIndex = i;
                                break;
                            }
                        }
                        if (currentPlayInfoIndex >= 0) {
                            int nextIndex;
                            if (isNext) {
                                nextIndex = currentPlayInfoIndex + 1;
                            } else {
                                nextIndex = currentPlayInfoIndex - 1;
                            }

                            // Same index stepping as single mode's manual skip. ORDER mode also
                            // wraps here; stopping at the end is done by the completion handler.
                            if (nextIndex >= list.size() || nextIndex < 0) {
                                if (isNext && nextIndex >= list.size()) {
                                    nextIndex = 0;
                                } else if (!isNext && nextIndex < 0) {
                                    nextIndex = list.size() - 1;
                                }
                            }
                            model = list.get(nextIndex);

                        }
                    }
                }

            }
            nextPlayInfo = model;
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Stores the lyric text on the current model, loading that model from the database first if
     * needed.
     */
    public void setLyricString(String lyricString) {
        System.out.println("===>>>MusicPlayManager setLyric:" + lyricString);
        if (getPlayModel() != null) {
            getPlayModel().lrc = lyricString;
        }
    }

    /**
     * Runs once for this instance. It turns the daily notifications into online models and puts
     * them at the front of the play list, leaving out any the list already contains (by equals).
     * With an empty list they become the list and the first is flagged playing. The result is
     * saved.
     */
    public void inSertDayModelToPlayList() {
        if (!hasGetDayModel) {
            List<Notification> list = SystemMsgManager.getInstance().getDayNotifies();
            if (list != null && list.size() > 0) {
                List<PlayModel> models = new ArrayList<PlayModel>();
                for (Notification notification : list) {
                    PlayModel model = new PlayModel();
                    model.resID = notification.resId;
                    model.musicName = notification.resName;
                    model.musicType = 0;
                    model.musicUrl = notification.url;
                    models.add(model);
                }
                if (getPlayList() == null || getPlayList().size() == 0) {
                    models.get(0).isPlaying = true;
                    playList = models;
                } else {
                    for (Iterator<PlayModel> iterator = models.iterator(); iterator.hasNext(); ) {
                        PlayModel playModel = iterator.next();
                        if (playList.contains(playModel)) {
                            iterator.remove();
                        }
                    }
                    // Example: notifications [X, Y] and list [Y, Z] give [X, Y, Z].
                    if (models.size() > 0) {
                        models.addAll(playList);
                        playList.clear();
                        playList.addAll(models);
                    }

                }
                savePlayModelList(playList, false);
                hasGetDayModel = true;
            }
        }
    }

    /**
     * True while a song-info request from checkResInfoByXC is outstanding.
     */
    boolean isLoadingMusicData = false;

    Runnable checkUserPlayRights = new Runnable() {

        @Override
        public void run() {
            Map<String, String> params = new HashMap<String, String>();
            try {
                params.put("productType", "1");
                params.put("productId", playModel.trackId + "");
                params.put("orderNoType", "1");
                params.put("mobile", ZXUserUtil.getLastUser().getPhone());
                params.put("portal", Constants.PORTAL);
                params.put("channelId", Constants.CHANNEL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImusicApplication.getInstance().getController()
                    .QueryPayRcord(params, new OnHttpPostListener() {
                        @Override
                        public void onHttpRespondContent(int what, int code, String content) {
                        }

                        @Override
                        public void onException(int what, Exception e) {
                        }
                    });
        }
    };

    /**
     * For a current track that needs a listen-price check: if it is playing, playback stops and
     * the player service is released; then the purchase flow opens for it.
     */
    Runnable listenPriceRunnable = new Runnable() {

        @Override
        public void run() {
            if (playModel != null && playModel.needListenPriceCheck()) {
                if (isPlaying()) {
                    stopPlayMusic(true);
                }
                ServiceManager.getInstance().purchaseListenResource(mContext, playModel, 5, 1, false);
            }
        }
    };

    public boolean getisLoadingMusicData() {
        return isLoadingMusicData;
    }

    /**
     * Asks the server about rights for trackId and reacts through a local handler: 1 resolves the
     * URL with the given handler, 0 skips to the next track, and -1 skips through playNextError,
     * which counts errors. new Handler() binds to the calling thread's looper.
     */
    public void checkPlayRights(final PlayModel playModel, final boolean isChangeHQ, final Handler handler) {
        Handler h = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        checkResInfoByXC(playModel, isChangeHQ, handler);
                        break;
                    case 0:
                        playNext(false, false);
                        break;
                    case -1:
                        playNextError(false, false);
                    default:
                        break;
                }
            }
        };
        ServiceManager.getInstance().checkResRole(mContext, playModel.trackId + "", false, h, 1, 1);
    }

    /**
     * Fills playModel.musicUrl and reports to handler: 0 when a URL is ready, 1 on network
     * failure. When parsing fails or no URL is found, only a toast is shown and no message is
     * sent, so nothing starts.
     */
    public void checkResInfoByXC(final PlayModel playModel, final boolean isChangeHQ, final Handler handler) {
        if (playModel.musicType == 0) {
            if (!NetworkUtil.isNetworkConnectivity(mContext)) {
                // Online tracks while offline report 1 at once; the play handler ignores that
                // code.
                handler.sendEmptyMessage(1);
            } else {
                Map<String, String> query = new HashMap<String, String>();
                try {
                    String singName = playModel.songerName;
                    if (singName == null) {
                        singName = "未知";
                    }
                    String mContent = URLEncoder.encode(new String(singName.toString().getBytes("UTF-8")), "UTF-8");
                    query.put("contentId", playModel.contentId);
                    query.put("mdmcMusicId", playModel.resID + "");
                    query.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
                    query.put("type", "lrc");
                    query.put("portal", Constants.PORTAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isLoadingMusicData = true;

                ImusicApplication.getInstance().getController()
                        .QuerySongInfo(query, new OnHttpPostListener() {

                            @Override
                            public void onHttpRespondContent(int what, int code, String content) {
                                isLoadingMusicData = false;
                                // The buy-alert hold is lifted one second after each response.
                                // Message 0 from this same response is posted without delay to the
                                // same handler, so that start still sees the hold.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        isPauseByBuyAlert = false;
                                    }

                                }, 1000);
                                if (code == 200) {

                                    boolean isWiFi = "wifi".equals(NetworkUtil.getNetworkType(mContext));
                                    // Bit rate is 2 when switching quality or when off Wi-Fi, and
                                    // 3 on Wi-Fi; the "hq" preference forces 3. Example: on Wi-Fi
                                    // with isChangeHQ false and hq unset, getMaxUrl is asked for
                                    // rate 3 and falls back to rate 2 when 3 is absent.
                                    int bitRate = isChangeHQ ? 2 : (isWiFi ? 3 : 2);

                                    boolean isSetchangeHQ = mContext.getSharedPreferences("musicPlayer_setting", Context.MODE_PRIVATE).getBoolean("hq", false);
                                    if (isSetchangeHQ) {
                                        bitRate = 3;
                                    }
                                    List<TrackModel> trackList = new ArrayList<TrackModel>();
                                    // A parse result of 0 means the track list was read; any other
                                    // value gives a not-found toast.
                                    int result = JsonParser.parse(content, playModel, trackList);

                                    if (result == 0) {
                                        // Users flagged isFreeLowUser get the URL as returned; for
                                        // everyone else one host name in it is replaced before
                                        // use.
                                        if (ZXUserUtil.isLogin() && ZXUserUtil.getLastUser().isFreeLowUser()) {
                                            playModel.musicUrl = getMaxUrl(trackList, bitRate);
                                        } else {
                                            String url = getMaxUrl(trackList, bitRate);
                                            playModel.musicUrl = url.replace("player.music.example", "dl.music.example:9495");
                                        }

                                        // The data-traffic tip is shown at most once, remembered
                                        // under "showtpis3", and only to logged-in users whose
                                        // spid is "001".
                                        boolean hasShowtoast = SharedPreferencesUtil.getBooleanConfig(ImusicApplication.getInstance(), "freeflowtips",
                                                "showtpis3", false);
                                        if (!hasShowtoast && ZXUserUtil.isLogin()
                                                && ZXUserUtil.getLastUser().getSpid().equals("001")) {
                                            if (ZXUserUtil.isLogin() && ZXUserUtil.getLastUser().isFreeLowUser()) {
                                                AppUtils.showToast(ImusicApplication.getInstance(), "您正在使用免流量服务。");
                                            } else {
                                                AppUtils.showToast(ImusicApplication.getInstance(), "流量扣费，请使用免流量包。");
                                            }

                                            SharedPreferencesUtil.setConfig(ImusicApplication.getInstance(), "freeflowtips",
                                                    "showtpis3", true);
                                        }
                                        if (TextUtils.isEmpty(playModel.musicUrl)) {
                                            AppUtils.showToast(mContext, "对不起,这首歌还没有资源，请播放其它歌曲！");
                                        } else {
                                            Log.i("textZX", "播放地址为：" + playModel.musicUrl);
                                            handler.sendEmptyMessage(0);
                                        }

                                    } else {
                                        AppUtils.showToast(mContext, "找不到相关资源！");
                                    }

                                } else {
                                    AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
                                    handler.sendEmptyMessage(1);
                                }
                            }

                            @Override
                            public void onException(int what, Exception e) {
                                isLoadingMusicData = false;
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        isPauseByBuyAlert = false;
                                    }
                                }, 1000);
                                AppUtils.showToast(mContext, "网络连接出错，请您检查网络！");
                                handler.sendEmptyMessage(1);

                            }
                        });
            }
        } else {
            // Local tracks clear the advertise flag, load lyrics and covers from disk, and report
            // ready at once.
            isPlayAdvertiseRing = false;
            refreshLocalMusicInfo(playModel);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Pushes the model's first cover to player listeners, cover views and the notification;
     * without a cover every target gets the default. Otherwise the work runs on the main looper: a
     * digits-only value is a drawable resource id, an "http:" URL is downloaded asynchronously,
     * and anything else is decoded as a file path.
     */
    private void refreshPic(PlayModel playModel) {

        if (playModel == null || playModel.picInfos == null || playModel.picInfos.size() <= 0
                || playModel.picInfos.get(0).equals("")) {
            Drawable singerPic = getMusicNoPicDef();
            setPlayerPic(singerPic);
            refreshPicViews(singerPic, DEFAULT_TAG);
            setRemoteViewSingerPic(null);
        } else {
            final String picUrl = playModel.picInfos.get(0);
            new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // The cover address first goes through PlayUtil.getFreeFlowDownUrl; the checks
                    // below look at its result, but views are tagged with the original picUrl.
                    String pic = PlayUtil.getFreeFlowDownUrl(picUrl);
                    System.out.println("===>>>refreshPic:" + picUrl);
                    Drawable drawable = null;
                    try {
                        if (TextUtils.isDigitsOnly(pic) && !pic.equals("")) {
                            drawable = mContext.getResources().getDrawable(Integer.valueOf(pic));
                        } else if (pic != null && pic.startsWith("http:")) {
                            HttpDownloader.asyncDownWithExtraCache(mContext, pic,
                                    new HttpDownloader.DownFileListener(ImusicApplication.getInstence()) {

                                        @Override
                                        protected boolean onProgress(String resId, long totalSize, long downloadedSize) {

                                            return false;
                                        }

                                        @Override
                                        protected void onFinished(String resId, String filePath) {
                                            Drawable drawable = null;
                                            String tag = resId;
                                            try {
                                                List<String> picsList = new ArrayList<String>();
                                                picsList.add(filePath);
                                                // After the download, the model's covers are
                                                // replaced by the local file path, so a later
                                                // refresh reads that path.
                                                playModel.picInfos = picsList;
                                                drawable = BitmapDrawable.createFromPath(filePath);
                                            } catch (OutOfMemoryError e) {

                                                System.gc();
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // A file that cannot be decoded falls back to the
                                            // default cover and DEFAULT_TAG.
                                            if (drawable == null) {

                                                drawable = getMusicNoPicDef();
                                                tag = DEFAULT_TAG;
                                                setRemoteViewSingerPic(null);
                                            } else {
                                                final Drawable finalDrawable = drawable;
                                                setRemoteViewSingerPic(finalDrawable);
                                            }

                                            final Drawable finalDrawable = drawable;

                                            refreshPicViews(finalDrawable, tag);

                                        }

                                        @Override
                                        protected void onError(String resId, String filePath) {
                                            setRemoteViewSingerPic(null);
                                            refreshPicViews(getMusicNoPicDef(), DEFAULT_TAG);
                                        }
                                    });
                        } else if (pic != null && !pic.equals("")) {
                            drawable = BitmapDrawable.createFromPath(pic);

                        }
                    } catch (OutOfMemoryError e) {

                        System.gc();
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // In the download branch drawable stays null here; the listener above updates
                    // the views when the download ends.
                    if (drawable != null) {
                        final Drawable finalDrawable = drawable;
                        refreshPicViews(finalDrawable, picUrl);
                        setPlayerPic(finalDrawable);
                        setRemoteViewSingerPic(finalDrawable);
                    }
                }

                ;
            }.sendEmptyMessage(0);
        }

    }

    /**
     * Appends without checking for duplicates.
     */
    public void addOnPicLoadListner(PlayerActivity.onPicLoadListner l) {
        if (mOnPicLoadListner != null) {
            mOnPicLoadListner.add(l);
        } else {
            mOnPicLoadListner = new ArrayList<PlayerActivity.onPicLoadListner>();
            mOnPicLoadListner.add(l);
        }

    }

    /**
     * Hands the drawable and the current model to each player-screen listener on the caller's
     * thread.
     */
    public void setPlayerPic(Drawable singerPic) {

        for (PlayerActivity.onPicLoadListner l : mOnPicLoadListner) {
            l.callLoacImg(singerPic, getPlayModel());
        }

    }

    public void reMoveAllOnPicLoadListner() {
        if (mOnPicLoadListner != null) {
            mOnPicLoadListner.clear();
        }

    }

    /**
     * ColorDrawable is what the default-image getters return after running out of memory, and it
     * is not put on the notification. null passes this instanceof test and is handed to
     * setRemoteView. Nothing happens until the notification exists.
     */
    private void setRemoteViewSingerPic(Drawable singerPic) {
        if (!(singerPic instanceof ColorDrawable)) {
            if (AppUtils.notification == null) {
                System.out.println("===>>>notification is null when setRemotePicView");
            } else {
                AppUtils.setRemoteView(mContext, R.id.icon, singerPic);
                System.out.println("ccccccccccc");
                AppUtils.showNotification(mContext);
            }
        }
    }

    /**
     * Shows the pause icon only in the started state and the play icon otherwise, then reposts the
     * notification; it does nothing until the notification exists.
     */
    private void setRemoteViewPlayStatus(Status status) {
        if (AppUtils.notification != null) {
            if (status == Status.started) {
                AppUtils.setRemoteView(mContext, R.id.ib_pausePlay, R.drawable.statusbar_pause_button);
            } else {
                AppUtils.setRemoteView(mContext, R.id.ib_pausePlay, R.drawable.statusbar_play_button);
            }
            System.out.println("bbbbbbbbbbbb");
            AppUtils.showNotification(mContext);
        }
    }

    /**
     * Default images are held through SoftReference so the runtime can drop them under memory
     * pressure; each getter reloads its image when needed.
     */
    private SoftReference<Drawable> music_no_pic_blur_def;
    private SoftReference<Drawable> music_no_pic_def;
    private SoftReference<Drawable> mini_music_no_pic_def;
    private SoftReference<Bitmap> music_blur_def;

    /**
     * Returns a transparent ColorDrawable if loading runs out of memory, and caches nothing in
     * that case.
     */
    public Drawable getMusicNoPicDef() {
        if (music_no_pic_def == null || music_no_pic_def.get() == null) {
            try {
                music_no_pic_def = new SoftReference<Drawable>(
                        mContext.getResources().getDrawable(R.drawable.default_album_ic));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                music_no_pic_def = null;
                return new ColorDrawable(0);
            }
        }
        return music_no_pic_def.get();
    }

    /**
     * Background drawable for the blurred default, with the same caching and transparent fallback.
     */
    public Drawable getMusicNoPicBlurDef() {
        if (music_no_pic_blur_def == null || music_no_pic_blur_def.get() == null) {
            try {
                music_no_pic_blur_def = new SoftReference<Drawable>(
                        mContext.getResources().getDrawable(R.drawable.lockscreen_player_bg));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                music_no_pic_blur_def = null;
                return new ColorDrawable(0);
            }
        }
        return music_no_pic_blur_def.get();
    }

    /**
     * Uses the bitmap inside the blur-background drawable. If that drawable is not a
     * BitmapDrawable, such as the transparent fallback, the cast throws and null is returned.
     */
    public Bitmap getMusicBlurDef() {
        Bitmap bitmap = null;
        if (music_blur_def == null || music_blur_def.get() == null) {
            try {
                Drawable drawable = getMusicNoPicBlurDef();
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap2 = bitmapDrawable.getBitmap();
                music_blur_def = new SoftReference<Bitmap>(bitmap2);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                music_no_pic_blur_def = null;
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                music_no_pic_blur_def = null;
                return bitmap;
            }
        }
        bitmap = music_blur_def.get();
        return bitmap;
    }

    /**
     * Smaller default for the mini player's cover view, with the same caching and fallback.
     */
    public Drawable getMiniMusicNoPicDef() {
        if (mini_music_no_pic_def == null || mini_music_no_pic_def.get() == null) {
            try {
                mini_music_no_pic_def = new SoftReference<Drawable>(
                        mContext.getResources().getDrawable(R.drawable.mini_singer_default));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                mini_music_no_pic_def = null;
                return new ColorDrawable(0);
            }
        }
        return mini_music_no_pic_def.get();
    }

    /**
     * Walks the cover views on a new thread and posts each change to the view's own thread, since
     * views may only be changed on the UI thread. It then updates the blur views: a real cover is
     * blurred, and the default tag or default drawable gives the default background.
     */
    void refreshPicViews(final Drawable finalDrawable, final String tag) {
        System.out.println("==========> refreshPicViews2222");
        new Thread(new Runnable() {
            public void run() {
                if (picViews != null && finalDrawable != null) {
                    for (WeakReference<ImageView> imageViewWeak : picViews) {
                        if (imageViewWeak.get() != null) {
                            final ImageView imageView = imageViewWeak.get();
                            if (imageView != null) {
                                // Tags are compared by reference, so only the same String object
                                // counts as already shown. DEFAULT_TAG is one constant object, so
                                // a view already tagged with it is not set to the default again.
                                if (imageView.getTag() != tag) {
                                    imageView.post(new Runnable() {
                                        public void run() {
                                            // The mini player view gets the small default instead
                                            // of the large one and keeps its old tag, so the
                                            // default is set again on every refresh.
                                            if (imageView.getId() == R.id.mini_singer_img
                                                    && finalDrawable.equals(getMusicNoPicDef())) {
                                                imageView.setImageDrawable(getMiniMusicNoPicDef());
                                            } else {
                                                imageView.setImageDrawable(finalDrawable);
                                                imageView.setTag(tag);
                                            }

                                        }
                                    });

                                }
                            }
                        }
                    }
                }

                // A real cover must be a BitmapDrawable for the cast below; its bitmap is blurred
                // on the main thread by refreshBlurPicViews.
                if (!DEFAULT_TAG.equals(tag) && !finalDrawable.equals(getMusicNoPicBlurDef())) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) finalDrawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    refreshBlurPicViews(bitmap, true, tag);
                } else {
                    mBlurBitmap = getMusicBlurDef();
                    refreshDefBlurPicViews();
                }
            }
        }).start();
    }

    /**
     * needBlur true runs BitmapUtils.fastblur with 80 on the main thread and stores the result in
     * mBlurBitmap; false uses mBlurBitmap as it is. A null bitmap or DEFAULT_TAG goes to the
     * default background.
     */
    void refreshBlurPicViews(final Bitmap bitmap, final boolean needBlur, final String tag) {
        if (bitmap != null && !DEFAULT_TAG.equals(tag)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("============>  refreshBlurPicViews");
                    if (blurPicViews != null && bitmap != null) {
                        if (needBlur) {
                            mBlurBitmap = BitmapUtils.fastblur(mContext, bitmap, 80);
                        }
                        for (WeakReference<ImageView> imageViewWeak : blurPicViews) {
                            if (imageViewWeak.get() != null) {
                                final ImageView imageView = imageViewWeak.get();
                                if (imageView != null) {
                                    // Same reference test on tags as refreshPicViews; a view
                                    // already tagged with this tag keeps its bitmap.
                                    if (imageView.getTag() != tag) {
                                        imageView.post(new Runnable() {
                                            public void run() {
                                                System.out.println("============>  setImageBitmap");
                                                imageView.setImageBitmap(mBlurBitmap);
                                                imageView.setTag(tag);
                                            }
                                        });
                                    } else {
                                        System.out.println(
                                                "===>>>the tag is same when refreshBlurPicViews by tag:" + tag);
                                    }
                                }
                            }
                        }
                    }

                }
            });
        } else {
            refreshDefBlurPicViews();
        }
    }

    /**
     * Sets the default blurred background on every view not tagged DEFAULT_TAG. This check uses
     * equals, unlike the reference checks above.
     */
    void refreshDefBlurPicViews() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (blurPicViews != null && getMusicBlurDef() != null) {

                    for (WeakReference<ImageView> imageViewWeak : blurPicViews) {
                        if (imageViewWeak.get() != null) {
                            final ImageView imgView = imageViewWeak.get();
                            if (imgView != null) {
                                if (!DEFAULT_TAG.equals(imgView.getTag())) {
                                    imgView.post(new Runnable() {
                                        public void run() {
                                            imgView.setImageBitmap(getMusicBlurDef());
                                            imgView.setTag(DEFAULT_TAG);
                                        }
                                    });
                                } else {
                                    System.out.println("===>>>the tag is same when  refreshDefBlurPicViews :");
                                }
                            }

                        }
                    }

                }

            }
        });
    }

    public Bitmap getBlurBitmap() {
        return mBlurBitmap;
    }

    /**
     * Looks for lyrics next to the audio file by swapping its extension for .lrc (/music/a.mp3
     * gives /music/a.lrc), then in the download folder as "<musicName>-<songerName>.lrc". Covers
     * come from a folder named "<musicName>-<songerName>" there, if it exists.
     */
    void refreshLocalMusicInfo(PlayModel playModel) {
        String localPath = "";
        if (!TextUtils.isEmpty(playModel.musicUrl) && playModel.musicUrl.length() > 1) {

            // A musicUrl longer than one character must contain a dot, or substring throws.
            localPath = playModel.musicUrl.substring(0, playModel.musicUrl.lastIndexOf(".")) + ".lrc";

        }
        String cachePath = FileUtils.getMusicDownloadPath(mContext);
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists() && new File(localPath).isFile()) {
            playModel.lrc = new File(localPath);
        } else {
            localPath = cachePath + "/" + playModel.musicName + "-" + playModel.songerName + ".lrc";
            System.out.println("===>>>lrcCachePath:" + localPath);
            File lrcFile = new File(localPath);
            if (lrcFile.exists() && lrcFile.isFile()) {
                playModel.lrc = lrcFile;
            }

        }
        // The cover folder replaces picInfos only when it exists and is a directory; otherwise
        // picInfos is left as it was.
        localPath = cachePath + "/" + playModel.musicName + "-" + playModel.songerName;
        File picFile = new File(localPath);
        if (picFile.exists() && picFile.isDirectory()) {
            File[] files = picFile.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    boolean isAccept = false;
                    System.out.println(dir.getName() + "======================>>>" + filename);
                    if (!TextUtils.isEmpty(filename)) {

                        int index = filename.lastIndexOf(".");
                        System.out.println("index:" + index);
                        // Accepts names without a dot or ending exactly in lowercase "png":
                        // "cover" and "a.png" pass, "a.PNG" and "a.jpg" do not.
                        if (index == -1 || "png".equals(filename.substring(index + 1))) {
                            isAccept = true;
                        }
                    }
                    return isAccept;
                }
            });
            List<String> picPahts = new ArrayList<String>();
            for (File file : files) {
                picPahts.add(file.toString());
            }
            playModel.picInfos = picPahts;

        }
    }

    /**
     * Shows an advertise ring in place of the track: its big picture becomes the cover, refreshed
     * after 3 seconds, and a non-empty advertise name becomes the title with an empty singer. The
     * notification and model listeners are then updated.
     */
    void refreshAdvertiseInfo(PlayModel playModel) {
        if (playModel.hasAdvertise() && playModel.advertiseRing != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(playModel.advertiseRing.bigPic);
            playModel.picInfos = list;
            getPlayHandler().removeCallbacks(updatePicRunnable);
            getPlayHandler().postDelayed(updatePicRunnable, 3000);
        }
        if (!TextUtils.isEmpty(playModel.advertiseRing.advertiseName)) {
            playModel.musicName = playModel.advertiseRing.advertiseName;
            playModel.songerName = "";
        }
        AppUtils.initNotification(mContext);
        setRemoteViewPlayStatus(Status.idle);
        AppUtils.setRemoteView(mContext, R.id.trackInfo, playModel);
        System.out.println(" refreshAdvertiseInfo  notifyPlayModelChangeListeners");
        notifyPlayModelChangeListeners(playModel);
    }

    /**
     * False without a context; otherwise AppUtils.isCalling decides. The start, pause and resume
     * methods check it before acting.
     */
    boolean isCalling() {
        boolean isCalling = false;
        if (mContext != null) {
            isCalling = AppUtils.isCalling(mContext);
        }
        return isCalling;
    }

    /**
     * Removes each item whose resID is in the array, moving to the next track first if the current
     * one is removed. The i-- revisits the index after a removal: in [1, 2, 3], removing 2 shifts
     * 3 to index 1, which is checked next.
     */
    public void removePlaySongList(long[] resID) {
        for (int i = 0; i < playList.size(); i++) {
            PlayModel mPlayMode = playList.get(i);
            for (int j = 0; j < resID.length; j++) {
                if (mPlayMode.resID == resID[j]) {
                    if (getPlayModel().resID == resID[j]) {
                        playNext(false, false);
                    }
                    playList.remove(mPlayMode);
                    i--;
                    break;
                }
            }
        }
        savePlayModelList(playList, false);
    }

    /**
     * Removes items with this resID as the loop reaches them, moving to the next track first if it
     * is the current one, then saves the list.
     */
    public void removePlaySong(long resID) {
        for (int i = 0; i < playList.size(); i++) {
            PlayModel mPlayMode = playList.get(i);
            if (mPlayMode.resID == resID) {
                if (getPlayModel().resID == resID) {
                    playNext(false, false);
                }
                playList.remove(mPlayMode);
            }

        }
        savePlayModelList(playList, false);

    }

    /**
     * With several items, removes matching ones (by equals), moving to the next track first if the
     * current one matches, and saves. With a single item, the stored rows are deleted and the list
     * is reloaded from the now empty table.
     */
    public void removePlaySong(PlayModel deletemodel) {
        if (playList != null && playList.size() > 1) {
            for (int i = 0; i < playList.size(); i++) {
                PlayModel mPlayMode = playList.get(i);
                if (mPlayMode.equals(deletemodel)) {
                    if (getPlayModel().equals(deletemodel)) {
                        playNext(false, false);
                    }
                    playList.remove(mPlayMode);
                }

            }
            savePlayModelList(playList, false);
        } else if (playList != null && playList.size() == 1) {
            clearPlayList();
            playList.remove(deletemodel);
            playList = null;
            refreshPlayList();
            refreshDefPicViews();
        }

    }

    private void refreshDefPicViews() {
    }

    /**
     * Replaces the in-memory list with the stored non-radio rows, ordered by id.
     */
    public void refreshPlayList() {

        DefaultDAO dao = new DefaultDAO(mContext);
        playList = dao.queryToModel(PlayModel.class, true, "isRadio=0", null, "id asc");

    }

    /**
     * The rate lookups form a fallback chain: the requested rate type, then 3, then 2. Each takes
     * the first track with a matching type and yields an empty string when none matches.
     */
    private String get320Url(List<TrackModel> trackList, int defaultQuality) {
        String url = "";
        for (TrackModel m : trackList) {
            if (m.getRateType() == defaultQuality) {
                url = m.sourceUrl;
                break;
            }
        }
        if (url.equals("")) {
            url = get192Url(trackList, 3);
        }
        return url;
    }

    private String get192Url(List<TrackModel> trackList, int defaultQuality) {
        String url = "";
        for (TrackModel m : trackList) {
            if (m.getRateType() == defaultQuality) {
                url = m.sourceUrl;
                break;
            }
        }
        if (url.equals("")) {
            url = get128Url(trackList, 2);
        }
        return url;
    }

    private String get128Url(List<TrackModel> trackList, int defaultQuality) {
        String url = "";
        for (TrackModel m : trackList) {
            if (m.getRateType() == defaultQuality) {
                url = m.sourceUrl;
                break;
            }
        }
        return url;
    }

    /**
     * Quality 4 tries rates 4, 3, then 2; quality 3 tries 3 then 2; quality 2 tries only 2; any
     * other value gives an empty string. Example: a list holding only rate 2, asked for 3, returns
     * the rate-2 URL.
     */
    public String getMaxUrl(List<TrackModel> trackList, int defaultQuality) {
        String url = "";
        if (defaultQuality == 4) {
            url = get320Url(trackList, 4);
        }
        if (defaultQuality == 3) {
            url = get192Url(trackList, 3);
        }
        if (defaultQuality == 2) {
            url = get128Url(trackList, 2);
        }

        return url;
    }

    /**
     * True when the current model is the final item. An empty list also counts as last, because -1
     * (not found) equals size - 1, so ORDER mode stops there instead of advancing.
     */
    public boolean getIsLastSong() {
        int currentPlayInfoIndex = -1;
        boolean is = false;
        List<PlayModel> list = getPlayList();
        if (list != null) {
            int count = getPlayList().size();
            for (int i = 0; i < count; i++) {
                if (getPlayModel().equals(list.get(i))) {
                    currentPlayInfoIndex = i;
                    break;
                }
            }
            System.out.println("当前模式:" + currentPlayInfoIndex + "====列表长度:" + list.size());
            if (currentPlayInfoIndex == getPlayList().size() - 1) {
                is = true;
            }
        } else {
            is = false;
        }

        return is;
    }

    public void setPlayOperateSource(int curPlayOperateSource) {
        this.playOperateSource = curPlayOperateSource;
    }

    /**
     * Asks for an mp3 download URL for the current resID. Result 255 with code "0000" reports 1.
     * Otherwise the last entry's source URL becomes musicUrl and 0 is sent, or a toast and 1 when
     * there is no URL.
     */
    private void queryRingUrl(final Handler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mdmcMusicId", playModel.resID + "");
        params.put("format", "mp3");
        params.put("addressType", "2");
        params.put("bizType", "2");
        params.put("channelId", Constants.CHANNELID);
        params.put("portal", Constants.PORTAL);
        ImusicApplication.getInstance().getController()
                .getDwonLoadUrl(params, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        if (code == 200) {

                            MusicTrackResponse rsp = new MusicTrackResponse();
                            int result = JsonParser.parse(content, rsp);
                            if (result == 255 && rsp.code.equals("0000")) {
                                handler.sendEmptyMessage(1);
                            } else {

                                PlayModel ringModel = new PlayModel();
                                ringModel.musicName = playModel.musicName;
                                ringModel.songerName = playModel.songerName;
                                ringModel.resID = playModel.resID;
                                if (rsp.modelList != null && rsp.modelList.size() > 0) {
                                    TrackModel ml = rsp.modelList.get(rsp.modelList.size() - 1);
                                    ringModel.downloadUrl = ml.sourceUrl;
                                }

                                if (TextUtils.isEmpty(ringModel.downloadUrl)) {
                                    AppUtils.showToastWarn(mContext, "无相关资源！");
                                    handler.sendEmptyMessage(1);
                                } else {
                                    playModel.musicUrl = ringModel.downloadUrl;
                                    Log.i("textZX", "播放地址为：" + playModel.musicUrl);
                                    handler.sendEmptyMessage(0);
                                }

                            }
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onException(int what, Exception e) {
                        handler.sendEmptyMessage(1);
                        AppUtils.showToastWarn(mContext, "网络异常，请稍后重试");
                    }
                });
    }

    /**
     * Binding to the player service; non-null means bound. The play handler sets it, and
     * stopPlayMusic(true) clears it.
     */
    private ContextWrapper cw;

    /**
     * Picks MEDIA_PLAYER for one specific device model and for URLs containing .ape or .flac in
     * any letter case, and MusicExoPlayer otherwise. The type is used only when the service is
     * first bound.
     */
    private String checkNeedPlayerType(PlayModel playModel) {
        String playType;
        if ("m1 note".equals(Build.MODEL)) {
            playType = "MEDIA_PLAYER";
        } else if (playModel != null && playModel.musicUrl != null &&
                (playModel.musicUrl.toLowerCase().contains(".ape") ||
                        playModel.musicUrl.toLowerCase().contains(".flac"))) {
            playType = "MEDIA_PLAYER";
        } else {
            playType = "MusicExoPlayer";
        }
        return playType;
    }

    /**
     * Deletes the stored list, reloads the now empty in-memory list, then notifies model listeners
     * with getPlayModel().
     */
    public void removePlayList() {
        clearPlayList();
        refreshPlayList();
        setPlayModel(null);
        notifyPlayModelChangeListeners(getPlayModel());
        refreshDefPicViews();
    }

    /**
     * Puts the no-picture image on the notification, drops the held model and hides the
     * notification; the next getPlayModel call reloads the model from the rows flagged playing.
     */
    public void setCurPlayModelToNull() {
        try {

            setRemoteViewSingerPic(mContext.getResources().getDrawable(R.drawable.music_no_pic_def));
            playModel = null;
            AppUtils.hideNotification(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Told about each new current model, and about advertise info shown in its place.
     */
    public interface PlayModelChangeListener {
        public void playModelChange(PlayModel model);
    }

    /**
     * Told after setPlayMode stores a mode; it carries no value, so listeners read the mode with
     * getPlayMode.
     */
    public interface PlayModeChangeListener {
        public void playModeChange();
    }

    /**
     * Receives each status the player service reports, delivered on the main looper.
     */
    public interface PlayStatusChangeListener {
        public void playStatusChange(Status status);
    }
}
