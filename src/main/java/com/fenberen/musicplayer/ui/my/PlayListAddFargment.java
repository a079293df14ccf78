/*
 * Lets the user choose where a batch of songs goes. Row 0 is a built-in "我喜欢的" entry showing the
 * favorites count, and the rows after it are the user's own playlists. The fragment arguments
 * choose local or online mode, and the caller hands over the songs through setOnlineData or
 * setLocalData before a row is tapped. The favorites count and the playlist query both answer
 * through dataHandler, which rebuilds dataList and gives the adapter a fresh copy, so list
 * positions always match dataList indexes. Change listeners registered in initView trigger the
 * same reloads and are removed in onDestroyView.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.PlayListManager.OnPlayListChangeListener;
import com.telmerex.imusic.service.PlayListManager.PlayListHandler;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.MenuItem.OnMenuItemClickListener;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.PlayListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlayListAddFargment extends BaseFragment {

	private static final String TAG = "PlayListAddFargment";

	/**
	 * 添加在线列表json 数据
	 */
	public static final String RES_JSON = "res_list";
	/**
	 * 添加类型，在线，本地
	 */
	public static final String ADD_TYPE = "add_type";
	/**
	 * 自建歌单id， 如果存在，则不显示自建歌单
	 */
	public static final String ADD_SELF_LIST = "add_self_list";
	/** 在线添加 */
	public static final int ADD_ONLINE = 12;
	/** 本地添加 */
	public static final int ADD_LOCAL = 11;
	private View mView;
	private Context context;
	private Bundle bundle;

	private PlayListAdapter adapter;
	private ListView listView;
	/**
	 * Backing list for the adapter; index 0 is always the favorites entry written by
	 * initFavPlayList, and playlists follow from index 1.
	 */
	private List<PlayList> dataList = new ArrayList<PlayList>();
	// 我喜欢的歌曲
	private int favCount = 0;
	private boolean isOnline = false;
	private PlayList addPlayList;// 在线数据
	/**
	 * Id of a playlist to hide from the choices; the default -1, or any value not above zero,
	 * turns the filter in dataHandler off.
	 */
	private long selfListId = -1;
	private List<MusicInfo> addLocalData = new ArrayList<MusicInfo>();

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("添加到歌单");
		bundle = getArguments();
		// The arguments are read here as well as in createView, so the title bar does not rely on
		// createView having run first.
		isOnline = bundle.getInt(ADD_TYPE) == ADD_ONLINE ? true : false;
		if (isOnline) {
			titlebar.addIcon("新建", new OnMenuItemClickListener() {

				@Override
				public void onMenuItemClick(MenuItem item) {
					// addPlayList is non-null only after setOnlineData received a non-empty list;
					// without it no playlist is created.
					if (addPlayList != null) {
						PlayListManager.getInstacne(context).addNewPlayList(
								addPlayList, false,
								new PlayListHandler(Looper.myLooper()) {

									@Override
									public void onSuccessed(Object resultObj,
											String message) {
										// Reloading after creation makes the new playlist show up
										// as a selectable row.
										initData();
										AppUtils.showToastWarn(context,
												message);
									}

									@Override
									public void onError(Object resultObj,
											String message) {
										AppUtils.showToastWarn(context, message);
									}

									@Override
									public void onCanceled(Object resultObj,
											String message) {
										AppUtils.showToastWarn(context, message);
									}
								});
					} else {
						AppUtils.showToastWarn(context, "出错了");
					}

				}
			});
		}

	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mView = inflater.inflate(R.layout.my_play_list, null);
		bundle = getArguments();
		selfListId = bundle.getLong(ADD_SELF_LIST, -1);
		isOnline = bundle.getInt(ADD_TYPE) == ADD_ONLINE ? true : false;
		initView();
		// The favorites count is always requested, but playlists are queried only in online mode,
		// so in local mode the list shows just the favorites row.
		initFavoriteCount();
		initFavPlayList();
		if (bundle.getInt(ADD_TYPE) == ADD_ONLINE) {
			initData();
		}

		return mView;
	}

	private void initView() {
		mView.findViewById(R.id.play_list_util_layout).setVisibility(
				View.GONE);
		listView = (ListView) mView.findViewById(R.id.play_list_listview);
		adapter = new PlayListAdapter(context);
		listView.setAdapter(adapter);
		// Seeds the favorites row before any query answers, so row 0 exists on the first draw; the
		// adapter receives the copy resList, not dataList itself.
		initFavPlayList();
		List<ResBase> resList = new ArrayList<ResBase>();
		resList.addAll(dataList);
		adapter.setData(resList);
		listView.setOnItemClickListener(itemClickListener);

		FavoriteManager.getInstance(context).setOnFavouriteChangeListener(
				favoriteChangeListener);
		if (bundle.getInt(ADD_TYPE) == ADD_ONLINE) {
			PlayListManager.getInstacne(context).setOnPlayListChangeListener(
					playListChangeListener);
		}

	}

	/**
	 * 如果是收藏本地，则不需要传
	 * 
	 * @param resList
	 */
	public void setOnlineData(List<ResBase> resList) {
		// A null or empty list leaves addPlayList unchanged; while it is null, favBatch in online
		// mode and playlistBatch send nothing.
		if (resList != null && resList.size() > 0) {
			addPlayList = new PlayList();
			addPlayList.childrens = new ArrayList<ResBase>();
			addPlayList.childrens.addAll(resList);
		}
	}

	public void setLocalData(List<MusicInfo> infList) {
		addLocalData = infList;
	}

	/**
	 * Replaces index 0 when the list already has entries and appends otherwise, so repeated calls
	 * never add a second favorites row; it reads favCount at call time, so it must run after
	 * favCount changes.
	 */
	private void initFavPlayList() {
		PlayList playList = new PlayList();
		playList.resName = "我喜欢的";
		playList.childrenCount = favCount;
		if (dataList.size() > 0) {
			dataList.set(0, playList);
		} else {
			dataList.add(playList);
		}
	}

	private FavoriteManager.OnFavoriteChangeListener favoriteChangeListener = new FavoriteManager.OnFavoriteChangeListener() {

		@Override
		public void change() {
			initFavoriteCount();
		}
	};

	private OnPlayListChangeListener playListChangeListener = new OnPlayListChangeListener() {

		@Override
		public void change() {
			initData();

		}
	};

	private void initFavoriteCount() {
		FavoriteManager.getInstance(context).getAllFavCount(dataHandler);
	}

	private void initData() {
		PlayListManager.getInstacne(context).getAllMyPlayList(dataHandler);
	}

	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that created the fragment. what 501 carries the user's playlists in obj and what 125
	 * carries the favorites count in arg1; every message, including unknown ones, ends by
	 * republishing dataList.
	 */
	private Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<PlayList> queryList;
			switch (msg.what) {
			case 501: // 我的歌单加载成功
				queryList = (List<PlayList>) msg.obj;
				// Clearing and then calling initFavPlayList puts the favorites row back at index 0
				// before the playlists are appended.
				dataList.clear();
				initFavPlayList();
				if (queryList != null && queryList.size() > 0) {

					// With selfListId 7 and playlists whose resId are 5, 7 and 9, dataList becomes
					// favorites, 5, 9.
					if (selfListId > 0) {
						for (PlayList playList : queryList) {
							if (selfListId != playList.resId) {
								dataList.add(playList);
							}
						}
					} else {
						dataList.addAll(queryList);
					}

				}

				break;

			case 125:
				favCount = msg.arg1; // 收藏总数
				initFavPlayList();
				break;

			default:
				break;
			}
			// The adapter gets a new copy typed as ResBase, so later edits to dataList appear only
			// after the next republish.
			List<ResBase> resList = new ArrayList<ResBase>();
			resList.addAll(dataList);
			adapter.setData(resList);
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is the favorites entry; any other position is used directly as the dataList
			// index of the target playlist.
			if (position == 0) {
				favBatch();
			} else {
				playlistBatch(position);
			}
		}
	};

	protected void favBatch() {
		if (!isOnline) { // 本地
			// Local songs go to favorites only when setLocalData supplied at least one item; an
			// empty list sends no request.
			if (addLocalData.size() >= 1) {
				FavoriteManager.getInstance(context).favBatchLocal(
						addLocalData, new ServiceResultHandler(Looper.myLooper()) {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccessed(String resultCode,
									String resultMsg, Object resultObj) {
								AppUtils.showToast(context, resultMsg);
							}

							@Override
							public void onError(String resultCode,
									String resultMsg, Object resultObj) {
								AppUtils.showToastWarn(context, resultMsg);
							}
						});
			}

		} else {
			if (addPlayList != null && addPlayList.childrens != null
					&& addPlayList.childrens.size() >= 1) {
				FavoriteManager.getInstance(context).favBatchOnline(
						addPlayList.childrens, new ServiceResultHandler(Looper.myLooper()) {
							@Override
							public void onSuccessed(String resultCode,
									String resultMsg, Object resultObj) {
								AppUtils.showToast(context, resultMsg);
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onError(String resultCode,
									String resultMsg, Object resultObj) {
								AppUtils.showToastWarn(context, resultMsg);
							}
						});
			}
		}
	}

	/**
	 * Always sends addPlayList.childrens, so it acts only when setOnlineData supplied a non-empty
	 * list; on success the playlists are reloaded so their counts refresh.
	 */
	protected void playlistBatch(int position) {
		if (addPlayList != null && addPlayList.childrens != null
				&& addPlayList.childrens.size() >= 1) {
			PlayListManager.getInstacne(context).batchAddPlayList(
					dataList.get(position), addPlayList.childrens,
					new PlayListHandler(Looper.myLooper()) {

						@Override
						public void onSuccessed(Object resultObj, String message) {
							initData();
							AppUtils.showToast(context, message);
						}

						@Override
						public void onError(Object resultObj, String message) {
							AppUtils.showToast(context, message);

						}

						@Override
						public void onCanceled(Object resultObj, String message) {
							AppUtils.showToast(context, message);
						}
					});
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters from both managers so they stop calling back once the view is gone; the
		// playlist listener is removed in both modes.
		FavoriteManager.getInstance(context).removeFavoriteChangeListener(
				favoriteChangeListener);
		PlayListManager.getInstacne(context).removePlayListChangeListener(
				playListChangeListener);
		super.onDestroyView();
	}

}
