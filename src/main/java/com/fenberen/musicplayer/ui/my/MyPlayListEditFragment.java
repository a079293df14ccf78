/*
 * Shows the songs of one playlist as a checkable list and deletes the checked ones, either from
 * the local database or through a server call, depending on type. setData supplies the rows, the
 * playlist id and the mode. Taps on rows and on the select-all control put positions into
 * selectIndexList, and the popup's delete button turns those positions into PlayModel objects and
 * asks for confirmation. Each deletion posts to toastHandler, which clears the selection, rebinds
 * the list and shows a toast, and it also messages the static handlers of the playlist and detail
 * screens so they refresh.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyPlayListEditFragment extends BaseFragment implements View.OnClickListener {
	private View mView;
	private ListView listView;
	private LinearLayout allSelectLayout;
	private MyAdapter adapter;
	private ImageView allSelectIcon;
	private Context context;
	/**
	 * Backing rows for MyAdapter; it is replaced, not copied, by setData and after a local delete,
	 * so positions in selectIndexList refer to whichever list is current.
	 */
	private List<PlayModel> data = new ArrayList<PlayModel>();
	private ZXUser user;
	/**
	 * Stays -1 until setData supplies a real id. Both delete paths use it as the playlist key.
	 */
	private int playlist_id = -1;// 歌单id
	private int type = 0;// 0：本地歌单编辑,1：在线歌单编辑
	/**
	 * Positions into data in the order they were ticked, so the selected list follows tap order,
	 * not row order.
	 */
	private List<Integer> selectIndexList = new ArrayList<Integer>();// 存放索引
	/**
	 * Mirrors the header icon. onCheckBoxClick sets it to true when every row is ticked, and
	 * refreshButton clears it.
	 */
	private boolean isSelectAllIcon = false;
	private PopupWindow popupWindow;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("批量删除歌单歌曲");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		mView = inflater.inflate(R.layout.local_music_edit, null);
		initView();
		View bottomView = inflater.inflate(R.layout.edit_bottom, null);
		initBottomBtn(bottomView);
		// The delete bar is shown in a non-focusable popup pinned to the bottom of the root view,
		// not in the fragment layout, once the view is attached and has a window token. It has to
		// be dismissed in onDestroyView or it stays on screen.
		popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Posting delays showAtLocation until the view is attached, because a popup anchored to a
		// view with no window token cannot be shown.
		mView.post(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAtLocation(mView.getRootView(), Gravity.BOTTOM, 0, 0);
			}
		});
		return mView;
	}

	/**
	 * The shared bottom layout is reused with only its first button, relabelled as delete. The
	 * other two buttons are hidden.
	 */
	private void initBottomBtn(View bottomView) {
		((TextView) bottomView.findViewById(R.id.bottom_add)).setText("删除");
		bottomView.findViewById(R.id.bottom_add).setOnClickListener(this);
		bottomView.findViewById(R.id.bottom_del).setVisibility(View.GONE);
		bottomView.findViewById(R.id.bottom_other).setVisibility(View.GONE);
	}

	private void initView() {
		allSelectLayout = (LinearLayout) mView.findViewById(R.id.local_edit_all_layout);
		allSelectIcon = (ImageView) mView.findViewById(R.id.music_edit_all_icon);
		allSelectLayout.setOnClickListener(this);
		allSelectIcon.setOnClickListener(this);
		listView = (ListView) mView.findViewById(R.id.local_edit_listview);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
		// The user is read here, but the online delete reads the last user again when it builds
		// its request.
		user = ZXUserUtil.getLastUser();
		// Rebinds whatever list and ids setData stored before the view existed. On the first show
		// this is the empty default list.
		setData(data, playlist_id, type);
	}

	/**
	 * A null list is ignored completely, so type and playlist_id keep their old values in that
	 * case. Any progress dialog recorded in dialogProcess is closed here, which also ends the wait
	 * after a reload.
	 */
	public void setData(List<PlayModel> list, int playlist_id, int type) {
		if (list != null) {
			data = list;
			this.type = type;
			this.playlist_id = playlist_id;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (dialogProcess != null) {
				DialogManager.closeDialog(dialogProcess);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// getSelectedList returns null after warning when nothing is ticked, so no confirmation
		// dialog appears in that case.
		case R.id.bottom_add:
			List<PlayModel> resList = getSelectedList();
			if (resList != null) {
				delBtn(resList);
			}
			break;
		case R.id.local_edit_all_layout:
		case R.id.music_edit_all_icon:
			// Clearing first makes the toggle exact: the selection ends either empty or holding
			// 0..size-1. For 3 rows that is [0,1,2].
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
		default:
			break;
		}
	}

	/**
	 * Key returned by DialogManager.showProgressDialog. DialogManager.closeDialog uses it, and
	 * null means no dialog is tracked.
	 */
	String dialogProcess;

	/**
	 * resList always has at least one entry here, because getSelectedList returns null rather than
	 * an empty list.
	 */
	private void delBtn(final List<PlayModel> resList) {
		System.out.println("================contentId12=====================" + resList.get(0).resID);
		DialogManager.showAlertDialog(context, "提示", "确定需要删除选中的歌曲？", "确定", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dialog, View view) {
				// Local mode deletes each song row by its resID as _id, then recounts the playlist
				// so the stored SONGCOUNT matches what is left.
				if (type == 0) {// 本地歌单删除
					for (PlayModel pm : resList) {
						IMusicDataBase dataBase = new IMusicDataBase(context);
						PlaylistSongTable.delete(dataBase.getWritableDatabase(), "_id=" + pm.resID, null);
					}
					// 保存改变后的歌曲数
					int count = PlaylistSongTable.querySongCount(context, playlist_id);
					ContentValues cv = new ContentValues();
					cv.put("SONGCOUNT", count);
					IMusicDataBase dataBase = new IMusicDataBase(context);
					PlaylistTable.update(dataBase.getWritableDatabase(), cv, "_id=" + playlist_id, null);
					// 刷新上一页
					if (MyPlayListFragment.updateUiHandler != null) {
						// The playlist screen gets what 0 with a fresh copy of every playlist row,
						// so it can show the new song count.
						MyPlayListFragment.updateUiHandler.obtainMessage(0, PlaylistTable.queryDBAll(context)).sendToTarget();
					}
					if (MyPlaylistDetailFragment.uihandler != null) {
						MyPlaylistDetailFragment.uihandler.sendEmptyMessage(0);
					}
					// Reload from the database so that data, and therefore the positions in the
					// adapter, match the rows left after the delete.
					data = PlaylistSongTable.queryDBAll(context, playlist_id);
					// what 1 makes toastHandler clear the selection and call setData with the
					// reloaded list.
					toastHandler.obtainMessage(1, "删除成功").sendToTarget();
				} else {// 在线
					// Builds a comma-separated list of contentIds. For ids 12 and 34 the loop
					// yields "12,34,", and the substring below trims the trailing comma to give
					// "12,34".
					String ids = "";
					for (PlayModel pm : resList) {
						ids += pm.contentId + ",";
						System.out.println("================contentId13=====================" + pm.contentId);
					}
					if (ids.length() > 0) {
						ids = ids.substring(0, ids.length() - 1);
						deletePlaylistSongs(ids, resList);// 删除在线歌曲
					}
				}
				return true;
			}
		}, "取消", null);
	}

	/**
	 * Sends one request that removes all selected songs from the playlist, keyed by playlist_id,
	 * and on success removes the matching rows from data in memory instead of reloading them.
	 */
	private void deletePlaylistSongs(String ids, final List<PlayModel> resList) {
		// This local variable hides the dialogProcess field, so the callbacks close only the
		// dialog opened here.
		final String dialogProcess = DialogManager.showProgressDialog(context, "正在删除...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("albumId", playlist_id + "");
		params.put("contentIdArray", ids);
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().deletePlaylistongs(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				DialogManager.closeDialog(dialogProcess);
				try {
					// If the response cannot be parsed, the catch below reports the same failure
					// toast as an unsuccessful result.
					if (JsonParser.isSuccessResult(content)) {
						List<PlayModel> list = new ArrayList<PlayModel>();
						list.addAll(resList);
						// For each deleted song, the first row in data with an equal contentId is
						// removed. The break stops the scan so each deleted song removes at most
						// one row.
						for (PlayModel pm : list) {
							for (int i = 0; i < data.size(); i++) {
								PlayModel pm1 = data.get(i);
								if (pm1.contentId.equals(pm.contentId)) {
									data.remove(i);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
						toastHandler.obtainMessage(1, "删除成功").sendToTarget();
						// Online mode sends what 2 to the playlist screen and sends the trimmed
						// data to the detail screen with what 0, which differs from the local
						// path.
						if (MyPlayListFragment.updateUiHandler != null) {
							MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
						}
						if (MyPlaylistDetailFragment.uihandler != null) {
							MyPlaylistDetailFragment.uihandler.obtainMessage(0, data).sendToTarget();
						}
					} else {
						toastHandler.obtainMessage(0, "删除失败").sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastHandler.obtainMessage(0, "删除失败").sendToTarget();
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(dialogProcess);
				toastHandler.obtainMessage(0, "删除失败").sendToTarget();
			}
		});
	}

	/**
	 * The Handler is bound to the looper of the thread that constructs the fragment, and the
	 * delete paths post to it to update the list and show the toast.
	 */
	private Handler toastHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a success (what 1) resets the selection and rebinds. Every message shows
			// msg.obj as a toast, so senders must always set obj.
			case 1:
				selectIndexList.clear();
				setData(data, playlist_id, type);
				break;
			default:
				break;
			}
			AppUtils.showToast(context, msg.obj.toString());
		}
	};

	/**
	 * 删除收藏的在线歌单
	 */
	private void delOnlineFav(List<ResBase> favPlaylist, final List<Long> playlistIds) {
		// Favorited online playlists are deleted first. Self-made playlists are deleted only after
		// that succeeds, and if there are none the fragment removes itself.
		if (favPlaylist.size() > 0) {
			FavoriteManager.getInstance(context).delOnlineFavourite(favPlaylist, new ServiceResultHandler(Looper.getMainLooper()) {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccessed(String resultCode, String resultMsg, Object resultObj) {
					if (playlistIds.size() > 0) {
						delMyPlaylist(playlistIds);
					} else {
						if (dialogProcess != null) {
							DialogManager.closeDialog(dialogProcess);
						}
						getFragmentManager().beginTransaction().remove(MyPlayListEditFragment.this).commit();
					}
				}

				@Override
				public void onError(String resultCode, String resultMsg, Object resultObj) {
					if (dialogProcess != null) {
						DialogManager.closeDialog(dialogProcess);
					}
					AppUtils.showToastWarn(context, resultMsg);
				}
			});
		} else {
			// With no favorites to delete, the code goes straight to the self-made playlists, or
			// only logs and closes the dialog when both lists are empty.
			if (playlistIds.size() > 0) {
				delMyPlaylist(playlistIds);
			} else {
				Log.e("MyPlayListEditFragment", "删除的数据不能为空");
				if (dialogProcess != null)
					DialogManager.closeDialog(dialogProcess);
			}
		}
	}

	/**
	 * 删除自建歌单
	 */
	private void delMyPlaylist(List<Long> playlistIds) {
		// Reuses a progress dialog that is already tracked, so the chain from delOnlineFav does
		// not open a second one.
		if (dialogProcess == null) {
			dialogProcess = DialogManager.showProgressDialog(context, "请稍后...", null);
		}
		PlayListManager.getInstacne(context).deleteMyPlayList(playlistIds, new PlayListManager.PlayListHandler(Looper.getMainLooper()) {

			@Override
			public void onSuccessed(Object resultObj, String message) {
				if (dialogProcess != null) {
					DialogManager.closeDialog(dialogProcess);
				}
				// On success the fragment removes itself from its manager, and the result message
				// is shown as a toast.
				getFragmentManager().beginTransaction().remove(MyPlayListEditFragment.this).commit();
				AppUtils.showToast(context, message);
			}

			@Override
			public void onError(Object resultObj, String message) {
				if (dialogProcess != null) {
					DialogManager.closeDialog(dialogProcess);
				}
				AppUtils.showToastWarn(context, message);
			}

			@Override
			public void onCanceled(Object resultObj, String message) {
				if (dialogProcess != null) {
					DialogManager.closeDialog(dialogProcess);
				}
				AppUtils.showToastWarn(context, message);
			}
		});
	}

	/**
	 * Resets only the header control. Row icons and selectIndexList are left unchanged.
	 */
	private void refreshButton() {
		isSelectAllIcon = false;
		allSelectIcon.setImageResource(R.drawable.radio_unchecked);
	}

	/**
	 * 
	 * @return 所选list集合
	 */
	private List<PlayModel> getSelectedList() {
		List<PlayModel> list = null;
		// A null or empty selection warns and returns null, which callers must check.
		if (selectIndexList == null || selectIndexList.size() < 1) {
			AppUtils.showToastWarn(context, "未勾选对象");
		} else {
			list = new ArrayList<PlayModel>();
			// Each index is looked up in the current data, so the selection must be cleared
			// whenever data is replaced.
			for (Integer index : selectIndexList) {
				list.add(data.get(index));
			}
		}
		return list;
	}

	@Override
	public void onDestroyView() {
		// Only a popup that is still showing is dismissed and cleared.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		super.onDestroyView();
	}

	/**
	 * 编辑
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		/**
		 * Binds rows from the enclosing fragment's data and selectIndexList, so it has no list of
		 * its own.
		 */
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
			// The row position is used as the id, which matches the integers kept in
			// selectIndexList.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PlayModel model = data.get(position);
			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder from the tag, so every field is set again below
			// for the new position.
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
			/** 设置选中状态 */
			if (isSelectAllIcon) {
				viewHolder.editIcon.setImageResource(R.drawable.selected);
			} else {
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
			}
			// Membership in selectIndexList decides the icon that is finally shown for the row.
			if (selectIndexList.contains(position)) {
				viewHolder.editIcon.setImageResource(R.drawable.selected);
			} else {
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
			}

			final ViewHolder holder = viewHolder;
			// The listener is set again on every bind so that a recycled row toggles its current
			// position, not the position it had before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCheckBoxClick(position, holder.editIcon);
				}
			});
			return convertView;
		}

		/**
		 * Takes an Integer so that remove calls remove(Object) and drops the value, not the
		 * element at that index.
		 */
		protected void onCheckBoxClick(Integer position, ImageView editIcon) {
			if (selectIndexList.contains(position)) {
				editIcon.setImageResource(R.drawable.radio_unchecked);
				selectIndexList.remove(position);
			} else {
				editIcon.setImageResource(R.drawable.selected);
				selectIndexList.add(position);
			}
			// Keeps the header in step with the rows. With 3 rows, ticking the third makes the
			// size 3 and marks all selected, and unticking any row then resets the header.
			if (selectIndexList.size() == data.size()) {
				isSelectAllIcon = true;
				allSelectIcon.setImageResource(R.drawable.selected);
			} else {
				refreshButton();
			}
		}

		/**
		 * The song title's compound drawables are cleared once, when the row is inflated, while
		 * the singer's are cleared on every bind.
		 */
		private void initViews(View view, ViewHolder viewHolder) {
			viewHolder.editIcon = (ImageView) view.findViewById(R.id.music_edit_icon);
			viewHolder.editLayout = (LinearLayout) view.findViewById(R.id.music_edit_layout);
			viewHolder.editSong = (TextView) view.findViewById(R.id.music_edit_song);
			viewHolder.editSong.setCompoundDrawables(null, null, null, null);
			viewHolder.editSinger = (TextView) view.findViewById(R.id.music_edit_singer);
		}

		/**
		 * Caches the row's child views so that getView does not repeat the findViewById lookups.
		 */
		class ViewHolder {
			ImageView editIcon;
			LinearLayout editLayout;
			TextView editSong;
			TextView editSinger;
		}
	}
}
