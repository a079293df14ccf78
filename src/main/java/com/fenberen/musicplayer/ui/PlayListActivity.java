/*
 * Shows one playlist out of the list held in sfList. A ViewPager of title cards runs across the
 * top, a blurred cover image sits behind it, and the selected playlist's songs appear as rows
 * below. Selecting a page requests that playlist's songs over HTTP. A successful response stores
 * them in mMySongList, runs a paid-track check that sets each song's hasBuySong flag, and only
 * then builds the rows and switches to the loaded state. Play, play-all, batch choose, like and
 * collect all act on the current position and mMySongList, and onDestroy unregisters the
 * play-model listener and the HomeMainAcitivity pay callback that keep rows and purchase flags
 * current.
 */
package com.fenberen.musicplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.CommondListAdapter;
import com.fenberen.musicplayer.adapter.PlayListDefaultAdapter;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Musics;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Tittle;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_Ranking;
import com.fenberen.musicplayer.ui.musiclib.MusicLib_SongList;
import com.fenberen.musicplayer.ui.my.MyFragment;
import com.fenberen.musicplayer.ui.my.MyPlayListFragment;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.PraiseUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌单详情页
 */
public class PlayListActivity extends BaseFragment implements View.OnClickListener, OnHttpPostListener, HomeMainAcitivity.PaySongReLoad {

    private View fav_ll;
    private ImageView fav_icon;
    /**
     * Argument key: when true, the collect button is shown and wired in initEvents; otherwise it
     * is hidden.
     */
    public static final String IS_PLAYLIST = "isPlaylist";
    /**
     * Index into sfList of the playlist on screen. It is set from the arguments, changed by
     * onPageSelected, and read by every click action and by the title-card callbacks.
     */
    private int position;
    /**
     * cacheKey is sent with every details request as cacheKey + "", so null goes out as "null"; it
     * also chooses the collect type. fromAct is passed to analytics events and to the batch-choose
     * screen.
     */
    private String cacheKey, fromAct;
    private ListView listView;
    private LinearLayout play_list_ll, zan_album_ll;
    private ImageView playlist_bg_img, imgplay, linchoose, ibReturnBtn, ibshareBtn;
    private TextView imgplay_text, tvTitle, playlist_likecount_tv;
    private ViewPager playlist_viewpager;
    private CommondListAdapter adapter;
    private Activity m_context;
    private View view;
    private PlayList_Tittle.ViewPageCallBack callBack;
    /**
     * Title card views cached by page index. destroyItem takes them out of the pager but leaves
     * them here, so each page's card is built only once.
     */
    private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();
    /**
     * Blurred cover drawables by page index, filled by loadTittleBackgroundImg and reused by
     * onPageSelected so a revisited page needs no new fetch.
     */
    private HashMap<Integer, BitmapDrawable> bgMap = new HashMap<Integer, BitmapDrawable>();
    private View loading_default_ll, loading_faile_ll;
    private GifView loadingdefault;
    private Button reloading_btn;
    private PlayListViewPagerAdapter mPlayListViewPagerAdapter;
    /**
     * Playlists shown as pages. This class only reads it and never assigns it, so it has to be set
     * from outside before the delayed setup in createView runs.
     */
    public List<SongForm> sfList;
    /**
     * Songs of the current playlist, replaced by each successful details response and updated in
     * place by the purchase checks that set hasBuySong.
     */
    public List<MySong> mMySongList = new ArrayList<MySong>();
    /**
     * handler is created in createView and runs the delayed setup and cover loads; mHandler is
     * created in initHandler for pay and refresh messages.
     */
    private Handler handler,mHandler;
    private boolean isPlaylist = false;
    /**
     * 1 when the current playlist is collected and 0 otherwise; onClick uses it to choose between
     * collecting and cancelling.
     */
    private int fav = 0;
    private Bitmap blurDef = null, bitmap;
    private MusicPlayManager musicPlayManager;
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
    /**
     * Message code posted to mHandler when the player's play model changes, so the song rows
     * refresh.
     */
    private static final int UPDATE_PLAYLIST = 13;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // getArguments must be non-null here, because position, cacheKey, fromAct and the playlist
        // flag are all read from it.
        m_context = getActivity();
        view = inflater.inflate(R.layout.playlist_actvity, container, false);
        // Registers for pay reload callbacks (see CallBack); onDestroy removes this registration.
        HomeMainAcitivity.paySongReLoadCallBacks.add(this);
        position = getArguments().getInt("position", 0);
        cacheKey = getArguments().getString("cacheKey");
        fromAct = getArguments().getString("fromAct");
        isPlaylist = getArguments().getBoolean(IS_PLAYLIST, false);
        initView(view);
        setStatusLoading();
        handler = new Handler();
        // Event wiring and the first load are posted 600 ms later on the main thread. Any
        // exception there is printed, not thrown.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    initEvents();
                    // The title is set only when position is a valid index into sfList.
                    if (sfList != null && sfList.size() > position) {
                        try {
                            tvTitle.setText(sfList.get(position).songlistname);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 600);
        return view;
    }

    /**
     * 不使用默认的TitleBar
     */
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
    }

    /**
     * Only looks up views and builds the title-card callback; no click or page listener is
     * attached until initEvents runs.
     */
    private void initView(View convertView) {
        // ListView
        listView = (ListView) convertView.findViewById(R.id.listview);
        zan_album_ll = (LinearLayout) convertView.findViewById(R.id.zan_album_ll);
        play_list_ll = (LinearLayout) convertView.findViewById(R.id.play_list_ll);
        playlist_bg_img = (ImageView) convertView.findViewById(R.id.playlist_bg_img);
        imgplay = (ImageView) convertView.findViewById(R.id.imgplay);
        imgplay_text = (TextView) convertView.findViewById(R.id.imgplay_text);
        playlist_viewpager = (ViewPager) convertView.findViewById(R.id.playlist_viewpager);
        tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        linchoose = (ImageView) convertView.findViewById(R.id.linchoose);
        ibReturnBtn = (ImageView) convertView.findViewById(R.id.ibReturnBtn);
        ibshareBtn = (ImageView) convertView.findViewById(R.id.ibshareBtn);
        playlist_likecount_tv = (TextView) convertView.findViewById(R.id.playlist_likecount_tv);

        loading_default_ll = convertView.findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) convertView.findViewById(R.id.default_loading_gif);
        loading_faile_ll = convertView.findViewById(R.id.loading_faile_ll);
        reloading_btn = (Button) convertView.findViewById(R.id.reloading_btn);
        // title 滚动条 适配器
        playlist_viewpager.setAdapter(new PlayListDefaultAdapter(m_context));
        // Title cards call pre and next to step the pager by one page. Each is a no-op at the
        // first or last page, or while position is outside sfList, and the resulting page change
        // is handled by mOnPageChangeListener.
        callBack = new PlayList_Tittle.ViewPageCallBack() {

            @Override
            public void pre() {
                if (sfList != null && sfList.size() > position) {
                    try {
                        if (position > 0) {
                            playlist_viewpager.setCurrentItem(position - 1);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        System.gc();
                    }
                }
            }

            @Override
            public void next() {
                if (sfList != null && sfList.size() > position) {
                    try {
                        if (position < sfList.size() - 1) {
                            playlist_viewpager.setCurrentItem(position + 1);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        System.gc();
                    }
                }
            }
        };

        // 收藏逻辑
        fav_ll = convertView.findViewById(R.id.fav_playlist_ll);
        fav_icon = (ImageView) convertView.findViewById(R.id.fav_icon);
    }

    // 加入事件
    private void initEvents() {
        // Called once, from the delayed task in createView, after sfList is expected to be set.
        reloading_btn.setOnClickListener(this);
        zan_album_ll.setOnClickListener(this);
        imgplay.setOnClickListener(this);
        imgplay_text.setOnClickListener(this);
        linchoose.setOnClickListener(this);
        ibReturnBtn.setOnClickListener(this);
        ibshareBtn.setOnClickListener(this);
        // The real adapter sizes itself from sfList, so the pages exist only if sfList is filled
        // by now.
        mPlayListViewPagerAdapter = new PlayListViewPagerAdapter();
        loadingdefault.setMovieResource(R.drawable.loading);
        playlist_viewpager.setAdapter(mPlayListViewPagerAdapter);
        playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
        // The collect button is visible and clickable only in playlist mode.
        if (isPlaylist) {
            fav_ll.setVisibility(View.VISIBLE);
            fav_ll.setOnClickListener(this);
        } else {
            fav_ll.setVisibility(View.GONE);
        }

        // Page 0 is already current once the adapter is set, so its cover and songs are loaded
        // directly. Any other page is selected instead, and mOnPageChangeListener does the loading
        // for it.
        if (position == 0) {
            loadTittleBackgroundImg(0);
            getPlayListSong(0);
        } else {
            try {
                playlist_viewpager.setCurrentItem(position);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                System.gc();
            }
        }
        musicPlayManager = MusicPlayManager.getInstance(m_context);
        // The listener only posts UPDATE_PLAYLIST, so row refreshes run on mHandler's thread.
        // mHandler itself is created by initHandler just below.
        playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

            @Override
            public void playModelChange(PlayModel playModel) {
                mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
                System.out.println("updataewsd");
            }
        };
        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
        initHandler();
    }

    /**
     * Created and attached once, then reused with a new controller for each cover; the previous
     * controller is passed in as the old one.
     */
    private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder = null;
    // 标题背景图片
    private void loadTittleBackgroundImg(final int arg0) {
        // Needs sfList non-null and arg0 in range, and returns early once the fragment is
        // detached. The same request is used twice: fetchDecodedImage yields the decoded bitmap,
        // and a drawee controller's final-image callback reads that data source when the load
        // finishes.
        if (sfList.get(arg0) != null && sfList.get(arg0).pic_url!=null) {
            if(isDetached())return;
            try {
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(300).build();
                if(mDraweeHolder == null) {
                    mDraweeHolder = DraweeHolder.create(hierarchy, m_context);
                    mDraweeHolder.onAttach();
                }
                DraweeController controller;
                // The cover URL is passed through PlayUtil.getFreeFlowDownUrl before it is parsed.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(PlayUtil.getFreeFlowDownUrl(sfList.get(arg0).pic_url))).build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, PlayListActivity.this);
                PipelineDraweeControllerBuilder creator = Fresco.newDraweeControllerBuilder();
                controller = creator.setImageRequest(imageRequest).setOldController(mDraweeHolder.getController()).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        CloseableReference<CloseableImage> imageReference = null;
                        try {
                            // getResult can be null when the fetch has produced nothing yet; in
                            // that case the background is left unchanged.
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                CloseableImage image = imageReference.get();
                                // Only static bitmaps are blurred; other image types leave the
                                // background as it is.
                                if (image != null && image instanceof CloseableStaticBitmap) {
                                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                    bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // The bitmap is blurred with radius 80 into a new bitmap,
                                        // wrapped, shown behind the title and cached under arg0.
                                        blurDef = BitmapUtils.fastblur(m_context, bitmap, 80);
                                        bd = new BitmapDrawable(blurDef);
                                        playlist_bg_img.setBackgroundDrawable(bd);
                                        bgMap.put(arg0, bd);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The data source and the image reference are closed in every case,
                            // and only after the blur has copied the pixels into blurDef.
                            dataSource.close();
                            CloseableReference.closeSafely(imageReference);
                        }
                    }
                }).setTapToRetryEnabled(true).build();
                mDraweeHolder.setController(controller);
            }catch (Exception e){}
        }

    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int arg0) {
            // position is updated first, because the title, the song request and all later actions
            // read it.
            position = arg0;
            tvTitle.setText(sfList.get(position).songlistname);
            // Constants.commefrom is a shared static that is set here to the selected playlist's
            // resid as text.
            Constants.commefrom = "" + sfList.get(position).resid;
            // Song loading goes through the request queue, so fast swipes do not each send a
            // request.
            doGetPlayListSongJob(arg0);
            // A cached blurred cover is shown at once; otherwise a new one is loaded.
            if (bgMap.get(arg0) != null) {
                BitmapDrawable bitmap = bgMap.get(arg0);
                if (bitmap != null) {
                    playlist_bg_img.setBackgroundDrawable(bitmap);
                }
            } else {
                // The thread only posts to handler, so the load itself runs on the main thread
                // about 500 ms later.
                new Thread() {
                    @SuppressWarnings("deprecation")
                    public void run() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadTittleBackgroundImg(arg0);
                            }
                        },500);

                    };
                }.start();
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    BitmapDrawable bd = null;

    /**
     * One page per entry of sfList, each showing a cached PlayList_Tittle card.
     */
    class PlayListViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero pages while sfList is null.
            return sfList == null ? 0 : sfList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 缓存每一页的标题视图
            if (mainViewMaps.get(position) == null) {
                if (sfList != null) {
                    PlayList_Tittle v = new PlayList_Tittle(m_context, sfList.get(position), new PlayList_Tittle.CallBackLoadBg() {
                        @Override
                        public void refreshBg(Bitmap bitmap, long tag) {
                        }
                    }, callBack);
                    mainViewMaps.put(position, v);
                }
            }
            View view = mainViewMaps.get(position);

            // 添加到viewpager
            if (view != null) {
                // A cached card is added again each time its page is instantiated; destroyItem
                // removes it from the container first.
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the card stays in mainViewMaps for reuse.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 标识获取歌曲工作的变量
     */
    private ArrayList<Integer> songJobList = new ArrayList<Integer>();

    /**
     * 重新获取数据
     *
     * @param postion
     */
    private void getPlayListSong(int postion) {
        // Shows the loading state, then sends a details request and a listen request for the
        // playlist at postion, both reporting to this fragment. Nothing is sent when postion is
        // outside sfList, so the loading state stays.
        setStatusLoading();
        if (sfList != null && sfList.size() > postion) {
            QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
            try {
                if (sfList != null && sfList.size() > postion)
                    playlist_likecount_tv.setText(sfList.get(postion).favorite_count + "");
                if (sfList != null && sfList.size() > postion)
                    request.radioId = sfList.get(postion).resid + "";
            } catch (Exception e) {
                e.printStackTrace();

            }

            request.cacheKey = cacheKey + "";
            request.portal = Constants.PORTAL;
            // Asks for the first page, with up to 200 songs.
            request.pageIndex = 1 + "";
            request.pageSize = 200 + "";
            // The response arrives in onHttpRespondContent under CMD_QUERY_BILLBORDINFO.
            ImusicApplication.getInstance().getController().QueryBillBordDetails(request, PlayListActivity.this);
            try {
                // The listen response also reaches onHttpRespondContent, where a non-200 code
                // shows the failure state.
                if (sfList != null && sfList.size() > postion)
                    ImusicApplication.getInstance().getController().listen(sfList.get(postion).resid + "", PlayListActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 是否收藏过
    private void getFavData(int favCode) {
        // The icon and fav are reset to not collected before asking, so with no user, or a user
        // without a phone, the playlist shows as not collected.
        fav_icon.setImageResource(R.drawable.playlist_collect);
        fav = 0;
        if (ZXUserUtil.getLastUser() == null || TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        params.put("mobile", ZXUserUtil.getLastUser().getPhone());
        // 3代表的是排行榜收藏
        if (cacheKey.equals(Constants.RINGKING_BILLBORD_ID)) {
            params.put("type", "3");
        } else {
            params.put("type", "1");
        }
        params.put("channelId", Constants.CHANNELID);
        params.put("favCode", favCode + "");
        ImusicApplication.getInstance().getController().queryCollectSonglist(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                try {
                    // The playlist counts as collected only when the reply succeeds and
                    // collectSongListList has at least one entry. A failure or a parse exception
                    // keeps fav at 0.
                    if (JsonParser.isSuccessResult(content)) {
                        JSONObject json = new JSONObject(content);
                        if (!json.isNull("collectSongListList")) {
                            JSONArray array = json.getJSONArray("collectSongListList");
                            if (array != null && array.length() > 0) {
                                fav_icon.setImageResource(R.drawable.menu_cancel_love);
                                fav = 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int what, Exception e) {

            }
        });

    }

    // 刷新列表
    private void refreshPlayListSong() {
        QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();

        request.cacheKey = cacheKey + "";
        request.radioId = sfList.get(position).resid + "";

        request.portal = Constants.PORTAL;
        request.pageIndex = 1 + "";
        request.pageSize = 200 + "";
        ImusicApplication.getInstance().getController().QueryBillBordDetails(request, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                if (code == 200) {
                    QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
                    int isOk = JsonParser.parse(content, rsp);
                    if (isOk == 0) {
                        if (rsp.code.equals("0000")) {
                            if (mMySongList == null)
                                mMySongList = new ArrayList<MySong>();
                            mMySongList.clear();
                            mMySongList.addAll(rsp.playList);
                            playlist_likecount_tv.setText(sfList.get(position).favorite_count + "");
                        }
                    }
                }
            }

            @Override
            public void onException(int what, Exception e) {
            }
        });
    }

    // 加载数据
    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Any non-200 code, from either request sent by getPlayListSong, shows the failure state
        // before the command is checked.
        if (code != 200) {
            setStatusLoadFaile();
            return;
        }
        switch (what) {
            case HttpProtocol.CMD_QUERY_BILLBORDINFO:
                if (HttpProtocol.CMD_QUERY_BILLBORDINFO == what) {
                    QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
                    int isOk = JsonParser.parse(content, rsp);
                    // Success needs JsonParser.parse to return 0 and the response code to equal
                    // "0000".
                    if (isOk == 0 && rsp.code.equals("0000")) {
                        // Queued page changes are settled here: the last queued position is
                        // requested and the queue is cleared. Even a single queued entry is
                        // requested again, while the response being handled is still applied
                        // below. For example, swiping to 2 then 3 queues [2, 3]; when the response
                        // for 2 arrives, 3 is requested and the queue is emptied.
                        if (songJobList != null && songJobList.size() > 0) {
                            System.out.println("执行了位置:" + songJobList.get(songJobList.size() - 1));
                            getPlayListSong(songJobList.get(songJobList.size() - 1));
                            songJobList.clear();
                        }
                        if (sfList.size() > position) {
                            // The collect state is asked for the playlist now at position.
                            getFavData(sfList.get(position).resid);
                        }
                        // The response list replaces mMySongList, and isInitTradeInfo is reset so
                        // the purchase check runs again. That check signals mTradeInfoHandler,
                        // which builds the rows and shows them.
                        mMySongList = rsp.playList;
                        isInitTradeInfo = false;
                        initTradeInfo(mTradeInfoHandler);
                    } else {
                        // Duration 1 is Toast.LENGTH_LONG.
                        Toast.makeText(m_context, "请求数据失败,请稍后再试", 1).show();
                        setStatusLoadFaile();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int what, Exception e) {
        setStatusLoadFaile();
    }

    /**
     * Rebuilds every song row from mMySongList. Each row compares its song with the player's
     * current resID, which is 0 when the player has no model. Each row is also registered in
     * vState by index, so refresh can update it without rebuilding.
     */
    private void InitMusicList() {
        System.out.println("init===");
        long playing = 0;
        if (musicPlayManager.getPlayModel() != null) {
            playing = musicPlayManager.getPlayModel().resID;
        }
        if (mMySongList != null) {
            // An empty list clears the rows; a null list leaves the old rows in place.
            if (mMySongList.size() == 0) {
                play_list_ll.removeAllViews();
            } else {
                play_list_ll.removeAllViews();
                for (int j = 0; j < mMySongList.size(); j++) {
                    PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
                    if (mMySongList.get(j) != null) {
                        newMusicCtrl.SetData(mMySongList.get(j), j, playing);
                    }
                    newMusicCtrl.setOnClickListener(newsongPlay);
                    // The tag is the whole song list, not the single song; the click handler uses
                    // the row's m_currentindex to pick the song.
                    newMusicCtrl.setTag(mMySongList);
                    play_list_ll.addView(newMusicCtrl);
                    vState.put(j, newMusicCtrl);
                }
            }
        }
    }

    View.OnClickListener newsongPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The click is ignored when EventHelper.isRubbish returns true for this key and
                // 200.
                if (!EventHelper.isRubbish(m_context, "zx_recommand_play", 200)) {
                    PlayList_Musics ctrl = (PlayList_Musics) v;
                    if (ctrl != null) {
                        // If the purchase check has not completed, it runs first and then plays
                        // the tapped index. Otherwise playback starts at once and an analytics
                        // event carries fromAct.
                        if (!isInitTradeInfo) {
                            initTradeInfoAndClickPlay(mMySongList.get(ctrl.m_currentindex).trackId, ctrl.m_currentindex);
                        } else {
                            System.out.println("has==" + mMySongList.get(ctrl.m_currentindex).hasBuySong);
                            PlayUtil.playMusicInList(getActivity(), ctrl.m_currentindex, mMySongList, true);
                            MobclickAgent.onEvent(m_context, "activity_source_online", fromAct);
                            Log.d("MobclickAgent.onEvent", "activity_source_online onClick=" + fromAct);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * 初始化试听数据
     */
    boolean isInitTradeInfo = false;
    /**
     * Target of initTradeInfo after a details response: it builds the rows and moves to the loaded
     * state. Moving to the loaded state also sets isInitTradeInfo.
     */
    Handler mTradeInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            InitMusicList();
            setStatusLoadSuccess();
        };
    };


    /**
     * Runs the same purchase check as initTradeInfo, but ends by playing mMySongList from position
     * instead of signalling a handler. With no paid-listen ids the list plays at once; otherwise
     * ServiceManager.checkResRole answers through checkPlayHandler.
     */
    void initTradeInfoAndClickPlay(final String trackID, final int position) {
        System.out.println("initTradeInfoAndClickPlay");
        Handler checkPlayHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Result 0 marks every song whose trackId occurs in the paid-listen id
                        // string as not bought, and leaves the others unchanged.
                        String notpay = PlayUtil.getListenPayIDString(mMySongList);
                        for (int i = 0; i < mMySongList.size(); i++) {
                            System.out.println("track===>>" + mMySongList.get(i).trackId);
                            if (notpay.contains(mMySongList.get(i).trackId)) {
                                mMySongList.get(i).hasBuySong = false;
                                System.out.println("不能购买：" + mMySongList.get(i).song_name);
                            }
                        }
                        isInitTradeInfo = true;
                        PlayUtil.playMusicInList(getActivity(), position, mMySongList, true);
                        break;

                    case 1:
                        @SuppressWarnings("unchecked")
                        List<PayRecord> list = (List<PayRecord>) msg.obj;
                        // Each pay record's productId is cut out of the id string by text
                        // replacement. Songs whose trackId still occurs in what remains are marked
                        // not bought, and the rest are marked bought. For example, if the string
                        // holds 101 and 102 and one record has productId 101, only 102 remains, so
                        // song 101 is bought and song 102 is not.
                        String ids = PlayUtil.getListenPayIDString(mMySongList);
                        System.out.println("支付的全曲     ids==" + ids);
                        for (PayRecord record : list) {
                            if (ids.contains(record.productId)) {
                                ids = ids.replace(record.productId, "");
                            }
                        }
                        System.out.println("未支付的全曲     ids==" + ids);
                        if (!TextUtils.isEmpty(ids)) {
                            for (int i = 0; i < mMySongList.size(); i++) {
                                if (ids.contains(mMySongList.get(i).trackId)) {
                                    mMySongList.get(i).hasBuySong = false;
                                    System.out.println("未支付的全曲  =====>>>" + mMySongList.get(i).song_name);
                                } else {
                                    mMySongList.get(i).hasBuySong = true;
                                }
                            }
                        } else {
                            for (int i = 0; i < mMySongList.size(); i++) {
                                if (ids.contains(mMySongList.get(i).trackId)) {
                                    mMySongList.get(i).hasBuySong = true;
                                }
                            }
                        }
                        isInitTradeInfo = true;
                        PlayUtil.playMusicInList(getActivity(), position, mMySongList, true);
                        break;
                    default:
                        break;
                }
            }
        };
        String idS = PlayUtil.getListenPayIDString(mMySongList);
        // With no paid-listen ids, nothing needs checking, so playback starts directly and the
        // check is recorded as done.
        if (TextUtils.isEmpty(idS)) {
            PlayUtil.playMusicInList(getActivity(), position, mMySongList, true);
            isInitTradeInfo = true;
        } else {
            ServiceManager.getInstance().checkResRole(getActivity(), idS, false, checkPlayHandler, 1, 1);
        }

    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reloading_btn:// 重新请求
                // Retries the request for the playlist currently at position.
                getPlayListSong(position);
                break;
            case R.id.fav_playlist_ll:// 收藏
                // The click is ignored when EventHelper.isRubbish returns true for this key and
                // 1000. Otherwise fav decides between collecting and cancelling.
                if (!EventHelper.isRubbish(m_context, "playlist_fav", 1000)) {
                    if (fav == 0) {
                        collectPlaylist(position);
                    } else {
                        cancelCollectPlaylist(position);
                    }
                }
                break;
            case R.id.zan_album_ll:// 点赞
                if (sfList != null && sfList.size() > position) {
                    try {
                        // The id field keeps the resid of the liked playlist. On success, the like
                        // count shows the count returned by PraiseUtil.
                        id = sfList.get(position).resid;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PraiseUtil.praiseAlbum(id + "", new PraiseUtil.PraiseCallBack() {

                        @Override
                        public void success(String count) {
                            playlist_likecount_tv.setText(count + "");
                            AppUtils.showToast(m_context, getResources().getString(R.string.praise_sucess));
                        }

                        @Override
                        public void faile() {
                        }
                    });
                }
                break;
            case R.id.imgplay:// 播放全部
            case R.id.imgplay_text:
                try {
                    // Plays from index 0, running the purchase check first when it is not done. A
                    // null or empty list throws here, and the exception is only printed.
                    if (!isInitTradeInfo) {
                        initTradeInfoAndClickPlay(mMySongList.get(0).trackId, 0);
                    } else {
                        PlayUtil.playMusicInList(getActivity(), 0, mMySongList, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linchoose:// 批量选择
                // Needs a non-empty song list, and the host activity must be HomeMainAcitivity;
                // otherwise a warning toast is shown.
                if (mMySongList == null || mMySongList.size() == 0) {
                    break;
                }
                if (m_context instanceof HomeMainAcitivity) {
                    if (!EventHelper.isRubbish(m_context, "player_goto_plist", 700)) {
                        Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // A new copy of the song list goes into the static Constants.mMySongList,
                        // which is how the batch screen gets the songs; the Bundle extra carries
                        // nothing.
                        Constants.mMySongList = new ArrayList<MySong>();
                        Constants.mMySongList.addAll(mMySongList);
                        Bundle b = new Bundle();
                        intent.putExtra("Bundle", b);
                        intent.putExtra("fromAct", fromAct);
                        startActivity(intent);
                        m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
                        MobclickAgent.onEvent(m_context, "activity_list_batch_all", fromAct);
                    }

                } else {
                    AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
                }

                break;
            case R.id.ibReturnBtn:// 关闭
                AppUtils.hideInputKeyboard(getActivity());
                // Removes this fragment itself and sets the static iscanDo flags of
                // MusicLib_Ranking and MusicLib_SongList back to true.
                getFragmentManager().beginTransaction().remove(this).commit();
                MusicLib_Ranking.iscanDo = true;
                MusicLib_SongList.iscanDo = true;
                break;
            default:
                break;
        }

    }

    /**
     * The loading, failed and loaded states each set the visibility of the same three areas. Only
     * the loaded state sets isInitTradeInfo to true, so after a reload or a failure the purchase
     * check runs again before the next play.
     */
    private void setStatusLoading() {
        isInitTradeInfo = false;
        loading_default_ll.setVisibility(View.VISIBLE);
        loading_faile_ll.setVisibility(View.GONE);
        play_list_ll.setVisibility(View.GONE);
    }

    private void setStatusLoadFaile() {
        isInitTradeInfo = false;
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.VISIBLE);
        play_list_ll.setVisibility(View.GONE);
    }

    private void setStatusLoadSuccess() {
        isInitTradeInfo = true;
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.GONE);
        play_list_ll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The play-model listener exists only once initEvents has run, hence the null check before
        // removing it.
        HomeMainAcitivity.paySongReLoadCallBacks.remove(this);
        if (playModelChangeListener != null) {
            musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
        }
        mPlayListViewPagerAdapter = null;
        listView = null;
        if (mainViewMaps != null) {
            for (int i = 0; i < mainViewMaps.size(); i++) {
                try {
                    PlayList_Tittle tittle = (PlayList_Tittle) mainViewMaps.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Resid of the playlist last liked, set in onClick before the praise request.
     */
    int id = 0;

    private void initHandler() {
        // mHandler handles two codes. Code 1 plays, from index 0, only the songs whose trackId
        // equals a pay record's productId. UPDATE_PLAYLIST refreshes the rows in place.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:// 支付过
                        @SuppressWarnings("unchecked")
                        List<PayRecord> list = (List<PayRecord>) msg.obj;
                        List<MySong> playSongs = new ArrayList<MySong>();
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < mMySongList.size(); j++) {
                                // Both ids are compared as strings, so trackId 7 matches productId
                                // 7. The outer loop runs over records, so a song matched by two
                                // records is added twice.
                                if (TextUtils.equals(new StringBuilder(String.valueOf(mMySongList.get(j).trackId)).toString(), new StringBuilder(String.valueOf(list.get(i).productId)).toString())) {
                                    playSongs.add(mMySongList.get(j));
                                }
                            }
                        }
                        PlayUtil.playMusicInList(getActivity(), 0, playSongs, true);
                        break;
                    case UPDATE_PLAYLIST:
                        refresh();
                        break;
                }
            }
        };
    }

    /**
     * Row views by song index, filled by InitMusicList and read by refresh. Entries are only
     * overwritten, never removed, but refresh reads only indexes below the current list size.
     */
    private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();

    /**
     * Updates each existing row with its song and the player's current resID, 0 when the player
     * has no model, without rebuilding the list.
     */
    private void refresh() {
        long playing = 0;
        if (musicPlayManager.getPlayModel() != null) {
            playing = musicPlayManager.getPlayModel().resID;
        }
        if (mMySongList != null && mMySongList.size() != 0) {
            for (int j = 0; j < mMySongList.size(); j++) {
                if (vState.get(j) != null) {
                    vState.get(j).fresh(mMySongList.get(j), playing);
                }
            }
        }
    }



    // 加入歌曲请求 列表
    private void doGetPlayListSongJob(int postion) {

        // Every page change arrives here. The position is queued, and a request goes out only when
        // the queue was empty before, using the same steps as getPlayListSong. Later positions
        // wait for the details response, which requests the last queued one and clears the queue.
        System.out.println("加了位置:" + postion);
        songJobList.add(postion);
        // A size above 1 means an earlier queued position has not been answered yet, so nothing is
        // sent. Swiping to 2, 3 and 4 in turn queues [2, 3, 4] but sends only the request for 2.
        if (songJobList != null && songJobList.size() > 1) {
        } else {
            setStatusLoading();
            if (sfList != null && sfList.size() > postion) {
                QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
                try {
                    if (sfList != null && sfList.size() > postion)
                        playlist_likecount_tv.setText(sfList.get(postion).favorite_count + "");
                    if (sfList != null && sfList.size() > postion)
                        request.radioId = sfList.get(postion).resid + "";
                } catch (Exception e) {
                    e.printStackTrace();

                }
                request.cacheKey = cacheKey + "";
                request.portal = Constants.PORTAL;
                request.pageIndex = 1 + "";
                request.pageSize = 200 + "";
                ImusicApplication.getInstance().getController().QueryBillBordDetails(request, PlayListActivity.this);
                try {
                    if (sfList != null && sfList.size() > postion)
                        ImusicApplication.getInstance().getController().listen(sfList.get(postion).resid + "", PlayListActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 收藏歌单
     *
     * @param postion 歌单位置
     */
    private void collectPlaylist(int postion) {
        // A missing phone with an account present asks the user to bind a phone, and a missing
        // phone and account asks for login. Only a user with a phone sends the collect request.
        if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
            DialogUtil.showGoBindPhone(m_context);
        } else if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
            DialogUtil.showGoToLogin(m_context);
        } else {
            try {
                SongForm sf = sfList.get(postion);
                Map<String, String> params = new HashMap<String, String>();
                // portal:接入方ID favCode:歌单id mobile:手机号 name:歌单名称
                // description:描述 image:图片 channelId:渠道号
                params.put("portal", Constants.PORTAL);
                params.put("mobile", ZXUserUtil.getLastUser().getPhone());
                params.put("favCode", sf.resid + "");
                // Name and description are URL-encoded as UTF-8. A null value makes URLEncoder
                // throw, which the catch below turns into a failure toast.
                params.put("name", URLEncoder.encode(sf.songlistname, "UTF-8"));
                params.put("description", URLEncoder.encode(sf.songlistdes, "UTF-8"));
                params.put("image", sf.pic_url);
                if (cacheKey.equals(Constants.RINGKING_BILLBORD_ID)) {
                    params.put("type", "3");
                } else {
                    params.put("type", "1");
                }
                params.put("channelId", Constants.CHANNELID);

                ImusicApplication.getInstance().getController().collectSonglist(params, new OnHttpPostListener() {
                    // Any response, whatever its code, marks the playlist collected and sends a
                    // message to MyPlayListFragment's and MyFragment's static handlers when they
                    // exist.
                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        Toast.makeText(m_context, "已收藏到我的歌单", 1).show();
                        fav_icon.setImageResource(R.drawable.menu_cancel_love);
                        fav = 1;
                        if (MyPlayListFragment.updateUiHandler != null) {
                            MyPlayListFragment.updateUiHandler.sendEmptyMessage(3);
                        }
                        if (MyFragment.MyMainHander != null) {
                            MyFragment.MyMainHander.sendEmptyMessage(3333);
                        }
                    }

                    @Override
                    public void onException(int what, Exception e) {
                        Toast.makeText(m_context, "收藏失败,请稍后再试", 1).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(m_context, "收藏失败,请稍后再试", 1).show();
            }
        }
    }

    /**
     * 取消收藏
     *
     * @param postion 歌单位置
     */
    private void cancelCollectPlaylist(int postion) {
        // The same login and phone rules as collectPlaylist decide whether the cancel request is
        // sent.
        if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
            DialogUtil.showGoBindPhone(m_context);
        } else if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
            DialogUtil.showGoToLogin(m_context);
        } else {
            try {
                SongForm sf = sfList.get(postion);
                Map<String, String> params = new HashMap<String, String>();
                params.put("portal", Constants.PORTAL);
                params.put("mobile", ZXUserUtil.getLastUser().getPhone());
                params.put("favCode", sf.resid + "");
                if (cacheKey.equals(Constants.RINGKING_BILLBORD_ID)) {
                    params.put("type", "3");
                } else {
                    params.put("type", "1");
                }
                params.put("channelId", Constants.CHANNELID);

                ImusicApplication.getInstance().getController().cancelCollectSonglist(params, new OnHttpPostListener() {
                    @Override
                    public void onHttpRespondContent(int what, int code, String content) {
                        Toast.makeText(m_context, "已取消收藏的歌单", 1).show();
                        fav_icon.setImageResource(R.drawable.playlist_collect);
                        fav = 0;
                        if (MyPlayListFragment.updateUiHandler != null) {
                            MyPlayListFragment.updateUiHandler.sendEmptyMessage(3);
                        }
                        if (MyFragment.MyMainHander != null) {
                            MyFragment.MyMainHander.sendEmptyMessage(3333);
                        }
                    }

                    @Override
                    public void onException(int what, Exception e) {
                        Toast.makeText(m_context, "取消收藏失败,请稍后再试", 1).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(m_context, "取消收藏失败,请稍后再试", 1).show();
            }
        }
    }

    @Override
    public void CallBack(Intent data, int action) {
        try {
            if (data != null) {
                switch (action) {
                    case 0:// open
                        initTradeInfo(new Handler());
                        break;
                    case 144:
                        int postion = data.getExtras().getInt("postion");
                        initTradeInfoAndClickPlay(mMySongList.get(postion).trackId, postion);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initTradeInfo(final Handler handler) {
        // Sets hasBuySong on songs of mMySongList, then sends message 1 to handler, which decides
        // what follows. checkPlayHandler turns checkResRole results into that message: -1 sends it
        // without changing flags, 0 marks paid-listen tracks as not bought, and 1 compares them
        // with the returned pay records.
        Handler checkPlayHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        handler.sendEmptyMessage(1);
                        break;
                    case 0:
                        String notpay = PlayUtil.getListenPayIDString(mMySongList);
                        for (int i = 0; i < mMySongList.size(); i++) {
                            System.out.println("track===>>" + mMySongList.get(i).trackId);
                            if (notpay.contains(mMySongList.get(i).trackId)) {
                                mMySongList.get(i).hasBuySong = false;
                                System.out.println("不能购买：" + mMySongList.get(i).song_name);
                            }
                        }
                        isInitTradeInfo = true;
                        handler.sendEmptyMessage(1);
                        break;

                    case 1:
                        @SuppressWarnings("unchecked")
                        List<PayRecord> list = (List<PayRecord>) msg.obj;
                        String ids = PlayUtil.getListenPayIDString(mMySongList);
                        System.out.println("支付的全曲     ids==" + ids);
                        for (PayRecord record : list) {
                            if (ids.contains(record.productId)) {
                                ids = ids.replace(record.productId, "");
                            }
                        }
                        System.out.println("未支付的全曲     ids==" + ids);
                        if (!TextUtils.isEmpty(ids)) {
                            for (int i = 0; i < mMySongList.size(); i++) {
                                if (ids.contains(mMySongList.get(i).trackId)) {
                                    mMySongList.get(i).hasBuySong = false;
                                    System.out.println("未支付的全曲  =====>>>" + mMySongList.get(i).song_name);
                                } else {
                                    mMySongList.get(i).hasBuySong = true;
                                }
                            }
                        } else {
                            for (int i = 0; i < mMySongList.size(); i++) {
                                if (ids.contains(mMySongList.get(i).trackId)) {
                                    mMySongList.get(i).hasBuySong = true;
                                }
                            }
                        }
                        isInitTradeInfo = true;
                        handler.sendEmptyMessage(1);
                        break;
                    default:
                        break;
                }
            }
        };
        // A logged-out user has every paid-listen track marked not bought, with no server check.
        if (!ZXUserUtil.isLogin()) {
            String idS = PlayUtil.getListenPayIDString(mMySongList);
            System.out.println("试听收费的歌曲：" + idS);
            for (int i = 0; i < mMySongList.size(); i++) {
                if (idS.contains(mMySongList.get(i).trackId)) {
                    mMySongList.get(i).hasBuySong = false;
                }
            }
            handler.sendEmptyMessage(1);
        } else {
            String idS = PlayUtil.getListenPayIDString(mMySongList);
            // An id string that is empty or at most two characters counts as having no paid
            // tracks, so every song is marked bought. For example, a two-character string skips
            // checkResRole.
            if (TextUtils.isEmpty(idS) || idS.length() <= 2) {
                for (int i = 0; i < mMySongList.size(); i++) {
                    mMySongList.get(i).hasBuySong = true;
                }
                handler.sendEmptyMessage(1);
            } else {
                ServiceManager.getInstance().checkResRole(getActivity(), idS, false, checkPlayHandler, 1, 1);
            }
        }

    }

}
