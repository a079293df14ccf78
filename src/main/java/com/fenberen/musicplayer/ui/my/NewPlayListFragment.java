/*
 * Shows a form for naming a new playlist and creates it either on the server or in the local
 * PlaylistTable. The title bar action checks that the name is non-blank and not already in the
 * list from setPlaylist, then calls createPlaylist. A user with a phone number and the local
 * checkbox unticked gets an online request, whose returned albums are merged with the existing
 * local entries. Any other case inserts a local row. On success both paths post the new list to
 * MyPlayListFragment.updateUiHandler and its size to MyFragment.MyMainHander, then close the
 * fragment.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.MenuItem;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;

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

public class NewPlayListFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	private Context context;
	private EditText editText;
	private TextView textLen;// 计算输入的字符数
	private int mTxtLen;// 字符数
	private View clean;// 清除输入

	private ImageView checkBox;// 复选框
	/**
	 * When true, createPlaylist skips the server even for a signed-in user.
	 */
	private boolean isSelect = false;// 是否选中
	private View createLocalPlaylist;// 创建本地歌单
	/**
	 * Used for the duplicate-name check, as the source of local entries kept after an online
	 * create, and as the list appended to on a local create.
	 */
	private List<PlaylistInfo> playlist;

	private View loading_default_ll;// 加载状态
	GifView loadingdefault;
	private Button reloading_btn;// 重新刷新按钮

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("新建歌单");
		titlebar.addIcon("完成", new MenuItem.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(MenuItem menuItem) {
				// The blank check trims, but the duplicate check below compares the untrimmed text
				// with case-sensitive equals.
				if (!"".equals(editText.getText().toString().trim())) {
						if (playlist != null) {
							for (PlaylistInfo info : playlist) {
								if (editText.getText().toString().equals(info.getAlbumName())) {
									AppUtils.showToast(context, "已存在同名歌单");
									return;
								}
							}
						}
						// Exceptions from createPlaylist are only logged, and the screen stays
						// open.
						try {
							createPlaylist();
						} catch (Exception e) {
							Log.e("NewplayListFragment", e.getMessage());
						}
				} else {
					AppUtils.showToast(context, "歌单名不能为空");
				}
			}
		});
	}

	/**
	 * A local create calls add on this list, so a non-null list must be set before that path runs.
	 */
	public void setPlaylist(List<PlaylistInfo> playlist) {
		this.playlist = playlist;
	}

	@Override
	public View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		context = getActivity();
		// 加载布局
		mView = layoutinflater.inflate(R.layout.my_new_playlist, null);
		// 初始化声明控件
		initView();
		return mView;
	}

	private void initView() {
		editText = (EditText) mView.findViewById(R.id.playlist_input_txt);
		textLen = (TextView) mView.findViewById(R.id.text_length);

		clean = mView.findViewById(R.id.playlist_clean_txt);
		clean.setOnClickListener(this);
		checkBox = (ImageView) mView.findViewById(R.id.checkbox_image);
		createLocalPlaylist = mView.findViewById(R.id.create_local_playlist);
		createLocalPlaylist.setOnClickListener(this);

		ZXUser user = ZXUserUtil.getLastUser();
		// The local checkbox is offered only to users with a phone number; without one
		// createPlaylist takes the local path anyway.
		if (user != null && !TextUtils.isEmpty(user.getPhone())) {
			createLocalPlaylist.setVisibility(View.VISIBLE);
		} else {
			createLocalPlaylist.setVisibility(View.GONE);
		}

		// 创建默认加载状态View
		loading_default_ll = mView.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) mView.findViewById(R.id.default_loading_gif);

		// 设置自动弹出键盘
		editText.requestFocus();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Looked up once, when the listener is built during initView.
			InputMethodManager imm = (InputMethodManager) (getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE));

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 显示输入法
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							0);// 显示输入法
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String sk = s.toString();
				// The counter shows the current length over 20, e.g. "abc" gives "3/20"; empty
				// text also hides the clear button.
				if (sk != null && sk.length() == 0) {
					clean.setVisibility(View.INVISIBLE);
					textLen.setText("0/20");
				} else {
					clean.setVisibility(View.VISIBLE);
					textLen.setText("" + sk.length() + "/20");
				}
			}
		});

	}

	// 创建歌单
	private void createPlaylist() {
		// Online only when a user with a phone exists and the local option is unticked; every
		// other case inserts locally.
		ZXUser user = ZXUserUtil.getLastUser();
		// isSelect表示是否选中创建本地歌单
		if (user != null && !TextUtils.isEmpty(user.getPhone()) && !isSelect) {
			// 创建在线歌单
			loading_default_ll.setVisibility(View.VISIBLE);
			Map<String, String> map = new HashMap<String, String>();
			map.put("portal", Constants.PORTAL);
			map.put("mobile", user.getPhone());
			try {
				// The name is URL-encoded, e.g. "my list" becomes "my+list"; UTF-8 is required on
				// every Java platform, so the catch is not expected to run.
				map.put("albumName", URLEncoder.encode(editText.getText().toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			map.put("channelId", Constants.CHANNELID);
			ImusicApplication.getInstance().getController()
					.createPlaylist(map, new OnHttpPostListener() {
						@Override
						public void onHttpRespondContent(int what, int code, String content) {
							try {
								if (JsonParser.isSuccessResult(content)) {
									// Posted before parsing, so a later JSONException also posts
									// the failure toast and both can appear.
									messageHandler.obtainMessage(0,"创建歌单成功").sendToTarget();
									JSONObject json = new JSONObject(content);
									// getJSONArray throws JSONException when the key is absent,
									// which goes to the failure toast.
									JSONArray array = json.getJSONArray("albumInfoList");
									if (array != null) {
										List<PlaylistInfo> list = new ArrayList<PlaylistInfo>();

										for (int i = 0;i<array.length();i++) {
											PlaylistInfo info = new PlaylistInfo();
											JSONObject json1 = new JSONObject(array.get(i).toString());
											info.setAlbumId(json1.getInt("albumId"));
											try {
												// Reverses the URL encoding applied to names sent to
												// the server.
												info.setAlbumName(URLDecoder.decode(json1.getString("albumName"), "UTF-8"));
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
											// A null description defaults to "0首歌曲", matching the
											// text used for a new local playlist.
											if (json1.isNull("description")) {
												info.setDescription("0首歌曲");
											} else {
												info.setDescription(json1.getString("description"));
											}
											info.setImage(json1.getString("image"));
											info.setOnline(true);
											list.add(info);
										}
										// The merged list holds the server's albums first, then
										// the local ones, and replaces the old list on the
										// playlist screen.
										if (playlist != null) {
											for (PlaylistInfo info : playlist) {
												if (!info.isOnline()) {
													list.add(info);
												}
											}
										}
										// Each target handler is static and is skipped when null;
										// what 0 carries the full list and 42 carries only its
										// size.
										if (MyPlayListFragment.updateUiHandler != null) {
											MyPlayListFragment.updateUiHandler.obtainMessage(0, list).sendToTarget();
										}

										if (MyFragment.MyMainHander != null) {
											MyFragment.MyMainHander
													.obtainMessage(
															42,
															list.size())
													.sendToTarget();
										}

										((HomeMainAcitivity) context)
												.removeFragment(NewPlayListFragment.this);
										return;
									}
								} else {
									messageHandler.obtainMessage(0,"创建歌单失败").sendToTarget();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								messageHandler.obtainMessage(0,"创建歌单失败").sendToTarget();
							}
						}

						@Override
						public void onException(int what, Exception e3) {
							messageHandler.obtainMessage(0,"创建歌单失败").sendToTarget();
						}
					});
		} else {
			// 创建本地歌单
			long id = PlaylistTable.insert(context, editText.getText()
					.toString(), null, 0);
			// Treats -1 as a failed insert; the form then stays open with no message.
			if (id != -1) {
				AppUtils.showToast(context, "创建歌单成功");
				PlaylistInfo info = new PlaylistInfo();
				info.setAlbumId((int) id);
				info.setAlbumName(editText.getText().toString());
				info.setDescription("0首歌曲");
				info.setOnline(false);
				// Adds to the list passed to setPlaylist, so the caller's list grows too, and that
				// same list is posted below.
				playlist.add(info);
				if (MyPlayListFragment.updateUiHandler != null) {
					MyPlayListFragment.updateUiHandler.obtainMessage(0,
							playlist).sendToTarget();
				}

				if (MyFragment.MyMainHander != null) {
					MyFragment.MyMainHander.obtainMessage(42, playlist.size())
							.sendToTarget();
				}

				((HomeMainAcitivity) context)
						.removeFragment(NewPlayListFragment.this);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.playlist_clean_txt :
				textLen.setText("0/20");
				editText.setText("");
				clean.setVisibility(View.INVISIBLE);
				break;

			case R.id.create_local_playlist :
				// The image is chosen from the old value before the flip, so it shows the state
				// that isSelect is about to take.
				if (isSelect) {
					// 选中状态
					checkBox.setImageResource(R.drawable.checkbox_noselected);
				} else {
					checkBox.setImageResource(R.drawable.checkbox_selected);
				}
				isSelect = !isSelect;
				break;
			default :
				break;
		}

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	/**
	 * Every message shows msg.obj as a toast and hides the loading overlay, whatever its what
	 * value.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AppUtils.showToast(context,msg.obj.toString());
			loading_default_ll.setVisibility(View.GONE);
		}
	};

}
