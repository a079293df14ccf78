/*
 * Shows a pager of song lists taken from the static sfList, with one title page per entry, and
 * below it the songs of the selected list, fetched by a paged search request. Selecting a page
 * resets the page counter and the song list, requests page 1, and shows a blurred background from
 * the cache or loads it. Each search response is appended to the static mMySongList, the song rows
 * are rebuilt, and the "more" control is shown or hidden. A play-model listener, registered 600 ms
 * after the view is created, posts UPDATE_PLAYLIST to mHandler so rows are refreshed with the
 * playing song's resID. sfList must be filled before this fragment is created.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.musicplayer.util.BitmapUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.QuerySingerSongResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_More;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Musics;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Tittle;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.view.GifView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingerPlayListActivity extends BaseFragment implements View.OnClickListener, OnHttpPostListener {

    /**
     * Shared static source of the pager: its size is the page count, and each entry gives the
     * title, like count, picture URL and search keyword. onDestroy replaces it with an empty list,
     * so callers must set it again before opening a new instance.
     */
    public static List<SongForm> sfList = null;
    private ViewPager playlist_viewpager;
    private LinearLayout play_list_ll;
    /**
     * Title page views by pager index. Entries are never removed; destroyItem only detaches a
     * view, so each index builds its view once.
     */
    private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();
    /**
     * Blurred backgrounds by pager index. Only successful loads are stored, so a failed image is
     * loaded again the next time its page is selected.
     */
    private HashMap<Integer, Bitmap> bgMap = new HashMap<>();
    private TextView playlist_likecount_tv;
    private QLAsyncImage asyncImage;
    private ImageView playlist_bg_img;
    private ImageView imgplay;
    private TextView imgplay_text;
    private Bitmap defaultBg;
    private Ctrl_More more;
    /**
     * One-based page number sent as pageIndex. The "more" control adds one to it, and a page
     * change sets it back to 1.
     */
    private int page = 1;
    /**
     * Holds every loaded page of the current list in order. Row indices, vState keys and the play
     * index all refer to positions in this list.
     */
    public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();
    boolean isEnd = false;
    private Handler handler;
    private View loading_default_ll;
    private View loading_faile_ll;
    private Button reloading_btn;
    private MusicPlayManager musicPlayManager;
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
    /**
     * Created in initHandler on the main thread; the play-model listener only sends
     * UPDATE_PLAYLIST through it.
     */
    private Handler mHandler;
    private static final int UPDATE_PLAYLIST = 13;

    GifView loadingdefault;
    private TextView tvTitle;
    private ImageView linchoose;
    private ImageView ibReturnBtn;
    private ImageView ibshareBtn;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before Ctrl_More and initView, which use it for views and blurring.
        m_context=getActivity();
        View view = inflater.inflate(R.layout.singger_playlist_activity, container, false);
        // Index of the list to open first. It requires arguments to be set, and defaults to 0.
        position = getArguments().getInt("position", 0);
        asyncImage = new QLAsyncImage(getActivity());
        more = new Ctrl_More(m_context);
        initView(view);
        handler = new Handler();
        // Runs 600 ms later on the main thread. An exception, for example from an empty sfList, is
        // only printed, and the title and listener stay unset.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    initEvents();
                    tvTitle.setText(sfList.get(position).songlistname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 600);
        return view;
    }

    private Activity m_context;

    private int position;

    private void initView(View view) {
        play_list_ll = (LinearLayout) view.findViewById(R.id.play_list_ll);
        playlist_bg_img = (ImageView) view.findViewById(R.id.playlist_bg_img);
        imgplay = (ImageView) view.findViewById(R.id.imgplay);
        imgplay_text = (TextView) view.findViewById(R.id.imgplay_text);
        // Fallback background, blurred with radius 80, used when a list picture fails to load.
        defaultBg = BitmapUtils.fastblur(m_context,
                BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.lottery_default_icon)), 80);
        playlist_viewpager = (ViewPager) view.findViewById(R.id.playlist_viewpager);
        // The adapter and listener are set before setCurrentItem below, so a move to another page
        // reaches onPageSelected.
        playlist_viewpager.setAdapter(new PlayListViewPagerAdapters());
        playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        linchoose = (ImageView) view.findViewById(R.id.linchoose);
        ibReturnBtn = (ImageView) view.findViewById(R.id.ibReturnBtn);
        ibshareBtn = (ImageView) view.findViewById(R.id.ibshareBtn);
        playlist_likecount_tv = (TextView) view.findViewById(R.id.playlist_likecount_tv);
        loading_default_ll = view.findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) view.findViewById(R.id.default_loading_gif);
        loadingdefault.setMovieResource(R.drawable.loading);
        loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
        reloading_btn = (Button) view.findViewById(R.id.reloading_btn);
        reloading_btn.setOnClickListener(this);
        // Selecting the item the pager already shows reports no page change, so page 0 loads its
        // background and songs here. Any other position gets them through onPageSelected.
        if (position == 0) {
            loadTittleBackgroundImg(0);
            getPlayListSong();
        } else {
            playlist_viewpager.setCurrentItem(position);
        }

        imgplay.setOnClickListener(this);
        imgplay_text.setOnClickListener(this);
        linchoose.setOnClickListener(this);
        ibReturnBtn.setOnClickListener(this);
        ibshareBtn.setOnClickListener(this);

        // Requests the next page. The response is appended to mMySongList instead of replacing it.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = page + 1;
                getPlayListSong();
            }
        });
    }

    /**
     * Shows the like count at once, then loads the picture from a worker thread. The result is
     * handled on the UI thread only while the fragment is still attached: on success the blurred
     * bitmap becomes the background and is cached, otherwise defaultBg is set as the image bitmap.
     */
    private void loadTittleBackgroundImg(final int index) {
        playlist_likecount_tv.setText(new StringBuilder().append(sfList.get(index).favorite_count).toString());
        new Thread() {
            @Override
            public void run() {
                asyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(sfList.get(index).pic_url), playlist_bg_img, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(final Bitmap bitmap, String imageUrl) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        Bitmap blurDef = BitmapUtils.fastblur(m_context, bitmap, 80);
                                        BitmapDrawable bd = new BitmapDrawable(blurDef);
                                        playlist_bg_img.setBackgroundDrawable(bd);
                                        bgMap.put(index, blurDef);
                                    } else {
                                        playlist_bg_img.setImageBitmap(defaultBg);
                                    }
                                }
                            });
                        }

                    }
                });
            }
        }.start();

    }

    /**
     * Sends the search for the list at position with the current page. The reply comes back to
     * onHttpRespondContent or onException, because this fragment is the listener. A null list name
     * shows the failure view and sends nothing.
     */
    private void getPlayListSong() {
        if (sfList.get(position).songlistname == null) {
            setStatusLoadFaile();
        } else {
            tvTitle.setText(sfList.get(position).songlistname);
            setStatusLoading();
            Map<String, String> params = new HashMap<String, String>();
            params.put("portal", Constants.PORTAL);
            // 中文需要转码2次
            try {
                // Encoding twice turns, for example, a space into "+" and then "%2B", and a "%"
                // into "%25" and then "%2525".
                params.put("keyword",
                        URLEncoder.encode(URLEncoder.encode(sfList.get(position).songlistname, "utf-8"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("type", "1");
            params.put("pageIndex", new StringBuilder().append(page).toString());
            params.put("pageSize", new StringBuilder().append(Constants.pageSize).toString());
            params.put("isProductId", "1");
            params.put("channel", Constants.CHANNELID);
            ImusicApplication.getInstance().getController().Search(params, this);
        }

    }

    /**
     * A new selection discards the previous songs and page count before fetching page 1. A cached
     * background is reused without a network load.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            position = index;
            page = 1;
            mMySongList = new ArrayList<MySong>();
            getPlayListSong();
            if (bgMap.get(index) != null) {
                playlist_likecount_tv.setText(new StringBuilder().append(sfList.get(index).favorite_count).toString());
                Bitmap bitmap = bgMap.get(index);
                if (bitmap != null) {
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    playlist_bg_img.setBackgroundDrawable(bd);
                } else {
                    playlist_bg_img.setImageBitmap(defaultBg);
                }
            } else {
                loadTittleBackgroundImg(index);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Pages come straight from sfList; each page's view is built once and then reused from
     * mainViewMaps.
     */
    class PlayListViewPagerAdapters extends PagerAdapter {

        @Override
        public int getCount() {
            return sfList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int pageIndex) {
            // The first time an index is shown, its title view is built with an empty background
            // callback and with callBack, which handles previous/next from inside the page.
            if (mainViewMaps.get(pageIndex) == null) {
                PlayList_Tittle v = new PlayList_Tittle(m_context, sfList.get(pageIndex), new PlayList_Tittle.CallBackLoadBg() {
                    @Override
                    public void refreshBg(Bitmap bg, long pos) {
                    }
                }, callBack);
                mainViewMaps.put(pageIndex, v);
            }

            View view = mainViewMaps.get(pageIndex);
            if (view != null) {
                // The cached view is attached again each time the pager brings the page back,
                // after destroyItem has detached it.
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

    }

    /**
     * Moves the pager one page back or forward within 0..size-1. The move then goes through
     * onPageSelected like a swipe. An IllegalStateException from the pager is printed and a GC is
     * requested.
     */
    private PlayList_Tittle.ViewPageCallBack callBack = new PlayList_Tittle.ViewPageCallBack() {
        @Override
        public void pre() {
            // Acts only while position still indexes sfList, for example after onDestroy has
            // emptied it.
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

    /**
     * Row views by index in mMySongList. refresh updates them in place; InitMusicList clears and
     * fills the map again.
     */
    private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();

    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Any status other than 200 shows the failure view, whatever the request.
        if (code != 200) {
            setStatusLoadFaile();
            return;
        }
        switch (what) {
            // 获取歌手歌曲：
            case HttpProtocol.CMD_SEARCH: {
                if (HttpProtocol.CMD_SEARCH == what) {
                    QuerySingerSongResponse rsp = new QuerySingerSongResponse();
                    int error = JsonParser.parse(content, rsp);
                    // Success needs both a clean parse (0) and the service code "0000"; anything
                    // else shows the toast and the failure view.
                    if (error == 0 && rsp.code.equals("0000")) {
                        if (rsp.playList == null) {
                            setStatusLoadFaile();
                            return;
                        }
                        setStatusLoadSuccess();
                        if (mMySongList == null) {
                            mMySongList = new ArrayList<MySong>();
                        }
                        // Rows for all pages loaded so far are rebuilt, not only for the new page.
                        mMySongList.addAll(rsp.playList);
                        InitMusicList();
                        // The "more" control hides on the last page. With a page size of 20 and
                        // totalNum 45, 45 % 20 is 5, so the last page is 45 / 20 + 1 = 3. With
                        // totalNum 40 the remainder is 0 and the last page is 40 / 20 = 2.
                        if (rsp.totalNum % Constants.pageSize != 0) {
                            if (page == (rsp.totalNum / Constants.pageSize) + 1) {
                                more.setVisibility(View.GONE);
                            } else {
                                more.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (rsp.totalNum % Constants.pageSize == 0) {
                                if (page == (rsp.totalNum / Constants.pageSize)) {
                                    more.setVisibility(View.GONE);
                                } else {
                                    more.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // The toast text asks the user to try again later.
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
        setStatusLoadFaile();
    }

    /**
     * Every row carries the whole song list as its tag, so playback starts at the tapped row's
     * m_currentindex within the full list.
     */
    View.OnClickListener newsongPlay = new View.OnClickListener() {
        public void onClick(View v) {
            PlayList_Musics ctrl = (PlayList_Musics) v;
            if (ctrl != null) {
                @SuppressWarnings("unchecked")
                List<MySong> songs = (List<MySong>) v.getTag();
                PlayUtil.playMusicInList(getActivity(), ctrl.m_currentindex, songs, true);
            }
        }
    };

    /**
     * songId stays 0 until initEvents has set musicPlayManager, and then only if a play model
     * exists. Nothing is rebuilt for an empty list, so rows from an earlier list stay until new
     * songs arrive.
     */
    private void InitMusicList() {
        long songId = 0;
        if (musicPlayManager != null) {
            if (musicPlayManager.getPlayModel() != null) {
                songId = musicPlayManager.getPlayModel().resID;
            }
        }

        if (mMySongList == null || mMySongList.size() == 0) {
            return;
        }
        play_list_ll.removeAllViews();
        vState.clear();
        for (int j = 0; j < mMySongList.size(); j++) {
            PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
            // A null entry still gets a clickable row, with no data set.
            if (mMySongList.get(j) != null) {
                newMusicCtrl.SetData(mMySongList.get(j), j, songId);
            }
            newMusicCtrl.setOnClickListener(newsongPlay);
            // The tag is the list object itself. A page change replaces mMySongList with a new
            // object, so old rows keep the old list.
            newMusicCtrl.setTag(mMySongList);
            play_list_ll.addView(newMusicCtrl);
            vState.put(j, newMusicCtrl);
        }
        // removeAllViews also detached "more", so it is added again last and always follows the
        // newest rows.
        play_list_ll.addView(more);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens batch selection only when the host is HomeMainAcitivity and
            // EventHelper.isRubbish returns false for "player_goto_plist" with 200L. The screen
            // gets a shallow copy in Constants.mMySongList, so later paging here does not change
            // that list.
            case R.id.linchoose: // 批量选择
                if (mMySongList == null || mMySongList.size() == 0) {
                    return;
                }
                if (m_context instanceof HomeMainAcitivity) {
                    if (!EventHelper.isRubbish(m_context, "player_goto_plist", 200L)) {
                        Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Constants.mMySongList = null;
                        Constants.mMySongList = (ArrayList<MySong>) mMySongList.clone();
                        startActivity(intent);
                        m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
                    }
                } else {
                    AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
                }
                break;
            case R.id.imgplay:
            case R.id.imgplay_text: // 播放列表所有歌曲
                // Plays every loaded song, starting from index 0.
                PlayUtil.playAllMusic(getActivity(), 0, mMySongList);
                break;
            // Sends the same request again, with the current position and page.
            case R.id.reloading_btn:
                getPlayListSong();
                break;
            case R.id.ibReturnBtn: // 返回
                AppUtils.hideInputKeyboard(getActivity());
                // Removes only this fragment; the host activity stays.
                this.getFragmentManager().beginTransaction().remove(this).commit();
                break;
        }
    }

    /**
     * Loading, failure and success each show exactly one of the three areas and hide the other
     * two.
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
     * Created from initEvents, which runs on the main thread, so refresh always runs on the main
     * thread.
     */
    private void initHandler() {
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
     * The listener only forwards changes to mHandler, which initHandler creates right after
     * registration. Both run on the main thread, 600 ms after createView.
     */
    private void initEvents() {
        musicPlayManager = MusicPlayManager.getInstance(m_context);
        playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
            @Override
            public void playModelChange(PlayModel playModel) {
                mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
            }
        };
        // 监听播放列表
        musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
        initHandler();
    }

    @Override
    public void onDestroy() {
        // The static lists are replaced with empty ones, so a later instance starts with no songs.
        // The listener is removed only if initEvents ran and set the manager.
        sfList = null;
        mMySongList = null;
        sfList = new ArrayList<SongForm>();
        mMySongList = new ArrayList<MySong>();
        if (musicPlayManager != null) {
            musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Updates existing rows in place with the current resID instead of rebuilding them. It assumes
     * vState indices still match mMySongList, as set by the last InitMusicList. musicPlayManager
     * is set here because only messages from its listener lead to this call.
     */
    private void refresh() {
        long songId = 0;
        if (musicPlayManager.getPlayModel() != null) {
            songId = musicPlayManager.getPlayModel().resID;
        }

        if (mMySongList == null || mMySongList.size() == 0) {
            return;
        }
        for (int j = 0; j < mMySongList.size(); j++) {
            if (vState.get(j) != null) {
                vState.get(j).fresh(mMySongList.get(j), songId);
            }
        }
    }
}
