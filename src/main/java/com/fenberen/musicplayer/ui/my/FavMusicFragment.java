/*
 * Lists the user's favourite songs from the server and plays them on a tap, or plays them all from
 * the first song. createView stores the context and user, looks up the views, starts the request
 * and registers a play listener that redraws the list when the playing track changes; onDestroy
 * unregisters it. The response is parsed into songList, which the one LocalMusicAdapter shows,
 * while three layouts switch between loading, failure and the list. Other screens edit the list
 * through the static updateUiHandler, and the reload button or musicDataChanged repeats the
 * request.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName : FavMusicFragment 我喜欢歌曲
 *
 */
public class FavMusicFragment extends BaseFragment implements ILocalFragmentBase, View.OnClickListener {
    /**
     * mContext  上下文对象 mView 加载的界面视图
     */
    private Context mContext;
    private View mView;
    /**
     * songListView 歌曲列表   showLayout 列表外层的layout，随加载状态显示或隐藏
     */
    private ListView songListView;
    private View showLayout;
    private LocalMusicAdapter adapter;
    private ImageView editBtn;
    private TextView randomTextView;
    private int limit = 10;
    /**
     * The adapter, the tap handlers and updateUiHandler all share this list. Each load and each
     * what 1 message replaces it, so the handlers read the field when they run instead of keeping
     * a reference.
     */
    private List<PlayModel> songList;

    private View loading_default_ll; //默认加载中
    private View loading_faile_ll; //加载失败

    GifView loadingdefault;
    private Button reloading_btn;//重新加载按钮
    private ZXUser user;
    /**
     * The redraw is posted to the main looper, so it runs on the UI thread whatever thread calls
     * playModelChange; it is skipped while the list view has no adapter.
     */
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

        @Override
        public void playModelChange(PlayModel playModel) {
            if (songListView != null && songListView.getAdapter() != null) {
                new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(Message msg) {
                        ((BaseAdapter) songListView.getAdapter()).notifyDataSetChanged();

                        super.handleMessage(msg);
                    }

                }.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Static, so it holds the handler of the instance that ran initViews most recently. what 0
     * removes msg.obj from songList by equals, and what 1 replaces songList with msg.obj; both are
     * ignored until the adapter exists.
     */
    public static Handler updateUiHandler; //更新当前页面Handler；

    /**
     * Rebinds the adapter with the current songList each time the fragment starts, but only after
     * a load has created the adapter.
     */
    public void onStart() {
        if (songList != null && adapter != null) {
            adapter.setData(songList);
            songListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * Requests all favourites in one call, with startNum 0 and maxNum 10000 and no paging; without
     * a user it sends an empty mdn.
     */
    private void initDatas() {
        setStatusLoading();
        Map<String,String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        params.put("mdn",user==null?"":user.getPhone());
        params.put("startNum","0");
        params.put("maxNum","10000");
        ImusicApplication.getInstance().getController().FavMusic(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                try {
                    // On success the list is rebuilt. A failure with code "0001" shows the
                    // unchanged list and toasts desc, any other non-empty failure shows the reload
                    // screen, and a null or empty body changes nothing, so the loading layout
                    // stays.
                    if (JsonParser.isSuccessResult(content)) {
                        setStatusLoadSuccess();
                        JSONArray ansList = new JSONObject(content).getJSONArray("userCollectItem");
                        if(ansList != null) {
                            // songList starts empty on each load, so a reload through
                            // reloading_btn or musicDataChanged shows each item once.
                            songList = new ArrayList<PlayModel>();
                            for(int i=0;i<ansList.length();i++){
                                PlayModel model = new PlayModel();

                                // Each field is read from a new parse of the item's string form;
                                // an empty mdmcMusicId gives resID 0, and "123" gives 123. A
                                // missing key makes getString throw, which skips the adapter
                                // update for this load.
                                String id = new JSONObject(ansList.get(i).toString()).getString("mdmcMusicId");
                                model.resID = id!= null&&!"".equals(id) ? Long.parseLong(id):0;
                                model.type = 1;
                                model.contentId = new JSONObject(ansList.get(i).toString()).getString("contentId");
                                model.musicName = new JSONObject(ansList.get(i).toString()).getString("song");
                                model.songerName = new JSONObject(ansList.get(i).toString()).getString("singerName");
                                model.musicType = 0;
                                model.isPlaying = false;
                                songList.add(model);
                            }
                            // An empty first result binds nothing, so the adapter and click
                            // listener wait for the first non-empty load; until then
                            // updateUiHandler and onStart do nothing.
                            if (songList.size() > 0 || adapter != null) {
                                // The adapter and the click listener are created once; later loads
                                // only refresh the existing adapter, also with an empty list.
                                if (adapter == null) {
                                    adapter = new LocalMusicAdapter(getActivity(),2);
                                    adapter.setData(songList);
                                    songListView.setAdapter(adapter);

                                    songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View view,
                                                                int position, long id)
                                        {
                                            // Marks only the tapped row as playing (position 2 of
                                            // 4 gives false, false, true, false), then passes
                                            // PlayUtil a new list with the same items, so a later
                                            // replacement of songList or removal from it does not
                                            // change that list.
                                            for(int i = 0; i<songList.size();i++){
                                                songList.get(i).isPlaying = (i==position)?true:false;
                                            }
                                            List<PlayModel> list = new ArrayList<PlayModel>();
                                            list.addAll(songList);
                                            PlayUtil.playMusicInListbyPlayModels(getActivity(), position, list, true);

                                        }
                                    });
                                } else {
                                    adapter.setData(songList);
                                    adapter.notifyDataSetChanged();

                                }
                            }
                        }
                    } else if (content != null && !content.equals("")) {
                        if(new JSONObject(content).getString("code").equals("0001")){
                            setStatusLoadSuccess();
                            toastHandler.obtainMessage(0, new JSONObject(content).getString("desc")).sendToTarget();
                        }else {
                            setStatusLoadFaile();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int what, Exception e) {
                setStatusLoadFaile();
            }
        });
    }

    /**
     * Shows server messages from the response callback on the looper of the thread that creates
     * the fragment.
     */
    private Handler toastHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            AppUtils.showToast(mContext, msg.obj.toString());
        }
    };

    /**
     * Every lookup depends on mView, which createView inflates first; the setStatus methods later
     * rely on these fields being set.
     */
    void initViews() {

        if (mView != null) {
            randomTextView = (TextView) mView.findViewById(R.id.random_textview);
            editBtn = (ImageView) mView.findViewById(R.id.edit);
            editBtn.setVisibility(View.GONE);
            songListView = (ListView) mView.findViewById(R.id.local_song_listview);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songListView.getLayoutParams();
            params.rightMargin = 0;
            showLayout = mView.findViewById(R.id.home_song_listview_layout);
            randomTextView.setOnClickListener(this);

            //加载中的页面逻辑
            loading_default_ll = mView.findViewById(R.id.loading_default_ll);
            loadingdefault = (GifView) mView.findViewById(R.id.default_loading_gif);
            loadingdefault.setMovieResource(R.drawable.loading);

            //加载失败的页面逻辑
            loading_faile_ll = mView.findViewById(R.id.loading_faile_ll);
            reloading_btn = (Button) mView.findViewById(R.id.reloading_btn);
            reloading_btn.setOnClickListener(this);
        }
        // Uses the calling thread's looper, the one createView runs on, and replaces any handler
        // left by an earlier instance.
        updateUiHandler = new Handler(Looper.myLooper()) {
            public void handleMessage(android.os.Message msg) {
                if(adapter != null) {
                    switch (msg.what) {
                        case 0:
                            PlayModel pm = (PlayModel) msg.obj;
                            // remove matches by PlayModel equality, so the sender must pass an
                            // object equal to an entry in songList or nothing is removed.
                            songList.remove(pm);
                            adapter.setData(songList);
                            adapter.notifyDataSetChanged();
                            break;
                        case 1://刷新音频列表
                            songList = (List<PlayModel>) msg.obj;
                            adapter.setData(songList);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * 初始化加载中的页面
     */
    private void setStatusLoading() {
        // After any of the three setters exactly one of the loading, failure and list layouts is
        // visible; initDatas calls this one at the start of every request.
        loading_default_ll.setVisibility(View.VISIBLE);
        loading_faile_ll.setVisibility(View.GONE);
        showLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化加载失败的页面
     */
    private void setStatusLoadFaile() {
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化加载结束的页面
     */
    private void setStatusLoadSuccess() {
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same mContext that createView used to register the listener.
        MusicPlayManager.getInstance(mContext).removePlayModelChangeListener(playModelChangeListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reloading_btn:
                initDatas();
                break;
            case R.id.random_textview:
                // Plays the whole list from its first song: item 0 is marked playing and the rest
                // are cleared, on the same PlayModel objects the adapter shows.
                List<PlayModel> list = new ArrayList<PlayModel>();
                list.addAll(songList);
                if (list != null && list.size() > 0)
                {
                    for(int i=0;i<list.size();i++){
                        if(i==0){
                            list.get(i).isPlaying = true;
                        }else{
                            list.get(i).isPlaying = false;
                        }
                    }
                    MusicPlayManager.getInstance(getActivity()).play(list);
                }

                break;
        }
    }

    @Override
    public void musicDataChanged() {
        // Repeats the server request, which shows the loading layout again until the response
        // arrives.
        initDatas();
    }


    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
        titlebar.setTitle("我喜欢");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is logged and mView is still returned, even if the views, the
        // request or the listener were not set up.
        try {
            Constants.um_column_name = "我的_喜欢";
            mContext = getActivity();
            mView = inflater.inflate(R.layout.my_local_music_song, null);
            user = ZXUserUtil.getLastUser();
            // Starts empty so the reload button and random play have a list even before the first
            // response arrives.
            songList = new ArrayList<PlayModel>();
            initViews();
            initDatas();
            MusicPlayManager.getInstance(mContext).addPlayModelChangeListener(playModelChangeListener);

        } catch (Exception e) {
           Log.e("FavMusicFragment",e.getMessage());
        }
        return mView;
    }
}
