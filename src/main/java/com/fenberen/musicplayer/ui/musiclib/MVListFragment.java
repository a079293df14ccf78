/*
 * A music-library panel that lists MVs two per row, filling the list first from a cached response
 * and then from a network billboard query. MusicLibraryView fetches the refresh callback through
 * getCallBackFresh. The first freshView call waits 200 ms, shows the list, parses the cache in
 * preLoad and then requests page 1 through getMV. Both loaders parse the same "list" JSON array
 * into MVInfo objects, hand the list to MVAdapter and store the raw response under LIB_MV_FLAG, so
 * the next start begins from it. Tapping a tile launches VideoPlayerActivity with up to three
 * stream URLs.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.listview.QLXListView;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.MVFileModel;
import com.fenberen.musicplayer.model.MVInfo;
import com.fenberen.musicplayer.mv.VideoPlayerActivity;
import com.fenberen.musicplayer.ui.MusicLibraryView;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐库MV图标布局
 */
public class MVListFragment extends LinearLayout implements View.OnClickListener, QLXListView.IXListViewListener {
	/**
	 * Used to inflate rows, show toasts, send analytics events and start the video activity.
	 */
	private Context context;
	private QLXListView mListView; 
	/**
	 * Passed as the page number by onRefresh and onLoadMore; it starts at 1.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Replaced by a new list on each parse, so a reload replaces the rows instead of appending to
	 * them.
	 */
	private List<MVInfo> mvList;
	private MVAdapter mvAdapter;
	/**
	 * Guards the one-time first load in freshView; it is only set once the delayed runnable has
	 * run.
	 */
	private boolean isHasLoad = false;
	private View loading_faile_ll;
	private View loading_default_ll;
	private GifView loadingdefault;
	private Button reloading_btn;
	/**
	 * 交给MusicLibraryView的刷新回调
	 */
	private MusicLibraryView.CallBackFresh mCallBackFresh;
	/**
	 * Inflates with attachToRoot true, so this LinearLayout becomes the parent of the layout; any
	 * exception during setup is printed and not rethrown.
	 */
	public MVListFragment(Context context) {
		super(context);
		this.context = context;
		try {
			 LayoutInflater.from(context).inflate( R.layout.mvsong_form_listview, this, true);
			mListView = (QLXListView) findViewById(R.id.listview);
			mListView.setPullLoadEnable(false, true);
			mListView.setXListViewListener(this);

			mvAdapter = new MVAdapter();
			mListView.setAdapter(mvAdapter);

			loading_faile_ll = findViewById(R.id.loading_faile_ll);
			loading_default_ll = findViewById(R.id.loading_default_ll);
			loadingdefault = (GifView)findViewById(R.id.default_loading_gif);
			loadingdefault.setMovieResource(R.drawable.loading);
			reloading_btn = (Button) findViewById(R.id.reloading_btn);
			reloading_btn.setOnClickListener(this);
			// The panel shows the loading animation until freshView triggers the first load.
			setStatusLoading();

			mCallBackFresh = new MusicLibraryView.CallBackFresh() {
				@Override
				public void freshView() {
					if (!isHasLoad) {
						// The Handler posts to the looper of the thread that runs the constructor.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 延时200毫秒再请求网络
								setStatusLoadSuccess();
								preLoad();
								getMV(1);
								isHasLoad = true;
							}

						}, 200);
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public MusicLibraryView.CallBackFresh getCallBackFresh() {
		return mCallBackFresh;
	}
	
	/**
	 * 加载缓存
	 */
	private void preLoad(){
		// An empty default means there is no cache, and the equals check then skips parsing.
		String content= SharedPreferencesUtil.getString(Constants.LIB_MV_FLAG, "");
		boolean equals = content.equals("");
		try {
			// A malformed entry throws JSONException, which ends the loop before setData, so the
			// adapter keeps its previous data.
			if(!equals && JsonParser.isSuccessResult(content)){ 
					JSONArray ansList;
					JSONObject obj = new JSONObject(content);
					ansList = obj.getJSONArray("list");
					if (ansList != null) {
						mvList = new ArrayList<MVInfo>();
						for (int i = 0; i < ansList.length(); i++) {
							// Each array element is re-parsed from its string form into its own
							// JSONObject.
							JSONObject json = new JSONObject(ansList.get(i) .toString());
							MVInfo mv = new MVInfo();
							mv.setFileUrl(json.getString("fileUrl"));
							// The picture is only set when present and non-empty, and a fixed
							// query suffix is appended to it.
							if(!json.isNull("singer_picture") && !json.getString("singer_picture").equals("")){
								mv.setSinger_picture(json.getString("singer_picture")+"?param=200y100");
							}
							// getString throws when a key is missing, so one entry without
							// singerId, singerName or songId aborts the whole cached parse.
							mv.setSingerId(json.getString("singerId"));
							mv.setSingerName(json.getString("singerName"));
							mv.setSongId(json.getString("songId"));
							// Html.fromHtml turns markup and entities in the cached name into
							// plain text; getMV stores the name unchanged.
							mv.setSongName(Html.fromHtml(json.optString("songName")).toString()); 
							mv.fileList = new ArrayList<MVFileModel>();
							if (!json.isNull("fileList")) {
								 // optString turns missing fields into empty strings; the type
								 // value later chooses the quality slot in PlayMv.
								 JSONArray fileListJA = json.optJSONArray("fileList");
								 for (int j = 0; j < fileListJA.length(); j++) {
									 JSONObject fileOBJ = (JSONObject) fileListJA.get(j);
									 MVFileModel m = new MVFileModel();
									 m.fileUrl = fileOBJ.optString("fileUrl");
									 m.type = fileOBJ.optString("type");
									 m.mvVersion = fileOBJ.optString("mvVersion");
									 m.singer_picture = fileOBJ.optString("singer_picture");
									 if(m!=null ){
										 mv.fileList.add(m);
									 } 
								}
							}
							if(mv!=null && mvList!=null){
								mvList.add(mv);
							} 
						}
						mvAdapter.setData(mvList);
						mvAdapter.notifyDataSetChanged();
						// Writes the same content back under the same key.
						SharedPreferencesUtil.saveString(Constants.LIB_MV_FLAG, content);
					}
				  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The page argument only goes into pageNo; the page size sent is 40. The requested types
	 * "4,5,6" are the three values PlayMv sorts into stream paths.
	 */
	private void getMV(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("billboardId", "2595");
		params.put("componentId", "1087");
		params.put("pageNo", page+"");
		params.put("pageSize", "40");
		params.put("userId", "0000");
		params.put("client", "3"); 
		params.put("type", "4,5,6"); 
		params.put("isTypeList", "1");
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().QueryBillBordById(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				// Any non-200 status shows the failure panel without parsing the body.
				if (code != 200) {
					setStatusLoadFaile();
				} else {
					JSONArray ansList;
					try {
						// A result rejected by JsonParser.isSuccessResult shows the failure panel;
						// an accepted one shows the list before parsing.
						if(JsonParser.isSuccessResult(content)){
							setStatusLoadSuccess();
							JSONObject obj = new JSONObject(content);
							ansList = obj.getJSONArray("list");
							if (ansList != null) {
								mvList = new ArrayList<MVInfo>();
								for (int i = 0; i < ansList.length(); i++) {
									JSONObject json = new JSONObject(ansList.get(i)
											.toString());
									MVInfo mv = new MVInfo();
									mv.setFileUrl(json.getString("fileUrl"));
									if(!json.isNull("singer_picture") && !json.getString("singer_picture").equals("")){
										mv.setSinger_picture(json.getString("singer_picture")+"?param=200y100");
									}
									mv.setSingerId(json.getString("singerId"));
									mv.setSingerName(json.getString("singerName"));
									mv.setSongId(json.getString("songId"));
									mv.setSongName(json.getString("songName")); 
									mv.fileList = new ArrayList<MVFileModel>();
									if (!json.isNull("fileList")) {
										 JSONArray fileListJA = json.optJSONArray("fileList");
										 for (int j = 0; j < fileListJA.length(); j++) {
											 JSONObject fileOBJ = (JSONObject) fileListJA.get(j);
											 MVFileModel m = new MVFileModel();
											 m.fileUrl = fileOBJ.optString("fileUrl");
											 m.type = fileOBJ.optString("type");
											 m.mvVersion = fileOBJ.optString("mvVersion");
											 m.singer_picture = fileOBJ.optString("singer_picture");
											 if(m!=null ){
												 mv.fileList.add(m);
											 } 
										}
									}
									if(mv!=null && mvList!=null){
										mvList.add(mv);
									} 
								}
								mvAdapter.setData(mvList);
								mvAdapter.notifyDataSetChanged();
								// The cache is only overwritten after every entry has parsed, so a
								// bad response keeps the older cache.
								SharedPreferencesUtil.saveString(Constants.LIB_MV_FLAG, content);

							}
						}else{
							setStatusLoadFaile();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Stops the pull-to-refresh and load-more indicators after any 200 response,
					// parsed or not.
					onLoad();
				}

			}

			@Override
			public void onException(int what, Exception e) {
				// Network errors show a toast, stop the indicators and switch to the failure
				// panel.
				Toast.makeText(context,
						getResources().getString(R.string.loading_fail_tips),
						Toast.LENGTH_SHORT).show();
				onLoad();
				setStatusLoadFaile();
			}
		}); 
	}

	/**
	 * Adapts a flat MVInfo list into rows of two tiles: row n holds items 2n and 2n+1.
	 */
	class MVAdapter extends BaseAdapter { 
		List<MVInfo> mMVListA;
		LayoutInflater inflate;
		  
		public void setData(List<MVInfo> mvList){
			this.mMVListA = mvList;
		}

		// 每行显示两个MV
		@Override
		public int getCount() {
			// Rounds the item count up to whole rows, e.g. 5 items give 5/2+1 = 3 rows and 4 items
			// give 2.
			return mMVListA == null ? 0 : (mMVListA.size() % 2 == 0 ? mMVListA
					.size() / 2 : (mMVListA.size() / 2 + 1));
		}

		@Override
		public Object getItem(int position) {
			return mMVListA == null ? null : mMVListA.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_mv_item_line, null);
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The left tile of row position is item position*2, e.g. row 2 shows items 4 and 5.
			final MVInfo info = mMVListA.get(position * 2);
			// The image is only loaded for a non-empty URL containing "http:", after it is
			// rewritten by PlayUtil.getFreeFlowDownUrl.
			if (info.getSinger_picture() != null
					&& !info.getSinger_picture().equals("")
					&& info.getSinger_picture().contains("http:")) {
				holder.mv_image1.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(info.getSinger_picture())));
			}
			holder.mv_title1.setText(info.getSongName());
			holder.mv_desc1.setText(info.getSingerName());
			holder.mv_layout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (info.getFileUrl() != null) {
							PlayMv(info);
							Constants.um_column_name = "MV";
							// The Umeng label is the item index, "_" and the song name, e.g.
							// "4_Title"; the Countly label adds the row position in front, e.g.
							// "2_4_Title".
							String tttSongName=String.valueOf(position*2).concat("_").concat(info.getSongName());
							MobclickAgent.onEvent(context, "page_mv_re", tttSongName);
							try {
								CountlyAgent.onEvent(context, "activity_mv_list", new StringBuilder(String.valueOf(position)).append("_").append(tttSongName).toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The right tile only shows when an odd-indexed item exists; INVISIBLE keeps its
			// space, so the left tile keeps its width in a last half row.
			if (position * 2 + 1 < mMVListA.size()) {
				holder.mv_layout2.setVisibility(View.VISIBLE);
				final MVInfo info1 = mMVListA.get(position * 2 + 1);
				if (info1.getSinger_picture() != null
						&& !info1.getSinger_picture().equals("")
						&& info1.getSinger_picture().contains("http:")) {
					holder.mv_image2.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(info1.getSinger_picture())));
				}
				holder.mv_title2.setText(info1.getSongName());
				holder.mv_desc2.setText(info1.getSingerName());
				holder.mv_layout2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (info1.getFileUrl() != null) {
								PlayMv(info1);
								Constants.um_column_name = "MV";
								String tttSongName=String.valueOf(position*2+1).concat("_").concat(info1.getSongName());
								// The right tile reports only to Umeng, with its own item index in
								// the label.
								MobclickAgent.onEvent(context, "page_mv_re", tttSongName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				holder.mv_layout2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		/**
		 * Needs a non-empty fileList, or it shows a toast. Types 4, 5 and 6 fill the n, h and s
		 * paths, and the first entry's URL fills any slot left empty. For example, with a single
		 * entry of type 5, h gets its URL and n and s fall back to the same URL. MusicPlayManager
		 * is paused before the activity starts.
		 */
		void PlayMv(MVInfo mv) {
			if (mv.fileList != null && mv.fileList.size() > 0) {
				MVFileModel urllist = mv.fileList.get(0);
				if (urllist != null) {
					MusicPlayManager.getInstance(context).pause();
					Intent intent = new Intent(context,VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("mvName", mv.getSongName());
					bundle.putString("mvSinger", mv.getSingerName());
					String mvPath_h ="", mvPath_s = "",mvPath_n = "";
					for (int i = 0; i < mv.fileList.size(); i++) {
						MVFileModel u = mv.fileList.get(i);
						// If several entries share a type, the last one wins; optString never
						// yields null, so equals is safe here.
						if(u.type.equals("4")){
							mvPath_n = u.fileUrl;
						}
						if(u.type.equals("5")){
							mvPath_h = u.fileUrl;
						}
						if(u.type.equals("6")){
							mvPath_s = u.fileUrl;
						}
					}
					if(mvPath_n.equals("")){
						mvPath_n = urllist.fileUrl;
					}
					if(mvPath_s.equals("")){
						mvPath_s = urllist.fileUrl;
					}
					if(mvPath_h.equals("")){
						mvPath_h = urllist.fileUrl;
					}
					// mvPath and mvPath_n both carry the type-4 path.
					bundle.putString("mvPath", mvPath_n);
					bundle.putString("mvPath_h", mvPath_h);
					bundle.putString("mvPath_s", mvPath_s);
					bundle.putString("mvPath_n", mvPath_n);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					AppUtils.showToast(context, "无法播放该资源！");
				}
			} else {
				AppUtils.showToast(context, "无法播放该资源！");
			}
		}
	}
	
	/**
	 * Caches the views of one two-tile row so a recycled row skips findViewById; getHolder fills
	 * it.
	 */
	class Holder {
		SimpleDraweeView mv_image1;
		TextView mv_title1;
		TextView mv_desc1; 
		TextView count1;
		SimpleDraweeView mv_image2;
		TextView mv_title2;
		TextView mv_desc2;
		TextView count2;
		View mv_layout1;
		View mv_layout2;
	}
	
	/**
	 * Looks up both tiles' views, including the watch-count views, in a row inflated from
	 * fragment_mv_item_line.
	 */
	void getHolder(View view, Holder holder) { 
		holder.mv_image1 = (SimpleDraweeView) view.findViewById(R.id.mv_image1); 
		holder.mv_title1 = (TextView) view.findViewById(R.id.mv_title1);
		holder.mv_desc1 = (TextView) view.findViewById(R.id.mv_desc1); 
		holder.mv_image2 = (SimpleDraweeView) view.findViewById(R.id.mv_image2); 
		holder.mv_title2 = (TextView) view.findViewById(R.id.mv_title2);
		holder.mv_desc2 = (TextView) view.findViewById(R.id.mv_desc2); 
		holder.mv_layout1 = view.findViewById(R.id.mv_layout1);
		holder.mv_layout2 = view.findViewById(R.id.mv_layout2); 
		holder.count1 = (TextView) view.findViewById(R.id.mv_watch_count1); 
		holder.count2 = (TextView) view.findViewById(R.id.mv_watch_count2); 
	}
	@Override
	public void onRefresh() {
		getMV(page);
	}
	@Override
	public void onLoadMore() {
		getMV(page);
	}
	/**
	 * Ends both list indicators; getMV calls it once a request completes.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_btn: {
			// The reload button requests page 1 without showing the loading state, so the failure
			// panel stays visible until a response arrives.
			getMV(1);
		}
			break;
		default:
			break;
		}
	}
	/**
	 * The three status methods each leave one of the loading animation, the failure panel and the
	 * list visible and hide the other two.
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
}
