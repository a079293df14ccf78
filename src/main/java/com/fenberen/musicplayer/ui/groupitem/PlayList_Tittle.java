/*
 * A header view for a playlist page that inflates playlist_tittle, shows a cover image and
 * forwards taps on its previous and next arrows to a ViewPageCallBack supplied by the host. The
 * cover URL is passed through PlayUtil.getFreeFlowDownUrl before being loaded into the
 * SimpleDraweeView. The two constructors differ only in the model they read the image from and in
 * which fields they keep.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.util.PlayUtil;

public class PlayList_Tittle extends RelativeLayout {
	private TextView playlist_like_tv;
	private Activity mContext;
	private ViewPageCallBack viewPageCallBack;
	private long id;
	private SimpleDraweeView playlist_ablum_img;
	private ImageView playlist_pre_img;
	private ImageView playlist_next_img;
	
	private CallBackLoadBg mCallBackLoadBg;
	/**
	 * Single-song variant: keeps the song's resid in id. The cover is set only when pic_url is
	 * present, so otherwise the layout's default image stays.
	 */
	public PlayList_Tittle(final Activity context,SongForm song,CallBackLoadBg callBack,ViewPageCallBack mViewPageCallBack) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.playlist_tittle, this);
		System.out.println("mViewPageCallBack=="+mViewPageCallBack);
		viewPageCallBack= mViewPageCallBack;
		id = song.resid;
		playlist_ablum_img = (SimpleDraweeView) findViewById(R.id.playlist_ablum_img);
		playlist_pre_img = (ImageView) findViewById(R.id.playlist_pre_img);
		playlist_next_img = (ImageView) findViewById(R.id.playlist_next_img);

		if(song != null && song.pic_url != null)
	        playlist_ablum_img.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(song.pic_url)));
		// A null callback turns the tap into a no-op instead of a crash.
		playlist_pre_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("playlist_pre_img==="+viewPageCallBack);
				if(viewPageCallBack != null)viewPageCallBack.pre();
			}
		});
		
		playlist_next_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("playlist_next_img==="+viewPageCallBack);
				if(viewPageCallBack != null) { 
					if (viewPageCallBack!=null)
						viewPageCallBack.next();
				}
			}
		});
	}
	
	/**
	 * Topic variant: keeps the CallBackLoadBg in mCallBackLoadBg and takes the cover from
	 * getImgUrl.
	 */
	public PlayList_Tittle(final Activity context,TopicControlList song,CallBackLoadBg callBack,ViewPageCallBack mViewPageCallBack) {
		super(context);
		mContext = context;
		viewPageCallBack = mViewPageCallBack;
		LayoutInflater.from(context).inflate(R.layout.playlist_tittle, this);
		mCallBackLoadBg = callBack;
		playlist_ablum_img = (SimpleDraweeView) findViewById(R.id.playlist_ablum_img);
		playlist_pre_img = (ImageView) findViewById(R.id.playlist_pre_img);
		playlist_next_img = (ImageView) findViewById(R.id.playlist_next_img);
		if(song != null && song.getImgUrl() != null)
        playlist_ablum_img.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(song.getImgUrl())));
		// These listeners call viewPageCallBack directly, so this constructor expects a non-null
		// callback.
		playlist_pre_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPageCallBack.pre();
			}
		});
		
		playlist_next_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPageCallBack.next();
			}
		});
	}
	
	//把bitmap传上去
	public interface CallBackLoadBg
	{
		void refreshBg(Bitmap bm, long assid);
	}
	/**
	 * Paging hooks implemented by the host; next and pre are only triggered by the header's arrow
	 * taps.
	 */
	public interface ViewPageCallBack
	{
		void next();
		void pre();
	}
	
}
