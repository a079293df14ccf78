/*
 * Loads albums from the controller's queryAlbum call one page at a time and shows them in a
 * pull-to-refresh list with two albums per row. Each response's "listItems" array is parsed into
 * QryTopicItem objects and gathered in albumList. The adapter reads albumList and also builds a
 * parallel TopicControlList that is handed over when a cell is tapped. onRefresh and the reload
 * button restart at page 1, and onLoadMore asks for the next page. Three views, for loading,
 * failure and the list, are switched so that one of them is visible at a time. createView must run
 * first, because it sets the context, list, adapter and status views that every other method uses.
 */
package com.fenberen.musicplayer.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.QryTopicItem;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.util.CommonData;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseFragment implements View.OnClickListener, QLXListView.IXListViewListener {

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("专辑");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	private Context context;
	private View mView;
	private QLXListView mListView;
	private List<QryTopicItem> albumList = new ArrayList<QryTopicItem>();
	/**
	 * Sends the page number and pageSize as string parameters. The result is parsed only when the
	 * HTTP code is 200 and JsonParser accepts the content. Page 1 replaces the list, and any later
	 * page appends to it.
	 */
	private void getAlbum(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("pageNo", page+"");
		params.put("pageSize", pageSize+"");
		params.put("cacheKey", "4823");
		ImusicApplication.getInstance().getController().queryAlbum(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				if (code != 200) {
					setStatusLoadFaile();
				} else {
					try {
						if(JsonParser.isSuccessResult(content)) {
							setStatusLoadSuccess();
							JSONObject json = null;
							// If "listItems" is missing, getJSONArray throws JSONException. The
							// catch below leaves albumList unchanged, and onLoad still runs after
							// it.
							JSONObject json1 = new JSONObject(content);
							JSONArray ansList = json1.getJSONArray("listItems");
							if (ansList != null) {
								// Clearing only on page 1 makes a refresh replace the old rows,
								// while load-more keeps them and adds to them.
								if (page == 1) 
									albumList.clear();
								for (int i = 0; i < ansList.length(); i++) {
									json = new JSONObject(ansList.get(i).toString());
									//得到记录
									QryTopicItem album = new QryTopicItem();
									album.setTopicId(json.getString("topicId"));
									album.setTopicName(json.getString("topicName"));
									album.setTopicCode(json.getString("topicCode"));
									album.setDescript(json.getString("descript"));
									// imgUrl is set only when the field is present and non-empty,
									// with a fixed query parameter added. Otherwise it stays
									// unset, and getView shows the default album drawable instead.
									if (!json.isNull("imgUrl") && !json.getString("imgUrl").equals("")) {
										album.setImgUrl(json.getString("imgUrl")+"?param=200y100");
									}
									album.setSmallImgUrl(json.getString("smallImgUrl"));
									if (album != null && albumList != null) {
										albumList.add(album);
									}
								}
								
								// setData also rebuilds the adapter's topicList, so topic indexes
								// stay aligned with albumList after every page.
								adapter.setData(albumList); // 赋值给全局变量
								adapter.notifyDataSetChanged();
							}
							if (albumList.size() > 0) {
								mListView.setVisibility(View.VISIBLE);
								// Load-more turns off once the server count has been reached. For
								// example, with count 35 and pageSize 20, page 1 gives 20 < 35, so
								// load-more is enabled. Page 2 brings the total to 35, so it is
								// disabled. If count is absent, load-more stays enabled.
								if (!json1.isNull("count")  && json1.getInt("count")<=albumList.size()) {
									mListView.setPullLoadEnable(false,true);
								}else{
									mListView.setPullLoadEnable(true);
								}
							} else {
								// An empty result hides the list and shows a toast, even though
								// the success state was set above.
								AppUtils.showToast(context, "暂无专辑信息");
								mListView.setVisibility(View.GONE);
							}
						}else{
							setStatusLoadFaile();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					onLoad();
				}
			}

			@Override
			public void onException(int what, Exception e) {
				// A transport failure shows a toast, stops both list indicators and switches to
				// the failure view.
				Toast.makeText(context, getResources().getString(R.string.loading_fail_tips), Toast.LENGTH_SHORT).show();
				onLoad();
				setStatusLoadFaile();
			}
		});
	}
	/**
	 * Created in createView and set on mListView. getAlbum feeds it after each successful page.
	 */
	Adapter_Album adapter;
	/**
	 * Sent as the page size on every request.
	 */
	private int pageSize = 20;
	/**
	 * Each list row holds two albums. Row position p shows albums 2p and 2p+1.
	 */
	class Adapter_Album extends BaseAdapter{
		private Context mContext;
		List<QryTopicItem> albums;
		List<TopicControlList> topicList = new ArrayList<TopicControlList>();
		public Adapter_Album(Context context){
			mContext = context;
		}
		/**
		 * Keeps a reference to the given list rather than a copy, so it shares albumList with the
		 * fragment.
		 */
		public void setData(List<QryTopicItem> albums) {
			this.albums = albums;
			parseToTopic(albums);
		}
		
		 /**
		  * Builds one TopicControlList per album, in the same order and with control type 20.
		  * Index i in topicList therefore matches album i, which is the index the click handlers
		  * pass on.
		  */
		 private void parseToTopic(List<QryTopicItem> albums) {
			topicList.clear();
	        for(QryTopicItem item:albums){
	        	TopicControlList top=new TopicControlList();
	        	top.controlId=item.getTopicId();
	        	top.setControlType(20);
	        	top.setControlName(item.getTopicName());
	        	top.setDescription(item.getDescript());
	        	top.setImgUrl(item.getImgUrl());
	        	topicList.add(top);
	        }
		}
		@Override
		public int getCount() {
			// Row count is the album count divided by two and rounded up. For example, 5 albums
			// give 3 rows, and the last row has only a left cell.
			return albums == null?0:(albums.size()%2 == 0 ? (albums.size()/2) :(albums.size()/2+1));
		}

		@Override
		public Object getItem(int position) {
			// Indexes albums directly by position, while getView treats position as a row index
			// covering two albums.
			return albums == null?null:albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// Inflates with the fragment's context field, which createView sets before the
				// adapter exists.
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_album_item, null);
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The left cell is album 2p. For example, row 2 shows albums 4 and 5.
			QryTopicItem  album = albums.get(position*2);
			holder.layout1.setTag(album);
			holder.layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the tapped album's topic id, its index in albums and the whole
					// topicList, so the opened topic can be located inside the full list.
					CommonData.RunToTopic(mContext, albums.get(position * 2).getTopicId(), position*2,topicList);
				}
			});
			{//设置第一个图片的长宽一致
				final Holder holder1 = holder;
				ViewTreeObserver vto = holder1.image1.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						holder1.image1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				        RelativeLayout.LayoutParams ll1=(RelativeLayout.LayoutParams)holder1.descll1.getLayoutParams();
				        int height = holder1.image1.getWidth();
				        ll1.topMargin=height;
				        holder1.descll1.setLayoutParams(ll1);
				        ViewGroup.LayoutParams para = holder1.image1.getLayoutParams();
				        para.height = height;
				        holder1.image1.setLayoutParams(para);
					}
				});
			}
			// An empty URL falls back to the default album drawable.
			String picurl = album.getImgUrl();
			System.out.println("picurl:" + picurl);
			holder.image1.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(picurl)));
			if (!TextUtils.isEmpty(picurl))
				holder.image1.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(picurl)));
			else {
				holder.image1.setImageResource(R.drawable.default_album_ic);
			}
			holder.desc1.setText(album.getTopicName());
			holder.singer1.setText(album.getDescript());
			// The right cell is filled only when album 2p+1 exists. For example, with 5 albums,
			// row 2 has 2·2+1 = 5, which is not below 5, so the cell is hidden.
			if (position*2+1 < albums.size()) {
				holder.layout2.setVisibility(View.VISIBLE);
				album = albums.get(position * 2 + 1);
				holder.layout2.setTag(album);
				holder.layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonData.RunToTopic(mContext, albums.get(position*2+1).getTopicId(), position*2+1, topicList);
					}
				});
				// Applies the same square-image and description-offset adjustment as the left
				// cell, this time to the right cell.
				final Holder holder1 = holder;
				ViewTreeObserver vto1 = holder1.image2.getViewTreeObserver();
				vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						holder1.image2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						RelativeLayout.LayoutParams ll1=(RelativeLayout.LayoutParams)holder1.descll2.getLayoutParams();
						int height = holder1.image2.getWidth();
						System.out.println("==============height="+height);
						ll1.topMargin=height;
						holder1.descll2.setLayoutParams(ll1);
						ViewGroup.LayoutParams para = holder1.image2.getLayoutParams();
						para.height = height;
						holder1.image2.setLayoutParams(para);
					}
				});
				
				String picurl2 = album.getImgUrl();
				System.out.println("picurl:" + picurl2);
				if (!TextUtils.isEmpty(picurl2))
				holder.image2.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(picurl2)));
				else {
					holder.image2.setImageResource(R.drawable.default_album_ic);
				}
				
				holder.desc2.setText(album.getTopicName());
				holder.singer2.setText(album.getDescript());
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space in the row.
				holder.layout2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		
	}
	/**
	 * Holds the view references for both cells of a row. It is stored in the row view's tag so
	 * recycled rows skip the findViewById lookups.
	 */
	class Holder {
		
		View layout1, layout2;
		SimpleDraweeView image1, image2;
		TextView desc1, desc2;
		TextView singer1, singer2;
		View descll1,descll2;
	}
	/**
	 * Fills the holder from a freshly inflated row. Cell 1 uses the "1" ids and cell 2 the "2"
	 * ids.
	 */
	void getHolder(View convertView, Holder holder) {
		holder.image1 = (SimpleDraweeView)convertView.findViewById(R.id.imglogo1);
		holder.singer1 = (TextView)convertView.findViewById(R.id.album_singer1);
		holder.desc1 = (TextView)convertView.findViewById(R.id.txt_desc1);

		holder.image2 = (SimpleDraweeView)convertView.findViewById(R.id.imglogo2);
		holder.singer2 = (TextView)convertView.findViewById(R.id.album_singer2);
		holder.desc2 = (TextView)convertView.findViewById(R.id.txt_desc2);
		holder.layout1 = convertView.findViewById(R.id.ll1);
		holder.layout2 = convertView.findViewById(R.id.ll2);
		
		holder.descll1=convertView.findViewById(R.id.desc_ll1);
		holder.descll2=convertView.findViewById(R.id.desc_ll2);
	}
	/**
	 * Current page number. onRefresh resets it to 1, and onLoadMore increments it before the
	 * request is sent.
	 */
	private int page =1;
	@Override
	public void onRefresh() {
		page=1;
		getAlbum(page);
	}
	@Override
	public void onLoadMore() {
		page ++;
		getAlbum(page);
	}
	/**
	 * Stops both the refresh and load-more indicators, whichever one started the request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the failure view reloads from page 1, replacing the list.
		case R.id.reloading_btn:
			page =1;
			getAlbum(page);
			break;
		default:
			break;
		}
	}
	private View loading_faile_ll,loading_default_ll;
	private GifView loadingdefault;
	private Button reloading_btn;
	/**
	 * Only the loading view is visible while the first request is pending.
	 */
	private void setStatusLoading() {
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	/**
	 * Inflates the layout and wires the list, adapter and status views. It then shows the loading
	 * state and requests page 1. Any exception during setup is printed, and the inflated view is
	 * still returned.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.mvsong_form_listview, null);
		// Must be set before the adapter is created, because getView inflates rows with this
		// context.
		context = getActivity();
		try {
			mListView = (QLXListView)mView.findViewById(R.id.listview);
			// Load-more starts disabled until the first response shows whether more records
			// remain.
			mListView.setPullLoadEnable(false,true);
			mListView.setXListViewListener(this);
			this.mListView.setDividerHeight(0);
			adapter = new Adapter_Album(context);
			mListView.setAdapter(adapter);
			
			loading_faile_ll = mView.findViewById(R.id.loading_faile_ll);
			loading_default_ll = mView.findViewById(R.id.loading_default_ll);
			loadingdefault = (GifView) mView.findViewById(R.id.default_loading_gif);
			loadingdefault.setMovieResource(R.drawable.loading);
			reloading_btn = (Button)mView.findViewById(R.id.reloading_btn);
			reloading_btn.setOnClickListener(this);
			setStatusLoading();
			onRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mView;
	}
}
