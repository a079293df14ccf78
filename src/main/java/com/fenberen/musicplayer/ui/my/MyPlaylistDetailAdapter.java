/*
 * Adapter that lists the songs of one playlist, marks the song the player is currently on, and
 * gives each row a menu to play it next or delete it. The mode comes from setData: type 0 deletes
 * from the local playlist tables and reloads the rows, while other types pass the delete to
 * PlaylistUtil and drop the row when its handler reports what 2. Both delete paths notify
 * MyPlayListFragment.updateUiHandler when it is set. Until setData runs, the list is empty and
 * getCount returns 0.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DataConvertUtil;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.PlaylistUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.ArrayList;
import java.util.List;

public class MyPlaylistDetailAdapter extends BaseAdapter {
	/**
	 * Mode flag read in three places: getView treats 1 specially and everything else alike, while
	 * the menu and delete code treat 0 specially and everything else alike.
	 */
	private int type = 0;
	private List<PlayModel> data = new ArrayList<PlayModel>();// 数据集
	private Context context;
	/**
	 * Playlist whose songs are shown; used as a numeric key in the local tables and passed as a
	 * string to PlaylistUtil.
	 */
	private int playlist_id;

	public MyPlaylistDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 为adapter添加新数据
	 * 
	 * @param data
	 */
	public void setData(List<PlayModel> data, int type, int playlist_id) {
		// Keeps the caller's list itself. Later deletes modify this same list in place.
		this.data = data;
		this.type = type;
		this.playlist_id = playlist_id;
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
		// The id is just the position, so after a delete the same id points at a different song.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlayModel info = data.get(position);
		ViewHolder viewHolder;
		// Rows are recycled, so text colors are set in every branch below; otherwise a reused row
		// would keep the red highlight of the song it showed before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_local_music_item, null);
			viewHolder = new ViewHolder();
			initViews(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Type 1 matches the playing song by contentId with equals; other types match by resID.
		// For example, if the player's model has resID 42, only the row whose resID is 42 turns
		// red and shows the playing animation.
		if (type == 1) {
			viewHolder.localIcon.setVisibility(View.GONE);
			if (info != null && MusicPlayManager.getInstance(context).getPlayModel() != null
					&& info.contentId.equals(MusicPlayManager.getInstance(context).getPlayModel().contentId)) {
				viewHolder.song.setTextColor(context.getResources().getColor(R.color.ring_select_red));
				viewHolder.singer.setTextColor(context.getResources().getColor(R.color.ring_select_red));
			} else {
				viewHolder.music_playingicon.setVisibility(View.INVISIBLE);
				viewHolder.song.setTextColor(Color.parseColor("#333333"));
				viewHolder.singer.setTextColor(Color.parseColor("#6e6e6e"));
			}
		} else {
			viewHolder.localIcon.setVisibility(View.VISIBLE);
			if (info != null && MusicPlayManager.getInstance(context).getPlayModel() != null
					&& info.resID == MusicPlayManager.getInstance(context).getPlayModel().resID) {
				viewHolder.music_playingicon.setVisibility(View.VISIBLE);
				viewHolder.music_playingicon.setMovieResource(R.drawable.playing_red_gif);
				viewHolder.song.setTextColor(context.getResources().getColor(R.color.ring_select_red));
				viewHolder.singer.setTextColor(context.getResources().getColor(R.color.ring_select_red));
			} else {
				viewHolder.music_playingicon.setVisibility(View.INVISIBLE);
				viewHolder.song.setTextColor(Color.parseColor("#333333"));
				viewHolder.singer.setTextColor(Color.parseColor("#6e6e6e"));
			}
		}

		viewHolder.song.setText(info.musicName);
		viewHolder.singer.setText(info.songerName);

		// The row's PlayModel rides on the tag so the single shared listener knows which song was
		// tapped.
		viewHolder.moreIcon.setTag(info);
		viewHolder.moreIcon.setOnClickListener(menuClickListener);
	
		return convertView;
	}

	/**
	 * One listener serves every row; it builds a menu with id 1 for play next and id 2 for delete.
	 * The cast needs the adapter's context to be a BaseActivity, or a ClassCastException is
	 * thrown.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
		final	PlayModel info = (PlayModel) obj;
			List<MenuDataItem> data = new ArrayList<MenuDataItem>();
			if (type == 0) {
				data.add(new MenuDataItem(R.drawable.menu_playnext, "稍后播", 1));
				data.add(new MenuDataItem(R.drawable.menu_delete, "删除", 2));
			} else {
				data.add(new MenuDataItem(R.drawable.menu_playnext, "稍后播", 1));
				data.add(new MenuDataItem(R.drawable.menu_delete, "删除", 2));
			}

			((BaseActivity) context).showMenu(info.musicName, data, new OnMenuItemClickListener() {
				@Override
				public void onItemClick(MenuDataItem item) {
					if (type == 0) {
						switch (item.id) {
						case 1:
							MusicPlayManager.getInstance(context).addToNextPlay(info);
							AppUtils.showToast(context, "成功添加到下一首");
							break;
						case 2:
							onDelBtnClick(info);
							break;
						}
					} else {
						switch (item.id) {
						case 1:
							MusicPlayManager.getInstance(context).addToNextPlay(info);
							AppUtils.showToast(context, "成功添加到下一首");
							break;
						case 2:
							onDelBtnClick(info);
							break;
						}
					}
				}

				@Override
				public void onCancel() {
				}
			});
		}
	};

	/**
	 * Builds a confirmation dialog from its layout with the checkbox and its label hidden, so only
	 * the message shows. The deletion runs only from the confirm button's callback; the cancel
	 * button gets no listener.
	 */
	private void onDelBtnClick(final PlayModel pm) {
		View dialogView = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
		final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.remove_musicinfo_dialog_checkbox);
		TextView dialogContent = (TextView) dialogView.findViewById(R.id.remove_musicinfo_dialog_content);
		dialogContent.setText("确定要删除  " + pm.musicName + "？");

		TextView checkBoxDesc = (TextView) dialogView.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
		checkBoxDesc.setVisibility(View.GONE);
		checkBox.setVisibility(View.GONE);

		DialogManager.showDialog(context, "提示", dialogView, "确定", new DialogManager.IClickListener() {
			@Override
			public boolean click(Dialog dialog, View view) {

				if (type == 0) {
					// In this mode resID is used as the _id of the playlist-song row. The song
					// count is queried only after this delete, so SONGCOUNT written below already
					// excludes the removed song.
					PlaylistSongTable.delete(new IMusicDataBase(context).getWritableDatabase(), "_id=" + pm.resID, null);

					// 更新PlaylistTable中的歌曲数量
					int count = PlaylistSongTable.querySongCount(context, playlist_id);
					ContentValues cv = new ContentValues();
					cv.put("SONGCOUNT", count);
					PlaylistTable.update(new IMusicDataBase(context).getWritableDatabase(), cv, "_id=" + playlist_id, null);

					// 发消息更新 整个歌单UI
					if (MyPlayListFragment.updateUiHandler != null) {
						// Message what 0 carries every playlist row so the playlist screen can
						// redraw all counts.
						MyPlayListFragment.updateUiHandler.obtainMessage(0, PlaylistTable.queryDBAll(context)).sendToTarget();
					}

					// Reloads the rows from the database instead of removing one in place, so the
					// list reflects exactly what the delete left behind. The shared list is
					// refilled with the freshly queried rows.
					List<PlayModel> fresh = PlaylistSongTable.queryDBAll(context, playlist_id);
					data.clear();
					data.addAll(fresh);
					notifyDataSetChanged();
					messageHandler.obtainMessage(0, "删除成功").sendToTarget();
				} else {
					// The Handler is created inside the dialog click, so its callback runs on that
					// thread and may touch the adapter and views. Ids go over as strings.
					PlaylistUtil.deletePlaylistSong(context, playlist_id + "", pm.contentId + "", new Handler() {
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
							case 2:
								// Only the first row with a matching contentId is removed, so a
								// song listed twice loses one entry per delete.
								for (int i = 0; i < data.size(); i++) {
									PlayModel pm1 = data.get(i);
									if (pm1.contentId.equals(pm.contentId)) {
										data.remove(i);
										break;
									}
								}
								notifyDataSetChanged();

								// 发消息更新 整个歌单UI
								if (MyPlayListFragment.updateUiHandler != null) {
									MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
								}

								break;
							}
							// Every message, success or not, toasts msg.obj, so the callback
							// depends on obj being set.
							AppUtils.showToast(context, msg.obj.toString());
						};
					});
				}
				return true;
			}
		}, "取消", null, null);

	}

	/**
	 * Shows any message's obj as a toast whatever its what; posting through it lets the type 0
	 * delete finish redrawing before the toast appears.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				AppUtils.showToast(context, msg.obj.toString());
				break;
			}
		};
	};

	@SuppressWarnings("unused")
	private void delBtn(final DownloadInfo info) {
		if (info == null) {
			AppUtils.showToastWarn(context, "未知错误，请重试");
		} else {
			DialogManager.showAlertDialog(context, "提示", "确定需要删除选中的歌曲？", "确定", new DialogManager.IClickListener() {
				@Override
				public boolean click(Dialog dialog, View view) {
					DownloadManager.getInstance().delDownloadInfo(context, info);
					AppUtils.showToastOK(context, "歌曲删除成功");
					return true;
				}
			}, "取消", null);
		}
	}

	/**
	 * Puts a drawable on the left or, when leftFlag is false, the right side of the text with 5 dp
	 * of padding converted to pixels.
	 */
	private static void setTextDrawable(Context context, int resId, TextView textView, boolean leftFlag) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
		// size first; without this it would have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		if (leftFlag) {
			textView.setCompoundDrawables(drawable, null, null, null);
		} else {
			textView.setCompoundDrawables(null, null, drawable, null);
		}
		textView.setCompoundDrawablePadding(DataConvertUtil.dip2px(context, 5));
	}

	/**
	 * Holds child view lookups made once per inflated row and reused through the row's tag.
	 */
	class ViewHolder {
		TextView song;
		TextView singer;
		TextView catalog;
		LinearLayout musicLayout;
		View playingView;
		ImageView moreIcon;
		ImageView localIcon;
		GifView music_playingicon;
	}

	/**
	 * Finds each child by id once; getView then reads song, singer, moreIcon, localIcon and
	 * music_playingicon from the holder.
	 */
	void initViews(View convertView, ViewHolder viewHolder) {
		viewHolder.song = (TextView) convertView.findViewById(R.id.local_song);
		viewHolder.singer = (TextView) convertView.findViewById(R.id.local_singer);
		viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
		viewHolder.musicLayout = (LinearLayout) convertView.findViewById(R.id.local_music_layout);
		viewHolder.playingView = convertView.findViewById(R.id.local_playing_view);

		viewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.local_more_icon);
		viewHolder.localIcon = (ImageView) convertView.findViewById(R.id.local_icon);
		viewHolder.music_playingicon = (GifView) convertView.findViewById(R.id.music_playingicon);
	}
}
