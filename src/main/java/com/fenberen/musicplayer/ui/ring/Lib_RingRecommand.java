/*
 * Builds a view that fetches recommended ring tones for one page type ("call", "msg" or "alarm"),
 * lists them as rows and previews the chosen one. The constructor inflates the layout, creates the
 * callbacks in initView, registers mMusicCallBack with MusicPlayManager and sends the query.
 * onHttpRespondContent switches among the loading, failure and list panels and fills the list
 * through InitNewMusic. A row click hands mMusicCallBack to that row, whose playMusic routes to
 * play(). play() builds a fresh player and prepares it, onPrepared starts it, and the uuid-keyed
 * preference written by release() lets a late onPrepared cancel playback instead.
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
import com.fenberen.musicplayer.ui.groupitem.Element_RecommandRings;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Receives the billboard query result as an OnHttpPostListener and handles the reload button as a
 * View.OnClickListener.
 */
public class Lib_RingRecommand extends RelativeLayout  implements OnHttpPostListener, View.OnClickListener{
    //更新播放进度的消息标识
    private final int UPDATE_TIME = 1;
    /**
     * Replaced on every play(); set to null when onPrepared cancels playback or after repeated
     * errors, so stop() checks for null while start() and pause() depend on their catch blocks.
     */
    private MusicExoPlayerImpl mediaPlayer;
    //  播放完毕
    private boolean isPlayComplemented = false;
    //  播放失败
    private boolean isPlayErrored = false;
    //  播放失败的计数，超过2次则释放播放器
    private int errorCount = 0;
    // 当前播放的位置
    private int currPlayPosition = 0;
    // 是否在播放铃音盒
    private boolean isPlayRingBox = false;
    // 标识播放器是否已被释放的配置键
    private final UUID uuid = UUID.randomUUID();
    private LinearLayout ring_music_ll;
    private RelativeLayout ring_tittle_ll;
    private Activity context;
    /**
     * Maps row index to row view; InitNewMusic writes keys 0..n-1, and the reset loops read
     * map.get(i) for i below map.size(), so they rely on those keys being contiguous from 0.
     */
    private HashMap<Integer, View> map = new HashMap<Integer, View>();
    private final int NEWRING = 1;
    private final int HOTRING = 2;
    private final int FASHIONRING = 3;
    private final int FANNYRING = 4;
    private AudioManager mAm;
    private RingBox ringBox;
    int selectColor = R.color.ring_select_red;
    int normalColorBig = R.color.v6_deep_color;
    //数据
    private String cacheKey;
    private String radioId;
    private String pageType;
    /**
     * Full callback that resets every row's status before stopping, and also plays and pauses;
     * given to rows on click and registered with MusicPlayManager.
     */
    private Lib_RingRecommand_MusicCallBack mMusicCallBack;
    /**
     * Stop-only callback given to each row; it stops the player without touching any row's status,
     * and its play and pause do nothing.
     */
    private Lib_RingRecommand_MusicCallBack mStopMusicCallBack;
    private View loading_default_ll,loading_faile_ll;
    private Button reloading_btn;
    private ProgressBar progress,loadProgress;
    private String sourcUrl;
    GifView loadingdefault;
    /**
     * Contract through which rows and MusicPlayManager drive this view's player.
     */
    public interface Lib_RingRecommand_MusicCallBack{
        public void stopMusic();
        public void playMusic(String playUrl);
        public void pauseMusic();
    }

    /**
     * Shared by every row built in InitNewMusic.
     */
    private View.OnClickListener ringViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The returned id is kept in dialogProcess so that play()'s bad-URL path and the
            // player's prepared, completion and error listeners can close this dialog.
            dialogProcess = DialogManager.showProgressDialog(context, "加载中，请稍后..", null);
            //停止所有播放音乐
            MusicPlayManager.getInstance(ImusicApplication.getInstance()).colseAllRingCall();
            //切换为播放状态
            ((Element_RecommandRings)v).setViewPlayingStatus(mMusicCallBack);
        }
    };

    //网络请求返回处理
    @Override
    public void onHttpRespondContent(int what, int code, String content) {
        // Any status other than 200 shows the failure panel, whatever the request was.
        if(code != 200){
            setStatusLoadFaile();
            return ;
        }
        switch (what) {
            case HttpProtocol.CMD_QUERY_BILLBORDINFO: //请求数据
                if(HttpProtocol.CMD_QUERY_BILLBORDINFO == what) {
                    QueryBillBordDetailsResponse rsp=new QueryBillBordDetailsResponse();
                    // Success needs both a parse result of 0 and a response code of "0000";
                    // anything else shows the failure panel and a toast.
                    int error =JsonParser.parse(content, rsp);
                    if(error==0 && rsp.code.equals("0000") ){
                        setStatusLoadSuccess();
                        InitNewMusic(rsp.playList);
                    }else{
                        setStatusLoadFaile();
                        Toast.makeText(context, "请求数据失败,请稍后再试",Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each of these three methods leaves exactly one of the loading, failure and list panels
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
    @Override
    public void onException(int what, Exception e) {
        setStatusLoadFaile();
    }
    /**
     * 构造方法
     * @param context
     */
    public Lib_RingRecommand(Activity context,String cacheKey,String radioId ,String pageType) {
        // The layout is attached to this view (true), so initView can find its children with
        // findViewById.
        super(context);
        this.context = context;
        this.cacheKey = cacheKey;
        this.radioId = radioId;
        this.pageType = pageType;
        LayoutInflater.from(context).inflate(R.layout.command_single_list_ll, this,true);
        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Must run before the registration below, because mMusicCallBack is only created in
        // initView; swapping them would register null.
        initView();
        //向播放管理器注册播放回调
        MusicPlayManager.getInstance(context).setMusicCallBack(mMusicCallBack);
        // Runs last because setStatusLoading touches the views found in initView.
        getRecommandSong();
    }

    public Lib_RingRecommand_MusicCallBack getmStopMusicCallBack() {
        return mStopMusicCallBack;
    }

    public void setmStopMusicCallBack(Lib_RingRecommand_MusicCallBack mStopMusicCallBack) {
        this.mStopMusicCallBack = mStopMusicCallBack;
    }

    private void initView(){
        this.ring_tittle_ll = (RelativeLayout) findViewById(R.id.ring_tittle_ll);
        this.ring_music_ll = (LinearLayout) findViewById(R.id.ring_music_ll);
        loading_default_ll = findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
        loadingdefault.setMovieResource(R.drawable.loading);//设置动画资源文件
        // 加载失败
        loading_faile_ll = findViewById(R.id.loading_faile_ll);
        reloading_btn = (Button) findViewById(R.id.reloading_btn);
        reloading_btn.setOnClickListener(this);
        mMusicCallBack = new Lib_RingRecommand_MusicCallBack() {
            @Override
            public void stopMusic() {
                for (int i = 0; i < map.size(); i++) {
                    ((Element_RecommandRings)map.get(i)).closeAllViewStatus();
                }
                Lib_RingRecommand.this.stop();
            }
            @Override
            public void playMusic(String playUrl) {
                Lib_RingRecommand.this.play(playUrl);
            }
            @Override
            public void pauseMusic() {
                Lib_RingRecommand.this.pause();
            }
        };
        mStopMusicCallBack = new Lib_RingRecommand_MusicCallBack() {
            @Override
            public void stopMusic() {
                Lib_RingRecommand.this.stop();
            }
            @Override
            public void playMusic(String playUrl) {
            }
            @Override
            public void pauseMusic() {
            }
        };
    }
    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }
    /**
     * The request's cacheKey and radioId are picked from pageType, not from the fields of the same
     * names; for any other page type they keep the request's defaults. pageType must not be null,
     * since equals is called on it.
     */
    private void getRecommandSong() {
        setStatusLoading();
        QueryBillBordDetailsRequest request = new QueryBillBordDetailsRequest();
        if (pageType.equals("call")) {
            request.cacheKey = "1127";
            request.radioId = "2628";
        } else if (pageType.equals("msg")) {
            request.cacheKey = "1128";
            request.radioId = "2629";
        } else if (pageType.equals("alarm")) {
            request.cacheKey = "1129";
            request.radioId = "2630";
        }
        request.portal = Constants.PORTAL;
        request.pageIndex = "1";
        request.pageSize = "20";
        ImusicApplication.getInstance().getController().QueryBillBordDetails(request, this);
    }
    /**
     * An empty list returns early, keeping the previous rows under the success panel; a null list
     * would throw.
     */
    private void InitNewMusic( List<MySong> newsongs) {
        if(newsongs.size()==0){
            return;
        }
        ring_music_ll.removeAllViews();
        for(int j=0;j<newsongs.size();j++){
            Element_RecommandRings newMusicCtrl = new Element_RecommandRings(context);
            newMusicCtrl.SetData(newsongs.get(j),j);
            newMusicCtrl.setOnClickListener(ringViewOnClickListener);
            // The tag is the whole song list, not the single song.
            newMusicCtrl.setTag(newsongs);
            newMusicCtrl.setIsRingTone(true);
            newMusicCtrl.setRingType(pageType);
            newMusicCtrl.setmStopMusicCallBack(mStopMusicCallBack);
            //最后一项隐藏分割线
            if(j==newsongs.size()-1){
                newMusicCtrl.invisibleLine();
            }
            ring_music_ll.addView(newMusicCtrl);
            map.put(j,newMusicCtrl);
        }
    }
    String dialogProcess;

    /**
     * Gaining focus resumes through start(); every kind of loss, including transient and duckable
     * losses, resets all rows and stops rather than pausing or lowering volume.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    start();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    for (int i = 0; i < map.size(); i++) {
                        ((Element_RecommandRings)map.get(i)).closeAllViewStatus();
                    }
                    stop();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    for (int i = 0; i < map.size(); i++) {
                        ((Element_RecommandRings)map.get(i)).closeAllViewStatus();
                    }
                    stop();
                    break;
            }
        }
    };
    /**
     * 获取音频的播放焦点
     * @return
     */
    private boolean requestAudioFocus() {
        // Asks for full, lasting focus on the music stream; true only when it is granted at once,
        // and later changes arrive at afChangeListener.
        int result = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }


    private void play(String sourcUrl) {
        try {
            if(sourcUrl!=null&&sourcUrl.length()>=10){
                // A new player is built on every play and replaces the field; the old instance is
                // released here first.
                if(mediaPlayer != null){
                    mediaPlayer.release();
                }
                // Also clears errorCount and the completion flag for the new player.
                initMediaPlayer(context);
                mediaPlayer.reset();
                String playUrl = null;
                // Free-flow users get the URL rewritten by PlayUtil; others play the source URL as
                // given.
                if(ZXUserUtil.isFreeFlowUser()){
                    playUrl = PlayUtil.getFreeFlowDownUrl(sourcUrl);
                }else{
                    playUrl = sourcUrl;
                }
                mediaPlayer.setDataSource(playUrl);
                prepare();
            }else{
                DialogManager.closeDialog(dialogProcess);
                AppUtils.showToastWarn(context, "铃音地址不正确！");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化播放器
     * @param context
     */
    private void initMediaPlayer(final Context context) {
        errorCount = 0;
        isPlayComplemented = false;
        mediaPlayer =new MusicExoPlayerImpl(context);
        mediaPlayer.setLooping(true);//可以循环播放
        // Sets every row to its stopped state, gives up audio focus and marks completion, so the
        // next start() prepares again instead of starting directly.
        mediaPlayer.setOnCompletionListener(new MusicExoPlayerImpl.OnCompletionListener() {
            @Override
            public void onCompletion(MusicExoPlayerImpl mp) {
                DialogManager.closeDialog(dialogProcess);
                for (int i = 0; i < map.size(); i++) {
                    ((Element_RecommandRings)map.get(i)).setViewStopStatus(mMusicCallBack);
                }

                mAm.abandonAudioFocus(afChangeListener);
                isPlayComplemented = true;
                stop();
            }
        });
        // Reads a per-instance flag keyed by this view's uuid (default true). release() writes
        // false, so a prepare that finishes after release stops and frees the player and deletes
        // the key instead of starting.
        mediaPlayer.setOnPreparedListener(new MusicExoPlayerImpl.OnPreparedListener() {
            @Override
            public void onPrepared(MusicExoPlayerImpl mp) {
                DialogManager.closeDialog(dialogProcess);
                String key = uuid.toString();
                boolean shouldPlay = SharedPreferencesUtil.getBooleanConfig(context, "imusic", key, true);
                if(shouldPlay){
                    start();
                }else{
                    //清除退出log
                    SharedPreferencesUtil.removeConfig(context, "imusic", key);
                    //如果不需要播放则直接停止并释放播放器
                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                }
            }
        });
        // errorCount was cleared in initMediaPlayer; errors one to three raise it 0→1→2→3 and
        // return false, and the fourth sees 3 > 2, flags the failure, frees the player and returns
        // true.
        mediaPlayer.setOnErrorListener(new MusicExoPlayerImpl.OnErrorListener() {
            @Override
            public boolean onError(MusicExoPlayerImpl mp, int what, int extra) {
                DialogManager.closeDialog(dialogProcess);
                //播放失败，次数大于2则停止并释放播放器，否则累加计数
                boolean handled = false;
                if(errorCount > 2){
                    isPlayErrored = true;
                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                    handled = true;
                }else{
                    errorCount++;
                }
                return handled;
            }
        });
    }


    /**
     * Exceptions are printed and swallowed, so a failed prepare leaves the player unstarted with
     * no callback from here.
     */
    public void prepare() {
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a completion this only clears the flag and prepares again, and onPrepared calls
     * start() once more, which then takes the focus branch.
     */
    public void start() {
        try {
            //  播放完成后重新开始
            if(isPlayComplemented){
                isPlayComplemented = false;
                prepare();
            }else{
                if(requestAudioFocus()){
                    mediaPlayer.start();
                    // A single UPDATE_TIME message runs one updateTime pass on crHander.
                    crHander.sendEmptyMessage(UPDATE_TIME);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe when no player exists; it neither gives up audio focus nor removes pending UPDATE_TIME
     * messages.
     */
    public void stop() {
        try {
            if(mediaPlayer !=null)
                mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is written first, so a pending onPrepared sees false even if no player exists here;
     * the field itself is not cleared afterwards.
     */
    public void release() {
        try {
            SharedPreferencesUtil.setConfig(context, "imusic", uuid.toString(), false);
            if(mediaPlayer !=null){
                mediaPlayer.reset();
                stop();
                mediaPlayer.release();
                mAm.abandonAudioFocus(afChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also drops any queued UPDATE_TIME message so no progress pass runs while paused.
     */
    public void pause() {
        try {
            mediaPlayer.pause();
            crHander.removeMessages(UPDATE_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放下一首
     */
    public void playNextRingInBox(){
        // Does nothing unless a ring box is being played; ringBox must then be non-null.
        if(!isPlayRingBox){
            return ;
        }
        // The position is raised before the bounds check; with 3 rings and position 2 it becomes
        // 3, nothing plays, and it stays at 3.
        currPlayPosition++;
        if(currPlayPosition>=0&&currPlayPosition < ringBox.colorRingList.size()){
            playColorRing(ringBox.colorRingList.get(currPlayPosition));
        }
    }

    /**
     * @param crRing
     */
    public void playColorRing(ColorRing crRing ){
    }
    //定时更新播放进度
    private Handler crHander = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    updateTime();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    } ;

    protected void updateTime() {

    }


    /**
     * Registered for reloading_btn in initView, the only view it handles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reloading_btn://重试按钮
                break;
        }
    }

}
