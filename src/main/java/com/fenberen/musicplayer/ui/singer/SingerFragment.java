/*
 * Builds the singer screen for one region: it reads the "country" argument, sets the title bar
 * text from it, and returns a new SingerView for that country as the fragment's content.
 */
package com.fenberen.musicplayer.ui.singer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;

public class SingerFragment extends BaseFragment implements View.OnClickListener {

    private View root;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titlebar) {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null for a fragment created without arguments, so callers must supply
        // a bundle holding "country"; "1", "2" and any other value, null included, each select one
        // of three titles.
        String country = getArguments().getString("country");
        if(getTitleBar()!=null){
            if("1".equals(country)){
                getTitleBar().setTitle("华语歌手");
            }else if("2".equals(country))
                getTitleBar().setTitle("日韩歌手");
            else{
                getTitleBar().setTitle("欧美歌手");
            }
        }
        root = new SingerView(getActivity(), country);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
