/*
 * Renders one local-ringtone row. SetData stores the row's index and shows either the selected or
 * the unselected marker, and the status setters switch the title colour and icons between playing,
 * paused and stopped. The index is the only key the row hands back: it is passed to playMusic when
 * playing and to setLocalRing when the unselected marker is tapped. Taps on the pause image stop
 * playback through the callback stored by setmStopMusicCallBack.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.ui.ring.Lib_LocalRingSetting;
import com.fenberen.musicplayer.view.GifView;

public class Element_LocalRingMusic extends RelativeLayout implements
		View.OnClickListener {

	private TextView txtsong = null;

	private GifView music_playingicon = null;//GifView
	private ImageView music_stopplay_img = null;
	private ImageView list_item_pause_img = null;
	private ImageView fixed_selector_select = null;
	private TextView fixed_selector_normal = null;
	private Activity context = null;

	private Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mMusicCallBack;
	private Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mStopMusicCallBack;// 需要保存一个这样的回掉，效果就是
																	// 点击后定位的时候可以主动停止播放音乐
	
	private Lib_LocalRingSetting.setLocalRing_MusicCallBack msetLocalRing_MusicCallBack;

	int selectColor = R.color.ring_select_red;
	int normalColorBig = R.color.v6_deep_color;
	int normalColorSmall = R.color.v6_gray_color;

	boolean isCanShow = true;
	boolean isCanHide = true;
	int mTittleHeight = 0;
	
	/**
	 * Position set by SetData; it stays 0 until then, so playMusic and setLocalRing would receive
	 * 0.
	 */
	private int index = 0;
	
	private RelativeLayout root = null;

	public Element_LocalRingMusic(final Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing true for attachToRoot makes the inflated views children of this row, so initView
		// can look them up.
		inflater.inflate(R.layout.localring_select_item, this, true);
		initView();
	}

	// 初始化控件数据

	private void initView() {
		txtsong = (TextView) findViewById(R.id.txtsong);
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);
		
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		
		music_stopplay_img = (ImageView) findViewById(R.id.music_stopplay_img);
		fixed_selector_normal = (TextView) findViewById(R.id.fixed_selector_normal);
		fixed_selector_select = (ImageView) findViewById(R.id.fixed_selector_select);
		root = (RelativeLayout) findViewById(R.id.root);
		mTittleHeight = root.getLayoutParams().height;
		list_item_pause_img = (ImageView) findViewById(R.id.list_item_pause_img);
		list_item_pause_img.setOnClickListener(this);
		fixed_selector_select.setOnClickListener(this);
		fixed_selector_normal.setOnClickListener(this);

	}

	//本地铃声模块  播放状态
	public void setViewPlayingStatus(
			Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mMusicCallBack) {

		txtsong.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		// Asks the callback passed in to play by index, not by file or name.
		mMusicCallBack.playMusic(index);
	}

	// 暂停状态
	public void setViewPauseStatus(Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
	}

	// 停止状态
	public void setViewStopStatus(Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		// Stops through the callback passed in; the row height is never changed here.
		mMusicCallBack.stopMusic();
	}

	
	//关闭全部播放显示状态
	public void closeAllViewStatus(){
		// Gives the same look as setViewStopStatus without calling any callback, so playback is
		// left running or stopped as it is.
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
	}
	
	boolean isSelect = false;
	// 设置数据源

	public void SetData(String m_song, int index , boolean isSelect) {
		
		
			this.index = index;
			this.isSelect = isSelect;
			// A null name keeps whatever text the row showed before.
			if(m_song!=null){
				txtsong.setText(m_song);
			}
			// Exactly one of the two markers is visible after each call: selected shows the image,
			// and unselected shows the text marker that takes taps for choosing.
			if(isSelect){
				fixed_selector_normal.setVisibility(View.GONE);
				fixed_selector_select.setVisibility(View.VISIBLE);
			}else{
				fixed_selector_normal.setVisibility(View.VISIBLE);
				fixed_selector_select.setVisibility(View.GONE);
			}
	}

	public void invisibleLine() {
		findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.list_item_pause_img:
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);

			list_item_pause_img.setVisibility(View.GONE);
			// Needs setmStopMusicCallBack to have run, since the pause tap uses that stored
			// callback.
			mStopMusicCallBack.stopMusic();
			break;
		case R.id.fixed_selector_normal:
			// Needs setLocalRing_MusicCallBack to have run first; the row only reports its index
			// and changes no markers itself, leaving the caller to rebind with SetData.
			msetLocalRing_MusicCallBack.setLocalRing(index);
			break;
		}
	}

	public void setmStopMusicCallBack(
			Lib_LocalRingSetting.Lib_LocalRingSetting_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}
	public void setLocalRing_MusicCallBack(
			Lib_LocalRingSetting.setLocalRing_MusicCallBack mStopMusicCallBack) {
		this.msetLocalRing_MusicCallBack = mStopMusicCallBack;
	}
	
	

}
