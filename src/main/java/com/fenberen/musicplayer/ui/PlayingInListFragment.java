/*
 * Shows the manager's current play list as a vertical stack of row views, one per song, rebuilt
 * from MusicPlayManager whenever the list changes. Tapping a row plays that song if it can be
 * listened to, or else opens a purchase dialog that starts a payment screen. The first play after
 * a rebuild also saves the list, with the tapped song marked playing, on a background thread. Play
 * model changes from the manager come in as UPDATE_PLAYLIST messages that refresh each row.
 * Payment reload callbacks from the home activity recompute each song's isCanListen flag.
 */
package com.fenberen.musicplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.ServiceManager;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_PlayingInListMusics;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.PurchaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayingInListFragment extends Fragment implements
		View.OnClickListener, OnHttpPostListener, HomeMainAcitivity.PaySongReLoad {
	private ImageView closelist_img, freshlist_img;
	private LinearLayout playing_list;
	private List<PlayModel> playList;
	private LinearLayout playlist_menu_bg;
	private Activity context;
	private View mMenuView;
	private MusicPlayManager musicPlayManager;
	private Handler mHandler;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	/**
	 * Message code the play model listener sends to mHandler; handleMessage answers it with
	 * refresh().
	 */
	private static final int UPDATE_PLAYLIST = 13;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; only playAftSave uses it.
	 */
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		// Registered once per view creation and removed again in onDestroyView.
		HomeMainAcitivity.paySongReLoadCallBacks.add(this);
		// This local shadows the mMenuView field, which stays null.
		View mMenuView = inflater.inflate(R.layout.playinglist_popwindow_ll,
				container, false);
		closelist_img = (ImageView) mMenuView.findViewById(R.id.closelist_img);
		freshlist_img = (ImageView) mMenuView.findViewById(R.id.freshlist_img);
		playing_list = (LinearLayout) mMenuView
				.findViewById(R.id.playing_list);
		playlist_menu_bg = (LinearLayout) mMenuView
				.findViewById(R.id.playlist_menu_bg);
		closelist_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissMissFragment();
			}
		});
		freshlist_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		playlist_menu_bg.setOnClickListener(this);
		// Handed to every row; a row calls callBacks with its song to remove it from the list.
		mCallBackFreshPlayList = new CallBackFreshPlayList() {
			@Override
			public void callBacks(PlayModel m) {
				// Removing the only song would leave an empty list, and InitPlayingMusic leaves
				// the views untouched for an empty list. So playback is stopped, the notification
				// hidden, the list cleared and the fragment closed instead.
				if(musicPlayManager!=null&&musicPlayManager.getPlayList().size()==1){
					musicPlayManager.setCurPlayModelToNull();//设置播放模型为null
					AppUtils.hideNotification(getActivity());//取消通知栏
					musicPlayManager.stopPlayMusic(true);//停止播放
					musicPlayManager.removePlayList();
					((HomeMainAcitivity)context).updateMusicInfo();
					dissMissFragment();
					return;
				}
				// With more than one song, the song is dropped and all rows are rebuilt, which
				// also sets changList so the next play saves the list again.
				MusicPlayManager.getInstance(context).removePlaySong(m);
				InitPlayingMusic(MusicPlayManager.getInstance(context)
						.getPlayList());
			}
			@Override
			public void callBack(long trackID) {
			}
		};
		// Must run before the next line because it assigns musicPlayManager.
		initEvents();
		if (musicPlayManager.getPlayList() != null)
			InitPlayingMusic(musicPlayManager.getPlayList());
		return mMenuView;
	}

	@Override
	public void onHttpRespondContent(int arg0, int arg1, String arg2) {

	}

	@Override
	public void onException(int arg0, Exception arg1) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_menu_bg:
			dissMissFragment();
			break;
		default:
			break;
		}
	}


	/**
	 * Pushes the current playing model into each row stored in vState by index. It does nothing
	 * when no song is playing or the list is null or empty.
	 */
	private void refresh() {
		if (musicPlayManager != null && musicPlayManager.getPlayModel() != null) {
			PlayModel playModel = musicPlayManager.getPlayModel();
			playList = musicPlayManager.getPlayList();
			if (playList == null || playList.size() == 0) {
				return;
			}
			for (int j = 0; j < playList.size(); j++) {
				if (vState.get(j) != null)
					vState.get(j).fresh(playModel);
			}
		}
	}

	/**
	 * Each row gets its song, its index and the playing model, plus the shared click listener and
	 * removal callback. Its tag holds the whole list, so the click handler can look the song up by
	 * index.
	 */
	private void InitPlayingMusic(List<PlayModel> newsongs) {
		PlayModel playing = null;
		changList = true;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel();
		}
		if (newsongs != null && newsongs.size() != 0) {
			playing_list.removeAllViews();
			for (int j = 0; j < newsongs.size(); j++) {
				Ctrl_PlayingInListMusics newMusicCtrl = new Ctrl_PlayingInListMusics(
						context);
				newMusicCtrl.SetData(newsongs.get(j), j, playing);
				newMusicCtrl.setOnClickListener(newsongPlay);
				newMusicCtrl.setTag(newsongs);
				newMusicCtrl.setIsPlayList(mCallBackFreshPlayList);
				playing_list.addView(newMusicCtrl);
				vState.put(j, newMusicCtrl);
			}
		}
	}

	/**
	 * Reads the list from the row's tag and works on the clone of the song at the row's index, not
	 * on the list entry itself.
	 */
	View.OnClickListener newsongPlay = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			Ctrl_PlayingInListMusics ctrl = (Ctrl_PlayingInListMusics) v;
			if (ctrl == null)
				return;
			final ArrayList<PlayModel> songList = (ArrayList<PlayModel>) v.getTag();
			if (songList == null || songList.size() <= 0) {
				return;
			}
			final PlayModel model = songList.get(ctrl.m_currentindex).clone();
			// Only the first playable tap after a rebuild saves the list, because changList is
			// cleared right here.
			if (model.isCanListen) {
				model.isPlaying = true;
				PlayUtil.play(getActivity(), model);
				if (changList) {
					changList = false;
					playAftSave(songList, ctrl.m_currentindex, model);
				}
			} else {
				// For purchaseType "1" the listen price is sent. For "2" or any other value the
				// track price is sent, so "2" and an unknown type act the same. The payment screen
				// is started with request code 144.
				DialogUtil.showPurchaseDialog(PlayingInListFragment.this.context, model,
						new PurchaseDialog.DialogCallBack() {
							@Override
							public void callBackSong(String purchaseType) {
								if (context != null) {
									Intent intent = new Intent(context,
											PaySongActivity.class);
									intent.putExtra("payType", 1);
									intent.putExtra("songName", model.musicName);
									intent.putExtra("singerName",
											model.songerName);
									if (TextUtils.equals(purchaseType, "1")) {
										intent.putExtra("price",
												model.listenPrice);
									} else if (TextUtils.equals(purchaseType, "2")) {
										intent.putExtra("price",
												model.trackPrice);
									} else {
										intent.putExtra("price",
												model.trackPrice);
									}
									intent.putExtra("resId", model.resID);
									// Concatenating with an empty string passes trackId as a
									// String extra, not a long.
									intent.putExtra("trackId", model.trackId + "");
									intent.putExtra("contentId",
											model.contentId);
									intent.putExtra("postion", 0);
									startActivityForResult(intent, 144);
								}
							}
	
							@Override
							public void callBackMonth() {
								// The monthly option opens PurchaseActivity with request code 143
								// and passes no song data.
								Intent intent = new Intent(context,
										PurchaseActivity.class);
								startActivityForResult(intent, 143);
							}
						},"1");
			}
		}
	};

	// 在后台标记当前播放的歌曲并保存播放列表
	private void playAftSave(final ArrayList<PlayModel> songList,
			final int position, final PlayModel model) {
		if (songList == null || songList.size() < 1) {
			return;
		}
		// The flag update and save run on a new thread started from the handler, off the thread
		// that handled the tap.
		handler.post(new Runnable() {
			@Override
			public void run() {
				new Thread() {
					public void run() {
						for (int i = 0; i < songList.size(); i++) {
							// Marks only the entry at position as playing: with position 2 in a
							// list of 5, index 2 becomes true and indices 0, 1, 3 and 4 become
							// false.
							songList.get(i).isPlaying = i == position;
						}
						// A new list holding the same entries is passed to saveToPlayModelList.
						ArrayList<PlayModel> list = new ArrayList<PlayModel>();
						list.addAll(songList);
						if (list.size() > 0) {
							MusicPlayManager.getInstance(getActivity()).saveToPlayModelList(list);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Maps a row index to its row view; InitPlayingMusic fills it and refresh reads it.
	 */
	private HashMap<Integer, Ctrl_PlayingInListMusics> vState = new HashMap<Integer, Ctrl_PlayingInListMusics>();
	private CallBackFreshPlayList mCallBackFreshPlayList;

	/**
	 * callBacks(m) asks for a song to be removed; callBack(long) has an empty body in this
	 * fragment.
	 */
	public interface CallBackFreshPlayList {
		void callBacks(PlayModel m);
		void callBack(long resId);
	}

	/**
	 * The keyboard is hidden before the fragment is removed in a new transaction.
	 */
	public void dissMissFragment() {
		AppUtils.hideInputKeyboard(getActivity());
		getFragmentManager().beginTransaction().remove(this).commit();
	}
	private void initHandler(){
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_PLAYLIST:
					refresh();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initEvents(){
		musicPlayManager=MusicPlayManager.getInstance(context);
		// The listener only sends a message, so refresh runs on mHandler's looper rather than on
		// the thread that reported the change.
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
		initHandler();
	}
	
	/**
	 * Unregisters the listener so the manager no longer calls into this destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		if(playModelChangeListener!=null){
			musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		}
		musicPlayManager=null;
		playModelChangeListener=null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Set by InitPlayingMusic and cleared by the first playable tap, so the list is saved once per
	 * rebuild.
	 */
	private boolean changList = false;

	/**
	 * Ignores data and action; any exception thrown while recomputing access is printed and
	 * swallowed.
	 */
	@Override
	public void CallBack(Intent data, int action) {
		try{
			initTradeInfo();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

	/**
	 * playList is the field that refresh sets. It is indexed in step with the manager's list, so
	 * both must hold the same songs in the same order.
	 */
	void initTradeInfo() {
		Handler checkPlayHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					// Any song whose trackId appears in the unpaid id string is marked not
					// listenable; flags of the other songs are left unchanged.
					case 0:
						String notpay = PlayUtil.getListenPayIDs(playList);
						for (int i = 0; i < musicPlayManager.getPlayList()
								.size(); i++) {
							System.out.println("track===>>"
									+ playList.get(i).trackId);
							if (notpay.contains(musicPlayManager.getPlayList()
									.get(i).trackId
									+ "")) {
								musicPlayManager.getPlayList().get(i).isCanListen = false;
								System.out.println("不能购买："
										+ playList.get(i).musicName);
							}
						}
						break;
					// Each paid record's productId is cut out of the id string. If the ids held
					// 101 and 202 and one record has productId 101, only 202 is left, so song 202
					// becomes not listenable and song 101 listenable.
					case 1:
						List<PayRecord> list = (List<PayRecord>) msg.obj;
						String ids = PlayUtil.getListenPayIDs(playList);
						System.out.println("支付的全曲     ids==" + ids);
						for (PayRecord record : list) {
							if (ids.contains(record.productId)) {
								ids = ids.replace(record.productId, "");
							}
						}
						System.out.println("未支付的全曲     ids==" + ids);
						// When every id was removed, every song is marked listenable.
						if (!TextUtils.isEmpty(ids)) {
							for (int i = 0; i < playList.size(); i++) {
								if (ids.contains(playList.get(i).trackId + "")) {
									musicPlayManager.getPlayList().get(i).isCanListen = false;
									System.out
											.println("未支付的全曲  =====>>>"
													+ playList.get(i).musicName);
								} else {
									musicPlayManager.getPlayList().get(i).isCanListen = true;
								}
							}
						} else {
							for (int i = 0; i < playList.size(); i++) {
								musicPlayManager.getPlayList().get(i).isCanListen = true;
							}
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// A user who is not logged in gets the same marking as case 0, done locally with no
		// service call.
		if (!ZXUserUtil.isLogin()) {
			String notpay = PlayUtil.getListenPayIDs(playList);
			for (int i = 0; i < musicPlayManager.getPlayList().size(); i++) {
				System.out.println("track===>>" + playList.get(i).trackId);
				if (notpay.contains(musicPlayManager.getPlayList().get(i).trackId
						+ "")) {
					musicPlayManager.getPlayList().get(i).isCanListen = false;
					System.out.println("不能购买：" + playList.get(i).musicName);
				}
			}
			mHandler.obtainMessage(1).sendToTarget();
		} else {
			String idS = PlayUtil.getListenPayIDs(playList);
			// An empty id string means no song needs a check, so every song is marked listenable.
			if (TextUtils.isEmpty(idS)) {
				for (int i = 0; i < playList.size(); i++) {
					musicPlayManager.getPlayList().get(i).isCanListen = true;
				}
				mHandler.obtainMessage(1).sendToTarget();
			} else {
				// The service checks the ids and its result is handled by checkPlayHandler.
				ServiceManager.getInstance().checkResRole(getActivity(), idS,
						false, checkPlayHandler, 1, 1);
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the add in onCreateView, so a destroyed view no longer gets payment reload
		// callbacks.
		HomeMainAcitivity.paySongReLoadCallBacks.remove(this);
	}
}
