/*
 * A list adapter for song rows whose items may be MusicInfo, PlayModel or Ring objects, each drawn
 * with title, singer and a playing marker, plus an MV icon for the last two. setLoading swaps in a
 * one-item placeholder list and turns rows into a progress view; setData installs real data and
 * clears the loading state. getView tags progress rows with LOADING so a recycled progress view is
 * never rebound as a song row, and compares each item with the manager's current play model to
 * show the marker. The more icon's click handler finds its row through the ViewHolder kept as the
 * icon's tag.
 */
package com.fenberen.musicplayer.ui.my.localmusic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListAdapter extends BaseAdapter {
	public interface OnMenuListener {
		public final static int CLOSE=101;
		public void show(Object item, Handler handler);
	}
	/**
	 * An Integer tag on progress views, told apart from the ViewHolder tag that song rows carry.
	 */
	private static final int LOADING=-110;
	private List<Object> data=new ArrayList<Object>();
	private Context context;
	private OnMenuListener listener;
	public MusicListAdapter(Context context){
		this.context=context;
	}
	
	private boolean isLoading = false;
	/**
	 * The dummy item only makes getCount return 1, so a single progress row shows.
	 */
	public void setLoading(){
		data=new ArrayList<Object>();
		data.add(1);
		isLoading = true;
		notifyDataSetChanged();
	}
	/**
	 * Only sets the flag without notifying, so it takes effect at the next redraw.
	 */
	public void isShowLoading(boolean isShowloadingMes) {
		isLoading = isShowloadingMes;
	}
	/**
	 * A null list is allowed and gives a count of 0 through getCount.
	 */
	public void setData(@SuppressWarnings("rawtypes") List data){
		try {
			this.data=data;
	        isLoading = false;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		return data==null?0:data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Progress rows are inflated fresh each time and never reuse convertView.
		if (isLoading) {
			convertView=LayoutInflater.from(context).inflate(R.layout.song_comment_item_progress, null);
			convertView.setTag(LOADING);
		} else {
			// This local shadows the field: it is true when the recycled view was a progress row,
			// which forces a new song row to be inflated.
			boolean isLoading=false;
			if (convertView!=null){
				Object object=convertView.getTag();
				if (object instanceof Integer && ((Integer) object).intValue() == LOADING)
					isLoading=true;
			}
			
			Object obj=data.get(position);
			ViewHolder viewHolder;
			if (convertView == null || isLoading) {
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.local_music_item, null);
				initViews(obj,convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder=(ViewHolder)convertView.getTag();
			}
			PlayModel pm = MusicPlayManager.getInstance(context).getPlayModel();
			Flag flag=null;
			if (obj instanceof MusicInfo){
				final MusicInfo songLocal=(MusicInfo) obj;
				// A MusicInfo counts as playing when its path equals the current play model's
				// musicUrl.
				if (pm!=null && pm.musicUrl!=null&& pm.musicUrl.equals(songLocal.path))
					viewHolder.playingView.setVisibility(View.VISIBLE);
				else
					viewHolder.playingView.setVisibility(View.INVISIBLE);
				viewHolder.song.setText(songLocal.musicName);
				viewHolder.singer.setText(songLocal.artist);
			} else if (obj instanceof PlayModel){
				final PlayModel songLocal=(PlayModel) obj;
				if (songLocal.equals(pm))
					viewHolder.playingView.setVisibility(View.VISIBLE);
				else
					viewHolder.playingView.setVisibility(View.INVISIBLE);
				// The flag string is JSON; a parse error is only printed, so the row still draws,
				// using a fresh Flag.
				if(!TextUtils.isEmpty(songLocal.flag)){
					try {
						flag = new Flag();
						JSONObject json = new JSONObject(songLocal.flag);
						flag.fromJSON(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(flag != null){
					if(flag.mvFlag == 1){
						viewHolder.mvIcon.setVisibility(View.VISIBLE);
					}else{
						viewHolder.mvIcon.setVisibility(View.GONE);
					}
				}else{
					viewHolder.mvIcon.setVisibility(View.GONE);
				}
				viewHolder.song.setText(songLocal.musicName);
				viewHolder.singer.setText(songLocal.songerName);
			}else if(obj instanceof Ring){
				final Ring songLocal=(Ring)obj;
				// Ring rows match on resource id, and an id of 0 or less never shows the marker.
				if (pm!=null && pm.resID > 0 && pm.resID == songLocal.resId)
					viewHolder.playingView.setVisibility(View.VISIBLE);
				else
					viewHolder.playingView.setVisibility(View.INVISIBLE);
				flag=songLocal.flag;
				
				viewHolder.song.setText(songLocal.resName);
				viewHolder.singer.setText(songLocal.singer);
				if(flag != null){
					if(flag.mvFlag == 1){
						viewHolder.mvIcon.setVisibility(View.VISIBLE);
					}else{
						viewHolder.mvIcon.setVisibility(View.GONE);
					}
				}else{
					viewHolder.mvIcon.setVisibility(View.GONE);
				}
			}
			
			// The position and holder are refreshed on each bind because recycled rows move
			// between positions.
			viewHolder.position=position;
			viewHolder.moreIcon.setTag(viewHolder);
			viewHolder.moreIcon.setOnClickListener(OnClickListener);
			
		}
		return convertView;
	}
	private View.OnClickListener OnClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// For the more icon the tag is the row's ViewHolder, set in getView; the favorite case
			// only checks for a missing tag.
			Object obj = v.getTag();
			switch (v.getId()) {
			case R.id.local_fav_icon:			
				if (obj == null) {
					Log.e("LocalMusicAdapter", "favorite OnClickListener v.getTag is ERROR!");
					return;
				}
				
				break;
			case R.id.local_more_icon:
				if (obj == null) {
					Log.e("LocalMusicAdapter", "showMenu OnClickListener v.getTag is ERROR!");
					return;
				}
				showMenu((ViewHolder)obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Changes the tapped row's more icon to its up drawable.
	 */
	private void showMenu(ViewHolder viewHolder) {
		data.get(viewHolder.position);
		
    	viewHolder.moreIcon.setImageResource(R.drawable.icon_zf_newsong_up);
	}
	
	/**
	 * Looks up each child once per inflated row so later binds reuse the holder instead of
	 * searching the view tree.
	 */
	void initViews(Object obj,View covertView, ViewHolder viewHolder) {
		viewHolder.favIcon = (ImageView) covertView.findViewById(R.id.local_fav_icon);
		viewHolder.song = (TextView) covertView.findViewById(R.id.local_song);
		viewHolder.singer = (TextView) covertView.findViewById(R.id.local_singer);
		viewHolder.musicLayout = (LinearLayout) covertView.findViewById(R.id.local_music_layout);
		viewHolder.playingView = covertView.findViewById(R.id.local_playing_view);
		viewHolder.moreIcon = (ImageView) covertView.findViewById(R.id.local_more_icon);
		viewHolder.mvIcon = (ImageView) covertView.findViewById(R.id.local_song_mv);
	}
	
	class ViewHolder {
		TextView song;
		TextView singer;
		ImageView favIcon,moreIcon,mvIcon;
		LinearLayout musicLayout;
		View playingView;
		int position;
	}
	public void setOnMenuListener(OnMenuListener listener){
		this.listener=listener;
	}
}
