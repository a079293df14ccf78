/*
 * Builds the recommendation page of the music library as a scrolling view. It fills the banner,
 * featured playlists, new-song rows, category grid, MV grid and two album cards from one home
 * response. The Activity constructor first shows any cached response from shared preferences
 * through preLoadData(). About 250 ms later it either shows the failure layout or sends the home
 * query, whose reply arrives in onHttpRespondContent. The new-song list lives in playingsongs and
 * its row views in vState. initTradeInfo or initTradeInfoAndClickPlay set each song's hasBuySong
 * flag before the rows are drawn or played. Changes in playback state redraw the rows through
 * mHandler, and the preLoadData flag keeps a failed request from hiding cached content.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.Adapter_RecommendMv;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.communication.response.RecommandResponse;
import com.fenberen.musicplayer.model.MVInfo;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.model.QryTopicItem;
import com.fenberen.musicplayer.model.RecommandBannerModel;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.model.TopicModel;
import com.fenberen.musicplayer.ui.AlbumActivity;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.MusicLibraryView;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_MusicAblums;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_MusicTopic;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_Myad;
import com.fenberen.musicplayer.ui.groupitem.Recommand_NewMusics;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.JsonParser;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.Ctrl_MVGridView;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐库推荐界面
 */
public class MusicLib_Recommand extends ScrollView implements
        OnHttpPostListener, HomeMainAcitivity.PaySongReLoad {

    /**
     * Page switcher used by the "more" album link, which calls switchView(2). It must be set
     * through setSwitchView before that link is tapped.
     */
    private MusicLibraryView.CallBackswitch mCallBackswitch;

    /**
     * New-song list from the latest response or cache. Its indexes match the row indexes in vState
     * and each row's m_currentindex. The trade-info handlers change hasBuySong on these objects in
     * place.
     */
    private List<MySong> playingsongs;

    /**
     * Built by InitAlbums from the featured list. runtoAlbumDetail indexes it with the integer tag
     * set on each album card, so the tags and this list must come from the same InitAlbums call.
     */
    private List<SongForm> songformList;

    /**
     * Message code handled by mHandler that rebuilds every new-song row through InitNewMusic.
     */
    private static final int UPDATE_PLAYLIST = 13;

    /**
     * Message code handled by mHandler that updates the existing new-song rows in place through
     * refresh(). The play-model listener sends it.
     */
    private static final int REFRESH_PLAYLIST = 14;

    /**
     * Created by initHandler() inside initEvents(). The constructor's delayed query and the
     * delayed section building in onHttpRespondContent both post to it, so initEvents() must run
     * first.
     */
    private Handler mHandler;

    /**
     * Assigned only by the Activity constructor; the XML constructor leaves it null. The click
     * handlers cast it to HomeMainAcitivity or check it with instanceof before navigating.
     */
    private Activity m_context;

    /**
     * Static, so it is shared by every instance. It is set back to true whenever a response or an
     * exception arrives.
     */
    public static boolean isCanOut = true;

    /**
     * Row index to new-song row view, filled by InitNewMusic and read by refresh(). Rebuilding
     * overwrites entries by index and never clears the map. A shorter new list therefore leaves
     * older entries, which refresh() does not reach because it loops only to playingsongs.size().
     */
    private HashMap<Integer, Recommand_NewMusics> vState = new HashMap<Integer, Recommand_NewMusics>();

    /**
     * Failure, loading and content containers. setStatusLoadFaile and setStatusLoadSuccess each
     * leave exactly one of the failure or content containers visible.
     */
    private View loading_default_ll, loading_faile_ll, content_ll;

    private GifView loadingdefault;

    private Button reloading_btn;

    /**
     * The category and album sections each use two row containers. Items 0 to 2 go into the first
     * row and every later item into the second.
     */
    private LinearLayout linad, linnewmusic, linmusicalbum,
            linmusicalbum2, linmusicclassify, linmusicclassify2, rel_head_album;

    /**
     * rel_head_ablum is shown or hidden by both Initclassify and InitAlbums, so whichever of them
     * runs last decides its visibility.
     */
    private RelativeLayout rel_head_ablum, rel_head_mv;

    private TextView txtmoralbum;

    private Ctrl_MVGridView grvmv, grvAlbum;

    private MusicPlayManager musicPlayManager;

    private MusicPlayManager.PlayModelChangeListener playModelChangeListener;

    /**
     * Stores the page switcher used by the "more" album click.
     */
    public void setSwitchView(
            MusicLibraryView.CallBackswitch mCallBackswitch) {
        this.mCallBackswitch = mCallBackswitch;
    }

    /**
     * 查询推荐界面信息
     */
    public void queryRecommandInfo() {
        // The same "portal" key is put twice. HashMap keeps the later value, so the request
        // carries "2" rather than Constants.PORTAL.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", "1");
        params.put("portal", Constants.PORTAL);
        params.put("categoryId", Constants.MUSICLIB_RECOMMAND_CATEGORY);
        params.put("channelId", Constants.CHANNELID);
        params.put("portal", "2");
        // Asynchronous. The result returns to onHttpRespondContent with the CMD_QUERY_HOME code,
        // or to onException.
        ImusicApplication.getInstance().getController()
                .QueryHomeInfo(params, this);
    }

    /**
     * Inflates the page layout directly into this ScrollView, registers for payment reload
     * callbacks and caches the child views. m_context and mHandler stay unset here; the Activity
     * constructor supplies them.
     */
    public MusicLib_Recommand(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(
                R.layout.musiclibrary_ctrl_activity, this, true);
        // Adds this view to a static callback list on HomeMainAcitivity, so CallBack() receives
        // the purchase-related actions.
        HomeMainAcitivity.paySongReLoadCallBacks.add(this);
        linad = (LinearLayout) findViewById(R.id.linad);
        linnewmusic = (LinearLayout) findViewById(R.id.linnewmusics);
        linmusicalbum = (LinearLayout) findViewById(R.id.linmusicalbum);
        linmusicalbum2 = (LinearLayout) findViewById(R.id.linmusicalbum2);
        linmusicclassify = (LinearLayout) findViewById(R.id.linmusicclassify);
        linmusicclassify2 = (LinearLayout) findViewById(R.id.linmusicclassify2);
        rel_head_ablum = (RelativeLayout) findViewById(R.id.rel_head_ablum);
        txtmoralbum = (TextView) findViewById(R.id.txtmoralbum);
        content_ll = findViewById(R.id.content_ll);
        loading_faile_ll = findViewById(R.id.loading_faile_ll);
        loading_default_ll = findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
        loadingdefault.setMovieResource(R.drawable.loading);
        reloading_btn = (Button) findViewById(R.id.reloading_btn);
        grvmv = (Ctrl_MVGridView) findViewById(R.id.grvmv);
        grvAlbum = (Ctrl_MVGridView) findViewById(R.id.grvalbum);
        rel_head_mv = (RelativeLayout) findViewById(R.id.rel_head_mv);
        rel_head_album = (LinearLayout) findViewById(R.id.rel_head_album);

        reloading_btn.setOnClickListener(Clicker);
        txtmoralbum.setOnClickListener(Clicker);
        findViewById(R.id.album_more).setOnClickListener(Clicker);

        // ScrollView scrolls to keep a focused child visible. Taking focus on the topmost banner
        // container keeps the initial scroll position at the top.
        linad.setFocusable(true);
        linad.setFocusableInTouchMode(true);
        linad.requestFocus();
    }

    /**
     * 推荐界面的监听
     */
    View.OnClickListener Clicker = new View.OnClickListener() {
        // Dispatches by view id. Reload re-sends the home query, album_more pushes the album
        // fragment, and the "more" text sends an analytics event and then switches pages.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reloading_btn:
                    queryRecommandInfo();
                    break;
                case R.id.album_more:
                    ((HomeMainAcitivity) m_context)
                            .addFragment(new AlbumActivity());
                    break;
                case R.id.txtmoralbum:
                case R.id.imgmorealbum:
                    try {
                        // Analytics failures are caught here so they cannot stop the page switch
                        // that follows.
                        CountlyAgent.onEvent(m_context,
                                "activity_album_more", "activity_album_more");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCallBackswitch.switchView(2);
                    Constants.um_column_name = "推荐";
                    break;
            }
        }
    };

    /**
     * 新歌速递的监听
     */
    View.OnClickListener newsongPlay = new View.OnClickListener() {
        // Each new-song row stores its own index in m_currentindex, which selects the song in
        // playingsongs. Clicks that EventHelper.isRubbish rejects for this key and 300 are
        // ignored.
        @Override
        public void onClick(View v) {
            try {
                // A view that is not a Recommand_NewMusics throws ClassCastException, which the
                // outer catch swallows.
                Recommand_NewMusics ctrl = (Recommand_NewMusics) v;
                if (ctrl != null && !EventHelper.isRubbish(m_context, "zx_recommand_play",300)) {
                    Constants.commefrom = "新歌推荐";
                    // If the purchase flags for the current list are not known yet, the check runs
                    // first and playback starts from its handler. Otherwise the list plays at once
                    // with the flags already set.
                    if (!isInitTradeInfo) {
                        initTradeInfoAndClickPlay(playingsongs.get(ctrl.m_currentindex).trackId, ctrl.m_currentindex);
                    } else {
                        System.out.println("has==" + playingsongs.get(ctrl.m_currentindex).hasBuySong);
                        PlayUtil.playMusicInList(m_context, ctrl.m_currentindex, playingsongs, true);
                    }
                    Constants.um_column_name = "推荐_新歌速递";
                    MobclickAgent.onEvent(m_context,
                            "activity_source_online", "推荐");
                    Log.d("MobclickAgent.onEvent",
                            "activity_source_online onClick 推荐");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 跳转到专辑详情
     */
    View.OnClickListener runtoAlbumDetail = new View.OnClickListener() {
        // Opens the playlist for the tapped featured card. The card's integer tag, set in
        // InitAlbums, is its index into songformList.
        @Override
        public void onClick(View v) {
            if (EventHelper.isRubbish(m_context,"zx_recommand_ocl",600)) {
                return;
            }
            try {
                if (m_context instanceof HomeMainAcitivity) {
                    int partags = (Integer) v.getTag();
                    CommonData.RunToPlayListForRecommand(m_context, partags,
                            songformList);

                    // Builds the analytics label. For index 2 and name "Pop", this string becomes
                    // "2_Pop", and the event sends "2_" + it, giving "2_2_Pop".
                    String tttAlbumSongName = String.valueOf(partags)
                            .concat("_");
                    try {
                        tttAlbumSongName = tttAlbumSongName
                                .concat(songformList.get(partags).songlistname);
                        try {
                            CountlyAgent.onEvent(m_context,
                                    "activity_list_re", partags + "_"
                                            + tttAlbumSongName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {

                    }

                    Constants.um_column_name = "推荐_精选歌单_"
                            + songformList.get(partags).songlistname;
                } else {
                    AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 跳转到分类列表
     */
    View.OnClickListener runtoClassify = new View.OnClickListener() {
        // Opens the category list for the tapped tile. Its tag is the TopicModel itself, whose
        // sPosition Initclassify set to the tile's index.
        @Override
        public void onClick(View v) {
            if (EventHelper.isRubbish(m_context,"zx_recommand_ocl",600)) {
                return;
            }
            try {
                if (m_context instanceof HomeMainAcitivity) {
                    TopicModel mTopicModel = (TopicModel) v.getTag();
                    CommonData.RunToClassifyMusic(m_context, mTopicModel);
                    Constants.um_column_name = "推荐_分类_"
                            + mTopicModel.topicName;

                    // As with albums, the label repeats the index: position "4" and topic "Rock"
                    // send "4_4_Rock".
                    String tttSongName = String.valueOf(
                            mTopicModel.sPosition).concat("_");
                    tttSongName = tttSongName.concat(mTopicModel
                            .getTopicName());

                    CountlyAgent.onEvent(m_context,
                            "activity_classification_re", mTopicModel.sPosition
                                    + "_" + tttSongName);
                } else {
                    AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Chains to the XML constructor first, so all child views exist before the status and data
     * calls below use them.
     */
    public MusicLib_Recommand(Activity context) {
        this(context, null);
        try {
            m_context = context;
            String content = SharedPreferencesUtil.getString(
                    Constants.LIB_RECOMMAND_FLAG, "");
            // The failure layout appears at once only when there is no network and nothing is
            // cached. In every other case the content layout is shown.
            if (!NetworkUtil.isNetworkConnectivity(m_context)
                    && TextUtils.isEmpty(content)) {
                setStatusLoadFaile();
            } else {
                setStatusLoading();
            }
            // Must precede preLoadData(). InitNewMusic reads musicPlayManager, and the postDelayed
            // call below needs mHandler, and initEvents() sets both.
            initEvents();
            preLoadData();
            // After 250 ms, a device that is offline with no cached content shown gets the failure
            // layout. Otherwise the query is sent, even when offline, because a later failure
            // cannot hide content that is already shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtil.isNetworkConnectivity(m_context)
                            && !preLoadData) { // 无网络显示异常界面
                        setStatusLoadFaile();
                    } else {
                        queryRecommandInfo();
                    }
                }
            }, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据，包括新歌速递
     */
    private void InitNewMusic() {
        // The resource id of the current play model, or 0 when nothing is loaded, is passed to
        // each row.
        long playing = 0;
        if (musicPlayManager.getPlayModel() != null) {
            playing = musicPlayManager.getPlayModel().resID;
        }

        // An empty or missing list returns before removeAllViews, so rows from an earlier list
        // stay on screen.
        if (playingsongs == null || playingsongs.size() == 0)
            return;
        linnewmusic.removeAllViews();
        for (int j = 0; j < playingsongs.size(); j++) {
            Recommand_NewMusics newMusicCtrl = new Recommand_NewMusics(m_context);
            newMusicCtrl.SetData(playingsongs.get(j), j, playing);
            newMusicCtrl.setOnClickListener(newsongPlay);
            // Each row is tagged with the whole list. Its own position comes from the index given
            // to SetData.
            newMusicCtrl.setTag(playingsongs);
            // The last row hides its divider line.
            if (j == playingsongs.size() - 1) {
                newMusicCtrl.invisibleLine();
            }
            linnewmusic.addView(newMusicCtrl);
            vState.put(j, newMusicCtrl);
        }
    }

    /**
     * Converts MySong entries into PlayModel entries and hands the whole list to the play manager,
     * with the entry at index flagged as the one playing. For 3 songs and index 1, only the second
     * model gets isPlaying true. The index must be below songs.size() when the list is not empty.
     */
    public void playAllMusic(int index, List<MySong> songs) {
        PlayModel playModel;
        List<PlayModel> playModels = new ArrayList<PlayModel>();
        for (MySong ring : songs) {
            playModel = new PlayModel();
            playModel.resID = ring.resId;
            playModel.parentId = ring.parentId;
            playModel.type = ring.resType;
            playModel.contentId = ring.contentId;
            playModel.musicName = ring.song_name;
            playModel.songerName = ring.singer_name;
            // The first entry of m_qqlist supplies the stream URL; a song with an empty m_qqlist
            // gets "".
            playModel.musicUrl = ring.m_qqlist.size() > 0 ? ring.m_qqlist.get(0).url
                    : "";
            playModel.musicType = 0;
            playModel.isPlaying = false;
            playModels.add(playModel);
        }
        if (playModels.size() == 0) {
            Toast.makeText(m_context, "没有可播放的歌曲!", 500).show();
        } else {
            playModels.get(index).isPlaying = true;
            MusicPlayManager.getInstance(m_context)
                    .playAll(playModels, true);
        }
    }

    /**
     * 初始化控件，包括Banner
     */
    private void InitAd(List<RecommandBannerModel> lists) {
        // A null or empty banner list returns before clearing, so the previous banner stays.
        if (lists == null || lists.size() <= 0)
            return;
        linad.removeAllViews();
        Ctrl_Myad myad = new Ctrl_Myad(m_context, lists);
        linad.addView(myad);
    }

    /**
     * 初始化分类
     */
    private void Initclassify(List<TopicModel> ablum) {
        // A null list returns without clearing. An empty list clears both rows and hides the
        // section header.
        if (ablum == null)
            return;
        linmusicclassify.removeAllViews();
        linmusicclassify2.removeAllViews();
        // Tile side is (screen width minus 32 dp) divided by 3. For example, 1080 px width at
        // density 3 gives 96 px, so each tile is (1080 - 96) / 3 = 328 px square.
        float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        int iPx = Math.round(fPx);
        int w = (m_context.getResources().getDisplayMetrics().widthPixels - iPx) / 3;
        if (ablum.size() == 0) {
            rel_head_ablum.setVisibility(GONE);
        } else {
            rel_head_ablum.setVisibility(VISIBLE);
            // Tiles get a 2 dp gap: the first gets a right margin, the middle both sides, and the
            // last a left margin. Index 6 and beyond get no margin but are still added to the
            // second row.
            int margin_dip = SizeUtils.getInstance(m_context).getDip2Int(2);
            for (int i = 0; i < ablum.size(); i++) {
                TopicModel album = ablum.get(i);
                // The index is stored on the model so runtoClassify can put it into the analytics
                // label.
                album.sPosition = String.valueOf(i);
                if (i < 3) {
                    Ctrl_MusicTopic ablumCtrl = new Ctrl_MusicTopic(m_context);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(w, w);
                    // The margins are set after the params object is attached; they take effect
                    // when the view is next laid out.
                    ablumCtrl.framablbum.setLayoutParams(par);
                    if (i == 0) {
                        par.setMargins(0, 0, margin_dip, 0);
                    } else if (i == 1) {
                        par.setMargins(margin_dip, 0, margin_dip, 0);
                    } else if (i == 2) {
                        par.setMargins(margin_dip, 0, 0, 0);
                    }
                    ablumCtrl.SetData(album.imgUrl,
                            String.valueOf(album.topicCode), album.topicName);
                    ablumCtrl.setTag(album);
                    ablumCtrl.setOnClickListener(runtoClassify);
                    linmusicclassify.addView(ablumCtrl);
                }
                if (i > 2) {
                    Ctrl_MusicTopic ablumCtrl = new Ctrl_MusicTopic(m_context);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(w, w);
                    ablumCtrl.framablbum.setLayoutParams(par);
                    if (i == 3) {
                        par.setMargins(0, 0, margin_dip, 0);
                    } else if (i == 4) {
                        par.setMargins(margin_dip, 0, margin_dip, 0);
                    } else if (i == 5) {
                        par.setMargins(margin_dip, 0, 0, 0);
                    }
                    ablumCtrl.SetData(album.imgUrl,
                            String.valueOf(album.topicCode), album.topicName);
                    ablumCtrl.setTag(album);
                    ablumCtrl.setOnClickListener(runtoClassify);
                    linmusicclassify2.addView(ablumCtrl);
                }
            }
        }
    }

    /**
     * 初始化专辑
     */
    private void InitAlbums(List<QueryBillBordDetailsResponse> ablum) {
        // A null list returns without clearing. An empty list still replaces songformList with the
        // converted empty list and hides the shared header.
        if (ablum == null)
            return;
        linmusicalbum.removeAllViews();
        linmusicalbum2.removeAllViews();
        songformList = PlayUtil.convertQBRspToSongForm(ablum);
        // Tile side is (screen width minus 36 dp) / 3. For example, 1080 px at density 3 gives 108
        // px, so (1080 - 108) / 3 = 324 px. Only the middle tile of each row gets side margins.
        float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                getResources().getDisplayMetrics());
        int iPx = Math.round(fPx);
        int w = (m_context.getResources().getDisplayMetrics().widthPixels - iPx) / 3;
        if (ablum.size() == 0) {
            rel_head_ablum.setVisibility(GONE);
        } else {
            rel_head_ablum.setVisibility(VISIBLE);
            int margin_dip = SizeUtils.getInstance(m_context).getDip2Int(2);
            for (int i = 0; i < ablum.size(); i++) {
                QueryBillBordDetailsResponse album = ablum.get(i);
                if (i < 3) {
                    Ctrl_MusicAblums ablumCtrl = new Ctrl_MusicAblums(m_context);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(w, w);
                    ablumCtrl.framablbum.setLayoutParams(par);
                    if (i == 0) {
                        par.setMargins(0, 0, 0, 0);
                    } else if (i == 1) {
                        par.setMargins(margin_dip, 0, margin_dip, 0);
                    } else if (i == 2) {
                        par.setMargins(0, 0, 0, 0);
                    }
                    ablumCtrl.SetData(album.image,
                            String.valueOf(album.listenCount), album.title);
                    // The integer tag is the index into songformList that runtoAlbumDetail reads.
                    ablumCtrl.setTag(i);
                    ablumCtrl.setOnClickListener(runtoAlbumDetail);

                    linmusicalbum.addView(ablumCtrl);
                }
                if (i > 2) {
                    Ctrl_MusicAblums ablumCtrl = new Ctrl_MusicAblums(m_context);
                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(w, w);
                    ablumCtrl.framablbum.setLayoutParams(par);
                    if (i == 3) {
                        par.setMargins(0, 0, 0, 0);
                    } else if (i == 4) {
                        par.setMargins(margin_dip, 0, margin_dip, 0);
                    } else if (i == 5) {
                        par.setMargins(0, 0, 0, 0);
                    }
                    ablumCtrl.SetData(album.image,
                            String.valueOf(album.listenCount), album.title);
                    ablumCtrl.setTag(i);
                    ablumCtrl.setOnClickListener(runtoAlbumDetail);
                    linmusicalbum2.addView(ablumCtrl);
                }
            }
        }
    }

    /**
     * 初始化推荐MV
     */
    private void InitRecommandMV(List<MVInfo> recommendmv) {
        // Callers check for null before calling. An empty list hides the MV header, and any other
        // list replaces the grid adapter.
        if (recommendmv.size() == 0) {
            rel_head_mv.setVisibility(GONE);
        } else {
            Adapter_RecommendMv adapter = new Adapter_RecommendMv(m_context, recommendmv);
            grvmv.setAdapter(adapter);
            rel_head_mv.setVisibility(VISIBLE);
        }

    }

    /**
     * 初始化推荐Album
     */
    private void InitRecommandAlbum(final List<QryTopicItem> recommendAlbum) {
        // Fills two fixed card slots from the first two items; later items are not drawn. Any
        // exception is swallowed, which can leave the cards partly filled.
        try {
            if (recommendAlbum.size() == 0) {
                rel_head_album.setVisibility(GONE);
            } else {
                rel_head_album.setVisibility(VISIBLE);
                final SimpleDraweeView imglogo = (SimpleDraweeView) findViewById(R.id.imglogo1);
                TextView txt_desc = (TextView) findViewById(R.id.txt_desc1);
                TextView mv_singer = (TextView) findViewById(R.id.album_singer1);
                final LinearLayout desc_ll = (LinearLayout) findViewById(R.id.desc_ll1);
                RelativeLayout ll = (RelativeLayout) findViewById(R.id.ll1);
                // Tapping the first card sends an analytics event and opens the topic at position
                // 0. It passes every item, converted by parseToTopic, so the target can move
                // through all of them.
                ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CountlyAgent.onEvent(m_context, "activity_album_re",
                                    "0_" + recommendAlbum.get(0).getTopicName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final List<TopicControlList> toplicList = parseToTopic(recommendAlbum);
                        CommonData.RunToTopic(m_context,
                                recommendAlbum.get(0).getTopicId(), 0,
                                toplicList);
                    }
                });
                // 设置image的高度和宽度相等
                ViewTreeObserver vto = imglogo.getViewTreeObserver();
                // Runs once, on the first layout pass, because it removes itself. It makes the
                // image square by setting its height to its measured width, and pushes the
                // description block down by the same amount so the text sits below the image. For
                // example, a width of 500 px gives a height and top margin of 500 px.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imglogo.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        int height = imglogo.getWidth();
                        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) desc_ll.getLayoutParams();
                        ll.topMargin = height;
                        desc_ll.setLayoutParams(ll);
                        android.view.ViewGroup.LayoutParams para = imglogo
                                .getLayoutParams();
                        para.height = height;
                        imglogo.setLayoutParams(para);

                    };
                });
                // The image URL goes through PlayUtil.getFreeFlowDownUrl before loading.
                imglogo.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(recommendAlbum
                        .get(0).getImgUrl())));
                txt_desc.setText(recommendAlbum.get(0).getTopicName());
                mv_singer.setText(recommendAlbum.get(0).getDescript());

                // A second item fills the second card the same way. With only one item, the second
                // card is hidden.
                if (recommendAlbum.size() > 1) {
                    final SimpleDraweeView imglogo2 = (SimpleDraweeView) findViewById(R.id.imglogo2);
                    TextView txt_desc2 = (TextView) findViewById(R.id.txt_desc2);
                    TextView mv_singer2 = (TextView) findViewById(R.id.album_singer2);
                    final LinearLayout desc_ll2 = (LinearLayout) findViewById(R.id.desc_ll2);
                    RelativeLayout ll2 = (RelativeLayout) findViewById(R.id.ll2);
                    ll2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                CountlyAgent.onEvent(m_context, "activity_album_re",
                                        "1_" + recommendAlbum.get(1).getTopicName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final List<TopicControlList> toplicList = parseToTopic(recommendAlbum);
                            CommonData.RunToTopic(m_context, recommendAlbum
                                            .get(1).getTopicId(), 1,
                                    toplicList);
                        }
                    });
                    // 设置image的高度和宽度相等
                    ViewTreeObserver vto2 = imglogo2.getViewTreeObserver();
                    vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            imglogo2.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            int height = imglogo2.getWidth();
                            RelativeLayout.LayoutParams ll1 = (RelativeLayout.LayoutParams) desc_ll2.getLayoutParams();
                            ll1.topMargin = height;
                            desc_ll2.setLayoutParams(ll1);
                            android.view.ViewGroup.LayoutParams para = imglogo2
                                    .getLayoutParams();
                            para.height = height;
                            imglogo2.setLayoutParams(para);

                        };
                    });
                    imglogo2.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(recommendAlbum
                            .get(1).getImgUrl())));
                    txt_desc2.setText(recommendAlbum.get(1).getTopicName());
                    mv_singer2.setText(recommendAlbum.get(1).getDescript());
                } else {
                    findViewById(R.id.ll2).setVisibility(GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps topic items to SongForm entries. Integer.parseInt throws NumberFormatException if a
     * topic id is not numeric.
     */
    private List<SongForm> parseToSongForm(List<QryTopicItem> albums) {
        List<SongForm> sfList = new ArrayList<SongForm>();
        for (QryTopicItem item : albums) {
            SongForm sf = new SongForm();
            sf.resid = Integer.parseInt(item.getTopicId());
            sf.pic_url = item.getImgUrl();
            sf.songlistdes = item.getDescript();
            sf.songlistname = item.getTopicName();
            sfList.add(sf);
        }
        return sfList;
    }

    /**
     * Maps topic items to TopicControlList entries in the same order, each with the fixed control
     * type 20, for CommonData.RunToTopic.
     */
    private List<TopicControlList> parseToTopic(List<QryTopicItem> albums) {
        List<TopicControlList> sfList = new ArrayList<TopicControlList>();
        for (QryTopicItem item : albums) {
            TopicControlList topic = new TopicControlList();
            topic.controlId = item.getTopicId();
            topic.setControlType(20);
            topic.setControlName(item.getTopicName());
            topic.setDescription(item.getDescript());
            topic.setImgUrl(item.getImgUrl());

            sfList.add(topic);
        }
        return sfList;
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Reset on every reply, whatever its outcome.
        isCanOut = true;
        // On a non-200 status, the failure layout replaces content only when no cached content was
        // shown.
        if (code != 200) {
            if (!preLoadData) {
                setStatusLoadFaile();
            }
        } else {
            switch (what) {
                case HttpProtocol.CMD_QUERY_HOME: // 获取推荐数据
                    final RecommandResponse mRecommandResponse = new RecommandResponse();
                    int isError = JsonParser.parse(content, mRecommandResponse);
                    // Success needs both a zero parse result and the code "0000". Any other
                    // outcome falls to the else branch at the end, which shows the failure layout
                    // only when nothing is cached.
                    if (isError == 0 && mRecommandResponse.code.equals("0000")) {
                        if (!mRecommandResponse.code.equals("0000")) {
                            if (!preLoadData) {
                                setStatusLoadFaile();
                            }
                        } else {
                            setStatusLoadSuccess();

                            // Banner and featured playlists are built at once. New songs,
                            // categories, MVs and album cards follow 1000 ms later on mHandler.
                            try {
                                if (mRecommandResponse.bannerList != null) {
                                    InitAd(mRecommandResponse.bannerList);
                                }
                                if (mRecommandResponse.handPickbillboardList != null) {
                                    InitAlbums(mRecommandResponse.handPickbillboardList);
                                }
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        // 新歌速递（播放列表）
                                        if (mRecommandResponse.billboardListItems != null) {
                                            // A new list resets isInitTradeInfo. The rows are
                                            // drawn only when initTradeInfo reports back through
                                            // mTradeInfoHandler, after the purchase flags are set.
                                            playingsongs = mRecommandResponse.billboardListItems.playList;
                                            isInitTradeInfo = false;
                                            initTradeInfo(mTradeInfoHandler);
                                        }
                                        // 分类
                                        if (mRecommandResponse.topicListItems != null) {
                                            Initclassify(mRecommandResponse.topicListItems);
                                        }
                                        // 推荐mv列表
                                        if (mRecommandResponse.qryBillboardResponse != null) {
                                            InitRecommandMV(mRecommandResponse.qryBillboardResponse);
                                        }
                                        // 推荐专辑列表
                                        if (mRecommandResponse.albumTopicListItems != null) {
                                            InitRecommandAlbum(mRecommandResponse.albumTopicListItems);
                                        }
                                    }
                                }, 1000);
                                // 缓存
                                SharedPreferencesUtil.saveString(
                                        Constants.LIB_RECOMMAND_FLAG, content);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (!preLoadData) {
                                    setStatusLoadFaile();
                                }
                            }
                        }
                    } else {
                        if (!preLoadData) {
                            setStatusLoadFaile();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onException(int what, Exception e) {
        // Same rule as a non-200 status: cached content stays visible.
        if (!preLoadData) {
            setStatusLoadFaile();
        }
        isCanOut = true;
    }

    /**
     * True while content parsed from the cache is on screen. Every failure path checks it and
     * shows the failure layout only when it is false.
     */
    boolean preLoadData = false;

    /**
     * 预加载数据 本地有数据时，界面不显示加载动画，直接加载数据
     */
    private void preLoadData() {
        // Nothing cached (null or empty) leaves the flag false and returns.
        String content = SharedPreferencesUtil.getString(
                Constants.LIB_RECOMMAND_FLAG, "");
        if (content == null || content.equals(""))
            return;
        System.out.println("预加载数据");
        // Set before parsing and cleared again when the parse or the response code fails, so only
        // a usable cache keeps it true.
        preLoadData = true;
        int isError = 0;
        RecommandResponse mRecommandResponse = new RecommandResponse();
        try {
            // A parse exception marks the cached content as unusable, and a null code is treated
            // as a failed response.
            isError = JsonParser.parse(content, mRecommandResponse);
        } catch (Exception e) {
            isError = -1;
        }
        if (isError != 0 || !"0000".equals(mRecommandResponse.code)) {
            preLoadData = false;
        }
        // Builds the same sections as a live reply, but synchronously and without the 1000 ms
        // delay.
        if (isError == 0 && "0000".equals(mRecommandResponse.code)) {
            if (mRecommandResponse.bannerList != null) {
                InitAd(mRecommandResponse.bannerList);
            }
            if (mRecommandResponse.handPickbillboardList != null) {
                InitAlbums(mRecommandResponse.handPickbillboardList);
            }
            // 新歌速递（播放列表）
            if (mRecommandResponse.billboardListItems != null) {
                // New-song rows are drawn at once without a purchase check. isInitTradeInfo stays
                // false, so the first row click runs the check before playing.
                playingsongs = mRecommandResponse.billboardListItems.playList;
                InitNewMusic();
            }
            // 分类
            if (mRecommandResponse.topicListItems != null) {
                Initclassify(mRecommandResponse.topicListItems);
            }
            // 推荐mv列表
            if (mRecommandResponse.qryBillboardResponse != null) {
                InitRecommandMV(mRecommandResponse.qryBillboardResponse);
            }
            if (mRecommandResponse.albumTopicListItems != null) {
                InitRecommandAlbum(mRecommandResponse.albumTopicListItems);
            }
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the constructing thread. Messages sent
        // from other threads, such as the play-model listener, are therefore handled there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_PLAYLIST) {
                    InitNewMusic();
                } else if (msg.what == REFRESH_PLAYLIST) {
                    refresh();
                }
            }
        };
    }

    /**
     * Updates the existing rows in place with each song and the current resource id, skipping
     * indexes that have no row. It shares InitNewMusic's rule for an empty or missing list.
     */
    private void refresh() {
        long playing = 0;
        if (musicPlayManager.getPlayModel() != null) {
            playing = musicPlayManager.getPlayModel().resID;
        }
        if (playingsongs == null || playingsongs.size() == 0) {
            return;
        }
        for (int j = 0; j < playingsongs.size(); j++) {
            if (vState.get(j) != null) {
                vState.get(j).fresh(playingsongs.get(j), playing);
            }
        }
    }

    /**
     * Registers a listener with the shared play manager. On every play-model change the listener
     * posts REFRESH_PLAYLIST, so the rows are redrawn on the handler's thread.
     */
    private void initEvents() {
        musicPlayManager = MusicPlayManager.getInstance(m_context);

        playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

            @Override
            public void playModelChange(PlayModel playModel) {
                mHandler.sendEmptyMessage(REFRESH_PLAYLIST);
            }
        };

        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
        initHandler();
    }

    /**
     * Shows the content layout, exactly as on success, rather than the loading layout.
     */
    private void setStatusLoading() {
        setStatusLoadSuccess();
    }

    /**
     * Shows only the failure layout with its reload button.
     */
    private void setStatusLoadFaile() {
        System.out.println("setStatusLoadFaile");
        loading_faile_ll.setVisibility(View.VISIBLE);
        content_ll.setVisibility(View.GONE);
        loading_default_ll.setVisibility(View.GONE);
    }

    /**
     * Shows only the content layout.
     */
    private void setStatusLoadSuccess() {
        System.out.println("setStatusLoadSuccess");
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.GONE);
        content_ll.setVisibility(View.VISIBLE);
    }



    /**
     * Sets purchase flags for the new-song list and then plays it from position. Without payable
     * ids in the list it plays at once; otherwise playback starts only when checkResRole answers
     * with code 0 or 1. Other codes are ignored, so nothing plays.
     */
    void initTradeInfoAndClickPlay(String trackID, final int position){
        Handler checkPlayHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Code 0: every song whose trackId appears in the payable-id string is
                        // marked as not bought. Other songs keep their current flag.
                        String notpay = PlayUtil.getListenPayIDString(playingsongs);
                        for (int i = 0; i < playingsongs.size(); i++) {
                            System.out.println("track===>>"+playingsongs.get(i).trackId);
                            if (notpay.contains(playingsongs.get(i).trackId)) {
                                playingsongs.get(i).hasBuySong = false;
                                System.out.println("不能购买："+playingsongs.get(i).song_name);
                            }
                        }
                        isInitTradeInfo = true;
                        PlayUtil.playMusicInList(m_context, position, playingsongs, true);
                        break;
                    case 1:
                        List<PayRecord> list = (List<PayRecord>) msg.obj;
                        // Code 1: each paid productId is cut out of the payable-id string, and
                        // what remains is the unpaid set. With a string holding tracks A and B and
                        // a record for A, only B remains, so B is marked not bought and A bought.
                        // Matching is by substring containment.
                        String ids = PlayUtil.getListenPayIDString(playingsongs);
                        System.out.println("支付的全曲     ids==" + ids);
                        for(PayRecord record:list){
                            if(ids.contains(record.productId)){
                                ids=ids.replace(record.productId, "");
                            }
                        }
                        System.out.println("未支付的全曲     ids==" + ids);
                        if (!TextUtils.isEmpty(ids)) {// 如果不为空，说明还有未支付的
                            // 遍历,判断是否属于未支付的
                            for (int i = 0; i < playingsongs.size(); i++) {
                                if (ids.contains(playingsongs.get(i).trackId)) {
                                    playingsongs.get(i).hasBuySong = false;
                                    System.out.println("未支付的全曲  =====>>>" + playingsongs.get(i).song_name);
                                } else {
                                    playingsongs.get(i).hasBuySong = true;
                                }
                            }
                        } else {// 这是全部支付
                            for (int i = 0; i < playingsongs.size(); i++) {
                                playingsongs.get(i).hasBuySong = true;
                            }
                        }
                        isInitTradeInfo = true;
                        PlayUtil.playMusicInList(m_context, position, playingsongs, true);
                        break;
                }
            }
        };

        String idS = PlayUtil.getListenPayIDString(playingsongs);
        // An empty payable-id string means the list has no payable ids, so playback starts without
        // a check.
        if (TextUtils.isEmpty(idS)) {
            PlayUtil.playMusicInList(m_context, position, playingsongs,true);
            isInitTradeInfo = true;
            return;
        }
        ServiceManager.getInstance().checkResRole(m_context, idS, true, checkPlayHandler, 1, 1);
    }
    /**
     * False until hasBuySong has been set for the current playingsongs. A new response resets it,
     * and both check paths set it.
     */
    boolean isInitTradeInfo=false;


   /**
    * Sets hasBuySong for every new song and then sends message 1 to the given handler, when it is
    * not null, so the rows can be redrawn. The parameter shadows the mHandler field.
    */
   void initTradeInfo(final Handler mHandler){
       Handler checkPlayHandler=new Handler(){
           @Override
           public void handleMessage(Message msg) {
               switch (msg.what) {
                   case 0:
                       // Code 0 marks songs in the payable-id string as not bought and leaves the
                       // others unchanged.
                       String notpay = PlayUtil.getListenPayIDString(playingsongs);
                       for (int i = 0; i < playingsongs.size(); i++) {
                           System.out.println("track===>>"+playingsongs.get(i).trackId);
                           if (notpay.contains(playingsongs.get(i).trackId)) {
                               playingsongs.get(i).hasBuySong = false;
                               System.out.println("不能购买："+playingsongs.get(i).song_name);
                           }
                       }
                       isInitTradeInfo = true;
                       if(mHandler!=null)
                           mHandler.obtainMessage(1).sendToTarget();
                       break;
                   case 1:
                       // Code 1 removes paid productIds from the payable-id string, as in
                       // initTradeInfoAndClickPlay. Songs still listed are marked not bought and
                       // all others bought.
                       List<PayRecord> list = (List<PayRecord>) msg.obj;
                       String ids = PlayUtil.getListenPayIDString(playingsongs);
                       System.out.println("支付的全曲     ids==" + ids);
                       for(PayRecord record:list){
                           if(ids.contains(record.productId)){
                               ids=ids.replace(record.productId, "");
                           }
                       }
                       System.out.println("未支付的全曲     ids==" + ids);
                       if (!TextUtils.isEmpty(ids)) {// 如果不为空，说明还有未支付的
                           // 遍历,判断是否属于未支付的
                           for (int i = 0; i < playingsongs.size(); i++) {
                               if (ids.contains(playingsongs.get(i).trackId)) {
                                   playingsongs.get(i).hasBuySong = false;
                                   System.out.println("未支付的全曲  =====>>>" + playingsongs.get(i).song_name);
                               } else {
                                   playingsongs.get(i).hasBuySong = true;
                               }
                           }
                       } else {// 这是全部支付
                           for (int i = 0; i < playingsongs.size(); i++) {
                               playingsongs.get(i).hasBuySong = true;
                           }
                       }
                       isInitTradeInfo = true;
                       if(mHandler!=null)
                           mHandler.obtainMessage(1).sendToTarget();
                       break;
                   // Code -1 leaves the flags and isInitTradeInfo unchanged, but still signals the
                   // caller so the rows get drawn.
                   case -1:
                       if(mHandler!=null)
                           mHandler.obtainMessage(1).sendToTarget();
                       break;
               }
           }
       };


       // 如果没有登录，则没有支付信息
       if (!ZXUserUtil.isLogin()) {
           String notpay = PlayUtil.getListenPayIDString(playingsongs);
           for (int i = 0; i < playingsongs.size(); i++) {
               System.out.println("track===>>"+playingsongs.get(i).trackId);
               if (notpay.contains(playingsongs.get(i).trackId)) {
                   playingsongs.get(i).hasBuySong = false;
                   System.out.println("不能购买："+playingsongs.get(i).song_name);
               }
           }
           isInitTradeInfo = true;
           if(mHandler!=null)
               mHandler.obtainMessage(1).sendToTarget();
           return;
       }

       String idS = PlayUtil.getListenPayIDString(playingsongs);
       // With no payable ids, every song is marked bought.
       if (TextUtils.isEmpty(idS)) {// 没有权限字段
           isInitTradeInfo = true;
           for (int i = 0; i < playingsongs.size(); i++) {
               playingsongs.get(i).hasBuySong = true;
           }
           if(mHandler!=null)
               mHandler.obtainMessage(1).sendToTarget();
           return;
       }
       ServiceManager.getInstance().checkResRole(m_context, idS,false,checkPlayHandler, 1, 1);
    }

    /**
     * Any message rebuilds all new-song rows. initTradeInfo sends one after the purchase flags are
     * set, or after a -1 result.
     */
    Handler mTradeInfoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            InitNewMusic();
        };
    };

    /**
     * Action 144 replays the song at the "postion" extra through the checking path. Actions 146
     * and 0 recompute the purchase flags with a null handler, so the rows are not rebuilt. Null
     * extras or a bad index are swallowed by the catch.
     */
    @Override
    public void CallBack(Intent data, int action) {
        try {
            if (action == 144) {
                int postion = data.getExtras().getInt("postion");
                initTradeInfoAndClickPlay(playingsongs.get(postion).trackId,postion);
            }
            if (action == 146
                    || action == 0) {
                initTradeInfo(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
