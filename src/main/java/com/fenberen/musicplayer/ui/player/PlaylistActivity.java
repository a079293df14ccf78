/*
 * Shows the music manager's current play list, marks the track that is playing, and lets the user
 * play a track or, when a track cannot be listened to, buy it. onResume reloads the list from
 * MusicPlayManager, builds a new adapter and scrolls near the playing track. A play-model listener
 * registered in onCreate posts UPDATE_PLAYLIST to the main handler so the rows redraw when the
 * playing track changes. Purchase screens are started for a result, and a RESULT_OK return
 * rechecks which tracks may be listened to and passes the result to HomeMainAcitivity's reload
 * callbacks. Leaving through the back key or the back button unregisters from the manager before
 * finishing.
 */
package com.fenberen.musicplayer.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.PurchaseActivity;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.fenberen.musicplayer.view.PurchaseDialog;

import java.util.List;

public class PlaylistActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backBtn;
	private ListView playListView;
	private List<PlayModel> playList;

	private ImageView playlistBackgroundImg;
	private Context mContext;
	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;
	/**
	 * The listener sends this code and the handler in initHandler switches on it, so both must use
	 * the same value.
	 */
	private static final int UPDATE_PLAYLIST = 13;
	private PlayListViewAdapter mAdapter;
	GifView gif;

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar mTitleBar) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_activity);
		// Set before initEvents, because MusicPlayManager.getInstance is given mContext.
		mContext = this;
		initViews();
		initEvents();
		initHandler();
		PlayerActivity.publicPlay = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取当前播放列表
		initPlayList();
		// This is registered on every resume but removed only once, in doClean.
		musicPlayManager.addBlurPicImageView(playlistBackgroundImg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void doFinish() {
		// Cleanup runs before finish so the listener and the blur view are unregistered while the
		// manager reference is still set.
		doClean();
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(0, R.anim.top_to_bottom_anim);
	}

	/**
	 * 处理手机上的返回键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
		}
		// A released back key both finishes the screen and is still passed on to the default
		// handling.
		return super.onKeyUp(keyCode, event);
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so listener callbacks from any thread have their
		// notifyDataSetChanged run on the main looper.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_PLAYLIST:
					if(mAdapter != null){
						mAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 初始化播放列表
	 */
	private void initPlayList() {
		// 获取当前播放列表
		playList = musicPlayManager.getPlayList();
		// A new adapter is built on each resume around the list object the manager returns, so
		// isCanListen changes made through the manager's list show on the next redraw.
		mAdapter = new PlayListViewAdapter(mContext, playList);
		playListView.setAdapter(mAdapter);
		//选中播放的音乐
		selectPlayingMusic();
	}

	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.playlist_back_btn);
		playListView = (ListView) findViewById(R.id.playlist_listview);
		playlistBackgroundImg = (ImageView) findViewById(R.id.playlist_bg_img);
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		// doClean nulls this field later; getView fetches it again if it is null.
		musicPlayManager = MusicPlayManager.getInstance(mContext);
		backBtn.setOnClickListener(this);

		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {

			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
			}
		};

		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playlist_back_btn:
			doFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 清理此页面的一些数据
	 * 
	 */
	private void doClean() {
		if (musicPlayManager != null) {
			if (playModelChangeListener != null) {
				musicPlayManager
						.removePlayModelChangeListener(playModelChangeListener);
				// Nulling the field makes a second doClean skip the removal.
				playModelChangeListener = null;
			}
			if (playlistBackgroundImg != null) {
				musicPlayManager.removeBlurPicImageView(playlistBackgroundImg);
			}
			playlistBackgroundImg = null;
			// Once this is null, row clicks are ignored by the null check in the click listener.
			musicPlayManager = null;
		}
		if(playList != null){
			playList = null;
		}
	}

	private class PlayListViewAdapter extends BaseAdapter {

		private Context context;
		private List<PlayModel> data;

		public PlayListViewAdapter(Context context, List<PlayModel> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty list instead of failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Inflates a row only when there is no view to reuse, and keeps its child views in a
			// ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView =  LayoutInflater.from(context).inflate(R.layout.playlist_item, null, false);
				viewHolder = new ViewHolder();
				viewHolder.songName = (TextView) convertView.findViewById(R.id.songname_textview);
				viewHolder.singerName = (TextView) convertView.findViewById(R.id.singername_textview);
				viewHolder.split_line = convertView.findViewById(R.id.playlist_split);
				viewHolder.playingView = convertView.findViewById(R.id.playing_view);
				viewHolder.hqIcon = convertView.findViewById(R.id.playlist_item_hq_img);
				viewHolder.mvIcon = convertView.findViewById(R.id.playlist_item_mv_img);
				viewHolder.playlist_playing_gif = (GifView)convertView.findViewById(R.id.playlist_playing_gif);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PlayModel model = data.get(position);
			String songName = model.musicName;
			String singer = model.songerName;
			// A null or empty name or singer is shown as "未知".
			if (TextUtils.isEmpty(songName)) {
				songName = "未知";
			}
			if (TextUtils.isEmpty(singer)) {
				singer = "未知";
			}
			viewHolder.songName.setText(songName);
			viewHolder.singerName.setText(singer);

			if (musicPlayManager == null){
				musicPlayManager = MusicPlayManager.getInstance(mContext);
			}
			viewHolder.playlist_playing_gif.setMovieResource(R.drawable.playing);
			// INVISIBLE rather than GONE keeps the gif's space, so titles line up whether or not a
			// row is playing.
			if (model.equals(musicPlayManager.getPlayModel())){
				viewHolder.playlist_playing_gif.setVisibility(View.VISIBLE);
			}else{
				viewHolder.playlist_playing_gif.setVisibility(View.INVISIBLE);
			}
			if(model.hasMv()){
				//显示mv标识
				viewHolder.mvIcon.setVisibility(View.VISIBLE);
			}else{
				//隐藏mv标识
				viewHolder.mvIcon.setVisibility(View.GONE);
			}
			if(model.hasHQ()){
				//显示hq标识
				viewHolder.hqIcon.setVisibility(View.VISIBLE);
			}else{
				//隐藏hq标识
				viewHolder.hqIcon.setVisibility(View.GONE);
			}
			// The last row gets no color here, so a reused view keeps whatever color its earlier
			// binding set.
			if (position < data.size() - 1) {
				viewHolder.split_line.setBackgroundColor(context.getResources().getColor(R.color.player_list_item_click_color));
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bounds are checked again at click time because the list may have changed
					// since the row was bound.
					if (musicPlayManager != null && data != null && data.size() > position) {
						Constants.um_column_name = "播放页_播放列表";
						final PlayModel m = data.get(position);
						// isCanListen, set by initTradeInfo, decides between playing the track and
						// showing the purchase dialog.
						if(data.get(position).isCanListen){
							musicPlayManager.play(m);
						}else{
							DialogUtil.showPurchaseDialog(mContext, m,new PurchaseDialog.DialogCallBack() {
								
								@Override
								public void callBackSong(String purchaseType) {
									if(mContext != null){
										final Intent intent = new Intent(mContext,PaySongActivity.class);
										intent.putExtra("payType", 1);
										intent.putExtra("songName", m.musicName);
										intent.putExtra("singerName", m.songerName);
										// A purchaseType of "1" sends listenPrice; "2" and any
										// other value send trackPrice.
										if(TextUtils.equals(purchaseType, "1")){
											intent.putExtra("price", m.listenPrice);
										}else if(TextUtils.equals(purchaseType, "2")){
											intent.putExtra("price", m.trackPrice);
										}else{
											intent.putExtra("price", m.trackPrice);
										}
										intent.putExtra("resId", m.resID);
										// trackId is sent as a String, and the row position is
										// sent under the key "postion", which the receiving
										// activity has to read as spelled.
										intent.putExtra("trackId", m.trackId+"");
										intent.putExtra("contentId", m.contentId);
										intent.putExtra("postion", position);
										// Both request codes, 144 here and 143 below, come back
										// through onActivityResult, which treats them the same and
										// only forwards the code to the callbacks.
										startActivityForResult(intent, 144);
									}
								}
								
								@Override
								public void callBackMonth() {
									final Intent intent = new Intent(mContext,PurchaseActivity.class);
									startActivityForResult(intent, 143);
								}
							}, "1");
						}
					}
				}
			});
			
			return convertView;
		}

	}

	class ViewHolder {
		private TextView songName;
		private TextView singerName;
		private View split_line;
		private View playingView;
		private View hqIcon;  //高品质标识
		private View mvIcon;  //MV标识
		private GifView playlist_playing_gif;
	}

	/**
	 * Selects a position that puts the playing track near the middle of the visible rows. For
	 * example, if it is at index 10 and 6 rows are visible, the selection is 10 - 3 = 7. If no
	 * track matches, or the result is negative, the selection is 0. If the list has no child views
	 * yet, no offset is taken.
	 */
	private void selectPlayingMusic() {
		if(playListView != null){
			int playMusicIndex = 0;
			for(int i = 0;i < playList.size();i++){
				if(playList.get(i).equals(musicPlayManager.getPlayModel())){
					playMusicIndex = i;
					break;
				}
			}
			playMusicIndex = playMusicIndex - playListView.getChildCount()/2;
			if(playMusicIndex < 0){
				playMusicIndex = 0;
			}
			playListView.setSelection(playMusicIndex);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK refreshes, so a cancelled purchase leaves the listen flags as they are.
		if (resultCode == RESULT_OK) {
			initTradeInfo();
			for(final HomeMainAcitivity.PaySongReLoad callBack : HomeMainAcitivity.paySongReLoadCallBacks){
				callBack.CallBack(data, requestCode);
			}
		}
	}
	
	
	/**
	 * 刷新播放列表中歌曲的可试听状态
	 */
	void initTradeInfo() {
		// Receives the result of checkResRole below. Message 1 carries a List of PayRecord in obj,
		// and message 0 handles the case without records.
		final Handler checkPlayHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				try {
					switch (msg.what) {
					// Treats every id in the pay-id string as unpaid, the same as the logged-out
					// branch, and never sets a flag back to true.
					case 0:
						List<PayRecord> list = null;
						String ids = "";
						String notpay = PlayUtil.getListenPayIDs(playList);
						// playList and the manager's list are walked by the same index, so they
						// are expected to hold the same tracks in the same order.
						for(int i=0;i<musicPlayManager.getPlayList().size();i++){
							System.out.println("track===>>"+playList.get(i).trackId);
							if(notpay.contains(musicPlayManager.getPlayList().get(i).trackId+"")){
								musicPlayManager.getPlayList().get(i).isCanListen = false;
								System.out.println("不能购买："+playList.get(i).musicName);
							}
						}
						break;
					case 1:
						// Each paid productId is cut out of the id string, and a track still found
						// in what remains is marked not listenable. For example, if the string
						// holds 101 and 102 and one record has productId 101, only 102 remains and
						// that track stays locked.
						list = (List<PayRecord>) msg.obj; 
						ids = PlayUtil.getListenPayIDs(playList);
						System.out.println("支付的全曲     ids==" + ids);
						for(PayRecord pr : list){
							if(ids.contains(pr.productId)){
								ids = ids.replace(pr.productId, "");
							}
						}
						System.out.println("未支付的全曲     ids==" + ids);
						if(TextUtils.isEmpty(ids)){
							for(int i=0;i<playList.size();i++){
								musicPlayManager.getPlayList().get(i).isCanListen = true;
							}
						}else {
							for(int i=0;i<playList.size();i++){
								if(ids.contains(playList.get(i).trackId+"")){
									musicPlayManager.getPlayList().get(i).isCanListen = false;
									System.out.println("未支付的全曲  =====>>>"+playList.get(i).musicName);
								}else{
									musicPlayManager.getPlayList().get(i).isCanListen = true;
								}
							}
						}
					// Case 1 falls through to here, which only breaks.
					default:
						break;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

			};
		};
		// Only a logged-in user's pay ids are checked remotely; otherwise the flags are set from
		// the local id string alone.
		if(ZXUserUtil.isLogin()){
		String idS = PlayUtil.getListenPayIDs(playList);
		// With no ids to check, every track is made listenable without a query.
		if (TextUtils.isEmpty(idS)) {
			for(int i=0;i<playList.size();i++){
				musicPlayManager.getPlayList().get(i).isCanListen = true;
			}
			mHandler.obtainMessage(1).sendToTarget();
			return;
		}
		ServiceManager.getInstance().checkResRole(this, idS, false, checkPlayHandler, 1, 1);
		}else{
			// Not logged in: tracks in the pay-id string are marked not listenable, and no flag is
			// ever set to true here.
			String notpay = PlayUtil.getListenPayIDs(playList);
			for(int i=0;i<musicPlayManager.getPlayList().size();i++){
				System.out.println("track===>>"+playList.get(i).trackId);
				if(notpay.contains(musicPlayManager.getPlayList().get(i).trackId+"")){
					musicPlayManager.getPlayList().get(i).isCanListen = false;
					System.out.println("不能购买："+playList.get(i).musicName);
				}
			}
		}
	}
	
}
