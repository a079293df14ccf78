/*
 * Signs in through the Weibo SDK. login reuses a stored access token when it is still valid, and
 * otherwise runs SSO authorization whose listener parses the returned token. A valid token is
 * saved and the users/show endpoint is called for its uid. mListener turns the profile into a
 * ZXUser with loginType 2, maps gender, keeps the previous phone, saves it and posts message 1 to
 * the handler from LoginActivity. The activity forwards onActivityResult to mSsoHandler, which is
 * only set on the authorization path.
 */
package com.fenberen.musicplayer.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.share.weibo.AccessTokenKeeper;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaLogin {
	
	private static final String API_BASE_URL = "https://api.weibo.com/2/users";
	protected static final String API_SERVER = "https://api.weibo.com/2";
	
	private static final int READ_USER = 0;
	private static final int READ_USER_BY_DOMAIN = 1;
	private static final int READ_USER_COUNT = 2;

	/**
	 * Maps request ids to endpoint URLs built from API_BASE_URL; showUserInfo looks up its URL
	 * here by id.
	 */
	private static final SparseArray<String> sAPIList = new SparseArray<String>();

	static {
		sAPIList.put(READ_USER, API_BASE_URL + "/show.json");
		sAPIList.put(READ_USER_BY_DOMAIN, API_BASE_URL + "/domain_show.json");
		sAPIList.put(READ_USER_COUNT, API_BASE_URL + "/counts.json");
	}
	WeiboAuth mWeiboAuth;
	Activity activity;
	public SsoHandler  mSsoHandler;
	Oauth2AccessToken mAccessToken;
	private Handler handler;
	private String revokeUrl = "https://api.weibo.com/oauth2/revokeoauth2";

	public void login(Activity activity,Handler handler) {		
		this.activity = activity;
		this.handler = handler;
		// 获取当前已保存过的 Token
	    mAccessToken = AccessTokenKeeper.readAccessToken(activity);
	    if (mAccessToken != null && mAccessToken.isSessionValid()) {
	    	login(mAccessToken);
	    } else {
	        // Requests these scopes.
	        mWeiboAuth = new WeiboAuth(activity , "YOUR_WEIBO_APP_KEY" , "http://www.sina.com/" , 
	                "statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        // Kept as a public field because authorization returns through
	        // LoginActivity.onActivityResult, which passes the result on here.
	        mSsoHandler = new SsoHandler(activity , mWeiboAuth);
	        mSsoHandler.authorize(new AuthDialogListener(activity));
	    }
	}
	
	public static void Loginout(Activity activity){
		// 清空AccessToken
        AccessTokenKeeper.clear(activity);
	}
	
	/**
	 * Writes the token back to storage even when it was just read from there. Long.parseLong
	 * throws NumberFormatException if the uid is not numeric.
	 */
	private void login(Oauth2AccessToken mAccessToken) {
		AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
		long uid = Long.parseLong(mAccessToken.getUid());
		// The profile request is started on a new thread; its result reaches the UI through the
		// handler message sent by mListener.
		new Thread() {
			@Override
			public void run() {
				showUserInfo(uid, mListener);
			}
		}.start();
	}
	
	class AuthDialogListener implements WeiboAuthListener {
	    private Activity activity;

	    public AuthDialogListener(Activity activity) {
	        this.activity = activity;
	    }
	    
	    //授权成功
	    @Override
	    public void onComplete(Bundle values) {
	    	
	    	// Builds the token from the bundle the SDK returned; if the session is invalid, the
	    	// bundle's code is shown in a toast.
	    	mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	        if (mAccessToken.isSessionValid()) {
	        	login(mAccessToken);
	        } else {
	            String code = values.getString("code");
	            String message = "授权失败,返回码[" + code + "]";
	            AppUtils.showToast(activity,message);
	        }
	    }
	 
	    @Override
	    public void onCancel() {
	    	AppUtils.showToast(activity, "登录失败，您已取消授权！");
	    }
	 
	    @Override
	    public void onWeiboException(WeiboException e) {
	        String message = "登录失败,授权异常："+ e.getMessage();
	        AppUtils.showToast(activity,message);
	    }
	}
	
	public RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(final String response) {
			if(!TextUtils.isEmpty(response)){
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				System.out.println(response);
				// A missing id gives 0, so the account would be saved as "0".
				Long uid = jsonObject.optLong("id", 0);
				String nickname = jsonObject.optString("screen_name", "");
				String photoUrl = jsonObject.optString("profile_image_url", "");
				String gender = jsonObject.optString("gender", "");
				
				ZXUser user = new ZXUser();
				user.setAccount(uid + "");
				user.setNickName(nickname);
				user.setLoginType(2);
				user.setUserPic(photoUrl);
				// "m" and "f" map to the male and female values that LoginUtil reads; anything
				// else, including a missing field, is stored as unknown.
				if("m".equals(gender)){
					user.setGender("男");
				}else if("f".equals(gender)){
					user.setGender("女");
				}else{
					user.setGender("未知");
				}
				if (ZXUserUtil.getLastUser() != null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
					user.setPhone(ZXUserUtil.getLastUser().getPhone());
				}
				ZXUserUtil.save(user);
				
				// Message 1 goes to LoginActivity.h, which registers the user and closes the
				// screen.
				handler.sendEmptyMessage(1);
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(TAG, e.getMessage());
			AppUtils.showToast(activity,"获取用户信息错误"+e.getMessage());
		}
	};
	/**
	 * Read only when a callback runs, after construction, so it does not matter that it is
	 * declared after mListener.
	 */
	String TAG = "SinaLogin";
	
	/**
	 * 显示当前登录用户的用户信息。
	 * 
	 * @param uid
	 *            需要查询的用户ID。
	 * @param listener
	 *            异步请求回调接口
	 */
	public void showUserInfo(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		// The uid is taken from the token, so the profile fetched is the signed-in user's own.
		params.put("uid", uid);
		requestAsync(sAPIList.get(READ_USER), params, "GET", listener);
	}

	/**
	 * 异步请求接口。
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            请求参数
	 * @param httpMethod
	 *            HTTP 请求方法
	 * @param listener
	 *            异步请求回调接口
	 */
	protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// mAccessToken must already be set, which login does before calling showUserInfo;
		// otherwise the request is dropped with only a log line.
		if (mAccessToken == null 
				|| TextUtils.isEmpty(url) 
				|| params == null
				|| TextUtils.isEmpty(httpMethod)
				|| listener == null) {
			LogUtil.e("SinaLogin" , "Argument error!");
			return;
		}
		// Adds the token to the caller's params object before sending.
		params.put("access_token", mAccessToken.getToken());
		AsyncWeiboRunner.requestAsync(url, params, httpMethod, listener);
	}

}
