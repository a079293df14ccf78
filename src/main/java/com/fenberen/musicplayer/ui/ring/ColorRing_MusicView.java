/*
 * Shows online ring tones by category and plays them one at a time. A tab click goes to
 * initSelectorLl, which stops playback, records the category and asks the app controller for that
 * category's billboard list. The reply arrives in onHttpRespondContent, which switches between the
 * loading, failure and list panels and builds one ColorRingItemView per song into ring_music_ll
 * and map, keyed by row index. A row tap gives that row mMusicCallBack, whose methods route to
 * play, pause and stop here; play builds a fresh MusicExoPlayerImpl whose listeners start it under
 * audio focus, retry on error or move to the next row. Loading only begins once the callback from
 * getCallBackFreshRing fires, and release writes a per-instance preference flag so that a player
 * whose prepare finishes afterwards is torn down instead of started.
 */
package com.fenberen.musicplayer.ui.ring;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.player.MusicExoPlayerImpl;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.HttpComm;
import com.fenberen.musicplayer.communication.HttpProtocol;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.musicplayer.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.ImusicMainFragment;
import com.fenberen.musicplayer.ui.groupitem.ColorRingItemView;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Handles clicks for the category tabs, the reload button and the selector overlay itself, and
 * receives the list request's HTTP result.
 */
public class ColorRing_MusicView extends RelativeLayout implements
		OnHttpPostListener, View.OnClickListener

{
	private LinearLayout ring_music_ll,colorring_selector_ll,my_ring_ll;
	private RelativeLayout ring_tittle_ll;
	private Button reloading_btn;
	private LinearLayout selectring_ll, ring_classify_ll;
	private View loading_default_ll, loading_faile_ll;
	GifView loadingdefault;
	/**
	 * Kept as an Activity because the my-ring click casts it to HomeMainAcitivity to push a
	 * fragment, so that branch only works when this view lives in that activity.
	 */
	private Activity context;
	/**
	 * Mirrors the most recently loaded list; play reads each URL from it by row index, so its
	 * order must match the keys in map.
	 */
	public List<MySong> playingSongList = new ArrayList<MySong>();
	private final int UPDATE_TIME = 1;
	/**
	 * isPlayComplemented is set by the completion listener and makes the next start() re-prepare
	 * rather than start; initMediaPlayer clears it for each new player.
	 */
	private boolean isPlayComplemented = false, isPlayErrored = false;
	// number of playback errors for the current player
	private int errorCount = 0;
	/**
	 * Row index last passed to play; playNextRing advances from it, and a category switch or a
	 * missing network resets it to 0.
	 */
	private int currPlayPosition = 0;
	@SuppressWarnings("unused")
	private boolean isPlayRingBox = false;
	private LinearLayout ring_new, ring_hot, ring_fashion, ring_fanny,
			ring_classify;
	private TextView ring_classify_tx, ring_new_tv, ring_hot_tv,
			ring_fashion_tv, ring_fanny_tv;
	String dialogProcess;
	private ProgressBar progress,loadProgress;
	private RingBox ringBox;
	/**
	 * Per-instance key in the "imusic" preferences: release writes false under it and onPrepared
	 * reads it, defaulting to true, to decide whether to start.
	 */
	private final UUID uuid = UUID.randomUUID();
	private MusicExoPlayerImpl mediaPlayer;
	/**
	 * Row index to item view, rebuilt by InitNewMusic; the loops below run i from 0 to size-1, so
	 * they depend on the keys being contiguous from 0.
	 */
	private HashMap<Integer, View> map = new HashMap<Integer, View>();

	/**
	 * Category codes shared by initSelectorLl, getRecommandSong and curruntPosition.
	 */
	private final int NEWRING = 1;

	private final int HOTRING = 2;

	private final int FASHIONRING = 3;

	private final int FANNYRING = 4;
	public interface MusicCallBack {
		/**
		 * Stop
		 */
		void stopMusic();

		/**
		 * Play
		 */
		void playMusic(int currentPostion);

		/**
		 * Pause
		 */
		void pauseMusic();
	}
	/**
	 * mMusicCallBack routes a row's play, pause and stop to this view; mStopMusicCallBack only
	 * stops, closing every row first, and is the one given to MusicPlayManager and to each row.
	 */
	private MusicCallBack mMusicCallBack, mStopMusicCallBack;
	
	public ColorRing_MusicView(Activity context) {
		super(context);
		
		this.context = context;
		// Everything sits in one try, so if inflation or a lookup throws, the remaining steps are
		// skipped and callBackFreshRing stays null.
		try {
			LayoutInflater.from(context).inflate(
					R.layout.colour_ring_layout, this,true);
			mAm = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			initView();
			// Registered before any list is loaded, so at this point the callback's loop over map
			// has nothing to close.
			MusicPlayManager.getInstance(context)
					.setMusicCallBack(mStopMusicCallBack);
			// The loading panel shows from the start; no request is sent until freshView runs.
			setStatusLoading();
			callBackFreshRing = new ImusicMainFragment.CallBackFresh() {
				
				@Override
				public void freshView() {
					// The first freshView wires the listeners and loads the newest category;
					// isHasLoad makes every later call do nothing.
					if(!isHasLoad){
						initEvent();
						isHasLoad = true;
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	ImusicMainFragment.CallBackFresh callBackFreshRing;
	/**
	 * The host calls freshView on this to trigger the first load; it returns null if the
	 * constructor failed before assigning it.
	 */
	public ImusicMainFragment.CallBackFresh getCallBackFreshRing() {
		return callBackFreshRing;
	}
	/**
	 * Initializes the views
	 */
	private void initView() {
		selectring_ll = (LinearLayout) findViewById(R.id.selectring_ll);
		ring_tittle_ll = (RelativeLayout) findViewById(R.id.ring_tittle_ll);
		my_ring_ll = (LinearLayout)findViewById(R.id.my_ring_ll);
		colorring_selector_ll = (LinearLayout)findViewById(R.id.colorring_selector_ll);

		ring_music_ll = (LinearLayout) findViewById(R.id.ring_music_ll);
		loading_default_ll = findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_faile_ll = findViewById(R.id.loading_faile_ll);
		reloading_btn = (Button) findViewById(R.id.reloading_btn);
		reloading_btn.setOnClickListener(this);
		selectring_ll.setOnClickListener(this);

		mMusicCallBack = new MusicCallBack() {

			@Override
			public void stopMusic() {
				stop();
			}

			@Override
			public void playMusic(int currentPostion) {
				play(currentPostion);
			}

			@Override
			public void pauseMusic() {
				pause();
			}
		};
		mStopMusicCallBack = new MusicCallBack() {

			@Override
			public void stopMusic() {
				// Every row is closed before the player stops, so no row is left showing a playing
				// state.
				for (int i = 0; i < map.size(); i++) {
					((ColorRingItemView) map.get(i)).setCloseAllView();
				}
				stop();
			}

			@Override
			public void playMusic(int currentPostion) {
			}

			@Override
			public void pauseMusic() {
			}

		};

		ring_classify_ll = (LinearLayout) findViewById(R.id.ring_classify_ll);

		ring_new = (LinearLayout) findViewById(R.id.ring_new);
		ring_hot = (LinearLayout) findViewById(R.id.ring_hot);
		ring_fashion = (LinearLayout) findViewById(R.id.ring_fashion);
		ring_fanny = (LinearLayout) findViewById(R.id.ring_fanny);

		ring_fanny_tv = (TextView) findViewById(R.id.ring_fanny_tv);
		ring_fashion_tv = (TextView) findViewById(R.id.ring_fashion_tv);
		ring_hot_tv = (TextView) findViewById(R.id.ring_hot_tv);
		ring_new_tv = (TextView) findViewById(R.id.ring_new_tv);
		ring_classify_tx = (TextView) findViewById(R.id.ring_classify_tx);
	}

	/**
	 * Colour resource ids, resolved through getResources() each time a tab is restyled.
	 */
	int selectColor = R.color.ring_select_red, normalColorBig = R.color.v6_deep_color;

	private void initEvent() {
		initSelectorLl(NEWRING);
		ring_classify_ll.setOnClickListener(this);

		ring_new.setOnClickListener(this);
		ring_hot.setOnClickListener(this);
		ring_fashion.setOnClickListener(this);
		ring_fanny.setOnClickListener(this);
		
		my_ring_ll.setOnClickListener(this);
	}

	/**
	 * Last requested category; the reload button repeats it. It starts at 1, the NEWRING code.
	 */
	int curruntPosition = 1;

	/**
	 * Clears all four tabs to unselected with the normal colour, highlights the chosen one and
	 * sets the header label, then reloads. A position outside 1-4 leaves every tab unselected and
	 * the label unchanged, yet still sends a request.
	 */
	private void initSelectorLl(int position) {

		ring_new.setSelected(false);
		ring_fanny.setSelected(false);
		ring_hot.setSelected(false);
		ring_fashion.setSelected(false);

		ring_fanny_tv.setTextColor(getResources().getColor(normalColorBig));
		ring_hot_tv.setTextColor(getResources().getColor(normalColorBig));
		ring_new_tv.setTextColor(getResources().getColor(normalColorBig));
		ring_fashion_tv.setTextColor(getResources().getColor(normalColorBig));
		switch (position) {
		case NEWRING:

			ring_new.setSelected(true);
			ring_new_tv.setTextColor(getResources().getColor(selectColor));
			ring_classify_tx.setText("\u6700\u65b0");

			break;
		case HOTRING:
			ring_hot.setSelected(true);
			ring_hot_tv.setTextColor(getResources().getColor(selectColor));
			ring_classify_tx.setText("\u6700\u70ed");

			break;
		case FASHIONRING:
			ring_fashion.setSelected(true);
			ring_fashion_tv.setTextColor(getResources().getColor(selectColor));
			ring_classify_tx.setText("\u6d41\u884c");

			break;
		case FANNYRING:
			ring_fanny.setSelected(true);
			ring_fanny_tv.setTextColor(getResources().getColor(selectColor));
			ring_classify_tx.setText("\u641e\u7b11");

			break;
		}
		// Stopping first keeps the previous ring from sounding while its rows are replaced; the
		// row position resets because the old indexes no longer apply.
		stop();
		curruntPosition = position;
		currPlayPosition = 0;
		getRecommandSong(position);
		// The overlay closes after every selection, including a reload.
		selectring_ll.setVisibility(View.GONE);
	}

	

	/**
	 * Each category code selects a fixed cacheKey and radioId pair; a code matching none leaves
	 * both unset. The first page of up to 50 songs is requested, and the reply comes back
	 * asynchronously through onHttpRespondContent or onException.
	 */
	private void getRecommandSong(int position) {
		setStatusLoading();
		QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
		if(position == NEWRING){
			request.cacheKey = "1122";
			request.radioId = "2621";
		}
		if(position == HOTRING){
			request.cacheKey = "1123";
			request.radioId = "2622";
						
		}
		if(position == FASHIONRING){
			request.cacheKey = "1125";
			request.radioId = "2644";
		}
		if(position == FANNYRING){
			request.cacheKey = "1124";
			request.radioId = "2623";
		}
		request.portal = Constants.PORTAL;
		request.pageIndex = "1";
		request.pageSize = "50";
		ImusicApplication.getInstance().getController()
				.QueryBillBordDetails(request, this);

	}

	// Builds one ring item view per loaded song
	private void InitNewMusic(List<MySong> newsongs) {
		// The song list is replaced before the empty check, so an empty reply clears
		// playingSongList but keeps the previous rows and map on screen.
		playingSongList.clear();
		playingSongList.addAll(newsongs);
		try {
			if (newsongs.size() == 0) {
				return;
			}
			ring_music_ll.removeAllViews();
			map.clear();
			// Row j gets j as its data index, its tag and its map key; for 50 songs the keys run 0
			// to 49 and only row 49 hides its divider line.
			for (int j = 0; j < newsongs.size(); j++) {
				ColorRingItemView newMusicCtrl = new ColorRingItemView(
						context);
				newMusicCtrl.SetData(newsongs.get(j), j);
				newMusicCtrl.setOnClickListener(ringViewOnClickListener);
				newMusicCtrl.setTag(j);// row index
				// Rows hold only the stop callback until tapped; a tap hands them mMusicCallBack.
				newMusicCtrl.setmStopMusicCallBack(mStopMusicCallBack);
				if (j == newsongs.size() - 1) {
					newMusicCtrl.invisibleLine();
				}
				ring_music_ll.addView(newMusicCtrl);
				map.put(j, newMusicCtrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog whose handle is stored in dialogProcess, where play's failure paths
	 * and the player listeners close it. Every row is set to stopped before the tapped row gets
	 * the playing state, so at most one row looks active.
	 */
	private OnClickListener ringViewOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				dialogProcess = DialogManager.showProgressDialog(context,
						"\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e..", null);
				for (int i = 0; i < map.size(); i++) {
					((ColorRingItemView) map.get(i))
							.setViewStopStatus(mMusicCallBack);
				}
				((ColorRingItemView) v).setViewPlayingStatus(
						mMusicCallBack, dialogProcess);

				// Records the column name and logs an analytics event for each ring tap.
				Constants.um_column_name = "\u5f69\u94c3";
				MobclickAgent.onEvent(context,
						"activity_ring_online");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Reacts to audio focus changes
	private AudioManager mAm;
	/**
	 * Focus gain calls start(); permanent loss and both transient losses are treated alike,
	 * closing every row and stopping the player.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {

			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				start();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				for (int i = 0; i < map.size(); i++) {
					((ColorRingItemView) map.get(i)).setCloseAllView();
				}
				stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				for (int i = 0; i < map.size(); i++) {
					((ColorRingItemView) map.get(i)).setCloseAllView();
				}
				stop();
				break;
			}
		}
	};

	// Request audio focus
	private boolean requestAudioFocus() {
		// Asks for permanent focus on the music stream; any result other than GRANTED counts as
		// refused, and start() then does not play.
		int result = mAm.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Dispatches UPDATE_TIME to updateTime; start() posts one such message and pause() removes any
	 * still queued. Built without a looper, it uses the looper of the thread that constructs the
	 * view.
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
	/**
	 * Read only by RingCurrentAdapter to choose the highlighted row, index 2 of its label array;
	 * it is separate from curruntPosition.
	 */
	int currentPositon = 2;

	/**
	 * Each play discards the running playback first and builds a fresh player, so only one ring
	 * sounds at a time. The URL comes from the last entry of the song's m_buzlist. A URL that is
	 * null or shorter than 10 characters closes the loading dialog and shows a warning toast, and
	 * no player is built. Without a network, nothing plays, the position resets to 0 and every
	 * row is closed.
	 */
	private void play(int currentPostion) {
		// Any current player is stopped before a new one is built.
		stop();
		if (HttpComm.isNetworkAvailable(context)) {
			String sourcUrl = null;
			// An index at or past the list size leaves sourcUrl null, which takes the warning
			// branch below.
			if (playingSongList != null && playingSongList.size() > currentPostion) {
				sourcUrl = playingSongList.get(currentPostion).m_buzlist.get(playingSongList.get(currentPostion).m_buzlist.size()-1).sourceUrl;
			}
			// Stored even when the URL is rejected, so playNextRing still advances from this row.
			currPlayPosition = currentPostion;
			try {
				if (sourcUrl == null || sourcUrl.length() < 10) {
					DialogManager.closeDialog(dialogProcess);
					AppUtils.showToastWarn(context, "\u94c3\u97f3\u5730\u5740\u4e0d\u6b63\u786e\uff01");
				} else {
					initMediaPlayer(context);
					mediaPlayer.reset();
					// For free-flow users the URL is rewritten through PlayUtil before it is
					// handed to the player.
					if (ZXUserUtil.isFreeFlowUser()) {
						sourcUrl = PlayUtil.getFreeFlowDownUrl(sourcUrl);
					}
					mediaPlayer.setDataSource(sourcUrl);
					System.out.println("sourcUrl:"+sourcUrl);
					// Preparation only; playback starts in the prepared listener once this
					// completes.
					prepare();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			currPlayPosition = 0;
			AppUtils.showToast(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01");
			DialogManager.closeDialog(dialogProcess);
			for (int i = 0; i < map.size(); i++) {
				((ColorRingItemView) map.get(i)).setCloseAllView();
			}
		}
	}

	/**
	 * Resets the error count and completion flag, releases any previous player, then builds a
	 * non-looping one. Each call attaches new listeners, and they act on the mediaPlayer field
	 * rather than on a captured player.
	 */
	private void initMediaPlayer(Context context) {
		errorCount = 0;
		isPlayComplemented = false;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mediaPlayer = new MusicExoPlayerImpl(context);
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnCompletionListener(new MusicExoPlayerImpl.OnCompletionListener() {
			@Override
			public void onCompletion(MusicExoPlayerImpl mediaPlayer) {

				// On completion the dialog closes, all rows show stopped and focus is abandoned
				// before moving on to the next row.
				DialogManager.closeDialog(dialogProcess);
				for (int i = 0; i < map.size(); i++) {
					((ColorRingItemView) map.get(i))
							.setViewStopStatus(mMusicCallBack);
				}
				mAm.abandonAudioFocus(afChangeListener);
				// Set before stop() so that a later start() re-prepares instead of calling start
				// on a finished player.
				isPlayComplemented = true;
				stop();
				playNextRing();
			}
		});
		mediaPlayer.setOnPreparedListener(new MusicExoPlayerImpl.OnPreparedListener() {
			@Override
			public void onPrepared(MusicExoPlayerImpl mp) {
				DialogManager.closeDialog(dialogProcess);
				// Skipped once release() has run: the key then reads false, so this late-prepared
				// player is stopped, released and cleared, and the key is removed.
				String key = uuid.toString();
				boolean flag = SharedPreferencesUtil.getBooleanConfig(context, "imusic", key, true);
				if (flag){
					start();
				}else{
					SharedPreferencesUtil.removeConfig(context, "imusic", key);
					mp.stop();
					mp.release();
					mediaPlayer = null;
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MusicExoPlayerImpl.OnErrorListener() {
			@Override
			public boolean onError(MusicExoPlayerImpl mp, int what, int extra) {
				boolean handled = true;
				DialogManager.closeDialog(dialogProcess);
				// The first three errors raise errorCount from 0 to 3 and return false, leaving
				// them unhandled; the fourth sees 3 > 2, releases the player, clears the field and
				// moves to the next row.
				if (errorCount > 2) {
					isPlayErrored = true;
					mp.stop();
					mp.release();
					mediaPlayer = null;
					playNextRing();
				} else {
					errorCount++;
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * Exceptions, including a null player, are printed and swallowed, so a failed prepare leaves
	 * the row waiting until another event arrives.
	 */
	public void prepare() {
		try {
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a completion this re-prepares, letting onPrepared call start again; otherwise it plays
	 * only when focus is granted, then posts UPDATE_TIME.
	 */
	public void start() {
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
	 * Does nothing when no player exists; the stopped player is kept until initMediaPlayer or
	 * release frees it.
	 */
	public void stop() {
		try {
			if (mediaPlayer != null)
				mediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the false flag first, so a prepare still in flight will not start. Then it resets,
	 * stops and releases the player and gives up audio focus.
	 */
	public void release() {
		try{
			SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), false);
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				stop();
				mediaPlayer.release();
				mAm.abandonAudioFocus(afChangeListener);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A null player throws inside the try and is only printed.
	 */
	public void pause() {
		try{
			mediaPlayer.pause();
			crHander.removeMessages(UPDATE_TIME);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Works only while isPlayRingBox is set, and then needs ringBox to be non-null; an index past
	 * the box list does nothing.
	 */
	public void playNextRingInBox() {
		if (isPlayRingBox) {
			currPlayPosition += 1;
			if (currPlayPosition >= 0
					&& currPlayPosition < ringBox.colorRingList.size()) {
				playColorRing(ringBox.colorRingList.get(currPlayPosition));
			}
		}
	}

	/**
	 * Moves to currPlayPosition + 1. With 50 rows and row 10 playing, row 11 gets a new dialog and
	 * the playing state; with row 49 playing, map.get(50) is null, so nothing happens. A position
	 * outside the map stops playback and resets it to 0.
	 */
	public void playNextRing() {
		try {
			int currentPostion = currPlayPosition + 1;
			if (currPlayPosition >= 0 && map != null && currPlayPosition < map.size()) {
				if (map != null && map.get(currentPostion) != null) {
					dialogProcess = DialogManager.showProgressDialog(context,
							"\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e..", null);
					for (int i = 0; i < map.size(); i++) {
						((ColorRingItemView) map.get(i))
								.setViewStopStatus(mMusicCallBack);
					}
					((ColorRingItemView) map.get(currentPostion))
							.setViewPlayingStatus(mMusicCallBack, dialogProcess);
				}
			} else {
				stop();
				currPlayPosition = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playColorRing(ColorRing crRing) {
	}
	
	protected void updateTime() {

	}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Any non-200 code shows the failure panel without a toast.
		if (code != 200) {
			setStatusLoadFaile();
			return;
		}
		if(code == 200){
			switch (what) {
			// Only the billboard command is handled; success needs JsonParser to return 0 and the
			// response code to equal "0000". Any other result shows the failure panel and a toast.
			case HttpProtocol.CMD_QUERY_BILLBORDINFO:
				if (HttpProtocol.CMD_QUERY_BILLBORDINFO == what) {
					QueryBillBordDetailsResponse rsp = new QueryBillBordDetailsResponse();
					int err = JsonParser.parse(content, rsp);
					if (err == 0) {
						if (rsp.code.equals("0000")) {
							setStatusLoadSuccess();
							InitNewMusic(rsp.playList);
						} else {
							setStatusLoadFaile();
							Toast.makeText(context, "\u8bf7\u6c42\u6570\u636e\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
						}
					} else {
						setStatusLoadFaile();
						Toast.makeText(context, "\u8bf7\u6c42\u6570\u636e\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onException(int what, Exception e) {
		setStatusLoadFaile();
	}
	/**
	 * Lets the host close the selector overlay from outside.
	 */
	public void disMissSeletLL(){
		if(selectring_ll.getVisibility() ==View.VISIBLE){
			selectring_ll.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ring_classify:
		case R.id.ring_classify_ll:
			// Toggles between VISIBLE and GONE; an INVISIBLE overlay is left unchanged.
			if(selectring_ll.getVisibility() == View.VISIBLE){
				selectring_ll.setVisibility(View.GONE);
			}else if(selectring_ll.getVisibility() == View.GONE){
				selectring_ll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ring_new:
			initSelectorLl(NEWRING);
			Constants.um_column_name = "\u5f69\u94c3";
			MobclickAgent.onEvent(context,"activity_ring_classification","\u6700\u65b0");
			break;
		case R.id.ring_hot:
			initSelectorLl(HOTRING);
			Constants.um_column_name = "\u5f69\u94c3";
			MobclickAgent.onEvent(context,"activity_ring_classification","\u6700\u70ed");
			break;
		case R.id.ring_fashion:
			initSelectorLl(FASHIONRING);
			Constants.um_column_name = "\u5f69\u94c3";
			MobclickAgent.onEvent(context,"activity_ring_classification","\u6d41\u884c");
			break;
		case R.id.ring_fanny:
			initSelectorLl(FANNYRING);
			Constants.um_column_name = "\u5f69\u94c3";
			MobclickAgent.onEvent(context,"activity_ring_classification","\u641e\u7b11");
			break;
		case R.id.my_ring_ll:
			// All ring playback is closed through the manager before MyRingFragment slides in.
			MusicPlayManager.getInstance(context).colseAllRingCall();
			BaseFragment f = new MyRingFragment();
			((HomeMainAcitivity)context).addFragmentRightToLeft(f);
			Constants.um_column_name = "\u5f69\u94c3";
			MobclickAgent.onEvent(context,"activity_ring_myring");
			break;
		case R.id.selectring_ll:
			selectring_ll.setVisibility(View.GONE);
			break;
		case R.id.reloading_btn:
			// Reload repeats the last category, resetting tabs and playback the same way a tab
			// click does.
			initSelectorLl(curruntPosition);
			break;
		}
	}

	/**
	 * The three status methods each show exactly one of the loading, failure and list panels.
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

	boolean isHasLoad = false;
	
	/**
	 * Offers five fixed labels: row 0 is the header and shows the right icon, and any other row
	 * equal to currentPositon is highlighted. getItem returns null and every id is 0.
	 */
	public class RingCurrentAdapter extends BaseAdapter {
		String[] type = { "\u5206\u7c7b", "\u6700\u65b0", "\u6700\u70ed", "\u6d41\u884c", "\u641e\u7b11" };

		@Override
		public int getCount() {
			return type.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (getCount() == 0)
				return null;
			if (convertView == null) {
				// Inflated without a parent, so the row layout's root layout parameters are not
				// applied.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ring_select_ll, null);
				holder = new ViewHolder();

				holder.itemrightIcon = (ImageView) convertView
						.findViewById(R.id.itemrightIcon);
				holder.itemMainText = (TextView) convertView
						.findViewById(R.id.itemMainText);
				holder.item_ll = (LinearLayout) convertView
						.findViewById(R.id.item_ll);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// the first row is the category header
			if (position == 0) {
				holder.itemrightIcon.setVisibility(View.VISIBLE);
			}
			holder.itemMainText.setText(type[position]);

			// highlight the current category
			if (position != 0) {
				if (currentPositon == position) {
					holder.item_ll.setSelected(true);
				}
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout item_ll;
			ImageView itemrightIcon;
			TextView itemMainText;
		}
	}

}
