/*
 * Shows the entries of the download list that pass a state filter as a checkable list, and lets
 * the user delete, play or add the checked songs to a playlist. onCreate asks DownloadManager for
 * the list, and dataHandler receives it later, filters it into data and only then builds the list
 * view, the adapter and the select-all listeners. Checked rows are kept as positions into data in
 * selectIndexList. The adapter's row clicks, the select-all toggle and getSelectedList all share
 * that list, and getSelectedList turns the positions back into DownloadInfo objects for every
 * bottom-bar action.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogManager.IClickListener;
import com.fenberen.musicplayer.util.PlaylistUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadEditFragment extends BaseActivity implements
		OnClickListener {

	private Context context;

	private View mView;

	private LinearLayout allSelectLayout;

	private ImageView allSelectIcon;

	private ListView listView;

	/**
	 * Row source for the adapter; positions stored in selectIndexList index into this list, so
	 * replacing or reordering it without clearing the selection makes those positions point at
	 * other items.
	 */
	private List<DownloadInfo> data = new ArrayList<DownloadInfo>();

	private MyAdapter adapter;

	/**
	 * Positions of checked rows in the order they were checked; getSelectedList keeps this order,
	 * so play and add-to-playlist follow click order rather than list order.
	 */
	private List<Integer> selectIndexList = new ArrayList<Integer>();

	private PopupWindow popupWindow;

	/**
	 * Created during construction of the activity, so it is bound to the main thread's looper and
	 * can safely touch views; the download list arrives as msg.obj.
	 */
	private Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<DownloadInfo> lists = (List<DownloadInfo>) msg.obj;
			// Clearing first means a repeated message replaces the rows instead of appending to
			// them.
			data.clear();
			if (lists != null && lists.size() > 0) {
				for (DownloadInfo info : lists) {
					// keep only finished downloads
					if (info.state == 3) {
						data.add(info);
					}
				}
			}
			// Views, the adapter and the select-all listeners are set up only here, so select-all
			// and row clicks cannot fire before the first list arrives.
			initView();
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean isShowTitleBar() {
		return true;
	}


	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("编辑歌曲");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_music_edit);

		context = this;

		// The result is delivered asynchronously through dataHandler; until then data is empty and
		// adapter and allSelectIcon are unset.
		DownloadManager.getInstance().getDownloadList(this, dataHandler);

		View bottomView = LayoutInflater.from(this).inflate(
				R.layout.edit_bottom, null);
		// The bottom bar is inflated into buttom_layout, and its three buttons all route to this
		// activity's onClick.
		LinearLayout buttomLayout = (LinearLayout) findViewById(R.id.buttom_layout);
		buttomLayout.addView(bottomView);
		initBottomBtn(bottomView);
	}

	private void initBottomBtn(View bottomView) {
		bottomView.findViewById(R.id.bottom_del).setOnClickListener(this);
		bottomView.findViewById(R.id.bottom_add).setOnClickListener(this);
		TextView play = (TextView) bottomView.findViewById(R.id.bottom_other);
		play.setText("播放");
		play.setOnClickListener(this);
	}

	private void initView() {
		allSelectLayout = (LinearLayout) findViewById(R.id.local_edit_all_layout);
		allSelectIcon = (ImageView) findViewById(R.id.music_edit_all_icon);
		allSelectLayout.setOnClickListener(this);
		allSelectIcon.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.local_edit_listview);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * Swaps the list reference without touching selectIndexList, and repaints only if initView has
	 * already created the adapter.
	 */
	public void setData(List<DownloadInfo> list) {
		data = list;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_del:
			List<DownloadInfo> ltsts = getSelectedList();
			delBtn(ltsts);
			break;
		case R.id.bottom_other:
			// An empty selection stops here, before play is called.
			if (selectIndexList.size() < 1) {
				AppUtils.showToastWarn(context, "无选中内容");
				return;
			}
			MusicPlayManager.getInstance(this).play(
					getDownload2ModelList(getSelectedList()));
			break;
		case R.id.bottom_add:
			if (selectIndexList.size() < 1) {
				AppUtils.showToastWarn(context, "无选中内容");
				return;
			}
			// The playlists are read once when the menu opens, and the listener closes over this
			// list: ids above 0 are used as 1-based positions in it, so id 2 targets
			// playlistList.get(1).
			final List<PlaylistInfo> playlistList = PlaylistTable
					.queryDBAll(context);
			showMenu("歌曲批量添加到歌单", "", PlaylistUtil
					.getPlayListMenuData(playlistList),
					new OnMenuItemClickListener() {
						@Override
						public void onItemClick(MenuDataItem item) {
							List<PlayModel> modelList = getDownload2ModelList(getSelectedList());
							if(item.id==0){//点击新建歌单
								PlaylistUtil.newPlaylistAndAddLocalMusic(context,
										playlistList, modelList);
							}else{
								// A song is inserted only when queryIsExistPlaylist returns 0 or
								// less for that playlist and file path, so songs already in the
								// playlist are skipped without any message.
								for (PlayModel model : modelList) {
									if (PlaylistSongTable
											.queryIsExistPlaylist(
													context,
													playlistList.get(item.id - 1)
															.getAlbumId(), model.musicUrl) <= 0) {
										long result = PlaylistSongTable.insert(context, model.musicName,
														model.songerName, model.musicUrl,
														playlistList.get(item.id - 1).getAlbumId());
										if (result != -1) {
											AppUtils.showToast(context,
													"添加成功");
											// After each successful insert the count is re-queried
											// and written to the playlist row's SONGCOUNT column,
											// matched by _id equal to the album id; a success
											// toast is shown once per inserted song.
											int songcount = PlaylistSongTable
													.querySongCount(
															context,
															playlistList
																	.get(item.id - 1)
																	.getAlbumId());
											IMusicDataBase dataBase = new IMusicDataBase(
													context);
											SQLiteDatabase db = dataBase
													.getWritableDatabase();
											ContentValues cv = new ContentValues();
											cv.put("SONGCOUNT",
													songcount);
											PlaylistTable.update(
													db,
													cv,
													"_id="
															+ playlistList
																	.get(item.id - 1)
																	.getAlbumId(),
													null);
										}
									}
								}
							}
						}

						@Override
						public void onCancel() {

						}
					});
			break;
		case R.id.local_edit_all_layout:
		case R.id.music_edit_all_icon:
			// Toggle: the selection is cleared first and then either left empty or filled with
			// every position, e.g. with 4 rows it becomes [0, 1, 2, 3].
			selectIndexList.clear();
			if (isSelectAllIcon) {
				isSelectAllIcon = false;
				allSelectIcon.setImageResource(R.drawable.radio_unchecked);
			} else {
				isSelectAllIcon = true;
				allSelectIcon.setImageResource(R.drawable.selected);
				for (Integer i = 0; i < data.size(); i++) {
					selectIndexList.add(i);
				}
			}
			adapter.notifyDataSetChanged();
			break;

			
		}

	}

	/**
	 * The saved file path becomes musicUrl, so playback and playlist entries refer to the
	 * downloaded file; the conversion keeps the order of the input list.
	 */
	private List<PlayModel> getDownload2ModelList(List<DownloadInfo> mods) {
		List<PlayModel> models = new ArrayList<PlayModel>();
		for (DownloadInfo info : mods) {
			PlayModel playModel = new PlayModel();
			playModel.musicName = info.musicName;
			playModel.songerName = info.artist;
			playModel.musicUrl = info.savePath;
			playModel.musicType = 1;
			playModel.resID = info.resID;
			playModel.type = info.resType;
			playModel.contentId = info.contentId;
			models.add(playModel);
		}
		return models;
	}

	/**
	 * A null or empty selection only shows a warning; otherwise nothing is deleted until the
	 * dialog is confirmed, after which each item goes to delDownloadInfo,
	 * DownloadedFragment.uihandler gets message 0 if it is set, and the activity closes.
	 */
	private void delBtn(final List<DownloadInfo> ltsts) {
		if (ltsts != null && ltsts.size() >= 1) {
			DialogManager.showAlertDialog(context, "提示", "确定需要删除选中的歌曲？",
					"确定", new IClickListener() {

						@Override
						public boolean click(Dialog dialog, View view) {
							List<Object> list = new ArrayList<Object>();
							list.addAll(ltsts);
							for (int i = 0; i < ltsts.size(); i++) {
								DownloadManager.getInstance().delDownloadInfo(
										context, ltsts.get(i));
							}
							if (this != null) {
								AppUtils.showToastOK(context, "歌曲删除成功");
								if (DownloadedFragment.uihandler != null) {
									DownloadedFragment.uihandler
											.sendEmptyMessage(0);
								}
								finish();
							}
							return true;
						}
					}, "取消", null);
		} else {
			AppUtils.showToastWarn(context, "请勾选要删除的对象");
		}
	}

	/**
	 * Resets only the select-all flag and icon; selectIndexList is left as it is.
	 */
	private void refreshButton() {
		isSelectAllIcon = false;
		allSelectIcon.setImageResource(R.drawable.radio_unchecked);
	}

	/**
	 * Each stored position must still be valid for the current data, since data.get is called with
	 * it directly.
	 */
	private List<DownloadInfo> getSelectedList() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (Integer i : selectIndexList) {
			list.add(data.get(i));
		}
		return list;
	}

	@SuppressWarnings("unused")
	private List<ResBase> getSelected2Res() {
		List<ResBase> list = new ArrayList<ResBase>();
		for (Integer i : selectIndexList) {
			DownloadInfo info = data.get(i);
			ResBase res = new ResBase();
			res.parentId = info.parentId;
			res.resId = info.resID;
			res.resType = info.resType;
			list.add(res);
		}
		return list;
	}

	/**
	 * Reads data, selectIndexList and isSelectAllIcon straight from the activity, so
	 * notifyDataSetChanged after changing any of them repaints every row.
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			ViewHolder viewHolder = null;
			final DownloadInfo info = data.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.music_edit_item, null);
				viewHolder = new ViewHolder();
				initViews(convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (info != null) {

				if (info.musicName != null) {
					viewHolder.editSong.setText(info.musicName);
				}

				if (info.musicName != null) {
					viewHolder.editSinger.setText(info.artist);
				}
				if (isSelectAllIcon) {
					viewHolder.editIcon.setImageResource(R.drawable.selected);
				} else {
					viewHolder.editIcon
							.setImageResource(R.drawable.radio_unchecked);
				}
				// This check runs after the isSelectAllIcon branch and always sets the icon, so a
				// row's mark shows membership in selectIndexList.
				if (selectIndexList.contains(position)) {
					viewHolder.editIcon.setImageResource(R.drawable.selected);
				} else {
					viewHolder.editIcon
							.setImageResource(R.drawable.radio_unchecked);
				}

				final ViewHolder holder = viewHolder;

				// The listener is reattached on every bind so that a recycled row reports its
				// current position, not the one it was first created for.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCheckBoxClick(position, holder.editIcon);
					}
				});
			}
			return convertView;
		}

		/**
		 * position is an Integer, so contains and remove match by value and remove the element
		 * equal to the position, not the element at that index: with [3, 1], unchecking row 1
		 * removes 1 and leaves [3].
		 */
		protected void onCheckBoxClick(Integer position, ImageView editIcon) {
			if (selectIndexList.contains(position)) {
				editIcon.setImageResource(R.drawable.radio_unchecked);
				selectIndexList.remove(position);
			} else {
				editIcon.setImageResource(R.drawable.selected);
				selectIndexList.add(position);
			}

			// The select-all icon turns checked only when the selection count equals the row
			// count, e.g. 4 of 4; any other count resets it through refreshButton.
			if (data != null && selectIndexList != null
					&& selectIndexList.size() == data.size()) {
				isSelectAllIcon = true;
				allSelectIcon.setImageResource(R.drawable.selected);
			} else {
				refreshButton();
			}
		}

		private void initViews(View view, ViewHolder viewHolder) {
			viewHolder.editIcon = (ImageView) view
					.findViewById(R.id.music_edit_icon);
			viewHolder.editLayout = (LinearLayout) view
					.findViewById(R.id.music_edit_layout);
			viewHolder.editSong = (TextView) view
					.findViewById(R.id.music_edit_song);
			// Compound drawables on the song title are cleared once, when a row is first inflated.
			viewHolder.editSong.setCompoundDrawables(null, null, null, null);
			viewHolder.editSinger = (TextView) view
					.findViewById(R.id.music_edit_singer);
		}

		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			LinearLayout editLayout;
			ImageView editIcon;
			TextView editSong;
			TextView editSinger;
		}

	}

	/**
	 * Set by the select-all toggle and by onCheckBoxClick, and read by the toggle to decide which
	 * way to switch.
	 */
	private boolean isSelectAllIcon = false;
	
}
