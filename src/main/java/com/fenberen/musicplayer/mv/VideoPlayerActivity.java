/*
 * Plays one music video full screen. It reads the name, singer and up to four stream URLs from the
 * launching intent and passes the chosen URL through PlayUtil.getFreeFlowDownUrl before loading it
 * into the VideoView. Player callbacks (prepared, buffering, info, error, completion) and system
 * listeners (headset, connectivity, audio focus) all end up in the shared play()/pause() pair,
 * which do nothing until onPrepared sets isInitialized. UI work goes through uiHandler messages: a
 * self-rescheduling UPDATE_TIME_INFO loop drives the seek bar and time labels, UPDATE_BUFFER
 * drives secondary progress and auto-resume, and SHOW/HIDE_LOADING toggle the spinner. needResume,
 * currentPosition and isNoNetworkStop carry state between these events, so playback can resume
 * after buffering or reconnecting and return to its position after a URL reload.
 */
package com.fenberen.musicplayer.mv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.lockScreen.LockService;
import com.fenberen.musicplayer.lockScreen.ScreenListener;
import com.fenberen.musicplayer.mv.utils.Util;
import com.fenberen.musicplayer.util.HeadsetUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 播放类 实现手机数据网络状态监听,耳机拔出监听,网络状态监听
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VideoPlayerActivity";

    /**
     * URL currently loaded into the player. The quality buttons replace it, and replay and the
     * error handler reload it.
     */
    private String path = "";
    private VideoView videoView = null;

    private TextView mvNameTextView, mvSingerTextView;
    private LinearLayout loaddingLayout, footLayout;
    private RelativeLayout topLayout;
    private ImageView playOrPauseBtn, backBtn;
    private TextView currentTimeTextView, totalTimeTextView, notificationTextview;
    private SeekBar mvSeekBar;
    private Handler uiHandler;
    /**
     * Set to true by onPrepared and to false by doClean. It gates play(), pause(), freshTimeInfo's
     * reads and the seek in onStopTrackingTouch, so player calls made before preparation are
     * ignored.
     */
    private boolean isInitialized;
    /**
     * Pending resume position in ms. A value above 0 is consumed and zeroed by play() once the
     * reloaded stream starts.
     */
    int currentPosition;
    /**
     * Set when the seek-bar check pauses playback at the buffered edge while offline. The
     * connectivity listener resumes only in that case, and the play button refuses to start while
     * it is set and the device is still offline.
     */
    private boolean isNoNetworkStop = false;
    /**
     * Position saved in onPause and sought to in onResume. The initial -1 fails the > 0 test, so
     * nothing is restored before the first pause.
     */
    private int mPositionWhenPaused = -1;
    /**
     * Recorded in onPause and only logged in onResume.
     */
    private boolean mWasPlayingWhenPaused = false;

    // 监听 SCREEN_ON,SCREEN_OFF,USER_PRESENT
    ScreenListener screenListener;

    TelephonyManager mTelephonyManager;
    NetworkTypeStateListenert networkTypeStateListenert;

    // 耳机监听
    private HeadsetUtil.IHeadsetState listener = new HeadsetUtil.IHeadsetState() {

        // Pauses only while the video is playing, because pause() on an idle player would still
        // log an analytics stop event. needResume is left as it is.
        public void headsetPull(String action, boolean isBlueHeadset) {
            if (VideoPlayerActivity.this.videoView != null && VideoPlayerActivity.this.videoView.isPlaying()) {
                VideoPlayerActivity.this.pause();
            }
        }

        // Plugging a headset in does not resume playback.
        @Override
        public void headsetPlug(String action, boolean blueHeadset) {

        }

    };

    Long resId = 0l;
    Long parentId = 0l;

    AudioManager audioManager = null;

    // 各清晰度对应的播放地址
    String mvPath_h = "";
    String mvPath_n = "";
    String mvPath_s = "";
    /**
     * Set to 2, 1 or 0 by the super, high and normal quality buttons.
     */
    int bitRate = 0;//流畅码率
    /**
     * Kept current by the connectivity listener. showLoading and SHOW_LOADING check it so the
     * spinner never appears offline, and the seek bar uses it to detect an offline stall.
     */
    private boolean isNetWorkConnect = true;// 网络状态
    /**
     * On reconnect, playback restarts only if isNoNetworkStop shows it was stopped by an offline
     * stall. needResume is set first so the buffering paths can continue it. On disconnect, the
     * spinner is hidden and a toast shown only when the spinner was visible.
     */
    private NetworkUtil.NetworkConnectivityChangeListener networkConnectivityChangeListener = new NetworkUtil.NetworkConnectivityChangeListener() {

        @Override
        public void networkConnectivityChange(boolean isNetworkConnected) {

            if (isNetworkConnected) {
                isNetWorkConnect = true;
                if (isNoNetworkStop) {
                    needResume = true;
                    isNoNetworkStop = false;
                    // Does nothing if the player has not been prepared yet.
                    play();
                }
            } else {
                // 当前网络已断开
                isNetWorkConnect = false;
                if (isShowing) {
                    Toast.makeText(VideoPlayerActivity.this, "当前网络已断开。", Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            }
        }
    };


    /**
     * 标准清晰度
     */
    public static int SD = 581;

    /**
     * 高清清晰度
     */
    public static int HD = 255;

    private int poorNum = 0;
    /**
     * Created on the main thread, so the delayed finish posted to it by the back button runs on
     * the UI thread even though it is posted from a worker thread.
     */
    private Handler handler = new Handler();

    boolean isNotification = false;
    /**
     * Cleared by message 10001 two seconds after a touch or resume. While it is true, touches do
     * not re-show the bars and hideMvRunnable re-posts itself every second instead of hiding them.
     */
    boolean isTouch = false;


    /**
     * Keeps showMVInfo/hideMVInfo idempotent, so only one hide runnable is pending per show.
     */
    private boolean isShowingMvInfo;

    private TextView sharpness;
    Button superDefinition;
    Button hightDefinition;
    Button normDefinition;
    PopupWindow popupWindow;

    private Handler notifyHandler = new Handler() {
    };

    /**
     * Setup order matters. The no-title request must come before setContentView, setContentView
     * before the findViewById calls, the video listeners before setVideoURI so the prepare and
     * size callbacks of that load reach them, and initUiHanlder before showLoading, which posts to
     * uiHandler. Exceptions inside the try are only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d(TAG, "onCreate" + getIntent().toString());
        setContentView(R.layout.mv_videoview);
        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 获取屏幕展示的宽高
            getScreenSize();
            mTelephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            networkTypeStateListenert = new NetworkTypeStateListenert();
            // Listens for mobile data state so NetworkTypeStateListenert can toast the connection
            // type.
            mTelephonyManager.listen(networkTypeStateListenert,
                    PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY);

            // 监听耳机插拔
            HeadsetUtil.registHeadsetStateListener(this, listener);

            // 读取MV信息
            Bundle bundle = getIntent().getExtras();
            // Extras are read by key and cast to String. Missing quality extras leave the matching
            // URL null.
            String mvName = (String) bundle.get("mvName");
            String mvSinger = (String) bundle.get("mvSinger");
            String mvPath = (String) bundle.get("mvPath");
            System.out.println("-----------mvPath" + mvPath);
            path = mvPath;
            mvPath_h = (String) bundle.get("mvPath_h");
            mvPath_n = (String) bundle.get("mvPath_n");
            mvPath_s = (String) bundle.get("mvPath_s");
            // With no URL the activity finishes, and the rest of the setup in the try block is
            // skipped.
            if (TextUtils.isEmpty(path)) {
                VideoPlayerActivity.this.finish();
                return;
            }
            initViewAndListeners();
            initPopu();
            initVideoViewListener();

            // 获取免流地址
            videoView.setVideoURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(path)));

            initMVinfo(mvName, mvSinger);
            // uiHandler must exist before showLoading on the next lines and before any player
            // callback posts a message.
            initUiHanlder();
            // 监听网络
            NetworkUtil.registNetworkConnectivityChangeListener(this, networkConnectivityChangeListener);
            // The spinner stays up until play() or MEDIA_INFO_BUFFERING_END hides it.
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AppUtils.showToast(VideoPlayerActivity.this, "\u5bf9\u4e0d\u8d77\uff0c\u8d44\u6e90\u65e0\u6cd5\u64ad\u653e\uff01");
                return false;
            }
        });

        // 从锁屏启动时在锁屏之上显示并点亮屏幕
        if (getIntent() != null && getIntent().hasExtra("isAddFlags")) {
            LockService.isXJIntent = true;
            int flag = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            getWindow().setFlags(flag, flag);
        }
    }

    /**
     * Builds the quality popup. All three buttons share the activity's onClick. The empty
     * BitmapDrawable background together with setFocusable lets outside touches and back dismiss
     * the popup.
     */
    private void initPopu() {
        // 清晰度弹出框
        sharpness = (TextView) findViewById(R.id.sharpness);
        sharpness.setBackgroundResource(R.drawable.mv_popu_click);
        View view = getLayoutInflater().inflate(R.layout.mv_popup, null);
        superDefinition = (Button) view.findViewById(R.id.super_definition);
        hightDefinition = (Button) view.findViewById(R.id.hight_definition);
        normDefinition = (Button) view.findViewById(R.id.norm_definition);
        superDefinition.setBackgroundResource(R.drawable.mv_popup_item);
        hightDefinition.setBackgroundResource(R.drawable.mv_popup_item);
        normDefinition.setBackgroundResource(R.drawable.mv_popup_item);
        normDefinition.setOnClickListener(this);
        superDefinition.setOnClickListener(this);
        hightDefinition.setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharpness.setOnClickListener(this);
    }

    /**
     * Dispatches by view id: the play/pause button toggles playback, the sharpness label opens the
     * popup, and any other id is treated as a quality button that reloads the stream.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_pause_btn) {
            poorNum = 0;
            if (videoView.isPlaying()) {// 点击后进入暂停状态
                // Clearing needResume stops UPDATE_BUFFER and MEDIA_INFO_BUFFERING_END from
                // restarting a video the user paused.
                needResume = false;
                pause();
                // Stops the once-per-second refresh while paused. The play branch restarts it.
                uiHandler.removeMessages(UPDATE_TIME_INFO);
            } else {// 点击后进入播放状态
                // Refuses only when playback was stopped by an offline stall and the device is
                // still offline. Otherwise play() is tried.
                if (isNoNetworkStop && !NetworkUtil.isNetworkConnectivity(this)) {
                    Toast.makeText(this, "当前无网络,请检查网络连接。", Toast.LENGTH_SHORT).show();
                } else {
                    needResume = true;
                    play();
                    uiHandler.sendEmptyMessage(UPDATE_TIME_INFO);
                }
            }
        } else {
            // 显示popupwindow
            if (id == R.id.sharpness) {
                // Anchors the popup at the bottom-right of the window, 100 px above the edge.
                popupWindow.showAtLocation(sharpness, Gravity.BOTTOM | Gravity.RIGHT, 0, 100);
            }
            // 切换清晰度
            else {
                switch (v.getId()) {
                    case R.id.super_definition:
                        Log.i(TAG, ">> super_definition");
                        sharpness.setText("超清");
                        superDefinition.setTextColor(Color.GREEN);
                        hightDefinition.setTextColor(Color.WHITE);
                        normDefinition.setTextColor(Color.WHITE);
                        bitRate = 2;
                        path = mvPath_s;
                        break;
                    case R.id.hight_definition:// 高清
                        Log.i(TAG, ">> hight_definition");
                        sharpness.setText("高清");
                        superDefinition.setTextColor(Color.WHITE);
                        hightDefinition.setTextColor(Color.GREEN);
                        normDefinition.setTextColor(Color.WHITE);
                        bitRate = 1;
                        path = mvPath_h;
                        break;
                    case R.id.norm_definition:
                        Log.i(TAG, ">> norm_definition");
                        sharpness.setText("标清");
                        superDefinition.setTextColor(Color.WHITE);
                        hightDefinition.setTextColor(Color.WHITE);
                        normDefinition.setTextColor(Color.GREEN);
                        bitRate = 0;
                        path = mvPath_n;
                        break;

                }
                // 播放
                popupWindow.dismiss();
                // The position is captured before reloading. A paused switch keeps a position
                // still pending from an earlier reload.
                if (videoView.isPlaying()) {// 播放状态
                    // Example: playing at 42000 ms gives currentPosition = 42000. After the
                    // reload, onPrepared calls play(), which seeks to 42000 and zeroes it.
                    currentPosition = videoView.getCurrentPosition();
                    pause();
                    uiHandler.removeMessages(UPDATE_TIME_INFO);
                } else if (currentPosition == 0) {
                    currentPosition = videoView.getCurrentPosition();
                }

                // 获取免流地址
                videoView.setVideoURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(path)));
            }
        }
    }

    // 网络慢的状态
    private void speedPoor() {
        // Measures speed on a background thread and divides the result by 1024. The value is only
        // printed.
        if (dialogString == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    double netSpeed = NetworkUtil.getNetSpeed(VideoPlayerActivity.this) / 1024.0;// 网络速度
                    System.out.println("==>> netSpeed: " + netSpeed);
                }
            }).start();
        }
    }

    /**
     * Must run after setContentView. It binds the controls and installs the seek-bar and back
     * listeners.
     */
    private void initViewAndListeners() {
        playOrPauseBtn = (ImageView) findViewById(R.id.play_pause_btn);
        playOrPauseBtn.setImageResource(R.drawable.mv_play_selector);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setImageResource(R.drawable.mv_back);
        currentTimeTextView = (TextView) findViewById(R.id.current_time_textview);
        totalTimeTextView = (TextView) findViewById(R.id.total_time_textview);
        mvNameTextView = (TextView) findViewById(R.id.mv_name_textview);
        mvSingerTextView = (TextView) findViewById(R.id.mv_singer_textview);
        notificationTextview = (TextView) findViewById(R.id.notification_textview);
        videoView = (VideoView) findViewById(R.id.mv_videoview);
        mvSeekBar = (SeekBar) findViewById(R.id.mv_seekBar);
        topLayout = (RelativeLayout) findViewById(R.id.top_controll);
        topLayout.setBackgroundResource(R.drawable.mv_top);
        footLayout = (LinearLayout) findViewById(R.id.foot_controll_ll);
        // Alpha 100 of 255 gives about 39% opaque black behind the bottom controls.
        footLayout.setBackgroundColor(Color.argb(100, 0, 0, 0));
        loaddingLayout = (LinearLayout) findViewById(R.id.loadingProgress_ll);

        playOrPauseBtn.setOnClickListener(this);

        // 拖拽
        mvSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                Log.d(TAG, "onStopTrackingTouch");
                int progress = bar.getProgress();
                // Shows the spinner before seeking. Buffering end or the next play() hides it.
                uiHandler.obtainMessage(SHOW_LOADING).sendToTarget();
                // A drop at 0 or before preparation does not seek.
                if (progress > 0 && isInitialized == true) {// 拖拽需要移动时间
                    videoView.seekTo(progress);
                }
                // When paused and offline, clearing needResume keeps UPDATE_BUFFER from
                // auto-starting later.
                if (!videoView.isPlaying() && !isNetWorkConnect) {// 网络断开，此时无法拖动
                    needResume = false;
                    Toast.makeText(VideoPlayerActivity.this, "当前无网络,加载失败。", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                Log.d(TAG, "onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                // setProgress from freshTimeInfo also triggers this callback every second, so the
                // checks below run as a periodic stall test, not only during user drags.
                Log.d(TAG, "onProgressChanged progress:" + progress);
                if (isShowing && videoView.isPlaying() == true) {
                    hideLoading();
                }

                // barMaxValue is 0 until the first time refresh, so this is skipped before then.
                // Example: lastBuffer 60000 and progress 58500 > 58000 means playback is within 2
                // s of the buffered edge, and if offline it pauses and marks isNoNetworkStop for
                // the reconnect listener.
                if (progress < barMaxValue) {// 未结束需要加载
                    // 此时播放的时间和缓冲点相差2s(由于遇到播放已经缓冲完毕但还是会显示加载样式,做2000误差处理)
                    if (progress > (lastBuffer - 2000)) {
                        if (videoView.isPlaying() == true && !isNetWorkConnect) {// 网络断开
                            pause();
                            needResume = false;
                            isNoNetworkStop = true;
                            hideLoading();
                        }
                    }
                }
            }
        });

        // doClean stops the UI messages and cleans the view at once. finish runs 1500 ms later
        // through handler, which posts back to the main thread.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.d(TAG, "click backBtn");
                VideoPlayerActivity.this.doClean();
                new Thread() {
                    @Override
                    public void run() {
                        VideoPlayerActivity.this.handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                VideoPlayerActivity.this.finish();
                            }
                        }, 1500);
                    }
                }.start();
            }
        });
    }

    /**
     * Only touches not consumed by child views reach this. It shows the bars and schedules message
     * 10001 to clear isTouch after 2 s.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouch) {
            showMVInfo();
            uiHandler.sendEmptyMessageDelayed(10001, 2000);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示或隐藏状态栏
     *
     * @param myIsShow
     */
    private void showAndHideBar(boolean myIsShow) {
        // true clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS so the status bar shows and the
        // layout stays below it. false sets both again.
        if (myIsShow) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Player callbacks. Size and prepare events fit the video to the screen and start it,
     * buffering events drive the spinner and auto-resume, and errors reload the same path.
     */
    private void initVideoViewListener() {
        // 获取宽高完成后
        videoView.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Log.d(TAG, "OnVideoSizeChanged (" + width + "," + height + ")");
                // Rescaled on every size report, because the video dimensions can still be 0 when
                // onPrepared runs.
                setVideoScale(SCREEN_DEFAULT);
            }
        });
        // 视频准备就绪
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "onPrepared");
                // Must be set before play(), which otherwise does nothing.
                isInitialized = true;
                setVideoScale(SCREEN_DEFAULT);
                // play() also applies any pending currentPosition left by a quality switch or
                // error reload.
                play();
                // 开始刷新播放进度
                uiHandler.obtainMessage(UPDATE_TIME_INFO).sendToTarget();
                MobclickAgent.onEvent(VideoPlayerActivity.this, "activity_mv_play_start");
            }
        });
        // 播放结束的监听
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion");
                // Replay zeroes currentPosition so the next onPrepared starts from the beginning.
                // Back cleans up and finishes at once.
                new AlertDialog.Builder(VideoPlayerActivity.this).setMessage("当前播放已结束。").setTitle("提示:").setPositiveButton("重播",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currentPosition = 0;
                                // 获取免流地址
                                videoView.setVideoURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(path)));
                            }
                        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoPlayerActivity.this.doClean();
                        VideoPlayerActivity.this.finish();
                    }
                }).show();
                MobclickAgent.onEvent(VideoPlayerActivity.this, "activity_mv_play_end");
            }
        });
        // 缓冲更新监听，用于实时更新进度
        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.d(TAG, "onBufferingUpdate percent:" + percent);
                // Converts percent to seek-bar units, which are ms because freshTimeInfo sets the
                // max to the duration. Example: max 200000 at 25% gives 50000. The product stays
                // within int range while the max is at most 21474836.
                uiHandler.obtainMessage(UPDATE_BUFFER, (mvSeekBar.getMax() * percent) / 100, 0).sendToTarget();

                // The ranges are open and checked on every update, so an event can be logged
                // several times while percent stays inside one band.
                if (percent > 20 && percent < 30) {
                    MobclickAgent.onEvent(VideoPlayerActivity.this, "activity_mv_play_25");
                } else if (percent > 45 && percent < 55) {
                    MobclickAgent.onEvent(VideoPlayerActivity.this, "activity_mv_play_50");
                }

                if (percent > 70 && percent < 80) {
                    MobclickAgent.onEvent(VideoPlayerActivity.this, "activity_mv_play_75");
                }
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                System.out.println("===>>>onInfo.......what:" + what);
                switch (what) {
                    // Pauses during buffering and sets needResume so BUFFERING_END or a later
                    // UPDATE_BUFFER restarts playback.
                    case MEDIA_INFO_BUFFERING_START:
                        showLoading();
                        if (videoView.isPlaying()) { // 缓冲开始时暂停播放,缓冲结束后继续
                            pause();
                            needResume = true;
                            playOrPauseBtn.setImageResource(R.drawable.mv_play_selector);
                        }
                        Log.d(TAG, "MEDIA_INFO_BUFFERING_START");
                        break;
                    case MEDIA_INFO_BUFFERING_END:
                        // A video paused by the user has needResume false and stays paused.
                        if (!videoView.isPlaying() && needResume) {// 缓冲结束,但是播放状态为false,仍然resume播放
                            play();
                        }
                        hideLoading();
                        Log.d(TAG, "MEDIA_INFO_BUFFERING_END");
                        break;
                    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                        break;
                    case 802:
                        Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
                        break;
                }
                // Every info code is reported as handled.
                return true;
            }
        });
        // 出错监听
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "OnErrorListener what:" + what + " extra:" + extra);
                AppUtils.showToast(VideoPlayerActivity.this, "播放错误,稍后...");
                showLoading();
                currentPosition = videoView.getCurrentPosition();
                videoView.reset();
                uiHandler.removeMessages(UPDATE_TIME_INFO);
                videoView.setVideoURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(path)));
                return false;
            }
        });
    }

    /**
     * Resumes from the saved position whenever currentPosition is above zero. It does this by
     * starting, then pausing, seeking and starting again. currentPosition is set by the quality
     * switch and by the error handler, cleared once the seek is done, and replay resets it to 0.
     * Calls made before onPrepared do nothing, because isInitialized is still false.
     */
    private void play() {
        try {
            if (isInitialized) {
                // Focus is requested on every start. mAudioFocusChangeListener pauses on permanent
                // loss and calls play() again on gain.
                audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                videoView.start();
                // A URI reload (quality switch, replay or error) restarts the stream at 0. This
                // seek puts playback back where the user was, once the reloaded video has started.
                if (currentPosition > 0 && videoView.isPlaying()) {
                    videoView.pause();
                    videoView.seekTo(currentPosition);
                    videoView.start();
                    currentPosition = 0;
                }
                // Posted so the icon reflects the state after start() and any seek.
                uiHandler.obtainMessage(UPDATE_PLAY_BUTTON).sendToTarget();
                hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also a no-op before preparation. If the player throws, it shows a toast and closes the
     * activity.
     */
    private void pause() {
        try {
            if (isInitialized) {
                videoView.pause();
                uiHandler.obtainMessage(UPDATE_PLAY_BUTTON).sendToTarget();
                MobclickAgent.onEvent(VideoPlayerActivity.this, "activity_mv_play_stop");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, "对不起，资源无法播放！");
            finish();
        }

    }

    /**
     * Removes the pending buffer, time, show- and hide-loading messages and cleans the view.
     * Clearing isInitialized makes later play(), pause() and time refreshes do nothing.
     */
    private void doClean() {
        stopUIHanlder();

        if (videoView != null) {
            videoView.clearFocus();
            videoView.clean();
        }
        isInitialized = false;
    }

    private void stopUIHanlder() {
        if (uiHandler != null) {
            uiHandler.removeMessages(UPDATE_BUFFER);
            uiHandler.removeMessages(UPDATE_TIME_INFO);
            uiHandler.removeMessages(SHOW_LOADING);
            uiHandler.removeMessages(HIDE_LOADING);
        }
    }

    /**
     * Empty name or singer falls back to a fixed placeholder text.
     */
    private void initMVinfo(String mvNameStr, String singerStr) {
        if (TextUtils.isEmpty(mvNameStr)) {
            mvNameStr = "未知";
        }
        if (TextUtils.isEmpty(singerStr)) {
            singerStr = "未知";
        }
        mvNameTextView.setText(mvNameStr);
        mvSingerTextView.setText(singerStr);
    }

    /**
     * Resets the seek-bar max to the duration on every tick, so bar units are ms. setProgress here
     * also runs the stall check in onProgressChanged. sendMessage becomes true once, at the first
     * tick that sees playback past 0.
     */
    private void freshTimeInfo() {
        if (isInitialized) {
            int position = videoView.getCurrentPosition();
            barMaxValue = videoView.getDuration();
            mvSeekBar.setMax(barMaxValue);
            mvSeekBar.setProgress(position);
            currentTimeTextView.setText(Util.getTimeStr(position));
            totalTimeTextView.setText(Util.getTimeStr(barMaxValue));
        }

        if (!isNotifySuccess) {
            if (!sendMessage && videoView.isPlaying() && videoView.getCurrentPosition() > 0) {// 已开始播放即代表看过
                sendMessage = true;
            }
        }

    }

    /**
     * Does nothing while the spinner is already showing. Offline, it sends 10002, which shows a
     * toast instead.
     */
    private void showLoading() {
        if (!isShowing) {
            if (!isNetWorkConnect) {// 无网络,不显示加载
                uiHandler.sendEmptyMessage(10002);
            } else {
                uiHandler.sendEmptyMessage(SHOW_LOADING);
            }
        }
    }

    /**
     * Always posts. The handler checks for a null layout.
     */
    private void hideLoading() {
        uiHandler.sendEmptyMessage(HIDE_LOADING);
    }

    /**
     * Created once, on the main thread in onCreate, so all message handling, including the
     * UPDATE_TIME_INFO loop, runs on the UI thread.
     */
    private void initUiHanlder() {
        if (uiHandler == null) {
            uiHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    Log.d(TAG, "in uiHandler : msg.what" + msg.what);
                    switch (msg.what) {
                        case UPDATE_BUFFER:
                            // Reacts only when the buffered point changes. It resumes when the
                            // buffer has passed the current progress and needResume is set.
                            if (msg.arg1 != lastBuffer) {
                                lastBuffer = msg.arg1;
                                mvSeekBar.setSecondaryProgress(lastBuffer);
                                // 缓冲到可播放点
                                try {
                                    if (!videoView.isPlaying() && needResume && lastBuffer > mvSeekBar.getProgress()) {
                                        System.out.println("===>>>resumePlay  ");
                                        play();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                            }
                            break;
                        case UPDATE_TIME_INFO:
                            freshTimeInfo();
                            // Reschedules itself every FRESH_UI_TIME ms until a pause click, an
                            // error or doClean removes it.
                            uiHandler.sendEmptyMessageDelayed(UPDATE_TIME_INFO, FRESH_UI_TIME);
                            break;
                        case SHOW_LOADING:
                            // Shown only when online. The play button icon is refreshed at the
                            // same time.
                            if (loaddingLayout != null && isNetWorkConnect) {
                                isShowing = true;
                                loaddingLayout.setVisibility(View.VISIBLE);
                                if (playOrPauseBtn != null) {
                                    uiHandler.obtainMessage(UPDATE_PLAY_BUTTON).sendToTarget();
                                }
                            }
                            break;
                        case HIDE_LOADING:
                            if (loaddingLayout != null) {
                                isShowing = false;
                                loaddingLayout.setVisibility(View.GONE);
                            }
                            break;
                        case 10002:
                            Toast.makeText(VideoPlayerActivity.this, "当前无网络,加载失败。", Toast.LENGTH_SHORT).show();
                            break;
                        case UPDATE_PLAY_BUTTON:
                            if (playOrPauseBtn != null) {
                                if (videoView.isPlaying()) {
                                    playOrPauseBtn.setImageResource(R.drawable.mv_pause_selector);
                                } else {
                                    playOrPauseBtn.setImageResource(R.drawable.mv_play_selector);
                                }
                            }
                            break;
                        // Resets the counter and pauses through showDialog.
                        case SPEED_POOR_HD:
                            poorNum = 0;
                            showDialog("HD");
                            break;
                        case SPEED_POOR_ND:
                            poorNum = 0;
                            showDialog("ND");
                            break;
                        // Sent 2 s after a touch or resume.
                        case 10001:
                            isTouch = false;
                            break;
                        default:
                            break;
                    }
                }

                ;
            };
        }
    }

    /**
     * Saves the position, pauses and clears needResume so no buffering path resumes. The next
     * play() seeks back to the saved currentPosition.
     */
    private void showDialog(String definition) {
        if ("HD".equals(definition) || !"ND".equals(definition)) {
        }
        currentPosition = videoView.getCurrentPosition();
        pause();
        needResume = false;
    }

    private String dialogString = null;
    /**
     * Message ids for uiHandler. The literal ids 10001 and 10002 used in the handler must stay
     * distinct from these.
     */
    public static final int SHOW_LOADING = 3;
    public static final int HIDE_LOADING = 4;
    public static final int UPDATE_BUFFER = 1;
    public static final int UPDATE_TIME_INFO = 2;
    public static final int UPDATE_PLAY_BUTTON = 5;
    private static final int SPEED_POOR_HD = 10087;
    private static final int SPEED_POOR_ND = 10088;

    public static final int FRESH_UI_TIME = 1000;
    /**
     * Static, so the value is shared by every instance and survives the activity. A new player
     * keeps the old value until the first UPDATE_BUFFER that differs.
     */
    private static int lastBuffer = 0;
    /**
     * Duration in ms, filled in by freshTimeInfo.
     */
    int barMaxValue = 0;
    private boolean isNotifySuccess = false;
    /**
     * True when playback should continue once buffering allows. Set by play clicks, buffering
     * start and reconnect, and cleared by user pause, onPause, showDialog and offline stalls.
     */
    private boolean needResume;// 是否需要继续播放

    boolean sendMessage = false;// 这段代码是用来判断该视频是否看过,如果看过,该段代码将不执行
    /**
     * Same values as MediaPlayer's buffering start and end info codes.
     */
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Modes for setVideoScale: fill the whole screen, or fit while keeping the aspect ratio.
     */
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;
    /**
     * Filled once by getScreenSize in onCreate.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Set and cleared only inside uiHandler, so it changes after the SHOW/HIDE message is handled,
     * not when it is sent.
     */
    boolean isShowing = false;

    /**
     * Posted 5 s after the bars appear. While isTouch is set it retries every second.
     */
    Runnable hideMvRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTouch) {
                hideMVInfo();
            } else {
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shows the bars and status bar and schedules the auto-hide.
     */
    private void showMVInfo() {
        if (!isShowingMvInfo) {
            topLayout.setVisibility(View.VISIBLE);
            footLayout.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(hideMvRunnable, 5000);
            isShowingMvInfo = true;
            showAndHideBar(true);
        }
    }

    /**
     * Removes the pending hide runnable so a stale one cannot hide bars shown later.
     */
    private void hideMVInfo() {
        if (isShowingMvInfo) {
            topLayout.setVisibility(View.INVISIBLE);
            footLayout.setVisibility(View.INVISIBLE);
            uiHandler.removeCallbacks(hideMvRunnable);
            isShowingMvInfo = false;
            showAndHideBar(false);
        }
    }

    /**
     * Permanent loss pauses a playing video, transient loss is ignored, and gain calls play().
     */
    AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (videoView.isPlaying()) {
                    pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                play();
            }
        }
    };

    /**
     * Saves the position and playing state for onResume. Clearing needResume keeps buffering
     * callbacks from restarting playback in the background.
     */
    @Override
    protected void onPause() {
        mPositionWhenPaused = videoView.getCurrentPosition();
        mWasPlayingWhenPaused = videoView.isPlaying();
        Log.d(TAG, "onPause mPositionWhenPaused:" + mPositionWhenPaused);
        pause();
        needResume = false;
        super.onPause();
    }

    private Toast toast = null;

    /**
     * Back needs two presses within 2300 ms. Example: with mExitTime 0, the first press shows the
     * toast and is consumed, and a second press 1500 ms later finishes the activity. Other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2300) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(this, "再按一次退出播放", Toast.LENGTH_SHORT);
                toast.show();
                mExitTime = System.currentTimeMillis();
                result = true;
            } else {
                if (toast != null) {
                    toast.cancel();
                }
                VideoPlayerActivity.this.finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private long mExitTime = 0;

    /**
     * Sends a broadcast carrying the extra STARED. It runs 300 ms after the first resume and again
     * from onDestroy.
     */
    private Handler dialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent mvProcessIntent = new Intent("com.telmerex.imusic.mvprocessbroadcast");
            mvProcessIntent.putExtra("STARED", "STARED");
            VideoPlayerActivity.this.sendBroadcast(mvProcessIntent);
            super.handleMessage(msg);
        }
    };

    /**
     * Seeks back to the position saved in onPause but does not start playback. Showing the bars
     * and scheduling 10001 mirror a touch.
     */
    @Override
    protected void onResume() {
        if (!isFirstResume) {// 仅首次进入时发送
            isFirstResume = true;
            dialogHandler.sendEmptyMessageDelayed(0, 300);
        }
        showMVInfo();
        uiHandler.sendEmptyMessageDelayed(10001, 2000);
        if (mPositionWhenPaused > 0) {
            videoView.seekTo(mPositionWhenPaused);
        }
        Log.d(TAG, "onResume...mWasPlayingWhenPaused:" + mWasPlayingWhenPaused);

        super.onResume();

    }

    /**
     * Releases audio focus and unregisters the headset, phone-state and connectivity listeners
     * before cleaning up the player. The broadcast is sent after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy...");
        if (audioManager != null) {
            audioManager.abandonAudioFocus(mAudioFocusChangeListener);
            audioManager = null;
        }
        HeadsetUtil.unregistHeadsetStateListener(this, listener);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(networkTypeStateListenert, PhoneStateListener.LISTEN_NONE);
        }

        doClean();
        NetworkUtil.unRegisterNetworkConnectivityChangeListener(this, networkConnectivityChangeListener);
        super.onDestroy();
        dialogHandler.sendEmptyMessage(0);

    }

    private boolean isFirstResume = false;

    /**
     * Screen size in pixels at creation, used by setVideoScale.
     */
    private void getScreenSize() {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        screenHeight = mDisplay.getHeight();
        screenWidth = mDisplay.getWidth();

    }

    /**
     * 设置视频缩放参数
     *
     * @param flag 大小：SCREEN_FULL充满为全屏 SCREEN_DEFAULT 为默认播放尺寸
     */
    private void setVideoScale(int flag) {
        // SCREEN_DEFAULT fits the video inside the screen, 10 px shorter than its height. Example:
        // a 1080x1920 screen gives a 1080x1910 box, and a 1280x720 video (1280*1910 > 1080*720)
        // becomes 1080x607. A 720x1280 video on 1920x1080 gives a 1920x1070 box and becomes
        // 601x1070. Zero video dimensions keep the whole box.
        switch (flag) {
            case SCREEN_FULL:// 充满整个屏幕
                Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
                videoView.setVideoScale(screenWidth, screenHeight);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
                break;
            case SCREEN_DEFAULT:
                int videoWidth = videoView.getVideoWidth();// 视频编码尺寸
                int videoHeight = videoView.getVideoHeight();
                int mWidth = screenWidth;
                int mHeight = screenHeight - 10;

                // 按比例缩放,避免视频拉伸发生形变
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * mHeight > mWidth * videoHeight) {
                        mHeight = mWidth * videoHeight / videoWidth;
                    } else if (videoWidth * mHeight < mWidth * videoHeight) {
                        mWidth = mHeight * videoWidth / videoHeight;
                    }
                }

                videoView.setVideoScale(mWidth, mHeight);
                break;
        }
    }

    /**
     * Shows a toast naming the mobile network type when data connects. The toast is stored in the
     * shared toast field, which onKeyUp cancels.
     */
    private class NetworkTypeStateListenert extends PhoneStateListener {

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            if (state == TelephonyManager.DATA_CONNECTED) {
                if (NetworkUtil.is3GConnectivity(VideoPlayerActivity.this)) {
                    toast = Toast.makeText(VideoPlayerActivity.this, "当前为3G网络连接。", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (NetworkUtil.isCTWapConnectivity(VideoPlayerActivity.this)) {
                    toast = Toast.makeText(VideoPlayerActivity.this, "当前为2G网络连接。", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            super.onDataConnectionStateChanged(state, networkType);
        }
    }
}
