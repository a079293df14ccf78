/*
 * Row view for a song in the playing list. SetData fills the song and singer text, colors both in
 * the select color when the row's song equals the one playing, and shows a pay label for paid
 * songs. fresh recolors the row against a given song, and setIsPlayList reveals a delete icon
 * whose click passes the row's song to the supplied callback.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.PlayModel;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.ui.PlayingInListFragment;

public class Ctrl_PlayingInListMusics extends RelativeLayout {
	public PlayModel song;
	/**
	 * Index received by SetData; it is stored but not used for display.
	 */
	public int m_currentindex = 0;
	Activity m_context;
	/**
	 * These hold color resource IDs, which getResources().getColor turns into color values when
	 * they are applied.
	 */
	int selectColor = R.color.ring_select_red;
	int unselectColor = R.color.v6_deep_color;
	int unselectColorName = R.color.v6_gray_color;
	TextView txtsong;
	TextView txtsinger;
    TextView paysong_tv;
	private ImageView imgdelete;
    private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;
    RelativeLayout relcon;
	public Ctrl_PlayingInListMusics(Activity context) {
		super(context);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.playinlist_musicitem_ll, this, true);
		imgdelete = (ImageView) findViewById(R.id.imgdelete);
		txtsong = (TextView) findViewById(R.id.txtsong);
		txtsinger = (TextView) findViewById(R.id.txtsinger);
         paysong_tv = (TextView) findViewById(R.id.paysong_tv);
        relcon = (RelativeLayout) findViewById(R.id.relcon);
        imgdelete.setOnClickListener(delClick);
		
	}
	/**
	 * Does nothing until setIsPlayList has supplied a callback; it then passes whatever song
	 * SetData last stored, which may be null.
	 */
	View.OnClickListener delClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCallBackFreshPlayList != null) {
                mCallBackFreshPlayList.callBacks(song);
            }

        }
    };
    public void setIsPlayList(PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList){
        imgdelete.setVisibility(VISIBLE);
        this.mCallBackFreshPlayList = mCallBackFreshPlayList;
    }
	/**
	 * Text is set only for non-null fields. SetData only applies the highlight, and switching the
	 * colors back is left to fresh.
	 */
	public void SetData(PlayModel m_song, int index,PlayModel playing) {
		song = m_song;
		m_currentindex = index;
		if(song!=null){
		if (song.musicName != null) {
			txtsong.setText(song.musicName);
		}
		if (song.songerName != null) {
			txtsinger.setText(song.songerName);
		}
		
		if(playing!=null&&m_song!=null){
			if(playing.equals(m_song)){
				txtsong.setTextColor(getResources().getColor(selectColor));
				txtsinger.setTextColor(getResources().getColor(selectColor));
			}
		}
        // The pay label is shown only for paid songs.
        if(m_song.isListenPay()){
            paysong_tv.setVisibility(VISIBLE);
        } else {
            paysong_tv.setVisibility(GONE);
        }

	}
	}

	public void fresh(PlayModel m_song) {
		System.out.println("fresh===============================");
		if (song.equals(m_song))
		{
			System.out.println(song.equals(m_song));
		}
		// A match and a mismatch both set colors, so fresh can also clear an old highlight, and
		// unselected rows color the singer differently from the song name; SetData must have set
		// song first.
		if (song.equals(m_song)) {
			txtsong.setTextColor(getResources().getColor(selectColor));
			txtsinger.setTextColor(getResources().getColor(selectColor));
		} else {
			txtsong.setTextColor(getResources().getColor(unselectColor));
			txtsinger.setTextColor(getResources().getColor(unselectColorName));
		}

	}
}
