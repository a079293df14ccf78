/*
 * Shows every local song as a checkable row and adds the checked ones to the playlist whose id was
 * given through setData. createView starts an asynchronous load whose result reaches dataHandler,
 * which replaces data and refreshes MyAdapter. Row taps and the select-all control both edit
 * selectIndexList, a list of positions into data, and keep isSelectAllIcon and its icon in step.
 * The confirm button in a bottom PopupWindow maps those positions back to songs and inserts each
 * one not already in the playlist. It then rewrites the playlist's SONGCOUNT, signals other
 * screens' handlers and removes this fragment.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑歌单
 * 
 */
public class PlaylistEditFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private View mView;
	private Context context;
	private MyAdapter adapter;
	private LinearLayout allSelectLayout;
	private ImageView allSelectIcon;
	private ListView listView;
	/**
	 * Starts empty, so the list shows no rows until dataHandler delivers the loaded songs.
	 */
	private List<PlayModel> data = new ArrayList<PlayModel>();
	/**
	 * Holds positions into data in the order they were tapped; the contains check before each add
	 * keeps them free of duplicates.
	 */
	private List<Integer> selectIndexList = new ArrayList<Integer>();
	private PopupWindow popupWindow;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("添加歌曲");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mView = inflater.inflate(R.layout.local_music_edit, null);
		initView();
		View view = inflater.inflate(R.layout.edit_bottom, null);
		initBottomBtn(view);
		// Not focusable, so touches outside the bar still reach the list beneath it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// Shown once the view is attached, when the root view has a window token.
		mView.post(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAtLocation(mView.getRootView(), Gravity.BOTTOM, 0, 0);
			}
		});
		// The result arrives later as a Message on dataHandler, not as a return value.
		MusicInfoManager.getAllMusicInfo(context, false, dataHandler);
		return mView;
	}

	private void initBottomBtn(View view) {
		TextView add = (TextView) view.findViewById(R.id.bottom_add);
		TextView delText = (TextView) view.findViewById(R.id.bottom_del);
		add.setOnClickListener(this);
		add.setText("确定");
		delText.setOnClickListener(this);
		TextView play = (TextView) view.findViewById(R.id.bottom_other);
		play.setText("播放");
		play.setOnClickListener(this);
		// Only the confirm button stays visible; the play and delete buttons are hidden even
		// though they keep their listeners.
		play.setVisibility(View.GONE);
		delText.setVisibility(View.GONE);
	}

	private void initView() {
		allSelectLayout = (LinearLayout) mView
				.findViewById(R.id.local_edit_all_layout);
		allSelectIcon = (ImageView) mView.findViewById(R.id.music_edit_all_icon);
		allSelectLayout.setOnClickListener(this);
		allSelectIcon.setOnClickListener(this);

		listView = (ListView) mView.findViewById(R.id.local_edit_listview);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
	}

	/**
	 * 
	 * @param playlist_id
	 *            歌单id
	 */
	public void setData(int playlist_id) {
		// Must be called before confirm is pressed; until then the field keeps its default of 0.
		this.playlist_id = playlist_id;
	}

	@SuppressWarnings("unchecked")
	private Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			data = MusicInfoManager
					.musicInfoListToPlayModelList((List<MusicInfo>) msg.obj);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		};
	};
	private int playlist_id;

	/**
	 * Reads the fragment's data and selectIndexList directly, so it always draws whatever the
	 * handler and click code last stored there.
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
			// The position doubles as the id because the items have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlayModel model = data.get(position);
			ViewHolder viewHolder = null;
			// Recycled rows reuse the ViewHolder stored in their tag and skip the findViewById
			// lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.music_edit_item, null);
				viewHolder = new ViewHolder();
				initViews(convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.editSong.setText(model.musicName);
			viewHolder.editSinger.setText(model.songerName);
			if (isSelectAllIcon) {
				viewHolder.editIcon.setImageResource(R.drawable.selected);
			} else {
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
			}
			// The icon finally shown follows membership in selectIndexList; select-all keeps that
			// list filled with every position, so both states agree.
			if (selectIndexList.contains(position))
				viewHolder.editIcon.setImageResource(R.drawable.selected);
			else
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);

			final ViewHolder holder = viewHolder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCheckBoxClick(position, holder.editIcon);
				}
			});
			return convertView;
		}

		/**
		 * Position is an Integer so that remove calls remove(Object) and drops that value. With
		 * [0, 3] selected, tapping row 3 removes the value 3 and leaves [0]. An int would remove
		 * index 3 and throw.
		 */
		protected void onCheckBoxClick(Integer position, ImageView editIcon) {
			if (selectIndexList.contains(position)) {
				editIcon.setImageResource(R.drawable.radio_unchecked);
				selectIndexList.remove(position);
			} else {
				editIcon.setImageResource(R.drawable.selected);
				selectIndexList.add(position);
			}

			// Selecting the last unchecked row turns the select-all icon on; any other change
			// turns it off through refreshButton.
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
			// Clears any drawables set in the layout so the song name shows as plain text.
			viewHolder.editSong.setCompoundDrawables(null, null, null, null);
			viewHolder.editSinger = (TextView) view
					.findViewById(R.id.music_edit_singer);
		}

		class ViewHolder {
			ImageView editIcon;
			LinearLayout editLayout;
			TextView editSong;
			TextView editSinger;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.local_edit_all_layout:
		case R.id.music_edit_all_icon:
			// Cleared first so that selecting all cannot add a position twice, and clearing all
			// leaves the list empty.
			selectIndexList.clear();// 先清除数据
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

		case R.id.bottom_add: // 添加到歌单
			if (selectIndexList.size() < 1) {
				AppUtils.showToastWarn(context,"无选中内容");
				return;
			}
			// The playlist id is rejected here when it is -1.
			if (playlist_id == -1) {
				AppUtils.showToastWarn(context,"添加失败，请稍后重试");
				return;
			}
			// Songs come back in the order their rows were selected.
			List<PlayModel> list = getSelectedList();
			int successCount = 0;
			for (int i = 0; i < list.size(); i++) {
				// Existence is matched by musicUrl. A song already present is skipped with a toast
				// and is not counted, so one duplicate out of three selected songs gives
				// successCount 2.
				int queryIsExistPlaylist = PlaylistSongTable
						.queryIsExistPlaylist(context, playlist_id,
								list.get(i).musicUrl);
				if (queryIsExistPlaylist > 0) {// 已经存在，不添加
					Toast.makeText(context,
							list.get(i).musicName + "  已经在歌单中",
							Toast.LENGTH_SHORT).show();
				} else {
					long insert = PlaylistSongTable.insert(context,
							list.get(i).musicName, list.get(i).songerName,
							list.get(i).musicUrl, playlist_id);
					// The code treats -1 from the insert as a failed row.
					if (insert != -1) {
						successCount++;
					}
				}
			}

			// Reached only when every selected song was newly inserted. The count is read back
			// from the table rather than adding successCount, so SONGCOUNT matches the stored
			// rows.
			if (successCount == list.size()) {
				AppUtils.showToast(context,"添加到歌单成功");
				// 成功，更新歌单中的歌曲数
				int count = PlaylistSongTable.querySongCount(context,
						playlist_id);
				SQLiteDatabase database = new IMusicDataBase(context)
						.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("SONGCOUNT", count);
				// The where clause is built from the integer id.
				PlaylistTable.update(database, values,
						"_id=" + playlist_id, null);
				// 更新我的歌单
				MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
				// 更新歌单详情
				if (MyPlaylistDetailFragment.uihandler != null)
					MyPlaylistDetailFragment.uihandler.sendEmptyMessage(0);
				// 移除本身fragment
				((HomeMainAcitivity) context).removeFragment(this);
			} else if (successCount > 0) {
				// Some songs were added but not all, whether because they already existed or
				// because the insert failed. The same recount and notifications run so other
				// screens show the new total.
				AppUtils.showToast(context, "部分歌曲添加到歌单失败");
				// 成功，更新歌单中的歌曲数
				int count = PlaylistSongTable.querySongCount(context,
						playlist_id);
				SQLiteDatabase database = new IMusicDataBase(context)
						.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("SONGCOUNT", count);
				PlaylistTable.update(database, values,
						"_id=" + playlist_id, null);
				// 更新我的歌单
				MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
				// 更新歌单详情
				if (MyPlaylistDetailFragment.uihandler != null)
					MyPlaylistDetailFragment.uihandler.sendEmptyMessage(0);
				// 移除本身fragment
				((HomeMainAcitivity) context).removeFragment(this);
			} else {
				// Nothing was added, so the fragment stays open with its selection kept, and the
				// user can try again.
				AppUtils.showToast(context, "歌曲添加到歌单失败,请稍后重试");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Resets only the select-all indicator; selectIndexList is left as it is.
	 */
	private void refreshButton() {
		isSelectAllIcon = false;
		allSelectIcon.setImageResource(R.drawable.radio_unchecked);
	}

	/**
	 * Mirrors the select-all icon, and onClick uses it to decide whether the next tap selects or
	 * clears all.
	 */
	private boolean isSelectAllIcon = false;

	/**
	 * Positions are looked up in the current data, so they must belong to the list that was loaded
	 * when they were chosen.
	 */
	private List<PlayModel> getSelectedList() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		Iterator<Integer> iterator = selectIndexList.iterator();
		while (iterator.hasNext()) {
			list.add(data.get(iterator.next()));
		}
		return list;
	}

	@Override
	public void onDestroyView() {
		// The popup sits on the activity's root view, not on this fragment's view, so it stays on
		// screen unless it is dismissed here.
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
		super.onDestroyView();
	}

}
