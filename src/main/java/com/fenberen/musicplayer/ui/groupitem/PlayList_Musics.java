/*
 * A playlist song row. SetData binds a MySong and highlights it when its resId equals the current
 * song's ID, and fresh recolours the row when the current song changes. Tapping the more icon
 * opens the online list menu for the song and logs an analytics event. setIsPlayList swaps the
 * more icon for a delete icon, whose tap reports the song's resId to the playlist callback.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.PlayingInListFragment;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

/**
 *播放列表歌曲的 Item View
 * 
 */
public class PlayList_Musics extends RelativeLayout {
	private Activity m_context;
	private ImageView imglogo, is_pay_img, imgdelete;
	public ImageView imgmore;
	private TextView txtsong, txtsinger;
	public MySong song;
	private RelativeLayout relcon;
	public boolean favstatus = false;
	public int m_currentindex = 0;
	private GifView music_playingicon;
	int selectColor = R.color.ring_select_red;
	private TextView txtfavcount;
	/**
	 * Delete taps do nothing until setIsPlayList supplies a callback. song must be bound, because
	 * its resId is read.
	 */
	View.OnClickListener delClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCallBackFreshPlayList != null)
				mCallBackFreshPlayList.callBack(song.resId);

		}

	};

	/**
	 * Call this after construction; delClick uses the callback it stores.
	 */
	public void setIsPlayList(PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList) {
		this.imgmore.setVisibility(View.GONE);
		imgdelete.setVisibility(View.VISIBLE);
		this.mCallBackFreshPlayList = mCallBackFreshPlayList;
	}

	private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;

	public PlayList_Musics(Activity context) {
		super(context);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.musicitem_ll, this, true);
		imglogo = (ImageView) findViewById(R.id.imglogo);
		is_pay_img = (ImageView) findViewById(R.id.is_pay_img);
		imgdelete = (ImageView) findViewById(R.id.imgdelete);
		imgmore = (ImageView) findViewById(R.id.imgmore);
		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
		relcon = (RelativeLayout) findViewById(R.id.relcon);
		imgdelete.setOnClickListener(delClick);
		music_playingicon = (GifView) findViewById(R.id.music_playingicon);
		imgmore.setOnClickListener(moreClick);
	}

	int unselectColor = R.color.v6_deep_color;
	int unselectColorName = R.color.v6_gray_color;

	public void fresh(MySong song, long currentsongindex) {
		// currentsongindex is compared with song.resId, so it holds a song ID rather than a list
		// position. For example, a current ID of 42 highlights only the row whose song has resId
		// 42.
		if (currentsongindex == song.resId) {
			// 字体、设置高亮
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));
		} else {
			txtsong.setTextColor(getResources().getColor(unselectColor));
			txtsinger.setTextColor(getResources().getColor(unselectColorName));
		}
	}

	public void SetData(MySong song, int status, long currentsongindex) {
		this.song = song;
		// status is stored in the public m_currentindex field, separately from the highlight check
		// below.
		this.m_currentindex = status;

		// Texts are set only for non-null name fields. The checks after this block still
		// dereference song, so song must not be null.
		if (song != null) {
			if (song.song_name != null)
				txtsong.setText(song.song_name);

			if (song.singer_name != null)
				txtsinger.setText(song.singer_name);
		}
		// 播放
		if (currentsongindex == song.resId) {
			// 字体、设置高亮
			music_playingicon.setVisibility(View.GONE);
			music_playingicon.setMovieResource(R.drawable.playing_red_gif);
			// Only the matching row is recoloured here; fresh sets both the highlighted and the
			// normal colours.
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));
		}
		// hasHQ must be non-null. The HQ and pay icons are shown or hidden here for each song.
		if (song.hasHQ.equals("1")) {// 是否有高音质
			findViewById(R.id.is_hq_img).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.is_hq_img).setVisibility(View.GONE);
		}
		// 是否是包月
		if (song.isPaySong()) {
			// Both branches set visibility, so the monthly-subscription icon always reflects the
			// song bound now, even when the row is reused.
			findViewById(R.id.is_pay_img).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.is_pay_img).setVisibility(View.GONE);
		}
	}

	View.OnClickListener moreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (song != null) {
				// The PlayModel is built from the bound song at tap time and used both for the
				// menu and for its item list.
				PlayModel playModel = PlayUtil.convertSongToPlayModel(song);
				PlayListMenuUtil.showOnlineListMenu(m_context, playModel, song,
						PlayListMenuUtil.getOnlineListMenuData(playModel));
				// Reports the tap to Umeng analytics with the column name from Constants, and
				// writes the same event to logcat.
				MobclickAgent.onEvent(m_context, "activity_source_more", Constants.um_column_name);
				Log.d("MobclickAgent.onEvent", "activity_source_more onClick="+Constants.um_column_name);
			}
		}
	};
}
