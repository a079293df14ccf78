/*
 * Runs a login screen that offers a phone number with an SMS verification code, or QQ and Weibo
 * sign-in. The code request sends the typed mobile to the server and keeps the returned randomNum
 * in the static randomCode. The login button then compares the typed code with it locally and
 * returns the mobile to the caller through setResult. The QQ and Weibo helpers get the handler h
 * and post message 1 once they have saved a user, which registers that user with the server,
 * starts a sync and finishes a second later.
 */
package com.fenberen.musicplayer.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.ui.my.HomeCommontService;
import com.fenberen.musicplayer.util.DialogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout login_content_ll;
	private EditText edit,randomEdit;
	private View qqLayout,sinaLayout;
	private ImageView qq_img,sina_img;
	private Button button;
	private View login_btn;
	
	/**
	 * Kept in fields so onActivityResult can pass SDK results to the object that started the
	 * sign-in; both stay null until the user taps QQ or Weibo.
	 */
	SinaLogin sinaLogin = null;
	QQLogin qqLogin = null;
	private View login_layout;
	private LinearLayout phone_login_ll;
	
	public static Handler handler = new Handler();
	/**
	 * Set to 1 when a QQ or Weibo sign-in starts; QQLogin sets it back to 0 when the user cancels
	 * the profile request.
	 */
	public static int contine = 0;
	
	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_nomobile);
		init();
	}

	private void init() {
		findViewById(R.id.login_back).setOnClickListener(this);
		login_content_ll = (LinearLayout) findViewById(R.id.login_content_ll);
		
		// The view is inflated with no parent, so it gets no layout params from the container;
		// they are set by hand below before addView.
		View v = LayoutInflater.from(this).inflate(R.layout.login_content, null);
		edit = (EditText) v.findViewById(R.id.mobile);
		randomEdit = (EditText) v.findViewById(R.id.random_code);
		button = (Button) v.findViewById(R.id.btn_random_code);
		qqLayout = v.findViewById(R.id.qq);
		sinaLayout = v.findViewById(R.id.sina);
		login_btn = v.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		button.setOnClickListener(this);
		login_layout = v.findViewById(R.id.login_layout);
		phone_login_ll = (LinearLayout) v.findViewById(R.id.phone_login_ll);
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels= dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// Integer division runs first, so the remainder is dropped before doubling: a height of
		// 1920 gives 384*2 = 768, and 1921 gives the same 768.
		int marginHelght = screenHeight/5*2;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, marginHelght, 0, 0);
		v.setLayoutParams(lp);
		login_content_ll.addView(v);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.qq:
			contine = 1;
			qqLogin = new QQLogin(this, h);
			qqLogin.qqLogin();
			break;
		case R.id.sina:
			contine = 1;
			sinaLogin = new SinaLogin();
			sinaLogin.login(this, h);
			break;
		case R.id.btn_random_code:
			getValidateCode();
			break;
		case R.id.login_btn:
			// randomCode is empty until a server reply fills it, and getValidateCode clears it
			// before each request, so tapping login while a request is pending is treated as
			// having no code.
			if(randomCode.equals("")){
				h.obtainMessage(0, "请先获取验证码").sendToTarget();
			}else{
				String code = randomEdit.getText().toString().trim();
				if(code.equals(randomCode)){
					h.obtainMessage(0, "登录成功！").sendToTarget();
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					// Returns the mobile captured when the code was requested, not whatever the
					// field holds now.
					bundle.putString("mobile", mobile);
					data.putExtras(bundle);
					setResult(Activity.RESULT_OK, data);
					finish();
				}else{
					h.obtainMessage(0, "验证码错误").sendToTarget();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message 0 shows msg.obj as a toast, 1 follows a saved third-party user, and 2 closes the
	 * screen; the QQ and Weibo helpers and the code-request callback all post here.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Registers the user saved by the QQ or Weibo helper with operationType "1" and no
				// mobile.
				LoginUtil.UserRegister("1", "");
				HomeCommontService.getInstance(LoginActivity.this).syncExecute(); 
				// Finishes one second later instead of at once, which gives the queued toast and
				// requests time to start.
				h.sendEmptyMessageDelayed(2, 1000);
				break;
			case 2:
				finish();
				break;
			case 0:
				com.telmerex.imusic.utils.AppUtils.showToast(LoginActivity.this, msg.obj.toString());
				break;	
			default:
				break;
			}
		};
	};

	/**
	 * Static, so the values are shared by every instance of the screen and survive after it
	 * closes.
	 */
	private static String mobile = "";
	private static String randomCode = "";
	private void getValidateCode() {
		mobile = edit.getText().toString().trim();
		randomCode = "";
		// Only an exact length of 11 passes, for example "13800000000"; anything else gets the
		// invalid-number toast and no request.
		if(!mobile.equals("") && mobile.length() == 11){
			// The returned id is the handle that closeDialog needs in both callbacks.
			final String dialogProcess = DialogManager.showProgressDialog(this, "请稍后...", null);
			Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("mobile", mobile);
			ImusicApplication.getInstance().getController()
				.SendMessage(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int what, int requestCode,String result) {
						
						try {
							// The dialog is closed before parsing, so it goes away even if the
							// reply is not valid JSON.
							DialogManager.closeDialog(dialogProcess);
							JSONObject jsonObject = new JSONObject(result);
							if(jsonObject!=null){
								// getString throws if returnCode is missing; the catch below only
								// logs it, so no toast appears and randomCode stays empty.
								if (jsonObject.getString("returnCode").equals("0000")) {
									randomCode = jsonObject.getString("randomNum");
									h.obtainMessage(0,"短信验证码获取成功").sendToTarget();
								}else{
									if(jsonObject!=null){
										// optString gives an empty string when description is
										// absent.
										h.obtainMessage(0,jsonObject.optString("description")).sendToTarget();
									}else{
										h.obtainMessage(0,"短信验证码获取失败").sendToTarget();
									}
								}
							}else{
								h.obtainMessage(0,"短信验证码获取失败").sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(int what, Exception e) {
						// On a network error only the dialog is closed; no toast is shown and
						// randomCode stays empty.
						DialogManager.closeDialog(dialogProcess);
					}
				});
		}else{
			com.telmerex.imusic.utils.AppUtils.showToast(this,"请输入正确手机号！");
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Weibo SSO flow and the QQ SDK both return through this activity's result, so each
		// must be forwarded to its own handler.
		if (sinaLogin != null && sinaLogin.mSsoHandler != null) {
			sinaLogin.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (qqLogin != null && qqLogin.mTencent != null) {
			qqLogin.mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
}
