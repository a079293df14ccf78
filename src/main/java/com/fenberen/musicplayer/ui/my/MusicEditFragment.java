/*
 * An Android screen for batch-editing a song list: it shows the songs with check icons and lets
 * the user play, add to a playlist or delete the checked ones. onCreate takes the songs from the
 * static tempdata list, or from the launching intent's bundle when tempdata is null, and reads the
 * mode from "Type". The activity and its inner adapter share data, selectIndexList and
 * isSelectAllIcon. Row taps and the select-all control change the checked positions, and the
 * bottom buttons turn those positions back into PlayModel items through getSelectedList. Mode 2
 * shows a different title and hides the add button.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.my.localmusic.LocalMusicOtherSongFragment;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.PlaylistUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑窗口
 */
public class MusicEditFragment extends BaseActivity  implements View.OnClickListener{

	private LinearLayout allSelectLayout;
	private ImageView allSelectIcon;
	private ListView listView;
	private MyAdapter adapter;
	private List<PlayModel> data = new ArrayList<PlayModel>();
	private Context context;
	/**
	 * Filled by a caller before this screen opens and set back to null in onDestroy, so a later
	 * launch without it falls back to the bundle's "Playlist" entry.
	 */
	public static List<PlayModel> tempdata = new ArrayList<PlayModel>();
	
	private int type = 0;//2 收藏歌曲
	private PopupWindow popupWindow;
	/**
	 * Positions into data, kept in the order they were checked. They are boxed Integers, so
	 * remove(Integer) drops a value rather than an index.
	 */
	private List<Integer> selectIndexList = new ArrayList<Integer>();
	private boolean isSelectAllIcon = false;
	/**
	 * Set on the first play so a second tap before finish() completes does not start playback
	 * again.
	 */
	boolean isPlay = false;
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	@Override
	public void initTitleBar(TitleBar titlebar) {
		if (type == 2) {
			titlebar.setTitle("编辑收藏歌曲");
		} else {
			titlebar.setTitle("编辑歌曲");
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_music_edit);
		context = this;
		// The bundle is read in both branches: for the song list only when tempdata is null, and
		// for "Type" every time.
		Bundle b = getIntent().getBundleExtra("Bundle");
		 try {
			 if (tempdata != null) {
					data.addAll(tempdata);
					
				} else {
					data = (List<PlayModel>) b.getSerializable("Playlist");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		 type = b.getInt("Type");
		initView();
		// The bottom bar is inflated separately and added into buttom_layout, so its buttons are
		// wired in initBottomBtn and not in initView.
		View bottomView =LayoutInflater.from(this).inflate(R.layout.edit_bottom, null);
		((LinearLayout)findViewById(R.id.buttom_layout)).addView(bottomView);
		initBottomBtn(bottomView);
	}
	
	private void initBottomBtn(View v) {
		View add_btn = v.findViewById(R.id.bottom_add);
		TextView delBtn = (TextView) v.findViewById(R.id.bottom_del);
		if (type == 2) {
			add_btn.setVisibility(View.GONE);
			delBtn.setText("清除收藏");
		} else {
			add_btn.setOnClickListener(this);
		}
		delBtn.setOnClickListener(this);
		TextView play = (TextView) v.findViewById(R.id.bottom_other);
		play.setText("播放");
		play.setOnClickListener(this);

	}
	private void initView() {
		allSelectLayout = (LinearLayout) findViewById(R.id.local_edit_all_layout);
		
		allSelectLayout.setOnClickListener(this);
		allSelectIcon = (ImageView) findViewById(R.id.music_edit_all_icon);
		allSelectIcon.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.local_edit_listview);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Replaces the list and mode and redraws. A null list is ignored, and the checked positions
	 * are kept, so they can point past the end of a shorter list.
	 */
	public void setData(List<PlayModel> list,int type) {
		if (list != null) {
			data = list;
			this.type = type;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_other:
			if (selectIndexList.size() < 1) {
				AppUtils.showToastWarn(context, "请勾选要播放的歌曲");
				return;
			}
			
			// play() gets the checked songs in the order they were checked, so checking row 2 then
			// row 0 plays data[2] first.
			if (!isPlay) {
				MusicPlayManager.getInstance(this).play(getSelectedList());
				isPlay =true;
				finish();
			}
			break;
		case R.id.bottom_add:
			if (selectIndexList.size() < 1) {
				AppUtils.showToastWarn(context, "无选中内容");
				return;
			}

		// Menu item 0 creates a new playlist; item n refers to playlistList.get(n - 1). For
		// example, item 3 uses the third stored playlist.
		final List<PlaylistInfo> playlistList = PlaylistTable.queryDBAll(context);
		 ((BaseActivity) context).showMenu("歌曲批量添加到歌单","",PlaylistUtil.getPlayListMenuData(playlistList), new OnMenuItemClickListener() {
			 @Override
			public void onItemClick(MenuDataItem dataItem) {
				 List<PlayModel> modelList = getSelectedList();
					if (dataItem.id != 0) {
						for (PlayModel playmodel : modelList) {
							// A song whose URL is already in the target playlist is skipped, so
							// repeated adds do not create duplicates.
							int i =  PlaylistSongTable.queryIsExistPlaylist(context,
									playlistList.get(dataItem.id - 1).getAlbumId(), playmodel.musicUrl);
							if (i <= 0) {
							long a = PlaylistSongTable.insert(context, playmodel.musicName,
									playmodel.songerName, playmodel.musicUrl, playlistList.get(dataItem.id - 1).getAlbumId());
							// After each successful insert the playlist's SONGCOUNT is recounted
							// from the song table and written to the row whose _id is the album
							// id. A "success" toast appears once per song added.
							if (a != -1) {
								AppUtils.showToast(context, "添加成功");
								int songCount = PlaylistSongTable.querySongCount(context, playlistList.get(dataItem.id - 1).getAlbumId());
								SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("SONGCOUNT", Integer.valueOf(songCount));
								 PlaylistTable.update(db,values,"_id=" + playlistList.get(dataItem.id - 1).getAlbumId(), null);
							
							}
							} 
						}
						return ;
							
					}
					//添加至新歌单
					PlaylistUtil.newPlaylistAndAddLocalMusic(context, playlistList, modelList);
			}
			 
			 @Override
			 public void onCancel() {
			 }
			 
		 });
			// 批量添加歌曲
			break;
		case R.id.bottom_del:
			if (selectIndexList == null || selectIndexList.size() < 1) {
				AppUtils.showToastWarn(context, "请勾选要删除的歌曲");
				return;
			}
			List<PlayModel> ltsts = getSelectedList();
			// The delete dialog appears only when type is neither 1 nor 2. In those two modes the
			// button has no effect beyond the selection check.
			if (type != 1 && type != 2 ) {
			onDelBtnClick(ltsts);
			}
			 //批量删除
			break;
		case R.id.local_edit_all_layout:
		case R.id.music_edit_all_icon:
			// Select-all always starts from an empty list. Turning it on refills every position,
			// so with 3 songs the list becomes [0, 1, 2]. Turning it off leaves the list empty.
			selectIndexList.clear();
			 if (isSelectAllIcon) {//原来已选中
				 isSelectAllIcon = false;
				 allSelectIcon.setImageResource(R.drawable.radio_unchecked);
			 } else {//原来未选中
				 isSelectAllIcon = true;
				 allSelectIcon.setImageResource(R.drawable.selected);
				 for (Integer i = 0; i < data
							.size(); i++) {
					 selectIndexList.add(i);
				 }
			 }
			 adapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Builds a confirmation dialog that shows the selected count. The option to also delete local
	 * files can be ticked only when an SD card is present. On confirm, removal runs through
	 * MusicInfoManager, and okHandler finishes the rest once it gets a message.
	 */
	private void onDelBtnClick(final List<PlayModel> selectedList) {
		View dialogContent = View.inflate(context,R.layout.remove_musicinfo_dialog, null);
		final CheckBox checkBox = (CheckBox) dialogContent.findViewById(R.id.remove_musicinfo_dialog_checkbox);
	TextView dialogContentTextview = (TextView)dialogContent.findViewById(R.id.remove_musicinfo_dialog_content);
	dialogContentTextview.setText("已选中" + selectedList.size() + "首歌曲，确定要删除？");
	TextView checkboxText = ((TextView)dialogContent.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc));
	checkboxText.setText("同时删除本地文件");
	checkBox.setEnabled(PhoneUtil.isHaveSDCard());
	DialogManager.showDialog(context,"提示", dialogContent,"确定", new DialogManager.IClickListener() {
			
			@Override
			public boolean click(Dialog dialog, View view) {
				List<Object> list = new ArrayList<Object>();
				list.addAll(selectedList);
				// This handler runs when removal completes: it shows a toast, tells the song list
				// to refresh, clears matching download records if needed, closes this screen and
				// notifies the other song fragment.
				Handler okHandler = new Handler() {

						@SuppressWarnings("unchecked")
						@Override
						public void handleMessage(Message msg) {
											AppUtils.showToastOK(context,"歌曲删除成功");
											//刷新歌曲显示
											if (LocalMusicSongFragment.updateSong != null) {
												LocalMusicSongFragment.updateSong.sendEmptyMessage(0);
											}
											if (checkBox.isChecked()) {
											DownloadManager.getInstance().getDownloadList(context, new Handler() {
												@Override
												public void handleMessage(Message msg) {
													List<DownloadInfo> lists   = (List<DownloadInfo>) msg.obj;
													// The loop works on a copy of the download list it
													// receives.
													List<DownloadInfo> list2 = new ArrayList<DownloadInfo>();
													list2.addAll(lists);
														for (int i = 0;i < list2.size(); i++) {
														for (PlayModel pm : selectedList) {
															System.out.println("======pm.id= "+pm.resID+"===========list.get(i)="+i+"=="+list2.get(i).resID);
															// Downloads are matched to selected songs by resID.
															// The matched song is removed from selectedList, so
															// each song clears at most one download record. The
															// break leaves the for-each loop right after that
															// removal.
															if (pm.resID == list2.get(i).resID) {
																DownloadManager.getInstance().delDownloadInfo(context, list2.get(i));
																selectedList.remove(pm);
																break;
															} 
													} 
													} 
												}
												});
											} 
											finish();
											if (LocalMusicOtherSongFragment.handler != null) {
												LocalMusicOtherSongFragment.handler.sendEmptyMessage(0);
											}
											
					
					} 
						};
				MusicInfoManager.remove(context, list,okHandler,checkBox.isChecked());
				
					return true;
			}
		},"取消" ,null, null);
		
	}
	/**
	 * Resets only the select-all icon and flag, not the checked positions, so it fits the case
	 * where some rows are still checked.
	 */
	private void refreshButton() {
		isSelectAllIcon = false;
		allSelectIcon.setImageResource(R.drawable.radio_unchecked);
	}
	
	/**
	 * Converts the checked positions to models in selection order. Each position must still be
	 * valid in data.
	 */
	private List<PlayModel> getSelectedList() {
		List<PlayModel> list = new ArrayList<PlayModel>();
		for (Integer index : selectIndexList) {
			list.add(data.get(index));
		}
		return list;
	}
	
	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			LinearLayout editLayout;
			ImageView editIcon;
			TextView editSong;
			TextView editSinger;

		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			final PlayModel model = data.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.music_edit_item, null);
				viewHolder = new ViewHolder();
				initViews(convertView,viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.editSong.setText(model.musicName);
			viewHolder.editSinger.setText(model.songerName);
			
			
			// The first branch is always overridden by the membership check below, so the icon a
			// row shows comes from selectIndexList.
			if (isSelectAllIcon) {
				viewHolder.editIcon.setImageResource(R.drawable.selected);
			} else {
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
			} 
			
			if (selectIndexList.contains(position)) {
				viewHolder.editIcon.setImageResource(R.drawable.selected);
				
			} else {
				viewHolder.editIcon.setImageResource(R.drawable.radio_unchecked);
			} 

			
			// The listener is set again on every bind, so a recycled view acts on its current
			// position and icon.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onCheckBoxClick(position,viewHolder.editIcon);
		
				}
			});
			return convertView;
		}
		/**
		 * position is boxed so that remove() deletes the value, not the element at that index. For
		 * example, with [0, 2], tapping row 2 removes the value 2 and leaves [0].
		 */
		protected void onCheckBoxClick(Integer position,ImageView editIcon) {
				if (selectIndexList.contains(position)) {
					editIcon.setImageResource(R.drawable.radio_unchecked);
					selectIndexList.remove(position);
				} else {
					editIcon.setImageResource(R.drawable.selected);
					selectIndexList.add(position);
				}
				
				// The header icon turns on only when every row is checked, for example 3 of 3.
				// Anything less resets it through refreshButton.
				if (selectIndexList.size() == data.size()) {
					isSelectAllIcon = true;
					allSelectIcon.setImageResource(R.drawable.selected);
				} else {
					refreshButton();
				}
			}
			
		private void initViews(View v, ViewHolder viewHolder) {
			viewHolder.editIcon = (ImageView) v.findViewById(R.id.music_edit_icon);
			viewHolder.editLayout = (LinearLayout) v.findViewById(R.id.music_edit_layout);
			viewHolder.editSong = (TextView) v.findViewById(R.id.music_edit_song);
			// Clears any compound drawables the song title view has in the item layout.
			viewHolder.editSong.setCompoundDrawables(null, null, null, null);
			viewHolder.editSinger = (TextView) v.findViewById(R.id.music_edit_singer);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static list stops it from carrying over to the next time this screen opens.
		tempdata = null;
	}
	
}
