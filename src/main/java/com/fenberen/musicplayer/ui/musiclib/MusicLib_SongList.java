/*
 * Shows a paged list of song lists from a billboard query, first from a cached JSON response and
 * then from the network. The constructor inflates the layout, wires the list and the reload
 * button, and starts in the loading state. The first call to the callback from getCallBackFresh
 * runs preLoad and then getPlaylist(1), and only that first call does so. Each successful response
 * fills sfList, which the adapter shares, and is saved to SharedPreferences for preLoad to read
 * next time. Pull-to-refresh, load-more and item taps move the page counter or open a
 * PlayListActivity fragment.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CircleImageView;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.MusicLibraryView;
import com.fenberen.musicplayer.ui.PlayListActivity;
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
 * 歌单列表
 *
 */
public class MusicLib_SongList extends LinearLayout implements QLXListView.IXListViewListener, View.OnClickListener {
	// 是否可以操作
	public static boolean iscanDo = true;

	/**
	 * Item clicks subtract one from the position, so row 0 of this list view is not a data row.
	 */
	private QLXListView mListView;
	private View loading_default_ll;
	private View loading_faile_ll;
	private Button reloading_btn;
	private SongFormAdapter sfAdapter;
	/**
	 * Set after the first freshView run, so later freshView calls neither read the cache nor
	 * request data again.
	 */
	private boolean isHasLoad = false;
	private GifView loadingdefault;
	
	/**
	 * Page 1 replaces this list and later pages append to it; the adapter holds the same object,
	 * so appends show after notifyDataSetChanged.
	 */
	public List<SongForm> sfList;
	/**
	 * 1-based page counter: onRefresh resets it, onLoadMore increments it before requesting, and
	 * the reload button resends it unchanged.
	 */
	private int page = 1;
	private int pageSize = 10;
	private String tabIndex; // 当前tab
	private Activity mContext;
	
	private String cacheKey = Constants.SONGLIST_BILLBORD_ID; // 歌单
	
	private MusicLibraryView.CallBackFresh mCallBackFresh;

	public MusicLib_SongList(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.musiclib_ranking, this);
		// 状态布局
		loading_faile_ll = findViewById(R.id.loading_faile_ll);
		loading_default_ll = findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) findViewById(R.id.default_loading_gif);

		loadingdefault.setMovieResource(R.drawable.loading);
		// 重新加载按钮
		reloading_btn = (Button) findViewById(R.id.reloading_btn);
		reloading_btn.setOnClickListener(this);

		mListView = (QLXListView) findViewById(R.id.listview_ranking);
		// Load-more starts disabled and is switched on only after a response returns a full page.
		mListView.setPullLoadEnable(false, true); // 刷新、加载
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(0);
		sfAdapter = new SongFormAdapter(context);
		mListView.setAdapter(sfAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
				try {
					// Row p maps to sfList index p-1; for example, tapping row 3 opens the entry
					// at index 2.
					if (position == 0)
						return;
					// Navigation happens only when the list holds at least two entries.
					if (sfList != null && sfList.size() > 1){
						
						BaseFragment fragment= null;
						Bundle bundle = null;
						// 跳转到播放器列表
						fragment= new PlayListActivity();
						bundle = new Bundle();
						bundle.putInt("position", position -1);
						bundle.putString("cacheKey", cacheKey);	
						bundle.putString("fromAct", "MusicLib_SongList");
						bundle.putBoolean("isPlaylist", true);
						((PlayListActivity) fragment).sfList=null;
						((PlayListActivity) fragment).sfList=new ArrayList<SongForm>();
						((PlayListActivity) fragment).sfList.addAll(sfList);
						// The fragment gets a new ArrayList filled with the current entries, so
						// later page appends here do not change the list it holds.
						fragment.setArguments(bundle);
						((HomeMainAcitivity) mContext).addFragmentButtomToTop(fragment);
						// Builds "index_name"; index 2 named "Jazz" gives "2_Jazz", and the
						// Countly call below prefixes the index again, giving "2_2_Jazz".
						String tttListViewSongName =String.valueOf(position -1).concat("_").concat(sfList.get(position-1).songlistname);
						MobclickAgent.onEvent(mContext, "page_list_re",tttListViewSongName );
						Log.i("MobclickAgent.onEvent", "page_list_re onClick="+tttListViewSongName);
						
						// Caught separately so a failure in this analytics step is only printed.
						try{
							Constants.um_column_name="歌单_"+tttListViewSongName;
							CountlyAgent.onEvent(mContext, "activity_list_list",String.valueOf(position -1).concat("_").concat(tttListViewSongName));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		mCallBackFresh = new MusicLibraryView.CallBackFresh() {

			@Override
			public void freshView() {

				// Waits 200 ms on a Handler bound to the calling thread's looper before touching
				// the list.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 加载缓存数据
						if (!isHasLoad) {
							// Cached data goes first so the list can appear before the network
							// reply arrives.
							preLoad();
							// 获取网络数据
							getPlaylist(1);
							isHasLoad = true;
						}
					}
				}, 200);

			}
		};

		// 设置初始状态
		setStatusLoading();

	}

	public MusicLibraryView.CallBackFresh getCallBackFresh() {
		return this.mCallBackFresh;
	}

	/**
	 * The parameter shadows the page field; callers pass the page they want.
	 */
	private void getPlaylist(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cacheKey", Constants.SONGLIST_BILLBORD_ID);
		params.put("portal", Constants.PORTAL);
		params.put("pageNo", page + "");
		params.put("pageSize", pageSize + "");
		ImusicApplication.getInstance().getController().QueryBillBord(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int arg0, int arg1, String content) {
				// Any response, whatever its status, leaves the loading and failure views.
				setStatusLoadSuccess();
				if (arg1 != 200) {
					onLoad();
				} else {
					try {
						if (JsonParser.isSuccessResult(content)) {

							// 解析返回结果
							JSONObject json = new JSONObject(content);
							JSONArray jsonArray = json.getJSONArray("listItems");
							// optInt yields 0 when the field is absent, so the total check below
							// then matches only an empty page.
							int billboardItemTotal = json.optInt("billboardItemTotal");

							List<SongForm> sList = JsonParser.parseBillBordRadioInfoList(jsonArray, 1);
							// An empty first page hides the list.
							if ((sList == null || sList.size() == 0) && page == 1) {
								mListView.setVisibility(View.GONE);
							} else {
								mListView.setVisibility(View.VISIBLE);
								if (page == 1)
									sfList = sList;
								else
									sfList.addAll(sList);

								sfAdapter.setData(sfList);
								sfAdapter.notifyDataSetChanged();
								// Compares only this page's count; with pageSize 10, 7 items
								// disables load-more, while 10 items with a total of 25 keeps it
								// enabled.
								if (sList != null && (sList.size() < pageSize || sList.size() == billboardItemTotal)) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							}

							onLoad();

							// The raw body is stored so preLoad can rebuild the list from it on
							// the next start.
							SharedPreferencesUtil.saveString(Constants.LIB_SONGLIST_FLAG, content);
						} else {
							onLoad();
							// When the result is not a success, the response body itself is shown
							// as the toast text.
							AppUtils.showToast(mContext, content == null ? getResources().getString(R.string.loading_fail_tips) : content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
					}
				}
			}

			@Override
			public void onException(int arg0, Exception arg1) {
				onLoad();
				// The failure view replaces the list only when nothing has been shown yet;
				// otherwise existing entries stay visible.
				if (sfList == null || sfList.isEmpty()) {
					setStatusLoadFaile();
				}
			}
		});
	}

	/**
	 * Fills four of the Holder fields; the other fields stay null.
	 */
	void getHolder(View layout, Holder holder) {
		holder.content_desc = (TextView) layout.findViewById(R.id.content_desc);
		holder.content_title = (TextView) layout.findViewById(R.id.content_title);
		holder.image = (SimpleDraweeView) layout.findViewById(R.id.image);
		holder.listen_count = (TextView) layout.findViewById(R.id.ranking_listen_tv);
	}

	class Holder {

		View layout;
		// 收藏数
		TextView fav_count;
		// 播放数
		TextView listen_count;
		// 个性签名
		TextView content_desc;
		// 专辑名字
		TextView content_title;
		// 封面
		SimpleDraweeView image;
		// 播放按钮
		ImageView playImage;
		// 用户图片
		CircleImageView userImg;
		// 用户名字
		TextView userName;
	}

	@Override
	public void onRefresh() {
		page = 1;
		getPlaylist(page);
	}

	@Override
	public void onLoadMore() {
		page++;
		getPlaylist(page);
	}

	/**
	 * Stops both indicators, whichever one started the request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 歌单数据适配器
	 *
	 */
	class SongFormAdapter extends BaseAdapter {

		// 跳转到用户id
		protected static final String EXTRA_USERID = "USERID";
		Activity context;
		LayoutInflater inflate;
		List<SongForm> sfList;

		public SongFormAdapter(Activity context) {
			this.context = context;
			inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setData(List<SongForm> diyList) {
			// Stores the caller's list reference, so later changes to that list reach the adapter.
			this.sfList = diyList;
		}

		@Override
		public int getCount() {

			return sfList == null ? 0 : sfList.size();
		}

		@Override
		public Object getItem(int position) {

			return sfList == null ? null : sfList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			Holder holder = null;
			// The position here is the adapter index, already excluding the list view's row 0.
			final SongForm sf = sfList.get(position);
			// A fresh row is inflated and its Holder is stored as the tag; a recycled row reuses
			// the Holder from its tag.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.musiclib_ranking_item, null);
				view = convertView;
				holder = new Holder();
				getHolder(view, holder);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			holder.listen_count.setText(sf.listen_count + "");
			holder.content_desc.setText(sf.songlistdes);
			holder.content_title.setText(sf.songlistname);

			// The cover URL is passed through PlayUtil.getFreeFlowDownUrl before loading.
			if (sf.pic_url != null) {
				holder.image.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(sf.pic_url)));
			}

			return convertView;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Returning false leaves key-up events unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重新加载
		case R.id.reloading_btn:
			// Retries the current page, so a failed load-more retries that same page.
			getPlaylist(page);
			break;
		default:
			break;
		}
	}


	/**
	 * 预加载
	 */
	private void preLoad() {
		// Reads the body saved by getPlaylist; the empty default means nothing has been cached.
		String content = SharedPreferencesUtil.getString(Constants.LIB_SONGLIST_FLAG, "");
		if (!content.equals("")) {
			try {
				JSONObject json = new JSONObject(content);
				JSONArray jsonArray = json.getJSONArray("listItems");

				List<SongForm> sList = JsonParser.parseBillBordRadioInfoList(jsonArray, 1);
				// Runs before any network page, so page is 1 and the cached list replaces sfList.
				if ((sList == null || sList.size() == 0) && page == 1) {
					mListView.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.VISIBLE);
					if (page == 1)
						sfList = sList;
					else
						sfList.addAll(sList);

					sfAdapter.setData(sfList);
					sfAdapter.notifyDataSetChanged();
					// Unlike the network path, the cache path decides load-more from the item
					// count alone.
					if (sList.size() < pageSize) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
				}
				onLoad();// 停止加载
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置正在加载中的状态
	 */
	private void setStatusLoading() {
		// Each of these three methods leaves exactly one of the loading, failure and list views
		// visible.
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 设置加载失败的状态
	 */
	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

	}

	/**
	 * 设置加载成功的状态
	 */
	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 播放歌单，调用 queryBillBordDetails
	 */
	private void playAlbum(final int postion) {
		// Requests up to 200 tracks of the entry's first details page and also reports a listen
		// for the same resid.
		if (sfList != null && sfList.size() > postion){
			QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
			try {
				if (sfList != null && sfList.size() > postion) {
					request.radioId = (sfList.get(postion).resid + "");
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			request.cacheKey = cacheKey + "";
			request.portal = Constants.PORTAL; 
			request.pageIndex = "1";
			request.pageSize = "200";
			ImusicApplication.getInstance().getController().QueryBillBordDetails(request, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int result, int httpcode, String body) {
					if (httpcode != 200) { 
						AppUtils.showToast(mContext, "播放失败，请检查网络！");
					} else if (294 == result) { 
						QueryBillBordDetailsResponse rb = new QueryBillBordDetailsResponse();
						int errorCode = JsonParser.parse(body, rb);
						if (errorCode == 0 && rb.code.equals("0000")) {
							if(rb!=null && rb.playList!=null){
								// Playback starts at the first track of the returned list.
								PlayUtil.playAllMusic(mContext, 0, rb.playList);
							}else{
								AppUtils.showToast(mContext, "播放失败");
							}
						}
					}
				}

				@Override
				public void onException(int arg0, Exception arg1) {
					AppUtils.showToast(mContext, "播放失败，请检查网络！");
				}
			});
			
			
			//点击歌单
			try {
				if (sfList != null && sfList.size() > postion) {
					String songlistId=sfList.get(postion).resid+"";
					// Both callbacks are empty, so the outcome of this listen report is ignored.
					ImusicApplication.getInstance().getController().listen(songlistId,new OnHttpPostListener(){

						@Override
						public void onException(int arg0, Exception arg1) {
						
						}

						@Override
						public void onHttpRespondContent(int arg0, int arg1,
								String arg2) {
							
						}
						
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
		}
	}

}
