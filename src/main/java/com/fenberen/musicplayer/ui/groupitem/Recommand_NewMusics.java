/*
 * A list row for a recommended new song. The constructor inflates recommand_new_music and caches
 * its child views. SetData binds a MySong together with its list index and the id of the resource
 * now playing, and fresh recolours the row when playback moves. Tapping the more icon turns the
 * bound song into a PlayModel and opens the online list menu. The song field is the shared state:
 * SetData writes it and moreClick reads it, so the menu does nothing until SetData has run.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.PlayingInListFragment;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

public class Recommand_NewMusics extends RelativeLayout {
	/**
	 * Null until SetData runs; moreClick ignores taps while it is null.
	 */
	public MySong song;
	public boolean favstatus = false;
	public int m_currentindex = 0;
	private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;
	/**
	 * Colour resource ids, resolved through getResources each time they are applied: red for the
	 * playing row, the two unselect colours for the title and singer of other rows.
	 */
	int selectColor=R.color.ring_select_red;
	int unselectColor=R.color.v6_deep_color;
	int unselectColorName=R.color.v6_gray_color;
	
	public Recommand_NewMusics(Activity context) {
		super(context);
		m_context = context;
		mQLAsyncImage = new QLAsyncImage(m_context);
		LayoutInflater.from(context).inflate(R.layout.recommand_new_music, this, true);
		imglogo = (SimpleDraweeView) findViewById(R.id.imglogo);
		imgmore = (ImageView) findViewById(R.id.imgmore);	
		imgmore.setOnClickListener(moreClick);
		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
		txtfavcount = (TextView) findViewById(R.id.txtfavcount);
		relcon = (RelativeLayout) this.findViewById(R.id.relcon);
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);
	}
	/**
	 * Hides the divider under the row.
	 */
	public void invisibleLine(){
		this.findViewById(R.id.bottom_line).setVisibility(View.GONE);
	}
	
	/**
	 * Fills the text, the playing highlight, the badges and the cover. The highlight is applied
	 * only when playingRes equals the song's resId and is never cleared here, so a reused row
	 * needs fresh to reset its colours. The HQ badge shows when hasHQ is "1" and the pay badge
	 * when isPaySong is true; both are only ever made visible here, never hidden. The cover loads
	 * only when albumPic is non-empty.
	 */
	public void SetData(MySong m_song, int index,long playingRes) {
		song = m_song;
		m_currentindex = index;
		if (song != null) {
			txtsong.setText(song.song_name);
			txtsinger.setText(song.singer_name);
		}
		if(playingRes==m_song.resId){
			music_playingicon.setVisibility(View.GONE);
			music_playingicon.setMovieResource(R.drawable.playing_red_gif);
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));
		}
		if (m_song.hasHQ.equals("1")) {
			findViewById(R.id.is_hq_img).setVisibility(View.VISIBLE);
		}
		if (m_song.isPaySong()) {
			findViewById(R.id.is_pay_img).setVisibility(View.VISIBLE);
		}
		if(song.albumPic!=null&&!song.albumPic.equals(""))
		{
			imglogo.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(song.albumPic)));
		}
	}
	/**
	 * Sets colours for both cases, unlike SetData. For example, with playingRes 42 and resId 42
	 * both texts turn selectColor. With any other id, the title gets unselectColor and the singer
	 * gets unselectColorName.
	 */
	public void fresh(MySong m_song,long playingRes){
		if(playingRes==m_song.resId){
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));
		}else{
			txtsong.setTextColor(getResources().getColor(unselectColor));
			txtsinger.setTextColor(getResources().getColor(unselectColorName));
		}
	}
	SimpleDraweeView imglogo;
	TextView txtsong, txtsinger, txtfavcount;
	Activity m_context;
	RelativeLayout relcon;
	QLAsyncImage mQLAsyncImage;
	public ImageView imgmore;
	private GifView music_playingicon;
	/**
	 * Copies the bound song into a PlayModel marked as not playing with musicType 0, and maps
	 * hasBuySong to isCanListen.
	 */
	View.OnClickListener moreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (song != null) {
				PlayModel playModel = new PlayModel();
				playModel.resID = song.resId;
				playModel.parentId = song.parentId;
				playModel.type = song.resType;
				playModel.contentId = song.contentId;
				playModel.musicName = song.song_name;
				playModel.songerName = song.singer_name;
				// Uses the first entry of m_qqlist as the play URL, or an empty string when the
				// list is empty.
				playModel.musicUrl = song.m_qqlist.size() > 0 ? song.m_qqlist
						.get(0).url : "";
				playModel.musicType = 0;
				playModel.isPlaying = false;
				playModel.jsonRes = song.toJSON(null).toString();
				playModel.trackId = song.trackId;
				playModel.listenPrice = song.listenPrice;
				playModel.vipListenFree = song.vipListenFree;
				playModel.trackPrice = song.trackPrice;
				playModel.buzzPrice = song.buzzPrice;
				playModel.isCanListen = song.hasBuySong;
				playModel.buzzMdmcId = song.buzzMdmcId;
				// The global source label is set before the menu opens, so the menu and anything
				// it starts see this row's origin; the analytics event then records the current
				// column name.
				Constants.commefrom="新歌推荐";
				PlayListMenuUtil.showOnlineListMenu(m_context, playModel, song, PlayListMenuUtil.getOnlineListMenuData(playModel));
				MobclickAgent.onEvent(m_context, "activity_source_more", Constants.um_column_name);
				Log.d("MobclickAgent.onEvent", "activity_source_more "+"onClick " + Constants.um_column_name);
			}
		}

	};

}
