/*
 * Shows two recommended MV cards and, on tap, starts VideoPlayerActivity for the tapped MV. A
 * card's views are filled only when a new view is inflated, and a recycled view is returned as it
 * is. A tap reads the MVInfo from the view's tag, logs an analytics event and calls PlayMv. PlayMv
 * pauses music through MusicPlayManager, collects one URL per file type into a Bundle and launches
 * the player from the hosting activity.
 */
package com.fenberen.musicplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.MVFileModel;
import com.fenberen.musicplayer.model.MVInfo;
import com.fenberen.musicplayer.mv.VideoPlayerActivity;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.PlayUtil;

import java.util.List;

public class Adapter_RecommendMv extends BaseAdapter {

	private Activity mContext;
	List<MVInfo> recommendmvs;

	public Adapter_RecommendMv(Activity context, List<MVInfo> m_recommendmvs) {
		this.mContext = context;
		recommendmvs = m_recommendmvs;
	}

	public int getCount() {
		// The count is fixed at two, so the list must hold at least two entries or getView's
		// get(position) throws.
		return 2;
	}
	public Object getItem(int position) {
		return recommendmvs.get(position); 
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			final MVInfo recommendmv = recommendmvs.get(position);

			convertView = LayoutInflater.from(mContext).inflate(R.layout.musiclibrary_ctrl_recommendmv, null);
			SimpleDraweeView imglogo = (SimpleDraweeView) convertView.findViewById(R.id.imglogo);
			TextView txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
			TextView mv_singer = (TextView) convertView.findViewById(R.id.mv_singer);
			LinearLayout lincon = (LinearLayout) convertView.findViewById(R.id.lincon);
			
			// The item rides on the clickable view's tag and is read back in onClick, which skips
			// PlayMv when the tag is null.
			lincon.setTag(recommendmv);
			lincon.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					MVInfo mv = (MVInfo) v.getTag();
					if(mv != null){
						// Analytics errors are caught and printed, so a failed event never stops
						// playback.
						try{
							CountlyAgent.onEvent(mContext, "activity_list_re", position + "_" + mv.getSongName());
						}catch(Exception e){
							e.printStackTrace();
						}
						PlayMv(mv);						
					}
				}
			});
			android.view.ViewGroup.LayoutParams para;
			para = imglogo.getLayoutParams();
			// Sizes come from half the screen width using integer math: on a 1080 px screen w is
			// 540, the height is 540 / 3 * 2 - 25 = 335 and the width is 525.
			int w = mContext.getResources().getDisplayMetrics().widthPixels / 2;
			para.height = w / 3 * 2 - 25;
			para.width = w - 15;
			imglogo.setLayoutParams(para);
			String picurl = recommendmv.getSinger_picture();
			System.out.println("picurl:"+picurl);
			
			imglogo.setImageURI(android.net.Uri.parse(PlayUtil.getFreeFlowDownUrl(picurl)));
			txt_desc.setText(recommendmv.getSongName());
			mv_singer.setText(recommendmv.getSingerName());
		}
		return convertView;
	}
	
	void PlayMv(MVInfo mv){
		if(mv.fileList != null && mv.fileList.size() > 0){
			MVFileModel urllist = mv.fileList.get(0);
			if(urllist != null){
				//用于暂停音乐播放  
	    		MusicPlayManager.getInstance(mContext).pause();
				Intent intent = new Intent(mContext, VideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mvName", mv.getSongName());
				bundle.putString("mvSinger", mv.getSingerName());
				// The isAddFlags marker is copied into the player's extras only when the hosting
				// activity's own intent carries it.
				if(mContext.getIntent() != null && mContext.getIntent().hasExtra("isAddFlags")){
					bundle.putString("isAddFlags", "");
				}
				String mvPath_h = "";
				String mvPath_s = "";
				String mvPath_n = "";
				// Each file's type must be non-null; types 4, 5 and 6 fill the n, h and s paths,
				// and a later entry of the same type overwrites an earlier one.
				for(int i = 0;i < mv.fileList.size();i ++){
					MVFileModel u = mv.fileList.get(i);
					if(u.type.equals("4"))
						mvPath_n = u.fileUrl;
					if(u.type.equals("5"))
						mvPath_h = u.fileUrl;
					if(u.type.equals("6"))
						mvPath_s = u.fileUrl;
				}
				
				// Any path that is still empty falls back to the first file's URL, so a list
				// holding a single type 5 file sends that URL as all three paths.
				if(mvPath_n.equals(""))
					mvPath_n = urllist.fileUrl;
				if(mvPath_s.equals(""))
					mvPath_s = urllist.fileUrl;
				if(mvPath_h.equals(""))
					mvPath_h = urllist.fileUrl;
				
				
				// mvPath carries the h path as the player's default source.
				bundle.putString("mvPath", mvPath_h);
				bundle.putString("mvPath_h", mvPath_h);
				bundle.putString("mvPath_s", mvPath_s);
				bundle.putString("mvPath_n", mvPath_n);

				intent.putExtras(bundle);
				mContext.startActivity(intent);
				
			}else{
				AppUtils.showToast(mContext, "无法播放该资源！");
			}		
		}else{
			AppUtils.showToast(mContext, "无法播放该资源！");
		}
	}
}
