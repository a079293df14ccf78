/*
 * Row view for one song of a paid album, showing a zero-padded track number beside the song name.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.musicplayer.R;

/**
 * 收费专辑单曲
 */
public class Ctrl_PayAlbumSong extends RelativeLayout{
    private TextView songname_tv,index_tv;

    public Ctrl_PayAlbumSong(Activity context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ctrl_payalbumsong, this, true);
        initView();
    }

    private void initView(){
        songname_tv = (TextView) findViewById(R.id.songname_tv);
        index_tv = (TextView) findViewById(R.id.index_tv);
    }

    /**
     * postion is zero-based and is shown plus one, padded to two digits below ten: 0 gives "01", 8
     * gives "09" and 9 gives "10".
     */
    public void setData(int postion,String songName){
        if(postion<9){
            songname_tv.setText(""+songName);
            index_tv.setText("0"+(postion+1));
        }else{
            songname_tv.setText(""+songName);
            index_tv.setText((postion+1)+"");
        }

    }
}
