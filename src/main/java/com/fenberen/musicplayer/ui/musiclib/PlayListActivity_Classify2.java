/*
 * A fragment that shows one playlist out of a swipeable set held in the static sfList, with a
 * blurred header image, a song list, favorite toggle, play-all, batch select and whole-album
 * purchase. createView reads its arguments and shows the loading view, then after a 600 ms delay
 * initEvents wires listeners and the ViewPager. Each page selection updates position and calls
 * getPlayListSong, whose reply reaches onHttpRespondContent only if that page is still current.
 * That reply fills the static mMySongList and, depending on the album's isBuy flag and login
 * state, runs initAlbumInfo and/or initTradeInfo to set each song's hasBuySong before
 * InitMusicList builds the rows and shows them. Play-model changes reach mHandler so refresh() can
 * repaint the rows kept in vState, and purchase results come back through CallBack.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.pay.AbsPay;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.CommondListAdapter;
import com.fenberen.musicplayer.adapter.PlayListDefaultAdapter;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.model.TopicModel;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.BatchChooseSongsActivity;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Musics;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Tittle;
import com.fenberen.musicplayer.ui.my.MyFragment;
import com.fenberen.musicplayer.ui.my.MyPlayListFragment;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayListActivity_Classify2 extends BaseFragment implements View.OnClickListener, OnHttpPostListener,HomeMainAcitivity.PaySongReLoad {

	private Button reloading_btn;
	/**
	 * Song list of the playlist on screen; static, so other classes see the same list, and
	 * onHttpRespondContent refills it in place rather than replacing it.
	 */
	public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();
	private CommondListAdapter adapter;
	private ListView listView;
	private LinearLayout zan_album_ll;
	private LinearLayout play_list_ll;
	private ImageView imgplay;
	private TextView imgplay_text;
	private ImageView linchoose;
	
	private TextView ispay_album_tv;//购买专辑
	/**
	 * Index of the page shown, into sfList; set from the arguments and again on every page
	 * selection, and used to drop replies for pages the user has left.
	 */
	private int position;// 当前所在页
	private TextView playlist_likecount_tv;
	private QLAsyncImage asyncImage;
	/**
	 * Playlists to page through; read here but never assigned in this class, so callers must set
	 * it before this fragment is shown.
	 */
	public static List<TopicControlList> sfList;
	private TextView tvTitle;
	private ImageView ibReturnBtn;
	private ImageView ibshareBtn;
	private Activity m_context;
	private Handler handler;
	/**
	 * Cache key sent with song requests; when empty, getPlayListSong falls back to the classify
	 * key from Constants.
	 */
	private String cacheKey;
	private View loading_default_ll,loading_faile_ll;

	private static final int UPDATE_PLAYLIST = 13;
	private MusicPlayManager musicPlayManager;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	
	private View view;
	private GifView loadingdefault;
	private LinearLayout pay_playlist_ll;
	
	/**
	 * Header view per page index, kept so each PlayList_Tittle is built only once and re-added
	 * when the pager asks for that page again.
	 */
	private HashMap<Integer,View> mainViewMaps = new HashMap<Integer,View>();
	/**
	 * Blurred background per page index, filled by loadTittleBackgroundImg and reused by
	 * onPageSelected to skip a new download.
	 */
	private HashMap<Integer, Bitmap> bgMap = new HashMap<Integer, Bitmap>();
	private ViewPager playlist_viewpager;
	private ImageView playlist_bg_img;
	/** 专辑ID */
	private String topicId = "";
	private static final int POST_RESPONSE_DATA_FOR_ALBUM = 309;
	/** 上一次请求返回的专辑实体 */
	private TopicModel mTopicModel;
	/** 来源页面标识 */
	private String fromAct;
	/**
	 * Starts true and is cleared on each page change or when the album is sold whole; the buy bar
	 * opens the payment screen only while it is false.
	 */
	private boolean isBuyAlbum = true; // 判断 专辑购买状态
	private int id = 0;
	private Handler mHandler;
	
	/**
	 * Registers this fragment for payment reload callbacks before anything else, so onDestroy must
	 * remove it again. The argument "position" picks the first page to show. Listener wiring and
	 * the first data request wait 600 ms in a posted Runnable, so the loading view is visible
	 * first; the Handler is made here on the main thread and onPageSelected later reuses it for
	 * delayed image loads.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 m_context = getActivity();
		 HomeMainAcitivity.paySongReLoadCallBacks.add(this);
		 view = inflater.inflate(R.layout.playlist_actvity, container, false);
		 // 向前滑动的当前页
		 position = getArguments().getInt("position", 0);
		 cacheKey = getArguments().getString("cacheKey");
		 // 用于区分 从什么地方过来的 （发现、或者 音乐库）
		 fromAct = getArguments().getString("fromAct");
		 // 用于 服务器标志 专辑Id
		 topicId = getArguments().getString("topicId");
		 asyncImage = new QLAsyncImage(getActivity());
		 initView(view);
		 setStatusLoading();
		 //获取数据
		 handler = new Handler();
		 handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						initEvents();
						// The title is set only when sfList holds the start index; for example
						// with 3 playlists and position 5 the title keeps its layout text.
						if(sfList!=null&&sfList.size()>position){
							try{
								tvTitle.setText(sfList.get(position).getControlName());
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 600);
		 return view;
	}
	@Override
	public boolean isShowTitleBar() {
		return false;
	}
	@Override
	public void initTitleBar(TitleBar titlebar) {
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Unregisters both callbacks taken in createView and initEvents; the play-model listener is
	 * removed only if initEvents got far enough to create it.
	 */
	@Override
	public void onDestroy() {
		HomeMainAcitivity.paySongReLoadCallBacks.remove(this);
		if(musicPlayManager != null && playModelChangeListener != null){
			musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		}
		System.gc();
		super.onDestroy();
	}
	private PlayList_Tittle.ViewPageCallBack callBack;
	/**
	 * Looks up every view the fragment uses and builds the previous/next callback that the page
	 * headers call.
	 */
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listview);
		zan_album_ll = (LinearLayout) view.findViewById(R.id.zan_album_ll);
		play_list_ll = (LinearLayout) view.findViewById(R.id.play_list_ll);
		playlist_bg_img = (ImageView)view.findViewById(R.id.playlist_bg_img);
		imgplay = (ImageView) view.findViewById(R.id.imgplay);
		imgplay_text = (TextView) view.findViewById(R.id.imgplay_text);
		playlist_viewpager = (ViewPager)view.findViewById(R.id.playlist_viewpager);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		
		linchoose = (ImageView) view.findViewById(R.id.linchoose);//歌单的批量下载按钮
		ibReturnBtn = (ImageView) view.findViewById(R.id.ibReturnBtn);
		ibshareBtn = (ImageView) view.findViewById(R.id.ibshareBtn);
		playlist_likecount_tv = (TextView) view.findViewById(R.id.playlist_likecount_tv);
		loading_default_ll = view.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) view.findViewById(R.id.default_loading_gif);
		loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button)view.findViewById(R.id.reloading_btn);
		pay_playlist_ll = (LinearLayout)view.findViewById(R.id.pay_playlist_ll);
		ispay_album_tv = (TextView)view.findViewById(R.id.ispay_album_tv);
		
		// A placeholder adapter fills the pager until initEvents swaps in PlayListViewPagerAdapter
		// after the startup delay.
		playlist_viewpager.setAdapter(new PlayListDefaultAdapter(m_context));
		callBack = new PlayList_Tittle.ViewPageCallBack() {
			@Override
			public void pre() {
				// Moves only inside the list bounds: with 5 playlists and position 0, pre() does
				// nothing and next() selects page 1; at position 4 only pre() moves.
				if(sfList!=null&&sfList.size()>position){
					if(position>0){
						playlist_viewpager.setCurrentItem(position-1);//上一个专辑
					}
				}
			}
			@Override
			public void next() {
				if(sfList!=null&&sfList.size()>position){
					if(position<(sfList.size()-1)){
						playlist_viewpager.setCurrentItem(position+1);//下一个专辑
					}
				}
			}
		};
		fav_ll = view.findViewById(R.id.fav_playlist_ll);
		fav_icon=(ImageView)view.findViewById(R.id.fav_icon);
	}
	
	private View fav_ll;//收藏歌单
	private ImageView fav_icon;
	/**
	 * Favorite state of the current playlist, reset to 0 by getFavData before each query; onClick
	 * uses it to choose between collecting and cancelling.
	 */
	private int fav = 0;//0:未收藏 1:已收藏
	/**
	 * Runs once, from the delayed Runnable in createView. If setting the real pager adapter throws
	 * IllegalStateException, it returns early and the favorite button, play-model listener and
	 * mHandler are never set up.
	 */
	private void initEvents() {
		reloading_btn.setOnClickListener(this);
		zan_album_ll.setOnClickListener(this);
		imgplay.setOnClickListener(this);
		imgplay_text.setOnClickListener(this);
		linchoose.setOnClickListener(this);
		ibReturnBtn.setOnClickListener(this);
		ibshareBtn.setOnClickListener(this);
		pay_playlist_ll.setOnClickListener(this);
		loadingdefault.setMovieResource(R.drawable.loading);// 设置缺省GifView
		try {
			playlist_viewpager.setAdapter(new PlayListViewPagerAdapter());
			playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return ;
		}
		//更新播放位置
		if(position==0){
			loadTittleBackgroundImg(0);
			getPlayListSong(0);
		}else{
			playlist_viewpager.setCurrentItem(position);
		}
		fav_ll.setVisibility(View.VISIBLE);
		fav_ll.setOnClickListener(this);
		musicPlayManager = MusicPlayManager.getInstance(m_context);
		// The listener only posts UPDATE_PLAYLIST, so refresh() runs on mHandler's thread;
		// mHandler is created by initHandler right after registration.
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
				System.out.println("updataewsd");
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
		initHandler();
	}
	/**
	 * Loads the image of playlist arg0 through the free-flow URL, blurs it with radius 80, sets it
	 * as the header background and stores it in bgMap under the same index. A null bitmap changes
	 * nothing.
	 */
	private void loadTittleBackgroundImg(final int arg0){//更换背景图片
		asyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(sfList.get(arg0).getImgUrl()), playlist_bg_img, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) { 
				if(bitmap!=null){
					Bitmap blurDef = BitmapUtils.fastblur(m_context, bitmap, 80);
					BitmapDrawable bd = new BitmapDrawable(blurDef);
					playlist_bg_img.setBackgroundDrawable(bd);
					bgMap.put(arg0, blurDef);
				}
			}
		});
	}
	/**
	 * Requests up to 100 songs (page 1) of playlist postion and also sends a listen count for it;
	 * an index outside sfList does nothing beyond showing the loading view.
	 */
	private void getPlayListSong(int postion){//加载歌单歌曲
		setStatusLoading();
		if(sfList!=null&&sfList.size()>postion){
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("pageNo", "1");
			params.put("pageSize", "100");
			params.put("topicId",sfList.get(postion).controlId);// sfList 音乐库
			// Records the playlist id in a shared constant as the source of later plays.
			Constants.commefrom=""+sfList.get(postion).controlId;
			params.put("type", "3");
			params.put("isMusicList", "0");
			if (TextUtils.isEmpty(cacheKey)) {
				params.put("cacheKey",Constants.MUSICLIB_RECOMMAND_CALSSIFY_CACHEKEY);// 发现  cacheKey
			} else {
				params.put("cacheKey", cacheKey);//音乐库 分类cacheKey
			}
			// reqPos fixes the index this request was made for; if the user swipes from page 2 to
			// 3 before the reply for 2 arrives, reqPos 2 differs from position 3 and the reply is
			// dropped.
			final int reqPos = postion;
			ImusicApplication.getInstance().getController().queryTopicList(params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code, String content) {
					if (reqPos == position) {
						PlayListActivity_Classify2.this.onHttpRespondContent(what, code, content);
					}
				}
				@Override
				public void onException(int what, Exception e) {
					if (reqPos == position) {
						PlayListActivity_Classify2.this.onException(what, e);
					}
				}
			});
			try{
				if(sfList!=null&&sfList.size()>postion){//收听统计(歌单)
					// Passes this fragment as listener, so the reply also goes to
					// onHttpRespondContent, which acts only on the album request code.
					ImusicApplication.getInstance().getController().listen(sfList.get(postion).controlId+"", this);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Queries whether the logged-in user has collected playlist favCode; only users with a phone
	 * number are asked. A non-empty collectSongListList switches the icon and sets fav to 1; any
	 * failure leaves the reset state.
	 */
	private void getFavData(final String favCode){//获取歌单收藏状态
		//重置默认
		fav_icon.setImageResource(R.drawable.playlist_collect);
		fav=0;
		final ZXUser user = ZXUserUtil.getLastUser(); 
		if (user != null && (!TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone()))) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mobile", ZXUserUtil.getLastUser().getPhone());
			params.put("type","2");
			params.put("channelId",Constants.CHANNELID);//渠道号
			params.put("favCode",favCode);
			ImusicApplication.getInstance().getController().queryCollectSonglist(params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code,
						String content) {
					try{
						if (JsonParser.isSuccessResult(content)) {
							JSONObject json = new JSONObject(content);
							if(!json.isNull("collectSongListList")){
								JSONArray array = json.getJSONArray("collectSongListList");
								if(array!=null&&array.length()>0){
									fav_icon.setImageResource(R.drawable.menu_cancel_love);
									fav=1;
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onException(int what, Exception e) {}
			});
		}
	}
	
	/**
	 * 重新拉取数据更新列表
	 */
	private void refreshPlayListSong(){
			// Fetches up to 200 songs of the current playlist and, when the HTTP code is 200 and
			// the body code is "0000", points mMySongList at the returned list.
			QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
			request.cacheKey = cacheKey + "";
			request.radioId = sfList.get(position).controlId + "";
			request.portal = Constants.PORTAL;
			request.pageIndex = "1";
			request.pageSize = "200";
			ImusicApplication.getInstance().getController().QueryBillBordDetails(request, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code, String content) {
				 if (code == 200) {
					 QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
					 int error = JsonParser.parse(content, rsp);
					 if (error == 0 && rsp.code.equals("0000")) {
						mMySongList = rsp.playList;
					 }
				  }
				}
				@Override
				public void onException(int what, Exception e) {}
			});
	}
	/**
	 * Handles the playlist reply. On success it refills mMySongList with the songs of the first
	 * control list, keeps the model in mTopicModel and queries the favorite state, then picks one
	 * of four paths from isBuy and login state; each path ends by building the list, at once or
	 * after the purchase checks finish.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, final String content) {
		// A non-200 code on the album request switches to the failure view.
		if (code != 200) {
			if (what == POST_RESPONSE_DATA_FOR_ALBUM) {
				setStatusLoadFaile();
			}
			return;
		}
		switch (what) {
		case POST_RESPONSE_DATA_FOR_ALBUM:// 专辑专辑请求
			TopicModel rsp = new TopicModel();
			final int error = JsonParser.parse(content, rsp);
			if (error == 0 && rsp.code.equals("0000")) {
				try {
					// Clearing and refilling keeps the same list object, so rows and screens
					// holding this reference see the new songs.
					if (mMySongList != null) {
						mMySongList.clear();
						mMySongList.addAll(rsp.getControlList().get(0).mySongList);
					} else {
						mMySongList = new ArrayList<MySong>();
						mMySongList.addAll(rsp.getControlList().get(0).mySongList);
					}
					mTopicModel = null;
					mTopicModel = rsp;// 向服务器获得的实体
					getFavData(sfList.get(position).controlId);
					// 是否整张专辑购买   1:是    0：否
					if (rsp.getIsBuy() == 1) { // 策划推荐 是否整张专辑购买
						if (ZXUserUtil.isLogin()) {
							isBuyAlbum = false;
							pay_playlist_ll.setVisibility(View.VISIBLE);
							initAlbumInfo(mTradeAlbumInfoHandler);// 整张购买
						}else{
							isBuyAlbum = false;
							InitMusicList();//重新刷新 收听支付时 的锁
							setStatusLoadSuccess();
							pay_playlist_ll.setVisibility(View.VISIBLE);
						}
					} else {
						// Per-song pricing with login: the buy bar is hidden and initTradeInfo
						// checks purchases before mTradeInfoHandler builds the list.
						if (ZXUserUtil.isLogin()) {
							pay_playlist_ll.setVisibility(View.GONE);
							initTradeInfo(mTradeInfoHandler);
						}else {
							InitMusicList();//重新刷新 收听支付时 的锁
							setStatusLoadSuccess();
							/** 用于计费 */
							String ids = PlayUtil.getListenPayIDString(mMySongList);
							for (int i = 0; i < mMySongList.size(); i++) {
								if (ids.contains(mMySongList.get(i).trackId)) {
									mMySongList.get(i).hasBuySong = false;
								} else {
									mMySongList.get(i).hasBuySong = true;
								}
							}
							pay_playlist_ll.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
				}
			} else {
				setStatusLoadFaile();
				Toast.makeText(m_context, "请求数据失败,请稍后再试", 1).show();
				setStatusLoadFaile();
			}
			break;
		}
	}
	/**
	 * Only a failed playlist request changes the view; failures of other requests sent with this
	 * listener are ignored.
	 */
	@Override
	public void onException(int what, Exception e) {
		if (what == POST_RESPONSE_DATA_FOR_ALBUM) {
			setStatusLoadFaile();
		}
	}
	/**
	 * 初始化内容, 获得当前所有内容
	 */
	private void InitMusicList() {
		// Rebuilds the song rows from mMySongList, passing each row its index and the resID of the
		// playing track so it can mark itself. Every row shares newsongPlay and is stored in
		// vState by index for refresh(). An empty or null list leaves the container empty.
		System.out.println("init===");
		play_list_ll.removeAllViews();
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel().resID;
		}

		if (mMySongList == null || mMySongList.size() == 0)
			return;
		for (int j = 0; j < mMySongList.size(); j++) {
			PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
			if (mMySongList.get(j) != null) {
				newMusicCtrl.SetData(mMySongList.get(j), j, playing);
			}
			newMusicCtrl.setOnClickListener(newsongPlay);
			newMusicCtrl.setTag(mMySongList);
			play_list_ll.addView(newMusicCtrl);
			vState.put(j, newMusicCtrl);
		}
	}
	
	/**
	 * Dispatches every button of the screen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgplay_text:
		case R.id.imgplay:
			// Play-all starts at index 0 and needs at least one song; before purchase info is
			// known, it checks purchases first and plays from the check's handler.
			if (mMySongList==null||mMySongList.size()==0) {
				break;
			}
			if(!isInitTradeInfo){
				initTradeInfoAndClickPlay(mMySongList.get(0).trackId, 0);
			}else{
				PlayUtil.playMusicInList(getActivity(), 0, mMySongList, true);//播放全部
			}
			break;
		case R.id.linchoose:// 歌单列表批量下载页面
			System.out.println("linchoose");
			if (mMySongList==null||mMySongList.size()==0) {
				return;
			}
			// Batch selection opens only when hosted by HomeMainAcitivity and
			// EventHelper.isRubbish returns false for this key within 700 ms; the song list
			// travels through Constants.mMySongList rather than the intent.
			if(m_context instanceof HomeMainAcitivity){
				if (!EventHelper.isRubbish(m_context,"player_goto_plist", 700)) {
						Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);// 批量选择歌曲界面
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Constants.mMySongList = mMySongList;
						intent.putExtra("fromAct",fromAct);
						startActivity(intent);
						m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
						MobclickAgent.onEvent(m_context, "activity_list_batch_all", fromAct);
				}
			}else{
				AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
			}
			break;
		// 歌单列表 页面报错之后
		case R.id.reloading_btn:
			getPlayListSong(position);
			break;
		// Uses the same isRubbish gate with 1000 ms and toggles on fav: 0 collects, 1 cancels.
		case R.id.fav_playlist_ll:
			if(!EventHelper.isRubbish(m_context,"playlist_fav", 1000)&&sfList!=null&&sfList.size()>position){//收藏歌单
				if(fav==0){
					collectPlaylist(position);//收藏
				}else{
					cancelCollectPlaylist(position);//取消收藏
				}
			}
			break;
		case R.id.pay_playlist_ll:
			if (!ZXUserUtil.isLogin()) {
				AppUtils.showToast(m_context, "请您先登录后再购买专辑.");
				return;
			}
			// The payment screen opens only while the album is not bought and the last load
			// succeeded, since it reads mTopicModel and the first song.
			if (!isBuyAlbum) {
				if (isLoadSuccess) {
				/** 计费 */
				Intent intent = new Intent(m_context, PaySongActivity.class);
				intent.putExtra("payType",AbsPay.PRODUCTALBUM);// 产品专辑
				intent.putExtra("songName", mTopicModel.topicName);// 专辑名字
				intent.putExtra("singerName", mMySongList.get(0).singer_name);// 演唱歌手
				intent.putExtra("price", mTopicModel.price+"");//专辑单价
				intent.putExtra("cacheKey", cacheKey);
				intent.putExtra("albumImgUrl", mTopicModel.smallImgUrl);
				intent.putExtra("albumId", mTopicModel.getTopicId());
				ArrayList<String> songList = new ArrayList<String>();
				// At most ten song names go to the payment screen: 14 songs give the first 10, 6
				// songs give all 6.
				if(mMySongList.size()>=10){
					for (int i = 0; i <10; i++) {
						songList.add(mMySongList.get(i).song_name);
					}
				}else{
					for (int i = 0; i <mMySongList.size(); i++) {
						songList.add(mMySongList.get(i).song_name);
					}
				}
				intent.putStringArrayListExtra("songList", songList);
				// Started for a result through the host activity, so the result is delivered there
				// rather than to this fragment.
				m_context.startActivityForResult(intent,145);
				}
			}
			break;
		case R.id.ibReturnBtn:
			AppUtils.hideInputKeyboard(getActivity());
			// Removing itself and setting iscanDo on the ranking and song-list screens lets those
			// screens open a playlist again.
			getFragmentManager().beginTransaction().remove(this).commit();
			MusicLib_Ranking.iscanDo=true;
			MusicLib_SongList.iscanDo=true;
			break;
		}
		
	}
	
	/**
	 * Collects playlist postion for the current user. An empty phone with an account shows the
	 * bind-phone dialog; empty phone and account shows the login dialog; otherwise name and
	 * description are sent URL-encoded in UTF-8.
	 */
	private void collectPlaylist(int postion){//收藏歌单
		if((TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) && (!TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount()))){//未绑定手机号
			DialogUtil.showGoBindPhone(m_context);
		}else if((TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) && (TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount()))){//未登录
			DialogUtil.showGoToLogin(m_context);
		}else{
		try{
			TopicControlList sf = sfList.get(postion);
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mobile", ZXUserUtil.getLastUser().getPhone());
			params.put("favCode",sf.controlId+"");//id
			params.put("name",URLEncoder.encode(sf.getControlName(),"UTF-8"));//歌单名称
			params.put("description",URLEncoder.encode(sf.getDescription(),"UTF-8"));//描述
			params.put("image", sf.getImgUrl());//图片
			params.put("type","2");//收藏类型
			params.put("channelId",Constants.CHANNELID);//渠道号
			ImusicApplication.getInstance().getController().collectSonglist(params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code,
						String content) {
					// The reply body is not read: any reply sets fav to 1 and tells the playlist
					// and profile screens, if their static handlers exist, to reload favorites
					// with messages 3 and 3333.
					Toast.makeText(m_context, "已收藏到歌单", 1).show();
					fav_icon.setImageResource(R.drawable.menu_cancel_love);
					fav=1;
					if (MyPlayListFragment.updateUiHandler!=null) {
						MyPlayListFragment.updateUiHandler.sendEmptyMessage(3);//刷新收藏数据
					} 
					if (MyFragment.MyMainHander!=null) {
						MyFragment.MyMainHander.sendEmptyMessage(3333);//刷新收藏数据
					}
				}
				
				@Override
				public void onException(int what, Exception e) {
					Toast.makeText(m_context, "收藏失败,请稍后再试", 1).show();
				}
			});
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(m_context, "收藏失败,请稍后再试", 1).show();
			}
		}
	}
	
	/**
	 * Mirror of collectPlaylist with the same phone and account checks; any reply sets fav back to
	 * 0 and sends the same reload messages.
	 */
	private void cancelCollectPlaylist(int postion){//取消收藏歌单
		if((TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) && (!TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount()))){//未绑定手机号
			DialogUtil.showGoBindPhone(m_context);
		}else if((TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) && (TextUtils.isEmpty(ZXUserUtil.getLastUser().getAccount()))){//未登录
			DialogUtil.showGoToLogin(m_context);
		}else{
		try{
			TopicControlList sf = sfList.get(postion);
			Map<String, String> params = new HashMap<String, String>();
			params.put("portal", Constants.PORTAL);
			params.put("mobile", ZXUserUtil.getLastUser().getPhone());
			params.put("favCode",sf.controlId+"");
			params.put("type","2");
			params.put("channelId",Constants.CHANNELID);//渠道号
			ImusicApplication.getInstance().getController().cancelCollectSonglist(params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code,
						String content) {
					Toast.makeText(m_context, "已取消收藏的歌单", 1).show();
					fav_icon.setImageResource(R.drawable.playlist_collect);
					fav=0;
					if (MyPlayListFragment.updateUiHandler!=null) {
						MyPlayListFragment.updateUiHandler.sendEmptyMessage(3);//刷新收藏数据
					}
					if (MyFragment.MyMainHander!=null) {
						MyFragment.MyMainHander.sendEmptyMessage(3333);//刷新收藏数据
					}
				}
				
				@Override
				public void onException(int what, Exception e) {
					Toast.makeText(m_context, "取消收藏失败,请稍后再试", 1).show();
				}
			});
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(m_context, "取消收藏失败,请稍后再试", 1).show();
			}
		}
	}
		
	// 播放全部 的函数   查看是否有    已经订购收听的歌曲  、 还有重新整理了 收听支付  并且播放
	void initTradeInfoAndClickPlay(String trackID,final int position) {
		// Checks which songs still need a listen payment, sets hasBuySong, then plays from index
		// position, which here shadows the field and holds the tapped index. With no unpaid ids it
		// plays at once. For reply 1, each paid productId is cut out of the id string: if it held
		// tracks A, B and C and records exist for A and C, only B is marked unbought and A and C
		// bought.
		Handler checkPlayHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg1) {
				switch (msg1.what) {
				case 0: {
					String notpay = PlayUtil.getListenPayIDString(mMySongList);
					for (int i = 0; i < mMySongList.size(); i++) {
						System.out.println("track===>>"+ mMySongList.get(i).trackId);
						if (notpay.contains(mMySongList.get(i).trackId)) {
							mMySongList.get(i).hasBuySong = false;
							System.out.println("不能购买："+ mMySongList.get(i).song_name);
						}
					}
					isInitTradeInfo = true;
					PlayUtil.playMusicInList(getActivity(), position,mMySongList, true);
				}
					break;
				case 1: {// 请求成功
					List<PayRecord> list = (List<PayRecord>) msg1.obj;
					String ids = PlayUtil.getListenPayIDString(mMySongList);
					System.out.println("支付的全曲     ids=="+ ids);
					for (PayRecord record : list) {
						if (ids.contains(record.productId)) {// 移除已支付的歌曲
							ids = ids.replace(record.productId, "");
						}
					}
					System.out.println("未支付的全曲     ids=="+ ids);
					if (!TextUtils.isEmpty(ids)) {// 剩下的 是未支付的集合
						for (int i = 0; i < mMySongList.size(); i++) {
							if (ids.contains(mMySongList.get(i).trackId)) {
								mMySongList.get(i).hasBuySong = false;
								System.out.println("未支付的全曲  =====>>>"+ mMySongList.get(i).song_name);
							} else {
								mMySongList.get(i).hasBuySong = true;
							}
						}
					} else {// 如果为空 表示 全部支付
						for (int i = 0; i < mMySongList.size(); i++) {
							if (ids.contains(mMySongList.get(i).trackId)) {
								mMySongList.get(i).hasBuySong = true;
							}
						}

					}
					isInitTradeInfo = true;
					PlayUtil.playMusicInList(getActivity(), position,mMySongList, true);
				}
					break;
				default:
					break;
				}
			}
		};
		String idS = PlayUtil.getListenPayIDString(mMySongList);
		if (TextUtils.isEmpty(idS)) {
			PlayUtil.playMusicInList(getActivity(), position,mMySongList, true);
			isInitTradeInfo = true;
		} else {
			ServiceManager.getInstance().checkResRole(getActivity(), idS, true,checkPlayHandler, 1, 1);
		}
	}
	/**
	 * isLoadSuccess gates the purchase button; isInitTradeInfo tells play taps whether purchase
	 * flags are already known.
	 */
	boolean isLoadSuccess = false;
	boolean isInitTradeInfo = false;
	boolean isbuyAlbum = false;

	/**
	 * Same purchase check as initTradeInfoAndClickPlay, but instead of playing it sends message 1
	 * to handler when done, and reply -1 forwards at once. Without login, songs in the listen-pay
	 * id string are marked unbought locally; with an empty id string every song is marked bought;
	 * only otherwise is checkResRole called.
	 */
	void initTradeInfo(final Handler handler) {
		System.out.println("initTradeInfo");
		Handler checkPlayHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg1) {
				switch (msg1.what) {
				case -1: {
					handler.sendEmptyMessage(1);
				}
					break;
				case 0: {
					String notpay = PlayUtil.getListenPayIDString(mMySongList);
					for (int i = 0; i < mMySongList.size(); i++) {
						System.out.println("track===>>"+ mMySongList.get(i).trackId);
						if (notpay.contains(mMySongList.get(i).trackId)) {
							mMySongList.get(i).hasBuySong = false;
							System.out.println("不能购买："+ mMySongList.get(i).song_name);
						}
					}
					isInitTradeInfo = true;
					handler.sendEmptyMessage(1);
				}
					break;
				case 1: {// 请求成功
					List<PayRecord> list = (List<PayRecord>) msg1.obj;
					String ids = PlayUtil.getListenPayIDString(mMySongList);
					System.out.println("支付的全曲     ids=="+ ids);
					for (PayRecord record : list) {
						if (ids.contains(record.productId)) {// 移除已支付的歌曲
							ids = ids.replace(record.productId, "");
						}
					}
					System.out.println("未支付的全曲     ids=="+ ids);
					if (!TextUtils.isEmpty(ids)) {// 剩下的 是未支付的集合
						for (int i = 0; i < mMySongList.size(); i++) {
							if (ids.contains(mMySongList.get(i).trackId)) {
								mMySongList.get(i).hasBuySong = false;
								System.out.println("未支付的全曲  =====>>>"+ mMySongList.get(i).song_name);
							} else {
								mMySongList.get(i).hasBuySong = true;
							}
						}
					} else {// 如果为空 表示 全部支付
						for (int i = 0; i < mMySongList.size(); i++) {
							if (ids.contains(mMySongList.get(i).trackId)) {
								mMySongList.get(i).hasBuySong = true;
							}
						}
					}
					isInitTradeInfo = true;
					handler.sendEmptyMessage(1);
				}
					break;
				default:
					break;
				}
			}
		};
		System.out.println("mMySongList===" + mMySongList.size());

		if (!ZXUserUtil.isLogin()) {
			String notpay = PlayUtil.getListenPayIDString(mMySongList);
			for (int i = 0; i < mMySongList.size(); i++) {
				System.out.println("track===>>" + mMySongList.get(i).trackId);
				if (notpay.contains(mMySongList.get(i).trackId)) {
					mMySongList.get(i).hasBuySong = false;
					System.out.println("不能购买：" + mMySongList.get(i).song_name);
				}
			}
			isInitTradeInfo = true;
			handler.sendEmptyMessage(1);
			return;
		}
		String idS = PlayUtil.getListenPayIDString(mMySongList);
		if (TextUtils.isEmpty(idS)) {
			for (int i = 0; i < mMySongList.size(); i++) {
				mMySongList.get(i).hasBuySong = true;
			}
			handler.sendEmptyMessage(1);
			isInitTradeInfo = true;
			return;
		}
		ServiceManager.getInstance().checkResRole(getActivity(), idS, true,checkPlayHandler, 1, 1);
	}

	/**
	 * 判断专辑是否订购
	 */
	void initAlbumInfo(final Handler handler) {
		// Asks whether the whole album of mTopicModel is owned and sets the buy label and
		// isBuyAlbum from the reply: 1 means owned, 0 and -1 not owned. Each case then sends
		// message 1 to handler; reply -1 leaves isInitTradeInfo unchanged.
		System.out.println("initAlbumInfo");
		Handler checkPlayHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg1) {
				switch (msg1.what) {
				case -1: {
					ispay_album_tv.setText("购买");
					isBuyAlbum = false;
					handler.sendEmptyMessage(1);
				}
					break;
				case 0: {// 未订购 0
					ispay_album_tv.setText("购买");
					isBuyAlbum = false;
					isInitTradeInfo = true;
					handler.sendEmptyMessage(1);
				}
					break;
				case 1: {// 已经订购 1
					ispay_album_tv.setText("已购买");
					isBuyAlbum = true;
					isInitTradeInfo = true;
					handler.sendEmptyMessage(1);
				}
					break;
				default:
					break;
				}
			}
		};
		// 查询整张专辑的订购状态 AbsPay.PRODUCTALBUM
		ServiceManager.getInstance().checkResRole(getActivity(),mTopicModel.getTopicId(), true, checkPlayHandler,2,AbsPay.PRODUCTALBUM);
	}

	/**
	 * Last step of the purchase chains: whatever the message, rebuild the rows and show them.
	 */
	Handler mTradeInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InitMusicList();// 重新加载歌曲列表
			setStatusLoadSuccess();
		}
	};
	/**
	 * Runs after the album check and continues with the per-song check, which ends in
	 * mTradeInfoHandler.
	 */
	Handler mTradeAlbumInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initTradeInfo(mTradeInfoHandler);// 单曲收听 支付判断
		}
	};

	/**
	 * Row tap listener shared by every row; taps within 200 ms of the last are dropped, and the
	 * row's m_currentindex selects the song.
	 */
	View.OnClickListener newsongPlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (EventHelper.isRubbish(m_context,"zx_recommand_play", 200)) {
					return;
				}
				PlayList_Musics ctrl = (PlayList_Musics) v;
				if (ctrl != null) {
					// Before purchase flags are known, the tap first runs the purchase check,
					// which then plays the tapped index.
					if (!isInitTradeInfo) {
						// 未初始化订购信息时 先请求订购状态再播放
						initTradeInfoAndClickPlay(mMySongList.get(ctrl.m_currentindex).trackId,ctrl.m_currentindex);
					} else {
						System.out.println("has=="+ mMySongList.get(ctrl.m_currentindex).hasBuySong);
						PlayUtil.playMusicInList(getActivity(),ctrl.m_currentindex, mMySongList, true);
						MobclickAgent.onEvent(m_context, "activity_source_online", fromAct);
						Log.d("MobclickAgent.onEvent","activity_source_online onClick="+fromAct);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * On page selection the buy state is cleared, the title and songs are loaded for the new
	 * index, and the background comes from bgMap when cached or is loaded after 500 ms.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// 切换之后 重新 得到数据
		    isBuyAlbum = false;
			position = arg0;
			tvTitle.setText(sfList.get(position).getControlName());
			getPlayListSong(arg0);
			if(bgMap.get(arg0)!=null){
				Bitmap bitmap = bgMap.get(arg0);
				if(bitmap!=null){
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					playlist_bg_img.setBackgroundDrawable(bd);
				}
			}else{
				// The thread only posts to handler, which belongs to the main thread, so the image
				// load itself runs there.
				new Thread() {// 延迟加载背景图片
					public void run() {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadTittleBackgroundImg(arg0);
							}
						}, 500);
					};
				}.start();
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * Row views by song index, filled by InitMusicList and read by refresh().
	 */
	private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();
	
	/**
	 * Pages are the header views of sfList, cached in mainViewMaps; destroyItem only detaches a
	 * view, so the cached one can be attached again.
	 */
	class PlayListViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return sfList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			if(mainViewMaps.get(position)==null){
				PlayList_Tittle v = new PlayList_Tittle(m_context, sfList.get(position),new PlayList_Tittle.CallBackLoadBg() {
					
					@Override
					public void refreshBg(Bitmap bitmap, long tag) {
					}
				}
				,callBack);
				mainViewMaps.put(position, v);
			}
			View view = mainViewMaps.get(position);
			if(view!=null)
				container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(object instanceof View){
				container.removeView((View)object);
			}
		}
	}
	
	/** 支付页面跳转逻辑处理 */
	@Override
	public void CallBack(final Intent data, final int action) {
		// Called through HomeMainAcitivity after a payment. It re-runs the per-song check with a
		// plain Handler, and when the album is sold whole and the user is logged in it re-queries
		// ownership, ending in mTradeInfoHandler, which rebuilds the list. If no playlist reply
		// has arrived yet, mTopicModel is null and the exception is caught and printed.
		try {
			initTradeInfo(new Handler());
			if (mTopicModel.getIsBuy() == 1) {
				// 整张订阅产品
				if (ZXUserUtil.isLogin()) {
					isBuyAlbum = false;
					pay_playlist_ll.setVisibility(View.VISIBLE);
					initAlbumInfo(mTradeInfoHandler);// 整张购买
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  歌单歌曲状态选择
	 */
	private void setStatusLoading() {
		// Each status method shows exactly one of the loading, failure and list views and sets
		// isLoadSuccess, which only the success state turns on.
		isLoadSuccess=false;
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.GONE);
	}

	private void setStatusLoadFaile() {
		isLoadSuccess=false;
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		play_list_ll.setVisibility(View.GONE);
	}
	
	private void setStatusLoadSuccess() {
		isLoadSuccess=true;
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.VISIBLE);
	}
	/** 更新播放歌曲状态	*/
	private void initHandler() {
		// Created at the end of initEvents; only UPDATE_PLAYLIST messages, sent by the play-model
		// listener, are handled.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_PLAYLIST:
					refresh();
					break;
				}
			}
		};
	}
	/**
	 * Updates the existing rows in place with the playing track's resID instead of rebuilding
	 * them; indexes without a stored row are skipped.
	 */
	private void refresh() {
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel().resID;
		}
		if (mMySongList == null || mMySongList.size() == 0)
			return;
		for (int j = 0; j < mMySongList.size(); j++) {
			if (vState.get(j) != null)
				vState.get(j).fresh(mMySongList.get(j), playing);
		}
	}
}
