/*
 * An album tile: it inflates its layout, then SetData loads a cover image into a Fresco
 * SimpleDraweeView and fills the listen-count and description labels. framablbum is public so
 * callers can reach that frame directly.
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

public class Ctrl_MusicAblums extends LinearLayout{
	Activity context;
	SimpleDraweeView imglogo;
	QLAsyncImage mQLAsyncImage;
	TextView txtlistencount;
	TextView txt_desc;
	public FrameLayout framablbum;
	public Ctrl_MusicAblums(Activity context ) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_ablums,this,true);
		mQLAsyncImage = new QLAsyncImage(context);
		imglogo = (SimpleDraweeView) findViewById(R.id.imglogo);
		txtlistencount = (TextView) findViewById(R.id.txtlistencount);
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		framablbum = (FrameLayout)findViewById(R.id.framablbum);

		RelativeLayout linope = (RelativeLayout)findViewById(R.id.linope);
		// Drawable alpha runs from 0 to 255, so 128 makes the overlay background about half
		// transparent.
		linope.getBackground().setAlpha(128);
	}
	public void SetData(String logourl,String listencount,String desc)
	{
		// The cover URL is first rewritten by PlayUtil.getFreeFlowDownUrl, then parsed into a Uri
		// for the drawee to load.
		imglogo.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(logourl)));
		txtlistencount.setText(listencount);
		txt_desc.setText(desc);
	}
}
