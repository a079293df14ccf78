/*
 * An online song row that shows name, singer and favourite count, with a favourite toggle, a
 * more-menu button and a delete button used in play-list mode. SetData binds a MySong. A favourite
 * click sends an add or remove request chosen by song.isFavOnline, and its result handler updates
 * the icon and count only if the row still shows the same song; otherwise it only updates the flag
 * on the song that was clicked. setIsPlayList swaps the more button for the delete button and
 * stores the callback that delete clicks notify with the song's resId.
 */
package com.fenberen.musicplayer.ui.groupitem;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.PlayingInListFragment;
import com.fenberen.musicplayer.util.PlayListMenuUtil;

public class Ctrl_CommanMusics extends RelativeLayout{
   /**
    * The listener fields used below are instance initializers, which Java runs before this
    * constructor body, so favClick, moreClick and delClick are already set here.
    */
   public Ctrl_CommanMusics(Activity context) {
		super(context);

		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.musicitem_ll, this, true);
		imglogo = (ImageView)findViewById(R.id.imglogo);
		imgdelete = (ImageView)findViewById(R.id.imgdelete);
		imglogo.setOnClickListener(favClick);
		imgmore = (ImageView)findViewById(R.id.imgmore);
		imgmore.setOnClickListener(moreClick);
		txtsong = (TextView)findViewById(R.id.txtsong);
		txtsinger = (TextView)findViewById(R.id.txtsinger);
		txtfavcount = (TextView)findViewById(R.id.txtfavcount);
		relcon = (RelativeLayout)findViewById(R.id.relcon);
		imgdelete.setOnClickListener(delClick);
	}
	/**
	 * Stays null until setIsPlayList is called; until then, delete clicks do nothing.
	 */
	private PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList;
	Activity m_context;
	public MySong song;
	TextView txtsong;
	TextView txtsinger;
	TextView txtfavcount;
	RelativeLayout relcon;
	private ImageView imgdelete;
	/**
	 * Mirrors song.isFavOnline for callers; it is kept in step by SetData and SetFavImageStatus.
	 */
	public boolean favstatus = false;
	ImageView imglogo;
	public ImageView imgmore;
	public int m_currentindex = 0;
	/**
	 * Switches the row into play-list mode. The more button is hidden, the delete button is shown,
	 * and deletes are reported through the given callback.
	 */
	public void setIsPlayList(PlayingInListFragment.CallBackFreshPlayList mCallBackFreshPlayList){
		imgmore.setVisibility(View.GONE);
		imgdelete.setVisibility(View.VISIBLE);
		this.mCallBackFreshPlayList= mCallBackFreshPlayList;
	}
	/**
	 * 删除
	 */
	OnClickListener delClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCallBackFreshPlayList != null) {
				// Passes only the song's resId. A song must be bound, since song is dereferenced
				// without a check.
				mCallBackFreshPlayList.callBack(song.resId);
			} 
			
		}
	};

	/**
	 * Only musicType 0 is queued for download; any other type gets a toast. The artist is copied
	 * only when it is non-empty, so an empty name leaves the DownloadInfo default.
	 */
	private void download(PlayModel playModel){
		if(playModel == null){
			AppUtils.showToast(getContext(), "暂无歌曲，去在线音乐找找");
			return;
		}
		if(playModel.musicType == 0){
			DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.musicName = playModel.musicName;
			if(!TextUtils.isEmpty(playModel.songerName)){
				downloadInfo.artist = playModel.songerName;
			}
			downloadInfo.resID = playModel.resID;
			downloadInfo.downloadUrl = playModel.downloadUrl;
			downloadInfo.parentId = playModel.parentId;
			DownloadManager.getInstance().download(getContext(), downloadInfo);
		}else{
			AppUtils.showToast(getContext(), "本地歌曲无需下载");
		}
		
	}
	OnClickListener favClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(song != null){
				long songId = song.resId;
				// Keeps a handle on the song clicked, because SetData can rebind this row to
				// another song before the request returns.
				final MySong favSong = song;
				// The bound song's resType is set to 5 before either request is sent.
				song.resType = 5;
				if(!song.isFavOnline){
					FavoriteManager.getInstance(m_context).favoriteOnline(song,  new ServiceResultHandler(Looper.getMainLooper()) {
						@Override
						public void onStart() {
						}
						@Override
						public void onSuccessed(String resultCode,
								String resultMsg, Object resultObj) {
							// Reference comparison: the icon and count change only if this row
							// still shows the clicked song. Otherwise only that song object's flag
							// is updated, so its own row shows the new state when it is bound
							// again.
							if(song == favSong){
								SetFavImageStatus(true);
							}else{
								favSong.isFavOnline = true;
							}
							AppUtils.showToast(m_context, resultMsg);
						}
						@Override
						public void onError(String resultCode, String resultMsg,
								Object resultObj) {
							AppUtils.showToast(m_context, resultMsg);
						}
					});
				}else{
					FavoriteManager.getInstance(m_context).delOnlineFavourite(song,  new ServiceResultHandler(Looper.getMainLooper()){
						@Override
						public void onStart() {

						}
						@Override
						public void onSuccessed(String resultCode, String resultMsg, Object resultObj) {
							if(song == favSong){
								SetFavImageStatus(false);
							}else{
								favSong.isFavOnline = false;
							}
							AppUtils.showToast(m_context, resultMsg);
						}
						@Override
						public void onError(String resultCode, String resultMsg, Object resultObj) {
							AppUtils.showToast(m_context, resultMsg);
						}
					});
				}
			}
		}
	};
	OnClickListener moreClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(song != null){
				PlayModel playModel = new PlayModel();
				playModel.resID = song.resId;
				playModel.parentId = song.parentId;
				playModel.type = song.resType;
				playModel.musicName = song.song_name;
				playModel.songerName = song.singer_name;
				// Uses the first entry's url, or an empty string when m_qqlist is empty. m_qqlist
				// itself must not be null.
				playModel.musicUrl = song.m_qqlist.size()>0?song.m_qqlist.get(0).url:"";
				playModel.musicType = 0;
				playModel.isPlaying = false;
				playModel.jsonRes = song.toJSON(null).toString();
				PlayListMenuUtil.showOnlineListMenu(m_context, playModel,song,PlayListMenuUtil.getOnlineListMenuData(playModel));
			}
		}
	};
	
	/**
	 * Updates the icon, favstatus and the bound song's flag, and shifts the displayed count by
	 * one. A count of 5 becomes 6 when favourited and 4 when removed. A count of 0 stays 0 on
	 * removal because of the sfavcount > 0 guard. The count text must parse as an integer, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	public void SetFavImageStatus(boolean isfav)
	{
		int sfavcount = Integer.valueOf( txtfavcount.getText().toString()).intValue();
		if(isfav)
		{
			imglogo.setImageResource(R.drawable.icon_zf_gedan_fav2);
			favstatus = true;
			if(song != null){
				song.isFavOnline = true;
			}
			txtfavcount.setText(String.valueOf(sfavcount+1));
			String s = txtfavcount.getText().toString();
			int l = Integer.valueOf( s).intValue();
		}
		else
		{
			imglogo.setImageResource(R.drawable.icon_zf_fav);
			if(song != null){
				song.isFavOnline = false;
			}
			favstatus = false;
			if(sfavcount>0){
				txtfavcount.setText(String.valueOf(sfavcount-1));
			}
			
			String s = txtfavcount.getText().toString();
			int l = Integer.valueOf( s).intValue();
		}
	}
	/**
	 * A null song leaves every view showing its previous values. Null names skip only their own
	 * label, while the favourite count is always written for a non-null song.
	 */
	public void SetData(MySong m_song,int index)
	{
		song = m_song;
		m_currentindex = index;
		if(song != null)
		{
			favstatus = song.isFavOnline;
			imglogo.setImageResource(song.isFavOnline ? R.drawable.icon_zf_gedan_fav2 : R.drawable.icon_zf_fav);
			if(song.song_name!=null)
				txtsong.setText(song.song_name);
			if(song.singer_name!=null)
				txtsinger.setText(song.singer_name);
				txtfavcount.setText(String.valueOf(song.favorite_count));			
		}
	}
	
}
