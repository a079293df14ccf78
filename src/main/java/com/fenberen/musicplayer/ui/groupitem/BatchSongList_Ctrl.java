/*
 * A selectable song row for batch operations: it inflates its layout into itself and exposes a
 * checkbox with song and singer labels. Callers fill the labels through SetData, then read or set
 * the check state, or register a listener that reacts to each toggle.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.MySong;

public class BatchSongList_Ctrl extends RelativeLayout{
	public CheckBox rbtncheck;
	Activity m_context;
	TextView txtsong;
	TextView txtsinger;
	RelativeLayout relcon;
	public MySong song;
	public BatchSongList_Ctrl(Activity context) {
		super(context);
		m_context = context;
		// Inflating with this as the root and attachToRoot true puts the row's children inside
		// this view, so the findViewById calls below resolve against them.
		LayoutInflater.from(context).inflate(R.layout.songlistforbatch_ctrl_item, this, true);
		rbtncheck = (CheckBox)findViewById(R.id.rbcheck);
		txtsong = (TextView)findViewById(R.id.txtsong);
		txtsinger = (TextView)findViewById(R.id.txtsinger);
		relcon = (RelativeLayout)findViewById(R.id.relcon);
	}
	public boolean GetCheckStatus()
	{
		return rbtncheck.isChecked();
	}
	public void SetCheck(boolean ischeck)
	{
		rbtncheck.setChecked(ischeck);
	}
	public void SetCheckCliker(CompoundButton.OnCheckedChangeListener checkClicker)
	{
		rbtncheck.setOnCheckedChangeListener(checkClicker);
	}
	/**
	 * Only song and singer are shown; favcount is accepted but not displayed.
	 */
	public void SetData(String song,String singer,String favcount)
	{
		txtsong.setText(song);
		txtsinger.setText(singer);
	}
	
}
