/*
 * Shows one category page from a static list of categories in a swipeable pager, loads that page's
 * songs as a list of rows, and behind them a blurred background picture. Swiping sets the current
 * index, asks the server for that page's songs, and takes the blurred picture from a per-index
 * cache or loads it. Replies come to onHttpRespondContent, which saves the songs in the shared
 * static mMySongList, builds the rows and switches among the loading, failure and list views. The
 * first play from a list runs a purchase check that sets each song's hasBuySong before playback
 * starts. A play-model listener posts a message that redraws the play marker on existing rows.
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
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.adapter.CommondListAdapter;
import com.fenberen.musicplayer.adapter.PlayListDefaultAdapter;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.model.PayRecord;
import com.fenberen.musicplayer.model.TopicControlList;
import com.fenberen.musicplayer.model.TopicModel;
import com.fenberen.musicplayer.ui.BatchChooseSongsActivity;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.PaySongActivity;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Musics;
import com.fenberen.musicplayer.ui.groupitem.PlayList_Tittle;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListActivity_Classify extends BaseFragment implements View.OnClickListener,OnHttpPostListener, HomeMainAcitivity.PaySongReLoad{

	/**
	 * Message code that the play-model listener sends to mHandler so that refresh() runs on the
	 * handler's thread.
	 */
	private final static int UPDATE_PLAYLIST = 13;
	private ListView listView;
	private ImageView imgplay;
    private TextView imgplay_text;
	private LinearLayout zan_album_ll;
	/**
	 * Songs of the page shown last; public and static, so the batch screen and every instance of
	 * this fragment see the same list, and each successful reply replaces it.
	 */
	public static ArrayList<MySong> mMySongList = new ArrayList<MySong>();
	private LinearLayout play_list_ll;
	private ImageView playlist_bg_img;
	private ViewPager playlist_viewpager;
	/**
	 * Index into sfList of the page shown; set from the arguments and then by onPageSelected.
	 */
	private int position;
	private CommondListAdapter adapter;
	private ImageView ibReturnBtn;
	private ImageView ibshareBtn;
	/**
	 * Category list that the pager pages through; it must be set before the pager adapter is
	 * installed, because getCount reads its size.
	 */
	public static List<TopicControlList> sfList;
	private String cacheKey;
	private String fromAct;
	/**
	 * Sent as topicId with every song request; replaced by the "topicId" argument.
	 */
	private String topicId = "";
	/**
	 * When non-empty, this argument replaces each page's own controlId in the song request, so
	 * every page then asks for the same control.
	 */
	private String controlId;
	private MusicPlayManager musicPlayManager;// 获取播放器是否在播放
	private MusicPlayManager.PlayModelChangeListener playModelChangeListener;
	private Handler mHandler;
	private ImageView linchoose;
	private TextView tvTitle;
	private View view;
	/**
	 * Title views by page index, built once and reused each time the pager attaches the page
	 * again.
	 */
	private HashMap<Integer, View> mainViewMaps = new HashMap<Integer, View>();
	private Activity m_context;
	/**
	 * Blurred backgrounds by page index, so going back to a page skips the download and the blur.
	 */
	private HashMap<Integer, Bitmap> bgMap = new HashMap<Integer, Bitmap>();
	private View loading_faile_ll;
    private View loading_default_ll;
    private GifView loadingdefault;
    private Button reloading_btn;
    private TextView playlist_likecount_tv;

	@Override
	public View createView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		m_context = getActivity();
		view = inflater.inflate(R.layout.playlist_actvity, container, false);
		
		//获取传值
		position = getArguments().getInt("position", 0);
		// An empty cacheKey makes getPlayListSong send the library's default cache key instead.
		cacheKey = getArguments().getString("cacheKey");
		fromAct = getArguments().getString("fromAct");
		topicId = getArguments().getString("topicId");
		controlId = getArguments().getString("controlId");
		
		// Until the delayed block runs, the pager has only the placeholder adapter from initView
		// and the loading view is shown; clicks, the real adapter, the first request and the title
		// are all set up 600 ms later on handler.
		asyncImage = new QLAsyncImage(getActivity());
		initView(view);
		setStatusLoading();
		handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initEvents();
                    // The title is set only when position lies inside the category list; otherwise
                    // the title text stays as it is.
                    if (sfList != null && sfList.size() > position) {
                        try {
                            tvTitle.setText(sfList.get(position).getControlName());
                        } catch (Exception e) {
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

	@Override
	public void onDestroy() {
		// Removes the listener added in initEvents; it is null if initEvents never ran, for
		// example when the fragment is destroyed within the 600 ms delay.
		if (musicPlayManager != null && playModelChangeListener != null) {
			musicPlayManager.removePlayModelChangeListener(playModelChangeListener);
		}
		System.gc();
		super.onDestroy();
	}
	
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listview);
		zan_album_ll = (LinearLayout) view.findViewById(R.id.zan_album_ll);
		play_list_ll = (LinearLayout) view.findViewById(R.id.play_list_ll);
		playlist_bg_img = (ImageView) view.findViewById(R.id.playlist_bg_img);
		imgplay = (ImageView) view.findViewById(R.id.imgplay);
        imgplay_text = (TextView) view.findViewById(R.id.imgplay_text);
		playlist_viewpager = (ViewPager) view.findViewById(R.id.playlist_viewpager);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		linchoose = (ImageView) view.findViewById(R.id.linchoose);
		ibReturnBtn = (ImageView) view.findViewById(R.id.ibReturnBtn);
		ibshareBtn = (ImageView) view.findViewById(R.id.ibshareBtn);
		playlist_likecount_tv = (TextView) view.findViewById(R.id.playlist_likecount_tv);
		loading_default_ll = view.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) view.findViewById(R.id.default_loading_gif);
        loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
        reloading_btn = (Button) view.findViewById(R.id.reloading_btn);
        pay_playlist_ll = (LinearLayout) view.findViewById(R.id.pay_playlist_ll);
        // Placeholder adapter that fills the pager until initEvents installs
        // PlayListViewPagerAdapter.
        playlist_viewpager.setAdapter(new PlayListDefaultAdapter(m_context));
        // Handed to each title page to step the pager one page back or forward; the bounds checks
        // make pre a no-op on page 0, and next a no-op on the last page, e.g. on index 4 of five
        // categories.
        callBack = new PlayList_Tittle.ViewPageCallBack() {
            @Override
            public void pre() {
                if (sfList != null && sfList.size() > position && position > 0) {
                    playlist_viewpager.setCurrentItem(position - 1);
                }
            }

            @Override
            public void next() {
                if (sfList != null && sfList.size() > position && position < sfList.size() - 1) {
                    playlist_viewpager.setCurrentItem(position + 1);
                }
            }
        };
    }

	private Handler handler;
	private QLAsyncImage asyncImage;
	private PlayList_Tittle.ViewPageCallBack callBack;
	private LinearLayout pay_playlist_ll;

	private void initEvents() {
        reloading_btn.setOnClickListener(this);
		zan_album_ll.setOnClickListener(this);
		imgplay.setOnClickListener(this);
		imgplay_text.setOnClickListener(this);
		linchoose.setOnClickListener(this);
		ibReturnBtn.setOnClickListener(this);
        ibshareBtn.setOnClickListener(this);
        pay_playlist_ll.setOnClickListener(this);
        loadingdefault.setMovieResource(R.drawable.loading);
		try {
            // If swapping the adapter throws IllegalStateException, the method returns here, so no
            // page is loaded and no play-model listener is registered.
            playlist_viewpager.setAdapter(new PlayListViewPagerAdapter());
            playlist_viewpager.setOnPageChangeListener(mOnPageChangeListener);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
		// setCurrentItem(0) on a pager that is already on page 0 does not call onPageSelected, so
		// page 0 loads its background and songs here; any other index changes the page and
		// onPageSelected does the loading.
		if (position == 0) {
			loadTittleBackgroundImg(0);
			getPlayListSong(0);
		} else {
			playlist_viewpager.setCurrentItem(position);
		}
		// 获取播放状态
		musicPlayManager = MusicPlayManager.getInstance(m_context);
		// Runs when the player's model changes, and only posts UPDATE_PLAYLIST, so the row redraw
		// happens on mHandler's thread; mHandler is created by initHandler just below.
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

	private void loadTittleBackgroundImg(final int index) {
		// Loads the category image through PlayUtil.getFreeFlowDownUrl, blurs it with radius 80
		// and sets the result as the background; only a non-null bitmap is blurred, shown and
		// cached by index.
		asyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(sfList.get(index).getImgUrl()), playlist_bg_img, new QLAsyncImage.ImageCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					Bitmap blurDef = BitmapUtils.fastblur(m_context, bitmap, 80);
					BitmapDrawable bd = new BitmapDrawable(blurDef);
					playlist_bg_img.setBackgroundDrawable(bd);
					bgMap.put(index, blurDef);
				}
			}
		});
	}

	/**
	 * Keeps the pager, the title, the song list and the background on the same index.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(final int page) {
			position = page;
			tvTitle.setText(sfList.get(position).getControlName());
			getPlayListSong(page);
			// A cached blurred bitmap is reused at once; otherwise the load is posted to handler
			// with a 500 ms delay, so it runs on handler's thread and the new thread only
			// schedules it.
			if (bgMap.get(page) != null) {
				Bitmap bitmap = bgMap.get(page);
				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					playlist_bg_img.setBackgroundDrawable(bd);
				}
			} else {
				new Thread() {

					@Override
					public void run() {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								loadTittleBackgroundImg(page);
							}
						}, 500);
					}

				}.start();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Row views by song index, filled by InitMusicList and read by refresh to update play markers
	 * in place.
	 */
	private HashMap<Integer, PlayList_Musics> vState = new HashMap<Integer, PlayList_Musics>();

	private void getPlayListSong(int postion) {
		// The loading view is shown first; if postion is outside sfList no request is sent, and
		// the loading view stays.
		setStatusLoading();
		if (sfList != null && sfList.size() > postion) {
			Map<String, String> params = new HashMap<String, String>();
			// A controlId from the arguments wins over the page's own id; either way the id is
			// also saved in Constants.commefrom.
			if (!TextUtils.isEmpty(controlId)) {
				Constants.commefrom = controlId + "";
				params.put("controlId", controlId);
			} else {
				params.put("controlId", sfList.get(postion).controlId + "");
				Constants.commefrom = sfList.get(postion).controlId + "";
				// 区别音乐库推荐来源
			}
			params.put("portal", Constants.PORTAL);
			params.put("pageNo", "1");
			params.put("pageSize", "100");
			params.put("topicId", topicId);
			params.put("type", "3");
			params.put("isMusicList", "0");
			if (TextUtils.isEmpty(cacheKey)) {
				params.put("cacheKey", Constants.MUSICLIB_RECOMMAND_CALSSIFY_CACHEKEY); // 区别音乐库推荐来源
			} else {
				params.put("cacheKey", cacheKey);
			}
			// Asks for the first 100 songs; the reply comes to this fragment's
			// onHttpRespondContent.
			ImusicApplication.getInstance().getController().queryTopicList(params, this);
			 //收听数量
	          try {
			if (sfList != null && sfList.size() > postion) {
				// Reports a listen for the page's control with this fragment as listener, so a
				// non-200 reply here also shows the failure view.
				ImusicApplication.getInstance().getController().listen(sfList.get(postion).controlId + "", this);
				          }
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}

	/**
	 * Fetches billboard details (first 200 entries) for the current page and only replaces
	 * mMySongList on success; it builds no rows and changes no status view.
	 */
	private void refreshPlayListSong() {
		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		request.cacheKey = cacheKey + "";
		request.radioId = sfList.get(position).controlId + "";
		request.portal = Constants.PORTAL;
		request.pageIndex = 1 + "";
		request.pageSize = 200 + "";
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
			public void onException(int what, Exception e) {
				
			}
		});
	}
	
	/**
	 * Any non-200 code shows the failure view whatever the command; for 200, only the two commands
	 * below are handled and others are ignored.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		if(code != 200 ){
			//网络错误
			setStatusLoadFaile();
		} else  {
			switch (what) {
            case HttpProtocol.CMD_QUERY_BILLBORDINFO:
                if (HttpProtocol.CMD_QUERY_BILLBORDINFO == what) {

                    QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
                    int error = JsonParser.parse(content, rsp);
                    // Saves the billboard songs and clears isInitTradeInfo so that the purchase
                    // check runs again; initTradeInfo messages mTradeInfoHandler when it gets a
                    // check result, and that handler builds the rows.
                    if (error == 0 && rsp.code.equals("0000")) {
                        mMySongList = rsp.playList;
                        isInitTradeInfo = false;
                        initTradeInfo(mTradeInfoHandler);
                    } else {
                        Toast.makeText(m_context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
                        setStatusLoadFaile();
                    }
                }

                break;
            case HttpProtocol.CMD_QUERY_TOPIC_DETAIL:
                TopicModel rsp = new TopicModel();
                int error = JsonParser.parse(content, rsp);
                if (error == 0 && rsp.code.equals("0000")) {
                    try {
                        // The songs come from the first control of the topic; an exception here,
                        // e.g. an empty control list, is swallowed and the loading view stays.
                        mMySongList = rsp.getControlList().get(0).mySongList;
                        mTopicModel = null;
                        mTopicModel = rsp;
                        InitMusicList();
                        setStatusLoadSuccess();
                    } catch (Exception e) {

                    }
                } else {
                    setStatusLoadFaile();
                    Toast.makeText(m_context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
                    setStatusLoadFaile();
                }

                break;
            default:
                break;
            }
		}
	}

	/**
	 * Network failure on any request routed to this listener shows the failure view with its
	 * reload button.
	 */
	@Override
	public void onException(int what, Exception e) {
		//网络错误
		setStatusLoadFaile();
	}

	private void InitMusicList() {
		System.out.println("init===");
		// Old rows are removed first; an empty or null list then returns and leaves the container
		// empty.
		play_list_ll.removeAllViews();
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null) {
			// resID of the playing model, or 0 with no model, is passed to each row so it can mark
			// the song now playing.
			playing = musicPlayManager.getPlayModel().resID;
		}
		if (mMySongList == null || mMySongList.size() == 0) {
			return;
		}
		for (int j = 0; j < mMySongList.size(); j++) {
			// One row per song, numbered by list index; the index becomes the row's
			// m_currentindex, which the row click handler uses to pick the song.
			PlayList_Musics newMusicCtrl = new PlayList_Musics(m_context);
			if (mMySongList.get(j) != null) {
				newMusicCtrl.SetData(mMySongList.get(j), j, playing);
			}
			newMusicCtrl.setOnClickListener(newsongPlay);
			newMusicCtrl.setTag(mMySongList);
			play_list_ll.addView(newMusicCtrl);
			// Overwrites the entry for the same index; entries above the new list size remain, but
			// refresh only reads indices below the current size.
			vState.put(j, newMusicCtrl);
		}
	}
	
	/**
	 * Plays the tapped row's song, guarded by EventHelper.isRubbish under its own key; the first
	 * play on a list runs the purchase check, which starts playback itself.
	 */
	View.OnClickListener newsongPlay = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (!EventHelper.isRubbish(m_context, "zx_recommand_play", 200)) {
					PlayList_Musics ctrl = (PlayList_Musics) v;
					if (ctrl != null) {
						if (!isInitTradeInfo) {
							initTradeInfoAndClickPlay(mMySongList.get(ctrl.m_currentindex).trackId, ctrl.m_currentindex);
						} else {
							System.out.println("has==" + mMySongList.get(ctrl.m_currentindex).hasBuySong);
							// Purchase flags are already set, so playback starts at the row's
							// index over the whole list and the source is reported with fromAct.
							PlayUtil.playMusicInList(getActivity(), ctrl.m_currentindex, mMySongList, true);
							MobclickAgent.onEvent(m_context, "activity_source_online", fromAct);
							Log.d("MobclickAgent.onEvent", "activity_source_online onClick=" + fromAct);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	int id = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgplay:
        case R.id.imgplay_text:
			// 全部播放
			if (mMySongList == null || mMySongList.size() == 0) {
				break;
			}
			// Play-all starts at index 0, through the purchase check if it has not run yet for
			// this list.
			if (!isInitTradeInfo) {
				initTradeInfoAndClickPlay(mMySongList.get(0).trackId, 0);
			} else {
				PlayUtil.playMusicInList(getActivity(), 0, mMySongList, true);
			}
			break;
		case R.id.linchoose:
			// 批量下载
			if (mMySongList == null || mMySongList.size() == 0) {
				return;
			}
			// The batch screen opens only when the host activity is HomeMainAcitivity; it gets the
			// song list as the same object through Constants.mMySongList, so changes there show in
			// this list too.
			if (m_context instanceof HomeMainAcitivity) {
				if (!EventHelper.isRubbish(m_context, "player_goto_plist", 700)) {
					Intent intent = new Intent(m_context, BatchChooseSongsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Constants.mMySongList = mMySongList; //传过去的是地址
					intent.putExtra("fromAct", fromAct);
					startActivity(intent);
					m_context.overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
					MobclickAgent.onEvent(m_context, "activity_list_batch_all", fromAct);
				}
			} else {
				AppUtils.showToastWarn(m_context, "抱歉，无法跳转！");
			}
			break;
		case R.id.reloading_btn:
		    //重新加载
	        getPlayListSong(position);
	        break;
		case R.id.pay_playlist_ll://购买全部
		    // Buying is offered only after a topic list loaded; it sends up to the first 10 song
		    // names, e.g. 10 of 25 or all 7 of 7, and starts PaySongActivity from the host
		    // activity with request code 145.
		    if(isLoadSuccess){
	            Intent intent = new Intent(m_context, PaySongActivity.class);
	            intent.putExtra("payType", 2);
	            intent.putExtra("songName", mTopicModel.topicName);
	            intent.putExtra("singerName", mMySongList.get(0).singer_name);
	            intent.putExtra("price", "1");
	            intent.putExtra("albumImgUrl", mTopicModel.smallImgUrl);
	            intent.putExtra("albumId", mTopicModel.getTopicId());
	            ArrayList<String> songList = new ArrayList<String>();
	            if(mMySongList.size()>=10){
	                for (int i = 0; i < 10; i++) {
	                    songList.add(mMySongList.get(i).song_name);
	                }
	            }else{
	                for (int i = 0; i < mMySongList.size(); i++) {
	                    songList.add(mMySongList.get(i).song_name);
	                }
	            }
	            intent.putStringArrayListExtra("songList", songList);
	            m_context.startActivityForResult(intent, 145);
	        }
            break;
		case R.id.ibReturnBtn:
			// 回退
		    com.telmerex.imusic.utils.AppUtils.hideInputKeyboard(getActivity());
		    // Removes this fragment and sets iscanDo on the ranking and song-list screens again.
		    getFragmentManager().beginTransaction().remove(this).commit();
		    MusicLib_Ranking.iscanDo = true;
	        MusicLib_SongList.iscanDo = true;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each of the three status methods makes exactly one of the loading, failure and list views
	 * visible; only the success state sets isLoadSuccess, which gates the buy-all button.
	 */
	private void setStatusLoading() {
        isLoadSuccess = false;
        loading_default_ll.setVisibility(View.VISIBLE);
        loading_faile_ll.setVisibility(View.GONE);
        play_list_ll.setVisibility(View.GONE);

    }

    private void setStatusLoadFaile() {
        isLoadSuccess = false;
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.VISIBLE);
        play_list_ll.setVisibility(View.GONE);
    }

    private void setStatusLoadSuccess() {
        isLoadSuccess = true;
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.GONE);
        play_list_ll.setVisibility(View.VISIBLE);
    }

	/**
	 * 修复播放图标
	 */
	private void initHandler() {
		// Bound to the thread that calls initEvents, which is handler's thread, so refresh touches
		// the row views there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == UPDATE_PLAYLIST) {
					refresh();
				}
			}
		};
	}

	/**
	 * Updates the play marker of each existing row instead of rebuilding them, using the playing
	 * resID or 0 when no model is set.
	 */
	private void refresh() {
		long playing = 0;
		if (musicPlayManager.getPlayModel() != null) {
			playing = musicPlayManager.getPlayModel().resID;
		}

		if (mMySongList == null || mMySongList.size() == 0) {
			return;
		}
		for (int j = 0; j < mMySongList.size(); j++) {
			if (vState.get(j) != null) {
				vState.get(j).fresh(mMySongList.get(j), playing);
			}
		}
	}

	/**
	 * Pages come from mainViewMaps, so each title view is built once; destroyItem only detaches
	 * it, and the same object is attached again later, which the identity check in
	 * isViewFromObject relies on.
	 */
	class PlayListViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return sfList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mainViewMaps.get(position) == null) {
				// The background callback given to the title view is empty, so the blurred
				// background comes only from loadTittleBackgroundImg.
				PlayList_Tittle v = new PlayList_Tittle(m_context, sfList.get(position), new PlayList_Tittle.CallBackLoadBg() {
					@Override
					public void refreshBg(Bitmap bitmap, long tag) {
					}
				}, callBack);
				mainViewMaps.put(position, v);
			}
			View view = mainViewMaps.get(position);
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

	}
	
	boolean isLoadSuccess=false;
	private TopicModel mTopicModel;
	
	//交易信息
	boolean isInitTradeInfo = false;
	/**
	 * Any message here builds the rows from mMySongList and shows the list; initTradeInfo sends to
	 * it after each purchase check result.
	 */
	Handler mTradeInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			InitMusicList();
			setStatusLoadSuccess();
		}
	};
	
	//交易信息
	void initTradeInfoAndClickPlay(String trackID,final int position){
		
		// The parameter position shadows the field, so playback starts at the tapped index, not at
		// the pager's page index. What 0 means no purchase records: every song whose trackId
		// occurs in the paid-id string is marked not bought. What 1 carries PayRecords: each
		// productId is cut out of the id string, and songs whose trackId is still found are marked
		// not bought, the rest bought; e.g. paid ids t1 and t2 with a record for t1 leave t2, so
		// t2 is false and t1 true. Both cases then start playback.
		Handler checkPlayHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://没有购买记录
					String notpay=PlayUtil.getListenPayIDString(mMySongList);
					for (int i = 0; i < mMySongList.size(); i++) {
						System.out.println("track===>>"+mMySongList.get(i).trackId);
						if (notpay.contains(mMySongList.get(i).trackId)) {
							mMySongList.get(i).hasBuySong=false;
							System.out.println("不能购买："+mMySongList.get(i).song_name);
						}
					}
					isInitTradeInfo = true;
					PlayUtil.playMusicInList(getActivity(), position, mMySongList, true);
					break;

				case 1://有购买记录
					List<PayRecord> list=(List<PayRecord>) msg.obj;
					String ids=PlayUtil.getListenPayIDString(mMySongList);
					System.out.println("支付的全曲     ids=="+ids);
					for(PayRecord record : list){
						if(ids.contains(record.productId)){
							ids=ids.replace(record.productId, "");
						}
					}
					System.out.println("未支付的全曲     ids=="+ids);
					if(!TextUtils.isEmpty(ids)){
					for (int i = 0; i < mMySongList.size(); i++) {
						if(ids.contains(mMySongList.get(i).trackId)){
							mMySongList.get(i).hasBuySong=false;
							System.out.println("未支付的全曲  =====>>>"+mMySongList.get(i).song_name);
						}else{
							mMySongList.get(i).hasBuySong=true;
						}
					}
					}else{
						for (int i = 0; i < mMySongList.size(); i++) {
							if(ids.contains(mMySongList.get(i).trackId)){
							    mMySongList.get(i).hasBuySong=true;
							}
						}
					}
					isInitTradeInfo = true;
					PlayUtil.playMusicInList(getActivity(), position, mMySongList, true);
					break;
				}
			}
		};
		// With no login no records can be checked, so each song in the paid-id string is marked
		// not bought and playback starts right away.
		if (!ZXUserUtil.isLogin()) {//没有登陆
			String notpay=PlayUtil.getListenPayIDString(mMySongList);
			for (int i = 0; i < mMySongList.size(); i++) {
				System.out.println("track===>>"+mMySongList.get(i).trackId);
				if (notpay.contains(mMySongList.get(i).trackId)) {
					mMySongList.get(i).hasBuySong=false;
					System.out.println("不能购买："+mMySongList.get(i).song_name);
				}
			}
			isInitTradeInfo = true;
			PlayUtil.playMusicInList(getActivity(), position, mMySongList, true);
			return;
		} else {
			String idS=PlayUtil.getListenPayIDString(mMySongList);
	        if(TextUtils.isEmpty(idS)){
	            PlayUtil.playMusicInList(getActivity(), position, mMySongList, true);
	            isInitTradeInfo = true;
	        }else{
	            // For a logged-in user with paid songs, playback waits for checkResRole to answer
	            // on checkPlayHandler.
	            ServiceManager.getInstance().checkResRole(getActivity(), idS,
	                    true, checkPlayHandler, 1, 1);
	        }
		}
	}
	
	/**
	 * Sets hasBuySong on every song the same way as initTradeInfoAndClickPlay, but after a check
	 * result it sends a message to handler instead of playing; what -1 sends to handler without
	 * touching any flags.
	 */
	void initTradeInfo(final Handler handler) {

		Handler checkPlayHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					handler.sendEmptyMessage(1);
					break;
				case 0:// 没有购买记录
					String notpay = PlayUtil.getListenPayIDString(mMySongList);
					for (int i = 0; i < mMySongList.size(); i++) {
						System.out.println("track===>>"
								+ mMySongList.get(i).trackId);
						if (notpay.contains(mMySongList.get(i).trackId)) {
							mMySongList.get(i).hasBuySong = false;
							System.out.println("不能购买："
									+ mMySongList.get(i).song_name);
						}
					}
					isInitTradeInfo = true;
					handler.sendEmptyMessage(1);
					break;

				case 1:// 有购买记录
					List<PayRecord> list = (List<PayRecord>) msg.obj;
					String ids = PlayUtil.getListenPayIDString(mMySongList);
					System.out.println("支付的全曲     ids==" + ids);
					for (PayRecord record : list) {
						if (ids.contains(record.productId)) {
							ids = ids.replace(record.productId, "");
						}
					}
					System.out.println("未支付的全曲     ids==" + ids);
					if (!TextUtils.isEmpty(ids)) {
						for (int i = 0; i < mMySongList.size(); i++) {
							if (ids.contains(mMySongList.get(i).trackId)) {
								mMySongList.get(i).hasBuySong = false;
								System.out.println("未支付的全曲  =====>>>"
										+ mMySongList.get(i).song_name);
							} else {
								mMySongList.get(i).hasBuySong = true;
							}
						}
					} else {
						for (int i = 0; i < mMySongList.size(); i++) {
							if (ids.contains(mMySongList.get(i).trackId)) {
								mMySongList.get(i).hasBuySong = true;
							}
						}
					}
					isInitTradeInfo = true;
					handler.sendEmptyMessage(1);
					break;
				}
			}
		};

		// With no paid songs in the list, every song is marked bought and playback starts
		// directly; handler gets no message on this path.
		String idS = PlayUtil.getListenPayIDString(mMySongList);
		if (TextUtils.isEmpty(idS)) {
			for (int i = 0; i < mMySongList.size(); i++) {
				mMySongList.get(i).hasBuySong = true;
			}
			PlayUtil.playMusicInList(getActivity(), position, mMySongList,
					true);
			isInitTradeInfo = true;
		} else {
			ServiceManager.getInstance().checkResRole(getActivity(), idS, true,
					checkPlayHandler, 1, 1);
		}
	}
	
	/**
	 * Called by the host activity: action 144 reads the "postion" extra and runs the purchase
	 * check, then plays that song; action 146 or 0 reruns the check with a plain Handler, so
	 * purchase flags change but no rows are rebuilt.
	 */
	@Override
    public void CallBack(Intent data, int action) {
	    try {
	        if (action == 144) {
                int postion = data.getExtras().getInt("postion");
                initTradeInfoAndClickPlay(mMySongList.get(postion).trackId, postion);
            }
	        if (action == 146 ||
	                action == 0) {
	            initTradeInfo(new Handler());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
