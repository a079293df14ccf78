/*
 * A ring-tone list row that grows to reveal a bar of ring-setting actions while its song plays,
 * and shrinks back to its title height when stopped. The play, pause, stop and close-all methods
 * change text colours and icon visibility, and the isCanShow and isCanHide flags make each grow
 * and shrink step happen once, so repeated calls never add or remove the bar height twice.
 * Playback itself goes through the MusicCallBack passed in, or the one given to
 * setmStopMusicCallBack for the pause button. SetData must bind a song before setViewPlayingStatus
 * or any button click, because both read song. Each action button turns the song into a PlayModel,
 * hands it to a ring utility and logs an analytics event.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.ColourRingProduct;
import com.fenberen.musicplayer.model.CrbtInfo;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.ring.ColorRing_MusicView;
import com.fenberen.musicplayer.util.ColourRingBussnesUtil;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

public class ColorRingItemView extends RelativeLayout implements View.OnClickListener{
	private ImageView music_stopplay_img;
	private View ringsetting_ring;
	private View ringsetting_phone;
	private View ringsetting_message; 
	private View ringsetting_alarm;
	private TextView txtsong;
	private TextView index_tv;
	private TextView txtsinger; 
	private GifView music_playingicon;
	private MySong song;
	private ImageView list_item_pause_img;
	private LinearLayout ring_setting_ll;
	private Activity context;
	private RelativeLayout root;
	/**
	 * Colour resource ids, not colour values; each use resolves them through
	 * getResources().getColor.
	 */
	int selectColor = R.color.ring_select_red;
	int normalColorBig = R.color.v6_deep_color;
	int normalColorSmall = R.color.v6_gray_color;
	/**
	 * isCanShow is true while the row may grow and isCanHide is true while it may shrink. Each
	 * grow or shrink step flips both flags, so the two steps alternate. Both start true, so the
	 * first stop or close call shrinks the row to its unchanged title height and arms the grow
	 * step.
	 */
	boolean isCanShow = true;
	boolean isCanHide = true;
	/**
	 * The collapsed row height, read once in initView and restored by every shrink step.
	 */
	int mTittleHeight = 0;
	private com.fenberen.musicplayer.ui.ring.ColorRing_MusicView.MusicCallBack mMusicCallBack;
	/**
	 * Used only by the pause-image click. It must be set before that click, because the click
	 * calls it without a null check.
	 */
	private com.fenberen.musicplayer.ui.ring.ColorRing_MusicView.MusicCallBack mStopMusicCallBack;
	public com.fenberen.musicplayer.ui.ring.ColorRing_MusicView.MusicCallBack getmStopMusicCallBack() {
		return mStopMusicCallBack;
	}
	public void setmStopMusicCallBack(
			com.fenberen.musicplayer.ui.ring.ColorRing_MusicView.MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}
	/**
	 * Row position from SetData, passed to playMusic so the callback knows which item to play.
	 */
	private int mIndex=0;
	public ColorRingItemView(Activity context){
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.coloring_musicring_ll, this, true); 
		initView();
	}
	private void initView(){ 
		txtsong = (TextView)findViewById(R.id.txtsong);
		index_tv 	= (TextView)findViewById(R.id.index_tv);
		txtsinger= (TextView)findViewById(R.id.txtsinger); 
		music_playingicon = (GifView)findViewById(R.id.music_playingicon);
		music_playingicon.setMovieResource(R.drawable.playing_red_gif);
		music_stopplay_img = (ImageView)findViewById(R.id.music_stopplay_img); 
		ring_setting_ll = (LinearLayout)findViewById(R.id.ring_setting_ll);
		ringsetting_ring = findViewById(R.id.ringsetting_ring);
		ringsetting_phone = findViewById(R.id.ringsetting_phone); 
		ringsetting_message = findViewById(R.id.ringsetting_message);
		ringsetting_alarm = findViewById(R.id.ringsetting_alarm);
		list_item_pause_img = (ImageView)findViewById(R.id.list_item_pause_img);
		
		ringsetting_ring.setOnClickListener(this);
		ringsetting_phone.setOnClickListener(this);
		ringsetting_message.setOnClickListener(this);
		ringsetting_alarm.setOnClickListener(this);
		list_item_pause_img.setOnClickListener(this);
		
		root = (RelativeLayout)findViewById(R.id.root);
		// Read here, before the row has ever grown, so it keeps the title-only height that stop,
		// close and pause later restore.
		mTittleHeight = root.getLayoutParams().height;
		index_tv.setVisibility(View.VISIBLE);
	}
	/**
	 * Highlights the row, grows it once to show the settings bar, then starts playback at mIndex.
	 * If the bound song has no entries in m_buzlist, it stops playback instead, shows a toast and
	 * closes the dialog named by dialogFlag. It reads song.m_buzlist directly, so a song must be
	 * bound first.
	 */
	public void setViewPlayingStatus(com.fenberen.musicplayer.ui.ring.ColorRing_MusicView.MusicCallBack mMusicCallBack,String dialogFlag){
		txtsong.setTextColor(this.getResources().getColor(selectColor));
		txtsinger.setTextColor(this.getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		index_tv.setVisibility(View.INVISIBLE);
		if(isCanShow){
			// New height is the current row height plus the bar height. For example, a 60-pixel
			// row with a 40-pixel bar becomes 100. The isCanShow guard keeps a second play call
			// from making it 140.
			int height = root.getLayoutParams().height+ring_setting_ll.getLayoutParams().height;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)root.getLayoutParams();
			params.height = height;
			root.setLayoutParams(params);
			isCanShow = false;
			isCanHide = true;
		}
		ring_setting_ll.setVisibility(View.VISIBLE);
		list_item_pause_img.setVisibility(View.VISIBLE);
		// Playback starts only when the song has at least one m_buzlist entry. A null or empty
		// list takes the stop-and-toast branch.
		if(song.m_buzlist!=null &&
				song.m_buzlist.size()>0)
		mMusicCallBack.playMusic(mIndex);
		else{
			mMusicCallBack.stopMusic();
			AppUtils.showToast(context, "找不到振铃资源");
			DialogManager.closeDialog(dialogFlag);
		}
		
	}
	/**
	 * Changes only the visuals: the highlight stays and the stopped icon and index number return.
	 * Row height and playback are left as they are.
	 */
	public void setViewPauseStatus(com.fenberen.musicplayer.ui.ring.ColorRing_MusicView.MusicCallBack mMusicCallBack){
		txtsong.setTextColor(this.getResources().getColor(selectColor));
		txtsinger.setTextColor(this.getResources().getColor(selectColor));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.VISIBLE);
		index_tv.setVisibility(View.VISIBLE);
	}
	/**
	 * Puts colours and icons back to normal, hides the settings bar, shrinks the row once to
	 * mTittleHeight, and then stops playback through the callback passed in.
	 */
	public void setViewStopStatus(com.fenberen.musicplayer.ui.ring.ColorRing_MusicView.MusicCallBack mMusicCallBack){
		txtsong.setTextColor(this.getResources().getColor(normalColorBig));
		txtsinger.setTextColor(this.getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		ring_setting_ll.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		index_tv.setVisibility(View.VISIBLE);
		if(isCanHide){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)root.getLayoutParams();
			params.height = mTittleHeight;
			root.setLayoutParams(params);
			isCanHide = false;
			isCanShow = true;
		}
		mMusicCallBack.stopMusic();
	}
	/**
	 * The same visual reset and shrink as setViewStopStatus, but it never touches playback. It
	 * suits resetting rows that are not the one playing.
	 */
	public void setCloseAllView(){
		txtsong.setTextColor(this.getResources().getColor(normalColorBig));
		txtsinger.setTextColor(this.getResources().getColor(normalColorSmall));
		music_playingicon.setVisibility(View.GONE);
		music_stopplay_img.setVisibility(View.GONE);
		ring_setting_ll.setVisibility(View.GONE);
		list_item_pause_img.setVisibility(View.GONE);
		index_tv.setVisibility(View.VISIBLE);
		if(isCanHide){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)root.getLayoutParams();
			params.height = mTittleHeight;
			root.setLayoutParams(params);
			isCanHide = false;
			isCanShow = true;
		}
	}
	/**
	 * Binds the song and its zero-based position. A null song keeps whatever names were shown
	 * before, but the index label is always rewritten.
	 */
	public void SetData(MySong m_song,int index)
	{ 
		song = m_song; 
		mIndex = index;
		if(song != null){ 
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);
		} 
		// Shows the position one-based and padded to two digits. Index 0 shows "01" and index 8
		// shows "09"; from index 9 the plain number is used, so index 9 shows "10".
		if(index<9){
			index_tv.setText("0"+(index+1));
		}else{
			index_tv.setText((index+1)+"");
		} 

	}
	/**
	 * Hides the divider under this row.
	 */
	public void invisibleLine(){
		findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The pause image runs the same collapse as setCloseAllView, then stops playback through
		// mStopMusicCallBack rather than a callback passed in.
		case R.id.list_item_pause_img:
			txtsong.setTextColor(this.getResources().getColor(normalColorBig));
			txtsinger.setTextColor(this.getResources().getColor(normalColorSmall));
			music_playingicon.setVisibility(View.GONE);
			music_stopplay_img.setVisibility(View.GONE);
			ring_setting_ll.setVisibility(View.GONE);
			list_item_pause_img.setVisibility(View.GONE);
			index_tv.setVisibility(View.VISIBLE);
			if(isCanHide){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)root.getLayoutParams();
				params.height = mTittleHeight;
				root.setLayoutParams(params);
				isCanHide = false;
				isCanShow = true;
			}
			mStopMusicCallBack.stopMusic();
			break;
		case R.id.ringsetting_ring:
			// Opens the ring order dialog for this song. A purchase is made only when the user
			// confirms with a product; cancel does nothing. The analytics event is logged whether
			// or not the user confirms.
			DialogUtil.showOrderRingDialog(context, PlayUtil.convertSongToPlayModel(song),new CommonTextDialog.DialogOrderingCallBack() {
				@Override
				public void callBackOk(ColourRingProduct mColourRingProduct) {
					ColourRingBussnesUtil.purchaseCRBT(context, 
							PlayUtil.convertSongToPlayModel(song), mColourRingProduct);
				}
				@Override
				public void callBackCancel() {
				}
			});
			MobclickAgent.onEvent(context, "activity_ring_set");
			break;
		case R.id.ringsetting_phone:
			// The phone, message and alarm buttons each hand the converted song to a different
			// RingAbilityUtil setter, then log their own analytics event.
			RingAbilityUtil.setDefaultRing(PlayUtil.convertSongToPlayModel(song), context);
			MobclickAgent.onEvent(context, "activity_ring_phone");
			break;
		case R.id.ringsetting_message:
			RingAbilityUtil.setDefaultMsgRing(PlayUtil.convertSongToPlayModel(song), context);
			MobclickAgent.onEvent(context, "activity_ring_sms");
			break;
		case R.id.ringsetting_alarm:
			RingAbilityUtil.setDefaultAlarmRing(PlayUtil.convertSongToPlayModel(song), context);
			MobclickAgent.onEvent(context, "activity_ring_alarm");
			break;
		}
	}
	/**
	 * Checks whether the bound song can be ordered as a colour ring, then routes by the logged-in
	 * user's spid. A PlayModel with resID 0 and musicType 1 is rejected with a toast and nothing
	 * else happens. With no user, a login prompt is shown. Spid "003" and "002" first check for a
	 * resource through PlayListMenuUtil and open the next screen only when one is found. Spid
	 * "001" opens the order dialog directly.
	 */
	void setColorRing(){
		final PlayModel playModel = PlayUtil.convertSongToPlayModel(song);
		if(playModel.resID == 0 && playModel.musicType==1){
			AppUtils.showToast(context, "该歌曲不能设置彩铃");
    		return;
    	}else{
    		if(ZXUserUtil.getLastUser() != null){
    			System.out.println("spid"+ZXUserUtil.getLastUser().getSpid());
    		}
    		if(ZXUserUtil.getLastUser() == null){
    			System.out.println("ZXUserUtil.getLastUser() "+ZXUserUtil.getLastUser());
    			DialogUtil.showGoToLogin(context);
    		}else if(ZXUserUtil.getLastUser().getSpid().equals("003")){
    			PlayListMenuUtil.checkIsHasResourceLT(3, playModel, new PlayListMenuUtil.ActionCallBack() {
    				@Override
    				public void excuteNoResource(String text) {
    					AppUtils.showToast(context, text);
    				}
    				@Override
    				public void excuteHasResource(CrbtInfo info) {
    					PlayListMenuUtil.goToThirePartAct(context, info,playModel,"003");
    				}
    				
    			});
    		}else if(ZXUserUtil.getLastUser().getSpid().equals("002")){
    			PlayListMenuUtil.checkIsHasResourceSong(2, playModel, new PlayListMenuUtil.ActionCallBack() {
    				@Override
    				public void excuteNoResource(String text) {
    					AppUtils.showToast(context, text);
    				}
    				@Override
    				public void excuteHasResource(CrbtInfo info) { 
    					PlayListMenuUtil.goToThirePartAct(context, info,playModel,"002");
    				}
    				
    			});
    		}else if(ZXUserUtil.getLastUser().getSpid().equals("001")){
    			DialogUtil.showOrderRingDialog(context, playModel, new CommonTextDialog.DialogOrderingCallBack() {
    				@Override
    				public void callBackOk(ColourRingProduct mColourRingProduct) {
    					ColourRingBussnesUtil.purchaseCRBT(context, playModel, mColourRingProduct);
    				}
    				@Override
    				public void callBackCancel() {
    				}
    				
    			});
    		}else if(ZXUserUtil.getLastUser().getSpid().equals("002")){
    			DialogUtil.showGoBindPhone(context);
    		}
    		// Logged on every path that passed the resID check, including the login prompt and
    		// spid values that match no branch.
    		MobclickAgent.onEvent(context, "activity_ring_set");
    	}
	}
}
