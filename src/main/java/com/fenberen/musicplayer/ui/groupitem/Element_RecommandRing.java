/*
 * A list row for a recommended ring. SetData binds a song's title and singer. The owning screen
 * then drives the row through its playing, paused and stopped looks by calling the
 * setView...Status methods, passing a music callback each time. The playing state sends the URL of
 * the last entry in the song's m_buzlist to that callback; the stopped state restores the idle
 * colours and stops playback. Taps on the pause icon stop music through the callback stored by
 * setmStopMusicCallBack, and taps on the order text open an order dialog whose confirmation starts
 * a purchase. SetData must run before setViewPlayingStatus or an order tap, because both read the
 * stored song.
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

public class Element_RecommandRing extends RelativeLayout implements View.OnClickListener{
	private Activity context;
	private MySong song;
	private TextView coloring_order_tv,txtsong,txtsinger;
	private ImageView music_stopplay_img,list_item_pause_img;
	private GifView music_playingicon;
	private RelativeLayout root;
	/**
	 * The colour fields hold resource IDs, not colour values. Each use resolves them through
	 * getResources().getColor: red for the active row, and the deep and gray tones for the title
	 * and singer of an idle row.
	 */
	int selectColor=R.color.ring_select_red;
	int normalColorBig=R.color.v6_deep_color;
	int normalColorSmall=R.color.v6_gray_color;
	boolean isCanShow=true,isCanHide=true;
	int mTittleHeight=0;
	private Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mStopMusicCallBack;
	private Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack;
	public Element_RecommandRing(Activity context) {
		super(context);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.element_recommandcoloring, this, true);
		initView();
	}

	private void initView() {
		coloring_order_tv=(TextView) findViewById(R.id.coloring_order_tv);
		txtsong=(TextView) findViewById(R.id.txtsong);
		txtsinger=(TextView) findViewById(R.id.txtsinger);
		music_playingicon=(GifView) findViewById(R.id.music_playingicon);
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		music_stopplay_img=(ImageView) findViewById(R.id.music_stopplay_img);
		root=(RelativeLayout) findViewById(R.id.root);
		// Copies the height that the inflated layout sets for root. This can be a pixel size or a
		// negative LayoutParams constant such as MATCH_PARENT.
		mTittleHeight=root.getLayoutParams().height;
		list_item_pause_img=(ImageView) findViewById(R.id.list_item_pause_img);
		// The pause icon and the order text route their taps to onClick below, which tells them
		// apart by view ID.
		list_item_pause_img.setOnClickListener(this);
		coloring_order_tv.setOnClickListener(this);
	}
	public void setViewPlayingStatus(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		// song must already be bound by SetData. The URL comes from the last element, so with
		// three entries the sourceUrl at index 2 is played. A null or empty list stops playback
		// instead and shows a toast saying no ring resource was found.
		if (song.m_buzlist!=null&&song.m_buzlist.size()>0) {
			String url=song.m_buzlist.get(song.m_buzlist.size()-1).sourceUrl;
			mMusicCallBack.playMusic(url);
		}else {
			mMusicCallBack.stopMusic();
			AppUtils.showToast(context, "找不到振铃资源");
		}
	}
	/**
	 * Switches to the selected colours and shows the stopped-play image. The callback argument is
	 * not called, so playback is left to the caller.
	 */
	public void setViewPauseStatus(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
	}
	/**
	 * Restores the idle colours, hides all three state icons and then asks the given callback to
	 * stop playback.
	 */
	public void setViewStopStatus(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		mMusicCallBack.stopMusic();
	}
	
	public void SetData(MySong song,int status)
	{
		this.song=song;
		// A null song leaves the texts from any earlier binding in place, while the stored song
		// becomes null.
		if (song!=null) {
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);
		}
		
	}
	public void invisibleLine()
	{
		findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_pause_img:
			// Does the same visual reset as setViewStopStatus, but stops playback through the
			// callback stored by setmStopMusicCallBack. That callback must be set before this icon
			// is tapped.
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			txtsinger.setTextColor(getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);
			list_item_pause_img.setVisibility(View.GONE);
			mStopMusicCallBack.stopMusic();
			break;
		case R.id.ringsetting_phone:
			// 设为默认铃声
			RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song), context);
			break;
		case R.id.coloring_order_tv:
			// 彩铃订购
			DialogUtil.showOrderRingDialog(context,PlayUtil.convertSongToPlayModel(song),
					new CommonTextDialog.DialogOrderingCallBack() {
						// song is read when OK is pressed, not when the dialog opens. A row
						// rebound by SetData in the meantime therefore purchases its new song.
						@Override
						public void callBackOk(ColourRingProduct mColourRingProduct) {
							// 去支付
							ColourRingBussnesUtil.purchaseCRBT(context,PlayUtil.convertSongToPlayModel(song), mColourRingProduct);
						}
						@Override
						public void callBackCancel() {}
					});
			break;

		default:
			break;
		}
	}

	public void setmStopMusicCallBack(Lib_RecommandColorring.Lib_RecommandColorring_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}
	
	
	
	
	
	
}
