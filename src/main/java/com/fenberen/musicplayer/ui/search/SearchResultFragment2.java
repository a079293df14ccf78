/*
 * Lets the user type a keyword, suggests up to five hot words while they type, runs a paged song
 * search, and adds the ticked songs to a playlist. Typing calls searchHotwords, whose response
 * fills result_about_a and posts uiHandler message 1 to draw the suggestion rows. The keyboard
 * search action, a suggestion tap or a history tap sets songPage to 1 and searchKey, then calls
 * getSearch, which fills songList with PlayModel rows that MyAdapter shows with tick icons. The
 * ticked positions live in selectIndexList, and load-more raises songPage and appends the next
 * page. The OK button sends the ticked songs' contentIds that are not already in contentIDs to
 * playlist_id, so setContentIDs and setAlbumId must be called before it is pressed.
 */
package com.fenberen.musicplayer.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.listview.QLXListView.IXListViewListener;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.manager.SearchHistoryManager;
import com.fenberen.musicplayer.model.SearchHistoryModel;
import com.fenberen.musicplayer.model.SearchSong;
import com.fenberen.musicplayer.ui.my.MyPlayListFragment;
import com.fenberen.musicplayer.ui.my.MyPlaylistDetailFragment;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlaylistUtil;
import com.fenberen.musicplayer.view.GifView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one search session: the current keyword and page, the results gathered so far, and the
 * positions the user has ticked.
 */
public class SearchResultFragment2 extends BaseFragment implements OnClickListener {
    /**
     * Sent as pageSize on every search request.
     */
    private static final int PAGE_SIZE = 20;
    public static final String SEARCH_KEY_EXTRAL = "SEARCH_KEY";
    private QLXListView mListView;
    private ImageView mClear;
    /**
     * Rows of the current search. Page 1 clears it and later pages append to it. The adapter is
     * handed this same list, so the positions in selectIndexList index into it.
     */
    private List<PlayModel> songList = new ArrayList<PlayModel>();
    private MyAdapter songAdapter;
    private View loading_default_ll;
    GifView loadingdefault;
    private View searchNull;
    private View root;
    /**
     * Hot-word suggestions from the latest suggestion response. searchHotwords fills it and
     * uiHandler message 1 draws it as tappable rows.
     */
    private List<String> result_about_a;
    /**
     * historyListview and songLayout are both looked up from R.id.song_list, so clearing
     * songLayout also clears the history rows.
     */
    private LinearLayout wordListview, songLayout, historyListview;
    String dialogProcess = null;
    private AutoCompleteTextView searchInput;
    /**
     * Set just before code fills the input from a tapped suggestion or history row, so
     * afterTextChanged skips one suggestion request for that text. The next non-empty text change
     * resets it.
     */
    private boolean isItemClick = false;
    private Context context;

    /**
     * IDs already in the target playlist. The OK handler skips any ticked song whose contentId
     * occurs in this string, checked with a plain substring search.
     */
    public void setContentIDs(String contentIDs) {
        this.contentIDs = contentIDs;
    }

    /**
     * Stored as playlist_id, the playlist the OK button adds songs to. It stays -1 if this is
     * never called.
     */
    public void setAlbumId(int albumId) {
        this.playlist_id = albumId;
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {
        titlebar.setTitle("搜索");
    }

    /**
     * Wires every view and listener each time the view is created. The play-model listener added
     * here is removed in onDestroy, and the history helper is built only on the first call because
     * it is kept in a field.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.search_result_main, container, false);
        context = getActivity();
        search_btn_ok = (Button) root
                .findViewById(R.id.search_main_bottom_okbtn);
        search_btn_ok.setVisibility(View.VISIBLE);
        search_btn_ok.setOnClickListener(this);
        searchNull = root.findViewById(R.id.search_null);
        loading_default_ll = root.findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) root
                .findViewById(R.id.default_loading_gif);
        loadingdefault.setMovieResource(R.drawable.loading);
        loading_default_ll.setVisibility(View.GONE);
        mClear = (ImageView) root.findViewById(R.id.search_clear);
        mClear.setOnClickListener(this);
        // The static text version of the search box is hidden and the editable input below is
        // shown instead.
        root.findViewById(R.id.search_input_txt).setVisibility(View.GONE);

        root.findViewById(R.id.back).setOnClickListener(this);

        searchInput = (AutoCompleteTextView) root
                .findViewById(R.id.search_input_et);
        searchInput.setVisibility(View.VISIBLE);
        wordListview = (LinearLayout) root.findViewById(R.id.key_listview);
        historyListview = (LinearLayout) root.findViewById(R.id.song_list);
        result_about_a = new ArrayList<String>();
        MusicPlayManager.getInstance(getActivity()).addPlayModelChangeListener(playModelChangeListener);

        searchInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard search action with non-blank text starts a search. Returning
                // false lets the editor's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchInput.getText().toString().trim().equals("")) {
                        ((InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(searchInput
                                        .getWindowToken(), 0);
                        // A new keyword always restarts at page 1, so getSearch clears the old
                        // results and ticks before loading.
                        songPage = 1;
                        searchKey = searchInput.getText().toString();
                        getSearch(SEARCH_ALL_TYPE, searchKey);
                        // The keyword is saved to history with type 1. If SearchFragment's handler
                        // is set, it gets a message so its history list can refresh.
                        SearchHistoryManager.getInstance(getActivity())
                                .addSearchHistory(1,
                                        searchInput.getText().toString());
                        if (SearchFragment.updateHistory != null) {
                            SearchFragment.updateHistory.sendEmptyMessage(0);
                        }
                    }
                }
                return false;
            }
        });

        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            // Fetched once when the listener is created and reused on every focus change.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text shows the clear button. Text typed by the user also fetches
                // suggestions, hides the results and drops all ticks.
                if (s.toString().trim().length() > 0) {
                    mClear.setVisibility(View.VISIBLE);
                    if (!isItemClick) {
                        searchHotwords(s.toString());
                        wordListview.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        selectIndexList.clear();
                    }
                    isItemClick = false;
                } else {
                    mClear.setVisibility(View.GONE);
                }
            }
        });
        // Focus goes to the input as soon as the view is created.
        searchInput.setFocusable(true);
        searchInput.requestFocus();

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        songLayout = (LinearLayout) root.findViewById(R.id.song_list);
        mListView = (QLXListView) root.findViewById(R.id.listview_song);
        // Pull-to-refresh is off and load-more is on. getSearch turns load-more off once totalNum
        // results are held.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        songAdapter = new MyAdapter(getActivity());
        mListView.setAdapter(songAdapter);
        mListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Each load-more asks for the next page using the saved searchKey, not the current
                // input text. Edits made without submitting therefore do not change the paged
                // query.
                songPage++;
                getSearch(SEARCH_ALL_TYPE, searchKey);
            }
        });
        // history survives view re-creation. Its constructor reads up to five saved keywords into
        // historyListview, which must already be assigned above.
        if (history == null) {
            history = new SearchHistory();
        }
        return root;
    }

    /**
     * Ends both list spinners. It is called after every search response, success or failure.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Hides the keyboard before the fragment pauses, so it does not stay over the next screen.
     */
    @Override
    public void onPause() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }

    /**
     * Defaults: no known playlist contents and no target playlist.
     */
    private String contentIDs = "";
    private int playlist_id = -1;

    /**
     * Hides only the loading spinner. Both the success and the error callbacks of getSearch call
     * it.
     */
    private void setStatusLoadFaile() {
        loading_default_ll.setVisibility(View.GONE);
    }

    /**
     * Shows the suggestion rows in place of the history rows.
     */
    private void setShowWordView() {
        wordListview.setVisibility(View.VISIBLE);
        historyListview.setVisibility(View.GONE);
    }

    /**
     * Requests one page of results for keyword, using songPage as the page number. On page 1 it
     * empties songList, the visible list and the ticks and shows the spinner; later pages append.
     * Callers set songPage and searchKey before calling.
     */
    private void getSearch(final String type, final String keyword) {
        wordListview.setVisibility(View.GONE);
        historyListview.setVisibility(View.GONE);
        if (songList == null) {
            loading_default_ll.setVisibility(View.VISIBLE);
            songList = new ArrayList<PlayModel>();
        }
        // Clearing and notifying before the request keeps old rows from showing while page 1
        // loads.
        if (songPage == 1) {
            songList.clear();
            songAdapter.notifyDataSetChanged();
            loading_default_ll.setVisibility(View.VISIBLE);
        }
        // Ticks are positions in songList, so they are cleared whenever songList restarts.
        if(songPage == 1){
            selectIndexList.clear();
        }

        // 设置参数请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        // the keyword is URL-encoded twice
        params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
        params.put("type", type);
        // For example, the third load-more after a new search sends pageIndex 4.
        params.put("pageIndex", "" + songPage);
        params.put("pageSize", PAGE_SIZE + "");
        params.put("isProductId", "1");
        // 设置应用渠道号
        params.put("channel", Constants.CHANNELID);
        ImusicApplication.getInstance().getController().Search(params, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int what, int code,
                                             String content) {
                // The spinner and list footer are reset first, so they clear even when the parsing
                // below throws.
                setStatusLoadFaile();
                onLoad();
                try {
                    // Results are read only from a success response whose qryMusicItemList is not
                    // null. Otherwise songList keeps what it had and only showNull runs.
                    if (JsonParser.isSuccessResult(content)) {
                        JSONObject json1 = new JSONObject(content);
                        if (!json1.isNull("qryMusicItemList")) {
                            JSONArray ansList = new JSONObject(content)
                                    .getJSONArray("qryMusicItemList");
                            if (ansList != null) {
                                wordListview.setVisibility(View.GONE);
                                for (int i = 0; i < ansList.length(); i++) {
                                    JSONObject json = new JSONObject(ansList
                                            .get(i).toString());
                                    SearchSong ss = new SearchSong();
                                    // singer and title may carry HTML markup or entities, and
                                    // Html.fromHtml turns them into plain text. title is read with
                                    // getString, so an item lacking it throws JSONException and
                                    // ends the loop, keeping the items added before it.
                                    if (!json.isNull("singer")) {
                                        ss.setSinger(Html.fromHtml(json.getString("singer")).toString());
                                    }
                                    ss.setTitle(Html.fromHtml(json
                                            .getString("title")).toString());

                                    if (!json.isNull("id")) {
                                        ss.setId(json.getString("id"));
                                    }
                                    if (!json.isNull("quanQuId")) {
                                        ss.setMdmcId(json.getString("quanQuId"));
                                    }

                                    // When cmsBizMusicList has entries, its first entry overrides
                                    // the id and mdmcId read above and supplies mdmcMusicId. A
                                    // blank mdmcId or mdmcMusicId becomes "-1", so mdmcId "" is
                                    // stored as "-1".
                                    if (!json.isNull("cmsBizMusicList")) {
                                        JSONArray ansList1 = json.getJSONArray("cmsBizMusicList");
                                        if (ansList1 != null && ansList1.length() > 0) {
                                            JSONObject jsonx = new JSONObject(ansList1.get(0).toString());
                                            ss.setId(jsonx.getString("contentId"));
                                            ss.setMdmcId(jsonx.getString("mdmcId") != null && !"".equals(jsonx.getString("mdmcId")) ? jsonx.getString("mdmcId") : "-1");
                                            ss.setMdmcMusicId(jsonx.getString("mdmcMusicId") != null && !"".equals(jsonx.getString("mdmcMusicId")) ? jsonx.getString("mdmcMusicId") : "-1");
                                        }
                                    }
                                    ss.setHasHQ(json.optString("hasHQ"));

                                    System.out.println("===========contentId=" + ss.getId() + "====mdmcId=" + ss.getMdmcId());
                                    PlayModel playModel = new PlayModel();
                                    // resID is set only when mdmcMusicId is present and not the
                                    // text "null". For example, the default "-1" gives resID -1,
                                    // while an absent value leaves resID at PlayModel's default.
                                    if(ss != null && ss.getMdmcMusicId() != null && !ss.getMdmcMusicId().equals("") && !ss.getMdmcMusicId().equals("null")) {
                                        playModel.resID = Long.parseLong(ss.getMdmcMusicId());
                                    }
                                    // Each row is built as type 1, musicType 0 and not playing.
                                    // contentId comes from the final id and coloringID from
                                    // mdmcId.
                                    playModel.type = 1;
                                    playModel.contentId = ss.getId();
                                    playModel.hasHQ = ss.getHasHQ();
                                    playModel.musicName = ss.getTitle();
                                    playModel.songerName = ss.getSinger();
                                    playModel.musicType = 0;
                                    playModel.isPlaying = false;
                                    playModel.coloringID = ss.getMdmcId();
                                    songList.add(playModel);
                                }
                            }
                            // The adapter holds a reference to songList itself, so rows appended
                            // by later pages show after the notify.
                            songAdapter.setData(songList);
                            songAdapter.notifyDataSetChanged();
                            if (songList.size() > 0) {
                                mListView.setVisibility(View.VISIBLE);
                                // Load-more is turned off once totalNum is reached. For example,
                                // with totalNum 45 and a page size of 20, page 2 holds 40 rows
                                // (still on), and page 3 brings 45 rows and turns it off.
                                if (!json1.isNull("totalNum") && json1.getInt("totalNum") <= songList.size()) {
                                    mListView.setPullLoadEnable(false, true);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                            } else {
                                // songList can be empty here only when the first page returned no
                                // items. uiHandler message 0 shows the toast.
                                uiHandler.obtainMessage(0, "无歌曲信息").sendToTarget();
                                mListView.setVisibility(View.GONE);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every success response, so the empty placeholder matches songList
                // whether or not parsing succeeded.
                showNull();
            }

            @Override
            public void onException(int what, Exception e) {
                // A failed request keeps whatever results were already loaded. Only the toast, the
                // spinner reset and the placeholder update happen.
                uiHandler.obtainMessage(0, "数据加载失败").sendToTarget();
                setStatusLoadFaile();
                onLoad();
                showNull();
            }
        });
    }

    /**
     * Shows the no-results view exactly when songList is empty.
     */
    private void showNull() {
        if (songList.size() == 0) {
            searchNull.setVisibility(View.VISIBLE);
        } else {
            searchNull.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for at most five suggestions for the typed text, encoded the same way as getSearch. The
     * response replaces result_about_a and posts message 1, so the rows are rebuilt on uiHandler's
     * looper thread.
     */
    private void searchHotwords(final String keyword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
        params.put("type", SEARCH_ALL_TYPE);
        params.put("returnCount", String.valueOf(5));
        ImusicApplication.getInstance().getController().searchHotWords(params, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int what, int code, String content) {
                try {
                    if (JsonParser.isSuccessResult(content)) {

                        if (!new JSONObject(content).isNull("qryHotWordsItemList")) {
                            JSONArray ansList = new JSONObject(content).getJSONArray(
                                    "qryHotWordsItemList");
                            result_about_a.clear();
                            for (int i = 0; i < ansList.length(); i++) {
                                JSONObject json = new JSONObject(ansList.get(i)
                                        .toString());
                                result_about_a.add(json.getString("hotword"));
                            }
                            // A success with a list clears the rows under R.id.song_list, which
                            // are the history rows, and shows the suggestion area.
                            songLayout.removeAllViews();
                            setShowWordView();
                            uiHandler.sendEmptyMessage(1);
                        } else {
                            // A success without a list empties the suggestions, and message 1 then
                            // clears their rows.
                            result_about_a.clear();
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the previous suggestions stay on screen.
            @Override
            public void onException(int what, Exception e) {
            }
        });

    }

    /**
     * Message 0 shows msg.obj as a toast. Message 1 rebuilds the suggestion rows from
     * result_about_a.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    AppUtils.showToast(
                            getActivity(),
                            msg.obj.toString());
                    break;
                case 1:
                    // doFinish acts as a busy flag: while it is false, another message 1 is
                    // skipped. It is set back only after the rows are rebuilt.
                    if (doFinish) {
                        doFinish = false;
                        if (result_about_a != null) {
                            wordListview.removeAllViews();
                            // getActivity returns null once the fragment is detached, and then the
                            // rows stay cleared.
                            if (getActivity() != null) {
                                for (int i = 0; i < result_about_a.size(); i++) {
                                    LayoutInflater mLayoutInflater = LayoutInflater
                                            .from(getActivity());
                                    View convertView = mLayoutInflater.inflate(
                                            R.layout.text_just, null);
                                    TextView name = (TextView) convertView.findViewById(R.id.text);
                                    name.setText(result_about_a.get(i));
                                    wordListview.addView(convertView);
                                    // The row's tag holds its word, so the click code reads the
                                    // word back from the tapped view.
                                    convertView.setTag(result_about_a.get(i));
                                    convertView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Set before setText so the text watcher does not
                                            // fetch suggestions for the chosen word. The remaining
                                            // steps match the keyboard search action.
                                            isItemClick = true;
                                            String title = v.getTag().toString();
                                            searchInput.setText(title);
                                            searchInput.setSelection(title.length());
                                            songPage = 1;
                                            searchKey = title;
                                            getSearch(SEARCH_ALL_TYPE, title);
                                            SearchHistoryManager.getInstance(getActivity()).addSearchHistory(1, title);
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                                            if (SearchFragment.updateHistory != null) {
                                                SearchFragment.updateHistory.sendEmptyMessage(0);
                                            }
                                        }
                                    });
                                }
                            }
                            doFinish = true;
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Page to request next; 1 means a fresh search.
     */
    private int songPage = 1;
    private SearchHistory history;
    private String searchKey = "";
    /**
     * Search type sent for both results and suggestions.
     */
    private final String SEARCH_ALL_TYPE = "1";

    private Button search_btn_ok;

    /**
     * Fills a SongHolder with the child views of a song row layout.
     */
    void getHolder(View view, SongHolder holder) {
        holder.songName = (TextView) view.findViewById(R.id.song_name);
        holder.singer = (TextView) view.findViewById(R.id.singer_name);
        holder.more = (ImageView) view.findViewById(R.id.more);
        holder.is_hq_img = (ImageView) view.findViewById(R.id.is_hq_img);
        holder.music_playingicon = (GifView) view
                .findViewById(R.id.music_playingicon);
    }

    class SongHolder {
        public TextView songName;
        public TextView singer;
        public ImageView more;
        public GifView music_playingicon;
        public ImageView is_hq_img;
    }

    /**
     * Fills a TextHolder from a one-line text row.
     */
    void getHolder(View view, TextHolder holder) {
        holder.name = (TextView) view.findViewById(R.id.text);
    }

    class TextHolder {
        public TextView name;
    }

    /**
     * Maps each SearchSong to a SongForm: the singer picture, a numeric resid from getId, and the
     * singer name as songlistname. Integer.parseInt throws NumberFormatException on a non-numeric
     * id.
     */
    List<SongForm> parseToSongformList(List<SearchSong> singers) {
        List<SongForm> sfList = new ArrayList<SongForm>();
        for (SearchSong singer : singers) {
            SongForm songForm = new SongForm();
            songForm.pic_url = singer.getSingerPic();
            songForm.resid = Integer.parseInt(singer.getId());
            songForm.songlistname = singer.getSinger();
            sfList.add(songForm);
        }
        return sfList;
    }

    /**
     * Handles back, clear and OK. Back removes this fragment. Clear empties the input, which hides
     * the clear button through the text watcher.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getFragmentManager().beginTransaction().remove(this).commit();
                break;

            case R.id.search_clear:
                searchInput.setText("");
                break;
            case R.id.search_main_bottom_okbtn:
                // Builds a comma-prefixed list of the ticked songs' contentIds that are not
                // already in contentIDs. For example, ticks at 0 and 2 with ids A and C give
                // ",A,C", sent as "A,C" after substring(1). If every ticked song is already
                // present, success is shown and the fragment closes without a request.
                if(selectIndexList.size() > 0){
                    String plistIds = "";
                    for(int index : selectIndexList){
                        if(contentIDs.indexOf(songList.get(index).contentId) < 0){
                            plistIds += "," + songList.get(index).contentId;
                        }
                    }
                    if(plistIds.equals("")){
                        AppUtils.showToast(context, "添加到歌单成功");
                        root.findViewById(R.id.back).performClick();
                    }else {
                        // When the add call reports back, the playlist detail and playlist list
                        // screens get codes 21 and 2 if their handlers exist. A back click then
                        // closes this fragment.
                        PlaylistUtil.addSongtoPlaylist(context, playlist_id + "", plistIds.substring(1), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (MyPlaylistDetailFragment.uihandler != null)
                                    MyPlaylistDetailFragment.uihandler.sendEmptyMessage(21);
                                if (MyPlayListFragment.updateUiHandler != null)
                                    MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
                                root.findViewById(R.id.back).performClick();
                            }
                        });
                    }
                }else{
                    AppUtils.showToast(context, "请先选择歌曲");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the listener added in createView, so the player manager stops calling into this
     * fragment.
     */
    @Override
    public void onDestroy() {
        MusicPlayManager.getInstance(getActivity()).removePlayModelChangeListener(playModelChangeListener);
        super.onDestroy();
    }

    /**
     * True when no suggestion rebuild is in progress; see uiHandler message 1.
     */
    private boolean doFinish = true;
    /**
     * Redraws the list whenever the player's current model changes.
     */
    private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel playModel) {
            if(songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Adapter positions of ticked rows. They are stored as Integer and removed by object, so
     * removing a position deletes that value, not the element at that index.
     */
    private List<Integer> selectIndexList = new ArrayList<>();

    /**
     * Shows songList rows with a tick icon, reading and changing the outer selectIndexList
     * directly.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<PlayModel> data;

        public MyAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<PlayModel> songList) {
            this.data = songList;
        }

        @Override
        public int getCount() {
            // getCount is 0 until setData runs, so the list draws nothing before the first
            // response.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag. The tick icon is set from
         * selectIndexList on every bind, because a recycled row may still show the icon of another
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PlayModel model = this.data.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.music_edit_item, null);
                viewHolder = new ViewHolder();
                initViews(convertView, viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.editSong.setText(model.musicName);
            viewHolder.editSinger.setText(model.songerName);
            viewHolder.editSinger.setCompoundDrawables(null, null, null, null);

            if (selectIndexList.contains((position))) {
                viewHolder.editIcon.setImageResource(R.drawable.selected);
            } else {
                viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
            }

            final ViewHolder holder = viewHolder;
            // The whole row toggles the tick. The listener is replaced on each bind, so it
            // captures the current position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCheckBoxClick(position, holder.editIcon);
                }
            });
            return convertView;
        }

        /**
         * position is boxed as Integer, so contains and remove work on values; for example,
         * removing 5 drops the entry 5 wherever it sits in the list. The icon is updated directly,
         * so no full redraw is needed.
         */
        protected void onCheckBoxClick(Integer position, ImageView editIcon) {
            if (selectIndexList.contains((position))) {
                editIcon.setImageResource(R.drawable.radio_unchecked);
                selectIndexList.remove((position));
            } else {
                editIcon.setImageResource(R.drawable.selected);
                selectIndexList.add((position));
            }
        }

        /**
         * Looks up the row views once per inflated row. The song name's compound drawables are
         * cleared here, and the singer name's on every bind.
         */
        private void initViews(View view, ViewHolder viewHolder) {
            viewHolder.editIcon = (ImageView) view.findViewById(R.id.music_edit_icon);
            viewHolder.editLayout = (LinearLayout) view.findViewById(R.id.music_edit_layout);
            viewHolder.editSong = (TextView) view.findViewById(R.id.music_edit_song);
            viewHolder.editSong.setCompoundDrawables(null, null, null, null);
            viewHolder.editSinger = (TextView) view.findViewById(R.id.music_edit_singer);
        }
        class ViewHolder {
            ImageView editIcon;
            LinearLayout editLayout;
            TextView editSong;
            TextView editSinger;
        }
    }

    /**
     * Lists up to five saved keywords in historyListview, each with a delete button and a tap that
     * runs a search.
     */
    private class SearchHistory implements OnClickListener {

        private final int historiesShowLimit = 5;
        private SearchHistoryManager shm;

        private SearchHistory() {
            shm = SearchHistoryManager.getInstance(getActivity());
            getHistories();
        }

        /**
         * Adds a row for a plain tip with no delete button and no tap handler; the tag holds the
         * text.
         */
        @SuppressLint("InflateParams")
        private void addSearchKeyTip(String tip) {
            View listItem = LayoutInflater.from(getActivity()).inflate(R.layout.search_history_list_item, null);
            listItem.findViewById(R.id.search_history_clean_one).setVisibility(View.GONE);
            TextView tv = (TextView) listItem.findViewById(R.id.search_history_key_txt);
            tv.setText(tip);
            View linear = listItem.findViewById(R.id.search_history_key);
            linear.setTag(tip);
            historyListview.addView(listItem);
        }

        /**
         * Builds one history row. The delete button's tag is the record id read back in onClick,
         * and the key row's tag is the keyword.
         */
        @SuppressLint("InflateParams")
        private void addListItem(SearchHistoryModel mod) {
            View listItem = LayoutInflater.from(getActivity()).inflate(R.layout.search_history_list_item, null);
            View co = listItem.findViewById(R.id.search_history_clean_one);
            co.setOnClickListener(this);
            co.setTag(mod.getId());
            TextView tv = (TextView) listItem
                    .findViewById(R.id.search_history_key_txt);
            tv.setText(mod.getSearchKey());
            View linear = listItem.findViewById(R.id.search_history_key);
            linear.setTag(mod.getSearchKey());
            linear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs a page-1 search for the saved keyword and records it in history again.
                    // isItemClick stops the text watcher from fetching suggestions for it.
                    isItemClick = true;
                    String title = v.getTag().toString();
                    searchInput.setText(title);
                    searchInput.setSelection(title.length());
                    songPage = 1;
                    searchKey = title;
                    getSearch(SEARCH_ALL_TYPE, title);
                    SearchHistoryManager
                            .getInstance(getActivity()).addSearchHistory(1,
                            title);
                    ((InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(searchInput
                                    .getWindowToken(), 0);
                }
            });
            System.out.println(mod.getSearchKey());
            historyListview.addView(listItem);
        }

        /**
         * Rebuilds the rows from the store, at most historiesShowLimit of them, clearing the
         * existing rows first so a delete does not leave duplicates.
         */
        private void getHistories() {
            historyListview.removeAllViews();
            List<SearchHistoryModel> list = shm
                    .getSearchHistories(historiesShowLimit);
            for (SearchHistoryModel mod : list) {
                addListItem(mod);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_history_clean_one:
                    // The tag was set from mod.getId() in addListItem and is unboxed as Integer.
                    // The list is then reloaded so the deleted row disappears.
                    shm.deleteSearchHistory(((Integer) v.getTag()).intValue());
                    getHistories();
                    break;
                // Both clear buttons remove every row and every stored entry.
                case R.id.clear_history:
                case R.id.search_clean_history_btn:
                    historyListview.removeAllViews();
                    shm.clearSearchHistoryAll();
                    break;
            }
        }

    }
}
