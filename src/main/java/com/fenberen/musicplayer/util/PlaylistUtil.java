/*
 * Runs the user's playlist operations against the music server: listing playlists, creating one,
 * adding songs to one and deleting songs from one, plus creating a local playlist in the SQLite
 * tables. Each server call sends the portal, the last user's phone and the channel id, shows a
 * progress dialog, and closes it in the callback. getPlaylist opens a menu built by
 * getPlayListMenuData. The menu item's id chooses between newPlaylistAndAddSong, which goes
 * through createPlaylist and then addSongtoPlaylist, and getPlaylistSongList, which drops songs
 * already in the playlist before calling addSongtoPlaylist. Results reach screens as toasts,
 * caller Handlers and static UI Handlers on MyPlayListFragment and MyFragment.
 */
package com.fenberen.musicplayer.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.my.MyFragment;
import com.fenberen.musicplayer.ui.my.MyPlayListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对歌单的操作
 */
public class PlaylistUtil {
	
	/**
	 * 添加歌曲到歌单
	 */
	public static void addSongtoPlaylist(final Context context, final String playlist_id, final String contentId) {
		// The Handler is created on the calling thread, so the toast text is shown on that
		// thread's looper whichever thread delivers the HTTP callback.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				AppUtils.showToast(context, msg.obj.toString());
			}
		};
		// The returned key is what closes this dialog; both callbacks close it before posting any
		// message.
		final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		// Assumes a last user exists, since getPhone is called on the result directly; getPlaylist
		// makes this check before it reaches this method.
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		// contentId may hold several ids joined by commas, as built in getPlaylist and filtered in
		// getPlaylistSongList.
		params.put("contentId", contentId);
		params.put("albumId", playlist_id);
		params.put("favType", "1");
		ImusicApplication.getInstance().getController().editPlaylistDetail(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int resultType, int callId, String content) {
				if(dialogProcess!=null){
					DialogManager.closeDialog(dialogProcess);
				}
				try {
					// A parse failure posts the failure toast, but a well-formed reply that is not
					// a success posts nothing.
					if (JsonParser.isSuccessResult(content)) {
						h.obtainMessage(0, "添加到歌单成功").sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.obtainMessage(0, "添加到歌单失败").sendToTarget();
				}
			}
			@Override
			public void onException(int resultType, Exception ex) {
				if(dialogProcess!=null){
					DialogManager.closeDialog(dialogProcess);
				}
				h.obtainMessage(0, "添加到歌单失败").sendToTarget();
			}
		});
	}
	
	/**
	 * 添加歌曲到歌单
	 */
	public static void addSongtoPlaylist(final Context context, final String playlist_id, final String contentId, final Handler callBack) {
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				AppUtils.showToast(context, msg.obj.toString());
			}
		};
		final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("contentId", contentId);
		params.put("albumId", playlist_id);
		params.put("favType", "1");
		ImusicApplication.getInstance().getController().editPlaylistDetail(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int resultType, int callId, String content) {
				if(dialogProcess!=null){
					DialogManager.closeDialog(dialogProcess);
				}
				try {
					if (JsonParser.isSuccessResult(content)) {
						h.obtainMessage(0, "添加到歌单成功").sendToTarget();
						// callBack must be non-null on success; it is only signalled after the
						// success toast is queued, never on failure.
						callBack.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.obtainMessage(0, "添加到歌单失败").sendToTarget();
				}
			}
			@Override
			public void onException(int resultType, Exception ex) {
				if(dialogProcess!=null){
					DialogManager.closeDialog(dialogProcess);
				}
				h.obtainMessage(0, "添加到歌单失败").sendToTarget();
			}
		});
	}
	
	/**
	 * 添加歌曲到歌单-新建歌单并添加到此歌单
	 */
	public static void newPlaylistAndAddSong(final Context context, final String contentId, final List<PlaylistInfo> list) {
		// Reuses the new-playlist layout with its local-playlist option hidden, so only a server
		// playlist can be created from here.
		View view = LayoutInflater.from(context).inflate(R.layout.my_new_playlist, null);
		final EditText edit = (EditText) view.findViewById(R.id.playlist_input_txt);
		final TextView len = (TextView) view.findViewById(R.id.text_length);
		view.findViewById(R.id.create_local_playlist).setVisibility(View.GONE);

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the typed length against 20, e.g. "7/20"; this counter does not stop
				// longer input.
				len.setText(s.length() + "/20");
			}
		});
		DialogManager.showDialog(context, "新建歌单", view, "确定", new DialogManager.IClickListener() {

			@Override
			public boolean click(Dialog dlg, View view) {
				// A name made only of spaces counts as empty; the duplicate check below compares
				// the untrimmed text exactly, case included.
				if (edit.getText().toString().trim().length() == 0) {
					AppUtils.showToast(context, "歌单名不能为空");
				}else if (list != null) {
					for(PlaylistInfo info: list){
						if (edit.getText().toString().equals(info.getAlbumName())) {
							AppUtils.showToast(context, "已存在同名歌单");
							// Returns false only on a duplicate name; every other path returns
							// true.
							return false;
						}
					}
					// Passes the current playlist count, which createPlaylist adds to the returned
					// list size in the count it sends to MyFragment.
					PlaylistUtil.createPlaylist(context, edit.getText().toString(), true, contentId, list.size());
				} else {
					PlaylistUtil.createPlaylist(context, edit.getText().toString(), true, contentId, 0);
				}
				return true;
			}
		}, "取消", null, null);
	}
	
	/**
	 * 添加本地歌曲到歌单-新建歌单并添加到此歌单
	 */
	public static void newPlaylistAndAddLocalMusic(final Context context, final List<PlaylistInfo> list, final List<PlayModel> modelList) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_new_playlist, null);
		final EditText edit = (EditText) view.findViewById(R.id.playlist_input_txt);
		final TextView len = (TextView) view.findViewById(R.id.text_length);
		view.findViewById(R.id.create_local_playlist).setVisibility(View.GONE);

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				len.setText(s.length() + "/20");
			}
		});
		DialogManager.showDialog(context, "新建本地歌单", view, "确定", new DialogManager.IClickListener() {

			@Override
			public boolean click(Dialog dlg, View view) {
				if (edit.getText().toString().trim().length() == 0) {
					AppUtils.showToast(context, "歌单名不能为空");
				} else {
					if (list != null) {
						for(PlaylistInfo info: list){
							if (edit.getText().toString().equals(info.getAlbumName())) {
								AppUtils.showToast(context, "已存在同名歌单");
								return false;
							}
						}
					}
					// A return of -1 means the row was not inserted, and then nothing else is done
					// and no toast is shown.
					long insert = PlaylistTable.insert(context, edit.getText().toString(), null, 0);
					if(insert!=-1){
						if(MyPlayListFragment.updateUiHandler!=null){
							// Message 2 and, below, message 44 tell the playlist screens to
							// refresh; each is skipped when its static Handler is null.
							MyPlayListFragment.updateUiHandler.sendEmptyMessage(2);
						}
						if(MyFragment.MyMainHander!=null){
							MyFragment.MyMainHander.sendEmptyMessage(44);
						}
						for (PlayModel model : modelList) {
							// The new playlist's row id is cast to int to serve as the foreign key
							// for each song row.
							long playlistSong_id = PlaylistSongTable.insert(context, model.musicName, model.songerName, model.musicUrl, (int) insert);
							if (playlistSong_id != -1) {
								// After each successful song insert the song count is recounted
								// from the table and written to SONGCOUNT. With three songs the
								// column goes through 1, 2 and 3, so it stays correct if a later
								// insert fails.
								int count = PlaylistSongTable.querySongCount(context, (int) insert);
								SQLiteDatabase db = new IMusicDataBase(context).getWritableDatabase();
								ContentValues cv = new ContentValues();
								cv.put("SONGCOUNT", count);
								PlaylistTable.update(db, cv, "_id=" + insert, null);
							}
						}
						AppUtils.showToast(context, "添加成功");
					}
				}
				return true;
			}
		}, "取消", null, null);
	}
	
	/**
	 * 新建歌单
	 */
	private static void createPlaylist(final Context context, final String playlistName, final boolean addSong, final String contentId, final int size) {

		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				AppUtils.showToast(context, msg.obj.toString());
			}
		};
		final String dialogProcess = DialogManager.showProgressDialog(context, "正在创建...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		try {
			// The name is URL-encoded as UTF-8 for the request, and albumName values in the reply
			// are decoded the same way below.
			params.put("albumName", URLEncoder.encode(playlistName, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().createPlaylist(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int resultType, int callId, String content) {
				// Unlike the other callbacks, this closes the dialog without a null check on its
				// key.
				DialogManager.closeDialog(dialogProcess);
				JSONObject json;
				try {
					if (JsonParser.isSuccessResult(content)) {
						h.obtainMessage(0, "歌单创建成功").sendToTarget();
						json = new JSONObject(content);
						JSONArray array = json.getJSONArray("albumInfoList");
						List<PlaylistInfo> list;
						if (array != null) {
							list = new ArrayList<PlaylistInfo>();
							for (int i = 0; i < array.length(); i++) {
								PlaylistInfo info = new PlaylistInfo();
								JSONObject json1 = new JSONObject(array.get(i).toString());
								info.setAlbumId(json1.getInt("albumId"));
								try {
									info.setAlbumName(URLDecoder.decode(json1.getString("albumName"), "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								info.setDescription(json1.getString("description"));
								info.setImage(json1.getString("image"));
								if (addSong && i == 0) {
									// Starts a second request with its own progress dialog and
									// toasts, so the user can see both the creation toast and the
									// add result.
									PlaylistUtil.addSongtoPlaylist(context, json1.getInt("albumId")+"", contentId);
								}
								list.add(info);
							}
							if(MyPlayListFragment.updateUiHandler!=null){
								MyPlayListFragment.updateUiHandler.obtainMessage(0, list).sendToTarget();
							}
							if(MyFragment.MyMainHander!=null){
								// Message 3333 carries the returned list size plus the count
								// passed in. For example, 1 returned album and a size of 3 give 4.
								MyFragment.MyMainHander.obtainMessage(3333, Integer.valueOf(list.size()+size)).sendToTarget();
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Toasted straight from the callback thread, unlike the other messages, which
					// go through h.
					AppUtils.showToast(context, "创建歌单失败");
				}
			}

			@Override
			public void onException(int resultType, Exception ex) {
				if(dialogProcess!=null){
					DialogManager.closeDialog(dialogProcess);
				}
				h.obtainMessage(0, "歌单创建失败").sendToTarget();
			}
		});
	}

	/**
	 * 获取歌单列表
	 */
	public static void getPlaylist(final Activity context, final List<PlayModel> pmList) {

		final ZXUser user = ZXUserUtil.getLastUser();
		// Only a user with a phone number can use server playlists; a user with an account but no
		// phone is sent to bind one, and anyone else is sent to log in.
		if (user != null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
			final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mobile", user.getPhone());
			params.put("channelId", Constants.CHANNELID);
			ImusicApplication.getInstance().getController().queryPlaylist(params, new OnHttpPostListener() {

				@Override
				public void onHttpRespondContent(int resultType, int callId, String content) {
					if(dialogProcess!=null){
						DialogManager.closeDialog(dialogProcess);
					}
					final Handler h = new Handler() {
						public void handleMessage(Message msg) {
							AppUtils.showToast(context, msg.obj.toString());
						}
					};
					JSONObject json;
					try {
						if (JsonParser.isSuccessResult(content)) {
							json = new JSONObject(content);
							// A reply with no albumInfoList falls to the else branch, where the
							// menu offers only the create-playlist item.
							if (!json.isNull("albumInfoList")) {
								JSONArray array = json.getJSONArray("albumInfoList");

								final List<PlaylistInfo> list;
								if (array != null) {
									list = new ArrayList<PlaylistInfo>();
									for (int i = 0; i < array.length(); i++) {
										PlaylistInfo info = new PlaylistInfo();
										JSONObject json1 = new JSONObject(array.get(i).toString());
										info.setAlbumId(json1.getInt("albumId"));
										try {
											info.setAlbumName(URLDecoder.decode(json1.getString("albumName"), "UTF-8"));
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										// A missing description is shown as zero songs instead of
										// leaving it empty.
										if (json1.isNull("description")) {
											info.setDescription("0首歌曲");
										} else {
											info.setDescription(json1.getString("description"));
										}
										info.setImage(json1.getString("image"));
										list.add(info);
									}
									String musicName = "";
									String artist = "";
									// With more than one song the menu header is a batch label and
									// the artist stays empty.
									if (pmList.size() > 1) {
										musicName = "歌曲批量添加到歌单";
									} else {
										musicName = pmList.get(0).musicName;
										artist = pmList.get(0).songerName;
									}
									((BaseActivity) context).showMenu(musicName, artist, getPlayListMenuData(list),
											new OnMenuItemClickListener() {
										@Override
										public void onItemClick(MenuDataItem item) {
											System.out.println("-----------item.id----------" + item.id);
											String contentIds = "";
											for (PlayModel pm : pmList) {
												// Builds ids with a trailing comma, e.g. "11,12,".
												// getPlaylistSongList relies on that comma, both to
												// remove each id as "id," and to strip the last
												// character at the end.
												contentIds += pm.contentId + ",";
											}
											// Menu ids follow getPlayListMenuData: 0 is the create
											// item and n is list index n-1, so id 2 picks the
											// second playlist.
											if (item.id == 0) {
												// 创建歌单
												newPlaylistAndAddSong(context, contentIds, list);
											} else {
												// 获取歌单歌曲列表，过滤已存在歌曲
												getPlaylistSongList(context, list.get(item.id-1).getAlbumId()+"", contentIds);
											}
										}

										@Override
										public void onCancel() {

										}
									});
									// The menu is already shown at this point, so with an empty
									// list the user gets the toast and a menu holding only the
									// create item.
									if (list.size() == 0) {
										h.obtainMessage(0, "没有歌单信息").sendToTarget();
									}
								}
							} else {
								String musicName = "";
								String artist = "";
								if (pmList.size() > 1) {
									musicName = "歌曲批量添加到歌单";
								} else {
									musicName = pmList.get(0).musicName;
									artist = pmList.get(0).songerName;
								}
								((BaseActivity) context).showMenu(musicName, artist, getPlayListMenuData(null),
										new OnMenuItemClickListener() {
									@Override
									public void onItemClick(MenuDataItem item) {
										String contentIds = "";
										for (PlayModel pm : pmList) {
											contentIds += pm.contentId + ",";
										}
										if (!"".equals(contentIds)) {
											// Here the trailing comma is removed before the ids go
											// to playlist creation, e.g. "11,12," becomes "11,12".
											contentIds = contentIds.substring(0, contentIds.length()-1);
										}
										// 创建歌单
										newPlaylistAndAddSong(context, contentIds, null);
									}

									@Override
									public void onCancel() {
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						h.obtainMessage(0, "获取歌单失败,请稍后再试").sendToTarget();
					}
				}

				@Override
				public void onException(int resultType, Exception ex) {
					if(dialogProcess!=null){
						// A failed query only closes the dialog; no menu or toast follows.
						DialogManager.closeDialog(dialogProcess);
					}
				}
			});
		}else if(user != null && !TextUtils.isEmpty(user.getAccount())){
			//有账号但未绑定手机号，先绑定手机号
			DialogUtil.showGoBindPhone(context);
		}else{
			//先登录
			DialogUtil.showGoToLogin(context);
		}
	}
	
	
	/**删除歌单歌曲
	 * @param h what= 1 失败  2 为成功
	 */
	public static void deletePlaylistSong(final Context context, final String playlist_id, String contentIds,final Handler h){

		final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("contentIdArray", contentIds);
		params.put("albumId", playlist_id);
		ImusicApplication.getInstance().getController().deletePlaylistongs(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int resultType, int callId, String content) {
				if(dialogProcess!=null){
					DialogManager.closeDialog(dialogProcess);
				}
				try {
					if (JsonParser.isSuccessResult(content)) {
						// A reply that is well-formed but not a success sends nothing to h, so the
						// caller gets neither what 1 nor what 2.
						h.obtainMessage(2, "歌曲删除成功").sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.obtainMessage(1, "歌曲删除失败").sendToTarget();
				}
			}
			@Override
			public void onException(int resultType, Exception ex) {
				if(dialogProcess!=null){
					DialogManager.closeDialog(dialogProcess);
				}
				h.obtainMessage(1, "歌曲删除失败").sendToTarget();
			}
		});
	}

	
	/**
	 * 歌单菜单
	 * @param list 要添加到的歌单列表
	 */
	public static List<MenuDataItem> getPlayListMenuData(List<PlaylistInfo> list) {
		// Playlists get ids 1..n in list order and the create item is appended last with id 0. For
		// [A, B] the items are A(1), B(2) and 新建歌单(0); a null list yields only the create item.
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		int i=0;
		if (list !=null) {
			for (PlaylistInfo playlistInfo : list) {
				data.add(new MenuDataItem(R.drawable.mini_singer_default, playlistInfo.getAlbumName(), ++i));
			}
		}
		data.add(new MenuDataItem(R.drawable.mini_singer_default, "新建歌单", 0));
		return data;
	}
	
	/**
	 * 获取歌单歌曲列表，过滤已存在歌曲
	 */
	static void getPlaylistSongList(final Context context, final String playlist_id, final String contentIds) {

		// No progress dialog here, because addSongtoPlaylist shows its own once the filtering is
		// done.
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("albumId", playlist_id);
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryPlaylistDetail(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int resultType, int callId, String content) {
				JSONObject json;
				// Starts from the full list, so if the reply fails or has no songs, every id is
				// still added.
				String tempContentIds = contentIds;
				try {
					if (JsonParser.isSuccessResult(content)) {
						json = new JSONObject(content);
						if (!json.isNull("albumMusicInfoList")) {
							JSONArray array = json.getJSONArray("albumMusicInfoList");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject json1 = new JSONObject(array.get(i).toString());
									String contentId = json1.getString("contentId");
									if (tempContentIds.indexOf(contentId) >= 0) {
										// Removes an id already in the playlist together with its
										// comma. For "11,12,13," with 12 present this leaves
										// "11,13,", and the substring below turns that into
										// "11,13".
										tempContentIds = tempContentIds.replace(contentId + ",", "");
									}
								}
								if (!"".equals(tempContentIds)) {
									tempContentIds = tempContentIds.substring(0, tempContentIds.length()-1);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If every id was removed, the add request is skipped and the user is told the
				// songs are already there.
				if (!tempContentIds.equals("")) {
					PlaylistUtil.addSongtoPlaylist(context, playlist_id, tempContentIds);
				} else {
					AppUtils.showToast(context, "歌曲已在歌单");
				}
			}

			@Override
			public void onException(int resultType, Exception ex) {
				// When the lookup fails, all ids are added without filtering, and the server
				// receives them with their trailing comma.
				PlaylistUtil.addSongtoPlaylist(context, playlist_id, contentIds);
			}
		});
	}
}
