/*
 * Shows search results for a keyword that comes either from the fragment arguments or from the
 * search box. Each new search resets the page to 1 and fires two asynchronous requests: a paged
 * song search that fills songList, and a singer search that fills singerList with up to three
 * entries. Typing (not a programmatic setText, which sets isItemClick first) fires a suggestion
 * request whose words uiHandler turns into clickable rows. After each song page is parsed,
 * initTradeInfo sets each song's isCanListen, then mHandler hands songList to SongAdapter, so the
 * adapter holds the same list the fragment mutates. Listeners added in createView are removed in
 * onDestroy and onDestroyView.
 */
package com.fenberen.musicplayer.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.CircleImageView;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.manager.SearchHistoryManager;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.model.SearchSong;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.PlayListActivity_Singer;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PaySongReLoad lets the home activity call CallBack after a payment, which re-runs
 * the listen-permission check on the current results.
 */
public class SearchResultFragment extends BaseFragment implements View.OnClickListener, HomeMainAcitivity.PaySongReLoad{
	private View root;
	private TextView mSong;
	private TextView mSinger;
	private LinearLayout songLayout;
	private LinearLayout singerLayout;
	private View singer1;
	private View singer2;
	private View singer3;
	private GridView hotWords;
	private LinearLayout wordListview;
	private WordAdapter wordAdapter;
	private QLXListView mListView;
	private SongAdapter songAdapter;
	private View refreshKeys;
	/**
	 * Never assigned or read in this class.
	 */
	private List<Object> keys;
	private LayoutInflater inflater;
	/**
	 * Singer matches from the last singer search, at most three because that request asks for page
	 * size 3; cleared at the start of every singer search.
	 */
	private List<SearchSong> singerList = new ArrayList<SearchSong>();
	/**
	 * Accumulates song results across pages: page 1 clears it and each later page appends.
	 * SongAdapter receives this same list through setData, so flag changes made here show up on
	 * the next notifyDataSetChanged.
	 */
	private List<PlayModel> songList = new ArrayList<PlayModel>();
	private static final int PAGE_SIZE = 15;
	String dialogProcess = null;
	/**
	 * Set to true just before the text box is filled by code, so afterTextChanged skips one
	 * suggestion request; afterTextChanged then resets it to false.
	 */
	private boolean isItemClick = false;
	private final String SEARCH_ALL_TYPE = "1";
	public static final String SEARCH_KEY_EXTRAL="SEARCH_KEY";
	private AutoCompleteTextView searchInput;
	private ImageView mClear;
	private SearchKeyPaginator keyPage;
	/**
	 * One-based page index sent as pageIndex; reset to 1 for each new keyword and incremented by
	 * load-more.
	 */
	private int songPage = 1;
	/**
	 * Keyword of the current result set. Load-more pages with this value rather than the box text,
	 * so editing the box without searching does not change which results are paged.
	 */
	private String searchKey = "";
	private View loading_default_ll;
	GifView loadingdefault;
	private Animation refreshIconAnim;
	private View searchNull;
    @Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("搜索");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
						   final Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.search_result_main, container, false);
		this.inflater = inflater;
		// Adds this fragment to a static callback list; onDestroy and onDestroyView both remove it
		// again.
		HomeMainAcitivity.paySongReLoadCallBacks.add(this);
		loading_default_ll = root.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) root
				.findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_default_ll.setVisibility(View.GONE);
		searchNull = root.findViewById(R.id.search_null);
		mClear = (ImageView) root.findViewById(R.id.search_clear);
		mClear.setOnClickListener(this);
		root.findViewById(R.id.search_input_txt).setVisibility(View.GONE);
		root.findViewById(R.id.back).setOnClickListener(this);

		searchInput = (AutoCompleteTextView) root
				.findViewById(R.id.search_input_et);
		searchInput.setVisibility(View.VISIBLE);
		wordListview = (LinearLayout) root.findViewById(R.id.key_listview);
		hotWordResults = new ArrayList<String>();
		// The play manager calls this listener when the current track changes, so the playing
		// highlight in the song rows can move.
		MusicPlayManager.getInstance(getActivity()).addPlayModelChangeListener(playModelChangeListener);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A search runs only when the trimmed text is non-empty, but the untrimmed
					// text is what gets sent and stored in history.
					if (!searchInput.getText().toString().trim().equals("")) {
						((InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(
										searchInput.getWindowToken(), 0);
						// The page must be reset before getSearch, because getSearch clears
						// songList only when songPage is 1.
						songPage = 1;
						searchKey = searchInput.getText().toString();
						getSearch(SEARCH_ALL_TYPE, searchKey);
						SearchHistoryManager.getInstance(getActivity())
								.addSearchHistory(1,searchInput.getText().toString());
						getSearchSong(searchInput.getText().toString());
						// Tells the search history screen, if it exists, to reload the history
						// just added.
						if (SearchFragment.updateHistory != null) {
							SearchFragment.updateHistory.sendEmptyMessage(0);
						}
					}
				}
				return false;
			}
		});

		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 2 is InputMethodManager.SHOW_FORCED, so the keyboard is forced open when the
					// box gains focus.
					imm.toggleSoftInput(2, 0);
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
				// Whitespace-only text counts as empty and only hides the clear button. Otherwise
				// suggestions replace the song list unless the change came from code.
				if (s.toString().trim().length() > 0) {
					mClear.setVisibility(View.VISIBLE);
					if (!isItemClick) {
						searchHotwords(s.toString());
						wordListview.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					isItemClick = false;
				} else {
					mClear.setVisibility(View.GONE);
				}
			}
		});
		// getArguments() must be non-null here; a null key means the user opened an empty search,
		// so the box is focused and the keyboard shown instead.
		String key = getArguments().getString(SearchResultFragment.SEARCH_KEY_EXTRAL);

		if (key != null) {
			// isItemClick has to be set before setText. The watcher would otherwise run the
			// suggestion branch, and that branch uses mListView, which is not assigned until later
			// in this method.
			isItemClick = true;
			searchInput.setText(key);
			searchInput.setSelection(key.length());
			songPage = 1;
			searchKey = key;
			getSearch(SEARCH_ALL_TYPE, key);
			getSearchSong(key);
			SearchHistoryManager.getInstance(getActivity())
					.addSearchHistory(1,key);
			if (SearchFragment.updateHistory != null) {
				SearchFragment.updateHistory.sendEmptyMessage(0);
			}
		} else {
			searchInput.setFocusable(true);
			searchInput.requestFocus();
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 0);
		}
		songLayout = (LinearLayout) root.findViewById(R.id.song_list);

		// The header holds the song and singer captions and the singer rows, so they scroll along
		// with the song list.
		View header = inflater.inflate(R.layout.search_result_header, null);
		mSong = (TextView) header.findViewById(R.id.song);
		mSinger = (TextView) header.findViewById(R.id.singer);
		singerLayout = (LinearLayout) header.findViewById(R.id.singer_list);
		mListView = (QLXListView) root.findViewById(R.id.listview_song);
		// The header is added before setAdapter, which older Android list views require.
		mListView.addHeaderView(header);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		songAdapter = new SongAdapter(inflater);
		mListView.setAdapter(songAdapter);
		mListView.setXListViewListener(new QLXListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Requests the next page for the stored searchKey. getSearch then appends, because
				// songPage is no longer 1.
				songPage++;
				getSearch(SEARCH_ALL_TYPE, searchKey);
			}
		});

		return root;
	}

	/**
	 * Ends both pull indicators; called once per song-search response or error so load-more can
	 * fire again.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onPause() {
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						searchInput.getWindowToken(), 0);
		super.onPause();
	}

	/**
	 * Hides the loading overlay; used after success and after failure alike.
	 */
	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
	}

	/**
	 * Hides the result captions while the suggestion list is shown.
	 */
	private void setShowWordView() {
		wordListview.setVisibility(View.VISIBLE);
		mSong.setVisibility(View.GONE);
		mSinger.setVisibility(View.GONE);
	}

	/**
	 * Runs one page of the song search. Page 1 clears the list and shows the loading overlay;
	 * later pages append. The response adds results to songList, toggles load-more and runs
	 * initTradeInfo.
	 */
	private void getSearch(String type, String keyword) {
		wordListview.setVisibility(View.GONE);
		if (songList == null) {
			songList = new ArrayList<PlayModel>();
			loading_default_ll.setVisibility(View.VISIBLE);
		}
		if (songPage == 1) {
			loading_default_ll.setVisibility(View.VISIBLE);
			songList.clear();
			if (songAdapter != null) {
				songAdapter.notifyDataSetChanged();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		// The keyword is URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb".
		params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
		params.put("type", type);
		params.put("pageIndex", songPage + "");
		// Same value as PAGE_SIZE.
		params.put("pageSize", "15");
		params.put("isProductId", "1");
		params.put("channel", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.Search(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int httpRequestId,
							int optCode, String jsonContent) {
						// Loading state is cleared before parsing, so a parse error still stops
						// the spinner and the pull indicator.
						setStatusLoadFaile();
						onLoad();

						try {
							if (JsonParser.isSuccessResult(jsonContent)) {
								JSONObject resultJson = new JSONObject(
										jsonContent);
								// When the result list is missing or null, nothing is added,
								// load-more is left as it was and initTradeInfo is not run;
								// showNull still runs.
								if (!resultJson.isNull("qryMusicItemList")) {
									JSONObject json1 = new JSONObject(
											jsonContent);
									JSONArray ansList = json1
											.getJSONArray("qryMusicItemList");
									if (ansList != null) {
										wordListview
												.setVisibility(View.GONE);
										for (int i = 0; i < ansList.length(); i++) {
											JSONObject json = new JSONObject(
													ansList.get(i).toString());

											SearchSong ss = new SearchSong();
											// singer is optional but title is read with getString,
											// which throws when absent. That exception ends the
											// whole loop, so the rest of the page is dropped and
											// initTradeInfo is skipped.
											if (!json.isNull("singer")) {
												ss.setSinger(Html
														.fromHtml(
																json.getString("singer"))
														.toString());
											}
											ss.setTitle(Html.fromHtml(
													json.getString("title"))
													.toString());
											// Only the first cmsBizMusicList entry supplies the
											// ids. Empty mdmcId or mdmcMusicId strings become
											// "-1". Without the list, only the id and mdmcId
											// become "-1" and mdmcMusicId stays unset.
											if (!json.isNull("cmsBizMusicList")) {
												JSONArray cmsList = json
														.getJSONArray("cmsBizMusicList");
												if (cmsList != null
														&& cmsList.length() > 0) {
													JSONObject cmsJson = new JSONObject(
															cmsList.get(0)
																	.toString());
													ss.setId(cmsJson
															.getString("contentId"));
													ss.setMdmcId(cmsJson
															.getString("mdmcId") != null
															&& !""
																	.equals(cmsJson.getString("mdmcId")) ? cmsJson
																	.getString("mdmcId")
																	: "-1");
													ss.setMdmcMusicId(cmsJson
															.getString("mdmcMusicId") != null
															&& !""
																	.equals(cmsJson
																			.getString("mdmcMusicId")) ? cmsJson
															.getString("mdmcMusicId")
															: "-1");
												}
											} else {
												ss.setId("-1");
												ss.setMdmcId("-1");
											}

											ss.setHasHQ(json
													.optString("hasHQ"));

											System.out
													.println("===========contentId="
															+ ss.getId()
															+ "====mdmcId="
															+ ss.getMdmcId());
											PlayModel playModel = new PlayModel();

											// resID is parsed only from a non-empty id that is not
											// the text "null"; otherwise PlayModel keeps its
											// default.
											if (ss != null
													&& ss.getMdmcMusicId() != null
													&& !ss.getMdmcMusicId()
															.equals("")
													&& !ss.getMdmcMusicId()
															.equals("null"))
												playModel.resID = Long
														.parseLong(ss.getMdmcMusicId());

											// Every search result is built with type 1, musicType
											// 0 and not playing.
											playModel.type = 1;
											playModel.contentId = ss.getId();
											playModel.hasHQ = ss.getHasHQ();
											playModel.musicName = ss.getTitle();
											playModel.songerName = ss
													.getSinger();
											playModel.musicType = 0;
											playModel.isPlaying = false;
											playModel.coloringID = ss.getMdmcId();
											// The price, VIP and ring fields are copied only when
											// present and not JSON null, so absent keys leave the
											// PlayModel defaults.
											if(!json.isNull("quanQuPrice")){
												playModel.trackPrice = json.optString("quanQuPrice");
											}
											if(!json.isNull("id")){
												// The numeric id is stored as a string;
												// initTradeInfo later matches trackId against the
												// pay ID string.
												playModel.trackId = json.optLong("id")+"";
											}

											if(!json.isNull("vipListenFree")){
												playModel.vipListenFree = json.optString("vipListenFree");
											}

											if(!json.isNull("listenPrice")){
												playModel.listenPrice = json.optString("listenPrice");
											}

											if(!json.isNull("zhenLingId")){
												playModel.buzzMdmcId = json.optString("zhenLingId");
											}

											if(!json.isNull("zhenLingPrice")){
												playModel.buzzPrice = json.optString("zhenLingPrice");
											}

											if(!json.isNull("appClientvalid")){
												playModel.appClientvalid = json.optString("appClientvalid");
											}
											songList.add(playModel);
										}
									}
									if (songList.size() > 0) {
										mSong.setVisibility(View.VISIBLE);

										mListView
												.setVisibility(View.VISIBLE);
										System.out.println("Num:"
												+ resultJson.optInt("totalNum")
												+ "   songList:"
												+ songList.size());
										// Load-more turns off once the server's totalNum is no
										// greater than the rows held. With totalNum 32, pages of
										// 15 give 15, 30, then 32, so the third page disables it.
										if (!resultJson.isNull("totalNum")
												&& resultJson
														.getInt("totalNum") <= songList
														.size()) {
											mListView
													.setPullLoadEnable(false);
										} else {
											mListView
													.setPullLoadEnable(true);
										}
									} else {
										// An empty result after parsing shows a toast through
										// uiHandler and hides the song list.
										uiHandler
												.obtainMessage(0,
														"无歌曲信息")
												.sendToTarget();
										mSong.setVisibility(View.GONE);
										mListView.setVisibility(View.GONE);
									}
									// The adapter receives songList only through initTradeInfo,
									// which ends by posting to mHandler.
									initTradeInfo();

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs whether or not parsing succeeded, using whatever singerList holds
						// at that moment.
						showNull();
					}

					@Override
					public void onException(int httpRequestId, Exception e) {
						uiHandler
								.obtainMessage(0, "数据加载失败")
								.sendToTarget();
						setStatusLoadFaile();
						onLoad();
						showNull();
					}
				});
	}

	/**
	 * The empty view shows only when both songs and singers are empty.
	 */
	private void showNull() {
		if (songList.size() == 0 && singerList.size() == 0) {
			searchNull.setVisibility(View.VISIBLE);
		}else{
			searchNull.setVisibility(View.GONE);
		}
	}
	/**
	 * Filled by searchHotwords and read by uiHandler case 1 to build the suggestion rows.
	 */
	private List<String> hotWordResults;

	/**
	 * Asks for up to five suggestion words for the typed text. Results, or an empty list when none
	 * come back, are posted as message 1 to uiHandler. Network errors are ignored.
	 */
	private void searchHotwords(final String keyword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
		params.put("type", "1");
		params.put("returnCount", "5");
		ImusicApplication.getInstance().getController()
				.searchHotWords(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int httpRequestId,
							int optCode, String jsonContent) {
						try {
							if (JsonParser.isSuccessResult(jsonContent)) {
								JSONObject content = new JSONObject(jsonContent);
								if (!content
										.isNull("qryHotWordsItemList")) {
									JSONObject json1 = new JSONObject(
											jsonContent);
									JSONArray ansList = json1
											.getJSONArray("qryHotWordsItemList");
									// Cleared only after a successful response, so a failed
									// request keeps the previous words.
									hotWordResults.clear();
									for (int i = 0; i < ansList.length(); i++) {
										JSONObject json = new JSONObject(
												ansList.get(i).toString());
										String word = json
												.getString("hotword");
										hotWordResults.add(word);

									}
									System.out.println("hotword="
											+ hotWordResults.size());
									// Clears the singer rows; a new search rebuilds them through
									// singerView.
									songLayout.removeAllViews();
									singerLayout.removeAllViews();

									setShowWordView();
									uiHandler
											.sendEmptyMessage(1);
								} else {
									hotWordResults.clear();
									uiHandler
											.sendEmptyMessage(1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(int httpRequestId, Exception e) {

					}
				});
	}

	/**
	 * Runs the singer search for a keyword (despite the method name), requesting one page of
	 * three. The list is cleared before the request, so singers from an earlier keyword are gone
	 * even if this call fails.
	 */
	private void getSearchSong(String keyword) {
		singerList.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
		params.put("pageIndex", 1 + "");
		params.put("pageSize", 3 + "");
		params.put("channel", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.searchSinger(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int httpRequestId,
							int optCode, String jsonContent) {
						try {
							if (JsonParser.isSuccessResult(jsonContent)) {
								JSONObject content = new JSONObject(jsonContent);
								if (!content.isNull("qrySingerItem")) {
									JSONObject json1 = new JSONObject(jsonContent);
									JSONArray ansList = json1
											.getJSONArray("qrySingerItem");
									wordListview.setVisibility(View.GONE);
									for (int i = 0; i < ansList.length(); i++) {
										JSONObject json = new JSONObject(
												ansList.get(i).toString());

										SearchSong ss = new SearchSong();
										// id, name and singer_pic_href1 are all required; a
										// missing one throws and leaves the rows unbuilt.
										ss.setId(json.getString("id"));
										ss.setSinger(Html.fromHtml(
												json.getString("name"))
												.toString());
										ss.setSingerPic(json
												.getString("singer_pic_href1"));
										singerList.add(ss);
									}
									// Rebuilds the singer rows; the caption is shown only when at
									// least one singer came back.
									singerView(singerList);
									if (singerList.size() > 0) {
										mSinger.setVisibility(View.VISIBLE);
									} else {
										mSinger.setVisibility(View.GONE);
									}

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(int httpRequestId, Exception e) {
						try {
							if (uiHandler != null) {
								uiHandler
										.obtainMessage(0, "数据加载失败")
										.sendToTarget();
							}
						} catch (NullPointerException e2) {
							e2.printStackTrace();
						}
					}
				});

	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Setting empty text runs the watcher's else branch, which hides the clear button.
		case R.id.search_clear:
			searchInput.setText("");
			break;
		case R.id.back:
			// Removes only this fragment; the screen below it is left as it was.
			getFragmentManager().beginTransaction().remove(this).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the singer rows with one row per singer. Each row shows a default image until its
	 * picture loads asynchronously and is scaled to 48dp square. Any exception while building rows
	 * stops the loop, so later singers get no row.
	 */
	private void singerView(final List<SearchSong> singers) {
		if (singers != null) {
			try {
				singerLayout.removeAllViews();

				for (int i = 0; i < singers.size(); i++) {
					View view = inflater.inflate(
							R.layout.search_singer_item, null);
					singerLayout.addView(view);
					TextView singer = (TextView) view
							.findViewById(R.id.name);
					ImageView moreIcon = (ImageView) view
							.findViewById(R.id.more);
					final CircleImageView image = (CircleImageView) view
							.findViewById(R.id.img_floder);
					// The default picture is set first because a recycled row is not used here,
					// and the async load may never call back.
					image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.singer_default));
					if (singers.get(i).getSingerPic() != null
							&& !"".equals(singers.get(i).getSingerPic())) {
						QLAsyncImage al = new QLAsyncImage(getActivity());
						al.loadImage(PlayUtil.getFreeFlowDownUrl(singers.get(i).getSingerPic()),
								image, new QLAsyncImage.ImageCallback() {

									@Override
									public void imageLoaded(Bitmap bitmap,
															String imageUrl) {
										if (bitmap != null) {
											try {
												Bitmap bit = BitmapUtil
														.zoomImg(
																bitmap,
																BitmapUtil
																		.dip2px(
																				getActivity(),
																				48),
																BitmapUtil
																		.dip2px(
																				getActivity(),
																				48));
												if (bit != null) {
													image.setImageBitmap(bit);
												}
											} catch (Exception e) {
											}
										}
									}
								});
					}

					singer.setText(Html.fromHtml(singers.get(i).getSinger()));

					// The row's index is stored as its tag; the click handler reads it to tell the
					// singer page which entry was chosen.
					view.setTag(i);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BaseFragment f = new PlayListActivity_Singer();
							Bundle args = new Bundle();
							// The singer page reads its data from this static field, so it must be
							// set before that fragment is added.
							PlayListActivity_Singer.sfList = null;
							PlayListActivity_Singer.sfList = parseToSongformList(singers);
							args.putInt("position", (Integer) arg0.getTag());
							args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_GDID);
							f.setArguments(args);
							((HomeMainAcitivity)getActivity()).addFragmentRightToLeft(f);
						}
					});


				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts singers into the form the singer page reads. An empty id becomes resid 0, and a
	 * non-numeric id makes Integer.parseInt throw NumberFormatException.
	 */
	List<SongForm> parseToSongformList(final List<SearchSong> singers){
		List<SongForm> sfList = new ArrayList<SongForm>();
		for (SearchSong searchSong : singers) {
			final SongForm songForm = new SongForm();
			songForm.pic_url = searchSong.getSingerPic();
			if(!TextUtils.isEmpty(searchSong.getId())){
				songForm.resid = Integer.parseInt(searchSong.getId());
			}else{
				songForm.resid = 0;
			}
			songForm.songlistname = searchSong.getSinger();
			sfList.add(songForm);
		}
		return sfList;
	}

	/**
	 * Song list rows. The adapter holds no copy: setData stores the fragment's songList reference,
	 * and it shows zero rows until that first call.
	 */
	private class SongAdapter extends BaseAdapter {
		List<PlayModel> songList;
		LayoutInflater inflate;

		public SongAdapter(LayoutInflater inflate) {
			this.inflate = inflate;
		}

		public void setData(List<PlayModel> songList) {
			this.songList = songList;
		}

		@Override
		public int getCount() {
			return songList == null ? 0 : songList.size();
		}

		@Override
		public Object getItem(int position) {
			return songList == null ? null : songList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SongHolder holder = null;
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.search_song_item, null);
				holder = new SongHolder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (SongHolder) convertView.getTag();
			}
			// position is the adapter position. The header view added to the list view is not part
			// of this adapter.
			final PlayModel pm = songList.get(position);

			if (pm.songerName != null) {
				holder.singer.setText(Html.fromHtml(pm.songerName));
			}
			if (pm.musicName != null) {
				holder.songName.setText(Html.fromHtml(pm.musicName));
			}

			// Shows the pay badge when the PlayModel reports a pay song.
			if(pm.isPaySong()){
				holder.is_pay_img.setVisibility(View.VISIBLE);
			}else{
				holder.is_pay_img.setVisibility(View.GONE);
			}

			// The HQ badge is shown only when hasHQ is exactly "1".
			if (pm != null && pm.hasHQ != null && pm.hasHQ.equals("1")) {
				holder.is_hq_img.setVisibility(View.VISIBLE);
			} else {
				holder.is_hq_img.setVisibility(View.GONE);
			}

            // A row is drawn in the highlight colour with the playing GIF when its model equals
            // the play manager's current model. When no model is playing, this block is skipped
            // entirely.
            if (MusicPlayManager.getInstance(getActivity()).getPlayModel() != null) {
                if (getActivity() != null && pm.equals(MusicPlayManager.getInstance(getActivity()).getPlayModel())) {
                    holder.music_playingicon.setVisibility(View.VISIBLE);
                    holder.music_playingicon.setMovieResource(R.drawable.playing_red_gif);
                    holder.songName.setTextColor(getActivity().getResources().getColor(R.color.ring_select_red));
                    holder.singer.setTextColor(getActivity().getResources().getColor(R.color.ring_select_red));
                } else {
                    holder.music_playingicon.setVisibility(View.INVISIBLE);
                    holder.songName.setTextColor(Color.parseColor("#333333"));
                    holder.singer.setTextColor(Color.parseColor("#6e6e6e"));
                }
            }

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Marks only the clicked song as playing, then passes the player a new list
					// holding the same PlayModel objects.
					for (int j = 0; j < songList.size(); j++) {
						songList.get(j).isPlaying = (j == position);
					}
					List<PlayModel> list = new ArrayList<PlayModel>();
					list.addAll(songList);
					System.out.println("position" + position);
					PlayUtil.playMusicInListbyPlayModels(getActivity(), position,
							list, true);
					MobclickAgent
							.onEvent(getActivity(),
									"activity_search_result_song",
									v.getTag() + "");

				}
			});
			// Opens the per-song menu built from this row's PlayModel.
			holder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayListMenuUtil.showMenu(getActivity(), pm,
							PlayUtil.convertModelToSong(pm),
							PlayListMenuUtil.getOnlineListMenuData(pm));
				}
			});
			return convertView;
		}
	}
	/**
	 * Runs on the thread that created the fragment. Message 0 shows msg.obj as a toast; message 1
	 * rebuilds the suggestion rows from hotWordResults.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppUtils.showToast(getActivity(), msg
						.obj.toString());
				break;
			case 1:
				// rebuild the suggestion list from the latest hot words
				if (doFinish) {
					doFinish = false;
					if (hotWordResults != null) {
						wordListview.removeAllViews();
						// If the fragment is detached, the old rows are still cleared but no new
						// ones are built.
						if(null!=getActivity()){
							for (int i = 0; i < hotWordResults.size(); i++) {
								View view = LayoutInflater.from(getActivity())
										.inflate(R.layout.text_just, null);
								TextView name = (TextView) view
										.findViewById(R.id.text);
								name.setText(hotWordResults.get(i));
								wordListview.addView(view);
								// The word is stored as the row tag so the click handler can read
								// it back.
								view.setTag(hotWordResults.get(i));
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// A suggestion click runs the same sequence as the search
										// key: fill the box without a new suggestion request,
										// reset the page, search songs and singers, and record
										// history.
										isItemClick = true;
										final String title = v.getTag()
												.toString();
										searchInput.setText(title);
										searchInput.setSelection(title
												.length());
										songPage = 1;
										searchKey = title;
										getSearch(SEARCH_ALL_TYPE, title);
										SearchHistoryManager.getInstance(
												getActivity()).addSearchHistory(1,title);
										getSearchSong(title);
										CountlyAgent.onEvent(getActivity(),
											"activity_associate_searchke",
											"activity_associate_searchke");
										((InputMethodManager) getActivity()
												.getSystemService(
														Context.INPUT_METHOD_SERVICE))
												.hideSoftInputFromWindow(
														searchInput
																.getWindowToken(),
														0);
									if (SearchFragment.updateHistory != null) {
										SearchFragment.updateHistory
												.sendEmptyMessage(0);
									}
									}
								});
							}
						}
						doFinish = true;
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@SuppressWarnings("null")
	public void toSearchResult(String key) {


	}

	/**
	 * True while no suggestion rebuild is in progress; see uiHandler case 1.
	 */
	private boolean doFinish = true;

	/**
	 * Fades a view in only if it is not already visible, so repeated calls do not restart the
	 * animation.
	 */
	private void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            Animation show = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(show);
        }
    }

    /**
     * The view is set to GONE only when the fade-out ends, so it stays laid out while it fades.
     */
    private void hideView(final View view) {
        if (view.getVisibility() != View.GONE) {
            Animation hide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(hide);
        }
    }

	/**
	 * Plain string adapter for text_just rows. Unlike SongAdapter, setData refreshes right away.
	 */
	private class WordAdapter extends BaseAdapter {

		List<String> stringList;

		LayoutInflater inflate;

		public WordAdapter(LayoutInflater inflate) {
			this.inflate = inflate;
		}

		public void setData(List<String> stringList) {
			this.stringList = stringList;
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return stringList == null ? 0 : stringList.size();
		}

		@Override
		public Object getItem(int position) {
			return stringList == null ? null : stringList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextHolder holder = null;
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.text_just, null);
				holder = new TextHolder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (TextHolder) convertView.getTag();
			}
			String ss = stringList.get(position);
			holder.name.setText(ss);
			return convertView;
		}

	}

	/**
	 * Overloaded by holder type; the compiler picks this version for SongHolder and the one below
	 * for TextHolder.
	 */
	void getHolder(View view, SongHolder holder) {
		holder.songName = (TextView) view.findViewById(R.id.song_name);
		holder.singer = (TextView) view.findViewById(R.id.singer_name);
		holder.more = (ImageView) view.findViewById(R.id.more);
		holder.is_hq_img = (ImageView) view.findViewById(R.id.is_hq_img);
        holder.music_playingicon = (GifView) view.findViewById(R.id.music_playingicon);
		holder.is_pay_img = (ImageView) view.findViewById(R.id.is_pay_img);
	}

	class SongHolder {
		public TextView songName;
		public TextView singer;
		public ImageView more;
		public ImageView is_hq_img;
        public GifView music_playingicon;
		public ImageView is_pay_img;
	}

	void getHolder(View view, TextHolder holder) {
		holder.name = (TextView) view.findViewById(R.id.text);
	}

	class TextHolder {
		public TextView name;
	}

	@Override
	public void onDestroy() {
		// Unregisters both listeners added in createView, so the play manager and home activity
		// stop calling into a destroyed fragment.
		MusicPlayManager.getInstance(getActivity()).removePlayModelChangeListener(playModelChangeListener);
		HomeMainAcitivity.paySongReLoadCallBacks.remove(this);
		super.onDestroy();
	}

	/**
	 * A track change only redraws rows, which moves the playing highlight.
	 */
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
		@Override
		public void playModelChange(PlayModel playModel) {
			if(songAdapter!=null){
                songAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Ignores msg.what. It binds songList to the adapter and redraws, and every path through
	 * initTradeInfo ends here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
				songAdapter.setData(songList);
				songAdapter.notifyDataSetChanged();

		};
	};

	/**
	 * Sets isCanListen on every song, then posts to mHandler. When logged out, songs whose trackId
	 * appears in the pay ID string are marked false and the rest keep their value. When logged in
	 * with an empty ID string, all are marked true. Otherwise checkResRole answers through
	 * checkPlayHandler.
	 */
	void initTradeInfo(){
		Handler checkPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// -1 leaves the flags as they are and only redraws.
					case -1:
						mHandler.obtainMessage(1).sendToTarget();
						break;
					case 0:
						// Like the logged-out path, but songs not found in the ID string are also
						// marked true.
						String notpay = PlayUtil
								.getListenPayIDs(songList);
						for (int i = 0; i < songList.size(); i++) {
							System.out.println("track===>>"
									+ songList
									.get(i).trackId);
							if (notpay.contains(songList
									.get(i).trackId+"")) {
								songList.get(i).isCanListen = false;
								System.out.println("不能购买："
										+ songList
										.get(i).musicName);
							}else{
								songList.get(i).isCanListen = true;
							}
						}
						mHandler.obtainMessage(1).sendToTarget();
						break;
					case 1:
						// Each purchased productId is cut out of the ID string, and songs whose
						// trackId still appears are marked false. Example: with ids 101 and 102
						// and a record for 101, only the song with trackId 102 is marked not
						// listenable.
						List<PayRecord> list = (List<PayRecord>) msg.obj;
						String ids = PlayUtil.getListenPayIDs(songList);
						System.out.println("支付的全曲     ids==" + ids);
						for (PayRecord record : list) {
							if (ids.contains(record.productId)) {
								ids = ids.replace(record.productId, "");
							}
						}
						System.out.println("未支付的全曲     ids==" + ids);
						if (!TextUtils.isEmpty(ids)) {
							for (int i = 0; i < songList.size(); i++) {
								if (ids.contains(songList.get(i).trackId+"")) {
									songList.get(i).isCanListen = false;
									System.out.println("未支付的全曲  =====>>>"
											+ songList.get(i).musicName);
								}else{
									songList.get(i).isCanListen = true;
								}
							}
						}else{
							for (int i = 0; i < songList.size(); i++) {
									songList.get(i).isCanListen = true;
							}
						}
						mHandler.obtainMessage(1).sendToTarget();
						break;
					default:
						break;
				}
			}
		};
		if(!ZXUserUtil.isLogin()){
			String notpay = PlayUtil
					.getListenPayIDs(songList);
			for (int i = 0; i < songList.size(); i++) {
				System.out.println("track===>>"
						+ songList
						.get(i).trackId);
				if (notpay.contains(songList
						.get(i).trackId+"")) {
					songList.get(i).isCanListen = false;
					System.out.println("不能购买："
							+ songList
							.get(i).musicName);
				}
			}
			mHandler.obtainMessage(1).sendToTarget();
			return;
		}
		String idS= PlayUtil.getListenPayIDs(songList);
		// No pay IDs means nothing needs checking, so every song is listenable and no request is
		// made.
		if(TextUtils.isEmpty(idS)){
			for (int i = 0; i < songList.size(); i++) {
					songList.get(i).isCanListen = true;
			}
			mHandler.obtainMessage(1).sendToTarget();
			return;
		}
		ServiceManager.getInstance().checkResRole(
				getActivity(),idS, false, checkPlayHandler,
				1, 1);
	}

	@Override
	public void CallBack(Intent data, int action) {
		try {
			// Re-checks listen rights after a payment; any exception is printed rather than thrown
			// back to the caller.
			initTradeInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Also removes this fragment here because the view can be destroyed without onDestroy
		// running, for example while the fragment sits on the back stack.
		HomeMainAcitivity.paySongReLoadCallBacks.remove(this);
	}
}
