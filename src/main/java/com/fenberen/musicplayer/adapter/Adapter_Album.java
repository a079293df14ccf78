/*
 * Binds QryTopicItem entries to cards inflated from activity_album_item and keeps the child views
 * in a Holder stored as the view's tag, so recycled views skip the lookups. Each getView call
 * picks the entry for its row and registers a one-shot layout listener that sizes the cover after
 * layout. It then fills the cover, title and description, passing the cover URL through
 * PlayUtil.getFreeFlowDownUrl before parsing it into a Uri.
 */
package com.fenberen.musicplayer.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.QryTopicItem;
import com.fenberen.musicplayer.util.PlayUtil;

import java.util.List;

/**
 * Grid adapter that reports up to two rows; row n shows the item at index n*2, so a row is only
 * reported when that item exists.
 */
public class Adapter_Album extends BaseAdapter {

	private Activity mContext;
	List<QryTopicItem> recommendmvs;

	public Adapter_Album(Activity context, List<QryTopicItem> m_recommendmvs) {
		this.mContext = context;
		recommendmvs = m_recommendmvs;
	}

	public int getCount() {
		// Rows are half the item count rounded up, capped at two: 0 items give 0 rows, 1 gives 1,
		// 3 give 2 and 7 still give 2.
		return Math.min(2, (recommendmvs.size() + 1) / 2);
	}
	public Object getItem(int position) {
		return recommendmvs.get(position); 
	}
	public long getItemId(int position) {
		return 0;
	}
	class Holder {
		SimpleDraweeView image1;
		View layout1;
		TextView singer1;
		TextView desc1;
		View descll1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_album_item, null);
			holder = new Holder();
			getHolder(convertView, holder);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		// Row 0 reads item 0 and row 1 reads item 2; with 3 items there are 2 rows, and item 2
		// exists for the second one.
		final QryTopicItem album = recommendmvs.get(position * 2);

			holder.layout1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
				}
			});

			
			final Holder finalHolder = holder;
			ViewTreeObserver vto = holder.image1.getViewTreeObserver(); 
			// Once laid out, make the cover square and place the description below it
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				
				public void onGlobalLayout() {
					// Removing the listener first makes it run once per registration; getView
					// registers a new one on every bind, so a kept listener would stay attached
					// and rerun on later layout passes.
					finalHolder.image1.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
			        RelativeLayout.LayoutParams ll1 = (RelativeLayout.LayoutParams) finalHolder.descll1.getLayoutParams();
			        // The image width drives both sizes: the image height becomes that width,
			        // making it square, and the description's top margin equals it, so a 300 px
			        // wide image puts the text 300 px down.
			        int height = finalHolder.image1.getWidth();
			        ll1.topMargin= height;
			        finalHolder.descll1.setLayoutParams(ll1);
			        
			        android.view.ViewGroup.LayoutParams para;
					para = finalHolder.image1.getLayoutParams();
					para.height = height;
					finalHolder.image1.setLayoutParams(para);

				}
			});
			
			String picurl = album.getImgUrl();
			 System.out.println("picurl:"+picurl);	
			holder.image1.setImageURI(android.net.Uri.parse(PlayUtil.getFreeFlowDownUrl(picurl)));
			holder.desc1.setText(album.getTopicName());
			holder.singer1.setText(album.getDescript());
			
		return convertView;
	}

	/**
	 * Runs only for newly inflated views; recycled views get their Holder back from the tag.
	 */
	void getHolder(View view, Holder holder) {
		holder.image1 = (SimpleDraweeView) view.findViewById(R.id.imglogo1);
		holder.singer1 = (TextView) view.findViewById(R.id.album_singer1);
		holder.desc1 = (TextView) view.findViewById(R.id.txt_desc1);
		holder.layout1 = view.findViewById(R.id.ll1);
		holder.descll1 = view.findViewById(R.id.desc_ll1);
	}
}
