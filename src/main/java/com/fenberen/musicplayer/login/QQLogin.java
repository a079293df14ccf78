/*
 * Wraps the Tencent SDK for QQ sign-in and sharing. qqLogin starts an SDK login when there is no
 * valid session, and BaseUIListener fetches the profile once it completes; a valid session skips
 * straight to the profile. The profile callback builds a ZXUser with loginType 1 and the openId as
 * id and account, keeps the phone of the previously saved user, saves it and posts message 1 to
 * the given handler. The activity has to forward its onActivityResult to mTencent for the login
 * callbacks to arrive.
 */
package com.fenberen.musicplayer.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin {
	private static final String appId="YOUR_QQ_APP_ID";
	private static final String appKey = "YOUR_QQ_APP_KEY";
	private static final String SCOPE = "get_simple_userinfo";
	private Activity activity;
	/**
	 * Public so LoginActivity can pass activity results to it.
	 */
	public Tencent mTencent;
	private BaseUIListener baseUIListener;
	private Handler handler;
	
	public QQLogin(Activity activity,Handler handler){
		this.activity = activity;
		this.handler = handler;
		// Uses the application context, not the activity, for the SDK instance.
		mTencent = Tencent.createInstance(appId, activity.getApplicationContext());
		baseUIListener = new BaseUIListener();
	}

	public void qqLogin(){
		if(!mTencent.isSessionValid()){
			mTencent.login(activity, SCOPE, baseUIListener);
		}else{
			getUserInfo();
		}
	}
	
	public void qqLoginout(){
		mTencent.logout(activity);
	}
	
	private void getUserInfo(){
		QQToken qqToken = mTencent.getQQToken();
		// Read before the async call so the callback can use it as both userId and account.
		final String openId = qqToken.getOpenId();
		com.tencent.connect.UserInfo mInfo = new com.tencent.connect.UserInfo(activity, qqToken);
		mInfo.getUserInfo(new IUiListener() {
			@Override
			public void onError(UiError e) {
				Toast.makeText(
						activity,
						"errorMsg:" + e.errorMessage + "errorDetail:"
								+ e.errorDetail, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				Log.i("AAA", "=======qq Login====222=="+json.toString());
				
				ZXUser user = new ZXUser();
				user.setUserId(openId);
				user.setAccount(openId);
				user.setLoginType(1);
				user.setNickName(json.optString("nickname"));
				user.setUserPic(json.optString("figureurl_qq_2"));
				user.setGender(json.optString("gender"));
				// Keeps a phone number already bound to the previous user, so signing in through
				// QQ does not drop it.
				if (ZXUserUtil.getLastUser()!=null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
					user.setPhone(ZXUserUtil.getLastUser().getPhone());
				}
				ZXUserUtil.save(user);
				// Message 1 makes LoginActivity register this user with the server and then close.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onCancel() {
				// Only this cancel path resets LoginActivity.contine; the login cancel in
				// BaseUIListener leaves it as it is.
				LoginActivity.contine = 0;
				Toast.makeText(activity, "已取消", Toast.LENGTH_LONG).show();
			}
		});
	}

	private class BaseUIListener implements IUiListener{
		@Override
		public void onCancel() {
			Toast.makeText(activity, "已取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Object response) {
			AppUtils.showToast(activity, "登录成功");
			// After a successful SDK login the profile is fetched with the new session's token.
			getUserInfo();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(
					activity,
					"errorMsg:" + e.errorMessage + "errorDetail:"
							+ e.errorDetail, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Audio share: differs from the overload below only by req_type 2 instead of 1 and the extra
	 * audio_url.
	 */
	public void toShareQQ(String title,String content,String targetUrl,String imageUrl,String musicUrl,String appName){
		final Bundle params = new Bundle();
		params.putInt("req_type", 2);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", targetUrl);
		params.putString("imageUrl", imageUrl);
		params.putString("audio_url", musicUrl);
		params.putString("appName", appName);
		params.putInt("cflag", 2);
		mTencent.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onError(UiError e) {
				// Error code -6 gets its own toast; every other error shows the message, detail
				// and code.
				if (e.errorCode == -6) {
					AppUtils.showToast(activity, "未安装手机QQ客户端");
				} else {
					Toast.makeText(
							activity,
							"errorMsg:" + e.errorMessage + "errorDetail:"
									+ e.errorDetail + " errorCode=" + e.errorCode, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onComplete(Object arg0) {
				AppUtils.showToast(activity, "分享成功");
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * Share without audio: req_type 1 and no audio_url, with the same callbacks as above.
	 */
	public void toShareQQ(String title,String content,String targetUrl,String imageUrl,String appName){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", targetUrl);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", appName);
		params.putInt("cflag", 2);
		mTencent.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onError(UiError e) {
				if (e.errorCode == -6) {
					AppUtils.showToast(activity, "未安装手机QQ客户端");
				} else {
					Toast.makeText(
							activity,
							"errorMsg:" + e.errorMessage + "errorDetail:"
									+ e.errorDetail + " errorCode=" + e.errorCode, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onComplete(Object arg0) {
				AppUtils.showToast(activity, "分享成功");
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
}
