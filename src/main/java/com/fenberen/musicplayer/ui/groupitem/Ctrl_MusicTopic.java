/*
 * Topic tile view: it inflates its layout, half-dims an overlay background, and shows the logo
 * image, listen count and description that are passed to SetData.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.PlayUtil;

public class Ctrl_MusicTopic extends LinearLayout {
    SimpleDraweeView imglogo;
    TextView txtlistencount;
    TextView txt_desc;
    QLAsyncImage mQLAsyncImage;
    public FrameLayout framablbum;

    public Ctrl_MusicTopic(Activity context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_topic , this, true);
        mQLAsyncImage = new QLAsyncImage(context);
        imglogo = (SimpleDraweeView)findViewById(R.id.imglogo);
        txtlistencount = (TextView)findViewById(R.id.txtlistencount);
        txt_desc = (TextView)findViewById(R.id.txt_desc);
        framablbum = (FrameLayout)findViewById(R.id.framablbum);
        RelativeLayout linope = (RelativeLayout) findViewById(R.id.linope);
        // Drawable alpha runs from 0 to 255, so 128 draws the linope background at about half
        // opacity over the tile.
        linope.getBackground().setAlpha(128);
    }

    public void SetData(String logourl,String listencount,String desc){
        // The logo URL is rewritten by PlayUtil.getFreeFlowDownUrl before it is parsed, and
        // SimpleDraweeView then loads the resulting Uri by itself.
        imglogo.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(logourl)));
        txtlistencount.setText(listencount);
        txt_desc.setText(desc);
    }
}
