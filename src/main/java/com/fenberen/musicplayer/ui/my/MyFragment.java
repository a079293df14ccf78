/*
 * Builds the "my" page as a scrolling panel that shows the current user's name and avatar and
 * counts of local songs, downloads, liked songs and playlists. Many taps open sub-screens through
 * HomeMainAcitivity.addFragment. The constructor reads the stored sleep type, then initView binds
 * views, fills the user area and creates the two static handlers, and initData registers change
 * listeners and starts every count load. Local and download counts arrive as messages on
 * dataHandler, while playlist and liked counts come back in HTTP callbacks that write the
 * TextViews directly. The playlist label is the sum of local, created and collected playlists, and
 * the static MyMainHander and FavPlaylistCount let other code adjust it.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenberen.musicplayer.util.BitmapUtil;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.PlayListManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.login.LoginActivity;
import com.fenberen.musicplayer.login.UserInfoFragment;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.my.localmusic.LocalMusicFragment;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps cast the constructing Activity to HomeMainAcitivity to push sub-screens, so the panel must
 * be hosted by that activity for those taps to work.
 */
public class MyFragment extends ScrollView implements View.OnClickListener {
	
	/**
	 * Message codes for MyMainHander. PLAYLIST_COUNT_INF adds FavPlaylistCount to the number in
	 * msg.obj, while PLAYLIST_COUNT_INF1111 shows msg.obj unchanged.
	 */
	public static final int UPDATE_USERINFO = 40;
	public static final int PLAYLIST_COUNT_INF = 42;
	public static final int PLAYLIST_COUNT_INF1111 = 222;
	public static final int PLAYLIST_COUNT_INF2222 = 3333;
	public static final int FAV_COUNT_INF = 41;
	public static final int LOCAL_MUSIC_INF = 43;
	public static final int PLAYLIST_LOCAL_COUNT_INF = 44;
	public static final int UPDATE_USER_IMAGE = 46;
	public static final int PLUS_FAV_PLAYLIST_COUNT = 47;
	public static final int MINUS_FAV_PLAYLIST_COUNT = 48;
	public static final int REFRESH_FLGE = 111;
	
	private ImageView userIv;
	private CricleNetworkImageView circleIv;
	private ImageView localPlay;
	private TextView localSongsNum;
	private TextView downSongsNum;
	private TextView mUser;
	private TextView favNum;
	private TextView mSleepSet;
	private TextView mPlaylistNum;

	private View monthLayout;
	private View lx_layout;
	
	private SettingManager sm;
	private Activity context;
	private View root;
	/**
	 * Pending sleep-timer choice in minutes (15, 30 or 45), or -1 for off. It is written to
	 * SettingManager only when the sleep dialog is confirmed.
	 */
	private int sleepType = -1;
	private View localMusicLayout;
	private View downloadLayout;
	private View favLayout;
	private View sleepLayout;
	private View setLayout;
	private View playlistLayout;
	private View sleep1;
	private View sleep2;
	private View sleep3;
	private View sleep4;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	/**
	 * Last list delivered to dataHandler under what 0. The play-all button passes it to playAll,
	 * so it stays null until that first delivery.
	 */
	private List<MusicInfo> localMusics;
	
	/**
	 * Static so other screens can post to the panel. Each new MyFragment replaces both handlers
	 * with ones bound to its own thread's looper.
	 */
	public static Handler MyMainHander;
	public static Handler updateSleepHandler;

	/**
	 * Any exception during inflation or setup is printed and swallowed, so a failure can leave the
	 * panel only partly built. initView runs before initData because the data loads write into the
	 * views it binds.
	 */
	public MyFragment(Activity context) {
		super(context);
		this.context = context;
		try {
			LayoutInflater.from(context).inflate(R.layout.fragment_my_main, this);
			sm = SettingManager.getInstance();
			sleepType = sm.getSleepType();
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both handlers use the looper of the thread that runs the constructor. Their cases write
	 * TextViews directly, so they must be created on the UI thread.
	 */
	private void initHander() {
		MyMainHander = new Handler(android.os.Looper.myLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_USERINFO:
					setViewData();
					break;
				case FAV_COUNT_INF:
					favNum.setText("(" + msg.obj.toString() + ")");
					break;
				case PLAYLIST_COUNT_INF:
					// Example: msg.obj "3" with FavPlaylistCount 2 shows "(5)".
					mPlaylistNum.setText("(" + (Integer.parseInt(msg.obj.toString())+FavPlaylistCount) + ")");
					break;
				case LOCAL_MUSIC_INF:
					localSongsNum.setText(msg.obj.toString() + "首歌曲");
					break;
				case PLAYLIST_LOCAL_COUNT_INF:
					// Reads the number between the leading '(' and the first ')' of the current
					// label and adds one, so "(4)" becomes "(5)". It relies on the label keeping
					// the "(n)" form that every writer in this class uses.
					String s = mPlaylistNum.getText().toString();
					mPlaylistNum.setText("(" + (Integer.parseInt(s.substring(1, mPlaylistNum.getText().toString().indexOf(")"))) + 1) + ")");
					break;
				case PLAYLIST_COUNT_INF2222:
					
					initPlayList();
					
					break;
				case UPDATE_USER_IMAGE:
					updateUserImage();
					break;
					
				case PLUS_FAV_PLAYLIST_COUNT:
					try {
						// The static count is raised first so later PLAYLIST_COUNT_INF totals
						// include the new playlist. The label is then bumped by stripping the
						// brackets: "(5)" becomes "(6)". A parse failure is caught and only
						// printed.
						FavPlaylistCount ++;
						
						if (mPlaylistNum != null) {
							mPlaylistNum.setText("(" + (Integer.parseInt(mPlaylistNum.getText().toString().replace("(", "").replace(")","")) + 1) + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case MINUS_FAV_PLAYLIST_COUNT:
					try {
						// Mirror of the plus case: the static count drops and "(6)" becomes "(5)".
						FavPlaylistCount --;
						
						if (mPlaylistNum != null) {
							mPlaylistNum.setText("(" + (Integer.parseInt(mPlaylistNum.getText().toString().replace("(", "").replace(")", "")) - 1) + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
					
				case PLAYLIST_COUNT_INF1111:
					mPlaylistNum.setText("(" + msg.obj.toString() + ")");
					break;
				}
			}
		};
		// Handles only what 0. It shows the off label when the stored type is -1, otherwise the
		// remaining time from getSleepTimeLast, which makeTimeString splits as seconds. The single
		// StringBuilder is cleared and reused for every message.
		updateSleepHandler = new Handler(android.os.Looper.myLooper()) {
			final StringBuilder sb = new StringBuilder();

			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case 0:
					long last = sm.getSleepTimeLast();
					if (sm.getSleepType() == -1) {
						mSleepSet.setText("关闭");
					} else {
						mSleepSet.setText(getTimeString(makeTimeString(context, last), sb));
					}
					break;
				}
			}

		};
	}

	/**
	 * All bound views route taps to onClick. setViewData fills the user area before initHander
	 * runs, so both static handlers exist only once the views are bound.
	 */
	private void initView() {
		circleIv = (CricleNetworkImageView) findViewById(R.id.singer_img_bg);
		userIv = (ImageView) findViewById(R.id.user_background_img);
		localPlay = (ImageView) findViewById(R.id.play_all);
		localMusicLayout = findViewById(R.id.local_music_layout);
		downloadLayout = findViewById(R.id.download_layout);
		favLayout = findViewById(R.id.fav_layout);
		sleepLayout = findViewById(R.id.sleep_layout);
		setLayout = findViewById(R.id.set_layout);
		playlistLayout = findViewById(R.id.playlist_layout);
		monthLayout = findViewById(R.id.month_layout);
		lx_layout  = findViewById(R.id.lx_layout);//哼曲购买

		localSongsNum = (TextView) findViewById(R.id.song_count);
		downSongsNum = (TextView) findViewById(R.id.download_count);
		mUser = (TextView) findViewById(R.id.user);
		favNum = (TextView) findViewById(R.id.fav_count);
		mSleepSet = (TextView) findViewById(R.id.sleep_set);
		mPlaylistNum = (TextView) findViewById(R.id.playlist_count);

		localPlay.setOnClickListener(this);
		localMusicLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		sleepLayout.setOnClickListener(this);
		setLayout.setOnClickListener(this);
		playlistLayout.setOnClickListener(this);
		monthLayout.setOnClickListener(this);
		mUser.setOnClickListener(this);
		circleIv.setOnClickListener(this);
		lx_layout.setOnClickListener(this);
		setViewData();
		initHander();
	}
	
	/**
	 * A user with a non-null account counts as logged in: the paid-package row is shown and the
	 * nickname is used, falling back to the phone number. Login type 4 takes its avatar from a
	 * bitmap held by the application. Other types load it from the user's picture URL. Logged out,
	 * a blurred default background, the default avatar and the login label are shown, and the
	 * package row is hidden.
	 */
	private void setViewData() {
		ZXUser user = ZXUserUtil.getLastUser();
		if (user != null && user.getAccount() != null) {
			monthLayout.setVisibility(View.VISIBLE);
			if (user.getNickName() != null && !user.getNickName().equals("")) {
				mUser.setText(user.getNickName());
			} else {
				mUser.setText(user.getPhone());
			}
			if (user.getLoginType() == 4) {
				try {
					// A null or recycled bitmap is skipped, so the previous background stays.
					// OutOfMemoryError is caught at both levels and followed by a GC request.
					Bitmap bitmap = ImusicApplication.getInstance().getZXAuthUserImage();
					if (bitmap != null && !bitmap.isRecycled()) {
						try {
							circleIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
			} else {
				// Two loads run here. The cache manager sets the URL on the round view, and
				// QLAsyncImage fetches the rewritten URL so the callback can draw a blurred copy
				// (radius 80) into the background. It then replaces the round image with the same
				// bitmap.
				ImageCacheManager.getInstance().setImageUrl(circleIv, user.getUserPic());
				
				QLAsyncImage imageLoader = new QLAsyncImage(context);
				imageLoader.loadImage(PlayUtil.getFreeFlowDownUrl(user.getUserPic()), userIv, new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							userIv.setImageBitmap(BitmapUtils.fastblur(context, bitmap, 80));
							circleIv.setImageBitmap(bitmap);
						}
					}
				});
			}
		} else {
			circleIv = (CricleNetworkImageView) findViewById(R.id.singer_img_bg);
			Bitmap bm = null;
			try {
				// If decoding runs out of memory, bm stays null and the blurred background is
				// skipped.
				bm = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.my_bg_mix));
			} catch (OutOfMemoryError e) {
				System.gc();
				System.runFinalization();
			}
			if (bm != null) {
				userIv.setImageBitmap(BitmapUtils.fastblur(context, bm, 80));
			}
			if (circleIv != null) {
				circleIv.setBackgroundResource(R.drawable.my_default);
				circleIv.setImageUrl(null, null);
			}
			mUser.setText("登录");
			monthLayout.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Only refreshes the avatar for a logged-in type-4 user, whose picture comes from the
	 * application's bitmap. Other types return at once because their avatar is loaded by URL in
	 * setViewData.
	 */
	private void updateUserImage() {
		try {
			ZXUser zxUser = ZXUserUtil.getLastUser();
			if (zxUser != null && !TextUtils.isEmpty(zxUser.getAccount())) {
				if (zxUser.getLoginType() != 4) {
					return;
				}
				Bitmap bitmap = ImusicApplication.getInstance().getZXAuthUserImage();
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						if (circleIv != null) {
							circleIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of these three listeners re-runs one count load when its manager reports a change.
	 */
	private MusicInfoManager.MusicDataChangeListener musicDataChangeListener = new MusicInfoManager.MusicDataChangeListener() {
		
		@Override
		public void musicDataChange() {
			initLocalMusicNum();
		}
	};
	
	private DownloadManager.DownLoadCountChangeListener downLoadCountChangeListener = new DownloadManager.DownLoadCountChangeListener() {

		@Override
		public void downloadCountChanged() {
			initDownloadNum();
		}
	};
	
	private PlayListManager.OnPlayListChangeListener playListChangeListener = new PlayListManager.OnPlayListChangeListener() {
		@Override
		public void change() {
			initPlayList();
		}
	};
	
	/**
	 * Registers the change listeners, then starts the four count loads. dataHandler's case 101
	 * runs this whole method again.
	 */
	private void initData() {
		MusicInfoManager.addMusicDataChangeListeners(musicDataChangeListener);
		DownloadManager.getInstance().addDownLoadCountChangeListener(downLoadCountChangeListener);
		PlayListManager.getInstacne(context).setOnPlayListChangeListener(playListChangeListener);
		initLocalMusicNum();
		initDownloadNum();
		initPlayList();
		getFavCount();
	}

	private void initLocalMusicNum() {
		// Hands dataHandler to the loader; case 0 of that handler stores the delivered list and
		// shows its size.
		MusicInfoManager.getAllMusicInfo(context, false, dataHandler);
	}

	private void initDownloadNum() {
		// dataHandler's case 10010 turns the delivered download list into the "(n)" label, or
		// "(0)" for null.
		DownloadManager.getInstance().getDownloadList(context, dataHandler);
	}
	
	/**
	 * playlistCount is always recomputed as localPlaylistCount + createPlaylistCount +
	 * favPlaylistCount. For example, 2 local, 3 created and 1 collected playlist shows "(6)". Each
	 * of the three parts is refreshed by its own source.
	 */
	private int playlistCount = 0; 
	private int favPlaylistCount = 0; 
	private int createPlaylistCount = 0; 
	private int localPlaylistCount = 0; 
	
	/**
	 * Static copy of the collected-playlist count. It is set by getFavPlaylist, moved by the plus
	 * and minus messages, and added in PLAYLIST_COUNT_INF.
	 */
	public static int FavPlaylistCount = 0;

	/**
	 * Shows a total at once from the fresh local count and the last known remote counts. When a
	 * phone number is known, it re-queries both remote counts, whose callbacks redraw the label.
	 * Without a phone number, the remote parts keep their earlier values.
	 */
	private void initPlayList() {
		playlistCount = 0;
		localPlaylistCount = PlaylistTable.queryCountAll(context);
		playlistCount = localPlaylistCount + createPlaylistCount + favPlaylistCount;
		mPlaylistNum.setText("(" + playlistCount + ")");

		if (ZXUserUtil.getLastUser() != null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
			getMyPlaylistCount();
			getFavPlaylist();
		}
	}

	/**
	 * Bound to the main looper, so its view writes are on the UI thread. Case 500 shows msg.arg1
	 * as the playlist count directly, and a null list in case 0 or 10010 is shown as zero.
	 */
	private Handler dataHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				localMusics = (List<MusicInfo>) msg.obj;
				if (localMusics != null) {
					localSongsNum.setText(localMusics.size() + "首歌曲");
				} else {
					localSongsNum.setText("0首歌曲");
				}
				break;

			case 101:
				initData();
				break;

			case 500:
				mPlaylistNum.setText("(" + msg.arg1 + ")");
				break;
			case 10010:
				List<?> dld = (List<?>) msg.obj;
				if (dld != null) {
					downSongsNum.setText("(" + dld.size() + ")");
				} else {
					downSongsNum.setText("(" + 0 + ")");
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Clears the shared builder and wraps str after the fixed label, so "05:30" is shown in
	 * brackets after it.
	 */
	private String getTimeString(String str, StringBuilder sb) {
		sb.delete(0, sb.length());
		sb.append("定时关闭");
		sb.append("(");
		sb.append(str);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Splits secs into h/m/s. For example, 3725 gives 1 hour, leaves 125, then 2 minutes and 5
	 * seconds, for "1:02:05". 330 gives 0 hours and uses the short form "05:30". A null context
	 * returns a zero placeholder of the matching length.
	 */
	private final String makeTimeString(Context context, long secs) {
		long hours, minutes, seconds;

		hours = secs / 3600;
		secs -= hours * 3600;
		minutes = secs / 60;
		secs -= minutes * 60;
		seconds = secs;

		if (context == null) {
			return (hours == 0 ? "00:00" : "00:00:00");
		}

		return String.format(hours == 0 ? TIME_FORMAT_SHORT : TIME_FORMAT_LONG, hours, minutes, seconds);
	}

	/**
	 * Positional indexes let both formats take the same three arguments; the short form simply
	 * ignores argument 1 (hours).
	 */
	private static final String TIME_FORMAT_SHORT = "%2$02d:%3$02d";
	private static final String TIME_FORMAT_LONG = "%1$d:%2$02d:%3$02d";

	/**
	 * lastSleepTime records the last confirmed minutes. initFlag is the handle from
	 * showProgressDialog that both request callbacks use to close that dialog.
	 */
	private int lastSleepTime = 0;
	private String initFlag = "";

	/**
	 * Shows a notice dialog; the caller's callback decides what happens on OK or cancel.
	 */
	public void showNoFreeZTESDK(CommonTextDialog.DialogCallBack mDialogCallBac) {
		DialogUtil.showDialog(context, "温馨提示", "您好，中兴账号通暂时无法免流。", "是否继续访问？", mDialogCallBac);
	}
	
	/**
	 * One listener serves the panel's views and the four options inside the sleep dialog. The
	 * stored user is read once per tap.
	 */
	@Override
	public void onClick(View v) {
		
		final ZXUser user = ZXUserUtil.getLastUser();
		
		switch (v.getId()) {
		// For a logged-in type-4 user, the account-manager screen is opened through the intent
		// returned by the service. When the stored flag is unset and the three ZXUserUtil checks
		// pass, a notice is shown first. Other logged-in users get UserInfoFragment. Logged-out
		// users get the add-account screen when the service exists.
		case R.id.singer_img_bg:
		case R.id.user: {
			// "活动--个人主页点击量"
			try {
				CountlyAgent.onEvent(context, "activity_my_myinfo", "activity_my_myinfo");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (user != null && user.getAccount() != null) {
				// 中兴单点登陆功能
				if (user.getLoginType() == 4) {
					// With no service for a type-4 user, nothing opens and the method returns.
					if (ImusicApplication.getInstance().getMyService() != null) {
						if (!SharedPreferencesUtil.getBooleanConfig(context, "freeflowtips", "zte_sdk_no_free", false)
								&& ZXUserUtil.isDXUser() && ZXUserUtil.isDXUser() && ZXUserUtil.isFreeFlowUser()) {
							showNoFreeZTESDK(new CommonTextDialog.DialogCallBack() {
								@Override
								public void callBackOk() {
									try {
										Bundle mABundle = ImusicApplication.getInstance().getMyService().startAccountManagerActivity();
										Intent it = mABundle.getParcelable("intent");
										context.startActivity(it);
										// The flag is stored only after startActivity succeeds, so
										// the notice appears once per install unless launching
										// fails.
										SharedPreferencesUtil.setConfig(context, "freeflowtips",
												"zte_sdk_no_free", true);
									} catch (Exception e) {
										e.printStackTrace();
										AppUtils.showToast(context, "请您先安装中兴账号通，并登陆。");
									}
								}

								@Override
								public void callBackCancel() {
								}
							});
						} else {
							try {
								Bundle mABundle = ImusicApplication.getInstance().getMyService().startAccountManagerActivity();
								Intent it = mABundle.getParcelable("intent");
								context.startActivity(it);
							} catch (Exception e) {
								e.printStackTrace();
								AppUtils.showToast(context, "请您先安装中兴账号通，并登陆。");
							}

						}

					}
					return;
				} else {
					System.out.println("-----------------login-------------");
					UserInfoFragment mUserInfoFragment = new UserInfoFragment();
					((HomeMainAcitivity) context).addFragment(mUserInfoFragment);
				}
				
			} else {
				if (ImusicApplication.getInstance().getMyService() != null) {
					try {
						Bundle mABundle = ImusicApplication.getInstance().getMyService().startAddAccountActivity();
						Intent it = mABundle.getParcelable("intent");
						// Tags the launched account screen with the invoker extra before starting
						// it.
						it.putExtra("invoker", "imsuic");
						context.startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(context, "请您先安装中兴账号通，并登陆。");
					}

				} else {
					// Without the account app, the app's own login screen; HomeMainAcitivity takes its result (101).
					context.startActivityForResult(new Intent(context, LoginActivity.class), 101);
				}
			}
			break;
		}
		// 本地音乐
		case R.id.local_music_layout:
			try {
				CountlyAgent.onEvent(context, "activity_my_local", "activity_my_local");
			} catch (Exception e) {
				e.printStackTrace();
			}
			LocalMusicFragment mLocalMusicFragment = new LocalMusicFragment();
			((HomeMainAcitivity) context).addFragment(mLocalMusicFragment);
			break;
		// 全部播放
		case R.id.play_all:
			// Plays whatever list case 0 of dataHandler last delivered.
			MusicPlayManager.getInstance(context).playAll(MusicInfoManager.musicInfoListToPlayModelList(localMusics), false);
			break;

		case R.id.download_layout:
			// "活动--下载"
			try {
				CountlyAgent.onEvent(context, "activity_my_download", "activity_my_download");
			} catch (Exception e) {
				e.printStackTrace();
			}
			DownloadedFragment mDownloadFragment = new DownloadedFragment();
			((HomeMainAcitivity) context).addFragment(mDownloadFragment);
			break;
			
		case R.id.playlist_layout:
			// "活动--列表"
			try {
				CountlyAgent.onEvent(context, "activity_my_list", "activity_my_list");
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyPlayListFragment mPlayListlFragment = new MyPlayListFragment();
			((HomeMainAcitivity) context).addFragment(mPlayListlFragment);
			break;
			
		case R.id.fav_layout:
			// "活动--喜欢"
			try {
				CountlyAgent.onEvent(context, "activity_my_likes", "activity_my_likes");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With no phone number but an account, the user is asked to bind a phone. With
			// neither, the user is asked to log in. Only a user with a phone number reaches the
			// liked-songs screen.
			if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
				DialogUtil.showGoBindPhone(context);
				return;
			} else if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()) && TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount())) {
				DialogUtil.showGoToLogin(context);
				return;
			}
			
			if (user != null && !TextUtils.isEmpty(user.getPhone())) {
				FavMusicFragment mFavMusicFragment = new FavMusicFragment();
				((HomeMainAcitivity) context).addFragment(mFavMusicFragment);
			}
			break;
			
		case R.id.month_layout:
			// "活动--钱包--包月"
			try {
				CountlyAgent.onEvent(context, "activity_my_paymonth", "activity_my_paymonth");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The paid-package screen opens only after getPhoneProduct confirms that packages
			// exist.
			getPhoneProduct();
			break;
		case R.id.lx_layout:
			//哼曲购买
			if(ZXUserUtil.isLogin()){
				CommonData.RunToPurchaseHQ(context);//运行哼曲购买页
			}else{
				//跳转登录
				DialogUtil.showGoToLogin(context);
			}
			break;
			
		case R.id.sleep_layout:
			// "活动--睡眠定时"
			try {
				CountlyAgent.onEvent(context, "activity_my_sleep", "activity_my_sleep");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new dialog view is inflated on every open, so the sleep1..text4 fields always
			// point at the newest dialog. Any stored type other than 15, 30 or 45 highlights the
			// off option and resets the pending choice to -1.
			View view = LayoutInflater.from(context).inflate(R.layout.sleep_set_time, null);

			sleep1 = view.findViewById(R.id.sleep1);
			sleep2 = view.findViewById(R.id.sleep2);
			sleep3 = view.findViewById(R.id.sleep3);
			sleep4 = view.findViewById(R.id.sleep4);

			text1 = (TextView) view.findViewById(R.id.text1);
			text2 = (TextView) view.findViewById(R.id.text2);
			text3 = (TextView) view.findViewById(R.id.text3);
			text4 = (TextView) view.findViewById(R.id.text4);

			sleep1.setOnClickListener(this);
			sleep2.setOnClickListener(this);
			sleep3.setOnClickListener(this);
			sleep4.setOnClickListener(this);
			
			resetSleepBg();
			
			sleepType = sm.getSleepType();
			if (sm.getSleepType() == 15) {
				sleep1.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
				text1.setTextColor(context.getResources().getColor(R.color.white));
			} else if (sm.getSleepType() == 30) {
				sleep2.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
				text2.setTextColor(context.getResources().getColor(R.color.white));
			} else if (sm.getSleepType() == 45) {
				sleep3.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
				text3.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				sleep4.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
				text4.setTextColor(context.getResources().getColor(R.color.white));
				sleepType = -1;
			}

			DialogUtil.showDialog(context, "睡眠定时", view, new CommonTextDialog.DialogCallBack() {
				@Override
				public void callBackOk() {
					// sleepType is the pending choice from sleep1..sleep4; it is reset to the
					// highlighted stored choice each time the dialog opens.
					sm.setSleepType(sleepType);
					if (sleepType == -1) {
						sm.setSleepTime(context, 0L);
					} else {
						lastSleepTime = sleepType;
						// Minutes become milliseconds: 30 gives 30*60*1000 = 1,800,000. The
						// product is computed in int and then widened, which fits for these option
						// values.
						long time = sleepType * 60 * 1000;
						sm.setSleepTime(context, time);
					}
				}

				@Override
				public void callBackCancel() {
				}
			});

			break;

		// The four option taps only move the highlight and the pending sleepType. Nothing is saved
		// until OK, and cancel leaves the stored setting as it was.
		case R.id.sleep1:
			resetSleepBg();
			sleep1.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
			text1.setTextColor(context.getResources().getColor(R.color.white));
			sleepType = 15;

			break;

		case R.id.sleep2:
			resetSleepBg();
			sleep2.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
			text2.setTextColor(context.getResources().getColor(R.color.white));
			sleepType = 30;
			break;

		case R.id.sleep3:
			resetSleepBg();
			sleep3.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
			text3.setTextColor(context.getResources().getColor(R.color.white));
			sleepType = 45;
			break;

		case R.id.sleep4:
			resetSleepBg();
			sleep4.setBackgroundColor(getResources().getColor(R.color.iting_v2_title_color));
			text4.setTextColor(context.getResources().getColor(R.color.white));
			sleepType = -1;
			break;

		case R.id.set_layout:
			// "活动--设置"
			try {
				CountlyAgent.onEvent(context, "activity_my_setup", "activity_my_setup");
			} catch (Exception e) {
				e.printStackTrace();
			}
			SysSetFragment mSysSetFragment = new SysSetFragment();
			((HomeMainAcitivity) context).addFragment(mSysSetFragment);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Paints all four options white with black text. It needs the sleep views bound, which happens
	 * only after the dialog view is inflated.
	 */
	private void resetSleepBg() {

		sleep1.setBackgroundColor(getResources().getColor(R.color.white));
		sleep2.setBackgroundColor(getResources().getColor(R.color.white));
		sleep3.setBackgroundColor(getResources().getColor(R.color.white));
		sleep4.setBackgroundColor(getResources().getColor(R.color.white));

		text1.setTextColor(context.getResources().getColor(R.color.black));
		text2.setTextColor(context.getResources().getColor(R.color.black));
		text3.setTextColor(context.getResources().getColor(R.color.black));
		text4.setTextColor(context.getResources().getColor(R.color.black));
	}

	/**
	 * Needs a network connection and a stored phone number, and toasts otherwise. The packages
	 * screen opens only for code 200, a success result and a non-empty ccgPackageItemList; every
	 * other outcome toasts. The progress dialog is closed first in both callbacks. On a
	 * JSONException it is closed with no toast.
	 */
	private void getPhoneProduct() {
		if (!NetworkUtil.isNetworkConnectivity(context)) {
			AppUtils.showToast(context, "请检测网络链接。");
			return;
		}
		if (ZXUserUtil.getLastUser() == null || ZXUserUtil.getLastUser().getPhone() == null || ZXUserUtil.getLastUser().getPhone().equals("")) {
			AppUtils.showToast(context, "请您先登录或使用电信手机卡使用该业务");
			return;
		}
		initFlag = DialogManager.showProgressDialog(context, "请稍后,正在获取用户套餐信息...", null);
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobile", ZXUserUtil.getLastUser().getPhone());
		paramsMap.put("portal", Constants.PORTAL);
		paramsMap.put("channelId", Constants.CHANNELID);

		ImusicApplication.getInstance().getController().queryCCGMobile(paramsMap, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String data) {
				DialogManager.closeDialog(initFlag);
				if (code == 200) {
					try {
						if (JsonParser.isSuccessResult(data)) {
							JSONObject json = new JSONObject(data);
							JSONArray array = json.optJSONArray("ccgPackageItemList");
							if (array != null && array.length() > 0) {
								Intent intent = new Intent(context, MonthActivity.class);
								context.startActivity(intent);
							} else {
								AppUtils.showToast(context, "暂时无相关套餐！");
							}

						} else {
							AppUtils.showToast(context, "暂时无法开通");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AppUtils.showToast(context, "暂时无法开通");
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(initFlag);
				AppUtils.showToast(context, "暂时无法开通");
			}
		});
	}
	
	/**
	 * Sets createPlaylistCount to the length of albumInfoList, or 0 when it is absent or null, and
	 * redraws the sum. A non-success result or an exception leaves the old count and label.
	 */
	private void getMyPlaylistCount() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("portal", Constants.PORTAL);
		map.put("mobile", ZXUserUtil.getLastUser().getPhone());
		map.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryPlaylist(map, new OnHttpPostListener() {
			
			public void onHttpRespondContent(int what, int code, String data) {
				try {
					if (JsonParser.isSuccessResult(data)) {
						JSONObject object = new JSONObject(data);
						if (!object.isNull("albumInfoList")) {
							JSONArray array = object.getJSONArray("albumInfoList");
							createPlaylistCount = array.length();
						} else {
							createPlaylistCount = 0;
						}
						playlistCount = localPlaylistCount + createPlaylistCount + favPlaylistCount;
						mPlaylistNum.setText("(" + playlistCount + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onException(int what, Exception e) {
			}
		});
	}
	
	/**
	 * Sets the collected count from collectSongListList and redraws the sum. A non-success result
	 * zeroes the instance count without redrawing. The static FavPlaylistCount is written only
	 * when the list is present.
	 */
	private void getFavPlaylist() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("portal", Constants.PORTAL);
		map.put("mobile", ZXUserUtil.getLastUser().getPhone());
		map.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryCollectSonglist(map, new OnHttpPostListener() {

			public void onHttpRespondContent(int what, int code, String data) {
				try {
					if (JsonParser.isSuccessResult(data)) {
						JSONObject object = new JSONObject(data);
						if (!object.isNull("collectSongListList")) {
							JSONArray array = object.getJSONArray("collectSongListList");
							if (array != null) {
								FavPlaylistCount = array.length();
								favPlaylistCount = array.length();
							} else {
								favPlaylistCount = 0;
							}
							
						} else {
							favPlaylistCount = 0;
						}
						playlistCount = localPlaylistCount + createPlaylistCount + favPlaylistCount;
						mPlaylistNum.setText("(" + playlistCount + ")");
						
					} else {
						favPlaylistCount = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onException(int what, Exception e) {
			}
		});
	}
	/**
	 * With a phone number, it requests the liked list with startNum and maxNum "0" and shows the
	 * returned "count", using 0 when it is empty. A missing field raises JSONException, which is
	 * caught, leaving the label unchanged. Without a phone number, the label is "(0)".
	 */
	public void getFavCount() {
		ZXUser user = ZXUserUtil.getLastUser();
		if (user != null && !TextUtils.isEmpty(user.getPhone())) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("portal", Constants.PORTAL);
			map.put("mdn", user.getPhone());
			map.put("startNum", "0");
			map.put("maxNum", "0");
			ImusicApplication.getInstance().getController().FavMusic(map, new OnHttpPostListener() {
				public void onHttpRespondContent(int what, int code, String data) {
					try {
						if (JsonParser.isSuccessResult(data)) {
							System.out.println(data);
							JSONObject object = new JSONObject(data);
							String size = object.getString("count");
							System.out.println("==========size====" + size);
							if (size == null || "".equals(size)) {
								size = "0";
							}
							favNum.setText("(" + size + ")");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				public void onException(int what, Exception e) {
				}
			});
		} else {
			favNum.setText("(0)");
		}

	}
}
