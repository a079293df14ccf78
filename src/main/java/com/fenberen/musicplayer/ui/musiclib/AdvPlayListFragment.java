/*
 * Shows one playlist from the shared static sfList, chosen by the "position" argument. It loads
 * the playlist's cover, requests its songs over HTTP, sets each song's paid flag, then builds one
 * row view per song. createView inflates the views and shows the loading state; after a 300 ms
 * delay it wires listeners, sets the title and starts the request. A good response replaces
 * mMySongList, initTradeInfo sets hasBuySong on each song and messages mTradeInfoHandler, which
 * builds the rows and shows the list. Play-model changes from MusicPlayManager reach refresh
 * through mHandler and update the existing rows in place, using the rows stored in vState.
 */
package com.fenberen.musicplayer.ui.musiclib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.ui.BatchChooseSongsActivity;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Musics;
import com.fenberen.musicplayer.util.AsyncImageLoader;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvPlayListFragment extends BaseFragment implements
		View.OnClickListener, OnHttpPostListener, HomeMainAcitivity.PaySongReLoad {

	private ImageView playlist_bg_img;
	private LinearLayout play_list_ll;
	private ImageView imgplay;
	private TextView imgplay_text;
	private ImageView linchoose;
	private LinearLayout zan_album_ll;
	private GifView loadingdefault;
	/**
	 * Used only to delay the setup in createView.
	 */
	private Handler handler = new Handler();

	private View loading_default_ll;
	private View loading_faile_ll;
	private Button reloading_btn;

	private Activity m_context;
	/**
	 * Index into sfList taken from the arguments; 0 when absent. It picks the title, cover URL and
	 * resid for the request.
	 */
	private int position;

	private AsyncImageLoader asyncImage;
	
	/**
	 * Never assigned in this class, so it must already hold an entry at position when the delayed
	 * setup runs.
	 */
	public static List<SongForm> sfList;
	/**
	 * Static, so every instance shares it. Each successful response replaces it, and it is also
	 * set as the tag on each row and handed to Constants.mMySongList for batch choosing.
	 */
	public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();
	
	private MusicPlayManager musicPlayManager;
	private static final int UPDATE_PLAYLIST = 13;
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;
	
	/**
	 * Forwarded into the request; the + "" at the request turns a missing argument into the text
	 * "null".
	 */
	private String cacheKey;
	/**
	 * Passed on to BatchChooseSongsActivity and used as the label of the analytics events.
	 */
	private String fromAct;
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_context = getActivity();
		View view = inflater.inflate(R.layout.ad_playlist_act, container, false);
		// getArguments() must be non-null here or createView throws.
		position = getArguments().getInt("position", 0);
		cacheKey = getArguments().getString("cacheKey");
		fromAct = getArguments().getString("fromAct");
		
		asyncImage = new AsyncImageLoader();  
		
		musicPlayManager = MusicPlayManager.getInstance(m_context);
		initView(view);
		// The spinner stays until the response arrives, or for good if the delayed setup throws,
		// since that exception is only printed.
		setStatusLoading();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					initEvents();
					// sfList.get(position) throws when sfList is null or position is out of range;
					// the catch keeps the fragment alive in that case.
					getTitleBar().setTitle(sfList.get(position).songlistname);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);
		
		return view;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the listener added in initEvents so the manager stops calling into this
		// fragment.
		musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		System.gc();
		super.onDestroy();
	}
	
	private void initView(View view) {
		zan_album_ll = (LinearLayout)view.findViewById(R.id.zan_album_ll);
		play_list_ll = (LinearLayout)view.findViewById(R.id.play_list_ll);
		
		playlist_bg_img = (ImageView)view.findViewById(R.id.playlist_bg_img);
		imgplay = (ImageView)view.findViewById(R.id.imgplay);
		imgplay_text = (TextView)view.findViewById(R.id.imgplay_text);
		linchoose = (ImageView)view.findViewById(R.id.linchoose);
		
		loading_default_ll = view.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) view.findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button)view.findViewById(R.id.reloading_btn);
	}
	
	
	/** 
	 * Shows the cached image at once, otherwise a default image until the download finishes.
	 */  
	public void loadImage(String url, final ImageView head) {  
		// loadDrawable returns the cached drawable at once or null; with null, the placeholder is
		// shown now and the callback swaps in the image once it loads, ignoring a null result.
		Drawable cacheImage = asyncImage.loadDrawable(url,  
	            new AsyncImageLoader.ImageCallBack() {

					@Override
					public void imageLoaded(Drawable drawable) {
						if(head != null 
	                			&& drawable != null){
	                		head.setImageDrawable(drawable);  
	                	}
					}  
	            }); 
	    if (cacheImage != null) {  
	        head.setImageDrawable(cacheImage);  
	    }else{
	    	head.setImageResource(R.drawable.ic_ad_big_default);
	    }
	} 

	private void loadTittleBackgroundImg(int arg0) {
		String _url = sfList.get(arg0).pic_url;
		loadImage(_url,playlist_bg_img);
	}
	
	
	/**
	 * Requests the songs of the selected playlist.
	 */
	private void getPlayListSong(int postion){
		// Needed again here because the reload button also comes through this method after a
		// failure.
		setStatusLoading();
		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		request.cacheKey = cacheKey + "";
		request.radioId = sfList.get(postion).resid+""; 
		request.portal = Constants.PORTAL;
		// Asks only for the first page, with a page size of 200.
		request.pageIndex = "1";
		request.pageSize = "200";
		// Passes this fragment as the listener, so the reply arrives in onHttpRespondContent or
		// onException.
		ImusicApplication.getInstance().getController().QueryBillBordDetails(request, this);	
	}
	
	@Override
	public void onHttpRespondContent(int what, int statusCode,
			String responseStr) {
		// Any status other than 200 shows the failure view with the reload button.
		if(statusCode != 200){
			setStatusLoadFaile();
			return;
		}else{
			switch (what) {
			case HttpProtocol.CMD_QUERY_BILLBORDINFO:
				if(HttpProtocol.CMD_QUERY_BILLBORDINFO == what){
		        	QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
		        	int error = JsonParser.parse(responseStr, rsp);
		        	// Success needs both a parse result of 0 and the server code "0000".
		        	if(error == 0 && rsp.code.equals("0000")){
		        		mMySongList = rsp.playList;
		        		// The flag is cleared before the paid check starts; initTradeInfo then
		        		// messages mTradeInfoHandler, which builds the rows.
		        		isInitTradeInfo = false;
		        		initTradeInfo(mTradeInfoHandler);
		    		}else{
		    			// A Toast duration of 1 is Toast.LENGTH_LONG.
		    			Toast.makeText(m_context, "\u8bf7\u6c42\u6570\u636e\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5", 1).show();
		    			setStatusLoadFaile();
		    		}
		         }
				break;
			}
		}
	}
	
	
	@Override
	public void onException(int arg0, Exception ex) {
		setStatusLoadFaile();
	}
	
	/***
	 * Rebuilds the song rows from mMySongList.
	 */
	private void InitMusicList(){
		// Stays 0 when nothing is loaded; each row gets this resID so it can mark the song now
		// playing.
		long playing = 0;
		if(musicPlayManager.getPlayModel() != null){
			playing = musicPlayManager.getPlayModel().resID;
		}
		// A null or empty list returns before removeAllViews, so any earlier rows stay on screen.
		if (mMySongList == null)
			return;
		if (mMySongList.size() == 0)
			return;
		// Clears old rows so a reload does not append a second copy.
		play_list_ll.removeAllViews();
		for (int j = 0; j < mMySongList.size(); j++) {
			PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
			// A null entry still gets a row, just without data.
			if (mMySongList.get(j) != null) {
				newMusicCtrl.SetData(mMySongList.get(j), j, playing);
			}

			newMusicCtrl.setOnClickListener(newsongPlay);
			// The whole list is the tag, so a click plays within this list starting at the row's
			// index.
			newMusicCtrl.setTag(mMySongList);
			play_list_ll.addView(newMusicCtrl);
			// Overwrites the row stored at the same index, which refresh later updates.
			vState.put(j, newMusicCtrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ibReturnBtn:
			AppUtils.hideInputKeyboard(getActivity());
			// Removes this fragment itself and sets the static iscanDo flags of the two other
			// fragments to true.
			getFragmentManager().beginTransaction().remove(this).commit();
			MusicLib_Ranking.iscanDo = true;
			MusicLib_SongList.iscanDo = true;
			break;
		case R.id.imgplay:
		case R.id.imgplay_text:
			// Plays the whole list from index 0.
			PlayUtil.playAllMusic(getActivity(),0,mMySongList);
			break;
		case R.id.linchoose:
			if(mMySongList == null || mMySongList.size() == 0)
				return ;
			if (m_context instanceof HomeMainAcitivity ) {
				// Skips the jump when EventHelper.isRubbish returns true for this key.
				if(EventHelper.isRubbish(m_context, "player_goto_plist", 700)) {
	    			break;
	    		}
				Intent intent = new Intent(m_context,
						BatchChooseSongsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The list reaches the next activity through the static Constants field, not
				// through the intent.
				Constants.mMySongList = mMySongList;
				intent.putExtra("fromAct", fromAct);
				startActivity(intent);
				m_context.overridePendingTransition(R.anim.bottom_to_top_anim,R.anim.top_to_bottom_anim);
				
				MobclickAgent.onEvent(m_context, "activity_list_batch_all", fromAct);
			} else {
				AppUtils.showToastWarn(m_context, "\u62b1\u6b49\uff0c\u65e0\u6cd5\u8df3\u8f6c\uff01");
			}
			break;
		case R.id.reloading_btn:
			// Retries the request for the same playlist.
			getPlayListSong(position);
			break;
		}
	}

	/**
	 * Each of the three status methods shows exactly one of the loading, failure and list
	 * containers and hides the other two.
	 */
	private void setStatusLoading(){
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.GONE);
	}
	
	private void setStatusLoadFaile(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		play_list_ll.setVisibility(View.GONE);
	}
	
	private void setStatusLoadSuccess(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		play_list_ll.setVisibility(View.VISIBLE);
	}
	
	private void initHandler(){
		// Bound to the thread that runs initHandler, which here is the one that runs the delayed
		// setup.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only UPDATE_PLAYLIST triggers a refresh; other messages are ignored.
				if(msg.what == UPDATE_PLAYLIST){
					refresh();
				}
			}
			
		};
	}
	
	private void initEvents(){
		reloading_btn.setOnClickListener(this);
		imgplay.setOnClickListener(this);
		imgplay_text.setOnClickListener(this);
		linchoose.setOnClickListener(this);
		// Each play-model change becomes a message, so refresh runs through mHandler.
		playModelChangeListener = new MusicPlayManager.PlayModelChangeListener() {
			@Override
			public void playModelChange(PlayModel playModel) {
				mHandler.sendEmptyMessage(UPDATE_PLAYLIST);
				System.out.println("updataewsd");
			}
		};
		musicPlayManager.addPlayModelChangeListener(playModelChangeListener);
		initHandler();
		// Loads the cover first, then requests the songs.
		loadTittleBackgroundImg(position);
		getPlayListSong(position);
	}


	/**
	 * Row index to row view, filled by InitMusicList.
	 */
	private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();
	/**
	 * Updates the existing rows with fresh instead of rebuilding them, matching list entries to
	 * rows by index and skipping indexes that have no row.
	 */
	private void refresh(){
		long playing = 0;
		if(musicPlayManager.getPlayModel() != null){
			playing = musicPlayManager.getPlayModel().resID;
		}
		if (mMySongList == null)
			return;
		if (mMySongList.size() == 0)
			return;
		
		for (int j = 0; j < mMySongList.size(); j++) {
			if(vState.get(j) != null){
				vState.get(j).fresh(mMySongList.get(j),playing);
			}
		}
	}
	
	View.OnClickListener newsongPlay = new View.OnClickListener() {
		public void onClick(View v){
			try {
				// Skips the click when EventHelper.isRubbish returns true for this key.
				if(EventHelper.isRubbish(m_context, "zx_recommand_play", 200)) {
	    			return ;
	    		}
			PlayList_Musics ctrl = (PlayList_Musics)v;
			if(ctrl != null){
				@SuppressWarnings("unchecked")
				List<MySong> songs = (List<MySong>)v.getTag();
				// ctrl.m_currentindex is used as the start index within the tagged list.
				PlayUtil.playMusicInList(getActivity(),ctrl.m_currentindex,songs,true);
				MobclickAgent.onEvent(m_context, "activity_source_online", fromAct);
				Log.d("MobclickAgent.onEvent", "activity_source_online onClick=" + fromAct);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Set false before each paid check and true once the hasBuySong flags are written.
	 */
	boolean isInitTradeInfo = false;
	/**
	 * Builds the rows and shows the list on any message, so it is the end of the normal load path.
	 */
	Handler mTradeInfoHandler = new Handler() {
		public void handleMessage(final Message msg) {
			InitMusicList();
			setStatusLoadSuccess();
		}
	};
	
	/**
	 * Marks which songs of the list are already paid for, then notifies the given handler.
	 */
	void initTradeInfo(final Handler handler) {
		// Receives the reply of checkResRole. Case 0 marks songs from the unpaid ID string; case 1
		// takes paid records in msg.obj. Each case sends message 1 to the caller's handler.
		Handler checkPlayHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					String notpay = PlayUtil.getListenPayIDString(mMySongList);
					for (int i = 0;i < mMySongList.size(); i++) {
						System.out.println("track===>>"+mMySongList.get(i).trackId);
						// contains is a substring test on the string built by
						// getListenPayIDString.
						if(notpay.contains(mMySongList.get(i).trackId)){
							mMySongList.get(i).hasBuySong = false;
							System.out.println("\u4e0d\u80fd\u8d2d\u4e70\uff1a"+mMySongList.get(i).song_name);
						}else{
							mMySongList.get(i).hasBuySong = true;
						}
					}
					isInitTradeInfo = true;
					
					handler.sendEmptyMessage(1);
					break;
				// Example: if ids holds the IDs of tracks A and B and a PayRecord carries A's
				// productId, A's ID is cut out, so A gets hasBuySong true and B false.
				case 1:
					@SuppressWarnings("unchecked")
					List<PayRecord> list = (List<PayRecord>)msg.obj;
					String ids = PlayUtil.getListenPayIDString(mMySongList);
					System.out.println("\u652f\u4ed8\u7684\u5168\u66f2     ids=="+ids);
					for (PayRecord pr : list) {
						if(ids.contains(pr.productId)){
							ids = ids.replace(pr.productId,"");			
						}
					}
					System.out.println("\u672a\u652f\u4ed8\u7684\u5168\u66f2     ids=="+ids);
					if(!TextUtils.isEmpty(ids)){
						for (int i = 0;i < mMySongList.size(); i++) {
							if(ids.contains(mMySongList.get(i).trackId)){
								mMySongList.get(i).hasBuySong = false;
								System.out.println("\u672a\u652f\u4ed8\u7684\u5168\u66f2  =====>>>"+mMySongList.get(i).song_name);
							}else{
								mMySongList.get(i).hasBuySong = true;
							}
						}
					}else{
						for (int i = 0;i < mMySongList.size(); i++) {
							if(ids.contains(mMySongList.get(i).trackId)){
								mMySongList.get(i).hasBuySong = true;
							}
						}
					}
					isInitTradeInfo = true;
					handler.sendEmptyMessage(1);
					break;
				default:
					break;
				}
			};
		};
		// When not logged in there is no server check; songs found in the unpaid string are marked
		// false and the other flags are left unchanged.
		if(!ZXUserUtil.isLogin()){
			String notpay = PlayUtil.getListenPayIDString(mMySongList);
			for (int i = 0;i < mMySongList.size(); i++) {
				System.out.println("track===>>"+mMySongList.get(i).trackId);
				if(notpay.contains(mMySongList.get(i).trackId)){
					mMySongList.get(i).hasBuySong = false;
					System.out.println("\u4e0d\u80fd\u8d2d\u4e70\uff1a"+mMySongList.get(i).song_name);
				}
			}
			isInitTradeInfo = true;
			handler.sendEmptyMessage(1);
			return;
		}
		// When logged in, an empty ID string means nothing needs checking; otherwise the answer
		// comes back later through checkPlayHandler.
		String idS = PlayUtil.getListenPayIDString(mMySongList);
		if(TextUtils.isEmpty(idS)){
			isInitTradeInfo = true;
			handler.sendEmptyMessage(1);
		}else{
			ServiceManager.getInstance().checkResRole(getActivity(), idS, true, checkPlayHandler,1,1);
		}
	}

	@Override
	public void CallBack(Intent data, int action) {
		// Called through HomeMainAcitivity.PaySongReLoad. A null intent does nothing, and action 0
		// only recomputes the flags, because a bare Handler drops the completion message.
		try {
			if (data != null) {
				if (action == 0) {
					initTradeInfo(new Handler());
				} else {
					Bundle extras = data.getExtras();
					// The key is spelled "postion", matching what is read here; a null extras
					// bundle throws and is caught below.
					final int postion = extras.getInt("postion");
					initTradeInfo(new Handler() {
						@Override
						public void handleMessage(final Message msg) {
							super.handleMessage(msg);
							// Rebuilds the rows with the new flags, then plays the song at the
							// position from the extras.
							InitMusicList();
							setStatusLoadSuccess();
							PlayUtil.playMusicInList(m_context, postion,
									mMySongList,false);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
