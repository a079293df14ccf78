/*
 * Posts a text status to Sina Weibo, with an image if one is given, and then closes itself.
 * Callers start it through toShare, which packs the text and the image path or URL into a Bundle
 * under WEIBO. onCreate shares straight away with a stored valid token. Otherwise it starts SSO
 * authorization, and AuthDialogListener saves the new token and calls share. share picks one of
 * three upload calls, and mListener reports the outcome and calls finishShare. On error 21332 it
 * instead clears the token and authorizes again, and onActivityResult hands SSO results back to
 * SsoHandler so that loop can finish.
 */
package com.fenberen.musicplayer.share.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;

import java.io.File;

/**
 * 新浪微博分享v2
 */
public class SinaWeiboV2 extends Activity{
	
	/**
	 * Passed together with REDIRECT_URL and SCOPE to each WeiboAuth built here, in onCreate and on
	 * re-authorization.
	 */
	public static final String CONSUMER_KEY    = "YOUR_WEIBO_APP_KEY";

	public static final String REDIRECT_URL    = "http://www.sina.com/";

	public static final String SCOPE           = "statuses_to_me_read,follow_app_official_microblog,"
			+ "invitation_write";
	
    public static final String WEIBO = "weibo";
    public static final String CONTENT = "content";
    public static final String FILE = "file";
    
    /**
     * Both stay empty and are passed as the location of every upload or update call.
     */
    String lat = "";
	String lon = "";
	
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private StatusesAPI mStatusesAPI;
	private ProgressDialog progress;
	
	String content;
	String filePath;
	
	/**
	 * 提供外部类调用的接口
	 * @param content 分享的文字
	 * @param musicPic 分享的图片，可为URL，可为本地图片
	 */
	public static void toShare(Context context, String content, String musicPic){
		if(context != null){
			Intent intent = new Intent(context, SinaWeiboV2.class);
			// Needed because toShare may get a non-Activity context, which cannot start an
			// activity without a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putString(CONTENT, content);
			bundle.putString(FILE, musicPic);
			intent.putExtra(WEIBO, bundle);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra(WEIBO);
		// With no bundle there is nothing to post, so the activity shows a toast and closes before
		// touching any token.
		if(bundle == null){
			AppUtils.showToast(this, "数据绑定失败，无法分享！");
			finish();
		}else{
			content = bundle.getString(CONTENT);
			filePath = bundle.getString(FILE);
			
			mAccessToken = AccessTokenKeeper.readAccessToken(this);
	        // A saved token is reused only while isSessionValid holds; an expired or missing one
	        // sends the user through SSO.
	        if (mAccessToken != null && mAccessToken.isSessionValid()) {
	        	share(mAccessToken);
	        }else{
				mWeiboAuth = new WeiboAuth(this, CONSUMER_KEY, REDIRECT_URL, SCOPE);
				mSsoHandler = new SsoHandler(SinaWeiboV2.this, mWeiboAuth);
				mSsoHandler.authorize(new AuthDialogListener());
	        }
		}
	}
	
	/**
	 * Serves both the first authorization and the re-authorization after error 21332; on success
	 * it persists the token before sharing, and every other outcome closes the activity.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(SinaWeiboV2.this, mAccessToken);
				share(mAccessToken);
			} else {
				String code = values.getString("code");
				AppUtils.showToast(SinaWeiboV2.this, "授权失败,返回码["+code+"]");
				finishShare();
			}
		}

		@Override
		public void onCancel() {
			AppUtils.showToast(SinaWeiboV2.this, "分享失败，您已取消授权！");
			finishShare();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			AppUtils.showToast(SinaWeiboV2.this, "分享失败,授权异常：" + e.getMessage());
			finishShare();
		}
	}
	
	private void share(Oauth2AccessToken mAccessToken){
		mStatusesAPI = new StatusesAPI(mAccessToken);
		showProgressDialog();
		FriendshipsAPI friendshipApi = new FriendshipsAPI(mAccessToken);
		// Both callbacks are empty, so the follow result is ignored and never holds up or cancels
		// the post.
		friendshipApi.create(1719032712L, "中国电信爱音乐", new RequestListener() {
			@Override
			public void onComplete(String response) {}
			@Override
			public void onWeiboException(WeiboException e) {}
		});
		if(!TextUtils.isEmpty(filePath)){
			// Any value starting with "http", including "https", is treated as a remote image URL.
			if(filePath.startsWith("http")){
				mStatusesAPI.uploadUrlText(content, filePath, null, 
						lat, lon, mListener);
			}else{
				if(FileUtil.fileExists(filePath)){
					Bitmap btm = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
					mStatusesAPI.upload(content, btm, 
							lat, lon, mListener);
				}else{
					mStatusesAPI.update(content, 
							lat, lon, mListener);
				}
			}
		}else{
			mStatusesAPI.update(content, 
					lat, lon, mListener);
		}
	}
	
	/**
	 * A body starting with {"created_at" is read as the new status: success toast plus
	 * ShareManager.sendMessage("Weibo"). A {"statuses" body is parsed as a list, and any other
	 * body is shown raw. Every completion then closes the activity.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList statuses = StatusList.parse(response);
					if (statuses != null && statuses.total_number > 0) {
						AppUtils.showToast(SinaWeiboV2.this, 
								"获取微博信息流成功, 条数: " + statuses.statusList.size());
					}
				} else if (response.startsWith("{\"created_at\"")) {
					AppUtils.showToast(SinaWeiboV2.this, 
							"分享成功！");
					ShareManager.sendMessage("Weibo");
				} else {
					AppUtils.showToast(SinaWeiboV2.this, response);
				}
			}
			finishShare();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			// Error 21332 drops the stored token and re-runs authorization, reusing or creating
			// WeiboAuth and SsoHandler, and keeps the activity open. Other errors close it.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			if("21332".equals(info.error_code)){
				AppUtils.showToast(SinaWeiboV2.this, "授权已注销");
				AccessTokenKeeper.clear(SinaWeiboV2.this);
				if(mWeiboAuth == null){
					mWeiboAuth = new WeiboAuth(SinaWeiboV2.this, CONSUMER_KEY, REDIRECT_URL, SCOPE);
				}
				if(mSsoHandler == null){
					mSsoHandler = new SsoHandler(SinaWeiboV2.this, mWeiboAuth);
				}
				mSsoHandler.authorize(new AuthDialogListener());
			}else{
				// All three fields null means the message did not parse as an API error, so it is
				// reported as a network failure.
				if(info.error == null && info.error_code == null && info.request == null){
					AppUtils.showToast(SinaWeiboV2.this, "网络异常，无法分享");
				}else{
					AppUtils.showToast(SinaWeiboV2.this, "未知异常：" + info.toString());
				}
				finishShare();
			}
		}
	};
	
	/**
	 * Builds the dialog once. Since it is not cancelable, the key listener handles keys itself:
	 * any key ends the share, and returning true consumes the key.
	 */
	private void showProgressDialog() {
		if(progress == null){
			progress = new ProgressDialog(this);
			progress.setMessage("正在分享，请稍等！");
			progress.setIndeterminate(false);
			progress.setCancelable(false);
			progress.show();
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					finishShare();
					return true;
				}
			});
		}else if (!progress.isIndeterminate()) {
			progress.setMessage("正在分享，请稍等！");
			progress.show();
		}
	}
	
	private void finishShare(){
		// progress is set non-indeterminate on creation, so any existing dialog is dismissed
		// before the activity finishes.
		if(progress != null && !progress.isIndeterminate()){
			progress.dismiss();
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progress != null){
			progress.dismiss();
		}
		progress = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is null when a stored token was used, and then there is no pending SSO
		// result to deliver.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
