/*
 * Shows the payment confirmation for one of three purchases picked by the payType extra: a single
 * song, a song list with its cover and track names, or a ring. Tapping the confirm text starts an
 * Alipay payment. onCreate reads the extras, closes the screen if payType is absent, and calls
 * initViews before initEvent, which fills and toggles the views that initViews looked up. For
 * songs and rings, getInfo fetches a singer image that updatePic shows. A Handler receives the
 * payment result; on success the activity returns RESULT_OK and finishes.
 */
package com.fenberen.musicplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.pay.AbsPay;
import com.telmerex.pay.Alipay;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.groupitem.Ctrl_PayAlbumSong;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.StringUtils;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付界面
 */
public class PaySongActivity extends BaseActivity implements View.OnClickListener{
	LinearLayout album_info,song_info,album_song_ll;
	SimpleDraweeView album_show_img2;
	TextView sure_order_tv,songname,singer_name,text_songdesc,
			price_tv,phone_name,text_albumdesc;
	SimpleDraweeView show_imgview;
	ImageView song_bg,album_bg;
	public static final int BUYSONG = 144;
	public static final int BUYALBUM = 145;
	public static final int DOWNLOADBUGSONG = 146;
	public static final int PAYBUZZRING = 147;

	String songName;
	String singerName;
	String price;
	public ArrayList<String> songList = new ArrayList<>();
	/**
	 * Selects the branch in initEvent and onClick; it stays 0 only when the extra is missing, and
	 * onCreate then finishes instead of using it.
	 */
	int payType = 0;
	long resId = 0;
	String trackId;
	String albumId;
	String singerImgUrl = "";
	String albumImgUrl = "";
	String cacheKey;
	String contentId,buzzMdmcId;
	
	/**
	 * Appended after the song name in the description; the song and album layouts use this text,
	 * the ring layout uses textRing.
	 */
	String textSong = "，付费成功之后5分钟内生效，生效后拥有该歌曲的永久权限，可无限试听或下载，如果无法试听或下载，可以尝试重启音乐播放器。";
	String textRing = "，付费成功之后5分钟内生效，生效后拥有该歌曲的永久权限，可无限设置铃声，如果无法设置铃声，可以尝试重启音乐播放器。";
	/**
	 * List position of the item being bought, returned unchanged under the key postion in the
	 * result of a song or ring payment.
	 */
	int postion = 0;
	/**
	 * Created in onCreate on the main thread; getInfo's response callback posts updatePic through
	 * it, so the image is set on that thread.
	 */
	Handler mHandler;
	@Override
	public void initTitleBar(TitleBar titleBar) {
 	}

	@Override
	public boolean isShowTitleBar() {
 		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.paysong_activity);
 		// Any exception while reading extras or building the views is only printed, which can
 		// leave the screen partly filled.
 		try {
 			// Every other extra is read only when payType is present; absent extras keep their
 			// field defaults, such as resId 0 or null names.
 			if (getIntent().hasExtra("payType")){
 				payType = getIntent().getIntExtra("payType", 0);
 				if (getIntent().hasExtra("songName")){
 	 				songName = getIntent().getStringExtra("songName");
 	 			}
 	 			if (getIntent().hasExtra("singerName")){
 	 				singerName = getIntent().getStringExtra("singerName");
 	 			}
 	 			if (getIntent().hasExtra("price")){
 	 				price = getIntent().getStringExtra("price");
 	 			}
 	 			if (getIntent().hasExtra("resId")){
 	 				resId = getIntent().getLongExtra("resId", 0);
 	 			}
 	 			if (getIntent().hasExtra("trackId")){
 	 				trackId = getIntent().getStringExtra("trackId");
 	 			}
 	 			if (getIntent().hasExtra("albumId")){
 	 				albumId = getIntent().getStringExtra("albumId");
 	 			}
 	 			if (getIntent().hasExtra("postion")){
 	 				postion = getIntent().getIntExtra("postion", 0);
 	 			}
 	 			if (getIntent().hasExtra("albumImgUrl")){
 	 				albumImgUrl = getIntent().getStringExtra("albumImgUrl");
 	 			}
 	 			if (getIntent().hasExtra("songList")){
 	 				songList = getIntent().getStringArrayListExtra("songList");
 	 			}
 	 			if (getIntent().hasExtra("contentId")){
 	 				contentId = getIntent().getStringExtra("contentId");
 	 			}
 	 			if (getIntent().hasExtra("buzzMdmcId")){
 	 				buzzMdmcId = getIntent().getStringExtra("buzzMdmcId");
 	 			}
 	 			if (getIntent().hasExtra("cacheKey")){
 	 				cacheKey = getIntent().getStringExtra("cacheKey");
 	 			}
 	 			
 	 			System.out.println(" payType:"+payType
 	 					+" songName:"+songName
 	 					+" singerName:"+singerName
 	 					+" price:"+price
 	 					+" resId:"+resId
 	 					+" trackId:"+trackId
 	 					+" albumId:"+albumId
 	 					+" postion:"+postion
 	 					+" albumImgUrl:"+albumImgUrl
 	 					+" songList:"+songList
 	 					+" contentId:"+contentId
 	 					+" buzzMdmcId:"+buzzMdmcId
 	 					+" cacheKey:"+cacheKey);
  	 			// Created before initViews and initEvent because initEvent can call getInfo, whose
  	 			// callback posts to it.
  	 			mHandler = new Handler();
 	 			initViews();
 	 			initEvent();
 			} else {
 				finish();
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 	}
	private void getInfo() {
		Map<String,String> Params = new HashMap<String,String>();
 		try {
 			// A missing singer name becomes 未知 in the field itself, so for songs and rings the
 			// description and the singer label show it too.
 			if (singerName==null){
 				singerName="未知";
 			}
 			System.out.println("歌手名："+singerName);
 			// The name goes through URLEncoder here and again when it is put below, so the
 			// parameter is encoded twice; a space becomes + in the first pass and %2B in the
 			// second.
 			String mContent = URLEncoder.encode(new String(singerName.toString().getBytes("UTF-8")),"UTF-8");
			Params.put("contentId", "");
 			Params.put("mdmcMusicId", resId + "");
 			Params.put("singerName", URLEncoder.encode(mContent, "UTF-8"));
 			Params.put("type", "lrc");
 			Params.put("portal", Constants.PORTAL);
   		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		ImusicApplication.getInstance().getController().QuerySongInfo(Params, new OnHttpPostListener() {
  			@Override
			public void onHttpRespondContent(int what, int resultCode, String respondContent) {
 				// Only the singerImg field is used, and a missing field gives an empty string; a
 				// non-200 status or a transport failure leaves the image unset.
 				if (resultCode == 200) {
 					JSONObject js;
					try {
						js = new JSONObject(respondContent);
						singerImgUrl = js.optString("singerImg");
 						mHandler.post(updatePic);
					} catch (Exception e) {
						e.printStackTrace();
					}
 				}
				
			}
			
			@Override
			public void onException(int what, Exception e) {
 			}
		});
 	}
	private void initEvent(){
		//给页面赋值
		try {
			// Song and ring share one layout, with song_info and the singer image shown and the
			// album views hidden; they differ only in the closing description text.
			if (payType == AbsPay.PRODUCTSONG) {
				album_info.setVisibility(View.GONE);
				song_info.setVisibility(View.VISIBLE);
				show_imgview.setVisibility(View.VISIBLE);
				album_show_img2.setVisibility(View.GONE);
				
				album_bg.setVisibility(View.GONE);
				song_bg.setVisibility(View.VISIBLE);
				getInfo();
				// price is a count of fen and is shown in yuan with its fen part. For example,
				// "250" shows as 2.50元. A non-numeric or null price throws
				// here, and the exception is caught below.
				price_tv.setText("价格："+ StringUtils.fenToYuan(Integer.parseInt(price))+"元");
				text_songdesc.setText("您支持了 "+singerName+" 的歌曲 "+ songName +textSong);
			} else if(payType == AbsPay.PRODUCTALBUM){
				album_info.setVisibility(View.VISIBLE);
				song_info.setVisibility(View.GONE);
				show_imgview.setVisibility(View.GONE);
				
				album_bg.setVisibility(View.VISIBLE);
				song_bg.setVisibility(View.GONE);
				album_show_img2.setVisibility(View.VISIBLE);
				price_tv.setText("价格："+ StringUtils.fenToYuan(Integer.parseInt(price))+"元");
				// The album type lists the passed song names as rows, and its description also
				// ends with textSong.
				initSongll();
				text_albumdesc.setText("您支持了 "+singerName+" 的歌单 "+ songName +textSong);
				text_albumdesc.setVisibility(View.VISIBLE);
				
 			} else if (payType == AbsPay.PRODUCTBZRING){
				album_info.setVisibility(View.GONE);
				song_info.setVisibility(View.VISIBLE);
				show_imgview.setVisibility(View.VISIBLE);
				album_show_img2.setVisibility(View.GONE);
				
				album_bg.setVisibility(View.GONE);
				song_bg.setVisibility(View.VISIBLE);
				getInfo();
				price_tv.setText("价格："+ StringUtils.fenToYuan(Integer.parseInt(price))+"元");
				text_songdesc.setText("您支持了 "+singerName+" 的歌曲 "+ songName +textRing);
			}
 			// The phone number is shown only when a last user exists with a non-empty phone; an
 			// exception earlier in the try skips this line as well.
 			ZXUser user = ZXUserUtil.getLastUser();
 			if (user!=null&&!TextUtils.isEmpty(user.getPhone())){
 				phone_name.setText("号码："+user.getPhone());
 			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
 		// These lines sit outside the try, so the confirm listener and the name labels are still
 		// set when a price fails to parse or payType matches no branch.
 		sure_order_tv.setOnClickListener(this);
		singer_name.setText(singerName);
		songname.setText(songName);
 	}
	private void initViews() {
 		album_song_ll=(LinearLayout) this.findViewById(R.id.album_song_ll);
		album_info = (LinearLayout) this.findViewById(R.id.album_info);
		song_info = (LinearLayout) this.findViewById(R.id.song_info);
		price_tv=(TextView) this.findViewById(R.id.price_tv);
		sure_order_tv=(TextView) this.findViewById(R.id.sure_order_tv);
		phone_name=(TextView) this.findViewById(R.id.phone_name);
		singer_name=(TextView) this.findViewById(R.id.singer_name);
 		songname=(TextView) this.findViewById(R.id.songname);
 		text_songdesc=(TextView) this.findViewById(R.id.text_songdesc);
		text_albumdesc=(TextView) this.findViewById(R.id.text_albumdesc);
		
		album_bg=(ImageView) this.findViewById(R.id.album_bg);
		song_bg=(ImageView) this.findViewById(R.id.song_bg);
		show_imgview = (SimpleDraweeView) this.findViewById(R.id.show_imgview);
 		album_show_img2 = (SimpleDraweeView) this.findViewById(R.id.album_show_img2);
		
		System.out.println("albumImgUrl==="+albumImgUrl);
		// The cover is requested only for a non-empty albumImgUrl, after passing it through
		// PlayUtil.getFreeFlowDownUrl; otherwise the view keeps its layout default.
		if (!TextUtils.isEmpty(albumImgUrl)){
 			album_show_img2.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(albumImgUrl)));
		}
	}

 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
 		case R.id.sure_order_tv://确认订购
			// The song and album branches test the literal values 1 and 2, and the ring branch
			// tests AbsPay.PRODUCTBZRING; a payType matching none of them makes the tap do
			// nothing.
			if (payType==1) {
 		    	final PlayModel playModel = new PlayModel();
 	    	    playModel.resID = resId;
 	    	    playModel.musicName = songName;
 	    	    playModel.songerName = singerName;
 	    	    // For a song, trackId is the order id, and a null trackId becomes the string
 	    	    // "null" through the concatenation. The Handler treats what 0 as failure and 1 as
 	    	    // success, and ignores any other value.
 	    	    Alipay pay = new Alipay(this, trackId + "",1,playModel, new Handler(){
 	    	    	@Override
 	    	    	public void handleMessage(Message msg) {
 	    	    		super.handleMessage(msg);
 	    		  		 switch (msg.what) {
 	    	 	      	  case 0://失败
 	    	 	      		  AppUtils.showToast(PaySongActivity.this,"购买失败，请您再试!");
 	    	 	      	   break;
 	    	 	      	   case 1://成功
 	    	 	      		   AppUtils.showToast(PaySongActivity.this,"恭喜你 购买成功！");
 	    	 	      		   Bundle b = new Bundle();
 	    	 	      		   b.putInt("postion", postion);
 	    	 	      		   Intent i = new Intent();
 	    	 	      		   i.putExtras(b);
 	    		      		   setResult(Activity.RESULT_OK,i);
 	    		      		   PaySongActivity.this.finish();
 	    	 	      	   break;
 	    	 	       }
 	    	    	}
				}, price,AbsPay.PRODUCTSONG);
	    	    pay.pay();
 	    	}else if (payType==2){
 	    		System.out.println("albumId=="+albumId+"cacheKey=="+cacheKey);
 	    		// The album purchase passes an empty order id plus albumId and cacheKey; its
 	    		// success result carries no postion extra.
 	    		new Alipay(this,"", 2,albumId + "", new Handler(){
 	    	    	@Override
 	    	    	public void handleMessage(Message msg) {
 	    	    		super.handleMessage(msg);
 	    		  		 switch (msg.what) {
 	    	 	      	  case 0://失败
 	    	 	      		  AppUtils.showToast(PaySongActivity.this,"购买失败，请您再试!");
 	    	 	      	   break;
 	    	 	      	   case 1://成功
 	    	 	      		   AppUtils.showToast(PaySongActivity.this,"恭喜你 购买成功！");
 	    	 	      		   Intent i = new Intent();
 	    		      		   setResult(Activity.RESULT_OK,i);
 	    		      		   PaySongActivity.this.finish();
 	    	 	      	   break;
 	    	 	       }
 	    	    	}
				}, price,AbsPay.PRODUCTALBUM,cacheKey).pay();
 	    	} else if (payType == AbsPay.PRODUCTBZRING){
 	    		final PlayModel playModel = new PlayModel();
 	    	    playModel.resID = resId;
 	    	    playModel.musicName = songName;
 	    	    playModel.songerName = singerName;
 	    	    // The ring purchase orders by buzzMdmcId with type 5 and, like the song branch,
 	    	    // returns postion on success.
 	    	    Alipay pay = new Alipay(this,buzzMdmcId + "",5,playModel, new Handler(){
 	    	    	@Override
 	    	    	public void handleMessage(Message msg) {
 	    	    		super.handleMessage(msg);
 	    		  		 switch (msg.what) {
 	    	 	      	  case 0://失败
 	    	 	      		  AppUtils.showToast(PaySongActivity.this,"购买失败，请您再试!");
 	    	 	      	   break;
 	    	 	      	   case 1://成功
 	    	 	      		   AppUtils.showToast(PaySongActivity.this,"恭喜你 购买成功！");
 	    	 	      		   Bundle b = new Bundle();
 	    	 	      		   b.putInt("postion", postion);
 	    	 	      		   Intent i = new Intent();
 	    	 	      		   i.putExtras(b);
 	    		      		   setResult(Activity.RESULT_OK,i);
 	    		      		   PaySongActivity.this.finish();
 	    	 	      	   break;
 	    	 	       }
 	    	    	}
				}, price,AbsPay.PRODUCTBZRING);
 	    	    pay.pay();
 	    	}
 	    	
 			break;
 		} 
 	}

 	/**
 	 * Runs on mHandler's thread once getInfo has a response; any exception while parsing the URL
 	 * or setting the image is caught and only printed.
 	 */
 	Runnable updatePic = new Runnable() {
		@Override
		public void run() {
			try{
				System.out.println("updatePic======>>"+singerImgUrl);
				show_imgview.setImageURI(Uri.parse(PlayUtil.getFreeFlowDownUrl(singerImgUrl)));
 			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Adds one Ctrl_PayAlbumSong row per name, numbered by its index from 0, after any rows
	 * already in album_song_ll; a null or empty list adds nothing. It never clears the container,
	 * so a second call would list each song twice.
	 */
	void initSongll(){
		if (songList!=null&&songList.size()>0){
			for ( int i =0;i<songList.size();i++){
				String name =songList.get(i);
				Ctrl_PayAlbumSong ctrl =new Ctrl_PayAlbumSong(this);
				ctrl.setData(i,name);
				album_song_ll.addView(ctrl);
 			}
		}
	}

}
