/*
 * Shows a horizontally paged set of song lists and, below the pager, the songs of the selected
 * list, fetched by searching that list's name one page at a time. Selecting a pager page does four
 * things: it resets paging, shows the loading panel, sends a search request and swaps the blurred
 * header background, which comes from a per-page cache or is loaded on a background thread. Each
 * successful response is added to the static song list. initTradeInfo then sets each song's bought
 * flag, either locally when no user is logged in or through a role check, and mTradeInfoHandler
 * finally binds the list adapter and shows the list. Listener wiring happens in initEvents, posted
 * 600 ms after the view is built, while onDestroy resets both static lists and unregisters the
 * play model listener.
 */
package com.fenberen.musicplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.CommondListAdapter;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.QuerySingerSongResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_More;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Musics;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Tittle;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ListViewUtility;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the HTTP listener for its own search requests, the pull listener of its list and the
 * pay reload callback, so those entry points all end in getPlayListSong or initTradeInfo.
 */
public class PlayListActivity_Singer extends BaseFragment implements View.OnClickListener,
        OnHttpPostListener, QLXListView.IXListViewListener, HomeMainAcitivity.PaySongReLoad {
    /**
     * Song lists shown one per pager page and read by index through position; the field is static,
     * so it must be filled before the view is built, and onDestroy replaces it with an empty list.
     */
    public static List<SongForm> sfList;
    /**
     * Songs of the selected song list across all fetched pages; a page 1 response replaces the
     * list and later pages append to it, and being static it outlives a single view.
     */
    public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();
    private CommondListAdapter adapter;
    private QLXListView mListView;
    private ImageView imgplay;
    private TextView imgplay_text;

    private ImageView linchoose;
    private LinearLayout play_list_ll;
    private ViewPager playlist_viewpager;
    /**
     * Index of the selected pager page, first taken from the "position" argument and then updated
     * by onPageSelected; every request and title update indexes sfList with it.
     */
    private int position;
    private TextView tvTitle;
    private ImageView ibReturnBtn;
    private ImageView ibshareBtn;

    private QLAsyncImage asyncImage;
    private ImageView playlist_bg_img;
    private TextView playlist_likecount_tv;
    /**
     * Pager navigation handed to each PlayList_Tittle page; initEvents assigns it before setting
     * the adapter, so pages built by the adapter receive it.
     */
    private PlayList_Tittle.ViewPageCallBack callBack;

    private View loading_default_ll;
    private View loading_faile_ll;
    private Button reloading_btn;
    private Activity m_context;
    private Ctrl_More more;

    /**
     * Used only to delay initEvents after the view is created.
     */
    private Handler handler;
    //创建页面的容器
    private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();

    //缓存各页的模糊背景图
    private HashMap<Integer, SoftReference<Bitmap>> bgMap = new HashMap<Integer, SoftReference<Bitmap>>();
    //当前加载的第几页面，用于分页
    private int page = 1;

    private MusicPlayManager musicPlayManager;
    /**
     * Registered at the end of initEvents and removed again in onDestroy.
     */
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
    /**
     * Created by initHandler; receives UPDATE_PLAYLIST when the play model changes and refreshes
     * the adapter on the thread it was created on.
     */
    private Handler mHandler;
    private static final int UPDATE_PLAYLIST = 13;
    //获取viewpage的滑动变化
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            // Resetting page to 1 makes the response handler replace the song list instead of
            // appending to it.
            PlayListActivity_Singer.this.position = position;
            page = 1;
            //在获取新数据前，设置加载状态
            setStatusLoading();
            getPlayListSong();
            //判断滑动页面是否缓存过背景图片
            if (bgMap.get(position) != null) {
                playlist_likecount_tv.setText(sfList.get(position).favorite_count + "");
                Bitmap bitmap = bgMap.get(position).get();
                if (bitmap != null) {
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    playlist_bg_img.setBackgroundDrawable(bd);
                }
            } else {
                loadTittleBackgroundImg(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = getActivity();
        View view = inflater.inflate(R.layout.singger_playlist_activity, container, false);

        // Falls back to page 0 when the argument is absent; getArguments itself has to be non-null
        // here.
        position = getArguments().getInt("position", 0);

        asyncImage = new QLAsyncImage(getActivity());
        more = new Ctrl_More(m_context);
        initView(view);
        handler=new Handler();
        // Wiring is postponed by 600 ms; any exception from initEvents or from indexing sfList is
        // only printed, which leaves the screen without its listeners.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initEvents();
                    tvTitle.setText(sfList.get(position).songlistname);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        },600);

        return view;
    }

    /**
     * Only looks up views; listeners are attached later in initEvents.
     */
    private void initView(View view) {
        mListView = (QLXListView) view.findViewById(R.id.listview);
        play_list_ll = (LinearLayout) view.findViewById(R.id.play_list_ll);
        playlist_bg_img = (ImageView) view.findViewById(R.id.playlist_bg_img);
        imgplay = (ImageView) view.findViewById(R.id.imgplay);
        imgplay_text = (TextView) view.findViewById(R.id.imgplay_text);
        playlist_viewpager = (ViewPager) view.findViewById(R.id.playlist_viewpager);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        linchoose = (ImageView) view.findViewById(R.id.linchoose);
        ibReturnBtn = (ImageView) view.findViewById(R.id.ibReturnBtn);
        ibshareBtn = (ImageView) view.findViewById(R.id.ibshareBtn);
        playlist_likecount_tv = (TextView) view.findViewById(R.id.playlist_likecount_tv);

        loading_default_ll = view.findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView)view.findViewById(R.id.default_loading_gif);
        // Starts the animated loading gif shown inside the loading panel.
        loadingdefault.setMovieResource(R.drawable.loading);
        loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
        reloading_btn = (Button) view.findViewById(R.id.reloading_btn);

    }

    /**
     * Sets the like count at once, then loads the song list's picture off the main thread. The
     * callback blurs it with radius 80, shows it and caches it under index so onPageSelected can
     * reuse it. Nothing is cached when the fragment is detached or the bitmap is null, so a later
     * visit to that page loads it again.
     */
    private void loadTittleBackgroundImg(final int index) {
        //开启线程加载顶部模糊背景图
        playlist_likecount_tv.setText(sfList.get(index).favorite_count + "");
        new Thread() {
            public void run() {
                asyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(sfList.get(index).pic_url),
                        playlist_bg_img, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(final Bitmap bitmap, String imageUrl) {
                        //页面仍依附于Activity时才更新背景
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        // The blur runs on the UI thread inside runOnUiThread,
                                        // because the result is applied to a view straight away.
                                        Bitmap blurDef = BitmapUtils.fastblur(m_context, bitmap, 80);
                                        BitmapDrawable bd = new BitmapDrawable(blurDef);
                                        playlist_bg_img.setBackgroundDrawable(bd);
                                        // 保存在map中
                                        bgMap.put(index, new SoftReference<Bitmap>(blurDef));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }.start();
    }

    private void getPlayListSong() {
        // A song list without a name cannot be searched, so the failure panel is shown and no
        // request is sent.
        if (sfList.get(position).songlistname == null) {
            setStatusLoadFaile();
        } else {
            tvTitle.setText(sfList.get(position).songlistname);
            Map<String, String> params = new HashMap<String, String>();
            params.put("portal", Constants.PORTAL);

            try {
                // The name is URL-encoded twice with UTF-8; for example a space first becomes "+"
                // and then "%2B". If encoding throws, the error is only printed and the keyword
                // parameter is left out.
                params.put("keyword", URLEncoder.encode(URLEncoder.encode(sfList.get(position).songlistname, "utf-8"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            params.put("type", "1");
            // page is 1-based and is sent together with Constants.pageSize, so page 3 asks for the
            // third block of pageSize results.
            params.put("pageIndex", page + "");
            params.put("pageSize", Constants.pageSize + "");
            params.put("isProductId", "1");
            params.put("channel", Constants.CHANNELID);

            // The result arrives in onHttpRespondContent with what set to CMD_SEARCH, or in
            // onException.
            ImusicApplication.getInstance().getController().Search(params, this);
        }
    }

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Any status other than 200 shows the failure panel, whatever the request was.
        if (code != 200) {
            setStatusLoadFaile();
        } else {
            switch (what) {
                case HttpProtocol.CMD_SEARCH:
                    //解析数据
                    if (HttpProtocol.CMD_SEARCH == what) {
                        QuerySingerSongResponse rsp = new QuerySingerSongResponse();
                        int error = JsonParser.parse(content, rsp);
                        // The response counts as valid only when the parser returns 0 and the
                        // service code is "0000"; anything else shows a toast and the failure
                        // panel.
                        if (error == 0 && rsp.code.equals("0000")) {
                            if (rsp.playList == null) {
                                setStatusLoadFaile();
                            } else {
                                setStatusLoadSuccess();
                                if (mMySongList  == null) {
                                    mMySongList  = new ArrayList<MySong>();
                                }
                                // On the first page a fresh list replaces the old one, so songs of
                                // the previously selected song list are dropped before the new
                                // ones are added.
                                if(page == 1){
                                    mMySongList  = new ArrayList<MySong>();
                                }
                                mMySongList.addAll(rsp.playList);
                                // initTradeInfo ends by messaging mTradeInfoHandler, which builds
                                // or refreshes the visible list.
                                initTradeInfo(mTradeInfoHandler);
                                // A short page means nothing follows; with a pageSize of 20, a
                                // page of 12 songs turns pull-to-load off and a full page of 20
                                // keeps it on.
                                if (rsp.playList.size() < Constants.pageSize) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            }

                        } else {
                            Toast.makeText(m_context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
                            setStatusLoadFaile();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onException(int what, Exception e) {
        // Any exception during the request shows the failure panel.
        setStatusLoadFaile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgplay:
            case R.id.imgplay_text:
                // Plays the whole list starting at index 0.
                PlayUtil.playAllMusic(getActivity(), 0, mMySongList);
                break;
            case R.id.linchoose:
                //跳转到选歌页面
                if(mMySongList == null || mMySongList.size() == 0){
                    return;
                }
                // The chooser opens only when the host activity is HomeMainAcitivity; any other
                // host gets a warning toast.
                if(m_context instanceof HomeMainAcitivity) {
                    // The chooser opens only when EventHelper.isRubbish returns false for the key
                    // "player_goto_plist" with 200.
                    if(!EventHelper.isRubbish(m_context, "player_goto_plist", 200)) {
                        Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Constants.mMySongList = null;
                        // ArrayList.clone is shallow, so the chooser gets its own list of the same
                        // MySong objects; adding or removing entries there leaves this list
                        // unchanged.
                        Constants.mMySongList = (ArrayList<MySong>)mMySongList.clone();
                        startActivity(intent);
                        m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
                    }
                } else {
                    AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
                }
                break;
            case R.id.reloading_btn:
                // Retries with the current page value.
                getPlayListSong();
                break;
            case R.id.ibReturnBtn:
                AppUtils.hideInputKeyboard(getActivity());
                // Removes this fragment directly through a new transaction rather than popping the
                // back stack.
                getFragmentManager().beginTransaction().remove(this).commit();
                break;
        }
    }

    /**
     * The three status methods each leave exactly one of the loading, failure and list panels
     * visible.
     */
    private void setStatusLoading() {
        loading_default_ll.setVisibility(View.VISIBLE);
        loading_faile_ll.setVisibility(View.GONE);
        play_list_ll.setVisibility(View.GONE);
    }


    private void setStatusLoadFaile() {
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.VISIBLE);
        play_list_ll.setVisibility(View.GONE);
    }

    private void setStatusLoadSuccess() {
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.GONE);
        play_list_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Creates mHandler, the target of the play model listener's messages; it runs at the end of
     * initEvents, after that listener is registered.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_PLAYLIST:
                        //更新列表状态
                        refresh();
                        break;
                }
            }
        };
    }


    /**
     * 歌单标题页的适配器
     */
    class PlayListViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per song list; the size of sfList is read again on each call.
            return sfList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view is built once per position and kept in mainViewMaps, so swiping back
            // reuses the same view; the background callback given to each page does nothing.
            if (mainViewMaps.get(position) == null) {
                PlayList_Tittle v = new PlayList_Tittle(m_context, sfList.get(position),new PlayList_Tittle.CallBackLoadBg() {
                    @Override
                    public void refreshBg(Bitmap bitmap, long bgId) {
                    }
                }, callBack);
                mainViewMaps.put(position, v);
            }
            View view = mainViewMaps.get(position);
            if (view != null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                // Only detaches the view from the container; it stays in mainViewMaps for later
                // reuse.
                container.removeView((View) object);
            }
        }
    }

    private void initEvents() {
        callBack = new PlayList_Tittle.ViewPageCallBack() {
            @Override
            public void pre() {
                //跳转到上一页面
                try {
                    // pre stops at page 0 and next stops at the last index of sfList, so both are
                    // no-ops at the ends.
                    if (position > 0) {
                        playlist_viewpager.setCurrentItem(position - 1);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    AppUtils.hideInputKeyboard(getActivity());
                    getFragmentManager().beginTransaction().remove(PlayListActivity_Singer.this).commit();
                }
            }

            @Override
            public void next() {
                //跳转到下一页面
                try {
                    if (position < sfList.size() - 1) {
                        playlist_viewpager.setCurrentItem(position + 1);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    AppUtils.hideInputKeyboard(getActivity());
                    getFragmentManager().beginTransaction().remove(PlayListActivity_Singer.this).commit();
                }

            }
        };
        try {

            // If setting the adapter fails, initEvents returns at once and none of the listeners
            // below get attached.
            playlist_viewpager.setAdapter(new PlayListViewPagerAdapter());
            playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        reloading_btn.setOnClickListener(this);
        mListView.setPullLoadEnable(true, false);
        mListView.setXListViewListener(this);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row position is shifted by one, so tapping row 3 starts playback at
                // mMySongList index 2.
                PlayUtil.playAllMusic(getActivity(), position-1, mMySongList);
            }
        });

        // setCurrentItem(0) on a pager already at page 0 does not fire onPageSelected, so the
        // first page's background and songs are loaded here directly; any other start index
        // reaches them through onPageSelected.
        if (position == 0) {
            loadTittleBackgroundImg(0);
            //加载列表歌曲数据
            getPlayListSong();
        } else {
            try {
                playlist_viewpager.setCurrentItem(position);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                AppUtils.hideInputKeyboard(getActivity());
                getFragmentManager().beginTransaction().remove(this).commit();
            }
        }
        imgplay.setOnClickListener(this);
        imgplay_text.setOnClickListener(this);
        linchoose.setOnClickListener(this);
        ibReturnBtn.setOnClickListener(this);
        ibshareBtn.setOnClickListener(this);

        // The Ctrl_More control advances page and fetches the next block, the same as onLoadMore.
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                page++;
                getPlayListSong();
            }
        });

        musicPlayManager = MusicPlayManager.getInstance(m_context);
        // The listener only posts a message, and the adapter refresh happens when mHandler handles
        // it.
        playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
            @Override
            public void playModelChange(PlayModel playModel) {
                mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
            }
        };
        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
        initHandler();
    }

    @Override
    public void onDestroy() {
        // Both static lists are replaced by new empty ones, so a later instance reading them finds
        // no leftover song lists or songs.
        sfList = null;
        mMySongList = null;
        sfList = new ArrayList<SongForm>();
        mMySongList = new ArrayList<MySong>();
        playlist_viewpager = null;
        if (musicPlayManager != null && playModelChangeListener != null) {
            musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
        }
        System.gc();
        super.onDestroy();
    }


    /**
     * Final step after initTradeInfo: it ignores msg.what, builds or updates the list and shows
     * the list panel.
     */
    Handler mTradeInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //初始化音乐列表
            InitMusicList();
            //设置页面加载成功状态
            setStatusLoadSuccess();
        }
    };

    private void refresh() {
        // Does nothing until InitMusicList has created the first adapter.
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, so the response replaces the whole list.
        page = 1;
        getPlayListSong();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request, so a failed request still leaves it one higher.
        page++;
        getPlayListSong();
    }

    /**
     * view的点击事件实现
     */
    View.OnClickListener newsongPlay=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view must be a PlayList_Musics, or the cast throws; its m_currentindex
            // selects the song in mMySongList.
            PlayList_Musics ctrl = (PlayList_Musics) view;
            if (ctrl != null) {
                PlayUtil.playMusicInList(getActivity(),ctrl.m_currentindex, mMySongList, true);
            }
        }
    };

    @Override
    public void CallBack(android.content.Intent data, int action) {
        try {
            initTradeInfo(mTradeInfoHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each song's hasBuySong flag and then sends message 1 to handler. With no user logged
     * in, songs in the pay-to-listen id string are marked not bought locally. With a user logged
     * in, an id string longer than two characters is checked through ServiceManager.checkResRole,
     * whose result arrives in checkPlayHandler; a shorter one goes straight to handler.
     */
    void initTradeInfo(final Handler handler) {
        final Handler checkPlayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // -1 leaves all flags unchanged and only moves on to the list step.
                    case -1:
                        handler.sendEmptyMessage(1);
                        break;
                    case 0:
                        // Matching uses substring containment, so a trackId of "12" also matches
                        // inside a longer id such as "3124".
                        String notpay = PlayUtil.getListenPayIDString(mMySongList);
                        for (int i = 0; i < mMySongList.size(); i++) {
                            System.out.println("track===>>" + mMySongList.get(i).trackId);
                            if (notpay.contains(mMySongList.get(i).trackId)) {
                                mMySongList.get(i).hasBuySong = false;
                                System.out.println("不能购买：" + mMySongList.get(i).song_name);
                            }
                        }
                        handler.sendEmptyMessage(1);
                        break;
                    case 1:
                        // msg.obj must be a List of PayRecord. Every occurrence of each paid
                        // productId is cut out of the id string, so what remains are the ids that
                        // are still unpaid.
                        List<PayRecord> list = (List<PayRecord>) msg.obj;
                        String ids = PlayUtil.getListenPayIDString(mMySongList);
                        System.out.println("支付的全曲     ids==" + ids);
                        for (PayRecord record : list) {
                            if (ids.contains(record.productId)) {
                                ids = ids.replace(record.productId, "");
                            }
                        }
                        System.out.println("未支付的全曲     ids==" + ids);
                        if (TextUtils.isEmpty(ids)) {
                            for (int i = 0; i < mMySongList.size(); i++) {
                                if (ids.contains(mMySongList.get(i).trackId)) {
                                    mMySongList.get(i).hasBuySong = true;
                                }
                            }
                        } else {
                            // Tracks whose trackId still appears in the remaining string are
                            // marked not bought, and all others are marked bought.
                            for (int i = 0; i < mMySongList.size(); i++) {
                                if (ids.contains(mMySongList.get(i).trackId)) {
                                    mMySongList.get(i).hasBuySong = false;
                                    System.out.println("未支付的全曲  =====>>>" + mMySongList.get(i).song_name);
                                }else{
                                    mMySongList.get(i).hasBuySong = true;
                                }
                            }
                        }
                        handler.sendEmptyMessage(1);
                        break;
                }

            }
        };
        // Without a login there is no purchase record to consult, so every pay-to-listen track
        // counts as not bought.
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
            // The id string must have more than two characters before a role check is requested.
            if (!TextUtils.isEmpty(idS)&&idS.length()>2) {
                ServiceManager.getInstance().checkResRole(getActivity(), idS, false, checkPlayHandler, 1, 1);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    private void InitMusicList() {
        // A new adapter is created on page 1, or when songs exist but no adapter has been made
        // yet; every other case updates the existing adapter.
        if (page == 1 || (mMySongList != null && mMySongList.size() != 0 && adapter == null)) {
            adapter = new CommondListAdapter(getActivity(), mMySongList);
            mListView.setAdapter(adapter);
            // The list height is measured only while the fragment is still attached.
            if (getActivity() != null)
                ListViewUtility.setListViewHeightBasedOnChildren(mListView);
        } else {
            // Appended pages only notify the existing adapter and keep pull-to-load on only while
            // the last page was full.
            adapter.notifyDataSetChanged();
            // With a pageSize of 20 on page 3, a total of 55 songs is below 60, so pull-to-load
            // turns off.
            mListView.setPullLoadEnable(mMySongList.size() >= page * Constants.pageSize);
            ListViewUtility.setListViewHeightBasedOnChildren(mListView);
        }
    }
    /**
     * Animated gif inside the loading panel, looked up and started in initView.
     */
    GifView loadingdefault;
}
