/*
 * Lets the user filter the locally stored songs by a typed query and play from the filtered list.
 * The first view creation and every edit in the search box ask the music-info loader for the full
 * song list again, passing dataHandler as the callback. The handler converts the result to play
 * models and drops songs that do not match. It then switches between the list and an empty-state
 * view, and either builds the adapter once or refreshes it. A play-model listener, registered in
 * createView and removed in onDestroyView, redraws the rows when the current song changes.
 */
package com.fenberen.musicplayer.ui.my.localmusic.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.ui.my.LocalMusicAdapter;
import com.fenberen.musicplayer.util.PlayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地音乐搜索界面
 */
public class LocalSearchResultFragment extends BaseFragment {
    private QLXListView mListView;
    private Context context;
    private LinearLayout baseNothingView;
    private View nothingView;
    private View root;
    private LocalMusicAdapter adapter;
    private AutoCompleteTextView et;
    private LayoutInflater inflater;
    private List<PlayModel> songList;
    private List<String> charList;
    /**
     * Starts empty so the first load shows every song, since search() returns early on an empty
     * query.
     */
    private String searchStr = "";
    //歌曲切换监听
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

        // Posts the redraw to the main thread, since adapter changes must happen on the UI thread;
        // it is skipped until an adapter has been attached to the list.
        @Override
        public void playModelChange(PlayModel mPlayModel) {
            if (mListView != null && mListView.getAdapter() != null) {
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        adapter.notifyDataSetChanged();
                        super.handleMessage(msg);
                    }
                }.sendEmptyMessage(0);
            }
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
        root = inflater.inflate(R.layout.search_result_main, container, false);

        context = getActivity();
        // Paired with the removal in onDestroyView, so each created view registers the listener
        // once and releases it when the view goes away.
        MusicPlayManager.getInstance(context).addPlayModelChangeListener(playModelChangeListener);
        mListView = (QLXListView) root.findViewById(R.id.listview_song);
        // Paging and pull-to-refresh are off, so the whole filtered list is shown at once.
        mListView.setPullLoadEnable(false, true);
        mListView.setPullRefreshEnable(false);
        mListView.setDividerHeight(0);
        baseNothingView = (LinearLayout) root.findViewById(R.id.key_listview);
        // The container itself stays visible; showing or hiding happens between the list and the
        // nothingView child added to it.
        baseNothingView.setVisibility(View.VISIBLE);
        initNothingView(baseNothingView);
        // Hides the static search label so the editable field below takes its place.
        root.findViewById(R.id.search_input_txt).setVisibility(View.GONE);
        root.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only removes this fragment through a new transaction.
                getFragmentManager().beginTransaction().remove(LocalSearchResultFragment.this).commit();
            }
        });
        et = (AutoCompleteTextView) root.findViewById(R.id.search_input_et);
        et.setHint("歌曲名/歌手名");
        et.setVisibility(View.VISIBLE);
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Fetched once when the listener is created, so getActivity() must be non-null at that
            // point.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Each change triggers a full reload and re-filter, so typing "ab" one character at a
            // time performs two loads.
            public void afterTextChanged(Editable s) {
                if (s.toString() != null) {
                    searchStr = s.toString();
                    initData();
                }
            }
        });
        initData();
        return root;
    }

    @Override
    public void onDestroyView() {
        MusicPlayManager.getInstance(context).removePlayModelChangeListener(playModelChangeListener);
        super.onDestroyView();
    }

    /**
     * Results are delivered to dataHandler rather than returned, so all UI updates happen in its
     * handleMessage.
     */
    void initData() {
        MusicInfoManager.getAllMusicInfo(context, false, dataHandler);
    }

    private Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The list is rebuilt from the loaded data on every message, so earlier filtering
            // never accumulates; search() then trims this fresh list in place.
            songList = MusicInfoManager.musicInfoListToPlayModelList((List) msg.obj);
            search();
            if (songList != null) {
                if (songList.size() == 0) {
                    // Visibility checks make the swap run only when the state changes, e.g. two
                    // empty results in a row leave the views untouched.
                    if (nothingView.getVisibility() != LinearLayout.VISIBLE) {
                        baseNothingView.setGravity(Gravity.CENTER);
                        mListView.setVisibility(View.GONE);
                        nothingView.setVisibility(LinearLayout.VISIBLE);
                    }
                } else {
                    if (mListView.getVisibility() != View.VISIBLE) {
                        baseNothingView.setGravity(Gravity.CENTER_HORIZONTAL);
                        nothingView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }
                if (adapter == null) {
                    // The adapter is created once; later results go through setData and
                    // notifyDataSetChanged, so the list keeps the same adapter and click listener.
                    adapter = new LocalMusicAdapter(getActivity(), 1);
                    adapter.setData(songList);
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Copies the currently shown songList so the player gets its own list,
                            // and the row id is used as the index into that copy.
                            List<PlayModel> mplayModels = new ArrayList<PlayModel>();
                            mplayModels.addAll(songList);
                            PlayUtil.playMusicInListbyPlayModels(getActivity(), (int) id, mplayModels, true);
                        }
                    });
                } else {
                    adapter.setData(songList, charList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Builds one index letter per song: the upper-cased first pinyin character if it is A to Z,
     * otherwise "#"; e.g. pinyin "zhou" gives "Z" and "1abc" gives "#".
     */
    private List<String> initPinyin() {
        List<String> pyList = new ArrayList<String>();
        for (PlayModel info : songList) {
            String pinyin = info.pinYin;

            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                pyList.add(sortString.toUpperCase());
            } else {
                pyList.add("#");
            }
        }
        return pyList;
    }

    private void search() {
        if (songList == null)
            return;
        // An empty query keeps every loaded song.
        if (TextUtils.isEmpty(searchStr))
            return;
        // Removal goes through the iterator, because removing through the list inside a for-each
        // loop would throw ConcurrentModificationException.
        Iterator<PlayModel> iterator = songList.iterator();
        while (iterator.hasNext()){
            PlayModel info = iterator.next();
            try {
                String str1 = info.musicName;
                String str2 = info.songerName;
                // Whitespace is stripped from the query and from the names alike, so "a b" and "ab"
                // both match "a b".
                String oldStr = searchStr.toLowerCase().replaceAll("\\s*", "");
                // A song stays if the query is a substring of either the title or the singer name
                // after lower-casing; e.g. query "Jay" keeps the singer "jay chou".
                if (!str1.toLowerCase().replaceAll("\\s*", "").contains(oldStr)
                        && !str2.toLowerCase().replaceAll("\\s*", "").contains(oldStr)) {
                    iterator.remove();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initNothingView(LinearLayout baseNothingView) {
        // Inflated without a parent, then added to the container and kept hidden until a result
        // comes back empty.
        nothingView = LayoutInflater.from(context).inflate(R.layout.nothing_layout, null);
        nothingView.setVisibility(View.GONE);
        baseNothingView.addView(nothingView);
    }
}
