/*
 * Handles account login and account switching through the Authorizer SDK. Each public call runs
 * the SDK request on an AsyncTask background thread and handles the outcome on the UI thread. On
 * success it hands the returned access token to a plain thread, which builds a QueryUserInfoParam
 * and calls qrUserInfo. The Authorizer is set up once per instance with the app credentials held
 * in UdbConnectionUtil, and failures are only reported as toasts.
 */
package com.telmerex.cn21.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.com.chinatelecom.account.exception.TelecomAccountException;
import cn.com.chinatelecom.account.lib.apk.AuthResult;
import cn.com.chinatelecom.account.lib.apk.QueryUserInfoParam;
import cn.com.chinatelecom.account.lib.ct.Authorizer;

import com.fenberen.musicplayer.util.DialogManager;

public class SurfingLogin {
	
	 /**
	  * Bound to the looper of the thread that constructs this object. Message 1 opens a progress
	  * dialog and stores its handle in dialog, and message 2 closes that same handle, so 2 only
	  * has something to close after 1.
	  */
	 Handler UIhandler = new Handler(Looper.myLooper()) {
		 
	        @Override
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
				case 1:
					dialog = com.fenberen.musicplayer.util.DialogManager.showProgressDialog(context, "请稍后...", null);
					break;
				case 2:
					com.fenberen.musicplayer.util.DialogManager.closeDialog(dialog);
					break;

				default:
					break;
				} 
	            super.handleMessage(msg);
	        }
	    };
	
	private Authorizer auth;
	private Context context;
	private String dialog;
	
	public SurfingLogin(Context context) {
		this.context = context;
		// init runs before getInstance so the instance it returns is configured with the app id
		// and secret used later for the user-info queries.
		Authorizer.init(context, UdbConnectionUtil.appID, UdbConnectionUtil.appSecret);
		auth = Authorizer.getInstance(context); 
	}
	
	public void requestESurfingLogin(int loginType, int cTPassType, int screenChoise){
		new AsyncTask() {
			protected Object doInBackground(Object... params) {
				// Runs off the UI thread because the SDK call blocks. The three int arguments are
				// passed through unchanged.
				AuthResult result = auth.eSurfingLogin(loginType, cTPassType, screenChoise);
				return result;
			}
			
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					if(result instanceof TelecomAccountException){
						TelecomAccountException taException = (TelecomAccountException)result;						
						Toast.makeText(context, "天翼帐号接口错误，请检查天翼帐号和系统的配置！", Toast.LENGTH_LONG).show();
					}else {
					 AuthResult authResult = (AuthResult)result;
					 final String accessToken = authResult.accessToken;
						// A result of 0 means success; any other code shows the SDK's
						// errorDescription instead.
						if (authResult.result == 0) {
							// qrUserInfo is a network call, so it runs on its own thread rather
							// than in onPostExecute, which is on the UI thread. Its return value
							// is not used here.
							new Thread(){
								@Override
								public void run() {
									QueryUserInfoParam queryUserInfoParam = new QueryUserInfoParam(accessToken,
											UdbConnectionUtil.appID,
											UdbConnectionUtil.appSecret,
											UdbConnectionUtil.getIpAddress(), null);
									auth.qrUserInfo(queryUserInfoParam);
								}
							}.start();
						} else {
							Toast.makeText(context, authResult.errorDescription, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(context, "authResult is null", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	public void switchAccount(){
		new AsyncTask() {
			
			
			protected Object doInBackground(Object... params) {
				// Requests an account switch with the fixed mode 1; the outcome reaches
				// onPostExecute on the UI thread.
				return auth.eSurfingSwitch(1);
			}

			protected void onPostExecute(final Object execResult) {
				// The exception check comes before the cast, because casting an exception object
				// to AuthResult would throw ClassCastException.
				if(execResult instanceof TelecomAccountException){
						TelecomAccountException taException = (TelecomAccountException)execResult;						
						Toast.makeText(context, "天翼帐号接口错误，请检查天翼帐号和系统的配置！", Toast.LENGTH_LONG).show();
						return;
				}
				AuthResult switchResult = (AuthResult) execResult;
				if (switchResult != null) {
					// A result of 0 carries a usable accessToken; other codes only show
					// errorDescription in a long toast.
					if(switchResult.result == 0){
						final String accessToken = switchResult.accessToken;
						new Thread(){
							@Override
							public void run() {
								QueryUserInfoParam  queryUserInfoParam = new QueryUserInfoParam ( accessToken,
										UdbConnectionUtil.appID,
										UdbConnectionUtil.appSecret,
										UdbConnectionUtil.getIpAddress(), null);
								
								auth.qrUserInfo(queryUserInfoParam);
							};
						}.start();
					}else{
						Toast.makeText(context, switchResult.errorDescription, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "返回为null", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
