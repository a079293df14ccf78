/*
 * Plays a preview of a ring tone from a URL passed in the launching intent, and lets the user
 * order it after requesting an SMS verification code. onCreate reads the intent extras and
 * initView binds them to the screen. The play/pause control drives a MediaPlayer that is rebuilt
 * on each play and reports progress through a Handler message that re-posts itself every second.
 * Audio focus changes call start and pause, and a boolean kept in shared preferences under this
 * screen's random UUID tells the prepared callback whether to start or discard the player. The
 * send and order buttons pick one of two request paths by the tag extra, post parameter maps
 * through the application's controller, and show a toast chosen by the JSON code in the reply.
 */
package com.fenberen.musicplayer.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.RoundProgressBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/** 
 * Class: ThirdPartRingActivity
 * Description: 第三方铃声播放及订购
 */
public class ThirdPartRingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message id for the once-a-second progress refresh; the handler reacts to no other id.
     */
    private final int UPDATE_TIME = 0x1;
    /**
     * Set by the completion listener; start() reads it to prepare the stopped player again instead
     * of calling start on it, since a stopped MediaPlayer must be prepared before it can play.
     */
    private boolean isPlayComplemented = false;
    /**
     * Set once the error listener gives up and releases the player; onClick checks it before
     * touching mediaPlayer, so the next tap rebuilds the player through play().
     */
    private boolean isPlayErrored = false;
    /**
     * Errors seen on the current player, reset to zero by initMediaPlayer for each new player.
     */
    private int errorCount = 0;
    private int currPlayPosition = 0;
    private int playType;
    private boolean isPlayRingBox = false;
    public ImageView mediaController;
    private TextView totalTime;
    private TextView songName;
    private TextView singer;
    private ProgressBar progress;
    /**
     * Ring URL from the intent or from playUrl; play() refuses it when null or shorter than 10
     * characters.
     */
    private String sourcUrl;
    private AudioManager mAm;
    private MediaPlayer mediaPlayer;
    private RoundProgressBar playingpb;
    private ProgressBar loadProgress;
    /**
     * Random per-instance key into the "imusic" preferences, so the play/release flag of one
     * screen instance does not mix with another's.
     */
    private final UUID uuid = UUID.randomUUID();

    private TextView mobile_tv;
    private EditText sendedt;
    private TextView message;
    /**
     * Expiry text appended to the message label; its empty default leaves the label showing only
     * the prefix.
     */
    private String msg= "";
    /**
     * Ring id sent as verifyParam when requesting a code and as toneId when ordering.
     */
    private String colorRingId = "";
    private String musicName;
    private String singerName;
    private TextView price_tx;
    /**
     * Price as an integer string; initView divides it by 100 for display.
     */
    private String price;
    /**
     * Routing key: "003" and "002" each select one request path in onClick, and any other
     * non-empty value makes both buttons do nothing.
     */
    private String tag;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_otherring_act);

        // Each extra is read only when present, so missing ones keep their defaults: null for most
        // fields, empty string for msg and colorRingId.
        if(getIntent().hasExtra("sourcUrl")) {
        	sourcUrl = getIntent().getStringExtra("sourcUrl");
        }
        
        if (getIntent().hasExtra("msg")) {
            msg = getIntent().getStringExtra("msg");
        }
        if(getIntent().hasExtra("colorRingId")) {
        	colorRingId = getIntent().getStringExtra("colorRingId");
        }
        if(getIntent().hasExtra("musicName")) {
        	musicName = getIntent().getStringExtra("musicName");	
        }
        if(getIntent().hasExtra("singerName")) {
        	singerName = getIntent().getStringExtra("singerName");
        }
        if(getIntent().hasExtra("price")) {
        	price = getIntent().getStringExtra("price");
        }
        if(getIntent().hasExtra("tag")) {
        	tag = getIntent().getStringExtra("tag");
        }
        // mAm must be set before any playback, because requestAudioFocus, the completion listener
        // and release all call it.
        mAm = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        // initView has to run before the keyboard is hidden, since sendedt is bound there and
        // would still be null.
        initView();

        //隐藏软键盘  
        InputMethodManager imm = (InputMethodManager) sendedt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sendedt.getWindowToken(), 0);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("彩铃订购");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }


    /**
     * Asks for full focus on the music stream with afChangeListener as the callback; start() plays
     * only when this returns true, so a denied request leaves the player prepared but silent.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Formats milliseconds as mm:ss. For 125000 ms: 125 s, min 2, sec 5, giving "02:05". Whole
     * minutes above 10 are shown as 00: 660000 ms gives 11 minutes, so min becomes 0 and the
     * result is "00:00", while exactly 600000 ms gives "10:00".
     */
    private String getTimeStr(long thetime) {
        long min, sec;
        if (thetime / 1000 / 60 > 10) {
            min = 0;
        } else {
            min = (thetime / 1000) / 60;
        }
        sec = (thetime / 1000) % 60;
        String ret = (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
        return ret;
    }

    /**
     * Computes progress as a percentage, e.g. 15000 ms played of 60000 gives 25. The zero-duration
     * check avoids a division by zero before the player knows its length.
     */
    protected void updateTime() {
        if (mediaPlayer != null) {
            int currtime = mediaPlayer.getCurrentPosition();
            int totaltime = mediaPlayer.getDuration();
            if (totaltime != 0) {
                setmProgress(currtime * 100 / totaltime);
            }
            // Re-posting keeps one refresh in flight for as long as a player exists; pause() and
            // stop() remove the pending message to end the loop.
            crHander.sendEmptyMessageDelayed(UPDATE_TIME,1000);
        }
    }
    
    /**
     * A fresh player is built on every play() call. The error counter, the completion and error
     * flags and the release marker are reset so each attempt starts clean.
     */
    private void initMediaPlayer(final Context context) {
    	errorCount = 0;
        isPlayComplemented = false;
        isPlayErrored = false;
        // Marks this instance's key true so onPrepared will start playback; release() sets it back
        // to false.
        SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), true);
        mediaPlayer = new MediaPlayer();
        // Looping restarts the ring at its end, so the progress loop keeps running during a
        // preview.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Fills the ring, gives up focus, and flags completion so the next start()
                // prepares again; stop() then resets the icon and ends the refresh loop.
                setmProgress(100);
                mAm.abandonAudioFocus(afChangeListener);
                isPlayComplemented = true;
                stop();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The flag defaults to true when absent. If release() has set it false, the
                // prepared player is stopped, released and dropped, and the key is removed from
                // the preferences.
                String key = uuid.toString();
                boolean controllerClicked = SharedPreferencesUtil.getBooleanConfig(context, "imusic", key, true);
        		if(controllerClicked) {
        			start();
        		} else {
        			SharedPreferencesUtil.removeConfig(context, "imusic", key);
        			mp.stop();
        			mp.release();
        			mediaPlayer = null;  
        		}
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The first three errors on a player (count 0, 1, 2) are only counted; on the
                // fourth the player is released and the spinner is closed.
                if (errorCount > 2) {
                    isPlayErrored = true;
                    release();
                    closeLoadingProgress();
                    return true;
                }

                errorCount++;
                // Returning false makes MediaPlayer go on to call the completion listener, which
                // stops playback and flags completion.
                return false;
            }
        });
    }
    
    /**
     * Stores the URL either way; with flag false nothing plays until the control is tapped.
     */
    public void playUrl(String sourcUrl, boolean flag) {

        this.sourcUrl = sourcUrl;
        if (flag) {
            play(sourcUrl);
        }
    }

    /**
     * Builds a new player, points it at the URL and starts async preparation; playback itself
     * begins in onPrepared. Any exception is only printed.
     */
    private void play(String sourcUrl){
    	try{
    		if(sourcUrl == null || sourcUrl.length() < 10) {
    			AppUtils.showToastWarn(this, "铃音地址不正确！");
    			return;
    		} else {
    			initMediaPlayer(this);
    	        // Puts the new player into the idle state that setDataSource requires.
    	        mediaPlayer.reset();
    		}
    		mediaPlayer.setDataSource(sourcUrl);
            // Reached only after setDataSource succeeds, so a bad URL never shows the loading
            // spinner.
            this.prepare();
    	}catch(IllegalArgumentException e){
    		e.printStackTrace();
    	}catch(IllegalStateException e){
    		e.printStackTrace();
    	}catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private void initView() {
    	
    	price_tx = (TextView)findViewById(R.id.price_tx);
    	mobile_tv = (TextView)findViewById(R.id.mobile_tv);
        songName = (TextView) findViewById(R.id.songname);
        singer = (TextView) findViewById(R.id.singer);
        totalTime = (TextView) findViewById(R.id.total_time);
        message = (TextView) findViewById(R.id.message);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        mediaController = (ImageView) findViewById(R.id.mediaController);
        mediaController.setOnClickListener(this);
        loadProgress = (ProgressBar) findViewById(R.id.media_loading_progress);
        playingpb = (RoundProgressBar) findViewById(R.id.playingpb);
        // Setting even a null listener makes the spinner clickable, so taps on it are consumed
        // instead of reaching views behind it.
        loadProgress.setOnClickListener(null);
        // The phone number of the last user is shown only when present; the layout's own text
        // stays otherwise.
        String mobile = ZXUserUtil.getLastUser().getPhone();
        if (mobile != null) {
        	mobile_tv.setText(mobile);
        }
        message.setText("有效期至："+msg);
        
        songName.setText(musicName);
        singer.setText(singerName);
        
        sendedt = (EditText)findViewById(R.id.sendedt);
        
        sendBtn = (Button)findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
        
        findViewById(R.id.sure_order_ring).setOnClickListener(this);
        
        // Integer division drops the remainder: "250" shows 2元/首 and "99" shows 0元/首. A null or
        // empty price shows 0.
        if (price != null && !price.equals("")) {
        	int prices = Integer.parseInt(price);
        	price_tx.setText(prices/100+"元/首");
        } else {
        	price_tx.setText("0元/首");
        }
        
    }
    
    /**
     * Shows the spinner and hides the control; onPrepared then calls start(), which swaps them
     * back.
     */
    public void prepare(){
    	try{
    		showLoadingProgress();
    		mediaPlayer.prepareAsync();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Two paths: after completion the player is prepared again and onPrepared calls back here;
     * otherwise the spinner closes and playback starts once focus is granted.
     */
    public void start() {
    	try{
	    	if(isPlayComplemented) {
	            isPlayComplemented = false;
	            prepare();
	        } else {
	        	closeLoadingProgress(); 
	            if(requestAudioFocus()) {
	            	playingpb.setVisibility(View.VISIBLE);
	            	mediaController.setBackgroundResource(R.drawable.ic_cr_pause);
	            	mediaPlayer.start();
	            	// Sends the first refresh at once; updateTime then re-posts every second.
	            	crHander.sendEmptyMessage(UPDATE_TIME);
	            }			
	        }
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
	}
    
    /**
     * Swaps in the play icon and cancels the pending refresh; start() resumes the loop by posting
     * again.
     */
    public void pause() {
    	try{
	    	playingpb.setVisibility(View.GONE);
	    	mediaController.setBackgroundResource(R.drawable.ic_cr_play);
	    	mediaPlayer.pause();
	    	crHander.removeMessages(UPDATE_TIME);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
	}
    
    /**
     * Guards against a null player, which can happen after onPrepared drops it or after onDestroy.
     */
    public void stop() {
    	if(mediaPlayer != null) {
    		try{
		    	playingpb.setVisibility(View.GONE);
		    	mediaController.setBackgroundResource(R.drawable.ic_cr_play);
		    	mediaPlayer.stop();
		    	crHander.removeMessages(UPDATE_TIME);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
	}
    
	/**
	 * Clears this instance's flag first, so onPrepared discards rather than starts a player still
	 * being prepared. mediaPlayer is not nulled here; isPlayErrored or onDestroy keep it from
	 * being reused.
	 */
	public void release() {
		try{
			SharedPreferencesUtil.setConfig(this, "imusic", uuid.toString(), false);
	        if(mediaPlayer != null) {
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
     * Blank or null text is ignored; otherwise the time row is hidden and the message label takes
     * its place.
     */
    public void setMessage(String message) {
    	if(message != null && message.trim().length() > 0) {
	    	findViewById(R.id.time_layout).setVisibility(View.GONE);
	    	this.message.setVisibility(View.VISIBLE);
	    	this.message.setText(message);
    	}
    }
    
    /**
     * Returns null if reading the label throws.
     */
    public String getSongName(){
    	String str = null;
    	try{
    		str = songName.getText().toString();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
        return str;
    }
    public void setSongName(String songName) {
    	this.songName.setText(songName);
    }
    public void setSinger(String singer) {
        this.singer.setText(singer);
    }
    /**
     * Expects a percentage from 0 to 100, as produced by updateTime and the completion listener.
     */
    public void setmProgress(int progress) {
    	playingpb.setProgress(progress);
    }

    public void setPlayTotalTime(String totalTime) {
        this.totalTime.setText(totalTime);
    }

    public void showLoadingProgress() {
    	findViewById(R.id.media_loading_progress).setVisibility(View.VISIBLE);
    	findViewById(R.id.mediaController).setVisibility(View.GONE);
    }

    public void closeLoadingProgress() {
    	findViewById(R.id.media_loading_progress).setVisibility(View.GONE);
    	findViewById(R.id.mediaController).setVisibility(View.VISIBLE);
    }

    /**
     * Needs a non-null player; onClick checks for null before it reads playback state.
     */
    public boolean isPlaying() {
        return mediaPlayer.isPlaying(); 
    }
    public void setType(int type) {
        playType = type;
    }
    /**
     * Refresh handler: each UPDATE_TIME message calls updateTime, which posts the next one.
     */
    private Handler crHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME: {
                    updateTime();
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Regaining focus resumes through start(); every kind of loss, including one that would allow
     * ducking, pauses fully.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    break;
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

    private void doUmClick() {
        
    }
    /**
     * For the control, the checks run in order: a player given up after errors or a missing player
     * is rebuilt through play(), and only an existing healthy player is toggled between pause and
     * start.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediaController:
            	SharedPreferencesUtil.setConfig(this, "imusic", "controllerClicked", true);
                if(isPlayErrored) {
                	this.play(sourcUrl);
                	doUmClick();
                	return;
                }
                if(mediaPlayer == null) {
                	this.play(sourcUrl);
                	doUmClick();
                	return;
                }
                boolean isPlaying = mediaPlayer.isPlaying();
                if(isPlaying) {
                    this.pause();
                } else {
                    this.start();
                    doUmClick();
                }
                break;
            // An empty tag shows a toast and closes the screen; "003" and "002" each send a code
            // request through their own path.
            case R.id.sendBtn:
            	if(TextUtils.isEmpty(tag)) {
            		AppUtils.showToast(this, "该彩铃无法订购");
            		finish();
            		return;
            	}
            	if(tag.equals("003")) {
            		sendCodeLT();
            	} else if(tag.equals("002")){
            		sendCodeYD();
            	}
            	break;
            case R.id.sure_order_ring:
            	
            	// Only an empty code stops here; a non-empty code of any length goes on to the
            	// order request.
            	if(!(sendedt.getText() != null && sendedt.getText().toString() != null && !(TextUtils.isEmpty(sendedt.getText().toString())))) {
            		if(sendedt.getText() != null && sendedt.getText().toString().length() != 6) {
            			AppUtils.showToast(this, "验证码错误，请重新输入！");
            		} else {
            			AppUtils.showToast(this, "请您输入验证码！");
            		}
            		return;
            	}
            	
            	if(TextUtils.isEmpty(tag)) {
            		AppUtils.showToast(this, "该彩铃无法订购");
            		finish();
            		return;
            	}
            	// The same tag routing as for the send button, passing the entered code along.
            	if(tag.equals("003")) {
            		orderCRBTLT(sendedt.getText().toString());
            	} else if(tag.equals("002")){
            		orderCRBTYD(sendedt.getText().toString());
            	}
            	break;
        }
    }
    
    /**
     * Holds the id returned by showProgressDialog, so both callbacks close the same dialog.
     */
    String sendBtnFlag = "";
    String sendCodeFail = "短信验证获取失败，请再尝试！";
    String sendCodeSuccess = "请您留意短信，填写验证码！";
    /**
     * Sends the ring id with the mobile number, which is left out when null. Only a reply code of
     * "000000" counts as success; an empty reply just closes the dialog, and a reply that is not
     * valid JSON shows the failure toast.
     */
    void sendCodeLT() {
    	
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", Constants.CHANNELID);
        String mobile = ZXUserUtil.getLastUser().getPhone();
        if (mobile != null) {
            params.put("mobile", mobile);
        }
        params.put("verifyParam",colorRingId);
        params.put("verifyType","10010");
        
        ImusicApplication.getInstance().getController().SendCodeLT(params, new OnHttpPostListener(){
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				DialogManager.closeDialog(sendBtnFlag);
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject obj = new JSONObject(content);
						if (!obj.isNull("code")) {
							if(obj.optString("code").equals("000000")) {
								AppUtils.showToast(ThirdPartRingActivity.this, sendCodeSuccess);
							}else{
								AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
							}
						} else {
							AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(sendBtnFlag);
				AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
			}
        });
    }
    
    /**
     * Shows the progress dialog before posting and sends no ring id, only channel and mobile; the
     * reply is handled the same way as in sendCodeLT.
     */
    void sendCodeYD() {
    	
    	sendBtnFlag = DialogManager.showProgressDialog(this, "正在发送短信请求,请您稍等...", null);
    	
      Map<String, String> params = new HashMap<String, String>();
      params.put("channelId", Constants.CHANNELID);
      String mobile = ZXUserUtil.getLastUser().getPhone();
      if (mobile != null) {
          params.put("mobile", mobile);
      }
      
      ImusicApplication.getInstance().getController().SendCodeYD(params, new OnHttpPostListener(){
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				DialogManager.closeDialog(sendBtnFlag);
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject obj = new JSONObject(content);
						if (!obj.isNull("code")) {
							if(obj.optString("code").equals("000000")) {
								AppUtils.showToast(ThirdPartRingActivity.this, sendCodeSuccess);
							}else{
								AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
							}
						} else {
							AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(sendBtnFlag);
				AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
			}
      });
  }
    
    /**
     * Dialog id for the order requests, closed in both callbacks.
     */
    String orderRing = "";
    String orderSuccess = "订购成功，请留意相关短信！";
    String orderFaile= "对不起，订购失败";

    /**
     * Success here needs a reply code of "0000", not the six-digit code used for sending; on
     * success the screen closes. Any other code shows the reply's desc text.
     */
    void orderCRBTLT(String validCode) {
  	  
    	orderRing = DialogManager.showProgressDialog(this, "正在发送订购请求,请您稍等...", null);
  	  
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", Constants.CHANNELID);
        String mobile = ZXUserUtil.getLastUser().getPhone();
        if (mobile != null) {
            params.put("mobile", mobile);
        }
        params.put("toneType", "1");
        params.put("toneId", colorRingId);
        params.put("validCode", validCode);
        params.put("oprType", "00");
        params.put("spProductId", "7000100301");
        
        ImusicApplication.getInstance().getController().BuyCRBTLT(params, new OnHttpPostListener(){
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				DialogManager.closeDialog(orderRing);
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject obj = new JSONObject(content);					
						if (!obj.isNull("code")) {
							if(obj.optString("code").equals("0000")) {
								AppUtils.showToast(ThirdPartRingActivity.this, orderSuccess);
								finish();
							}else{//error
					        	AppUtils.showToast(ThirdPartRingActivity.this, obj.optString("desc") != null? obj.optString("desc") : orderFaile);
							}
						} else {
							AppUtils.showToast(ThirdPartRingActivity.this, orderFaile);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(ThirdPartRingActivity.this, orderFaile);
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(orderRing);
				AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
			}
      });
  }
    
    /**
     * Same request as orderCRBTLT without the spProductId entry; an empty reply here also shows
     * the failure toast.
     */
    void orderCRBTYD(String validCode) {
  	  orderRing = DialogManager.showProgressDialog(this, "正在发送订购请求,请您稍等...", null);
      Map<String, String> params = new HashMap<String, String>();
      params.put("channelId", Constants.CHANNELID);
      String mobile = ZXUserUtil.getLastUser().getPhone();
      if (mobile != null) {
          params.put("mobile", mobile);
      }
      params.put("toneType", "1");
      params.put("toneId", colorRingId);
      params.put("validCode", validCode);
      params.put("oprType", "00");
      
      ImusicApplication.getInstance().getController().BuyCRBTYD(params, new OnHttpPostListener(){
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				DialogManager.closeDialog(orderRing);
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject obj = new JSONObject(content);
						if (!obj.isNull("code")) {
							if(obj.optString("code").equals("0000")) {
								AppUtils.showToast(ThirdPartRingActivity.this, orderSuccess);
								finish();
							}else{//error
					        	AppUtils.showToast(ThirdPartRingActivity.this, obj.optString("desc") != null? obj.optString("desc") : orderFaile);
							}
						} else {
				        	AppUtils.showToast(ThirdPartRingActivity.this, orderFaile);
						}
					} else {
			        	AppUtils.showToast(ThirdPartRingActivity.this, orderFaile);
					}
				} catch (Exception e) {
					e.printStackTrace();
		        	AppUtils.showToast(ThirdPartRingActivity.this, orderFaile);
				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(orderRing);
				AppUtils.showToast(ThirdPartRingActivity.this, sendCodeFail);
			}
      });
  }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
	/**
	 * stop() and release() run while the player is still referenced; nulling it afterwards lets
	 * the null checks in stop() and onClick treat it as gone.
	 */
	@Override
	protected void onDestroy() {
		stop();
		release();
		mediaPlayer = null;
		super.onDestroy();
	}
    
}
