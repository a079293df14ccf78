/*
 * Renders one recommended coloring-ring row for a MySong, with play, pause and stop looks and an
 * order button whose action depends on mode. When isRingTone is false, the button opens an order
 * dialog and buys the ring with the product chosen there. When it is true, the button sets the
 * song as the device call, message or alarm ring according to ringType. Playing takes the song's
 * URL from its business list, and taps on the pause image stop through the callback stored by
 * setmStopMusicCallBack.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.ring.Lib_RecommandColorring;
import com.fenberen.musicplayer.util.ColourRingBussnesUtil;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;
import com.fenberen.musicplayer.view.GifView;

/*
 * 该页面为猜你喜欢的元素控件
 */

public class Element_RecommandColoring extends RelativeLayout implements
		View.OnClickListener {
	private TextView coloring_order_tv = null;

	private TextView txtsong = null;
	private TextView txtsinger = null;

	private GifView music_playingicon = null;
	private ImageView music_stopplay_img = null;
	private ImageView list_item_pause_img = null;

	private Activity context = null;

	private MySong song = null;

	private Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack;
	private Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mStopMusicCallBack;// 需要保存一个这样的回掉，效果就是
																	// 点击后定位的时候可以主动停止播放音乐

	int selectColor = R.color.ring_select_red;
	int normalColorBig = R.color.v6_deep_color;
	int normalColorSmall = R.color.v6_gray_color;
	boolean isRingTone = false;

	boolean isCanShow = true;
	boolean isCanHide = true;
	int mTittleHeight = 0;
	private RelativeLayout root = null;
	/**
	 * Matched against "call", "msg" and "alarm" in onClick; the empty default or any other value
	 * makes the order button do nothing in ringtone mode.
	 */
	String ringType = "";

	public Element_RecommandColoring(final Activity context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.element_recommandcoloring, this, true);
		initView();
	}

	// 初始化控件数据

	private void initView() {
		coloring_order_tv = (TextView) findViewById(R.id.coloring_order_tv);
		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);
		
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		
		music_stopplay_img = (ImageView) findViewById(R.id.music_stopplay_img);
		root = (RelativeLayout) findViewById(R.id.root);
		mTittleHeight = root.getLayoutParams().height;
		list_item_pause_img = (ImageView) findViewById(R.id.list_item_pause_img);
		list_item_pause_img.setOnClickListener(this);
		coloring_order_tv.setOnClickListener(this);

	}

	public void setViewPlayingStatus(
			Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {

		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		// Plays the sourceUrl of the last entry in m_buzlist, for example index 2 of a three-item
		// list; with a null or empty list it stops instead and shows a toast, while the row still
		// keeps the playing look set above.
		if (song.m_buzlist != null && song.m_buzlist.size() > 0) {
			String url = song.m_buzlist.get(song.m_buzlist.size() - 1).sourceUrl;
			mMusicCallBack.playMusic(url);
		} else {
			mMusicCallBack.stopMusic();
			AppUtils.showToast(context, "找不到振铃资源");
		}

	}

	// 暂停状态
	public void setViewPauseStatus(
			Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		// Only visual; the callback argument is not used.
		music_stopplay_img.setVisibility(View.VISIBLE);
	}

	// 停止状态
	public void setViewStopStatus(
			Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		mMusicCallBack.stopMusic();
	}

	/**
	 * Stopped look without calling any callback or touching playback.
	 */
	public void setAllStopStatus() {
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
	}

	// 设置数据源

	public void SetData(MySong m_song, int index) {
		// index is not stored, only the song, which the play and order paths read, so SetData must
		// run before them.
		song = m_song;
		if (song != null) {
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);
		}
	}

	public void invisibleLine() {
		findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}

	/**
	 * Switches the order button between setting a device ring and buying a coloring ring; it is
	 * read on each tap.
	 */
	public void setIsRingTone(boolean isUse) {
		isRingTone = isUse;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.list_item_pause_img:
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			txtsinger.setTextColor(getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);
			list_item_pause_img.setVisibility(View.GONE);
			// Uses the stored stop callback, so setmStopMusicCallBack must have run before this
			// tap.
			mStopMusicCallBack.stopMusic();
			break;
		case R.id.ringsetting_phone:
			// Converts the bound song to a PlayModel and makes it the default call ring.
			RingAbilityUtil.setDefaultRing(
					PlayUtil.convertSongToPlayModel(song), context);
			break;
		case R.id.coloring_order_tv:
			System.out.println("onclaisss");

			// Ringtone mode is set by setIsRingTone and defaults to false, so the purchase dialog
			// is the default path.
			if (isRingTone) {
				System.out.println("ringType===" + ringType);
				if (ringType.equals("call")) {
					RingAbilityUtil.setDefaultRing(
							PlayUtil.convertSongToPlayModel(song), context);
				} else if (ringType.equals("msg")) {
					RingAbilityUtil.setDefaultMsgRing(
							PlayUtil.convertSongToPlayModel(song), context);
				} else if (ringType.equals("alarm")) {
					RingAbilityUtil.setDefaultAlarmRing(
							PlayUtil.convertSongToPlayModel(song), context);
				}
			} else {
				// Each branch converts the song again with convertSongToPlayModel; the OK callback
				// converts it once more and purchases with the product the dialog returns, while
				// cancel does nothing.
				DialogUtil.showOrderRingDialog(context, PlayUtil
						.convertSongToPlayModel(song),
						new CommonTextDialog.DialogOrderingCallBack() {

							@Override
							public void callBackOk(ColourRingProduct mColourRingProduct) {
								ColourRingBussnesUtil.purchaseCRBT(context, PlayUtil.convertSongToPlayModel(song), mColourRingProduct);
								
							}

							@Override
							public void callBackCancel() {
							}
						});
			}
			break;
		}
	}

	public void setRingType(String ringType) {
		this.ringType = ringType;
	}

	public void setmStopMusicCallBack(
			Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}

}
