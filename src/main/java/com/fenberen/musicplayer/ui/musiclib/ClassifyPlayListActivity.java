/*
 * Shows a horizontal pager of topic playlists taken from the static mTopicControlList, with a
 * title, a blurred header background and the chosen playlist's songs as a vertical column of rows.
 * createView reads the start page from the fragment arguments and builds the views. After a 500 ms
 * delay, initEvents wires the clicks, registers with MusicPlayManager and either loads page 0
 * directly or moves the pager, which leads to onPageSelected. Each page change updates position,
 * the title and the background, then after another 500 ms rebuilds the song rows from that topic's
 * mySongList. Play-model changes reach mHandler and repaint the existing rows through vState.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.CommondListAdapter;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.ui.BatchChooseSongsActivity;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Musics;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Tittle;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分类歌单列表
 */
public class ClassifyPlayListActivity extends BaseFragment implements View.OnClickListener, OnHttpPostListener {


    private ListView listView;
    private Activity m_context;
    /**
     * Created in createView and used by loadTittleBackgroundImg to fetch each topic's header
     * image.
     */
    private QLAsyncImage asyncImage;

    private CommondListAdapter adapter;
    private LinearLayout play_list_ll;
    private ImageView imgplay;
    /**
     * 整个标题的容器
     */
    private ViewPager playlist_viewpager;
    private ImageView playlist_bg_img;
    private TextView tvTitle;
    private TextView imgplay_text;

    /**
     * Handed to every title page view; pre and next step the pager one page from the current
     * position, within the list bounds.
     */
    private PlayList_Tittle.ViewPageCallBack callBack;

    private ImageView linchoose;
    private ImageView ibReturnBtn;
    private ImageView ibshareBtn;

    private TextView playlist_likecount_tv;

    private String cacheKey;
    private MusicPlayManager musicPlayManager;
    /**
     * Kept as a field so onDestroy can unregister the same listener instance it registered.
     */
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
    /**
     * Built by initHandler; an UPDATE_PLAYLIST message makes it call refresh.
     */
    private Handler mHandler;
    private static final int UPDATE_PLAYLIST = 13;

    /**
     * Must be filled before this fragment is created; the page count, titles, header images and
     * song lists all index into it by page position.
     */
    public static List<TopicControlList> mTopicControlList;
    /**
     * Title page views by page index, so each page's view is built once and re-added whenever the
     * pager shows that page again.
     */
    private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();
    /**
     * Blurred header bitmaps by page index, so a page seen before gets its background at once when
     * it is selected again.
     */
    private HashMap<Integer, Bitmap> bgMap = new HashMap<Integer, Bitmap>();


    /**
     * Replaced by assignment, not copied: after getPlayListSong it is the same list object as the
     * selected topic's mySongList.
     */
    public ArrayList<MySong> mMySongList = new ArrayList<MySong>();
    /**
     * Current page index; starts from the arguments, changes on each page selection, and is read
     * at call time by the pager callbacks and the delayed song load.
     */
    private int position;
    /**
     * Created with the fragment on the UI thread, so runnables posted to it from worker threads
     * run on the UI thread.
     */
    private Handler handler = new Handler();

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
        View view = inflater.inflate(R.layout.playlist_classify_ll, container, false);
        // Falls back to page 0 when the argument is absent.
        position = getArguments().getInt("position", 0);
        cacheKey = getArguments().getString("cacheKey");

        asyncImage = new QLAsyncImage(getActivity());
        initView(view);
        // The title shows the requested page at once, while the pager itself stays on page 0 until
        // initEvents moves it.
        tvTitle.setText(mTopicControlList.get(position).getControlName());
        // Click listeners and the MusicPlayManager registration start 500 ms after the view is
        // returned, so taps on the buttons before then do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initEvents();
            }
        }, 500);
        return view;
    }


    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        play_list_ll = (LinearLayout) view.findViewById(R.id.play_list_ll);

        /** 标题界面的viewpager */
        playlist_bg_img = (ImageView) view.findViewById(R.id.playlist_bg_img);
        imgplay = (ImageView) view.findViewById(R.id.imgplay);
        imgplay_text = (TextView) view.findViewById(R.id.imgplay_text);
        playlist_viewpager = (ViewPager) view.findViewById(R.id.playlist_viewpager);

        // 设置viewpager的adapter和翻页监听
        playlist_viewpager.setAdapter(new PlayListViewPagerAdapter());
        playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        linchoose = (ImageView) view.findViewById(R.id.linchoose);
        ibReturnBtn = (ImageView) view.findViewById(R.id.ibReturnBtn);
        ibshareBtn = (ImageView) view.findViewById(R.id.ibshareBtn);

        playlist_likecount_tv = (TextView) view.findViewById(R.id.playlist_likecount_tv);
        // With 5 topics and position 4, next() does nothing; with position 0, pre() does nothing;
        // otherwise the pager moves and onPageSelected updates position.
        callBack = new PlayList_Tittle.ViewPageCallBack() {
            @Override
            public void pre() {
                if (position > 0) {
                    playlist_viewpager.setCurrentItem(position - 1);
                }
            }

            @Override
            public void next() {
                if (position < mTopicControlList.size() - 1)
                    playlist_viewpager.setCurrentItem(position + 1);
            }


        };
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(final int index, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(final int index) {
            System.out.println("onPageSelected" + index);
            position = index;

            // A null topic entry leaves the title blank instead of throwing.
            if (mTopicControlList.get(position) != null) {
                tvTitle.setText(mTopicControlList.get(position).getControlName());
            } else {
                tvTitle.setText("");
            }

            // A cached blurred bitmap is shown immediately; the reload below still runs and
            // overwrites it when its callback arrives.
            if (bgMap.get(index) != null) {
                Bitmap bitmap = bgMap.get(index);
                if (bitmap != null) {
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    playlist_bg_img.setBackgroundDrawable(bd);
                }

            }
            loadTittleBackgroundImg(position);
            /**获取歌单歌曲*/
          new Thread() {

                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            getPlayListSong(position);
                        }

                    }, 500);

                }
            }.start();

        }
    };


    /**
     * 加载顶部的背景图片
     */
    private void loadTittleBackgroundImg(final int index) {

        // loadImage is started from a worker thread, and its callback switches to the UI thread
        // before touching views.
        new Thread() {
            @Override
            public void run() {
                asyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(mTopicControlList.get(index).getImgUrl()), playlist_bg_img, new QLAsyncImage.ImageCallback() {

                    @Override
                    public void imageLoaded(final Bitmap bitmap, String imageUrl) {
                        // Skipped when the fragment is no longer attached, since getActivity then
                        // returns null.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        // The image is blurred with radius 80 once, and the
                                        // blurred copy is what bgMap stores, so reuse needs no
                                        // second blur.
                                        Bitmap blurDef = BitmapUtils.fastblur(m_context, bitmap, 80);
                                        BitmapDrawable bd = new BitmapDrawable(blurDef);
                                        playlist_bg_img.setBackgroundDrawable(bd);
                                        bgMap.put(index, blurDef);
                                    }
                                }
                            });
                    }
                });
            }
        }.start();

    }

    /**
     * Supplies one title page per topic, backed by the mainViewMaps cache; destroyItem only
     * detaches a view, so the cached view can be added again.
     */
    class PlayListViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTopicControlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // 判断该位置是否有已经缓存的view
            if (mainViewMaps.get(position) == null) {
                // 如果没缓存的话：为该页创建标题界面并缓存
                View v = new PlayList_Tittle(m_context, mTopicControlList.get(position), new PlayList_Tittle.CallBackLoadBg() {
                    // The title page's background callback is left empty; the header background is
                    // driven only by loadTittleBackgroundImg.
                    @Override
                    public void refreshBg(Bitmap bitmap, long tag) {
                    }
                }, callBack);
                mainViewMaps.put(position, v);
            }
            View view = mainViewMaps.get(position);
            if (view != null) {
                // The cached view is attached each time the pager instantiates this page;
                // destroyItem removes it again, keeping the map entry.
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //要销毁的界面对象是View时才移除
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

    }

    /**
     * Songs come from the topic entry already held in memory, with no request; the rows are then
     * rebuilt by InitMusicList.
     */
    private void getPlayListSong(int postion) {
        System.out.println("getPlayListSong===" + postion);
        mMySongList = mTopicControlList.get(postion).mySongList;
        InitMusicList();
    }

    /**
     * Only an HTTP 200 response for CMD_QUERY_BILLBORDINFO is handled; any other status or command
     * is ignored without feedback.
     */
    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        if (code == 200) {
            switch (what) {
                case HttpProtocol.CMD_QUERY_BILLBORDINFO://获取音乐播放列表
                    if (HttpProtocol.CMD_QUERY_BILLBORDINFO == what) {
                        QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
                        int error = JsonParser.parse(content, rsp);
                        // Success needs both a zero parser result and a response code of "0000";
                        // anything else shows the failure toast and keeps the current rows.
                        if (error == 0 && rsp.code.equals("0000")) {
                            mMySongList = rsp.playList;
                            InitMusicList();
                        } else {
                            Toast.makeText(m_context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onException(int what, Exception paramException) {

    }


    /**
     * Row views by song index, filled by InitMusicList so refresh can update rows in place.
     */
    private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();

    /**
     * Marks the playing song by the current play model's resID, or 0 when nothing is loaded. A
     * null or empty song list leaves the previous rows on screen, because removeAllViews runs only
     * for a non-empty list.
     */
    private void InitMusicList() {
        System.out.println("InitMusicList========init");
        long playing = 0;
        if (musicPlayManager.getPlayModel() != null) {
            playing = musicPlayManager.getPlayModel().resID;
        }
        if (mMySongList != null) {

            if (mMySongList.size() != 0) {

                play_list_ll.removeAllViews();
                for (int j = 0; j < mMySongList.size(); j++) {
                    PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
                    // A null song still gets a row and a click listener, just without data.
                    if (mMySongList.get(j) != null) {
                        newMusicCtrl.SetData(mMySongList.get(j), j, playing);
                    }
                    newMusicCtrl.setOnClickListener(newsongPlay);
                    // Every row carries the whole song list as its tag, so the click handler can
                    // start playback within that list.
                    newMusicCtrl.setTag(mMySongList);
                    play_list_ll.addView(newMusicCtrl);

                    vState.put(j, newMusicCtrl);

                }
            }
            System.out.println("InitMusicList========done");
        }
    }

    View.OnClickListener newsongPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast relies on this listener being attached only to PlayList_Musics rows.
            PlayList_Musics ctrl = (PlayList_Musics) v;
            if (ctrl != null) {
                @SuppressWarnings("unchecked") List<MySong> songs = (List<MySong>) v.getTag();
                PlayUtil.playMusicInList(getActivity(), ctrl.m_currentindex, songs, true);
            }
        }

    };

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgplay:
            case R.id.imgplay_text:  // 播放所有
                // Playback of the whole playlist starts from index 0.
                PlayUtil.playAllMusic(getActivity(), 0, mMySongList);
                break;
            case R.id.linchoose:
                // Batch choosing needs a non-empty list and a HomeMainAcitivity host; the list is
                // handed over through the static Constants.mMySongList, not through the intent.
                if ((mMySongList != null && mMySongList.size() != 0)) {
                    if (m_context instanceof HomeMainAcitivity) {
                        // Returns early without opening the screen when EventHelper.isRubbish
                        // reports true for this event key.
                        if (EventHelper.isRubbish(m_context, "player_goto_plist", 700)) {
                            return;
                        }
                        Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Constants.mMySongList = mMySongList;
                        startActivity(intent);
                        m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);

                    } else {
                        AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
                    }
                }
                break;
            case R.id.ibReturnBtn:
                AppUtils.hideInputKeyboard(getActivity());
                // Removing the fragment leads to onDestroy, which unregisters the play-model
                // listener.
                getFragmentManager().beginTransaction().remove(this).commit();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化消息机制
     */
    private void initHandler() {
        // Created inside initEvents on the UI thread, so handleMessage and refresh run on the UI
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_PLAYLIST) {
                    refresh();
                }
            }
        };
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        imgplay.setOnClickListener(this);
        imgplay_text.setOnClickListener(this);
        linchoose.setOnClickListener(this);
        ibReturnBtn.setOnClickListener(this);
        ibshareBtn.setOnClickListener(this);

        musicPlayManager = MusicPlayManager.getInstance(m_context);
        playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

            @Override
            public void playModelChange(PlayModel playModel) {
                // The listener only posts a message, leaving the row updates to the handler's
                // thread.
                mHandler.sendEmptyMessage(UPDATE_PLAYLIST);

            }
        };
        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);

        initHandler();
        // The pager already shows page 0, so setCurrentItem(0) would not report a page change;
        // page 0 is therefore loaded directly, while any other page goes through onPageSelected.
        if (position == 0) {
            loadTittleBackgroundImg(0);
            getPlayListSong(0);

        } else {
            playlist_viewpager.setCurrentItem(position);
        }

    }

    @Override
    public void onDestroy() {
        // initEvents runs delayed, so the manager may not be set yet
        if (musicPlayManager != null) {
            musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
        }
        System.gc();

        super.onDestroy();
    }

    /**
     * Repaints the existing rows with the current playing resID without rebuilding them; indexes
     * with no row in vState are skipped.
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

}
