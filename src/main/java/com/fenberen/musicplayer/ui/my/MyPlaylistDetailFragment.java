/*
 * Shows the songs of one playlist and lets the user play them or open an editor. The source
 * depends on type: 0 hands PlaylistSongTable rows or a list from setData to
 * MyPlaylistDetailAdapter, while 1 sends a queryPlaylistDetail request and parses
 * albumMusicInfoList into PlayModel objects. setData, setType and setAlbumId must be called before
 * createView, which reads type, title and playlist_id. The static uihandler lets other code
 * trigger a reload or re-fetch, and a listener registered on MusicPlayManager redraws the rows
 * when the playing song changes until onDestroyView removes it.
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

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.ILocalFragmentBase;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.search.SearchResultFragment2;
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
 * 歌单详情
 * 
 */
public class MyPlaylistDetailFragment extends BaseFragment implements ILocalFragmentBase, View.OnClickListener {
	/**
	 * Reassigned on each initViews call, so it targets the most recently created view; what 21
	 * re-fetches from the server and any other value reloads the list.
	 */
	public static Handler uihandler;
	private View mView;
	private ImageView editBtn;
	// 列表Adapter
	private MyPlaylistDetailAdapter adapter;

	private ListView listView;
	private Context context;
	/**
	 * Replaced by setData, by uihandler messages and by each successful fetch; the item click
	 * listener reads this field when tapped, so it always sees the latest list.
	 */
	private List<PlayModel> pmList;
	private String title;
	/**
	 * Stays -1 until setData or setAlbumId runs; it is the PlaylistSongTable key for type 0 and
	 * the albumId request parameter for type 1.
	 */
	private int playlist_id = -1;
	/**
	 * 0 reads songs from the local table, 1 fetches them from the server; checked in createView,
	 * uihandler and the title bar icon.
	 */
	private int type = 0;
	/**
	 * Each fetched contentId plus a comma, e.g. songs "a1" and "b2" give "a1,b2,"; handed to
	 * SearchResultFragment2.
	 */
	private String contentIds = "";

	private Button reloading_btn;// 重新刷新按钮
	private View loading_default_ll;// 加载状态
	GifView loadingdefault;
	private View loading_faile_ll;// 加载失败状态,包括无网络,null数据或服务器返回异常

	/**
	 * 接口回调匿名内部类
	 */
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener =
			new MusicPlayManager.PlayModelChangeListener() {
		@Override
		public void playModelChange(PlayModel playModel) {
			// notifyDataSetChanged must run on the main thread, so it is posted through a
			// main-looper Handler and the callback may come from any thread.
			if (listView != null && listView.getAdapter() != null) {
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
						super.handleMessage(msg);
					}
				}.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public void musicDataChanged() {
		// uihandler is only assigned in initViews, so this needs createView to have run; what 0
		// takes the reload branch.
		uihandler.sendEmptyMessage(0);
	}

	public void setData(List<PlayModel> pmList,String title,int playlist_id){
		this.pmList = pmList;
		this.title = title;
		this.playlist_id = playlist_id;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setAlbumId(int albumid){
		this.playlist_id = albumid;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in createView so the manager stops calling into this
		// fragment's destroyed list.
		MusicPlayManager.getInstance(context).removePlayModelChangeListener(playModelChangeListener);
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("歌单详情");
		titlebar.addIcon("编辑", R.drawable.playlist_add, new MenuItem.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem menuItem) {
				// Type 0 opens the local editor for playlist_id; other types open
				// SearchResultFragment2 with the album id and the collected contentIds.
				if(type == 0){
					PlaylistEditFragment editFragment = new PlaylistEditFragment();
					editFragment.setData(playlist_id);
					((HomeMainAcitivity) context).addFragment(editFragment);
				} else {
					SearchResultFragment2 editFragment = new SearchResultFragment2();
					editFragment.setAlbumId(playlist_id);
					editFragment.setContentIDs(contentIds);
					((HomeMainAcitivity) context).addFragment(editFragment);
				}
			}
		});

	}

	@Override
	public View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		try {
			context = getActivity();
			// 加载布局
			mView = layoutinflater.inflate(R.layout.my_local_music_song, null);

			// 初始化声明控件
			initViews();

			if(type == 1){
				getPlaylistSongList();
			} else {
				//获取本地歌曲列表
				initData(0);
			}

			// Replaces the fixed title set in initTitleBar only when a non-empty title was
			// supplied.
			if(title!=null&&!"".equals(title)){
				getTitleBar().setTitle(title);
			}

			// 注册歌曲变化监听
			MusicPlayManager.getInstance(context).addPlayModelChangeListener(playModelChangeListener);

		} catch (Exception e) {
			// Any failure is only logged; the view is returned as far as it was built.
			Log.e("MyPlaylistDetailFragment", e.getMessage());
		}
		return mView;
	}

	/**
	 * The parameter hides the type field and is what the adapter receives; the adapter and click
	 * listener are created once, and later calls only hand the adapter the new list.
	 */
	private void initData(int type){
		if (adapter == null) {
			adapter = new MyPlaylistDetailAdapter(getActivity());
			adapter.setData(pmList,type,playlist_id);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view,
						int position,
						long id) {
					for (int i = 0; i < pmList.size(); i++) {
						if (i == position) {
							pmList.get(i).isPlaying = true;
						} else {
							pmList.get(i).isPlaying = false;
						}
					}
					// The player gets its own ArrayList, so reassigning pmList later does not
					// change what plays; the PlayModel objects and their isPlaying flags are
					// shared with the rows.
					List<PlayModel> list  =new ArrayList<PlayModel>();
					list.addAll(pmList);
					System.out.println("position:"+position);
					// 更改播放列表,从指定歌曲开始播放
					PlayUtil.playMusicInListbyPlayModels(
							getActivity(),
							position,
							list,
							true);
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			adapter.setData(pmList,type,playlist_id);
		}
		adapter.notifyDataSetChanged();
	}
	private void initViews() {
		if (mView != null) {
			mView.findViewById(R.id.random_textview).setOnClickListener(this);
			editBtn = (ImageView) mView.findViewById(R.id.edit);
			listView = (ListView) mView.findViewById(R.id.local_song_listview);
			((RelativeLayout.LayoutParams) listView.getLayoutParams()).rightMargin = 0;
			editBtn.setOnClickListener(this);

			// 创建默认加载状态View
			loading_default_ll = mView.findViewById(R.id.loading_default_ll);
			loadingdefault = (GifView) mView.findViewById(R.id.default_loading_gif);
			// GIF动画资源 播放
			loadingdefault.setMovieResource(R.drawable.loading);
			// 创建加载失败的View
			loading_faile_ll = mView.findViewById(R.id.loading_faile_ll);
			reloading_btn = (Button) mView.findViewById(R.id.reloading_btn);
			// 重新加载按钮监听
			reloading_btn.setOnClickListener(this);
		}
		uihandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 21) {
					getPlaylistSongList();
				} else {
					// Type 1 expects msg.obj to be a List<PlayModel>; type 0 ignores msg.obj and
					// re-queries the database.
					if(type == 1){
						pmList = (List<PlayModel>) msg.obj;
						initData(1);
					} else {
						pmList = PlaylistSongTable.queryDBAll(context,playlist_id);
						initData(0);
					}
				}
			}
		};
	}

	/**
	 * 设置当前状态为加载中
	 */
	private void setStatusLoading() {
		// Each status helper shows exactly one of the loading, failure and list views.
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 设置当前状态为加载失败
	 */
	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 设置当前状态为加载成功
	 */
	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// size() >= 0 is always true, so for buttons other than reload this only guards against a
		// null pmList.
		if(v.getId() == R.id.reloading_btn || (pmList!=null&&pmList.size()>=0)) {
			switch (v.getId()) {
				// Always re-fetches from the server with playlist_id, whatever the type.
				case R.id.reloading_btn:
					// 点击->加载状态
					getPlaylistSongList();
					break;
				case R.id.random_textview:// 更改播放列表,从指定歌曲开始播放 ,点击播放全部歌曲
					// 创建一个对象，copy一份列表 进行赋值
					List<PlayModel> playList = new ArrayList<PlayModel>();
					playList.addAll(pmList);
					// An empty list plays nothing and shows no toast.
					if (playList != null && playList.size() > 0) {
						// 设置只播放第一首歌曲
						for (int i = 0; i < playList.size(); i++) {
							if (i == 0) {
								playList.get(i).isPlaying = true;
							} else {
								playList.get(i).isPlaying = false;
							}
						}

						// 播放
						MusicPlayManager.getInstance(getActivity()).play(playList);

					}
					break;
				case R.id.edit:
					MyPlayListEditFragment fragment = new MyPlayListEditFragment();
					fragment.setData(pmList, playlist_id, type);
					((HomeMainAcitivity) context).addFragment(fragment);
					break;
				default:
					break;
			}
		} else{
			AppUtils.showToastWarn(context,"无歌曲");
		}

	}

	/**
	 * Shows the loading view, then sends portal, the last user's phone, albumId and channelId; the
	 * listener below decides which status view replaces it.
	 */
	private void getPlaylistSongList(){
		setStatusLoading();
		Map<String, String> map = new HashMap<String, String>();
		map.put("portal", Constants.PORTAL);
		map.put("mobile", ZXUserUtil.getLastUser().getPhone());
		map.put("albumId",playlist_id + "");
		map.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.queryPlaylistDetail(map,new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int what, int code, String content) {
						try {
							if (JsonParser.isSuccessResult(content)) {
								// A successful result shows the list even when albumMusicInfoList
								// turns out to be missing.
								setStatusLoadSuccess();
								JSONObject json = new JSONObject(content);
								if(!json.isNull("albumMusicInfoList")){
									JSONArray array = json.getJSONArray("albumMusicInfoList");
									if (array != null) {
										pmList = new ArrayList<PlayModel>();
										for (int i = 0;i<array.length();i++) {
											PlayModel info = new PlayModel();
											// getString throws JSONException when a key is
											// missing, which skips the update below and shows the
											// failure toast.
											info.contentId = new JSONObject(array.get(i).toString()).getString("contentId");
											info.musicName = new JSONObject(array.get(i).toString()).getString("musicName");
											info.songerName = new JSONObject(array.get(i).toString()).getString("singerName");
											info.musicUrl = new JSONObject(array.get(i).toString()).getString("fileUrl");
											info.musicType = 0;
											pmList.add(info);
											contentIds += info.contentId + ",";
										}
										// initData runs before the empty check, so an empty result
										// first clears the rows and then shows the toast.
										initData(1);
										if(pmList.size() == 0){
											messageHandler.obtainMessage(0,"没有歌曲信息").sendToTarget();
										}

										return;
									}
								} else {
									// With no song list, the server's desc is shown and the
									// previous rows stay.
									messageHandler.obtainMessage(0,json.getString("desc")).sendToTarget();
								}
							} else {
								// A non-success result only switches to the failure view, without
								// a toast.
								setStatusLoadFaile();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							messageHandler.obtainMessage(0,"获取歌曲失败").sendToTarget();
						}
					}

					@Override
					public void onException(int what, Exception e) {
						setStatusLoadFaile();
						messageHandler.obtainMessage(0,"获取歌曲失败").sendToTarget();
					}
				});
	}

	/**
	 * A no-argument Handler uses the looper of the thread that builds the fragment; what 0 shows
	 * msg.obj as a toast, so senders must supply a non-null obj.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					AppUtils.showToast(context,msg.obj.toString());
				default:
					break;
			}
		}
	};
}
