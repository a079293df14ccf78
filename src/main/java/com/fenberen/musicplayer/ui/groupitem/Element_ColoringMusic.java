/*
 * Renders one coloring-ring row. The constructor inflates the layout and caches its children,
 * SetData or setNoDefaultData binds a ColorRingModel, and the owning list then calls the status
 * setters to switch colours and icons between playing, paused and stopped. The playing and stopped
 * setters forward to the callback passed in, while a tap on the pause image uses the stored
 * mStopMusicCallBack instead. The more button opens a menu for the bound ring that reports back
 * through the callback given to setcallBack.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.ColorRingModel;
import com.fenberen.musicplayer.ui.ring.ColorRing_MusicView;
import com.fenberen.musicplayer.ui.ring.Lib_ColorringManage;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;

public class Element_ColoringMusic extends RelativeLayout implements
		View.OnClickListener {

	private TextView txtsong = null;
	private TextView txtsinger = null;

	private GifView music_playingicon = null;//GifView
	private ImageView music_stopplay_img = null;
	private ImageView list_item_pause_img = null;

	private ImageView coloring_imgmore = null;
	private ImageView delault_img = null;

	private Activity context = null;

	private ColorRingModel song = null;

	int selectColor = R.color.ring_select_red;
	int normalColorBig = R.color.v6_deep_color;
	int normalColorSmall = R.color.v6_gray_color;
	private PlayListMenuUtil.MenuCallBack mMenuCallBack = null;

	/**
	 * Flags guarding the row-height reset: the first stop sets isCanHide to false, so later stops
	 * leave the height alone; nothing in this class sets it back to true.
	 */
	boolean isCanShow = true;
	boolean isCanHide = true;
	/**
	 * Height taken from the root's layout params as inflated, which can be a pixel size or a
	 * LayoutParams constant such as WRAP_CONTENT; stopping writes it back.
	 */
	int mTittleHeight = 0;
	private RelativeLayout root = null;

	public Element_ColoringMusic(final Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing true for attachToRoot makes the inflated views children of this row, which is
		// what lets initView find them with findViewById, so initView has to run after this call.
		inflater.inflate(R.layout.colring_manage_item_ll, this, true);
		initView();
	}
	public Lib_ColorringManage.Lib_ColorringManage_MusicCallBack getmStopMusicCallBack() {
		return mStopMusicCallBack;
	}
	public void setmStopMusicCallBack(
			Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}

	private Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mMusicCallBack;
	private Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mStopMusicCallBack;// 需要保存一个这样的回掉，效果就是 点击后定位的时候可以主动停止播放音乐

	// 初始化控件数据

	private void initView() {
		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);
		
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		
		music_stopplay_img = (ImageView) findViewById(R.id.music_stopplay_img);
		list_item_pause_img = (ImageView) findViewById(R.id.list_item_pause_img);
		coloring_imgmore = (ImageView) findViewById(R.id.coloring_imgmore);
		delault_img = (ImageView) findViewById(R.id.delault_img);
		list_item_pause_img.setOnClickListener(this);
		coloring_imgmore.setOnClickListener(this);
		root = (RelativeLayout) findViewById(R.id.root);
		mTittleHeight = root.getLayoutParams().height;

	}
	// 播放状态
	public void setViewPlayingStatus(
			Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mMusicCallBack) {

		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		// song is set only by SetData or setNoDefaultData, so one of them must run first or this
		// line fails on a null song.
		mMusicCallBack.playMusic(song.ringID);
	}

	// 暂停状态
	public void setViewPauseStatus(ColorRing_MusicView.MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
	}

	// 停止状态
	public void setViewStopStatus(Lib_ColorringManage.Lib_ColorringManage_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		if(isCanHide){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)root.getLayoutParams();
			params.height = mTittleHeight;
			root.setLayoutParams(params);
			isCanHide = false;
			isCanShow = true;
		}
		mMusicCallBack.stopMusic();
	}

	//设置全部状态
	public void setCloseAllView(){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
	}
	// 设置数据源
	public void SetData(ColorRingModel m_song, int index) {
		song = m_song;
		// 设置歌名

		if (song != null) {
			txtsong.setText(m_song.ringName);
			// 显示默认

			String default_coloring = ZXUserUtil.getLastUser().getDefaultRing().coloringID;

			// Appending "" turns ringID into its string form, so a ring ID of 123 matches a
			// default coloringID of "123" and shows the marker; an empty default coloringID always
			// hides it.
			if (!TextUtils.isEmpty(default_coloring)
					&& !TextUtils.isEmpty(m_song.ringID + "")
					&& ZXUserUtil.getLastUser().getDefaultRing().coloringID
							.equals(m_song.ringID + "")) {
				// is_default_coloring
				delault_img.setVisibility(View.VISIBLE);
			} else {
				delault_img.setVisibility(View.GONE);
			}
			txtsinger.setText(m_song.singerName);
		}

	}

	// 设置数据源 没有默认设置按键
	public void setNoDefaultData(ColorRingModel m_song) {
		song = m_song;
		// 设置歌名
		if (song != null) {
			delault_img.setVisibility(View.GONE);
			txtsong.setText(m_song.ringName);
			txtsinger.setText(m_song.singerName);
		}

	}

	public void invisibleLine() {
		findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_pause_img:// 停止播放音乐
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			txtsinger.setTextColor(getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);

			list_item_pause_img.setVisibility(View.GONE);

			if(isCanHide){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)root.getLayoutParams();
				params.height = mTittleHeight;
				root.setLayoutParams(params);
				isCanHide = false;
				isCanShow = true;
			}

			// Uses the callback stored by setmStopMusicCallBack, unlike the status setters, so
			// that setter must have been called before the user can tap here.
			mStopMusicCallBack.stopMusic();
			break;
		case R.id.coloring_imgmore:// 更多
			// Requires a bound song, since its ringID, singerName and ringName fill the PlayModel
			// handed to the menu.
			if(ZXUserUtil.getLastUser().getPlayMode().equals("1")){
				PlayModel model = new PlayModel();
				
				model.coloringID = song.ringID;
				model.songerName = song.singerName;
				model.musicName =song.ringName;
				//判断当前铃声是否为默认彩铃
				//如果是默认彩铃则无“设为彩铃”
				if((ZXUserUtil.getLastUser().getDefaultRing().resID + "").equals(song.ringID)){
					PlayListMenuUtil.showMenu(context,model, null, PlayListMenuUtil.getRingMGData(false), mMenuCallBack);
				}else{
					PlayListMenuUtil.showMenu(context,model, null, PlayListMenuUtil.getRingMGData(true), mMenuCallBack);
				}
				
				
			}else{
				PlayModel model = new PlayModel();
				model.coloringID = song.ringID;
				model.songerName = song.singerName;
				model.musicName =song.ringName;
				PlayListMenuUtil.showMenu(context,model, null,PlayListMenuUtil.getRingMGData(false), mMenuCallBack);
				
			}
			break;
		}
	}

	/**
	 * Stores the menu callback that both showMenu calls in onClick pass on; until it is set it
	 * stays null.
	 */
	public void setcallBack(PlayListMenuUtil.MenuCallBack callBack) {
		mMenuCallBack = callBack;
	}

}
