/*
 * Fetches a list of recommended ringtone songs over HTTP, shows a loading, failure or list state,
 * and plays a preview of a tapped song with MusicExoPlayerImpl. The constructor inflates the
 * layout, builds two callbacks in initView, registers the stop callback with MusicPlayManager,
 * then sends the request. onHttpRespondContent parses the reply and builds one
 * Element_RecommandColoring row per song, kept in map by index. Tapping a row hands it
 * mMusicCallBack, so the row drives play, pause and stop here. Each play builds a fresh player. A
 * SharedPreferences flag keyed by this view's UUID lets release stop a preparation that finishes
 * afterwards.
 */
package com.fenberen.musicplayer.ui.ring;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.exoplayer.player.MusicExoPlayerImpl;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.groupitem.Element_RecommandColoring;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Lib_RecommandColorring extends RelativeLayout implements OnHttpPostListener,View.OnClickListener{
	
	/**
	 * Message code for crHander: start posts it once playback begins and pause removes any pending
	 * copy.
	 */
	private final int UPDATE_TIME = 0x01 ;

	private RelativeLayout ring_tittle_ll;
	private LinearLayout ring_music_ll;
	private Button reloading_btn;
	private View loading_default_ll;
	private View loading_faile_ll;
	private ProgressBar loadProgress;
	private ProgressBar progress;

	/**
	 * isPlayComplemented is set by the completion listener and makes the next start re-prepare
	 * instead of starting; isPlayErrored is set once errors give up.
	 */
	private boolean isPlayComplemented = false, isPlayErrored = false;

	private String sourcUrl;

	private RingBox ringBox;
	/**
	 * Counts onError callbacks for the current player and is reset to 0 each time initMediaPlayer
	 * builds one.
	 */
	private int errorCount = 0;
	private MusicExoPlayerImpl mediaPlayer;
	private int currPlayPosition = 0;
	private boolean isPlayRingBox = false;
	/**
	 * Random per instance and used as the key in the "imusic" preferences, so each view has its
	 * own released flag.
	 */
	private final UUID uuid = UUID.randomUUID();

    public Lib_RecommandColorring_MusicCallBack getmMusicCallBack() {
		return mMusicCallBack;
	}

	public void setmMusicCallBack(Lib_RecommandColorring_MusicCallBack mMusicCallBack) {
		this.mMusicCallBack = mMusicCallBack;
	}

	public Lib_RecommandColorring_MusicCallBack getmStopMusicCallBack() {
		return mStopMusicCallBack;
	}

	public void setmStopMusicCallBack(
			Lib_RecommandColorring_MusicCallBack mStopMusicCallBack) {
		this.mStopMusicCallBack = mStopMusicCallBack;
	}

	private Lib_RecommandColorring_MusicCallBack mMusicCallBack;
    private Lib_RecommandColorring_MusicCallBack mStopMusicCallBack;
	/**
	 * Row index to row view, filled by InitNewMusic with keys 0..n-1; the loops below walk
	 * 0..size-1 and cast each value to Element_RecommandColoring.
	 */
	private HashMap<Integer, View> map = new HashMap<Integer, View>();

	/**
	 * Handle returned by showProgressDialog on a tap, later passed to closeDialog on prepare,
	 * error, completion, bad URL or stop.
	 */
	String dialogProcess;

    GifView loadingdefault;

	public interface Lib_RecommandColorring_MusicCallBack {
		void stopMusic();
		void playMusic(String path);
		void pauseMusic();
	}

	private Activity context;
	private AudioManager mAm ;

    /**
     * initView must run before the MusicPlayManager registration, because mStopMusicCallBack is
     * only assigned inside initView and would otherwise be registered as null.
     */
    public Lib_RecommandColorring(Activity context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.command_single_list_ll,
				this, true);
        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		initView();
		MusicPlayManager.getInstance(context).setMusicCallBack(mStopMusicCallBack);
		getRecommandSong();
	}

	private void initView() {
		ring_tittle_ll = (RelativeLayout) findViewById(R.id.ring_tittle_ll);
		ring_music_ll = (LinearLayout) findViewById(R.id.ring_music_ll);
		loading_default_ll = findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
        loadingdefault.setMovieResource(R.drawable.loading);
		loading_faile_ll = findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button) findViewById(R.id.reloading_btn);
		reloading_btn.setOnClickListener(this);
        // Given to a row when it is tapped, so the row's play, pause and stop requests reach this
        // view's player.
        mMusicCallBack = new Lib_RecommandColorring_MusicCallBack() {
            @Override
            public void stopMusic() {
                DialogManager.closeDialog(dialogProcess);
                stop();
            }

            @Override
            public void playMusic(String path) {
                play(path);
            }

            @Override
            public void pauseMusic() {
                pause();
            }
        };
        // Given to MusicPlayManager and to every row; stopMusic puts all rows into their stopped
        // look and stops the player, while play and pause do nothing.
        mStopMusicCallBack = new Lib_RecommandColorring_MusicCallBack() {
            @Override
            public void stopMusic() {
                for (int i = 0; i < map.size(); i++) {
                    ((Element_RecommandColoring) map.get(i)).setAllStopStatus();
                }
                stop();
            }

            @Override
            public void playMusic(String path) {

            }

            @Override
            public void pauseMusic() {

            }
        };
	}

	/**
	 * Switches to the loading state before sending; the answer arrives through
	 * onHttpRespondContent or onException, since this view is passed as the listener. The first
	 * page of 20 entries is asked for.
	 */
	private void getRecommandSong() {
		setStatusLoading();
        QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
        request.cacheKey = "1126";
        request.radioId="2645";
        request.portal = Constants.PORTAL;
        request.pageIndex = "1";
        request.pageSize="20";
        ImusicApplication.getInstance().getController()
                .QueryBillBordDetails(request, this);
	}
	private final int NEWRING = 1, HOTRING = 2, FASHIONRING = 3,
		 FANNYRING = 4;
	/**
	 * An empty list returns early and leaves any earlier rows in place. Each row gets its index,
	 * the whole list as its tag and the stop callback. For 3 songs the keys are 0, 1 and 2, and
	 * only row 2 hides its divider line.
	 */
	private void InitNewMusic(List<MySong> newsongs) {
		if(newsongs.size()==0){
			return ;
		}
		ring_music_ll.removeAllViews();
		for (int j = 0; j < newsongs.size(); j++) {
            Element_RecommandColoring newMusicCtrl = new Element_RecommandColoring(
					context);
			newMusicCtrl.SetData(newsongs.get(j),j);
			newMusicCtrl.setOnClickListener(ringViewOnClickListener);
			newMusicCtrl.setTag(newsongs);
            newMusicCtrl.setmStopMusicCallBack(mStopMusicCallBack);
			if(j==newsongs.size()-1){
				newMusicCtrl.invisibleLine();
			}
			ring_music_ll.addView(newMusicCtrl);
			map.put(j, newMusicCtrl);
		}
	}

	int selectColor = R.color.ring_select_red, normalColorBig = R.color.v6_deep_color;
	/**
	 * Shows the progress dialog, closes other ring playback through MusicPlayManager, then hands
	 * mMusicCallBack to the tapped row, which calls back into play.
	 */
	private OnClickListener ringViewOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogProcess = DialogManager.showProgressDialog(Lib_RecommandColorring.this.context, "加载中，请稍后..", null);
            MusicPlayManager.getInstance(ImusicApplication.getInstance()).colseAllRingCall();
            ((Element_RecommandColoring) v).setViewPlayingStatus(mMusicCallBack);
		}
	};

	// 获取音频焦点
	private boolean requestAudioFocus() {
		// Only a granted request returns true, and start plays only in that case.
		int result = mAm.requestAudioFocus(afChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	//对应的播放url
	private void play(String sourcurl) {
		// A URL that is null or shorter than 10 characters is rejected before any player work.
		// Free-flow users get the URL rewritten by PlayUtil before it is set as the source.
		try {
			// URLs shorter than 10 characters are treated as invalid: the loading dialog closes
			// and a warning toast shows.
			if (sourcurl == null || sourcurl.length() < 10) {
				DialogManager.closeDialog(dialogProcess);
				AppUtils.showToastWarn(context, "铃音地址不正确！");
				return;
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			initMediaPlayer(context);
			// A new player is built on every play call, and the previous one is released first.
			mediaPlayer.reset();
			String playUrl = sourcurl;
			if (ZXUserUtil.isFreeFlowUser()) {
				playUrl = PlayUtil.getFreeFlowDownUrl(sourcurl);
			}
			mediaPlayer.setDataSource(playUrl);
			prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化音乐播放器
	private void initMediaPlayer(Context context) {
		// Clears the error count and completion flag for the new player; looping is turned on.
		errorCount = 0;
		isPlayComplemented = false;
        mediaPlayer = new MusicExoPlayerImpl(context);
		mediaPlayer.setLooping(true);
		// On completion the dialog closes, every row returns to its stop status, focus is given
		// up, and the flag makes a later start re-prepare.
		mediaPlayer.setOnCompletionListener(new MusicExoPlayerImpl.OnCompletionListener() {
			public void onCompletion(MusicExoPlayerImpl mp) {
				DialogManager.closeDialog(dialogProcess);
				for(int i = 0;i<map.size();i++){
					((Element_RecommandColoring) map.get(i)).setViewStopStatus(mMusicCallBack);
				}
				mAm.abandonAudioFocus(afChangeListener);
				isPlayComplemented = true;
				stop();
			}
		});
		// The flag defaults to true when the key is absent, so a view that was never released
		// starts playing. After release it reads false, so the key is removed and the player is
		// stopped and dropped.
		mediaPlayer.setOnPreparedListener(new MusicExoPlayerImpl.OnPreparedListener() {
			public void onPrepared(MusicExoPlayerImpl mp) {
				DialogManager.closeDialog(dialogProcess);
                String key = uuid.toString();
				if (SharedPreferencesUtil.getBooleanConfig(context, "imusic", key, true)) {
					start();
				} else {
					SharedPreferencesUtil.removeConfig(context, "imusic", key);
					mp.stop();
					mp.release();
					mediaPlayer = null;
				}
			}
		});
		// The first three errors only raise errorCount (0→1→2→3) and return false. The fourth,
		// seen with errorCount 3 > 2, stops and releases the player, clears the field and returns
		// true.
		mediaPlayer.setOnErrorListener(new MusicExoPlayerImpl.OnErrorListener() {
			public boolean onError(MusicExoPlayerImpl mp, int type, int extra) {
				boolean isEnded = false;
				DialogManager.closeDialog(dialogProcess);
				if (errorCount > 2) {
					isEnded = true;
					isPlayErrored = true;
					mp.stop();
					mp.release();
					mediaPlayer = null;
				} else {
					errorCount++;
				}
				return isEnded;
			}
		});
	}

	/**
	 * Errors are printed, not rethrown; playback itself begins from the prepared listener.
	 */
	public void prepare() {
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始播放
	 */
	public void start() {
		// After a completion, start re-prepares and lets onPrepared call start again; otherwise it
		// plays only if audio focus is granted.
		try {
			if (isPlayComplemented) {
				isPlayComplemented = false;
				prepare();
			} else {
				if (requestAudioFocus()) {
					mediaPlayer.start();
					crHander.sendEmptyMessage(UPDATE_TIME);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		// Does nothing when no player exists, for example after the error or prepared paths
		// cleared the field.
		try {
			if(mediaPlayer != null) {
                mediaPlayer.stop();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		try {
            // The false flag is written first, so a preparation still in flight will not start
            // once it finishes. Then the player is reset, stopped and released, and focus is given
            // up.
            SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), false);
			if (mediaPlayer != null) {
                mediaPlayer.reset(); // 重置多媒体
				stop();
                mediaPlayer.release(); // 释放占有的系统资源
				mAm.abandonAudioFocus(afChangeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		try {
			// If no player exists, the exception is caught and printed; any pending UPDATE_TIME
			// message is removed.
			mediaPlayer.pause();
			crHander.removeMessages(UPDATE_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves to the next entry and plays it only while the index stays inside the list. With 3
	 * rings at position 2 the index becomes 3 and nothing plays.
	 */
	public void playNextRingInBox() {
		if (isPlayRingBox
				) {
			currPlayPosition++;
			if (currPlayPosition >= 0
					&& currPlayPosition < ringBox.colorRingList.size()) {
				playColorRing(ringBox.colorRingList
						.get(currPlayPosition));
			}
		}
	}
	/**
	 * 更新播放时间
	 */
	protected void updateTime() {
	}

	/**
	 * 音频焦点状态发生变化时回调函数
	 * 
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Regaining focus goes through start, so a completed clip is re-prepared. All three
			// kinds of loss, including the duckable one, reset every row and stop playback.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN: // 你已获得媒体焦点
				start();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 你失去媒体焦点，但是你可以小声的播放
				for(int i = 0;i<map.size();i++){
					((Element_RecommandColoring) map.get(i)).setAllStopStatus();
				}
				stop();
				break;

			case AudioManager.AUDIOFOCUS_LOSS: // 完全失去媒体焦点
				for(int i = 0;i<map.size();i++){
					((Element_RecommandColoring) map.get(i)).setAllStopStatus();
				}
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 暂时失去媒体焦点例如来电
				for(int i = 0;i<map.size();i++){
					((Element_RecommandColoring) map.get(i)).setAllStopStatus();
				}
				stop();
				break;
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so messages run on the thread that built this
	 * view; UPDATE_TIME calls updateTime.
	 */
	private Handler crHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				updateTime();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void playColorRing(ColorRing ring) {
	}

	@Override
	public void onHttpRespondContent(int tag, int errorCode, String content) {
		// Any status other than 200 shows the failure state. For the billboard reply, success
		// needs a parse result of 0 and code "0000"; anything else shows the failure state and a
		// toast.
		if (errorCode != 200) {
			setStatusLoadFaile();
		} else {
			switch (tag) {
			case HttpProtocol.CMD_QUERY_BILLBORDINFO:
                if(HttpProtocol.CMD_QUERY_BILLBORDINFO == tag){
                    QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
                    int ret = JsonParser.parse(content, rsp);
                    if (ret == 0 && rsp.code.equals("0000")) {
                        setStatusLoadSuccess();
                        InitNewMusic(rsp.playList);
                    } else {
                        setStatusLoadFaile();
                        Toast.makeText(context, "请求数据失败,请稍后再试", Toast.LENGTH_LONG).show();
                    }
                }
			}
		}
	}

	@Override
	public void onException(int tag, Exception exception) {
		// Transport exceptions show the same failure state as a bad status code.
		setStatusLoadFaile();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Each of the three state methods makes exactly one of the loading, failure and list areas
	 * visible.
	 */
	private void setStatusLoading() {
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		ring_music_ll.setVisibility(View.GONE);
	}

	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		ring_music_ll.setVisibility(View.GONE);
	}

	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		ring_music_ll.setVisibility(View.VISIBLE);
	}

}
