/*
 * A custom view that lists the user's personal ring tones fetched over HTTP, lets the user preview
 * one through an ExoPlayer-based player, and switches the ring play mode between fixed and random.
 * The constructor inflates the layout, wires the views and callbacks, then queries the user's
 * rings. Every HTTP reply comes back through onHttpRespondContent, which dispatches on the request
 * code: a ring list rebuilds the rows and triggers a play-mode query, and the play-mode reply
 * updates the selector icons and row data. Tapping a row leads through playRing to a download-URL
 * request, then play(), prepare() and finally start() from the prepared listener. The shared
 * dialogProcess handle is replaced by each request and closed by the matching reply, and map holds
 * the row views by index so stop, focus loss and completion can reset every row.
 */
package com.fenberen.musicplayer.ui.ring;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.exoplayer.player.MusicExoPlayerImpl;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.MusicTrackResponse;
import com.fenberen.musicplayer.model.ColorRingModel;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.groupitem.Element_ColoringMusic;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Lib_ColorringManage extends RelativeLayout implements OnHttpPostListener,
		View.OnClickListener {
	

	/**
	 * Callbacks the rows use to drive preview playback in this view; mMusicCallBack routes all
	 * three methods here, while mStopMusicCallBack only implements stopMusic.
	 */
	public interface Lib_ColorringManage_MusicCallBack {
		public void stopMusic();

		public void playMusic(String coloringId);

		public void pauseMusic();
	}

	// 音频播放接口
	private Lib_ColorringManage_MusicCallBack mMusicCallBack;
	/**
	 * Handed to each row in InitMusic; only its stopMusic does anything, resetting every row and
	 * stopping the player.
	 */
	private Lib_ColorringManage_MusicCallBack mStopMusicCallBack;

	// 更新进度条进程
	private final int UPDATE_TIME = 1;
	private Activity context;

	private ProgressBar progress;
	/**
	 * Set by the completion listener; start() checks it to re-prepare the finished player instead
	 * of calling start on it directly.
	 */
	private boolean isPlayComplemented = false;
	private boolean isPlayErrored = false;
	/**
	 * Reset per new player; the error listener returns false for the first three errors (count
	 * 0→1→2→3) and on the fourth releases the player.
	 */
	private int errorCount = 0;
	/**
	 * Index into ringBox.colorRingList advanced by playNextRingInBox.
	 */
	private int currPlayPosition = 0;

	private RingBox ringBox;
	private boolean isPlayRingBox = false;
	private ProgressBar loadProgress;
	/**
	 * Key of a per-instance boolean under the "imusic" preferences; release() writes false, and
	 * the prepared listener reads it with default true to decide between starting and discarding
	 * the player.
	 */
	private final UUID uuid = UUID.randomUUID();
	private AudioManager mAm;
	private MusicExoPlayerImpl mediaPlayer;

	String dialogProcess;

	private LinearLayout ring_music_ll;

	private List<ColorRingModel> newsongs = new ArrayList<ColorRingModel>();
	/**
	 * Row views keyed by list position from 0; every loop reads map.get(i) for i below map.size(),
	 * so keys must stay contiguous from 0. InitMusic overwrites keys without clearing the map, so
	 * after a shorter list map.size() can exceed newsongs.size().
	 */
	private HashMap<Integer, View> map = new HashMap<Integer, View>();

	int selectColor = R.color.ring_select_red;
	int normalColorBig = R.color.v6_deep_color;
	private ImageView fixed_selector_normal;
	private ImageView fixed_selector_select;
	private ImageView ran_selector_normal;
	private ImageView ran_selector_select;
	private String sourcUrl;

	/**
	 * The layout must be inflated before initView finds its children, and initView must run before
	 * setMusicCallBack, because mMusicCallBack is only created there. The user-ring reply arrives
	 * in onHttpRespondContent.
	 */
	public Lib_ColorringManage(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.colorring_manage_ll,
				this, true);
		mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		initView();
		MusicPlayManager.getInstance(context).setMusicCallBack(mMusicCallBack);

		// 获取个人彩铃
		ImusicApplication.getInstance().getController().queryUserRing(this);
	}

	public Lib_ColorringManage_MusicCallBack getmStopMusicCallBack() {
		return mStopMusicCallBack;
	}

	public void setmStopMusicCallBack(
			Lib_ColorringManage_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}

	/**
	 * Only the two "normal" icons get click listeners, so tapping the icon of the mode already
	 * selected does nothing.
	 */
	private void initView() {
		ring_music_ll = (LinearLayout) findViewById(R.id.ring_music_ll);
		fixed_selector_normal = (ImageView) findViewById(R.id.fixed_selector_normal);
		fixed_selector_select = (ImageView) findViewById(R.id.fixed_selector_select);
		ran_selector_normal = (ImageView) findViewById(R.id.ran_selector_normal);
		ran_selector_select = (ImageView) findViewById(R.id.ran_selector_select);

		fixed_selector_normal.setOnClickListener(this);
		ran_selector_normal.setOnClickListener(this);

		// Registered with MusicPlayManager and passed to a row when it is tapped; stopMusic resets
		// every row before stopping the player.
		mMusicCallBack = new Lib_ColorringManage_MusicCallBack() {

			@Override
			public void stopMusic() {
				for (int i = 0; i < map.size(); i++) {
					Element_ColoringMusic musicctrl = (Element_ColoringMusic) map
							.get(i);
					musicctrl.setCloseAllView();

				}
				stop();
			}

			@Override
			public void playMusic(String coloringId) {
				playRing(coloringId);
			}

			@Override
			public void pauseMusic() {
				pause();
			}

		};

		mStopMusicCallBack = new Lib_ColorringManage_MusicCallBack() {
			@Override
			public void stopMusic() {
				for (int i = 0; i < map.size(); i++) {
					Element_ColoringMusic musicctrl = (Element_ColoringMusic) map
							.get(i);
					musicctrl.setCloseAllView();

				}
				stop();
			}

			@Override
			public void playMusic(String coloringId) {
			}

			@Override
			public void pauseMusic() {
			}

		};
	}

	/**
	 * Both branches clear the container; rows are then rebuilt one per ring, each tagged with the
	 * whole list and given both callbacks.
	 */
	private void InitMusic() {
		// 数据为空时清空列表
		if (newsongs.size() == 0) {
			ring_music_ll.removeAllViews();
		} else {
			ring_music_ll.removeAllViews();

			for (int j = 0; j < newsongs.size(); j++) {
				Element_ColoringMusic newMusicCtrl = new Element_ColoringMusic(
						context);

				newMusicCtrl.SetData(newsongs.get(j), j);
				newMusicCtrl.setOnClickListener(ringViewOnClickListener);
				newMusicCtrl.setTag(newsongs);
				newMusicCtrl.setmStopMusicCallBack(mStopMusicCallBack);
				newMusicCtrl.setcallBack(mMenuCallBack);

				// Only the last row hides its divider, e.g. with 3 rings only j == 2.
				if (j == newsongs.size() - 1) {
					newMusicCtrl.invisibleLine();
				}
				ring_music_ll.addView(newMusicCtrl);
				map.put(j, newMusicCtrl);
			}

		}
	}

	/**
	 * Shows the progress dialog first; its handle is later closed by the download-URL reply, the
	 * prepared, completion or error listener. Other ring playback is closed through
	 * MusicPlayManager before the tapped row receives mMusicCallBack.
	 */
	private OnClickListener ringViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogProcess = DialogManager.showProgressDialog(context,
					"加载中，请稍后..", null);
			MusicPlayManager.getInstance(ImusicApplication.getInstance())
					.colseAllRingCall();
			((Element_ColoringMusic) v)
					.setViewPlayingStatus(mMusicCallBack);

		}
	};

	/**
	 * Returns true only when focus is granted; start() skips playback otherwise.
	 */
	private boolean requestAudioFocus() {
		int result = mAm.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Regaining focus calls start() again. A transient gain is ignored. A duckable loss is handled
	 * like the other losses: every row is reset and the player stopped.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				start();
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				for (int i = 0; i < map.size(); i++) {
					Element_ColoringMusic musicctrl = (Element_ColoringMusic) map
							.get(i);
					musicctrl.setCloseAllView();

				}
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				for (int i = 0; i < map.size(); i++) {
					Element_ColoringMusic musicctrl = (Element_ColoringMusic) map
							.get(i);
					musicctrl.setCloseAllView();

				}
				stop();
				break;
			}
		}
	};

	/**
	 * Stops and releases any previous player first, so at most one instance is held. URLs shorter
	 * than 10 characters are rejected with a toast. Free-flow users get a rewritten URL. Playback
	 * itself begins in the prepared listener, and every exception is printed and swallowed.
	 */
	private void play(String sourcUrl) {
		stop();
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (sourcUrl != null && sourcUrl.length() >= 10) {
				initMediaPlayer(context);
				mediaPlayer.reset();
				// 判断用户是否做了流量包流量免费的包月
				String playerUrl = sourcUrl;
				if (ZXUserUtil.isFreeFlowUser()) {
					playerUrl = PlayUtil.getFreeFlowDownUrl(sourcUrl);
				}
				mediaPlayer.setDataSource(playerUrl);

				prepare();
			} else {
				AppUtils.showToastWarn(context, "铃音地址不正确！");
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each new player starts with a zero error count and a cleared completion flag; looping is
	 * off, so completion fires once per playback.
	 */
	private void initMediaPlayer(Context context) {
		errorCount = 0;
		isPlayComplemented = false;
		mediaPlayer = new MusicExoPlayerImpl(context);
		mediaPlayer.setLooping(false);

		mediaPlayer
				.setOnCompletionListener(new MusicExoPlayerImpl.OnCompletionListener() {
					// Puts every row into its stop state, gives up audio focus and sets
					// isPlayComplemented, so a later start() prepares again rather than starting a
					// finished player.
					public void onCompletion(MusicExoPlayerImpl mediaPlayer) {
						DialogManager.closeDialog(dialogProcess);
						for (int i = 0; i < map.size(); i++) {
							Element_ColoringMusic musicctrl = (Element_ColoringMusic) map
									.get(i);
							musicctrl.setViewStopStatus(mMusicCallBack);

						}
						mAm.abandonAudioFocus(afChangeListener);
						isPlayComplemented = true;
						stop();
					}
				});

		mediaPlayer
				.setOnPreparedListener(new MusicExoPlayerImpl.OnPreparedListener() {
					// If release() has written false for this uuid before preparation finished,
					// the flag is removed and the late player is stopped, released and dropped
					// instead of started.
					@Override
					public void onPrepared(MusicExoPlayerImpl mediaPlayer) {
						DialogManager.closeDialog(dialogProcess);
						String uuidStr = uuid.toString();
						if (SharedPreferencesUtil.getBooleanConfig(context,
								"imusic", uuidStr, true)) {
							start();
						} else {
							SharedPreferencesUtil.removeConfig(context,
									"imusic", uuidStr);
							mediaPlayer.stop();
							mediaPlayer.release();
							Lib_ColorringManage.this.mediaPlayer = null;
							return;
						}
					}
				});

		mediaPlayer
				.setOnErrorListener(new MusicExoPlayerImpl.OnErrorListener() {
					// The dialog is closed on every error. Once errorCount exceeds 2,
					// isPlayErrored is set and the player is torn down, and returning true reports
					// the error as handled.
					@Override
					public boolean onError(MusicExoPlayerImpl mp, int what,
							int extra) {
						boolean isHandle = false;
						DialogManager.closeDialog(dialogProcess);
						if (errorCount > 2) {
							isPlayErrored = true;
							isHandle = true;
							mp.stop();
							mp.release();
							mediaPlayer = null;
						} else {
							errorCount++;
						}
						return isHandle;
					}
				});
	}

	public void prepare() {
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After completion this path only re-prepares; actual playback resumes when the prepared
	 * listener calls start() again. Otherwise playback starts only with audio focus, and
	 * UPDATE_TIME begins the progress updates handled by crHander.
	 */
	public void start() {
		try {
			if (isPlayComplemented) {
				isPlayComplemented = false;
				prepare();
			} else {
				if (requestAudioFocus()) {
					mediaPlayer.start();
					crHander.sendEmptyMessage(UPDATE_TIME);// 开始更新播放进度条
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The preference flag is written first, so a preparation still pending when this runs is
	 * discarded in the prepared listener rather than started.
	 */
	public void release() {
		try {
			SharedPreferencesUtil.setConfig(context,
					"imusic", uuid.toString(), false);
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				stop();
				mediaPlayer.release();
				mAm.abandonAudioFocus(afChangeListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing pending UPDATE_TIME messages stops progress updates while paused; a null player
	 * throws inside the try and is only printed.
	 */
	public void pause() {
		try {
			mediaPlayer.pause();
			crHander.removeMessages(UPDATE_TIME);// 移除更新播放进度条
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only in ring-box mode; e.g. with 3 rings and position 2, the position becomes 3, the
	 * bounds check fails and nothing plays.
	 */
	public void playNextRingInBox() {
		if (isPlayRingBox) {
			currPlayPosition++;
			if (currPlayPosition >= 0
					&& currPlayPosition < ringBox.colorRingList.size()) {
				playColorRing(ringBox.colorRingList.get(currPlayPosition));
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs this view; UPDATE_TIME messages are
	 * forwarded to updateTime.
	 */
	private Handler crHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				updateTime();// 更新播放进度条
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void playColorRing(ColorRing crRing) {

	}

	protected void updateTime() {

	}

	/**
	 * Given to each row; delete and set-default results arrive here as raw JSON strings and, on
	 * success, trigger a list refresh.
	 */
	private PlayListMenuUtil.MenuCallBack mMenuCallBack = new PlayListMenuUtil.MenuCallBack() {
		@Override
		public void excute(String s) {
		}

		@Override
		public void excuteDeleteRing(String s) {
			// The dialog is closed first; on success a new refresh dialog is opened, which
			// onHttpRespondContent closes when the ring list arrives.
			DialogManager.closeDialog(dialogProcess);
			try {
				if (JsonParser.isSuccessMGPResult(s)) {
					AppUtils.showToast(context, "删除铃音成功！");

					// 获取个人彩铃
					dialogProcess = DialogManager.showProgressDialog(context,
							"刷新列表，请稍后...", null);
					ImusicApplication.getInstance().getController()
							.queryUserRing(Lib_ColorringManage.this);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void excuteSetDafault(String s) {
			try {
				if (JsonParser.isSuccessMGPResult(s)) {
					AppUtils.showToast(context, "设置默认铃音成功！");

					// 获取默认彩铃
					dialogProcess = DialogManager.showProgressDialog(context,
							"刷新列表，请稍后...", null);
					ImusicApplication.getInstance().getController()
							.queryDefaultRing(new OnHttpPostListener() {
								@Override
								public void onHttpRespondContent(int what,
										int code, String content) {
									// A non-200 reply closes the dialog and returns without
									// refreshing the list.
									if (code != 200) {
										DialogManager
												.closeDialog(dialogProcess);
										return;
									}

									try {
										if (JsonParser
												.isSuccessMGPResult(content)) {

											// Copies ringIDList from mgpCrbtQueryDefaultRsp into
											// the cached user's default ring and pings
											// MyRingFragment's handler with message 0 when it
											// exists. Parse failures are swallowed, and the
											// user-ring query below runs either way.
											JSONObject jobj = new JSONObject(content)
													.getJSONObject("mgpCrbtQueryDefaultRsp");
											String coloringID = jobj
													.getString("ringIDList");

											ZXUser user = ZXUserUtil
													.getLastUser();
											user.getDefaultRing().coloringID = coloringID;
											ZXUserUtil.save(user);

											if (MyRingFragment.MyMainHander != null) {
												MyRingFragment.MyMainHander
														.sendEmptyMessage(0);
											}
										}

									} catch (Exception e) {
									}

									// 获取个人彩铃
									ImusicApplication.getInstance()
											.getController()
											.queryUserRing(
													Lib_ColorringManage.this);
								}

								@Override
								public void onException(int what, Exception e) {
									DialogManager.closeDialog(dialogProcess);
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The dialog is closed for every reply and non-200 codes are dropped, so no branch below sees
	 * a failed status.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		DialogManager.closeDialog(dialogProcess);
		if(code!=200){
			return;
		}
		switch (what) {
		// 查询彩铃播放模式
		case HttpProtocol.CMD_QUERY_PLAY_MODE:
			try {
				// An empty or missing playMode shows a failure toast instead of updating the
				// cached user and icons.
				if (JsonParser.isSuccessMGPResult(content)) {
					JSONObject json = new JSONObject(content);
					String playmode = json.getString("playMode");
					if (playmode != null && !playmode.equals("")) {
						ZXUser user = ZXUserUtil.getLastUser();
						user.setPlayMode(playmode);
						ZXUserUtil.save(user);

						setPlayModeStatues(playmode);
					} else {
						AppUtils.showToast(context, "获取彩铃播放模式失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showToast(context, "获取彩铃播放模式失败");
			}
			break;
		// 设置彩铃播放模式
		case HttpProtocol.CMD_SET_PLAY_MODE:
			try {
				if (JsonParser.isSuccessMGPResult(content)) {
					AppUtils.showToast(context, "设置成功");

					// Both re-queries reply into this method, refreshing the cached default ring
					// and then the selector icons.
					ImusicApplication.getInstance().getController()
							.queryDefaultRing(this);
					ImusicApplication.getInstance().getController()
							.queryRingPlayMode(this);
				} else {
					AppUtils.showToast(context, "设置彩铃播放模式失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showToast(context, "设置彩铃播放模式失败");
			}

			break;
		// 查询个人彩铃列表
		case HttpProtocol.CMD_SEARCH_USER_RING:

			// On "0000" the list is replaced, the rows are rebuilt and the play mode is queried;
			// the query after the if/else runs as well, so a success issues two play-mode
			// requests.
			if (code == 200 && content != null && !content.equals("")) {
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.optString("returnCode").equals("0000")) {
						List<ColorRingModel> ringlist = new ArrayList<ColorRingModel>();
						ringlist = JsonParser.parseColorRingModel(obj
								.getJSONObject("returnBean"));
						newsongs = ringlist;
						InitMusic();

						ImusicApplication.getInstance().getController()
								.queryRingPlayMode(Lib_ColorringManage.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showToast(context, "获取个人彩铃列表失败！");
			}
			ImusicApplication.getInstance().getController()
					.queryRingPlayMode(Lib_ColorringManage.this);
			break;
		// 查询默认彩铃
		case HttpProtocol.CMD_QUERY_DEFAULT:
			try {

				// Stores the default ring ID on the cached user; any parsing failure is ignored
				// without a toast.
				if (JsonParser.isSuccessMGPResult(content)) {

					JSONObject jobj = new JSONObject(content)
							.getJSONObject("mgpCrbtQueryDefaultRsp");
					String coloringID = jobj.getString("ringIDList");

					ZXUser user = ZXUserUtil.getLastUser();
					user.getDefaultRing().coloringID = coloringID;
					ZXUserUtil.save(user);
				}
			} catch (Exception e) {
			}
			break;
		}

	}

	@Override
	public void onException(int what, Exception e) {
		DialogManager.closeDialog(dialogProcess);
	}

	// 切换彩铃播放模式
	@Override
	public void onClick(View v) {
		// Fixed mode is sent as "1" and random mode as "2"; the reply is handled in the
		// CMD_SET_PLAY_MODE branch.
		switch (v.getId()) {

		case R.id.fixed_selector_normal:
			swithPlayMode("1");
			break;
		case R.id.ran_selector_normal:
			swithPlayMode("2");
			break;
		}
	}

	// 根据播放模式刷新选择图标和列表
	private void setPlayModeStatues(String playmode) {
		// 默认图标都是隐藏的，
		fixed_selector_normal.setVisibility(View.GONE);
		// All four icons are hidden first, so that only the active mode's selected icon and the
		// other mode's clickable icon end up visible.
		fixed_selector_select.setVisibility(View.GONE);
		ran_selector_normal.setVisibility(View.GONE);
		ran_selector_select.setVisibility(View.GONE);

		// 获取数据长度,先判断是否有map集合，有数据的情况下去索引，有可能数据多的情况下还没走到InitMusic()就执行到这里，这样会数据下标越界问题
		int size = 0;
		// Takes the smaller of the two sizes so neither map nor newsongs is indexed past its end,
		// e.g. 5 rings and 3 rows gives 3.
		if (newsongs != null && map != null && newsongs.size() > 0
				&& map.size() > 0) {
			// map集合和数据集合哪个大
			Boolean mapIsLarger = map.size() > newsongs.size() ? true : false;
			if (mapIsLarger) {
				size = newsongs.size();
			} else {
				size = map.size();
			}
		}

		// A mode other than "1" or "2" leaves all four icons hidden and the rows untouched.
		if (playmode.equals("1")) {
			fixed_selector_select.setVisibility(View.VISIBLE);
			ran_selector_normal.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				Element_ColoringMusic musicctrl = (Element_ColoringMusic) map
						.get(i);
				musicctrl.SetData(newsongs.get(i), i);
			}
		}
		else if (playmode.equals("2")) {
			ran_selector_select.setVisibility(View.VISIBLE);
			fixed_selector_normal.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				Element_ColoringMusic musicctrl = (Element_ColoringMusic) map
						.get(i);
				musicctrl.setNoDefaultData(newsongs.get(i));
			}
		}

	}

	// 请求切换彩铃播放模式
	private void swithPlayMode(String playmode) {
		// The response goes to onHttpRespondContent, which closes this dialog.
		dialogProcess = DialogManager.showProgressDialog(context,
				"加载中，请稍后..", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		params.put("playMode", playmode);
		ImusicApplication.getInstance().getController()
				.setDefaultRingPlayMode(params, this);
	}

	/**
	 * Requests a download address for the ring ID; URLEncoder turns "mp3,wav" into "mp3%2Cwav".
	 * The progress dialog was opened by the row tap.
	 */
	private void playRing(String coloringId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("mdmcId", coloringId);
		params.put("format", URLEncoder.encode("mp3,wav"));
		params.put("addressType", "1");
		params.put("bizType", "2");
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController()
				.getDwonLoadUrl(params, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						// The dialog is closed first; a non-200 code ends here with no toast.
						DialogManager.closeDialog(dialogProcess);
						if (code == 200) {
							MusicTrackResponse resp = new MusicTrackResponse();
							int isParseSuccess = JsonParser.parse(content, resp);
							// Only the first entry's sourceUrl is checked, but the last entry's
							// URL is played, e.g. with 3 entries index 0 is checked and index 2
							// played. A parse result of 2 means "cannot preview"; any other
							// failure shows the generic retry message.
							if (isParseSuccess == 0
									&& resp.code.equals("0000")) {

								// 获取试听地址成功后, 播放最后一个地址
								if (resp.modelList != null
										&& resp.modelList.size() > 0
										&& resp.modelList.get(0).sourceUrl != null
										&& !resp.modelList.get(0).sourceUrl.equals("")) {
									play(resp.modelList.get(
											resp.modelList.size() - 1).sourceUrl);
								} else {
									Toast.makeText(context, "该资源无法试听！",
											Toast.LENGTH_LONG).show();
								}
							} else {
								if (isParseSuccess == 2) {
									Toast.makeText(context, "该资源无法试听！",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(context, "请求数据失败,请稍后再试",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
						// Closes the dialog opened by the row tap and shows a toast.
						DialogManager.closeDialog(dialogProcess);
						AppUtils.showToast(context, "");
					}
				});
	}

}
