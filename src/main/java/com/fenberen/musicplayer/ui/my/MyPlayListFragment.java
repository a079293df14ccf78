/*
 * Shows the user's own playlists and their collected song lists as two stacked list views, each
 * expanded to full height and each with its own loading, failure and list panels. createView
 * inflates the layout, and initView wires the views and a static message handler; then initData
 * loads the local playlists from the database and, for a signed-in user, appends online playlists
 * from a network query, while getFavData fetches the collected lists. Other screens post to
 * updateUiHandler to replace, delete from, reload or re-measure the own-playlist list. The manage
 * button switches the adapter between browse mode 0 and edit mode 1, and taps open a detail,
 * song-list or topic screen.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.PlayListAdapter2;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.CollectSongList;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.PlayListActivity;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlayListFragment extends BaseFragment implements View.OnClickListener{
	private View mView;

	private TextView listAdd;

	private TextView listEdit;

	private ListView listView;

	/**
	 * Second list, for collected song lists; favAdapter fills it through setSongListData in mode
	 * 2.
	 */
	ListView favListView;

	private Context context;

	/**
	 * Message codes for updateUiHandler; the handler also takes the literal codes 0 (replace
	 * list), 1 (delete an entry) and 2 (reload).
	 */
	public static final int UPDATE_FAV_PLAYLIST=3;
	
	public static final int UPDATE_LISTVIEW_HEIGNHT=4;
	
	/**
	 * Static so other screens can post to it; initView assigns it again each time the view is
	 * built, so it always points at the most recently built view, and it is null before the first
	 * one.
	 */
	public static Handler updateUiHandler;

	protected static final int UPDATE_TO_MAIN_COUNT = 5;

	private PlayListAdapter2 adapter;

	private PlayListAdapter2 favAdapter;

	/**
	 * Own playlists: local rows from PlaylistTable marked offline, followed by any online rows
	 * appended by the query; the handler, the click listeners and NewPlayListFragment all use this
	 * same list.
	 */
	private List<PlaylistInfo> list;

	/**
	 * Cache key passed to the song-list screen when a collected entry of type 1 is opened;
	 * rank_cacheKey below is used for type 3.
	 */
	private String cacheKey = Constants.SONGLIST_BILLBORD_ID;

	// 排行榜id
	private String rank_cacheKey = Constants.RINGKING_BILLBORD_ID;

	/**
	 * Collected lists from the last successful response; getFavData clears it before each refill,
	 * so a reload replaces the entries rather than adding to them.
	 */
	private List<CollectSongList> favList = new ArrayList<CollectSongList>();

	/**
	 * 0 is browse mode and 1 is edit mode; it is passed to the adapter as its mode, and item taps
	 * only work while it is 0.
	 */
	private int playlistType = 0;

	private TextView myTextView, favTextView;

	private View loading_default_ll;

	GifView loadingdefault;

	private View fav_loading_default_ll;
	
	GifView favLoadingdefault;

	private View loading_faile_ll,fav_loading_faile_ll;

	private Button reloading_btn,fav_reloading_btn;

	String dialogProcess = null;

	/**
	 * Reloads the own playlists without the loading panel, so rows already shown stay visible.
	 */
	private PlayListManager.OnPlayListChangeListener playListChangeListener = new PlayListManager.OnPlayListChangeListener() {
		@Override
		public void change() {
			initData(false);
		}
	};

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("我的歌单");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData and getFavData, because both use the adapters and
		// status panels it looks up; an exception anywhere here is logged and mView is still
		// returned.
		try {
			context = getActivity();
			mView = inflater.inflate(R.layout.my_play_list, null);
			initView();
			Constants.um_column_name = "我的_歌单";
			// true shows the loading panel while the online playlist query is pending.
			initData(true);
			getFavData();
		} catch (Exception e) {
			Log.e("MyPlaylistFragment", e.getMessage());
		}
		return mView;
	}

	private void initView() {
		listAdd = (TextView) mView.findViewById(R.id.play_list_add);
		listEdit = (TextView) mView.findViewById(R.id.play_list_edit);
		listAdd.setOnClickListener(this);
		listEdit.setOnClickListener(this);

		myTextView = (TextView) mView.findViewById(R.id.my_playlist);
		favTextView = (TextView) mView.findViewById(R.id.fav_playlist);

		listView = (ListView) mView.findViewById(R.id.play_list_listview);
		favListView = (ListView) mView
				.findViewById(R.id.fav_play_list_listview);

		// Two instances of one adapter class: the own list uses setData with mode 0 or 1, and the
		// collected list uses setSongListData with mode 2.
		adapter = new PlayListAdapter2(context);
		favAdapter = new PlayListAdapter2(context);

		listView.setAdapter(adapter);
		favListView.setAdapter(favAdapter);

		loading_default_ll = mView.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) mView.findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		
		fav_loading_default_ll = mView.findViewById(R.id.loading_default_ll11);
		favLoadingdefault = (GifView) mView.findViewById(R.id.default_loading_gif1);
		favLoadingdefault.setMovieResource(R.drawable.loading);
		

		loading_faile_ll = mView.findViewById(R.id.loading_faile_ll);
		fav_loading_faile_ll  = mView.findViewById(R.id.loading_faile_ll11);
		

		reloading_btn = (Button) mView.findViewById(R.id.reloading_btn);
		reloading_btn.setOnClickListener(this);
		
		fav_reloading_btn  = (Button)mView.findViewById(R.id.reloading_btn1);
		fav_reloading_btn.setOnClickListener(this);

		listView.setOnItemClickListener(itemClickListener);
		favListView.setOnItemClickListener(favItemClick);

		// Bound to the looper of the thread running createView, so messages posted from any thread
		// are handled on that thread and may touch the views.
		updateUiHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				/**
				 * 更新用户歌单
				 */
				case 0:
					// Replaces the list with the one carried in the message and returns to browse
					// mode, so the manage button's look is reset too.
					list = (List<PlaylistInfo>) msg.obj;
					adapter.setData(list, 0);
					adapter.notifyDataSetChanged();
					initListViewHeight(listView);
					playlistType = 0;
					listEdit.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.nav02));
					listEdit.setText("管理歌单");
					listEdit.setTextColor(Color.BLACK);
					break;
				/**
				 * 删除用户歌单
				 */
				case 1:

					// For a signed-in user the message object is removed from the in-memory list,
					// which also holds online rows; otherwise the list is only local, so it is
					// read again from the database.
					if(ZXUserUtil.getLastUser()!=null&&!TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())){
						
						PlaylistInfo info1 = (PlaylistInfo) msg.obj;
						list.remove(info1);
						
					}else {
						list = PlaylistTable.queryDBAll(context);
					}
					
					// The deletion is first shown in edit mode 1; the message 0 posted below then
					// switches the same list back to browse mode.
					adapter.setData(list, 1);
					adapter.notifyDataSetChanged();
					initListViewHeight(listView);
					// With no playlists left there is nothing to manage, so the button goes back
					// to its browse look.
					if (list == null || list.size() == 0) {
						listEdit.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.nav02));
						listEdit.setText("管理歌单");
						listEdit.setTextColor(Color.BLACK);
					}
					
					if(updateUiHandler != null)
						updateUiHandler.obtainMessage(0, list).sendToTarget();

					// Reports the new playlist count to MyFragment's handler under code 42.
					if (MyFragment.MyMainHander != null) {
						MyFragment.MyMainHander.obtainMessage(42,
								list.size())
								.sendToTarget();
					}
					break;
				/**
				 * 更新用户歌单
				 */
				case 2:
					// Same reload as the change listener: no loading panel, local rows shown at
					// once.
					initData(false);
					break;

					
					
				case UPDATE_FAV_PLAYLIST:
					getFavData();
					break;
				// Only re-measures the list height, for when row contents change without a new
				// list.
				case UPDATE_LISTVIEW_HEIGNHT:
					initListViewHeight(listView);
				default:
					break;
				}
			};
		};
	}

	/**
	 * 状态显示Loading
	 */
	private void setStatusLoading() {
		// Each of these six status methods leaves exactly one of its section's three views
		// visible: loading, failure or list.
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	
	/**
	 * 状态显示Loading
	 */
	private void setFavStatusLoading() {
		fav_loading_default_ll.setVisibility(View.VISIBLE);
		fav_loading_faile_ll.setVisibility(View.GONE);
		favListView.setVisibility(View.GONE);
	}
	
	

	/**
	 * 状态显示加载失败
	 */
	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void setFavStatusLoadFaile() {
		fav_loading_default_ll.setVisibility(View.GONE);
		fav_loading_faile_ll.setVisibility(View.VISIBLE);
		favListView.setVisibility(View.GONE);
	}

	
	/**
	 * 状态显示加载成功
	 */
	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void setFavStatusLoadSuccess() {
		fav_loading_default_ll.setVisibility(View.GONE);
		fav_loading_faile_ll.setVisibility(View.GONE);
		favListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the list in two stages: local rows are shown at once, then online rows are appended
	 * when the query answers. isshow only decides whether the loading panel covers the list
	 * meanwhile. Because list is read again from the database on each call, online rows from
	 * earlier calls do not build up.
	 */
	private void initData(boolean isshow) {
		// 歌单数据
		list = PlaylistTable.queryDBAll(context);
		// Marks every local row offline, so a tap loads its songs from PlaylistSongTable instead
		// of opening it by album id.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setOnline(false);
			}
		}
		adapter.setData(list, 0);
		adapter.notifyDataSetChanged();
		initListViewHeight(listView);

		ZXUser user = ZXUserUtil.getLastUser();

		// Signed in means the last user exists and has a non-empty phone number; otherwise only
		// local data is shown and the list panel is made visible.
		if (user!=null&&!TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
			if (isshow)
				setStatusLoading();

			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mobile", user.getPhone());
			params.put("channelId", Constants.CHANNELID);
			ImusicApplication.getInstance()
					.getController()
					.queryPlaylist(
							params,
							new OnHttpPostListener() {
								@Override
								public void onHttpRespondContent(int what,
										int statusCode, String content) {
									try {
										// The loading panel gives way to the list before parsing,
										// so local rows show even if the response has no
										// albumInfoList.
										if (JsonParser.isSuccessResult(content)) {
											setStatusLoadSuccess();
											JSONObject json = new JSONObject(
													content);
											if (!json.isNull("albumInfoList")) {
												JSONArray array = json
														.getJSONArray("albumInfoList");
												if (array != null) {
													for (int i = 0; i < array
															.length(); i++) {
														PlaylistInfo info = new PlaylistInfo();
														JSONObject json1 = new JSONObject(
																array.get(i)
																		.toString());
														info.setAlbumId(json1
																.getInt("albumId"));
														try {
															// The album name arrives URL-encoded and is decoded
															// as UTF-8, e.g. "Rock%20Mix" becomes "Rock Mix"; if
															// decoding throws, the name stays unset.
															info.setAlbumName(URLDecoder
																	.decode(json1
																			.getString("albumName"),
																			"UTF-8"));
														} catch (UnsupportedEncodingException e) {
															e.printStackTrace();
														}
														// The description is built from the song count, e.g.
														// totalSong 12 gives "12首歌曲".
														info.setDescription(json1
																.getInt("totalSong")
																+ "首歌曲");
														info.setImage(json1
																.getString("image"));
														// Online rows are opened by album id in detail type
														// 1 when tapped.
														info.setOnline(true);
														list.add(info);
													}
													adapter.setData(list, 0);
													adapter.notifyDataSetChanged();
													initListViewHeight(listView);
												}
											}

										} else {
											// A non-success result shows the failure panel only
											// when there are no local rows to fall back on.
											if (list.size() == 0) {
												setStatusLoadFaile();
											} else {
												setStatusLoadSuccess();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onException(int what,
										Exception exception) {
									// A network error shows the failure panel only when both the
									// own and the collected lists are empty.
									if (list.size() == 0 && favList.size() == 0)
										setStatusLoadFaile();
									else
										setStatusLoadSuccess();
								}
							});
		} else {
			setStatusLoadSuccess();
		}

	}

	/**
	 * Fetches the collected lists for the signed-in user; with no such user the section title is
	 * hidden and an empty list is shown.
	 */
	private void getFavData() {
		ZXUser user = ZXUserUtil.getLastUser();
		if (user!=null&&!TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mobile", ZXUserUtil.getLastUser().getPhone());
			params.put("channelId", Constants.CHANNELID);
			setFavStatusLoading();
			ImusicApplication
					.getInstance()
					.getController()
					.queryCollectSonglist(params, new OnHttpPostListener() {
						@Override
						public void onHttpRespondContent(int what,
								int statusCode, String content) {
							try {
								if (JsonParser.isSuccessResult(content)) {
									setFavStatusLoadSuccess();
									// Cleared only after a success result, so a failed reply keeps
									// the previous entries in favList.
									favList.clear();
									JSONObject json = new JSONObject(content);
									if (!json.isNull("collectSongListList")) {
										JSONArray array = json
												.getJSONArray("collectSongListList");
										if (array != null) {
											for (int i = 0; i < array.length(); i++) {
												CollectSongList songlist = new CollectSongList();
												JSONObject json1 = new JSONObject(
														array.get(i)
																.toString());
												// type picks the screen a tap opens: 1 a song list,
												// 2 a topic, 3 a ranking song list.
												songlist.setType(json1
														.getInt("type"));
												songlist.setImage(json1
														.getString("image"));
												songlist.setFavCode(json1
														.getString("favCode"));
												songlist.setName(json1
														.getString("name"));
												songlist.setDescription(json1
														.getString("description"));
												favList.add(songlist);
											}
											if (favList.size() > 0) {
												favTextView.setVisibility(View.VISIBLE);
												favAdapter
														.setSongListData(
																favList, 2);
												favAdapter
														.notifyDataSetChanged();
												initListViewHeight(favListView);
											} 
										}
									}
									// The section title is hidden whenever the parsed result is
									// empty, including when collectSongListList is absent.
									if (favList.size() == 0)
										favTextView.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception, including malformed JSON, turns the section to
								// its failure panel.
								setFavStatusLoadFaile();
							}

						}

						@Override
						public void onException(int what, Exception exception) {
							setFavStatusLoadFaile();
						}

					});
		} else {
			favTextView.setVisibility(View.GONE);
			setFavStatusLoadSuccess();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_btn:
			initData(true);
			break;
		case R.id.play_list_add:
			// The new-playlist screen gets this same list object, not a copy made here.
			NewPlayListFragment newFragment = new NewPlayListFragment();
			newFragment.setPlaylist(list);
			((HomeMainAcitivity)context).addFragment(newFragment);
			break;
		case R.id.play_list_edit:
			// Entering edit mode needs at least one playlist; leaving edit mode (playlistType not
			// 0) is always allowed.
			if (!((list != null && list.size() != 0) || playlistType != 0)) {
				AppUtils.showToast(context, "请先新建歌单");
				return;
			}
			if (playlistType == 0) {
				if (list != null) {
					playlistType = 1;
					// In edit mode the button reads "完成" and the adapter is switched to mode 1.
					listEdit.setBackgroundColor(Color.parseColor("#ec407a"));
					listEdit.setText("完成");
					listEdit.setTextColor(Color.WHITE);
					adapter.setData(list, 1);
					adapter.notifyDataSetChanged();
				} else
					AppUtils.showToast(context, "请先新建歌单");
			} else {
				// Back to browse mode: the button's drawable and label are restored and the
				// adapter returns to mode 0.
				playlistType = 0;
				listEdit.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.nav02));
				listEdit.setText("管理歌单");
				listEdit.setTextColor(Color.BLACK);
				if (list != null) {
					adapter.setData(list, 0);
					adapter.notifyDataSetChanged();
				}

			}
			break;
		
		case R.id.reloading_btn1:
			getFavData();
			break;

		default:
			break;
		}

	}

	
	/**
	 * Opens a playlist's detail screen only in browse mode; taps in edit mode do nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (playlistType == 0) {
				MyPlaylistDetailFragment fragment=new MyPlaylistDetailFragment();
				// Online rows are opened by album id and name (type 1); local rows pass their
				// songs, read from PlaylistSongTable by album id, along with the name and id (type
				// 0).
				if (list.get(position).isOnline()) {
					//音乐库新页面
					fragment.setType(1);
					fragment.setAlbumId(list.get(position).getAlbumId());
					fragment.setTitle(list.get(position).getAlbumName());
					
				} else {
					List<PlayModel> pmList = PlaylistSongTable.queryDBAll(
							context, list.get(position).getAlbumId());
					//本地新页面
					
					fragment.setData(pmList, list.get(position).getAlbumName(),list.get(position).getAlbumId());
					fragment.setType(0);
				}
				((HomeMainAcitivity)context).addFragment(fragment);
			}
		}
	};
	private AdapterView.OnItemClickListener favItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				// For types 1 and 3 a SongForm list is built from all collected entries of the
				// tapped type, and curPos is the tapped entry's index in it. For example, with
				// types [2, 1, 1], tapping position 2 gives a two-entry list and curPos 1.
				int curPos = 0;
				if (favList.get(position).getType() == 1) {
					List<SongForm> sfList = new ArrayList<SongForm>();
					for (CollectSongList fav : favList) {
						if (fav.getType() == 1) {
							SongForm sf = new SongForm();
							// favCode must be numeric; if it is not, Integer.valueOf throws and
							// the catch below makes the tap do nothing.
							sf.resid = Integer.valueOf(fav.getFavCode());
							sf.songlistname = fav.getName();
							sf.songlistdes = fav.getDescription();
							sf.pic_url = fav.getImage();
							sfList.add(sf);
						}
					}

					for (int i = 0; i < sfList.size(); i++) {
						SongForm tc = sfList.get(i);
						// The match is by resid, so entries sharing a favCode resolve to the first
						// one.
						if (tc.resid == Integer.valueOf(favList.get(position)
								.getFavCode()).intValue()) {
							curPos = i;
							break;
						}
					}

					if (sfList != null && sfList.size() > 0) {
						// The song-list screen gets the whole list plus the tapped position, the
						// cache key and a source tag in its arguments.
						BaseFragment playFragment = new PlayListActivity();
						Bundle args = new Bundle();
						args.putInt("position", curPos);
						args.putString("cacheKey", cacheKey);
						args.putString("fromAct", "MyPlayListFragment");
						args.putBoolean("isPlaylist", true);
						((PlayListActivity) playFragment).sfList = null;
						((PlayListActivity) playFragment).sfList = new ArrayList<SongForm>();
						((PlayListActivity) playFragment).sfList.addAll(sfList);
						playFragment.setArguments(args);
						((HomeMainAcitivity) context)
								.addFragmentButtomToTop(playFragment);

						Constants.um_column_name = "歌单";

						// The analytics label is "<index>_<name>" of the list opened.
						String tttListViewSongName = String.valueOf(
								curPos).concat("_");
						tttListViewSongName = tttListViewSongName
								.concat(sfList.get(curPos).songlistname);
						MobclickAgent.onEvent(context, "page_list_re",
								tttListViewSongName);
						Log.i("MobclickAgent.onEvent", "page_list_re onClick="
								+ tttListViewSongName);

					}
				} else if (favList.get(position).getType() == 2) {
					// Type 2 entries become topic controls of control type 20, with favCode as the
					// control id, and the topic is opened at the tapped index.
					List<TopicControlList> tcList = new ArrayList<TopicControlList>();
					for (CollectSongList fav : favList) {
						if (fav.getType() == 2) {
							TopicControlList tc = new TopicControlList();
							tc.controlId = fav.getFavCode();
							tc.setControlType(20);
							tc.setControlName(fav.getName());
							tc.setDescription(fav.getDescription());
							tc.setImgUrl(fav.getImage());
							tcList.add(tc);
						}
					}
					for (int i = 0; i < tcList.size(); i++) {
						TopicControlList tc = tcList.get(i);
						if (tc.controlId.equals(favList.get(position)
								.getFavCode())) {
							curPos = i;
							break;
						}
					}
					CommonData.RunToTopic(context, tcList.get(curPos).controlId,
							curPos, tcList);
				} else if (favList.get(position).getType() == 3) {
					List<SongForm> sfList = new ArrayList<SongForm>();
					for (CollectSongList fav : favList) {
						if (fav.getType() == 3) {
							SongForm sf = new SongForm();
							sf.resid = Integer.valueOf(fav.getFavCode());
							sf.songlistname = fav.getName();
							sf.songlistdes = fav.getDescription();
							sf.pic_url = fav.getImage();
							sfList.add(sf);
						}
					}

					for (int i = 0; i < sfList.size(); i++) {
						SongForm tc = sfList.get(i);
						if (tc.resid == Integer.valueOf(favList.get(position)
								.getFavCode()).intValue()) {
							curPos = i;
							break;
						}
					}

					// No emptiness check is needed here: sfList always holds at least the tapped
					// entry, since its type is 3.
					BaseFragment playFragment = new PlayListActivity();
					Bundle args = new Bundle();
					args.putInt("position", curPos);
					args.putString("cacheKey", rank_cacheKey);
					args.putString("fromAct", "MusicLib_Ranking");
					args.putBoolean("isPlaylist", true);
					((PlayListActivity) playFragment).sfList = null;
					((PlayListActivity) playFragment).sfList = new ArrayList<SongForm>();
					((PlayListActivity) playFragment).sfList.addAll(sfList);
					playFragment.setArguments(args);
					((HomeMainAcitivity) context)
							.addFragmentButtomToTop(playFragment);
				}

			} catch (Exception e) {
				// Any failure while opening a collected entry is only printed, so the tap has no
				// visible effect.
				e.printStackTrace();
			}

		}
	};

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppUtils.showToast(context, msg.obj.toString());
		}
	};

	/**
	 * 设置Listview的高度
	 * 
	 * @param listView
	 */
	private void initListViewHeight(ListView listView) {
		// Sets the list's height to the sum of its rows so that all rows show without inner
		// scrolling. Each row is measured unconstrained, and one divider is added between each
		// pair of rows: for example, 3 rows of 60px with a 1px divider give 182px.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// A null convertView makes the adapter build a new view for every row on each
			// measurement.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params;
		params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
