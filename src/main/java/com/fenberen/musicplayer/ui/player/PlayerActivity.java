/*
 * Drives the full-screen now-playing screen: a swipeable pager with one song page per playlist
 * entry, transport buttons, a seek bar, play-mode and favourite controls, lyric display, lyric
 * offset and search, and purchase prompts for entries that cannot be played. Player state comes in
 * from the MusicPlayManager singleton through three registered listeners that post messages to
 * mhandler, which refreshes labels, buttons and lyric views on the main thread, while doUpdateUI
 * reposts itself to keep the clock, seek bar and lyrics moving. Page changes go the other way:
 * onPageSelected turns a swipe or button press into playback of the matching entry, unless the
 * isPlay flag has been cleared around a programmatic page move. mainViewMaps holds the page views
 * by index and is shared by the adapter, the lyric helpers and the button panels. onDestroy
 * unregisters the listeners, clears the handler queues and recycles the background bitmaps.
 */
package com.fenberen.musicplayer.ui.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.music.Status;
import com.telmerex.music.imp.MusicPlayer;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.LyricAdapter;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.LyricModel;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.DownLoadSongUtil;
import com.fenberen.musicplayer.util.FavoriteUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.PlaylistUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.NoScrollViewPager;
import com.fenberen.musicplayer.view.PurchaseDialog;
import com.fenberen.musicplayer.view.lrc.LyricParser;
import com.fenberen.musicplayer.view.lrc.LyricView;
import com.fenberen.musicplayer.view.lrc.ScrollLyricView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and as the pager's page-change listener, so
 * onClick and onPageSelected are the two entry points for user actions.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Activity mContext;
    private ImageView backBtn;
    private ImageView moreBtn;
    private ImageView playModeBtn;
    private ImageView hqIcon;
    private ImageView preBtn;
    private ImageView nextBtn;
    private ImageView playAndPauseBtn;
    private ImageView gotoListBtn;
    private ImageView playerBackgroundImg;// 图片背景
    private ImageView player_goto_share_btn;
    private ImageView coloringBtn;
    private ImageView player_download_btn;
    private NoScrollViewPager playerViewPager;
    private TextView songNameTextView;
    private TextView singerTextView;
    private TextView currentPositionTextView;
    private TextView durationTextView;
    private SeekBar seekBar;
    private ImageView leftIndicatorImg;
    private ImageView centerIndicatorImg;
    private ImageView rightIndicatorImg;
    public static final int PAGE_COUNT = 3;// 最大页数
    public static final int PAGE_LEFT = 0;
    public static final int PAGE_CENTER = 1;
    public static final int PAGE_RIGHT = 2;
    private static final int UPDATE_UI = 0;// 刷新ui
    private static final int UPDATE_UI_TIME = 500;
    public static final int UPDATE_MUSIC_INFO = 4;// 更新音乐信息，如歌曲名称，歌手等
    public static final int UPDATE_PLAY_STATE = 5;// 更新音乐播放状态
    public static final int UPDATE_PLAY_MODE = 6;// 更新播放模式
    public static final int UPDATE_LYRICS = 7;// 更新歌词

    private View seePlaylistGuideZone;
    private View seePlaylistGuideView;
    private View leftRightGuideZone;
    private View leftRightGuideView;


    //歌词相关
    private ImageView player_fav_btn;
    private ImageView player_add_btn;
    private ImageView player_coloring_btn;
    private LinearLayout player_option_control_panel;
    private LinearLayout player_Lyc_control_panel;
    private ImageView lyc_suite_btn;
    private ImageView lyc_size_btn;
    private ImageView lyc_search_btn;

    /**
     * Public so other classes can reach the adapter; it holds its own copy of the playlist, filled
     * once in initEvents.
     */
    public PlayerViewPagerAdapter mPlayerViewPagerAdapter;

    /**
     * The manager's playlist, re-read in onResume, switchViewPageToModel and onActivityResult so
     * that page indexes match the manager's list.
     */
    private List<PlayModel> playList;
    /**
     * Pages held through SoftReference; each loop over this map checks both the reference and its
     * referent for null before casting to PlayerPageBase, because the referent may have been
     * cleared by the garbage collector.
     */
    private HashMap<Integer, SoftReference<View>> pageViewMaps = new HashMap<Integer, SoftReference<View>>();
    /**
     * Page index to PlayerAct_SongView. It is filled up front by initViewPageView and lazily by
     * the adapter, and read by the lyric, offset-panel, lyric-size and button-panel code through
     * the current positon.
     */
    private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();

    // lrc
    private View lrcOffsetPanel;
    private LyricView centerPageLyricView;
    private ScrollLyricView rightPageScrollLyricView;
    private MusicPlayManager musicPlayManager;
    /**
     * The three listeners are kept in fields so onDestroy can pass the same instances back to the
     * manager's remove methods.
     */
    private MusicPlayManager.PlayStatusChangeListener playStatusChangeListener;
    private MusicPlayManager.PlayModelChangeListener musicChangeListener;
    private MusicPlayManager.PlayModeChangeListener playModeChangeListener;
    /**
     * Cleared around programmatic setCurrentItem calls so that onPageSelected only moves the pager
     * and neither starts playback nor shows the purchase dialog.
     */
    private boolean isPlay = true;
    /**
     * Index of the page currently selected; set in onPageSelected and initLycBegin and used to
     * pick the page view and the playlist entry for play, purchase and lyric actions.
     */
    public int positon = 0;
    /**
     * Receives the previous positon each time a page is selected.
     */
    private int lastPosition = 0;
    private AudioManager audioManager;
    private Handler mhandler;
    /**
     * Static, so it is shared by every instance; when false, switchViewPageToModel leaves the
     * pager where it is even though the playing model changed. onResume and onActivityResult set
     * it back to true.
     */
    public static boolean publicPlay = true;

    /**
     * Lets the timer-driven animation of the free-flow tip run; cleared once the user taps the tip
     * or the colour-ring button.
     */
    boolean isShowRingTips = true;
    private ImageView setring_tips_img;

    //lrc set panel
    private View success_txt;
    private View set_lyric_size_rl;
    private CheckBox select_level1;
    private CheckBox select_level2;
    private CheckBox select_level3;
    private CheckBox select_level4;
    private View set_lyric_size_rl_bg;
    private View select_level1_tv;
    private View select_level2_tv;
    private View select_level3_tv;
    private View select_level4_tv;
    /**
     * The player draws its own header, so the base activity's title bar is turned off and
     * initTitleBar has nothing to set up.
     */
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar tb) {
    }

    /**
     * Setup order matters: initEvents registers the manager listeners before initHandler creates
     * mhandler, which is why each listener checks mhandler for null, and initViewPageView must
     * fill mainViewMaps before initLycBegin looks up the lyric view of the current page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        System.gc();
        mContext = this;
        initViews();
        initSeekBar();
        initEvents();
        initHandler();
        initViewPageView();
        // Removing any pending copy first means only one lyric refresh is queued, 300 ms after
        // creation.
        mhandler.removeCallbacks(updateLyricRunable);
        mhandler.postDelayed(updateLyricRunable, 300);
        initLycBegin();
        // Background loading and the free-flow tip wait 800 ms, after the first layout and the
        // first lyric refresh have been queued.
        mhandler.postDelayed(new Runnable() {
            public void run() {
                initBackground();
                // 免流提示
                PlayModel model = MusicPlayManager.getInstance(PlayerActivity.this).getPlayModel();
                // The tip only applies to entries with musicType 0 while a user is logged in;
                // every other case hides the tip image.
                if (model != null && model.musicType == 0 && ZXUserUtil.isLogin()) {
                    // The preference flag is written straight after the animation starts, so the
                    // tip is shown at most once for this preference store.
                    if (!com.fenberen.musicplayer.util.SharedPreferencesUtil.getBooleanConfig(PlayerActivity.this, "freeflowtips", "is_onclick_freeflow_05", false)) {
                        //免流提示只提示一次
                        // 免流提示动画处理
                        setring_tips_img.setVisibility(View.VISIBLE);
                        beginFreeFlowAnim();
                        com.fenberen.musicplayer.util.SharedPreferencesUtil.setConfig(PlayerActivity.this, "freeflowtips", "is_onclick_freeflow_05", true);
                    } else {
                        setring_tips_img.setVisibility(View.GONE);
                    }
                } else {
                    setring_tips_img.setVisibility(View.GONE);
                }
            }

        }, 800);
    }

    /**
     * Kept as fields only for the downloaded singer picture, so onDestroy can recycle both the
     * decoded image and its blurred copy.
     */
    Bitmap bgbitmap = null;
    Bitmap flurbgbitmap = null;
    /**
     * 初始化背景
     *
     */
    private void initBackground() {
        // A non-empty singerPic is fetched over the network with a cache; otherwise local entries
        // (musicType 1) use their first picInfos path. In every other case the background is left
        // as it is.
        if (musicPlayManager.getPlayModel() != null && musicPlayManager.getPlayModel().singerPic!=null && !musicPlayManager.getPlayModel().singerPic.equals("")) {
            // The URL is first passed through PlayUtil.getFreeFlowDownUrl; the result arrives in
            // onFinished with the path of the cached file.
            HttpDownloader.asyncDownWithExtraCache(mContext, PlayUtil.getFreeFlowDownUrl(musicPlayManager.getPlayModel().singerPic), new HttpDownloader.DownFileListener(ImusicApplication.getInstence()) {

                @Override
                protected void onFinished(String url, String cachePath) {
                    Drawable oD = null;
                    // An OutOfMemoryError while decoding is caught, so oD stays null and the
                    // background keeps its previous image instead of the screen crashing.
                    try {
                        oD = BitmapDrawable.createFromPath(cachePath);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if (oD != null) {
                        bgbitmap = ((BitmapDrawable) oD).getBitmap();
                        if (bgbitmap != null) {
                            // The decoded bitmap is blurred with radius 80 before being shown; the
                            // image view is null-checked because onDestroy clears it and the
                            // download may finish later.
                            flurbgbitmap = BitmapUtils.fastblur(mContext, bgbitmap, 80);
                            if (flurbgbitmap != null && playerBackgroundImg != null) {
                                playerBackgroundImg.setImageBitmap(flurbgbitmap);
                            }
                        }
                    }
                }

                @Override
                protected void onError(String url, String cachePath) {
                }

                @Override
                protected boolean onProgress(String url, long total, long current) {
                    return false;
                }
            });
        } else if (musicPlayManager.getPlayModel() != null) {
            if (musicPlayManager.getPlayModel().musicType == 1) {
                if (musicPlayManager.getPlayModel().picInfos != null && musicPlayManager.getPlayModel().picInfos.size() > 0) {
                    // For local music the picture is decoded from a file path synchronously on the
                    // main thread, and its bitmaps are not stored in the fields, so onDestroy does
                    // not recycle them.
                    Drawable oD = BitmapDrawable.createFromPath(musicPlayManager.getPlayModel().picInfos.get(0));

                    if (oD != null) {
                        Bitmap bitmap = ((BitmapDrawable) oD).getBitmap();
                        if (bitmap != null) {
                            playerBackgroundImg.setImageBitmap(BitmapUtils.fastblur(mContext, bitmap, 80));
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the index of the current model by equals, tells each page in pageViewMaps about the
     * model, moves the pager there without triggering playback, and then binds the lyric view of
     * that page.
     */
    private void initLycBegin() {
        if (musicPlayManager.getPlayModel() != null) {
            PlayModel model = musicPlayManager.getPlayModel();
            int cPosition = 0;
            // The loop bound is the manager's list size while the lookup uses the playList field,
            // which initEvents set to that same list. If nothing matches, cPosition stays 0 and
            // the pager opens on the first page.
            for (int i = 0; i < musicPlayManager.getPlayList().size(); i++) {
                if (model.equals(playList.get(i))) {
                    cPosition = i;
                    positon = i;
                    break;
                }
            }

            for (Integer key : pageViewMaps.keySet()) {
                if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
                    ((PlayerPageBase)pageViewMaps.get(key).get()).PlayModelChange(model);
                }
            }
            // isPlay is false only for the duration of setCurrentItem, so the onPageSelected it
            // causes does not restart or reprice the current track.
            isPlay = false;
            playerViewPager.setCurrentItem(cPosition);
            isPlay = true;
            initLyricViews(cPosition);
            return ;
        }
    }

    /**
     * 左右滑动等动画引导
     */
    private Runnable showGuideRunnable = new Runnable() {
        public void run() {
            showGuide();
        }
    };

    /**
     * 提示功能
     */
    private void showGuide() {
        // The two guides are shown one after the other: the left/right swipe guide first; once its
        // preference is set, the playlist guide is shown if its own preference is still unset.
        // Once both flags are set, nothing changes.
        boolean hasShowLeftRightGuide = com.fenberen.musicplayer.util.SharedPreferencesUtil.getBooleanConfig(mContext, "iting", "player_left_right_guide", false);
        if (!hasShowLeftRightGuide) {
            if (leftRightGuideZone != null) {
                leftRightGuideZone.setVisibility(View.VISIBLE);
            }
            if (seePlaylistGuideZone != null) {
                seePlaylistGuideZone.setVisibility(View.GONE);
            }
        } else {
            boolean hasShowSeePlaylistGuide = com.fenberen.musicplayer.util.SharedPreferencesUtil.getBooleanConfig(mContext, "iting",
                    "player_see_playlist_guide", false);
            if (!hasShowSeePlaylistGuide) {
                if (seePlaylistGuideZone != null) {
                    seePlaylistGuideZone.setVisibility(View.VISIBLE);
                }
                if (leftRightGuideZone != null) {
                    leftRightGuideZone.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * On return to the screen, re-registers the blurred background view, resumes the pages, queues
     * a lyric refresh, redraws the labels and buttons, starts the doUpdateUI loop, and moves the
     * pager to the current model without playback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (musicPlayManager != null) {
            musicPlayManager = MusicPlayManager.getInstance(this);
        }
        musicPlayManager.addBlurPicImageView(playerBackgroundImg);
        for (Integer key : pageViewMaps.keySet()) {
            if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
                ((PlayerPageBase)pageViewMaps.get(key).get()).onResume();
            }
        }
        // No removeCallbacks is done before this post, unlike the other lyric refresh posts.
        mhandler.postDelayed(updateLyricRunable, 200);
        initPlayerUI();
        doUpdateUI();
        if (musicPlayManager.getPlayList() != null && musicPlayManager.getPlayModel() != null) {
            playList = musicPlayManager.getPlayList();
            PlayModel model = musicPlayManager.getPlayModel();
            for (int i = 0; i < playList.size(); i++) {
                // Matching here is by reference, while initLycBegin uses equals; an equal but
                // separate instance would leave the pager where it is.
                if (model == playList.get(i)) {
                    isPlay = false;
                    playerViewPager.setCurrentItem(i);
                    isPlay = true;
                    break;
                }
            }
            // Re-enables automatic page following in switchViewPageToModel whenever a playlist and
            // current model exist on resume.
            publicPlay = true;
            return ;
        }
    }

    /**
     * Looks up every view from the inflated layout; coloringBtn and player_coloring_btn get the
     * same id, so both fields point at one view.
     */
    private void initViews() {
        playerViewPager = (NoScrollViewPager) findViewById(R.id.player_viewpager);
        backBtn = (ImageView) findViewById(R.id.player_back_btn);
        gotoListBtn = (ImageView) findViewById(R.id.player_goto_list_btn);

        hqIcon = (ImageView) findViewById(R.id.player_song_hq);

        preBtn = (ImageView) findViewById(R.id.player_pre_btn);
        nextBtn = (ImageView) findViewById(R.id.player_next_btn);
        playAndPauseBtn = (ImageView) findViewById(R.id.player_play_pause_btn);
        moreBtn = (ImageView) findViewById(R.id.player_more_btn);
        playModeBtn = (ImageView) findViewById(R.id.player_mode_btn);
        leftIndicatorImg = (ImageView) findViewById(R.id.player_page_left_indicator_img);
        centerIndicatorImg = (ImageView) findViewById(R.id.player_page_center_indicator_img);
        rightIndicatorImg = (ImageView) findViewById(R.id.player_page_right_indicator_img);
        playerBackgroundImg = (ImageView) findViewById(R.id.player_background_img);
        player_goto_share_btn = (ImageView) findViewById(R.id.player_goto_share_btn);
        coloringBtn = (ImageView) findViewById(R.id.player_coloring_btn);
        player_download_btn = (ImageView) findViewById(R.id.player_download_btn);
        songNameTextView = (TextView) findViewById(R.id.player_songname_textview);
        singerTextView = (TextView) findViewById(R.id.player_singer_textview);
        currentPositionTextView = (TextView) findViewById(R.id.player_current_position_textView);
        durationTextView = (TextView) findViewById(R.id.player_duration_textView);
        seekBar = (SeekBar) findViewById(R.id.player_seekbar);

        leftRightGuideZone = findViewById(R.id.player_left_right_scroll_guide_ll);
        leftRightGuideView = findViewById(R.id.player_left_right_scroll_guide);

        seePlaylistGuideZone = findViewById(R.id.player_see_playlist_guide_ll);
        seePlaylistGuideView = findViewById(R.id.player_see_playlist_guide);


        player_fav_btn =(ImageView) findViewById(R.id.player_fav_btn);
        player_add_btn =(ImageView) findViewById(R.id.player_add_btn);
        player_coloring_btn =(ImageView) findViewById(R.id.player_coloring_btn);
        player_option_control_panel= (LinearLayout) findViewById(R.id.player_option_control_panel);
        player_Lyc_control_panel = (LinearLayout) findViewById(R.id.player_Lyc_control_panel);
        lyc_suite_btn = (ImageView) findViewById(R.id.lyc_suite_btn);
        lyc_size_btn = (ImageView) findViewById(R.id.lyc_size_btn);
        lyc_search_btn = (ImageView) findViewById(R.id.lyc_search_btn);

        //免流提示
        setring_tips_img = (ImageView) findViewById(R.id.setring_tips_img);

        //lrc set
        success_txt = findViewById(R.id.success_txt);
        set_lyric_size_rl = findViewById(R.id.set_lyric_size_rl);
        select_level1 = (CheckBox) findViewById(R.id.select_level1);
        select_level2 = (CheckBox) findViewById(R.id.select_level2);
        select_level3 = (CheckBox) findViewById(R.id.select_level3);
        select_level4 = (CheckBox) findViewById(R.id.select_level4);
        set_lyric_size_rl_bg = findViewById(R.id.set_lyric_size_rl_bg);

        select_level1_tv = findViewById(R.id.select_level1_tv);
        select_level2_tv = findViewById(R.id.select_level2_tv);
        select_level3_tv = findViewById(R.id.select_level3_tv);
        select_level4_tv = findViewById(R.id.select_level4_tv);

    }

    /**
     * Wires clicks and checkbox changes, registers the three manager listeners, and creates the
     * pager adapter from the manager's playlist; it must run before initViewPageView, which reads
     * the playList set here.
     */
    private void initEvents() {
        // Setting even a null listener makes a view clickable, so taps on the dimmed guide zones
        // are consumed; only the inner guide views close the guides.
        leftRightGuideZone.setOnClickListener(null);
        seePlaylistGuideZone.setOnClickListener(null);
        leftRightGuideView.setOnClickListener(this);
        seePlaylistGuideView.setOnClickListener(this);

        preBtn.setOnClickListener(this);

        hqIcon.setOnClickListener(this);

        nextBtn.setOnClickListener(this);
        playAndPauseBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        gotoListBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        playModeBtn.setOnClickListener(this);
        player_goto_share_btn.setOnClickListener(this);
        coloringBtn.setOnClickListener(this);
        player_download_btn.setOnClickListener(this);
        player_fav_btn.setOnClickListener(this);
        player_add_btn.setOnClickListener(this);
        player_coloring_btn.setOnClickListener(this);
        lyc_suite_btn.setOnClickListener(this);
        lyc_size_btn.setOnClickListener(this);
        lyc_search_btn.setOnClickListener(this);

        //lrc set
        success_txt.setOnClickListener(this);
        set_lyric_size_rl_bg.setOnClickListener(this);

        setring_tips_img.setOnClickListener(this);

        select_level1.setOnCheckedChangeListener(mOnCheckedChangeListener);
        select_level2.setOnCheckedChangeListener(mOnCheckedChangeListener);
        select_level3.setOnCheckedChangeListener(mOnCheckedChangeListener);
        select_level4.setOnCheckedChangeListener(mOnCheckedChangeListener);

        select_level1_tv.setOnClickListener(this);
        select_level2_tv.setOnClickListener(this);
        select_level3_tv.setOnClickListener(this);
        select_level4_tv.setOnClickListener(this);




        musicPlayManager = MusicPlayManager.getInstance(mContext);
        // Called by the manager when the playing model changes: the labels are updated through a
        // message, the pages and the pager are moved to the new model directly, the favourite
        // button is reset, and the lyrics are reloaded 300 ms later.
        musicChangeListener = new MusicPlayManager.PlayModelChangeListener() {

            @Override
            public void playModelChange(PlayModel playModel) {
                if (mhandler != null) {
                    mhandler.sendEmptyMessage(UPDATE_MUSIC_INFO);
                }
                for (Integer key : pageViewMaps.keySet()) {
                    if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
                        ((PlayerPageBase)pageViewMaps.get(key).get()).PlayModelChange(playModel);
                    }
                }
                switchViewPageToModel(playModel);

                // resID 0 is treated as not collected without querying FavoriteUtil.
                if (playModel.resID != 0 && FavoriteUtil.isCollectSong(playModel.resID)) {
                    player_fav_btn.setSelected(true);
                } else {
                    player_fav_btn.setSelected(false);
                }

                mhandler.removeCallbacks(updateLyricRunable);
                mhandler.postDelayed(updateLyricRunable, 300);
            }
        };
        // Mode and status changes are only turned into messages here; the UI work runs later in
        // the handler.
        playModeChangeListener = new MusicPlayManager.PlayModeChangeListener() {

            @Override
            public void playModeChange() {
                if (mhandler != null) {
                    mhandler.sendEmptyMessage(UPDATE_PLAY_MODE);
                }
            }
        };
        playStatusChangeListener = new MusicPlayManager.PlayStatusChangeListener() {

            @Override
            public void playStatusChange(Status status) {
                if (mhandler != null) {
                    mhandler.sendEmptyMessage(UPDATE_PLAY_STATE);
                }
            }
        };

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        musicPlayManager.addPlayModelChangeListener(musicChangeListener);
        musicPlayManager.addPlayModeChangeListener(playModeChangeListener);
        musicPlayManager.addPlayStatusChangeListener(playStatusChangeListener);
        // The adapter gets a copy of this list through setData, so its page count is fixed at
        // creation until setData or notifyDataSetChanged is called again.
        playList = musicPlayManager.getPlayList();
        mPlayerViewPagerAdapter = new PlayerViewPagerAdapter();
        mPlayerViewPagerAdapter.setData(playList);
        playerViewPager.setAdapter(mPlayerViewPagerAdapter);
        playerViewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化viewPage 上得view
     */
    private void initViewPageView() {
        // Builds one song view per playlist entry up front and registers each as a model-change
        // listener, so the adapter's instantiateItem finds them already in mainViewMaps. The
        // matching entry gets the current model object, which equals the list entry.
        PlayModel model = musicPlayManager.getPlayModel();
        PlayerAct_SongView v = null;
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).equals(model)) {
                v = new PlayerAct_SongView(mContext, model);
                musicPlayManager.addPlayModelChangeListener(v);
                mainViewMaps.put(i, v);
            } else {
                v = new PlayerAct_SongView(mContext, playList.get(i));
                musicPlayManager.addPlayModelChangeListener(v);
                mainViewMaps.put(i, v);
            }
        }
    }

    /**
     * Every UI message goes through this main-thread handler; messages with unknown what values
     * are ignored.
     */
    private void initHandler() {
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_UI:
                        doUpdateUI();
                        break;
                    case UPDATE_MUSIC_INFO:
                        updateMusicInfo();
                        break;
                    case UPDATE_PLAY_STATE:
                        updatePlayState();
                        break;
                    case UPDATE_PLAY_MODE:
                        updatePlayMode(false);
                        break;

                }
            }
        };
    }

    /**
     * Only the release of the thumb seeks; dragging itself changes nothing, so the time labels
     * stay on the player position until release.
     */
    private void initSeekBar() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    if (musicPlayManager.getPlayModel() != null) {
                        PlayModel playModel = musicPlayManager.getPlayModel();
                        if (playModel != null) {
                            // Local files (musicType 1) can seek anywhere; streams only up to the
                            // buffered part. Example: buffer 50 and duration 240000 ms allow 50 *
                            // 240000 / 100 = 120000 ms, so a release at 150000 is ignored and the
                            // bar is moved back by the next doUpdateUI pass.
                            if (playModel.musicType == 1
                                    || musicPlayManager.getBuffer() * musicPlayManager.getDuration() / 100 >= progress) {
                                // On one specific device model a stream only seeks once it is
                                // fully buffered; otherwise the release is only logged.
                                if (Build.MODEL.equalsIgnoreCase("Coolpad 9970") && musicPlayManager.getBuffer() < 100) {
                                    Log.d("iting", "Coolpad 9970 need buffer 100");
                                } else {
                                    musicPlayManager.seekTo(progress);
                                    updateMusicTime();
                                }
                            }
                        } else {
                            seekBar.setProgress(0);
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
            });
        }
    }

    /**
     * Refreshes just the two time labels straight after a seek, without waiting for the next
     * doUpdateUI tick.
     */
    private void updateMusicTime() {
        int currentTime = musicPlayManager.getCurrentPostion();
        int totalTime = musicPlayManager.getDuration();
        String currentStr = MusicPlayer.musicTimeFormat(currentTime);
        String totalStr = MusicPlayer.musicTimeFormat(totalTime);
        currentPositionTextView.setText(currentStr);
        durationTextView.setText(totalStr);
    }

    /**
     * Runs again and again through UPDATE_UI: clamps the position, updates labels, seek bar,
     * buffer bar, play button and lyric time, sends analytics milestones, and enforces the
     * listening limit. It reposts itself every 500 ms while playing and every 2000 ms otherwise,
     * and stops only while there is no play model.
     */
    void doUpdateUI() {
        if (musicPlayManager.getPlayModel() != null) {
            PlayModel playModel = musicPlayManager.getPlayModel();
            int currentTime = musicPlayManager.getCurrentPostion();
            int totalTime = musicPlayManager.getDuration();
            // The buffer is a percentage of the duration: buffer 40 with a 200000 ms track gives a
            // secondary progress of 80000.
            int secondaryProgress = musicPlayManager.getBuffer() * totalTime / 100;
            if (currentTime > totalTime) {
                currentTime = totalTime;
            }
            // A negative position is shown as the full duration rather than zero.
            if (currentTime < 0) {
                currentTime = totalTime;
            }
            // Progress is a whole percentage used only for analytics. Example: 45000 of 180000 ms
            // gives 25 and sends the 25% event; since each tick at that percentage matches, the
            // event can fire more than once. A duration of 0 gives 0.0/0.0, which is NaN and casts
            // to 0.
            int progress = (int) ((currentTime * 1.0) / (totalTime * 1.0) * 100);
            if (progress == 25) {
                MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_25");
                Log.d("MobclickAgent.onEvent", "activity_MP3_play_25");
            } else if (progress == 50) {
                MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_50");
                Log.d("MobclickAgent.onEvent", "activity_MP3_play_50");
            } else if (progress == 75) {
                MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_75");
                Log.d("MobclickAgent.onEvent", "activity_MP3_play_75");
            }
            String currentStr = MusicPlayer.musicTimeFormat(currentTime);
            String totalStr = MusicPlayer.musicTimeFormat(totalTime);
            currentPositionTextView.setText(currentStr);
            durationTextView.setText(totalStr);
            seekBar.setMax(totalTime);
            seekBar.setProgress(currentTime);
            seekBar.setSecondaryProgress(secondaryProgress);
            updatePlayState();
            if (centerPageLyricView != null) {
                centerPageLyricView.setMusicTime(currentTime);
            }
            if (rightPageScrollLyricView != null) {
                rightPageScrollLyricView.setMusicTime(currentTime);
            }
            if (musicPlayManager.isPlaying()) {
                if (playModel != null && playModel.musicType == 0) {
                    // The play-end event fires once per model, guarded by isSendPlaySuccessMsg.
                    // Without a finishTime it fires within the last 1000 ms, e.g. at 179200 of
                    // 180000. With a finishTime, in seconds, it fires once the position reaches
                    // finishTime * 1000.
                    if (!playModel.isSendPlaySuccessMsg && ((playModel.finishTime <= 0 && currentTime > 0 && (totalTime - currentTime <= 1 * 1000) && (totalTime - currentTime >= 0))
                            || (playModel.finishTime > 0 && currentTime >= playModel.finishTime * 1000))) {
                        playModel.isSendPlaySuccessMsg = true;
                        MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_end");
                        Log.d("MobclickAgent.onEvent", "activity_MP3_play_end");
                    }

                    // limitTime is in seconds: with 30 the track is paused once the position
                    // reaches 30000 ms, and a toast gives the limit. The check is repeated on
                    // every tick while playing.
                    if (playModel.limitTime > 0 && playModel.limitTime * 1000 <= currentTime) {
                        musicPlayManager.pause();
                        AppUtils.showToast(mContext, "当前歌曲播放已达到允许播放的最大时长：" + playModel.limitTime + "秒，现暂停播放");
                    }
                }
                // The repost rate depends on the playing state read at this point, so a paused
                // player is polled only every 2 seconds.
                mhandler.sendEmptyMessageDelayed(UPDATE_UI, UPDATE_UI_TIME);
            } else {
                mhandler.sendEmptyMessageDelayed(UPDATE_UI, 2000);
            }
        }
    }

    /**
     * Binds the scroll lyric view of the given page and reloads the lyrics 700 ms later; earlier
     * pending reloads are dropped so only one runs.
     */
    private void initLyricViews(int postion) {
        if (((PlayerAct_SongView) mainViewMaps.get(postion)) == null) {
            System.out.println("找不到PlayerAct_SongView");
        } else {
            rightPageScrollLyricView = ((PlayerAct_SongView) mainViewMaps.get(postion)).getLyricView();
            if (mhandler != null) {
                mhandler.removeCallbacks(updateLyricRunable);
                mhandler.postDelayed(updateLyricRunable, 700);
            }
        }
    }

    /**
     * Any newly attached lyric view is filled through the same debounced 700 ms reload.
     */
    public void setRightPageScrollLyricView(ScrollLyricView scrollLyricView) {
        this.rightPageScrollLyricView = scrollLyricView;
        if (mhandler != null) {
            mhandler.removeCallbacks(updateLyricRunable);
            mhandler.postDelayed(updateLyricRunable, 700);
        }
    }

    public void setCenterPageLyricView(LyricView centerPageLyricView) {
        this.centerPageLyricView = centerPageLyricView;
        if (mhandler != null) {
            mhandler.removeCallbacks(updateLyricRunable);
            mhandler.postDelayed(updateLyricRunable, 700);
        }
    }

    /**
     * Wraps updateLyric so it can be posted, delayed and cancelled on mhandler.
     */
    private Runnable updateLyricRunable = new Runnable() {
        public void run() {
            updateLyric();
        }
    };

    /**
     * Loads the current model's lyrics into both lyric views. A File source is passed as a file,
     * anything else as its toString text, and an empty text or a missing source becomes a one-line
     * placeholder lyric stamped at time zero. The saved offset and the current position are then
     * applied so the views open on the right line.
     */
    public void updateLyric() {
        Object lrc = null;
        int lrcOffset = 0;
        int currentPosition = 0;
        if (musicPlayManager.getPlayModel() != null && musicPlayManager.getPlayModel().lrc != null) {
            lrc = musicPlayManager.getPlayModel().lrc;
            lrcOffset = musicPlayManager.getPlayModelLrcOffset();
            currentPosition = musicPlayManager.getCurrentPostion();
        }
        if (rightPageScrollLyricView != null) {
            if (lrc != null) {
                // The type of lrc decides which setLyric overload is used; setLyricString in the
                // lyric search stores a string form.
                if (lrc instanceof File) {
                    rightPageScrollLyricView.setLyric((File) lrc);
                    System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbb");
                } else {
                    String lrcc = lrc.toString();
                    if (!TextUtils.isEmpty(lrcc)) {
                        rightPageScrollLyricView.setLyric(lrcc);
                    } else {
                        rightPageScrollLyricView.setLyric("[00:00.00]暂无歌词");
                    }
                }
                // The offset comes from the manager, so a value saved by setOffsetTime survives a
                // reload of the lyrics.
                rightPageScrollLyricView.getLyricParser().setOffset(lrcOffset);
                rightPageScrollLyricView.setMusicTime(currentPosition);
            } else {
                rightPageScrollLyricView.setLyric("[00:00.00]暂无歌词");
            }
        }

        if (centerPageLyricView != null) {
            if (lrc != null) {
                if (lrc instanceof File) {
                    centerPageLyricView.setLyric((File) lrc);
                } else {
                    String lrcc = lrc.toString();
                    if (!TextUtils.isEmpty(lrcc)) {
                        centerPageLyricView.setLyric(lrcc);
                    } else {
                        centerPageLyricView.setLyric("[00:00.00]暂无歌词");
                    }
                }
                centerPageLyricView.getLyricParser().setOffset(lrcOffset);
                centerPageLyricView.setMusicTime(currentPosition);
            } else {
                centerPageLyricView.setLyric("[00:00.00]暂无歌词");
            }
        }
    }

    /**
     * Copies the song and singer names of the current model into the header labels; the final
     * position read keeps no result.
     */
    private void updateMusicInfo() {
        PlayModel currentPlayModel = musicPlayManager.getPlayModel();
        if(currentPlayModel != null && songNameTextView != null && singerTextView != null) {
            songNameTextView.setText(currentPlayModel.musicName);
            singerTextView.setText(currentPlayModel.songerName);
        }
        musicPlayManager.getCurrentPostion();
    }

    private void updatePlayState() {
        if (musicPlayManager != null && playAndPauseBtn != null) {
            if (musicPlayManager.isPlaying()) {
                playAndPauseBtn.setImageResource(R.drawable.player_pause_btn_selector);
            } else {
                playAndPauseBtn.setImageResource(R.drawable.player_play_btn_selector);
            }
        }
    }

    /**
     * Maps the manager's mode to an icon and a label; an unknown mode sets resource 0 and an empty
     * label. The favourite button state is refreshed here as well, so every UPDATE_PLAY_MODE
     * message also resyncs it.
     */
    private void updatePlayMode(boolean showToast) {
        if (musicPlayManager != null && playModeBtn != null) {
            int mode = musicPlayManager.getPlayMode();
            int modeResourceId = 0;
            String modeStr = "";
            switch (mode) {
                case MusicPlayManager.PLAY_MODE_LIST:
                    modeResourceId = R.drawable.player_mode_list_selector;
                    modeStr = "列表循环";
                    break;
                case MusicPlayManager.PLAY_MODE_RANDOM:
                    modeResourceId = R.drawable.player_mode_random_selector;
                    modeStr = "随机播放";
                    break;
                case MusicPlayManager.PLAY_MODE_SINGLE:
                    modeResourceId = R.drawable.player_mode_single_selector;
                    modeStr = "单曲循环";
                    break;
                case MusicPlayManager.PLAY_MODE_ORDER:
                    modeResourceId = R.drawable.player_mode_order_selector;
                    modeStr = "顺序循环";
                    break;

                default:
                    break;
            }
            playModeBtn.setImageResource(modeResourceId);
            if (showToast) {
                AppUtils.showToast(mContext, modeStr);
            }
            if(musicPlayManager.getPlayModel() != null) {
                if (FavoriteUtil.isCollectSong(musicPlayManager.getPlayModel().resID)) {
                    player_fav_btn.setSelected(true);
                } else {
                    player_fav_btn.setSelected(false);
                }
            }
        }
    }

    /**
     * Posted 3 seconds after the user last moved the lyrics, to hand lyric scrolling back to the
     * player.
     */
    Runnable lrcMoveRunnable = new Runnable() {
        @Override
        public void run() {
            if (rightPageScrollLyricView != null) {
                rightPageScrollLyricView.setLrcMoveing(false);
            }
        }
    };

    /**
     * Each call with true restarts the 3 second countdown, so the lyrics keep following playback
     * only after the user has stopped moving them for that long. A call with false clears the flag
     * at once and leaves any pending reset in place.
     */
    public void setLrcMoving(boolean islrcMoveing) {
        if (rightPageScrollLyricView != null) {
            rightPageScrollLyricView.setLrcMoveing(islrcMoveing);
            if (islrcMoveing) {
                mhandler.removeCallbacks(lrcMoveRunnable);
                mhandler.postDelayed(lrcMoveRunnable, 3000);
            }

        }
    }

    private void setPlayMode() {
        if (musicPlayManager != null) {
            // Steps the mode through the values 0 to 3 and wraps, e.g. 3 becomes 0; the toast then
            // names the new mode.
            musicPlayManager.setPlayMode((musicPlayManager.getPlayMode() + 1) % 4);
            updatePlayMode(true);
        }
    }

    /**
     * Brings labels, the play button and the mode icon in line with the manager without waiting
     * for listener callbacks.
     */
    private void initPlayerUI() {
        updateMusicInfo();
        updatePlayState();
        updatePlayMode(false);
    }

    /**
     * Teardown runs before super.onDestroy: timers and queued work are stopped first, so no
     * callback touches views after they are released, then the listeners are unregistered and the
     * bitmaps recycled.
     */
    @Override
    protected void onDestroy() {
        // The free-flow timer is cancelled so its task stops posting tick messages to
        // handlerTimerTask.
        if (timer != null) {
            timer.cancel();
        }
        // Message 0 is removed from handler, and every message and posted task from mhandler.
        handler.removeMessages(0);
        mhandler.removeCallbacksAndMessages(null);
        // Pages still reachable in pageViewMaps get their own onDestroy.
        for (Integer key : pageViewMaps.keySet()) {
            if (pageViewMaps.get(key) != null && pageViewMaps.get(key).get() != null) {
                ((PlayerPageBase)pageViewMaps.get(key).get()).onDestroy();
            }
        }
        // Passing the same listener instances back lets the singleton manager drop its references
        // to this activity.
        MusicPlayManager.getInstance(mContext).reMoveAllOnPicLoadListner();
        if (musicChangeListener != null)
            MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(musicChangeListener);
        if (playModeChangeListener != null)
            MusicPlayManager.getInstance(mContext).removePlayModeChangeListener(playModeChangeListener);
        if (playStatusChangeListener != null)
            MusicPlayManager.getInstance(mContext).removePlayStatusChangeListener(playStatusChangeListener);
        if (playerBackgroundImg != null)
            MusicPlayManager.getInstance(mContext).removeBlurPicImageView(playerBackgroundImg);

        if (mainViewMaps != null) {

            int viewCount = mainViewMaps.size();
            // The size is read once before the loop because each pass removes an entry; an
            // exception for one index is caught so the remaining views are still destroyed.
            for (int i = 0; i < viewCount; i++) {
                try {
                    PlayerAct_SongView v = (PlayerAct_SongView) mainViewMaps
                            .get(i);
                    v.onDestroy();
                    mainViewMaps.remove(i);
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        playerBackgroundImg = null;
        // Only the downloaded singer bitmaps are recycled here; the recycled check keeps a second
        // recycle from running on the same bitmap.
        if (bgbitmap != null && !bgbitmap.isRecycled()) {
            bgbitmap.recycle();
            bgbitmap = null;
        }
        if (flurbgbitmap != null && !flurbgbitmap.isRecycled()) {
            flurbgbitmap.recycle();
            flurbgbitmap = null;
        }
        rightPageScrollLyricView = null;
        centerPageLyricView = null;
        musicChangeListener = null;
        playModeChangeListener = null;
        playStatusChangeListener = null;

        playerViewPager = null;
        mPlayerViewPagerAdapter = null;
        super.onDestroy();
    }

    /**
     * Back on key release closes the player with the slide-down animation unless a menu is open;
     * the event is then still passed to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isMenuOpen()) {
            doFinish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Central click handler for every button and guide wired in initEvents.
     */
    @Override
    public void onClick(View v) {
        // Any click is dropped when EventHelper.isRubbish returns true for the shared key and the
        // value 500.
        if (EventHelper.isRubbish(mContext, "player_activity_onclick", 500))
            return;
        switch (v.getId()) {
            case R.id.player_back_btn:
                doFinish();
                break;

            case R.id.player_goto_share_btn:
                PlayModel model = musicPlayManager.getPlayModel();
                // Paid tracks, for listening or download, cannot be shared; local tracks
                // (musicType 1) cannot either, and an online track needs a non-zero resID or a
                // contentId before the share menu opens.
                if (model!= null && (model.isListenPay()|| model.isDownPay())) {
                    AppUtils.showToast(mContext, "亲，版权音乐无法分享。");
                } else if (model != null) {
                    if (musicPlayManager.getPlayModel().musicType == 1) {
                        AppUtils.showToast(mContext, "亲，本地音乐无法分享。");
                    } else {
                        if (musicPlayManager.getPlayModel().resID != 0) {
                            PlayListMenuUtil.showShareListMenu(this, musicPlayManager.getPlayModel(), PlayUtil.convertModelToSong(musicPlayManager.getPlayModel()),
                                    PlayListMenuUtil.getShareListMenuData());
                        } else if (!TextUtils.isEmpty(musicPlayManager.getPlayModel().contentId)) {
                            PlayListMenuUtil.showShareListMenu(this, musicPlayManager.getPlayModel(), PlayUtil.convertModelToSong(musicPlayManager.getPlayModel()),
                                    PlayListMenuUtil.getShareListMenuData());
                        } else {
                            AppUtils.showToast(mContext, "亲，本地音乐无法分享。");
                        }
                    }
                }
                break;

            // The colour-ring button and the free-flow tip open the same menu; which menu data is
            // used depends on isCanListen. Either tap marks the tip as seen, hides it and stops
            // its timer and task for good.
            case R.id.player_coloring_btn:
            case R.id.setring_tips_img://免流提示
                if (musicPlayManager != null && musicPlayManager.getPlayModel() != null) {
                    PlayModel model2 =  musicPlayManager.getPlayModel();
                    if (model2.isCanListen) {
                        PlayListMenuUtil.showMenu(this, musicPlayManager.getPlayModel(), PlayUtil.convertModelToSong(musicPlayManager.getPlayModel()),
                                PlayListMenuUtil.getRingBussinessMenuData());
                    } else {
                        PlayListMenuUtil.showMenu(this, musicPlayManager.getPlayModel(), PlayUtil.convertModelToSong(musicPlayManager.getPlayModel()),
                                PlayListMenuUtil.getColorRingMenuData());
                    }

                }
                //免流提示
                com.fenberen.musicplayer.util.SharedPreferencesUtil.setConfig(PlayerActivity.this, "freeflowtips", "is_onclick_freeflow_05", true);
                findViewById(R.id.setring_tips_img).setVisibility(View.INVISIBLE);
                if (timer != null) {
                    timer.cancel();
                }
                if (task != null) {
                    task.cancel();
                }
                isShowRingTips = false;
                break;
            // A local track with resID 0 is reported as already local; any other track downloads
            // only when its resID is not 0, and otherwise the tap does nothing.
            case R.id.player_download_btn:
                if (musicPlayManager.getPlayModel() != null && musicPlayManager.getPlayModel().resID == 0
                        && musicPlayManager.getPlayModel().musicType == 1) {
                    AppUtils.showToast(mContext, "已是本地音乐不需要下载！");
                } else if (musicPlayManager.getPlayModel() != null) {
                    PlayModel playModel = musicPlayManager.getPlayModel();
                    if (playModel.resID != 0) {
                        DownLoadSongUtil.download(this, playModel);
                    }
                }
                break;
            case R.id.player_add_btn:
                addToGd();
                break;
            case R.id.player_fav_btn:
                // Favourite taps have a second, longer debounce key with the value 1500. Local
                // tracks cannot be collected; otherwise the current collected state decides
                // between removing and adding, and the button state changes only in the success
                // callback.
                if (!EventHelper.isRubbish(mContext, "player_activity_onclick_fav", 1500)) {
                    if (musicPlayManager.getPlayModel() != null && musicPlayManager.getPlayModel().musicType == 1) {
                        AppUtils.showToast(mContext, "本地音乐不能收藏！");
                    } else if (musicPlayManager.getPlayModel() != null) {
                        if (FavoriteUtil.isCollectSong(musicPlayManager.getPlayModel().resID)) {
                            FavoriteUtil.deleteFavoriteSong(mContext, musicPlayManager.getPlayModel(), new FavoriteUtil.ResultListener() {
                                @Override
                                public void onSuccess() {
                                    AppUtils.showToast(PlayerActivity.this,getResources().getString(R.string.collect_faile));
                                    player_fav_btn.setSelected(false);
                                }
                                public void onFail(String msg) {
                                    AppUtils.showToast(PlayerActivity.this, "操作失败！");
                                }
                            });
                        } else {
                            FavoriteUtil.favoriteSong(mContext, musicPlayManager.getPlayModel(), new FavoriteUtil.ResultListener() {
                                @Override
                                public void onSuccess() {
                                    AppUtils.showToast(PlayerActivity.this,getResources().getString(R.string.collect_success));
                                    player_fav_btn.setSelected(true);
                                }

                                public void onFail(String msg) {
                                    AppUtils.showToast(PlayerActivity.this, "操作失败！");
                                }
                            });
                        }
                    }
                }
                break;


            case R.id.lyc_suite_btn:

                toggleOffSetPanel();
                break;
            case R.id.lyc_size_btn:

                showLyricSet();

                break;
            case R.id.lyc_search_btn:

                searchLyric(this);

                break;

            // Opens the playlist screen with request code 101, which onActivityResult uses to move
            // the pager to whatever is playing when it closes.
            case R.id.player_goto_list_btn:
                if (EventHelper.isRubbish(mContext, "player_goto_plist", 700))
                    return;
                Intent intent = new Intent(this, PlaylistActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
                break;

            case R.id.player_pre_btn:
                // In random mode a random index is chosen and the pager jumps there, which makes
                // onPageSelected play it; the jump is skipped while the first page is selected.
                if (musicPlayManager.getPlayMode() == MusicPlayManager.PLAY_MODE_RANDOM) {
                    try {
                        int rn = new Random().nextInt(musicPlayManager.getPlayList().size());
                        if (positon > 0) {
                            playerViewPager.setCurrentItem(rn);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        this.finish();
                    }
                } else if (musicPlayManager.getPlayMode() == MusicPlayManager.PLAY_MODE_SINGLE) {
                    // In single-repeat mode the current model is played again instead of changing
                    // page.
                    try {
                        musicPlayManager.play(musicPlayManager.getPlayModel());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        this.finish();
                    }
                } else {
                    // Otherwise the pager steps back and wraps: with 5 entries, positon 0 moves to
                    // page 4. An IllegalStateException from the pager closes the activity.
                    try {
                        if (positon > 0) {
                            playerViewPager.setCurrentItem(positon - 1);
                        } else if (musicPlayManager.getPlayList() != null && positon == 0) {
                            playerViewPager.setCurrentItem(musicPlayManager.getPlayList().size() - 1);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        this.finish();
                    }
                }
                //切换歌曲时视图mode也变化
                try {
                    // The button panel follows the page shown: a visible cover image selects the
                    // options panel, otherwise the lyric controls. A missing page view throws, and
                    // the exception is only printed.
                    if (((PlayerAct_SongView) mainViewMaps.get(positon)).getSong_img().getVisibility() == View.VISIBLE) {//专辑封面
                        swtichButtonView(true);
                    } else {//歌词
                        swtichButtonView(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_pn", "previous");
                Log.d("MobclickAgent.onEvent", "activity_MP3_play_pn previous");
                break;

            case R.id.player_play_pause_btn:
                try {
                    // The purchase state is read from the entry at positon, the selected page; an
                    // entry that is not listenable opens the purchase dialog instead of toggling
                    // playback.
                    if (musicPlayManager.getPlayList() != null && musicPlayManager.getPlayList().size() > 0) {
                        if (!musicPlayManager.getPlayList().get(positon).isCanListen) {
                            DialogUtil.showPurchaseDialog(PlayerActivity.this, musicPlayManager.getPlayList().get(positon), new PurchaseDialog.DialogCallBack() {

                                // 按单曲购买
                                @Override
                                public void callBackSong(String purchaseType) {
                                    // The single-track purchase screen gets the entry's names,
                                    // price, ids and page index; the price depends on the purchase
                                    // type the dialog passes, "1" choosing listenPrice and any
                                    // other value trackPrice. Request code 144 is used.
                                    PlayModel model = musicPlayManager.getPlayList().get(positon);
                                    if (model != null) {
                                        Intent intent = new Intent(PlayerActivity.this, PaySongActivity.class);
                                        intent.putExtra("payType", 1);
                                        intent.putExtra("songName", model.musicName);
                                        intent.putExtra("singerName", model.songerName);
                                        if (TextUtils.equals(purchaseType, "1")) {
                                            intent.putExtra("price", model.listenPrice);
                                        } else if (TextUtils.equals(purchaseType, "2")) {
                                            intent.putExtra("price", model.trackPrice);
                                        }else{
                                            intent.putExtra("price", model.trackPrice);
                                        }
                                        intent.putExtra("price", model.trackPrice);
                                        intent.putExtra("resId", model.resID);
                                        intent.putExtra("trackId", model.trackId + "");
                                        intent.putExtra("contentId", model.contentId);
                                        intent.putExtra("postion", positon);
                                        startActivityForResult(intent, 144);
                                    }

                                }

                                // 按包月购买
                                @Override
                                public void callBackMonth() {
                                    // 包月
                                    Intent intent = new Intent(PlayerActivity.this, PurchaseActivity.class);
                                    // The monthly plan opens the purchase screen with request code
                                    // 143; only request code 101 is handled in onActivityResult.
                                    startActivityForResult(intent, 143);

                                }
                            }, "1");
                        } else {
                            onPlayAndPauseBtnClick();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.player_next_btn:
                // Random mode draws an index over the whole list; a draw of 0 leaves the pager
                // where it is.
                if (musicPlayManager.getPlayMode() == MusicPlayManager.PLAY_MODE_RANDOM) {
                    try {
                        int rn = new Random().nextInt(musicPlayManager.getPlayList().size());
                        if (rn > 0) {
                            playerViewPager.setCurrentItem(rn);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        this.finish();
                    }
                } else if (musicPlayManager.getPlayMode() == MusicPlayManager.PLAY_MODE_SINGLE) {
                    try {
                        musicPlayManager.play(musicPlayManager.getPlayModel());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        this.finish();
                    }
                } else {
                    try {
                        // In list or order mode the pager steps forward and wraps from the last
                        // page to the first: with 5 entries, positon 4 moves to page 0.
                        if (positon < playList.size() - 1) {
                            playerViewPager.setCurrentItem(positon + 1);
                        } else if (musicPlayManager.getPlayList() != null && (positon + 1) == musicPlayManager.getPlayList().size()) {
                            playerViewPager.setCurrentItem(0);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        this.finish();
                    }

                }
                //切换歌曲时视图mode也变化
                try {
                    if (((PlayerAct_SongView) mainViewMaps.get(positon)).getSong_img().getVisibility() == View.VISIBLE) {//专辑封面
                        swtichButtonView(true);
                    } else {//歌词
                        swtichButtonView(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_pn", "next");
                Log.d("MobclickAgent.onEvent", "activity_MP3_play_pn next");
                break;
            case R.id.player_mode_btn:
                setPlayMode();
                break;
            // Tapping a size label checks its box; the checked-change listener then unchecks the
            // others and applies the size.
            case R.id.select_level1_tv:
                select_level1.setChecked(true);
                break;

            case R.id.select_level2_tv:
                select_level2.setChecked(true);
                break;
            case R.id.select_level3_tv:
                select_level3.setChecked(true);
                break;
            case R.id.select_level4_tv:
                select_level4.setChecked(true);
                break;

            case R.id.success_txt:
                hideLyricSet();
                break;
            // Closing the swipe guide saves its flag and, one second later, lets showGuide offer
            // the playlist guide.
            case R.id.player_left_right_scroll_guide:
                if (leftRightGuideZone != null) {
                    leftRightGuideZone.setVisibility(View.GONE);
                    com.fenberen.musicplayer.util.SharedPreferencesUtil.setConfig(mContext, "iting", "player_left_right_guide", true);
                    mhandler.postDelayed(showGuideRunnable, 1000L);
                }
                break;
            case R.id.player_see_playlist_guide:
                if (seePlaylistGuideZone != null) {
                    seePlaylistGuideZone.setVisibility(View.GONE);
                    com.fenberen.musicplayer.util.SharedPreferencesUtil.setConfig(mContext, "iting", "player_see_playlist_guide", true);
                }
                break;
        }
    }

    /**
     * Binds a volume slider to the music stream, from 0 to the stream's maximum, starting at the
     * current volume.
     */
    void initVolumeView(View volumeView) {
        SeekBar volumeSeekbar = (SeekBar) volumeView.findViewById(R.id.player_volume_seekbar);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekbar.setMax(maxVolume);
        volumeSeekbar.setProgress(curVolume);

        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is applied only on release, and flag 0 asks for no system volume
                // panel or sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }


    /**
     * Finishes with no enter animation and the top-to-bottom exit animation.
     */
    private void doFinish() {
        finish();
        overridePendingTransition(0, R.anim.top_to_bottom_anim);
    }

    /**
     * A started player is paused and a paused one resumed. In any other state except preparing,
     * the current model is played from the start, so a tap while preparing does nothing.
     */
    private void onPlayAndPauseBtnClick() {
        Status playerStatus = musicPlayManager.getPlayStatus();
        if (playerStatus == Status.started) {
            musicPlayManager.pause();
            playAndPauseBtn.setImageResource(R.drawable.player_play_btn_selector);
        } else if (playerStatus == Status.paused) {
            musicPlayManager.rePlay();
            playAndPauseBtn.setImageResource(R.drawable.player_pause_btn_selector);
            MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_stop");
            Log.d("MobclickAgent.onEvent", "activity_MP3_play_stop");
        } else if (playerStatus != Status.preparing && musicPlayManager.getPlayModel() != null) {
            PlayModel playModel = musicPlayManager.getPlayModel();
            if (playModel == null) {
                AppUtils.showToastWarn(mContext, "请选择歌曲");
            } else {
                musicPlayManager.play(playModel);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Runs after every page change, whether from a swipe, a button or a programmatic move. With
     * isPlay set, an entry that is not listenable is paused behind the purchase dialog and the
     * method returns early; otherwise the entry on the page is played if it is not already the
     * current model. Panels and lyrics then follow the page.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            lastPosition = positon;
            positon = position;
            // isPauseByBuyAlert is set before playAndPause so the manager can tell this pause
            // apart from a user pause.
            if (isPlay && !musicPlayManager.getPlayList().get(position).isCanListen) {
                musicPlayManager.isPauseByBuyAlert = true;
                musicPlayManager.playAndPause(musicPlayManager.getPlayList().get(position));
                DialogUtil.showPurchaseDialog(PlayerActivity.this, musicPlayManager.getPlayList().get(position), new PurchaseDialog.DialogCallBack() {

                    // 按单曲购买
                    @Override
                    public void callBackSong(String purchaseType) {
                        PlayModel model = musicPlayManager.getPlayList().get(position);
                        if (model != null) {
                            Intent intent = new Intent(PlayerActivity.this, PaySongActivity.class);
                            intent.putExtra("payType", 1);
                            intent.putExtra("songName", model.musicName);
                            intent.putExtra("singerName", model.songerName);
                            if (TextUtils.equals(purchaseType, "1")) {
                                intent.putExtra("price", model.listenPrice);
                            } else if (TextUtils.equals(purchaseType, "2")) {
                                intent.putExtra("price", model.trackPrice);
                            }else{
                                intent.putExtra("price", model.trackPrice);
                            }
                            intent.putExtra("resId", model.resID);
                            intent.putExtra("trackId", model.trackId + "");
                            intent.putExtra("contentId", model.contentId);
                            intent.putExtra("postion", position);
                            startActivityForResult(intent, 144);
                        }

                    }

                    // 按包月购买
                    @Override
                    public void callBackMonth() {
                        // 包月
                        Intent intent = new Intent(PlayerActivity.this, PurchaseActivity.class);
                        startActivityForResult(intent, 143);

                    }
                }, "1");
                return;
            }
            // Comparing by reference means moving to the page of the already playing model, as
            // switchViewPageToModel does, does not restart it.
            if (isPlay && musicPlayManager.getPlayModel() != musicPlayManager.getPlayList().get(position)) {
                musicPlayManager.play(musicPlayManager.getPlayList().get(position));
            }
            //切换页面的时候按钮初始化
            if (((PlayerAct_SongView) mainViewMaps.get(positon)).getSong_img().getVisibility() == View.VISIBLE) {//专辑封面
                swtichButtonView(true);
            } else {//歌词
                swtichButtonView(false);
            }

            initLyricViews(position);
            // For streamed entries swiping is disabled at once, and handler is asked to re-enable
            // it after 2 seconds, once the manager has finished loading the track.
            if (musicPlayManager.getPlayList().get(positon).musicType != 1) {
                playerViewPager.setNoScroll(true);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Moves both lyric views by offset milliseconds relative to the scroll view's current offset,
     * or resets to 0 when offset is 0. Values beyond 240 seconds either way are refused with an
     * optional warning; accepted values are written to both parsers and saved on the play model
     * through the manager.
     */
    public void setOffsetTime(int offset, boolean showToast) {
        int offsetTime = -2147483647;
        LyricParser scrollLyricParser = rightPageScrollLyricView.getLyricParser();
        LyricParser centerLyricParser = centerPageLyricView.getLyricParser();
        if (scrollLyricParser != null) {
            if (offset == 0) {
                offsetTime = 0;
            } else {
                offsetTime = scrollLyricParser.getOffset() + offset;
            }
            // Example: a current offset of 239500 plus 1000 gives 240500, or 240.5 s, which is
            // above 240, so nothing changes.
            if (offsetTime / 1000.0F < -240) {
                if (showToast) {
                    AppUtils.showToastWarn(mContext, "已超过歌词延后最大值 -240秒");
                }
                return;
            } else if (offsetTime / 1000.0F > 240) {
                if (showToast) {
                    AppUtils.showToastWarn(mContext, "已超过歌词提前的最大值 240秒");
                }
                return;
            }
            scrollLyricParser.setOffset(offsetTime);
            if (centerLyricParser != null) {
                centerLyricParser.setOffset(offsetTime);
            }
            MusicPlayManager.getInstance(mContext).setPlayModelLrcOffset(offsetTime);
        }
        if (showToast) {
            float time = Math.abs(offsetTime / 1000.0F);
            String str = "";
            // Negative offsets are reported as delaying the lyrics and positive ones as advancing
            // them, shown as the absolute number of seconds, e.g. -1500 reads as 1.5.
            if (offsetTime < 0) {
                str = "歌词延后 " + time + " 秒";
            } else if (offsetTime > 0) {
                str = "歌词提前 " + time + " 秒";
            } else {
                str = "歌词还原";
            }
            AppUtils.showToast(mContext, str);
        }
    }

    /**
     * Moves the pager to the page of the given model, found by reference, when publicPlay allows,
     * and sends the start event whenever the model is found in the list. Since the model is
     * already playing, the onPageSelected this causes does not play it again.
     */
    private synchronized void switchViewPageToModel(PlayModel model) {
        System.out.println("switchViewPageToModel");
        playList = musicPlayManager.getPlayList();
        for (int i = 0; i < playList.size(); i++) {
            if (model == playList.get(i)) {
                try {
                    System.out.println("publicPlay:" + publicPlay);
                    if (publicPlay) {
                        playerViewPager.setCurrentItem(i);
                    }
                } catch (IllegalStateException e) {
                    // The pager throws IllegalStateException when the adapter's count changed
                    // without notification, so the adapter is notified and the move retried once.
                    e.printStackTrace();
                    mPlayerViewPagerAdapter.notifyDataSetChanged();
                    if (publicPlay) {
                        playerViewPager.setCurrentItem(i);
                    }
                }
                MobclickAgent.onEvent(PlayerActivity.this, "activity_MP3_play_start");
                Log.d("MobclickAgent.onEvent", "activity_MP3_play_start");
                break;
            }
        }
    }

    // 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the playlist screen, the list is re-read and the pager moved to the playing
        // model with isPlay cleared, so no playback is started.
        if (requestCode == 101) {
            playList = musicPlayManager.getPlayList();
            PlayModel model = musicPlayManager.getPlayModel();
            for (int i = 0; i < playList.size(); i++) {
                if (model == playList.get(i)) {
                    isPlay = false;
                    playerViewPager.setCurrentItem(i);
                    isPlay = true;
                    break;
                }
            }
            publicPlay = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 加入歌单
     */
    void addToGd() {
        // Local tracks go into local playlists through a menu; online tracks with a non-zero resID
        // go through PlaylistUtil.getPlaylist; everything else gets a "select a song" toast.
        final PlayModel model = musicPlayManager.getPlayModel();
        if (model == null) {
            AppUtils.showToast(mContext, "请选择歌曲");
        } else if (model.musicType == 1) {
            final List<PlaylistInfo> playlistList = PlaylistTable.queryDBAll(this);
            showMenu(model.musicName, model.songerName, PlaylistUtil.getPlayListMenuData(playlistList), new OnMenuItemClickListener() {
                @Override
                public void onItemClick(MenuDataItem item) {
                    // Menu item id 0 creates a new playlist holding this track; any other id n
                    // refers to playlistList entry n - 1.
                    if (item.id != 0) {
                        // A track is a duplicate when its musicUrl is already in the chosen
                        // playlist; duplicates are only reported.
                        int exist = PlaylistSongTable.queryIsExistPlaylist(PlayerActivity.this, playlistList.get(item.id - 1).getAlbumId(), model.musicUrl);
                        if (exist > 0) {
                            Toast.makeText(PlayerActivity.this, model.musicName + "  已经在歌单中", Toast.LENGTH_SHORT).show();
                        } else {
                            System.out.println("model.musicName:" + model.musicName);
                            System.out.println("model.songerName:" + model.songerName);
                            System.out.println("model.musicUrl:" + model.musicUrl);
                            long addResult = PlaylistSongTable.insert(PlayerActivity.this, model.musicName, model.songerName, model.musicUrl,
                                    playlistList.get(item.id - 1).getAlbumId());
                            // insert returns -1 on failure; on success the playlist's SONGCOUNT
                            // column is rewritten with a fresh count of its songs.
                            if (addResult != -1) {
                                AppUtils.showToast(PlayerActivity.this, "添加成功");

                                int count = PlaylistSongTable.querySongCount(PlayerActivity.this, playlistList.get(item.id - 1).getAlbumId());
                                IMusicDataBase dbs = new IMusicDataBase(PlayerActivity.this);
                                SQLiteDatabase db = dbs.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("SONGCOUNT", count);
                                PlaylistTable.update(db, cv, "_id=" + playlistList.get(item.id - 1).getAlbumId(), null);
                            }
                        }
                    } else {
                        List<PlayModel> list = new ArrayList<PlayModel>();
                        list.add(model);
                        PlaylistUtil.newPlaylistAndAddLocalMusic(PlayerActivity.this, playlistList, list);
                    }

                }

                public void onCancel() {

                }
            });
        } else if (musicPlayManager.getPlayModel()!= null && musicPlayManager.getPlayModel().resID != 0) {
            List<PlayModel> pmList = new ArrayList<PlayModel>();
            pmList.add(musicPlayManager.getPlayModel());
            PlaylistUtil.getPlaylist(this, pmList);
        } else {
            AppUtils.showToast(this, "请选择歌曲");
        }
    }

    /**
     * Writes a chosen lyric to a .lrc file in the music download directory, named after the
     * playing model's song and singer at the time the thread runs. Any failure is caught and
     * printed, and nothing is reported to the user.
     */
    private class LyricSaveThread extends Thread {
        private final Context context;
        private final String lyric;

        private LyricSaveThread(Context context, String lyric) {
            this.context = context;
            this.lyric = lyric;
        }

        @Override
        public void run() {
            try {
                String dir = FileUtils.getMusicDownloadPath(context);
                String path = dir;
                PlayModel playModel = musicPlayManager.getPlayModel();
                // Names come straight from the model, so a name holding path parts could point
                // elsewhere; isInsideFolder below decides whether the write goes ahead.
                path += "/" + playModel.musicName + "-" + playModel.songerName+".lrc";
                System.out.println("path===" + path);
                File file = new File(path);
                // The canonical path must stay under the download directory; otherwise the thread
                // returns without writing.
                if (!isInsideFolder(dir, file)) {
                    return;
                }
                // An existing file is deleted and written again only if the delete worked; an
                // empty lyric removes an existing file and writes nothing.
                if (!file.exists()) {
                    if (!TextUtils.isEmpty(lyric)) {
                        com.telmerex.globalLibrary.util.FileUtil.createFile(path, lyric);
                    }
                } else {
                    com.telmerex.globalLibrary.util.FileUtil.deleteFile(path);
                    if (!file.exists() && !TextUtils.isEmpty(lyric)) {
                        com.telmerex.globalLibrary.util.FileUtil.createFile(path, lyric);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Compares canonical paths with a trailing separator on the base. Example: base
         * /sdcard/music gives prefix /sdcard/music/, so /sdcard/music/a.lrc passes while
         * /sdcard/music2/a.lrc and /sdcard/a.lrc are rejected. A null dir is resolved as an empty
         * path.
         */
        private boolean isInsideFolder(String dir, File file) throws IOException {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
    }

    /**
     * Serves the cached song views from mainViewMaps as pager pages; views are created only when
     * missing and are kept in the map when a page is removed, so scrolling back reuses the same
     * view.
     */
    class PlayerViewPagerAdapter extends PagerAdapter {

        private List<PlayModel> playList = new ArrayList<PlayModel>();

        @Override
        public int getCount() {
            return playList.size();
        }

        /**
         * Replaces the adapter's own list with the entries of the given list; the caller's list is
         * not kept.
         */
        public void setData(List<PlayModel> playLists) {
            if (playList != null && playList.size() > 0) {
                playList.clear();
            }
            playList.addAll(playLists);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * A page missing from mainViewMaps is built from the manager's playlist at the same index
         * and registered for model changes before being added to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (mainViewMaps.get(position) == null) {
                PlayerAct_SongView v = new PlayerAct_SongView(mContext, musicPlayManager.getPlayList().get(position));
                musicPlayManager.addPlayModelChangeListener(v);
                mainViewMaps.put(position, v);

            }
            view = mainViewMaps.get(position);
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        /**
         * Only removes the view from the pager; the view stays in mainViewMaps and stays
         * registered with the manager until onDestroy.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    public interface onPicLoadListner {
        public void callLoacImg(Drawable d, PlayModel model);

    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }

    };

    // 第一次 进来时候 初始化viewPager 时的handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles message 0 from onPageSelected: while the manager is still loading music data
            // it checks again every 200 ms, and once loading is done it lets the pager swipe
            // again.
            if (playerViewPager != null) {
                if (!musicPlayManager.getisLoadingMusicData()) {
                    playerViewPager.setNoScroll(false);
                } else {
                    if (this != null) {
                        sendEmptyMessageDelayed(0, 200);
                    }
                }
            }
        }
    };

    /**
     * Makes the four size checkboxes act like a radio group. Only a newly checked box acts: it
     * unchecks the others, whose callbacks with false are ignored, stores lyric type 1 to 4 and
     * resizes the lyric view of the current page.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.select_level1:
                        select_level2.setChecked(false);
                        select_level3.setChecked(false);
                        select_level4.setChecked(false);
                        SharedPreferencesUtil.setLyricType(1);
                        ((PlayerAct_SongView) mainViewMaps.get(positon)).getLyricView().refreshSize();
                        break;
                    case R.id.select_level2:
                        select_level1.setChecked(false);
                        select_level3.setChecked(false);
                        select_level4.setChecked(false);
                        SharedPreferencesUtil.setLyricType(2);
                        ((PlayerAct_SongView) mainViewMaps.get(positon)).getLyricView().refreshSize();
                        break;
                    case R.id.select_level3:
                        select_level1.setChecked(false);
                        select_level2.setChecked(false);
                        select_level4.setChecked(false);
                        SharedPreferencesUtil.setLyricType(3);
                        ((PlayerAct_SongView) mainViewMaps.get(positon)).getLyricView().refreshSize();
                        break;
                    case R.id.select_level4:
                        select_level1.setChecked(false);
                        select_level2.setChecked(false);
                        select_level3.setChecked(false);
                        SharedPreferencesUtil.setLyricType(4);
                        ((PlayerAct_SongView) mainViewMaps.get(positon)).getLyricView().refreshSize();
                        break;
                    default:
                        break;
                }

            }
        }
    };


    /**
     * Toggles the lyric offset panel of the current page: INVISIBLE becomes VISIBLE, and any other
     * state, GONE included, becomes INVISIBLE. Nothing happens when the page has no view.
     */
    private void toggleOffSetPanel() {
        if (((PlayerAct_SongView) mainViewMaps.get(positon)) != null) {
            if (((PlayerAct_SongView) mainViewMaps.get(positon)).getPlayer_lyricOffset_panel().getVisibility() == View.INVISIBLE) {
                ((PlayerAct_SongView) mainViewMaps.get(positon)).getPlayer_lyricOffset_panel().setVisibility(View.VISIBLE);

            } else {
                ((PlayerAct_SongView) mainViewMaps.get(positon)).getPlayer_lyricOffset_panel().setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Whatever the argument, this stops the free-flow tip animation and hides the tip.
     */
    public void setTipsVisible(boolean isvisible) {
        cancelFreeFlowAnim();
    }


    /**
     * 切换专辑封面与歌词时的底部按钮面板
     */
    public void swtichButtonView(boolean istop) {
        // true shows the cover-mode option buttons and hides the lyric controls; false does the
        // opposite.
        if (istop == true) {
            player_option_control_panel.setVisibility(View.VISIBLE);
            player_Lyc_control_panel.setVisibility(View.GONE);
        } else {
            player_option_control_panel.setVisibility(View.GONE);
            player_Lyc_control_panel.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Opens a search dialog filled with the current song and singer; on submit it queries lyrics
     * for "name##singer", and a list of results opens a chooser dialog. Choosing a result applies
     * it to the player, refreshes both lyric views and saves it to a file on a background thread.
     */
    public void searchLyric(Context context) {
        if (NetUnits.checkNetworkState(context, 2))//检查网络
        {

            String musicName = "";
            String singerName = "";
            PlayModel playModel = MusicPlayManager.getInstance(context).getPlayModel();
            if (playModel != null) {
                musicName = playModel.musicName;
                singerName = playModel.songerName;
            }

            View contentView = SkinManager.getInstance().layoutInflate(
                    context, R.layout.search_lyric);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final EditText edtMusicName = (EditText) contentView
                    .findViewById(R.id.edtMusicName);
            edtMusicName.setBackgroundColor(context.getResources().getColor(
                    R.color.dlg_edittext_bg));
            edtMusicName.setTextColor(context.getResources().getColor(
                    R.color.dialogMsg));
            edtMusicName.setText(musicName);
            // Both fields are limited to 50 characters of typing; the cursor goes after a
            // prefilled name shorter than 50, e.g. position 12 for a 12-character name, and to 0
            // otherwise.
            edtMusicName
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            50)});
            if(!TextUtils.isEmpty(musicName)) {
            edtMusicName
                    .setSelection(musicName.length() < 50 ? musicName.length() : 0);
            }

            final EditText edtSingerName = (EditText) contentView
                    .findViewById(R.id.edtSingerName);
            edtSingerName.setBackgroundColor(context.getResources().getColor(
                    R.color.dlg_edittext_bg));
            edtSingerName.setTextColor(context.getResources().getColor(
                    R.color.dialogMsg));
            edtSingerName
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            50)});
            if (singerName != null && singerName.length() > 0) {
                edtSingerName.setText(singerName);
                edtSingerName
                        .setSelection(singerName.length() < 50 ? singerName
                                .length() : 0);
            }

            // Returning true from the click callback happens only after a request has been sent;
            // an empty field only shows a toast and returns false.
            DialogManager.showDialog(context, "搜索歌词", contentView, "搜索",
                    new DialogManager.IClickListener() {
                        @Override
                        public boolean click(Dialog dialog, View clickedView) {
                            boolean handled = false;
                            String musicName = edtMusicName.getText()
                                    .toString();
                            String singerName = edtSingerName.getText()
                                    .toString();

                            if (TextUtils.isEmpty(musicName)) {
                                AppUtils.showToast(context, "请输入歌曲名");

                            } else if (TextUtils.isEmpty(singerName)) {
                                AppUtils.showToast(context, "请输入歌手名");

                            } else {
                                final Map<String, String> params = new HashMap<String, String>();
                                try {
                                    // The keyword is the name and singer joined by "##" and
                                    // URL-encoded as UTF-8; if encoding fails, the request is
                                    // still sent with whatever params were set.
                                    String contents = musicName + "##"
                                            + singerName;
                                    String mContent = URLEncoder.encode(new String(
                                            contents.toString().getBytes(
                                                    "UTF-8")), "UTF-8");
                                    params.put("keyWord", mContent);
                                    params.put("type", "3");
                                    params.put("portal", Constants.PORTAL);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The listener object owns resList, so each new search starts with
                                // an empty list, and a later response replaces the earlier
                                // results.
                                ImusicApplication.getInstance().getController().GetLyric(params, new OnHttpPostListener() {
                                    List<LyricModel> resList = new ArrayList<LyricModel>();

                                    @Override
                                    public void onHttpRespondContent(int what, int code, String content) {
                                        // Only HTTP 200 is handled; other codes and onException
                                        // produce no message to the user.
                                        if (code == 200) {
                                            try {
                                                if (JsonParser.isSuccessResult(content)) {
                                                    JSONArray array = new JSONObject(content).getJSONArray("lyricList");
                                                    if (array == null) {
                                                        AppUtils.showToastWarn(mContext, "查找不到歌词资源");
                                                    } else if (array != null && array.length() > 0) {
                                                        View view = getLyricView(array);
                                                        DialogUtil.showDialog(PlayerActivity.this, "选择歌词", view);
                                                    } else {
                                                        AppUtils.showToast(context, "查询不到相关歌词");

                                                    }
                                                } else {
                                                    // An unsuccessful result with code "003" means no
                                                    // lyric was found; any other code shows the server's
                                                    // desc text.
                                                    JSONObject obj = new JSONObject(content);
                                                    if (obj.optString("code").equals("003")) {
                                                        AppUtils.showToast(context, "查询不到该歌曲相关歌词");
                                                    } else {
                                                        AppUtils.showToast(context, obj.optString("desc"));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Turns each element of lyricList into a LyricModel with
                                    // singer, song name and text, and builds the list view that
                                    // the chooser dialog shows.
                                    private View getLyricView(JSONArray array) {
                                        if (resList != null && resList.size() > 0) {
                                            resList.clear();
                                        }
                                        // An element that fails to parse still adds a LyricModel
                                        // with its fields unset, so list positions keep matching
                                        // the array.
                                        for (int i = 0; i < array.length(); i++) {
                                            LyricModel mLyricModel = new LyricModel();
                                            JSONObject obj;
                                            try {
                                                obj = (JSONObject) array.get(i);
                                                mLyricModel.singer = obj.optString("singer");
                                                mLyricModel.songName = obj.optString("songName");
                                                mLyricModel.Lyric = obj.optString("text");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            resList.add(mLyricModel);
                                        }
                                        View v = LayoutInflater.from(context).inflate(R.layout.lyric_layout, null);
                                        ListView lv = (ListView) v.findViewById(R.id.listview);
                                        LyricAdapter mLyricAdapter = new LyricAdapter(PlayerActivity.this);
                                        mLyricAdapter.setData(resList);
                                        lv.setAdapter(mLyricAdapter);
                                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The chosen lyric is stored as a string on the
                                                // manager, which updateLyric then reads back through
                                                // the play model.
                                                String lyric = resList.get(position).Lyric;

                                                MusicPlayManager.getInstance(context).setLyricString(lyric);
                                                ((PlayerActivity) mContext).updateLyric();
                                                (new LyricSaveThread(context, lyric)).start();
                                                DialogUtil.cancelCommonTextDialog();
                                            }
                                        });
                                        return v;
                                    }

                                    @Override
                                    public void onException(int what, Exception excption) {

                                    }
                                });
                                handled = true;
                            }

                            return handled;

                        }

                    }, "取消", null, null);
        }
    }

    public void noclick(View v) {

    }

    /**
     * Opens the lyric-size panel with the stored type checked; checking a box here runs the
     * checked-change listener, which stores the same type again and resizes the current lyric
     * view.
     */
    public void showLyricSet() {
        set_lyric_size_rl.setVisibility(View.VISIBLE);
        int type = SharedPreferencesUtil.getLyricType();
        selectLyricSize(type);

    }

    public void hideLyricSet() {
        set_lyric_size_rl.setVisibility(View.GONE);
    }

    /**
     * Type 0 clears all four boxes, types 1 to 4 check exactly one, and any other value leaves
     * them as they are.
     */
    public void selectLyricSize(int type) {
        switch (type) {
            case 0:
                select_level1.setChecked(false);
                select_level2.setChecked(false);
                select_level3.setChecked(false);
                select_level4.setChecked(false);

                break;
            case 1:
                select_level1.setChecked(true);
                select_level2.setChecked(false);
                select_level3.setChecked(false);
                select_level4.setChecked(false);

                break;
            case 2:
                select_level1.setChecked(false);
                select_level2.setChecked(true);
                select_level3.setChecked(false);
                select_level4.setChecked(false);

                break;
            case 3:
                select_level1.setChecked(false);
                select_level2.setChecked(false);
                select_level3.setChecked(true);
                select_level4.setChecked(false);

                break;
            case 4:
                select_level1.setChecked(false);
                select_level2.setChecked(false);
                select_level3.setChecked(false);
                select_level4.setChecked(true);

                break;
            default:
                break;
        }

    }

    /**
     * Description : 初始化交易信息
     */
    void initTradeInfo() {
        // Applies purchase results to the manager's playlist, as isCanListen flags. Message 0
        // marks every entry whose trackId appears in the pay-ID string as not listenable. Message
        // 1 carries the user's purchase records in obj.
        Handler checkPlayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 0:
                            String notpay = PlayUtil.getListenPayIDs(playList);
                            for (int i = 0; i < musicPlayManager.getPlayList()
                                    .size(); i++) {
                                System.out.println("track===>>"
                                        + playList.get(i).trackId);
                                if (notpay.contains(musicPlayManager
                                        .getPlayList().get(i).trackId + "")) {
                                    musicPlayManager.getPlayList().get(i).isCanListen = false;
                                    System.out.println("不能购买："
                                            + playList.get(i).musicName);
                                }
                            }
                            break;
                        case 1:
                            List<PayRecord> list = (List<PayRecord>) msg.obj;
                            String ids = PlayUtil.getListenPayIDs(playList);
                            System.out.println("支付的全曲     ids==" + ids);
                            // Each purchased productId is cut out of the ID string, so what
                            // remains are unpaid tracks. Example: with "101" and "102" in the
                            // string and one record for "101", only "102" stays, so track 102 is
                            // locked and the rest unlocked.
                            for (PayRecord record : list) {
                                if (ids.contains(record.productId)) {
                                    ids = ids.replace(record.productId, "");
                                }
                            }
                            System.out.println("未支付的全曲     ids==" + ids);
                            // 没有全部购买 单 曲购买
                            if (!TextUtils.isEmpty(ids)) {
                                // Entries are matched by substring on their trackId text; when
                                // nothing unpaid remains, every entry is made listenable.
                                for (int i = 0; i < playList.size(); i++) {
                                    if (ids.contains(playList.get(i).trackId
                                            + "")) {
                                        musicPlayManager.getPlayList().get(i).isCanListen = false;
                                        System.out.println("未支付的全曲  =====>>>"
                                                + playList.get(i).musicName);
                                    } else {
                                        musicPlayManager.getPlayList().get(i).isCanListen = true;
                                    }
                                }
                            } else {
                                // 设置为都能购买
                                for (int i = 0; i < playList.size(); i++) {
                                    musicPlayManager.getPlayList().get(i).isCanListen = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        // Logged-in users with paid tracks get an asynchronous role check whose answer reaches
        // checkPlayHandler; with no paid tracks everything is unlocked at once.
        if (ZXUserUtil.isLogin()) {
            String idS = PlayUtil.getListenPayIDs(playList);
            if (!TextUtils.isEmpty(idS)) {
                ServiceManager.getInstance().checkResRole(this, idS, false,
                        checkPlayHandler, 1, 1);
            } else {
                // 设置为都能购买
                for (int i = 0; i < playList.size(); i++) {
                    musicPlayManager.getPlayList().get(i).isCanListen = true;
                }
            }
        } else {
            // Without a login, every entry whose trackId appears in the pay-ID string is locked.
            String notpay = PlayUtil.getListenPayIDs(playList);
            for (int i = 0; i < musicPlayManager.getPlayList().size(); i++) {
                System.out.println("track===>>" + playList.get(i).trackId);
                if (notpay.contains(musicPlayManager.getPlayList().get(i).trackId
                        + "")) {
                    musicPlayManager.getPlayList().get(i).isCanListen = false;
                    System.out.println("不能购买：" + playList.get(i).musicName);
                }
            }
        }
    }


    //免流处理
    Timer timer = null;
    /**
     * Counts timer ticks, one per second: ticks 1 to 7 play the animation, and tick 20 ends the
     * timer and hides the tip, about 20 seconds after it started.
     */
    int timeFlag = 0;
    /**
     * Runs on the main thread, so the tip image can be animated and hidden from the Timer's
     * background ticks.
     */
    Handler handlerTimerTask = new Handler() {
        public void handleMessage(Message msg) {
            timeFlag++;
            // timeFlag goes back to 0 only when a timer was still running at tick 20.
            if (timeFlag == 20) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    timeFlag = 0;
                }
                setring_tips_img.setVisibility(View.GONE);
            } else if (setring_tips_img != null && timeFlag < 8) {
                // Ticks 8 to 19 do nothing; ticks below 8 play the animation only while
                // isShowRingTips is set.
                if (isShowRingTips) {
                    setring_tips_img.startAnimation(AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.scare_anim));
                }
            }
            super.handleMessage(msg);
        }

    };
    /**
     * One task instance per activity; a TimerTask can be scheduled only once, so a second
     * scheduling throws IllegalStateException, which beginFreeFlowAnim catches.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 1;
            handlerTimerTask.sendMessage(message);
        }
    };

    /**
     * Description : 免流动画
     */
    public void beginFreeFlowAnim() {
        // Shows the tip and starts a timer with a first tick after 1 second and more every second,
        // unless a timer already exists.
        setring_tips_img.setVisibility(View.VISIBLE);
        try {
            if (timer == null && task != null) {
                timer = new Timer();
                timer.schedule(task, 1000, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description : 取消免流动画
     */
    public void cancelFreeFlowAnim() {
        // Clears the animation and hides the tip first; the task and timer are cancelled only when
        // a timer exists.
        setring_tips_img.clearAnimation();
        setring_tips_img.setVisibility(View.GONE);
        try {
            if (timer != null && task != null) {
                task.cancel();
                timer.cancel();
                setring_tips_img.clearAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
