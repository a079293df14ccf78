/*
 * Shows the song lists of one music category as a two-column grid, and opens a play list when a
 * cell is tapped. createView reads the title and cacheKey from the arguments, shows the loading
 * panel and, after a 300 ms delay, sends the request through the application controller. The
 * controller answers through onHttpRespondContent or onException, and these switch between the
 * loading, failure and list panels. A good response replaces the adapter's data, and
 * ClassifyMusicAdapter packs two entries into each row. The reload button sends the request again.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.model.TopicModel;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicClassifyFragment extends BaseFragment implements QLXListView.IXListViewListener, View.OnClickListener, OnHttpPostListener{
	/**
	 * onRefresh resets page and onLoadMore increments it before each request.
	 */
	private int page = 1;
	private Handler handler;
	private int pageSize = 10;
	private ListView mListView;
	private ClassifyMusicAdapter mClassifyMusicAdapter;
	private String tittle;
	/**
	 * Read from the arguments; it is sent as the topicId of the request and passed on when a cell
	 * opens a play list.
	 */
	private String cacheKey;
	private Context context;
	private View loading_faile_ll, loading_default_ll;
	private GifView loadingdefault;
	private View reloading_btn;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the toast in onHttpRespondContent and for inflating rows in the adapter.
		context=getActivity();
		View root = inflater.inflate(R.layout.song_form_listview, container, false);
		// getArguments() must not be null: the fragment expects a Bundle holding the "tittle" and
		// "cacheKey" strings.
		tittle=getArguments().getString("tittle");
		cacheKey=getArguments().getString("cacheKey");
		if (tittle != null) {
			getTitleBar().setTitle(tittle);
		}
		mListView=(ListView) root.findViewById(R.id.listview);
		loading_default_ll = root.findViewById(R.id.loading_default_ll);
		mClassifyMusicAdapter=new ClassifyMusicAdapter(getActivity());
		mListView.setAdapter(mClassifyMusicAdapter);
		loadingdefault = (GifView) root.findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_faile_ll = root.findViewById(R.id.loading_faile_ll);
		reloading_btn = root.findViewById(R.id.reloading_btn);
		// The loading panel stays up until a response or an exception changes it.
		setStatusLoading();
		//delay load
		handler= new Handler();
		// The reload button is wired inside the delayed task, so taps in the first 300 ms do
		// nothing. When cacheKey is null, no request is made and the loading panel stays shown.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reloading_btn.setOnClickListener(MusicClassifyFragment.this);
				if(cacheKey!=null){
					getMusicClassify(1);
				}
			}
		}, 300);
		return root;
		
	}
	/**
	 * Shows the loading panel first, so a retry from the failure panel hides that panel again. It
	 * then builds the request and hands it to the controller with this fragment as the listener.
	 */
	private void getMusicClassify(int pageNo){
		setStatusLoading();
		Map<String,String> params=new HashMap<String,String>();
		params.put("portal", Constants.PORTAL);
		params.put("cacheKey", Constants.MUSICLIB_RECOMMAND_CALSSIFY_CACHEKEY);
		// The category id from the arguments goes out as topicId, while the cacheKey parameter
		// takes a fixed constant.
		params.put("topicId",cacheKey);
		params.put("pageNo","1");
		params.put("pageSize", "30");
		params.put("isMusicList", "1");
		ImusicApplication.getInstance().getController().queryTopicList(params, this);
	}
	/**
	 * Finds the six child views of a row once, so getView can reuse them through the row's tag.
	 */
	void getHolder(View convertView,Holder holder){
		holder.mv_image1 = (ImageView) convertView.findViewById(R.id.mv_image1);
		holder.mv_title1 = (TextView) convertView.findViewById(R.id.mv_title1);
		holder.mv_image2 = (ImageView) convertView.findViewById(R.id.mv_image2);
		holder.mv_title2 = (TextView) convertView.findViewById(R.id.mv_title2);
		holder.mv_layout1 = convertView.findViewById(R.id.mv_layout1);
		holder.mv_layout2 = convertView.findViewById(R.id.mv_layout2);
	}
	@Override
	public void onRefresh() {
		page=1;
		getMusicClassify(page);
	}

	@Override
	public void onLoadMore() {
		page++;
		getMusicClassify(page);
	}

	@Override
	public void onHttpRespondContent(int what, int httpstatuscode, String content) {
		// Any status other than 200 shows the failure panel without reading the body.
		if (httpstatuscode != 200) {
			setStatusLoadFaile();
		}else{
			// Only responses tagged CMD_QUERY_TOPIC_DETAIL are parsed; any other tag leaves the
			// current panel as it is.
			switch (what) {
			case HttpProtocol.CMD_QUERY_TOPIC_DETAIL:
				TopicModel rsp = new TopicModel();
				int errCode = JsonParser.parse(content, rsp);
				// Success needs both a zero result from the parser and the service code "0000";
				// otherwise the failure panel and a toast are shown.
				if(errCode ==0 && rsp.code.equals("0000")){
					setListView(rsp.getControlList());
				}else{
					setStatusLoadFaile();
					Toast.makeText(context, "请求数据失败,请稍后再试", 1).show();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Shows the list, then replaces the adapter's whole data set and redraws it, so data from
	 * earlier responses is not kept.
	 */
	private void setListView(List<TopicControlList> topicControlList) {
		setStatusLoadSuccess();
		mClassifyMusicAdapter.setData(topicControlList);
		mClassifyMusicAdapter.notifyDataSetChanged();
	}
	@Override
	public void onException(int what, Exception e) {
		setStatusLoadFaile();
	}
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
	}
	@Override
	public void onClick(View v) {
		// The reload button always asks again from the first page.
		getMusicClassify(1);
	}
	/**
	 * These three methods each leave exactly one of the loading panel, the failure panel and the
	 * list visible.
	 */
	private void setStatusLoading(){
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}
	
	private void setStatusLoadFaile(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	private void setStatusLoadSuccess(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	 /**
	  * Each row shows two consecutive entries: row n takes entries 2n and 2n+1 of
	  * mTopicControlList.
	  */
	 class ClassifyMusicAdapter extends BaseAdapter{
		 public ClassifyMusicAdapter(Activity context) {
			 mQLAsyncImage=new QLAsyncImage(context);
		}
		 public void setData(List<TopicControlList> topicControlList){
			 mTopicControlList=topicControlList;
		 }
		 QLAsyncImage mQLAsyncImage;
		List<TopicControlList> mTopicControlList;
		@Override
		public int getCount() {
			// Rounds the entry count up to whole rows: 5 entries give 5/2+1 = 3 rows, 4 entries
			// give 2, and a null list gives 0.
			return mTopicControlList==null?0:mTopicControlList.size()%2==0?mTopicControlList.size()/2:mTopicControlList.size()/2+1;
		}
		LayoutInflater inflate;
		@Override
		public Object getItem(int position) {
			return mTopicControlList==null?null:mTopicControlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. Its holder is stored in the
			// tag and read back below in both cases.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.classifymusicitem_ll, null);
				final Holder holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			}
			Holder holder=(Holder) convertView.getTag();
			// The first cell's entry is twice the row index; for example, row 2 shows entry 4.
			TopicControlList info=mTopicControlList.get(position*2);
			// The default cover is set before every load, so a recycled row does not keep the
			// previous entry's picture while the new one arrives.
			holder.mv_image1.setBackgroundResource(R.drawable.default_album_ic);
			// A null or empty image URL skips the network load and leaves the default cover.
			if(info.getImgUrl()!=null && !info.getImgUrl().equals("")){
				mQLAsyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(info.getImgUrl()),holder.mv_image1, new QLAsyncImage.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null) {
							holder.mv_image1.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}

			});
			}
			holder.mv_title1.setText(info.getControlName());
			ViewTreeObserver vto = holder.mv_image1.getViewTreeObserver(); 
			// After layout, sets the image height to its measured width so the cover is square.
			// The listener removes itself, so it runs once per getView call.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@SuppressLint("NewApi")
				public void onGlobalLayout() { 
					holder.mv_image1.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
					final int height = holder.mv_image1.getWidth();
					RelativeLayout.LayoutParams para;  
					para = (RelativeLayout.LayoutParams) holder.mv_image1.getLayoutParams(); 
					para.height = height; 
					holder.mv_image1.setLayoutParams(para); 
				} 
			});
			
			holder.mv_layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the index into the whole list (position*2), not the row index,
					// together with the full list.
					CommonData.RunToPlayListForClassify(context, cacheKey, position*2, mTopicControlList);
				}
			});
			//第二个实体
			if(position*2+1<mTopicControlList.size()){
				holder.mv_layout2.setVisibility(View.VISIBLE);
				TopicControlList info1=mTopicControlList.get(position*2+1);
				holder.mv_image2.setBackgroundResource(R.drawable.default_album_ic);
				if(info1.getImgUrl()!=null && !info1.getImgUrl().equals("")){
					mQLAsyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(info1.getImgUrl()), holder.mv_image2, new QLAsyncImage.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								holder.mv_image2.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						}

				});
				}
				holder.mv_title2.setText(info1.getControlName());
				ViewTreeObserver vto2 = holder.mv_image2.getViewTreeObserver(); 
				vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
					@SuppressLint("NewApi")
					public void onGlobalLayout() { 
						holder.mv_image2.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
						final int height = holder.mv_image2.getWidth();
						RelativeLayout.LayoutParams para; 
						para = (RelativeLayout.LayoutParams) holder.mv_image2.getLayoutParams(); 
						para.height = height; 
						holder.mv_image2.setLayoutParams(para); 
					} 
				});
				holder.mv_layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonData.RunToPlayListForClassify(context, cacheKey, position*2+1, mTopicControlList);
					}
				});
			}else {
				// INVISIBLE keeps the empty cell's space, so the lone first cell keeps its place
				// in the last row.
				holder.mv_layout2.setVisibility(View.INVISIBLE);
			}
				return convertView;
		}
		
	}
	
	/**
	 * Holds the image, title and clickable layout of both cells of one row.
	 */
	class Holder{
		ImageView mv_image1,mv_image2;
		TextView mv_title1,mv_title2;
		View mv_layout1,mv_layout2;
	}

}
