/*
 * Orders the package named by the productId extra in two steps, for the last saved user's phone.
 * The send button calls sendMsg, which asks the server through payLaunch to send a verification
 * code and, on success, starts a 60-second countdown that swaps the send button for a countdown
 * button. The order button calls openHq, which posts the typed code through payConfirm. A
 * confirmed order sets the HQ flag on the saved user and closes the screen. Each request keeps its
 * progress dialog handle in a field for its callbacks, and startTimer, stopTimer and onDestroy
 * share the timer, task and time fields.
 */
package com.fenberen.musicplayer.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenHQPackageActivity extends BaseActivity{
	private EditText sendedt;
	private Button send_msg,order_btn,btn_timer;
	private String text="";
	private String orderDialog ="";
	private String productId ="";
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.open_hq_send_msg_act);
  		if (getIntent().hasExtra("productId")){
  			productId=getIntent().getStringExtra("productId");
  		}
   		btn_timer = (Button) findViewById(R.id.btn_timer);
  		sendedt = (EditText) findViewById(R.id.sendedt);
  		send_msg = (Button) findViewById(R.id.send_msg);
  		order_btn = (Button) findViewById(R.id.order_btn);
  		order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
   				openHq();
 			}
 		});
 		send_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
   				// productId stays empty unless the intent carries the extra, and getStringExtra
   				// can return null, so both cases are checked; without a product id the tap does
   				// nothing visible.
   				if (productId!=null&&!productId.equals("")){
   					sendMsg();
 				}
			}
		});
  	}
 	void sendMsg(){
 		// The returned handle is kept in text so that the response and exception callbacks close
 		// this same dialog.
 		text = DialogManager.showProgressDialog(OpenHQPackageActivity.this,"请稍后，正在请求验证码...", null);
 		Map<String,String> Params = new HashMap<String,String>();
 		Params.put("mobile",ZXUserUtil.getLastUser().getPhone());
 		Params.put("portal", Constants.PORTAL);
 		Params.put("channelId", Constants.CHANNELID);
 		Params.put("column", Constants.column);
 		Params.put("productId", productId);
 		ImusicApplication.getInstance().getController().payLaunch(Params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int resultCode, String respondContent) {
				DialogManager.closeDialog(text);
				if (resultCode==200){
					try {
						if (JsonParser.isSuccessResult(respondContent)){
							Toast.makeText(OpenHQPackageActivity.this,"请求验证码成功，请您填写", Toast.LENGTH_LONG).show();
							startTimer();
						} else {
							// On a failed result the server's desc message is shown, or a default
							// text when desc is absent or empty; a body that is not JSON lands in
							// the catch and shows nothing.
							JSONObject itemRoot = new JSONObject(respondContent);
							String desc = itemRoot.optString("desc");
							Toast.makeText(OpenHQPackageActivity.this, TextUtils.isEmpty(desc)? "发送失败":desc, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(OpenHQPackageActivity.this,"发送验证码失败，请您再试", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onException(int what, Exception e) {
				// A transport failure only closes the dialog; no message is shown and the send
				// button stays visible, so the user can tap it again.
				DialogManager.closeDialog(text);
			}
		});
 	}
	@Override
	public void initTitleBar(TitleBar titleBar) {
 		titleBar.setTitle("开通乐享高清");
	}

	@Override
	public boolean isShowTitleBar() {
 		return true;
	}
	void openHq(){
		String newTitle = sendedt.getText().toString();
		// A blank or whitespace-only entry stops here, but a non-blank entry is sent untrimmed, so
		// " 1234 " reaches the server with its spaces.
		if (newTitle.trim().length() == 0) {
			AppUtils.showToast(this,"还没有输入验证码");
			return;
		}
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(sendedt.getWindowToken(),0);
		orderDialog = DialogManager.showProgressDialog(OpenHQPackageActivity.this,"正在请求订购,请您稍等...", null);
		Map<String,String> Params = new HashMap<String,String>();
		Params.put("mobile",ZXUserUtil.getLastUser().getPhone());
		Params.put("portal", Constants.PORTAL);
		Params.put("channelId", Constants.CHANNELID);
		Params.put("column", Constants.column);
 		Params.put("productId", productId);
 		Params.put("verifyCode", newTitle);
		ImusicApplication.getInstance().getController().payConfirm(Params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int resultCode, String respondContent) {
				DialogManager.closeDialog(orderDialog);
				if (resultCode==200){
					try {
						if (JsonParser.isSuccessResult(respondContent)){
							Toast.makeText(OpenHQPackageActivity.this, "开通成功！", Toast.LENGTH_LONG).show();
							// The HQ flag is set on the last saved user and stored before the
							// activity finishes.
							ZXUser user = ZXUserUtil.getLastUser();
							user.setHQuser(true);
							ZXUserUtil.save(user);
							OpenHQPackageActivity.this.finish();
						} else {
							JSONObject itemRoot = new JSONObject(respondContent);
							String desc = itemRoot.optString("desc");
							Toast.makeText(OpenHQPackageActivity.this, TextUtils.isEmpty(desc)? "对不起，开通失败":desc, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A non-200 status here shows the same retry text as a failed code request.
					Toast.makeText(OpenHQPackageActivity.this, "发送验证码失败，请您再试", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(orderDialog);
 			}
		});
	}
	private Timer timer;
	private TimerTask task;
	private Handler handler=new Handler();
	private int time=0;
	void startTimer(){
		// Cancelling any running countdown and resetting time first means a second successful code
		// request restarts at 60 instead of running two timers.
		stopTimer();
		btn_timer.setVisibility(View.VISIBLE);
		send_msg.setVisibility(View.GONE);
		timer=new Timer();
		task = new TimerTask() {
 			@Override
			public void run() {
				time++;
				handler.post(new Runnable() {
					@Override
					public void run() {
 						// The first tick fires at once with time 1 and shows 59 seconds left; the
 						// 60th tick, about 59 seconds later, shows 0, brings back the send button
 						// and stops the timer.
 						btn_timer.setText("剩余 "+(60-time)+" 秒");
						if (time==60){
							btn_timer.setVisibility(View.GONE);
							send_msg.setVisibility(View.VISIBLE);
							stopTimer();
 						}
					}
				});
 			}
 		};
 		timer.schedule(task, 0,1000);
  	}
 	
	void stopTimer(){
		// Resetting time as well as cancelling means the next startTimer always counts down from
		// 60.
		time=0;
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
		if (task!=null){
			task.cancel();
			task=null;
		}
	}
 	@Override
	protected void onDestroy() {
 		// Stops the countdown so that the timer schedules no further ticks after the activity is
 		// destroyed.
 		stopTimer();
		super.onDestroy();
	}
}
