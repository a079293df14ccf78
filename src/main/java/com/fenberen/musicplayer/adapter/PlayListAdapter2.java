/*
 * Adapts playlist rows for a list view, reading one of two lists depending on the mode set with
 * the data. Mode 2 shows collected song lists with no controls. Mode 0 shows a play button: local
 * playlists are read from the database and played in random order, and cloud playlists are fetched
 * over the network and played. Any other mode shows rename and delete controls that change either
 * the local SQLite tables or the server. Network callbacks post their results to messageHandler,
 * which shows a toast and, for a successful delete, refreshes this list and notifies the playlist
 * fragment.
 */
package com.fenberen.musicplayer.adapter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.CollectSongList;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.my.MyFragment;
import com.fenberen.musicplayer.ui.my.MyPlayListFragment;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListAdapter2 extends BaseAdapter {
	
	/**
	 * Used for inflating rows, opening the database, showing dialogs and toasts, and reaching
	 * MusicPlayManager.
	 */
	private Context context;
	/**
	 * Both lists start empty, so getCount returns 0 until a setter runs; only the list chosen by
	 * type is ever read.
	 */
	private List<PlaylistInfo> data = new ArrayList<PlaylistInfo>();
	private List<CollectSongList> songlist = new ArrayList<CollectSongList>();
	/**
	 * 2 selects songlist; 0 selects play mode over data; any other value selects edit mode over
	 * data.
	 */
	private int type = 0;
	
	/**
	 * Handle from showProgressDialog, shared between opening and closing the progress dialog
	 * inside the delete confirmation; the network methods keep their own local handles.
	 */
	String dialogProcess;
	
	public PlayListAdapter2(Context context) {
		this.context = context;
	}
	
	/**
	 * Replaces the list reference and mode without refreshing; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<PlaylistInfo> resList, int type) {
		this.data = resList;
		this.type = type;
	}
	
	public void setSongListData(List<CollectSongList> resList, int type) {
		this.songlist = resList;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// The same type test is used in getItem and getView, so count, item and row always come
		// from the same list.
		return type == 2 ? songlist.size() : data.size();
	}

	@Override
	public Object getItem(int position) {
		return type == 2 ? songlist.get(position) : data
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated and its views looked up only once; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_playlist_item, null);
			viewHolder = new ViewHolder();
			initViews(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (type == 2) {
			final CollectSongList info = songlist.get(position);
			
			// Resets to the default picture first, because a recycled row may still show the
			// previous row's image; the background is cleared once a URL is set.
			viewHolder.img.setBackgroundResource(R.drawable.mini_singer_default);
			if (info.getImage() != null) {
				ImageCacheManager.getInstance().setImageUrl(viewHolder.img,
						PlayUtil.getFreeFlowDownUrl(info.getImage()));
				viewHolder.img.setBackgroundDrawable(null);
			} else {
				// A null URL makes the Volley NetworkImageView drop any request left over from the
				// row's earlier use.
				viewHolder.img.setImageUrl(null, null);
			}
			
			viewHolder.title.setText(info.getName());
			
			// A description that is null, empty or the literal text "null" is shown as an empty
			// subtitle.
			if (info.getDescription() != null
					&& !TextUtils.isEmpty(info.getDescription())
					&& !info.getDescription().equals("null")) {
				viewHolder.subtitle.setText(info.getDescription());
			} else {
				viewHolder.subtitle.setText("");
			}
			
			// Song list rows have no controls; the empty listener replaces one a recycled
			// play-mode row may still carry.
			viewHolder.cloud_icon.setVisibility(View.GONE);
			viewHolder.edit_layout.setVisibility(View.GONE);
			viewHolder.play.setVisibility(View.GONE);
			viewHolder.play.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			
		} else {
			final PlaylistInfo info = data.get(position);
			
			viewHolder.img.setBackgroundResource(R.drawable.mini_singer_default);
			// Playlist images are loaded from their stored URL directly, whereas song list images
			// go through PlayUtil.getFreeFlowDownUrl first.
			if (info.getImage() != null && !info.getImage().equals("null")) {
				ImageCacheManager.getInstance().setImageUrl(viewHolder.img,
						info.getImage());
				viewHolder.img.setBackgroundDrawable(null);
			} else {
				viewHolder.img.setImageUrl(null, null);
			}
			
			
			viewHolder.title.setText(info.getAlbumName());
			
			if (info.getDescription() != null
					&& !TextUtils.isEmpty(info.getDescription())) {
				viewHolder.subtitle.setText(info.getDescription());
			} else {
				// Fallback subtitle meaning zero songs when the playlist has no description.
				viewHolder.subtitle.setText("0首歌曲");
			}
			
			if (info.isOnline()) {
				viewHolder.cloud_icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cloud_icon.setVisibility(View.GONE);
			}

			if (type == 0) {
				viewHolder.edit_layout.setVisibility(View.GONE);
				viewHolder.play.setVisibility(View.VISIBLE);
				viewHolder.play.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Local playlists are read in full from PlaylistSongTable by album id and
						// handed to playRandom; cloud playlists go through getPlaylistSongList,
						// which plays them in list order.
						if (!info.isOnline()) {
							List<PlayModel> pmlist = PlaylistSongTable
									.queryDBAll(context, info.getAlbumId());
							MusicPlayManager.getInstance(context)
									.playRandom(pmlist);
						} else {
							getPlaylistSongList(info.getAlbumId());
						}

					}
				});
			} else {
				// Edit mode: the rename and delete icons replace the play button.
				viewHolder.edit_layout.setVisibility(View.VISIBLE);
				viewHolder.play.setVisibility(View.GONE);
				viewHolder.playlist_edit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View view = LayoutInflater.from(context).inflate(R.layout.my_new_playlist, null);
						final EditText edit = (EditText)view.findViewById(R.id.playlist_input_txt);
						final TextView len = (TextView) view.findViewById(R.id.text_length);
						view.findViewById(R.id.create_local_playlist).setVisibility(View.GONE);
						
						// The counter shows the current length over 20, for example a name of 9
						// characters shows "9/20", and afterTextChanged keeps it updated while
						// typing.
						len.setText(new StringBuilder().append(info.getAlbumName().length()).append("/20").toString());
						edit.setText(info.getAlbumName());
						edit.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								len.setText(new StringBuilder().append(s.length()).append("/20").toString());
							}
						});
						DialogManager.showDialog(context, "修改歌单名称", view, "确定", new DialogManager.IClickListener() {
							
							@Override
							public boolean click(Dialog dlg, View view) {
								// Names that are empty or only whitespace are rejected with a
								// toast; otherwise the untrimmed text is saved.
								if (edit.getText().toString().trim().length() == 0) {
									AppUtils.showToast(context, "歌单名不能为空");
								} else {
									if (info.isOnline()) { // 云歌单修改
										editPlaylistTitle(edit.getText().toString(), info);
									} else { // 本地歌单修改
										ContentValues cv = new ContentValues();
										cv.put("title", edit.getText().toString());
										// Updates the title column of the row whose _id equals the
										// album id, then renames the in-memory item and redraws,
										// without reloading from the database.
										PlaylistTable.update(new IMusicDataBase(context).getWritableDatabase(), cv, "_id=" + info.getAlbumId(), null);
										AppUtils.showToast(context, "歌单名称修改成功");
										info.setAlbumName(edit.getText().toString());
										notifyDataSetChanged();
									}
								}
								return true;
							}
						}, "取消", null, null);
					}
				});
				viewHolder.playlist_delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DialogManager.showAlertDialog(context, "提示",
								"确定需要删除选中的歌单？", "确定",
								new DialogManager.IClickListener() {

									@Override
									public boolean click(Dialog dialog,
											View view) {
										// Closed at the end of this click; for a cloud playlist
										// the request runs asynchronously, so deletePlaylist shows
										// its own dialog that stays open until the response.
										dialogProcess = DialogManager.showProgressDialog(context, "请稍后...",
												null);
										if (info.isOnline()) {
											// The position captured when the row was bound is the
											// one removed, after the server confirms.
											deletePlaylist(info,position);
										} else {
											int count = PlaylistTable.delete(
													new IMusicDataBase(context)
															.getWritableDatabase(),
													"_id="
															+ info.getAlbumId(),
													null);
											// Songs with this playlist_id are removed only when at
											// least one playlist row was deleted; if none was,
											// nothing changes and no toast appears.
											if (count > 0) {
												PlaylistSongTable
														.delete(new IMusicDataBase(
																		context)
																		.getWritableDatabase(),
																"playlist_id="
																		+ info.getAlbumId(),
																null);
												AppUtils.showToast(context,
														"删除成功");
												data.remove(position);
												// Message 3333 is sent only when MyFragment has
												// registered its static handler.
												if (MyFragment.MyMainHander != null) {
													MyFragment.MyMainHander
															.sendEmptyMessage(3333);
												}
												notifyDataSetChanged();
											}
										}
										DialogManager
												.closeDialog(dialogProcess);
										return true;
									}
								}, "取消", null);
					}
				});
			}
		}

		return convertView;
	}
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the
	 * adapter, so toasts and refreshes posted from network callbacks run there. msg.obj must be
	 * non-null, since its text is always shown; only what 1 also refreshes and sends message 4 to
	 * MyPlayListFragment after 500 ms.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			AppUtils.showToast(context, msg.obj.toString());
			if (msg.what == 1) {
				notifyDataSetChanged();
				if (MyPlayListFragment.updateUiHandler != null) {
					MyPlayListFragment.updateUiHandler.sendEmptyMessageDelayed(4, 500);
				}
			}
		};
	};
	
	/**
	 * Runs once per inflated row, filling the holder with the row's child views.
	 */
	private void initViews(View convertView, ViewHolder viewHolder) {
		viewHolder.play = (ImageView) convertView.findViewById(R.id.playlist_all);
		viewHolder.playlist_edit = (ImageView)convertView.findViewById(R.id.playlist_edit);
		viewHolder.playlist_delete = (ImageView)convertView.findViewById(R.id.playlist_delete);
		viewHolder.cloud_icon = (ImageView)convertView.findViewById(R.id.cloud_icon);
		viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.playlist_item_img);
		viewHolder.title = (TextView) convertView.findViewById(R.id.playlist_item_title);
		viewHolder.subtitle = (TextView) convertView.findViewById(R.id.playlist_item_subtitle);
		viewHolder.edit_layout = convertView.findViewById(R.id.edit_layout);
	}

	/** 获取歌单歌曲列表 */
	private void getPlaylistSongList(final int playlist_id) {
		// Sends portal, the last user's phone, the album id and the channel id. On success each
		// entry of albumMusicInfoList becomes a PlayModel with musicType 0. An empty list shows a
		// toast, a missing list shows the server's desc, and a non-success result only closes the
		// dialog.
		final String dialogProcess = DialogManager.showProgressDialog(context,
				"数据加载...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("albumId", new StringBuilder().append(playlist_id).toString());
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.queryPlaylistDetail(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int requestId,
							int retCode, String content) {
						
						DialogManager.closeDialog(dialogProcess);
						
						try {
							if (JsonParser.isSuccessResult(content)) {
								JSONObject json = new JSONObject(content);
								if (!json.isNull("albumMusicInfoList")) {
									JSONArray array = json.getJSONArray("albumMusicInfoList");
									if (array != null) {
										List<PlayModel> list = new ArrayList<PlayModel>();
										for (int i = 0; i < array.length(); i++) {
											PlayModel info = new PlayModel();
											// Each element is re-parsed for every field, and
											// getString throws when a field is missing, so one
											// incomplete entry sends the whole list to the failure
											// toast.
											info.contentId = new JSONObject(array.get(i).toString()).getString("contentId");
											info.musicName = new JSONObject(array.get(i).toString()).getString("musicName");
											info.songerName = new JSONObject(array.get(i).toString()).getString("singerName");
											info.musicUrl = new JSONObject(array.get(i).toString()).getString("fileUrl");
											info.musicType = 0;
											list.add(info);
										}
										
										if (list.size() == 0) {
											messageHandler.obtainMessage(0, "没有歌曲信息").sendToTarget();
										} else {
											MusicPlayManager.getInstance(context).play(list);
										}
									}
								} else {
									messageHandler.obtainMessage(0, json.getString("desc")).sendToTarget();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							messageHandler.obtainMessage(0, "获取歌曲失败").sendToTarget();
						}
					}

					@Override
					public void onException(int requestId, Exception e) {
						DialogManager.closeDialog(dialogProcess);
						messageHandler.obtainMessage(0, "获取歌曲失败")
								.sendToTarget();
					}
				});
	}
	
	/** 云歌单删除 */
	private void deletePlaylist(final PlaylistInfo info, final int post) {
		// Uses the same parameters as getPlaylistSongList. On success the server's desc is posted
		// with what 1, then the item at post is removed, MyFragment is notified and the list
		// redraws; any other result only closes the dialog.
		final String dialogProcess = DialogManager.showProgressDialog(context,
				"数据加载...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("albumId", new StringBuilder().append(info.getAlbumId())
				.toString());
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.deletePlaylist(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int requestId,
							int retCode, String content) {
						DialogManager.closeDialog(dialogProcess);
						try {
							if (JsonParser.isSuccessResult(content)) {
								JSONObject json = new JSONObject(content);
								messageHandler.obtainMessage(1,
										json.getString("desc")).sendToTarget();
								data.remove(post);
								if (MyFragment.MyMainHander != null) {
									MyFragment.MyMainHander.sendEmptyMessage(3333);
								}
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							messageHandler.obtainMessage(0, "删除歌单失败").sendToTarget();
						}
					}

					@Override
					public void onException(int requestId, Exception e) {
						DialogManager.closeDialog(dialogProcess);
						messageHandler.obtainMessage(0, "删除歌单失败").sendToTarget();
					}
				});
	}
	
	private void editPlaylistTitle(final String title, final PlaylistInfo info) {
		final String dialogProcess = DialogManager.showProgressDialog(context,
				"正在修改...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		try {
			// The name is URL-encoded as UTF-8, a charset every Java platform must support, so the
			// catch does not run in practice.
			params.put("albumName", URLEncoder.encode(title, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("albumId", new StringBuilder().append(info.getAlbumId())
				.toString());
		params.put("channelId", Constants.CHANNELID);
		// The request also carries the album id, and a success result renames the in-memory item
		// and redraws; a non-success result or an error shows the failure toast.
		ImusicApplication.getInstance().getController()
				.createPlaylist(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int requestId,
							int retCode, String content) {
						DialogManager.closeDialog(dialogProcess);
						try {
							if (JsonParser.isSuccessResult(content)) {
								messageHandler.obtainMessage(0, "修改歌单名称成功")
										.sendToTarget();
								info.setAlbumName(title);
								notifyDataSetChanged();
							} else {
								messageHandler.obtainMessage(0, "修改歌单名称失败")
										.sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DialogManager.closeDialog(dialogProcess);
							messageHandler.obtainMessage(0, "修改歌单名称失败")
									.sendToTarget();
						}
					}

					@Override
					public void onException(int requestId, Exception e) {
						DialogManager.closeDialog(dialogProcess);
						messageHandler.obtainMessage(0, "修改歌单名称失败")
								.sendToTarget();
					}
				});
	}
	
	/**
	 * Caches each row's child views so that getView does not repeat findViewById for recycled
	 * rows.
	 */
	class ViewHolder {
		LinearLayout itemLayout;
		ImageView play;
		ImageView playlist_edit;
		ImageView playlist_delete;
		ImageView cloud_icon;
		NetworkImageView img;
		TextView title;
		TextView subtitle;
		View edit_layout;
	}
	

}
