/*
 * Shows downloaded songs as ListView rows and gives each row a menu to play next, add to a
 * playlist, set a ringtone or delete. getView colours the row whose resID matches the player's
 * current PlayModel. It stores the row's DownloadInfo as the tag of the more icon, and the shared
 * menuClickListener reads that tag back to build its menus. Each action turns the DownloadInfo
 * into a PlayModel through DataConverter. Menus are opened through the context cast to
 * BaseActivity, so the adapter must be created with such an activity.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.DataConvertUtil;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.PlaylistUtil;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 before setData is called; after setData it holds the
	 * caller's own list object, so a removal here also shrinks the caller's list.
	 */
	private List<DownloadInfo> data = new ArrayList<DownloadInfo>();
	private Context context;
	
	public DownloadedAdapter(Context context) {
		this.context = context;
	}
	
	public void setData(List<DownloadInfo> data) {
		// Only swaps the reference; the caller must still call notifyDataSetChanged for the rows
		// to redraw.
		this.data = data;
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
		// The id is the position itself, so ids shift when an earlier song is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownloadInfo info = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated once per new row; recycled rows reuse the holder stored in the tag below.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_local_music_item, null);
			viewHolder = new ViewHolder();
			initViews(convertView, viewHolder);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		PlayModel pm = MusicPlayManager.getInstance(context).getPlayModel();
		// A row counts as playing when its resID equals the current PlayModel's resID; with no
		// PlayModel every row takes the normal colours.
		if (pm != null && info.resID == pm.resID) {
			viewHolder.song.setTextColor(context.getResources().getColor(R.color.ring_select_red));
			viewHolder.singer.setTextColor(context.getResources().getColor(R.color.ring_select_red));
		}else{
			viewHolder.music_playingicon.setVisibility(View.INVISIBLE);
			viewHolder.song.setTextColor(Color.parseColor("#333333"));
			viewHolder.singer.setTextColor(Color.parseColor("#6e6e6e"));
		}
		// The HQ badge is set on every bind, so a recycled row does not keep a badge from an
		// earlier song.
		if(info.hasHQ != null && info.hasHQ.equals("1")){
		    viewHolder.is_hq_img.setVisibility(View.VISIBLE);
        }else{
		    viewHolder.is_hq_img.setVisibility(View.GONE);
        }
		viewHolder.song.setText(info.musicName);
		viewHolder.singer.setText(info.artist);
		// The tag carries this row's DownloadInfo so the single shared listener knows which song
		// was tapped.
		viewHolder.moreIcon.setTag(info);
		viewHolder.moreIcon.setOnClickListener(menuClickListener);

		return convertView;
	}
	
	/**
	 * Chooses the ringtone setter from the tapped item's id, which must match the ids built in
	 * getRingData.
	 */
	private void showRingMenu (final PlayModel model){
		((BaseActivity)context).showMenu(model.musicName, getRingData(), new OnMenuItemClickListener() {
			@Override
			public void onCancel() {}
			@Override
			public void onItemClick(MenuDataItem item) {
				switch (item.id) {
				case 1:							//闹钟铃声
					RingAbilityUtil.setDefaultAlarmRing(model, context);
					break;
				case 2:							//消息铃声
					RingAbilityUtil.setDefaultMsgRing(model, context);
					break;
				case 3:							//设置铃声
					RingAbilityUtil.setDefaultRing(model, context);
					break;

				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * Lists only ids 1 (alarm) and 3 (incoming call), so the switch in showRingMenu receives one
	 * of those two.
	 */
	private List<MenuDataItem> getRingData() {
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		
		MenuDataItem item = new MenuDataItem(R.drawable.menu_alarm, "设闹钟铃声", 1);// 设闹钟铃声
		data.add(item);
		item = new MenuDataItem(R.drawable.menu_phone, "设来电铃声", 3);		    //设来电铃声
		data.add(item);
		return data;
	}
	
	/**
	 * One instance serves every row; a tag that is missing or not a DownloadInfo only writes an
	 * error log.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof DownloadInfo) {
				final DownloadInfo downinfo = (DownloadInfo) obj;
				final DownloadInfo info = downinfo;
				final PlayModel model = DataConverter.downLoadInfoToModel(info);
				List<MenuDataItem> data = new ArrayList<MenuDataItem>();
				MenuDataItem item = new MenuDataItem(R.drawable.menu_playnext, "稍后播", 1);// 下一首播放
				data.add(item);
				item = new MenuDataItem(R.drawable.menu_add_ic, "添加到", 2);			//添加到播放列表
				data.add(item);
				item = new MenuDataItem(R.drawable.menu_set_ring, "设铃声", 3);		    //设铃声
				data.add(item);
				item = new MenuDataItem(R.drawable.menu_delete, "删除", 4);// 删除
				data.add(item);
				((BaseActivity)context).showMenu(info.musicName, data, new OnMenuItemClickListener() {
					@Override
					public void onItemClick(MenuDataItem item) {
						switch (item.id) {
						case 1:						//下一首播放
							MusicPlayManager.getInstance(context).addToNextPlay(DataConverter.downLoadInfoToModel(info));
							break;
						case 2:						//添加到播放列表
							// Playlists are read when the menu opens, so a playlist created
							// earlier in the session appears here.
							final List<PlaylistInfo> playlistList = PlaylistTable.queryDBAll(context);
							final PlayModel model = DataConverter.downLoadInfoToModel(info);
							((BaseActivity)context).showMenu(model.musicName, model.songerName, PlaylistUtil.getPlayListMenuData(playlistList), new OnMenuItemClickListener() {
								@Override
								public void onCancel() {}
								@Override
								public void onItemClick(MenuDataItem item) {
									// Id 0 is the create-new-playlist entry; any other id is a
									// one-based index into playlistList, so id 2 selects
									// playlistList.get(1).
									if (item.id != 0) {
										// A song counts as a duplicate when its musicUrl is
										// already in that playlist, and then it is not inserted
										// again.
										int exist = PlaylistSongTable.queryIsExistPlaylist(context, playlistList.get(item.id - 1).getAlbumId(), model.musicUrl);
										if (exist > 0) {
											Toast.makeText(context, model.musicName+"  已经在歌单中", Toast.LENGTH_SHORT).show();
										}else{
											long result = PlaylistSongTable.insert(context, model.musicName, model.songerName, model.musicUrl, playlistList.get(item.id - 1).getAlbumId());
											// A result of -1 is treated as a failed insert, so no
											// toast appears and the count is left unchanged.
											if (result != -1) {
												AppUtils.showToast(context, "添加成功");
												// After a successful insert, the playlist's song
												// count is recounted and written to SONGCOUNT on the
												// playlist row whose _id is the album id.
												int num = PlaylistSongTable.querySongCount(context, playlistList.get(item.id - 1).getAlbumId());
												IMusicDataBase imdb = new IMusicDataBase(context);
												SQLiteDatabase db = imdb.getWritableDatabase();
												ContentValues values = new ContentValues();
												values.put("SONGCOUNT", num);
												PlaylistTable.update(db, values, "_id="+playlistList.get(item.id - 1).getAlbumId(), null);
											}
										}
									}else{
										List<PlayModel> list = new ArrayList<PlayModel>();
										list.add(model);
										// The new playlist is created and filled with this single
										// song in one call.
										PlaylistUtil.newPlaylistAndAddLocalMusic(context, playlistList, list);
									}
								}
							});
							break;
						case 3:						//设铃声
							showRingMenu(DataConverter.downLoadInfoToModel(info));
							break;
						case 4:						//删除
							delBtn(info);
							break;
						}
					}

					@Override
					public void onCancel() { }
				});
			}else{
				Log.e("DownloadAdapter", "menuClickListener OnClickListener v.getTag() is ERROR");
			}
		}
	};
	
	/**
	 * For a non-null info, nothing is deleted until the user confirms the dialog; then the record
	 * goes through DownloadManager, leaves the list and the rows redraw.
	 */
	private void delBtn(final DownloadInfo info) {
		if(info == null){
			AppUtils.showToastWarn(context, "未知错误，请重试");
		}else{
			DialogManager.showAlertDialog(context, "提示", "确定需要删除选中的歌曲？", "确定", new DialogManager.IClickListener() {
				@Override
				public boolean click(Dialog dialog, View view) {
					DownloadManager.getInstance().delDownloadInfo(context, info);
					AppUtils.showToastOK(context, "歌曲删除成功");
					// Removes the song from the shared list that setData stored, so the fragment
					// that owns that list loses it too.
					data.remove(info);
					DownloadedAdapter.this.notifyDataSetChanged();
					return true;
				}
			}, "取消", null);
		}
	}
	
	/**
	 * Puts the drawable on the left or right of the text with a 5 dp gap. setBounds is needed
	 * because setCompoundDrawables draws with the drawable's current bounds.
	 */
	private static void setTextDrawable(Context context, int id, TextView view, boolean left) {
		Drawable drawable = context.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		if (left)
			view.setCompoundDrawables(drawable, null, null, null);
		else
			view.setCompoundDrawables(null, null, drawable, null);
		view.setCompoundDrawablePadding(DataConvertUtil.dip2px( context, 5));
	}

	/**
	 * Runs only for newly inflated rows and fills every holder field from that row's views.
	 */
	void initViews(View convertView, ViewHolder holder) {
		holder.song = (TextView) convertView.findViewById(R.id.local_song);
		holder.singer = (TextView) convertView.findViewById(R.id.local_singer);
		holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
		holder.musicLayout = (LinearLayout) convertView.findViewById(R.id.local_music_layout);
		holder.playingView = convertView.findViewById(R.id.local_playing_view);
		holder.moreIcon = (ImageView) convertView.findViewById(R.id.local_more_icon);
		holder.music_playingicon = (GifView) convertView.findViewById(R.id.music_playingicon);
		holder.is_hq_img = (ImageView) convertView.findViewById(R.id.is_hq_img);
	}
	
	/**
	 * Caches the row's child views in the row tag so that getView avoids repeated findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView song;
		TextView singer;
		TextView catalog;
		LinearLayout musicLayout;
		View playingView;
		ImageView moreIcon;
		ImageView is_hq_img;

		GifView music_playingicon;
	}
}
