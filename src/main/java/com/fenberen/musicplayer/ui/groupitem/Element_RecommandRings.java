/*
 * A recommended-ring row that can act in two modes. With setIsRingTone(true), a tap on the action
 * text sets the bound song as the device's call, message or alarm sound, chosen by setRingType.
 * Otherwise the tap opens the coloured-ring order dialog, and its confirmation starts a purchase.
 * The owning screen drives the playing, paused and stopped looks through the setView...Status
 * methods and the music callback each one receives. closeAllViewStatus and setAllStopStatus reset
 * the look without touching playback. SetData must bind a song before playback starts or the
 * action text is tapped.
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
import com.fenberen.musicplayer.ui.ring.Lib_RingRecommand;
import com.fenberen.musicplayer.util.ColourRingBussnesUtil;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;
import com.fenberen.musicplayer.view.GifView;

public class Element_RecommandRings extends RelativeLayout implements View.OnClickListener{
	private Activity context;
	private MySong song;
	private TextView coloring_order_tv,txtsong,txtsinger;
	private ImageView music_stopplay_img,list_item_pause_img;
	private GifView music_playingicon;
	private RelativeLayout root;
	int selectColor=R.color.ring_select_red;
	int normalColorBig=R.color.v6_deep_color;
	int normalColorSmall=R.color.v6_gray_color;
	boolean isCanShow=true,isCanHide=true;
	int mTittleHeight=0;
	private Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mStopMusicCallBack;
	private Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mMusicCallBack;
	public Element_RecommandRings(Activity context) {
		super(context);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.element_recommandcoloring, this, true);
		initView();
	}

	/**
	 * These mode fields are read on each tap of coloring_order_tv, so set them with setIsRingTone
	 * and setRingType before the row is used. ringType starts as an empty string, which matches
	 * none of the branches in onClick.
	 */
	boolean isRingTone=false;
	String ringType="";
	private void initView() {
		coloring_order_tv=(TextView) findViewById(R.id.coloring_order_tv);
		txtsong=(TextView) findViewById(R.id.txtsong);
		txtsinger=(TextView) findViewById(R.id.txtsinger);
		music_playingicon=(GifView) findViewById(R.id.music_playingicon);
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		music_stopplay_img=(ImageView) findViewById(R.id.music_stopplay_img);
		root=(RelativeLayout) findViewById(R.id.root);
		// Keeps the height the layout configures for root, which is either a pixel size or a
		// negative LayoutParams constant.
		mTittleHeight=root.getLayoutParams().height;
		list_item_pause_img=(ImageView) findViewById(R.id.list_item_pause_img);
		list_item_pause_img.setOnClickListener(this);
		coloring_order_tv.setOnClickListener(this);
	}
	public void setViewPlayingStatus(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		// song must be non-null here. The last m_buzlist entry supplies the URL; for example, a
		// two-entry list plays index 1. With no entries, the callback stops playback and a toast
		// says no ring resource was found.
		if (song.m_buzlist!=null&&song.m_buzlist.size()>0) {
			String url=song.m_buzlist.get(song.m_buzlist.size()-1).sourceUrl;
			mMusicCallBack.playMusic(url);
		}else {
			mMusicCallBack.stopMusic();
			AppUtils.showToast(context, "找不到振铃资源");
		}
	}
	/**
	 * Switches to the paused look only; the callback is not invoked.
	 */
	public void setViewPauseStatus(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(selectColor));
		txtsinger.setTextColor(getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
	}
	/**
	 * Unlike closeAllViewStatus, this also tells the given callback to stop playback.
	 */
	public void setViewStopStatus(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mMusicCallBack) {
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		mMusicCallBack.stopMusic();
	}
	
	/**
	 * This is a visual reset only: idle colours, all state icons hidden and no callback call.
	 * setAllStopStatus below performs the same steps.
	 */
	public void closeAllViewStatus(){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
	}
	
	public void setAllStopStatus(){
		txtsong.setTextColor(getResources().getColor(normalColorBig));
		txtsinger.setTextColor(getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
	}
	
	public void SetData(MySong song,int status)
	{
		this.song=song;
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
			txtsong.setTextColor(getResources().getColor(normalColorBig));
			txtsinger.setTextColor(getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);
			list_item_pause_img.setVisibility(View.GONE);
			// The stop callback is optional here; without one, the row just returns to its idle
			// look.
			if (mStopMusicCallBack!=null) {
				mStopMusicCallBack.stopMusic();
			}
			break;
		case R.id.ringsetting_phone:
			// 设为默认铃声
			RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song), context);
			break;
		case R.id.coloring_order_tv:
			System.out.println("onclaisss");
			// In ring-tone mode, the song is converted to a PlayModel and handed to
			// RingAbilityUtil. ringType picks the call, message or alarm sound, and any other
			// value does nothing. ringType must not be null, because equals is called on it.
			if(isRingTone){
				System.out.println("ringType==="+ringType);
				if(ringType.equals("call")){
					RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song), context);
				}else if(ringType.equals("msg")){
					RingAbilityUtil.setDefaultMsgRing(PlayUtil.convertSongToPlayModel(song), context);
				}else if(ringType.equals("alarm")){
					RingAbilityUtil.setDefaultAlarmRing(PlayUtil.convertSongToPlayModel(song), context);
				}
			}else{
				// 彩铃订购
				DialogUtil.showOrderRingDialog(context,PlayUtil.convertSongToPlayModel(song),
					new CommonTextDialog.DialogOrderingCallBack() {
						// song is read when OK is pressed, so the purchase uses whatever song the
						// row holds at that moment.
						@Override
						public void callBackOk(ColourRingProduct mColourRingProduct) {
							// 去支付
							ColourRingBussnesUtil.purchaseCRBT(context,PlayUtil.convertSongToPlayModel(song), mColourRingProduct);
						}
						@Override
						public void callBackCancel() {}
					});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses between the ring-setting behaviour and the ordering behaviour of the action text.
	 */
	public void setIsRingTone(boolean isUse){
		isRingTone=isUse;
	}
	/**
	 * The values acted on are call, msg and alarm, as matched in onClick.
	 */
	public void setRingType(String ringType){
		this.ringType=ringType;
	}
	public void setmStopMusicCallBack(Lib_RingRecommand.Lib_RingRecommand_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}
	
	
	
	
	
	
}
