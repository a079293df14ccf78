/*
 * Shows the device's system ringtones of one type (phone, message or alarm) as a column of rows,
 * marks the row whose title equals the current default, and lets the user preview a tone or set it
 * as the default. The constructor inflates the layout and creates the callback objects in
 * initView. It registers one of them with MusicPlayManager and only then builds the rows, because
 * each row receives those callbacks. A row index doubles as a RingtoneManager cursor position, so
 * preview and set requests turn an index into a URI by querying the same type again. Previews
 * share one MediaPlayer field, and map lets any callback reset the state of every row.
 */
package com.fenberen.musicplayer.ui.ring;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.ui.groupitem.Element_LocalRingMusic;
import com.fenberen.musicplayer.util.RingAbilityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Lib_LocalRingSetting extends RelativeLayout implements OnHttpPostListener, View.OnClickListener {
	private RelativeLayout ring_tittle_ll;
	/**每首歌曲结构布局*/
	private LinearLayout ring_music_ll;
	/**动态加载条*/
	private ProgressBar loadProgress;
	/**播放进度条*/
	private ProgressBar progress;
	private Activity context;
	private MediaPlayer mediaPlayer;
	 private AudioManager mAm;
	 private final int UPDATE_TIME = 1;
	 private String sourcUrl;
	 /**
	  * Set when the non-looping player from initMediaPlayer finishes; start() then restarts
	  * through prepare() without asking for audio focus again.
	  */
	 private boolean isPlayComplemented = false;
	 private boolean isPlayErrored = false;
	 /**
	  * Counts errors reported for the current player; initMediaPlayer resets it to zero.
	  */
	 private int errorCount = 0;
	 private int currPlayPosition = 0;
	 private boolean isPlayRingBox = false;
	 /**
	  * Per-instance key in the imusic preferences; release() stores false under it, so a player
	  * that finishes preparing afterward is discarded instead of started.
	  */
	 private final UUID uuid = UUID.randomUUID();
	 /**
	  * Row views by list index 0..n-1; loops read it with get(i) for i below size(), which relies
	  * on those keys being contiguous.
	  */
	 private HashMap<Integer,View> map=new HashMap<Integer, View>();
	private RingBox ringBox;
	private final int NEWRING=1;
	private final int HOTRING=2;
	private final int FASHIONRING=3;
	private final int FANNYRING=4;
	int  selectColor=R.color.ring_select_red;
	int  normalColorBig=R.color.v6_deep_color;
	/**
	 * 铃声类型
	 * 1 来电铃声
	 * 2 短信铃声
	 * 4 闹钟铃声
	 */
	int ringToneType=0;
	 
	public Lib_LocalRingSetting(Activity context, int ringToneType) {
		super(context);
		System.out.println("Lib_LocalRingSetting");	 
		this.context=context;
		this.ringToneType = ringToneType;
		LayoutInflater.from(context).inflate(R.layout.command_single_list_ll,this,true);
		mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// initView must run before the next two lines: it creates mMusicCallBack2 and the
		// callbacks that initLocalRingList hands to each row, which would otherwise be null.
		initView();
		MusicPlayManager.getInstance(context).setMusicCallBack(mMusicCallBack2);
		initLocalRingList();

	}
	
	private Lib_LocalRingSetting_MusicCallBack mStopMusicCallBack;
	public Lib_LocalRingSetting_MusicCallBack getmStopMusicCallBack(){
		return mStopMusicCallBack;
	}
	public void setmStopMusicCallBack(Lib_LocalRingSetting_MusicCallBack mStopMusicCallBack){
		this.mStopMusicCallBack = mStopMusicCallBack;
	}
	
	setLocalRing_MusicCallBack msetLocalRing_MusicCallBack;
	private Lib_LocalRingSetting_MusicCallBack mMusicCallBack;
	/**
	 * Registered with MusicPlayManager in the constructor; its bodies match mMusicCallBack, which
	 * is the one the rows receive.
	 */
	private Lib_LocalRingSetting_MusicCallBack mMusicCallBack2;
	public Lib_LocalRingSetting_MusicCallBack getmMusicCallBack(){
		return mMusicCallBack;
	}
	public void setmMusicCallBack(Lib_LocalRingSetting_MusicCallBack mMusicCallBack){
		this.mMusicCallBack = mMusicCallBack;
	}
	
	public int getRingToneType() {
		return ringToneType;
	}

	public void setRingToneType(int ringToneType) {
		this.ringToneType = ringToneType;
	}
	
	private void initLocalRingList() {
		System.out.println("ringToneType========"+ringToneType);
		// Starts with the phone-ring default; a ringToneType of 0, or any value other than
		// notification or alarm, keeps it.
		String defaultRing = RingAbilityUtil.getDefaultPhoneRingTittle(context);
		if (ringToneType == RingtoneManager.TYPE_NOTIFICATION) {
			defaultRing = RingAbilityUtil.getDefaultMsgRingTittle(context);
		} else if (ringToneType == RingtoneManager.TYPE_ALARM) {
			defaultRing = RingAbilityUtil.getDefaultAlarmRingTittle(context);
		}
		// Both the title list and getRingtongUri use ringToneType, so row j and the URI at cursor
		// position j come from the same query order.
		List<String> list=getRingtoneTitleList(ringToneType);
		String[] ringTittle=list.toArray(new String[list.size()]);
		// Clears old rows so a rebuild after setting a tone does not duplicate them; put
		// overwrites map entries at the same indexes.
		ring_music_ll.removeAllViews();
		for (int j = 0; j < ringTittle.length; j++) {
			Element_LocalRingMusic newMusicCtrl = new Element_LocalRingMusic(
					context);
			// Only a row whose title equals the default's title is marked selected; two ringtones
			// with the same title would both be marked.
			if (defaultRing.equals(ringTittle[j])) {
				newMusicCtrl.SetData(ringTittle[j], j, true);
			} else {
				newMusicCtrl.SetData(ringTittle[j], j, false);
			}
			newMusicCtrl.setOnClickListener(ringViewOnClickListener);
			newMusicCtrl.setTag(ringTittle[j]);
			newMusicCtrl.setmStopMusicCallBack(mStopMusicCallBack);
			newMusicCtrl.setLocalRing_MusicCallBack(msetLocalRing_MusicCallBack);
			if (j==ringTittle.length-1) {
				newMusicCtrl.invisibleLine();
			}
			ring_music_ll.addView(newMusicCtrl);
			map.put(j, newMusicCtrl);
		}

	
	}
	
	private void initView() {
			ring_tittle_ll = (RelativeLayout) findViewById(R.id.ring_tittle_ll);
			ring_music_ll = (LinearLayout) findViewById(R.id.ring_music_ll);
			msetLocalRing_MusicCallBack = new setLocalRing_MusicCallBack(){

				@Override
				public void setLocalRing(int position) {
					// The position is the row index, turned back into a URI by a fresh query of
					// the same type.
					Uri mUri = getRingtongUri(ringToneType,position);
					if (mUri != null)
						RingtoneManager.setActualDefaultRingtoneUri(context, ringToneType, mUri);
					AppUtils.showToast(context, "设置成功！");
					// Rebuilding the rows moves the selected mark to the newly set tone.
					initLocalRingList();
				}};
				
			mMusicCallBack2= new Lib_LocalRingSetting_MusicCallBack(){

				@Override
				public void stopMusic() {
					System.out.println("1111111111111");
						for (int i=0;i<map.size();i++) {
							Element_LocalRingMusic musicElement=(Element_LocalRingMusic) map.get(i);
							musicElement.closeAllViewStatus();
						}
							stop();
					} 

				@Override
				public void playMusic(int position) {
					// Stores the URI for initMediaPlayer; the previous player is released before a
					// new one is created, so only one preview sounds at a time.
					curRingtoneUri = getRingtongUri(ringToneType,position);
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					try {
						// Pauses the app's main playback first. MediaPlayer.create returns null
						// when the URI cannot be opened, so setLooping then throws, and the catch
						// shows a not-found toast and resets every row to stopped.
						MusicPlayManager.getInstance(context).pauseForLocal();
						mediaPlayer = MediaPlayer.create(context, curRingtoneUri);
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(context, "找不到该资源！");
						for (int i = 0; i < map.size(); i++) {
							Element_LocalRingMusic musicElement = (Element_LocalRingMusic) map
									.get(i);
							musicElement.setViewStopStatus(mMusicCallBack);
						}
					}

				}

				@Override
				public void pauseMusic() {
					pause();
				}

				@Override
				public void setLocalRing(int position) {
				}};
				
			mMusicCallBack= new Lib_LocalRingSetting_MusicCallBack(){

				@Override
				public void stopMusic() {
					System.out.println("1111111111111");
						for (int i=0;i<map.size();i++) {
							Element_LocalRingMusic musicElement=(Element_LocalRingMusic) map.get(i);
							musicElement.closeAllViewStatus();
						}
							stop();
					} 

				@Override
				public void playMusic(int position) {
					curRingtoneUri= getRingtongUri(ringToneType,position);
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					try {
						MusicPlayManager.getInstance(context).pauseForLocal();
						mediaPlayer = MediaPlayer.create(context,
								curRingtoneUri);
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(context, "找不到该资源！");
						for (int i = 0; i < map.size(); i++) {
							Element_LocalRingMusic musicElement = (Element_LocalRingMusic) map
									.get(i);
							musicElement.setViewStopStatus(mMusicCallBack);
						}
					}

				}

				@Override
				public void pauseMusic() {
					pause();
				}

				@Override
				public void setLocalRing(int position) {
				}};
				
				// Only stopMusic has a body: it stops the shared player without touching row
				// state.
				mStopMusicCallBack = new Lib_LocalRingSetting_MusicCallBack() {

					@Override
					public void stopMusic() {
						System.out.println("222222222");
						stop();
					}

					@Override
					public void playMusic(int position) {
					}

					@Override
					public void pauseMusic() {
					}

					@Override
					public void setLocalRing(int position) {
					}
				};
	}
	
    private View.OnClickListener ringViewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks MusicPlayManager to close other ring playback before the clicked row switches
			// to its playing state with mMusicCallBack.
			MusicPlayManager.getInstance(ImusicApplication.getInstance())
					.colseAllRingCall();
			Element_LocalRingMusic clickView = (Element_LocalRingMusic) v;
			clickView.setViewPlayingStatus(mMusicCallBack);

		}
	};

	public interface Lib_LocalRingSetting_MusicCallBack {
		public void stopMusic();
		public void playMusic(int position);
		public void pauseMusic();
		public void setLocalRing(int position);
	}
	
	public interface setLocalRing_MusicCallBack {
		public void setLocalRing(int position);
	}

	
	/**
	 * Registered only by requestAudioFocus. Regaining focus starts playback; every kind of loss,
	 * even a transient or duckable one, closes all row states and stops the player instead of
	 * pausing or lowering the volume.
	 */
	private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener(){

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                    start();
                    break;
            case AudioManager.AUDIOFOCUS_LOSS:
            	for (int i=0;i<map.size();i++) {
					Element_LocalRingMusic musicElement=(Element_LocalRingMusic) map.get(i);
					musicElement.closeAllViewStatus();
				}
                    stop();
                    break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            	for (int i=0;i<map.size();i++) {
					Element_LocalRingMusic musicElement=(Element_LocalRingMusic) map.get(i);
					musicElement.closeAllViewStatus();
				}
                    stop();
                    break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            	for (int i=0;i<map.size();i++) {
					Element_LocalRingMusic musicElement=(Element_LocalRingMusic) map.get(i);
					musicElement.closeAllViewStatus();
				}
                    stop();
                    break;
			}
		}
		
	};
	/**
	 * Requests lasting focus on the music stream and returns true only when it is granted; without
	 * focus, start() starts nothing.
	 */
	private boolean requestAudioFocus(){
        int result = mAm.requestAudioFocus(afChangeListener,
            	AudioManager.STREAM_MUSIC, 
            	AudioManager.AUDIOFOCUS_GAIN);
        if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        	return false;
        return true;
	}

	/**
	 * Calls updateTime each time start() posts UPDATE_TIME; other message codes get only the
	 * default handling.
	 */
	private Handler crHander = new Handler(){
		@Override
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
	 * Empty and protected, so a subclass can give it a body.
	 */
	protected void updateTime(){	}
	
	/**
	 * Stops any current playback, builds a new player for curRingtoneUri and starts it through
	 * prepare(); every exception is printed and swallowed.
	 */
	private void play(){
		stop();
		try {
			initMediaPlayer(context);
			mediaPlayer.reset();
			prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initMediaPlayer(Context context){
		errorCount = 0;
		isPlayComplemented = false;
		System.out.println("curRingtoneUri=="+curRingtoneUri);
		mediaPlayer = MediaPlayer.create(context, curRingtoneUri);
		mediaPlayer.setLooping(false);
		// On completion every row returns to stopped, focus is abandoned, and the completion flag
		// lets a later start() replay without requesting focus.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
			@Override
			public void onCompletion(MediaPlayer mp) {
				for (int i=0;i<map.size();i++) {
					Element_LocalRingMusic musicElement=(Element_LocalRingMusic)map.get(i);
					musicElement.setViewStopStatus(mMusicCallBack);
				}
				mAm.abandonAudioFocus(afChangeListener);
				isPlayComplemented = true;
				stop();
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer syncMediaPlayer) {
				String strUUID = Lib_LocalRingSetting.this.uuid.toString();
				// Defaults to true when nothing is stored, so a live instance plays; false means
				// release() already ran, so the key is removed and this player is torn down.
				boolean isComing = SharedPreferencesUtil.getBooleanConfig(context, "imusic", strUUID, true);
				if(isComing){
					start();
				}else{
					SharedPreferencesUtil.removeConfig(context, "imusic", strUUID);
					syncMediaPlayer.stop();
					syncMediaPlayer.release();
					mediaPlayer = null;
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Error sequence: with errorCount at 0, 1 and 2 the count rises and false is
				// returned, which on Android lets the completion listener run; the fourth error,
				// seen with errorCount 3, releases the player and returns true to mark it handled.
				boolean isSuccess = true;
				if(errorCount > 2){
					isPlayErrored = true;
					mp.stop();
					mp.release();
					mediaPlayer = null;
				}else {
					errorCount++;
					isSuccess = false;
				}
				return isSuccess;
			}
		});
	}
	
	/**
	 * Only starts the existing player, with no focus request; failures, including a null player,
	 * are printed and ignored.
	 */
	public void prepare(){
		try {
			mediaPlayer.start();
		} catch (Exception e) {	e.printStackTrace(); }
	}
	
	public void start(){
		try {
			// After a completed play the restart skips requestAudioFocus; otherwise the player
			// starts only when focus is granted, and the handler is then posted UPDATE_TIME.
			if(isPlayComplemented)
			{
				isPlayComplemented = false;
				prepare();
			}else {
				if(requestAudioFocus()){
					mediaPlayer.start();
					crHander.sendEmptyMessage(UPDATE_TIME);
				}
			}
		} catch (Exception e) { e.printStackTrace();  }
	}
	
	public void stop(){
		try {
			if(mediaPlayer != null)
				mediaPlayer.stop();
		} catch (Exception e) {	e.printStackTrace(); }
	}
	
	public void release(){
		try {
			// The flag is written first, so an onPrepared still pending for this instance discards
			// its player; focus is abandoned only when a player exists.
			SharedPreferencesUtil.setConfig(context, "imusic", this.uuid.toString(), false);
			if(mediaPlayer != null){
				mediaPlayer.reset();
				stop();
				mediaPlayer.release();
				mAm.abandonAudioFocus(afChangeListener);
			}
		} catch (Exception e) {	e.printStackTrace();  }
	}
	
	public void pause(){
		try {
			// With no player the NullPointerException is caught and printed, so the call has no
			// effect.
			mediaPlayer.pause();
		} catch (Exception e) {	e.printStackTrace();  }
	}

	/**
	 * The HTTP listener methods and onClick have empty bodies, so those events are ignored here.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		
	}

	@Override
	public void onException(int what, Exception e) {
		
	}

	@Override
	public void onClick(View v) {
	}
	
	public void playColorRing(ColorRing crRing){
		
	}
	
	/**
	 * Advances first, then plays only if the new index lies inside the box's list; past the end
	 * the index keeps growing while nothing plays.
	 */
	public void playNextRingInBox(){
		if(isPlayRingBox){
			currPlayPosition++;
			if(currPlayPosition >= 0 && currPlayPosition < ringBox.colorRingList.size()){
				ColorRing crRing = ringBox.colorRingList.get(currPlayPosition);
				playColorRing(crRing);
			}
		}
	}
	/**
	 * Last URI chosen by playMusic; initMediaPlayer builds its player from it.
	 */
	Uri curRingtoneUri;
    /*
     * 获取所有铃声列表*/
	private List<String> getRingtoneTitleList(int type) {
		List<String> listRingtoneTitle = new ArrayList<String>();
        RingtoneManager rm = new RingtoneManager(context);
        rm.setType(type);
        Cursor cursor = rm.getCursor();        
        if (cursor.moveToFirst()) {
            do {
            // Column 1 of the RingtoneManager cursor is the title; rows with a null title are left
            // out.
            if(cursor.getString(1)!=null){
            	listRingtoneTitle.add(cursor.getString(1));
            }
            } while (cursor.moveToNext());
        }
        return listRingtoneTitle;
    }

    private Uri getRingtongUri(int type,int position) {
        // A new manager per call queries again; getCursor must run before getRingtoneUri, which
        // reads the URI from that cursor at the given position.
        RingtoneManager rm = new RingtoneManager(context);
        rm.setType(type);
        rm.getCursor();
        Uri mRingtoneUri = rm.getRingtoneUri(position);      
		return mRingtoneUri;
} 
}
