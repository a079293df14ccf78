/*
 * Builds the two-tab ringtone page opened from the my-ring screen. createView reads five string
 * arguments, sets the main and tab titles, and pairs a Lib_RingRecommand tab with a
 * Lib_LocalRingSetting tab whose ring type comes from pagetype. On destroy it refreshes
 * MyRingFragment's titles and stops playback in both tabs.
 */
package com.fenberen.musicplayer.ui.ring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.ui.BaseFragement_TwoTittelBar;

public class RingSettingFragment extends BaseFragement_TwoTittelBar implements View.OnClickListener, OnHttpPostListener
{
    
    String cacheKey ="";
    String tittle_main="";
    String tittle_one="";
    String radioId="";
    String pagetype="";
    
    Lib_LocalRingSetting liv=null;
    Lib_RingRecommand view= null;
    
    
    /**
     * Values for the pagetype argument, compared with equals in createView; callers pass them
     * through runToPage.
     */
    public static final String PAGE_MSG="msg";
    public static final String PAGE_CALL="call";
    public static final String PAGE_ALARM="alarm";

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v =   inflater.inflate(R.layout.two_part_base_ll, container, false);
        initViews(v);
        // getArguments must be non-null here, so the fragment needs a Bundle holding these keys,
        // as runToPage supplies.
        cacheKey=getArguments().getString("cachekey");
        tittle_main=getArguments().getString("tittle_main");
        tittle_one=getArguments().getString("tittle_one");
        radioId=getArguments().getString("radioId");
        pagetype=getArguments().getString("pagetype");
        
        System.out.println(pagetype+cacheKey+tittle_main+tittle_one+radioId);
        getTitleBar().setTitle(tittle_main);
        setTittleOne("热门推荐");
        setTittleTwo(tittle_one);
        view = new Lib_RingRecommand(getActivity(), cacheKey,radioId,pagetype);
        // ring type: 1 = call, 2 = notification, 4 = alarm
        if (pagetype.equals(PAGE_CALL)){
           liv = new Lib_LocalRingSetting(getActivity(), 1);
        }else if(pagetype.equals(PAGE_MSG)){
           liv = new Lib_LocalRingSetting(getActivity(), 2);
        }else if(pagetype.equals(PAGE_ALARM)){
            liv = new Lib_LocalRingSetting(getActivity(), 4);
        }
        relateView(view, liv);
        setSelect(0);
        return v;
    }

    @Override
    public void onHttpRespondContent(int what, int httpResponseId, String respondContent)
    {

    }

    @Override
    public void onException(int what, Exception exception)
    {

    }

    @Override
    public void onClick(View v)
    {
    }
    @Override
    public void onDestroy()
    {
        // Refreshes the my-ring titles first, so the screen underneath shows any ringtone just
        // chosen; this relies on MyRingFragment's static views being set.
        MyRingFragment.setRingText();
        // Stops playback in each tab and clears its callback before super.onDestroy runs.
        liv.getmStopMusicCallBack().stopMusic();
        liv.setmStopMusicCallBack(null);
        
        view.getmStopMusicCallBack().stopMusic();
        view.setmStopMusicCallBack(null);
        super.onDestroy();
    }
}
