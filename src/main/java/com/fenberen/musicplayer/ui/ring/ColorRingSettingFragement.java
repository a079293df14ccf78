/*
 * Builds a two-tab screen whose pages are created in createView and torn down in onDestroy, where
 * playback from each page is stopped.
 */
package com.fenberen.musicplayer.ui.ring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.ui.BaseFragement_TwoTittelBar;

public class ColorRingSettingFragement extends BaseFragement_TwoTittelBar
		implements View.OnClickListener, OnHttpPostListener {

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.two_part_base_ll, container,
				false);
		initViews(view);
		getTitleBar().setTitle("彩铃设置");
		setTittleOne("热门推荐");
		setTittleTwo("彩铃管理");
		// Both pages are built with the hosting activity and linked to the two tabs by relateView;
		// setSelect(0) then opens the first tab.
		recommendedColorring = new Lib_RecommandColorring(getActivity());
		colorringManage = new Lib_ColorringManage(getActivity());
		relateView(recommendedColorring, colorringManage);
		setSelect(0);
		return view;
	}

	@Override
	public void onHttpRespondContent(int what, int responseCode, String content) {

	}

	@Override
	public void onException(int what, Exception e) {

	}

	@Override
	public void onClick(View v) {

		
	}

	/**
	 * Assigned only in createView, so onDestroy relies on createView having run first.
	 */
	Lib_RecommandColorring recommendedColorring;
	Lib_ColorringManage colorringManage;

	@Override
	public void onDestroy() {
		// Each page's stop callback is invoked and then set to null, so playback ends before
		// super.onDestroy runs.
		recommendedColorring.getmStopMusicCallBack().stopMusic();
		recommendedColorring.setmStopMusicCallBack(null);
		colorringManage.getmStopMusicCallBack().stopMusic();
		colorringManage.setmStopMusicCallBack(null);
		super.onDestroy();
	}
}
