/*
 * View that previews ringtones with a private MediaPlayer. playColorRing or playRingBox sends a
 * CmdGetRingUrl request. On success the returned URL goes to playUrl and play, which builds a new
 * player and calls prepareAsync. onPrepared starts playback only while this instance's uuid flag
 * in shared preferences is still true. release clears that flag, so a preparation that finishes
 * after closing is dropped. While playing, crHander refreshes the time labels and progress bar
 * once a second. In ring-box mode each completion moves on to the next ring in the box.
 */
package com.telmerex.imusic.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRingUrl;
import com.telmerex.net.imusic.element.ColorRing;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.musicplayer.R;

import java.io.IOException;
import java.util.UUID;

public class CRPlayer extends LinearLayout implements View.OnClickListener{
	/**
	 * Message code for crHander's once-a-second progress refresh.
	 */
	private final int UPDATE_TIME = 1;
	private TextView songName;
	private TextView singer;
	private TextView currTime;
	private TextView totalTime;
	private TextView message;
	private String sourcUrl;
	private Context context;
	private ProgressBar progress;
	public ImageView mediaController;
    private ProgressBar loadProgress;
    private MediaPlayer mediaPlayer;
    /**
     * Set on completion; start() then knows the stopped player must be prepared again before it
     * can play.
     */
    private boolean isPlayComplemented = false;
    private boolean isPlayErrored = false;
    private int errorCount = 0;
    
    private int currPlayPosition = 0;
    private boolean isPlayRingBox = false;
    private RingBox ringBox;
    /**
     * Per-instance key under "imusic" in shared preferences; true while this player is open, false
     * after release.
     */
    private final UUID uuid = UUID.randomUUID();
    
    private AudioManager mAm;
    
	public CRPlayer(Context context) {
		super(context);
		this.context = context;
		mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		inflate(context,R.layout.cr_palyer, this);
		initView();
		//默认变为true
		SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), true);//标识播放器打开
		// Reset to false here; onClick sets it to true the first time the play button is pressed.
		SharedPreferencesUtil.setConfig(context, "imusic", "controllerClicked", false);//默认控制没点击
	}
	
    /**
     * start() plays only if focus is granted, so a refused request leaves playback paused.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener, 
                                         AudioManager.STREAM_MUSIC, 
                                         AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
	/**
	 * Formats milliseconds as zero-padded minutes and seconds; for example 75000 gives 1 minute
	 * and 15 seconds, shown as "01:15".
	 */
	private String getTimeStr(long thetime){ 
		long min = (thetime/1000/60>10)?0:thetime/1000/60;
		long sec = thetime/1000%60;
		return (min<10?"0"+min:min)+":"+(sec<10?"0"+sec:sec);
	}
	
    /**
     * Gaining focus resumes playback; every kind of loss pauses, including the duck case.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    pause();
                    break;
                default:
                    break;
            }
        }
    };

	
	private Handler crHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TIME:
				updateTime();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
    /**
     * Reschedules itself every 1000 ms while a player exists; pause and stop remove the pending
     * message to end the loop.
     */
    protected void updateTime() {
    	if(mediaPlayer != null){
	    	int currtime = mediaPlayer.getCurrentPosition();//进度
	    	int totaltime = mediaPlayer.getDuration();
	    	if(currtime<=totaltime){
	    		setPlayCurrentTime(getTimeStr(currtime));
	    		setPlayTotalTime(getTimeStr(totaltime));
	    	}
	    	if(totaltime!=0){
	    		// For example, 30000 ms played of 120000 ms gives 3000000/120000 = 25 percent; the
	    		// check above avoids dividing by zero before the duration is known.
	    		setProgress(currtime*100/totaltime);
	    	}
	    	crHander.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
    	}
	}

	/**
     * @Description: 初始化MediaPlayer
     */
    private void initMediaPlayer(final Context context){
    	// Each new player starts with a fresh error count and no completion mark.
    	errorCount = 0;
    	isPlayComplemented = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setPlayCurrentTime(getTimeStr(mediaPlayer.getDuration()));
				setProgress(100);
				mAm.abandonAudioFocus(afChangeListener);
				isPlayComplemented =true;
				// Stopping after completion puts the player into the state that start() handles by
				// preparing again; the next ring, if any, then begins.
				stop();
				playNextRingInBox();
			}
		});
        
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				//如果Crplayer已经关闭，则不播放
				String key = uuid.toString();
				// A missing key counts as open. When release has set it to false, the key is
				// removed and this player is freed instead of started.
				if(SharedPreferencesUtil.getBooleanConfig(context,"imusic",key, true)){
					start();
				}else{
					SharedPreferencesUtil.removeConfig(context,"imusic",key);
					mp.stop();
					mp.release();
					mediaPlayer = null;
				}
			}

		});
        
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				boolean flag = false;
				// The first three errors only raise errorCount and return false, which lets
				// MediaPlayer go on to call the completion listener. The fourth error releases the
				// player and warns the user.
				if(errorCount>2){
					isPlayErrored = true;
					release();
					AppUtils.showToastWarn(context, "播放错误,请稍后重试！");
					closeLoadingProgress();
					flag = true;
				}else{
					errorCount++;
				}
				return flag;
			}
		});
    }

	/**
	 * 播放下一首
	 */
	public void playNextRingInBox() {
		// Runs only in ring-box mode. After the last ring the index goes out of range and playback
		// simply ends.
		if(isPlayRingBox){
			currPlayPosition++;
			if(currPlayPosition>=0 && currPlayPosition<ringBox.colorRingList.size()){
				playColorRing(ringBox.colorRingList.get(currPlayPosition));
			}
		}
	}
	/**
	 * 播放铃音盒子
	 */
	public void playRingBox(RingBox box,int index){
		// A null box or negative index is ignored, and an index past the end of the list returns
		// without playing.
		if(box!=null && index>=0){
			if(box.colorRingList!=null && index>=box.colorRingList.size()){
				return;
			}
			isPlayRingBox = true;
			this.ringBox = box;
			this.currPlayPosition = index;
			playColorRing(box.colorRingList.get(currPlayPosition));
		}
	}
	
	/**
	 * 接收并播放彩铃信息
	 */
	public void playColorRing(final ColorRing crRing){
		if(crRing!=null){
			setSongName(crRing.resName);
			setSinger(crRing.singer);
			showLoadingProgress();
			// The request is built from the ring's ids. networkEnd hides the loader and passes the
			// returned URL to playUrl with flag true, so playback starts at once.
			CmdGetRingUrl cmd = new CmdGetRingUrl();
			cmd.request.resId = crRing.resId;
			cmd.request.kbps = 48;
			cmd.request.type = 1;
			cmd.request.parentId =  crRing.parentId;
			NetworkManager.getInstance().connector(context, cmd,
					new QuietHandler(context) {

						@Override
						protected void networkEnd(Object result) {
							closeLoadingProgress();
							if(result instanceof CmdGetRingUrl){
								CmdGetRingUrl cmdGetRing = (CmdGetRingUrl) result;
								playUrl(cmdGetRing.response.result.url,true);
							}
						}

						@Override
						public void networkError(Object cmdObj, String resCode,
								String resInfo) {
							closeLoadingProgress();
							// Prefers the message from the failed command's response, then the
							// handler's resInfo, then a generic network error text.
							if(cmdObj!=null && cmdObj instanceof CmdGetRingUrl){
								CmdGetRingUrl notifies = (CmdGetRingUrl) cmdObj;
								AppUtils.showToast(context,
										notifies.response.resInfo);
							}else{
								AppUtils.showToast(context,
										resInfo == null ? "网络请求异常!" : resInfo);
							}
						}
					});
		}
	}
	
	/**
	 * With flag false the URL is only stored, and a later tap on the play button plays it.
	 */
	public void playUrl(String data,boolean flag){
		this.sourcUrl = data;
         if(flag){
         	play(sourcUrl);
         }
	}

	private void play(String data) {
		try {
			//停掉底部搜铃 
			MusicPlayManager.getInstance(context).colseAllRingCall();
			// A URL that is null or shorter than 10 characters is treated as invalid and shows a
			// warning instead.
			if (data != null && data.length() >= 10) {
				// Every play builds a fresh player, so any earlier one is released first to free
				// its resources.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				initMediaPlayer(context);
				mediaPlayer.reset();
				mediaPlayer.setDataSource(data);
				prepare();
			}else{
				AppUtils.showToastWarn(context,"铃音地址不正确！");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
       }catch (IllegalStateException e) {
           e.printStackTrace();
       }catch (IOException e) {
           e.printStackTrace();
       }catch (Exception e) {
           e.printStackTrace();
       }
	}
	
	private void initView() {
		songName = (TextView) findViewById(R.id.songname);
		singer = (TextView) findViewById(R.id.singer);
		currTime = (TextView) findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time);
		message = (TextView) findViewById(R.id.message);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		mediaController = (ImageView) findViewById(R.id.mediaController);
		mediaController.setOnClickListener(this);
		loadProgress = (ProgressBar) findViewById(R.id.media_loading_progress);
		loadProgress.setOnClickListener(null);
	}
	
	/**
	 * 准备播放
	 */
	public void prepare() {
		try {
			showLoadingProgress();
			// Preparation runs asynchronously; the loader stays visible until onPrepared calls
			// start(), or until an error path hides it.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始播放
	 */
	public void start() {
		try {
			// After completion the player is stopped and must be prepared again; onPrepared will
			// then call start() a second time.
			if(isPlayComplemented){
				isPlayComplemented = false;
				prepare();
			}else{
				closeLoadingProgress();
				if(requestAudioFocus()){
					mediaController.setBackgroundResource(R.drawable.btn_crplay);
					mediaPlayer.start();
					// Starts the once-a-second refresh loop.
					crHander.sendEmptyMessage(UPDATE_TIME);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 暂停
	 */
	public void pause() {
		try {
			// Shows the play icon and stops the refresh loop, so the labels stay frozen at the
			// paused position.
			mediaController.setBackgroundResource(R.drawable.btn_crpase);
			mediaPlayer.pause();
			crHander.removeMessages(UPDATE_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop() {
		try {
			mediaController.setBackgroundResource(R.drawable.btn_crpase);
			mediaPlayer.stop();
			crHander.removeMessages(UPDATE_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void release(){
		try {
			//设置播放器关闭
			SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), false);
			if(mediaPlayer != null){
				mediaPlayer.reset();
				stop();
				mediaPlayer.release();
				mAm.abandonAudioFocus(afChangeListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void setMessage(String message) {
        if(null != message && message.trim().length() > 0){
        	findViewById(R.id.time_layout).setVisibility(View.GONE);
        	this.message.setVisibility(View.VISIBLE);
            this.message.setText(message);
        }
    }
    public void setSongName(String songName) {
    	this.songName.setText(songName);
    }
    public void setSinger(String singer) {
    	this.singer.setText(singer);
    }
    
	public void setProgress(int progress) {
		this.progress.setProgress(progress);
	}
	
	public void setPlayCurrentTime(String currTime){
		this.currTime.setText(currTime);
	}
	public void setPlayTotalTime(String totalTime){
		this.totalTime.setText(totalTime);
	}
	
	/**
	 * 显示读取资源动画
	 */
	public void showLoadingProgress(){
        findViewById(R.id.media_loading_progress).setVisibility(View.VISIBLE);
	}
	/**
	 * 关闭读取资源动画
	 */
	public void closeLoadingProgress(){
        findViewById(R.id.media_loading_progress).setVisibility(View.GONE);
	}
	
	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}
	

	@Override
	public void onClick(View v) {
		if (R.id.mediaController == v.getId()) {
			SharedPreferencesUtil.setConfig(context, "imusic", "controllerClicked", true);
			// After repeated errors a tap marks the player open again and retries the stored URL
			// from the start.
			if (isPlayErrored) {
				isPlayErrored = false;
				SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), true);
				play(sourcUrl);
			} else {
				// The player field is null when none was built yet or when onPrepared dropped a
				// closed player, so the tap starts again from the stored URL.
				if (mediaPlayer == null) {
					play(sourcUrl);
					return;
				}
				if (mediaPlayer.isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		}
	}

	
}
