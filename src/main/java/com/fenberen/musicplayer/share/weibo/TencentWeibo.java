/*
 * Posts a status to Tencent Weibo, optionally with an image, and closes once the post returns.
 * shareWeibo passes the text and image through a Bundle, and onCreate calls publicMessage. With no
 * stored ACCESS_TOKEN, auth registers an SSO listener whose success saves the token and re-enters
 * publicMessage. Its failure paths open the Authorize web page, whose result reaches
 * onActivityResult. With a token it checks or adds a follow and then posts, with onResult (this
 * class as HttpCallback) reporting the outcome. While authorization is underway, onResume watches
 * the top task to close the page when the user leaves the login screens.
 */
package com.fenberen.musicplayer.share.weibo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.telmerex.imusic.utils.AppUtils;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博分享
 */
public class TencentWeibo extends Activity implements HttpCallback {

	private String accessToken;
	private WeiboAPI weiboAPI; // 微博API接口
	private Bitmap mBitmap = null; // 待发微博图片
	public static final String WEIBO = "weibo";
	public static final String CONTENT = "content";
	public static final String FILE = "file";
	/**
	 * Replaced by its URL-encoded form in publicMessage before posting.
	 */
	String content = "";
	String filePath = "";

	public static void shareWeibo(Context context, String content,
			String musicPic) {
		if (context != null) {
			Intent intent = new Intent(context, TencentWeibo.class);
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
		content = bundle.getString(CONTENT);
		filePath = bundle.getString(FILE);
		// Runs before any content view is set, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		publicMessage();
	}

	/**
	 * Sets isAhthed first so onDestroy unregisters the callback and onResume starts watching the
	 * login screens. All three failure callbacks fall back to the Authorize activity under
	 * REQUEST_CODE.
	 */
	private void auth(long appid, String app_secket) {
		Context context = getApplicationContext();
		// 注册https回调
		isAhthed = true;
		AuthHelper.register(TencentWeibo.this, appid, app_secket,
				new OnAuthListener() {
					// 如果手机没有安装腾讯微博,会引导到无线网页授权
					@Override
					public void onWeiBoNotInstalled() {
						Intent intent = new Intent(TencentWeibo.this,
								Authorize.class);
						startActivityForResult(intent, Authorize.REQUEST_CODE);
					}

					// 手机腾讯微博版本不支持授权,引导到无线网页授权
					@Override
					public void onWeiboVersionMisMatch() {
						Intent intent = new Intent(TencentWeibo.this,
								Authorize.class);
						startActivityForResult(intent, Authorize.REQUEST_CODE);
					}

					// 授权失败,引导到无线网页授权
					@Override
					public void onAuthFail(int result, String err) {
						AppUtils.showToast(TencentWeibo.this, "授权失败!");

						Intent intent = new Intent(TencentWeibo.this,
								Authorize.class);
						startActivityForResult(intent, Authorize.REQUEST_CODE);
					}

					// 授权成功
					// 授权成功后accessToken,openID会返回
					@Override
					public void onAuthPassed(String name, WeiboToken token) {
						// Saved under the keys publicMessage reads back. REFRESH_TOKEN is stored
						// blank, and AUTHORIZETIME is in seconds: 12345678 ms becomes "12345".
						Util.saveSharePersistent(context, "ACCESS_TOKEN",
								token.accessToken);
						Util.saveSharePersistent(context, "EXPIRES_IN",
								String.valueOf(token.expiresIn));
						Util.saveSharePersistent(context, "OPEN_ID",
								token.openID);
						Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
						Util.saveSharePersistent(context, "CLIENT_ID",
								Util.getConfig().getProperty("APP_KEY"));
						Util.saveSharePersistent(context, "AUTHORIZETIME", ""
								+ System.currentTimeMillis() / 1000L);

						// Re-entering publicMessage now finds the saved token and goes on to post.
						publicMessage();
					}
				});
		// Starts SSO, and the outcome arrives through the listener registered above.
		AuthHelper.auth(this, "");
	}

	private void publicMessage() {

		accessToken = Util.getSharePersistent(getApplicationContext(),
				"ACCESS_TOKEN");// 取得存储的accessToken值
		// A null or empty token triggers authorization. APP_KEY must be numeric, since
		// Long.parseLong throws on anything else.
		if (accessToken == null || "".equals(accessToken)) {
			auth(Long.parseLong((Util.getConfig().getProperty("APP_KEY"))),
					Util.getConfig().getProperty("APP_KEY_SEC"));
		} else {
			AccountModel AccessToken = new AccountModel(accessToken);// 取得存储的accesstoken
			weiboAPI = new WeiboAPI(AccessToken);
			// 加好友
			final FriendAPI friendApi = new FriendAPI(AccessToken);
			// Reads the boolean data.im118100 from the reply and calls addFriend only when it is
			// false. Any other failure is ignored, and the post below goes ahead without waiting.
			friendApi.friendCheck(this, "json", "im118100", "", 1,
					new HttpCallback() {
						@Override
						public void onResult(Object object) {
							ModelResult model = (ModelResult) object;
							if (model.isSuccess()) {
								JSONObject json = null;
								try {
									json = new JSONObject(model.getObj()
											.toString());
									JSONObject obj = json
											.getJSONObject("data");

									boolean isFriend = obj
											.getBoolean("im118100");
									if (!isFriend) {
										friendApi.addFriend(
												getApplicationContext(), "json",
												"im118100", null,
												new HttpCallback() {
											@Override
											public void onResult(
													Object object) {

											}
										}, null, 4);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, null, 4);
			showProgressDialog();
			double lat = 0.0;
			double lon = 0.0;

			// The text is sent form-encoded, so "a b&c" becomes "a+b%26c".
			content = URLEncoder.encode(content);
			// Same three-way choice as the Sina path: http URL, existing local file decoded to a
			// Bitmap, otherwise text only, always at location 0.0, 0.0.
			if (!TextUtils.isEmpty(filePath)) {
				if (filePath.startsWith("http")) {
					weiboAPI
							.addPicUrl(TencentWeibo.this, content, "json", lon,
									lat, filePath, 0, 0, this, null, 4);
				} else {
					if (new File(filePath).exists()) {
						Bitmap btm = BitmapFactory.decodeFile(filePath);
						weiboAPI.addPic(TencentWeibo.this, content, "json",
								lon, lat, btm, 0, 0, this, null,
								4);
					} else {
						weiboAPI.addWeibo(TencentWeibo.this, content, "json",
								lon, lat, 0, 0, this, null,
								4);
					}
				}
			} else {
				weiboAPI.addWeibo(TencentWeibo.this, content, "json", lon, lat,
						0, 0, this, null, 4);
			}
		}
	}

	private ProgressDialog progress = null;

	/**
	 * Created once; since the dialog is not cancelable, any key ends the share through the
	 * listener, which consumes the key.
	 */
	private void showProgressDialog() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("正在分享，请稍等！");
			progress.setIndeterminate(false);
			progress.setCancelable(false);
			progress.show();
			progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
		if(progress != null && !progress.isIndeterminate()){
			progress.dismiss();
		}
		finish();
	}

	/**
	 * Set only in auth; gates the unregister in onDestroy and the task watching in onResume.
	 */
	private boolean isAhthed = false; // 是否授权

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null) {
			progress.dismiss();
		}
		progress = null;
		if (isAhthed) {
			AuthHelper.unregister(this); // 解除注册https回调
		}
	}

	/**
	 * Returns the last fix from the network provider, which is null when none is known.
	 */
	private Location getLocation() {
		// 得到LocationManager对象；
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 得到Location对象
		Location mLocation = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return mLocation;
	}

	@Override
	public void onResult(Object object) {
		// Only a ModelResult is reported, but any result still closes the activity.
		if (object instanceof ModelResult) {
			ModelResult modelResult = (ModelResult) object;
			if (modelResult.isSuccess()) {
				AppUtils.showToast(this, "分享成功！");
				ShareManager.sendMessage("QQWeibo");
			} else {
				AppUtils.showToast(this, "分享失败！");
				Log.d("imusicv5",
						"tencent weibo error:"
								+ modelResult.getError_message());
			}
		}
		finishShare();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is -1 when the extra is absent. Only AUTH_SUCCESS resumes posting; every
		// other value shows a toast where one is known and closes.
		int returnData = data.getIntExtra(Authorize.AUTH_RESULT, -1);
		if (returnData == Authorize.AUTH_SUCCESS) {
			publicMessage();
		} else {
			if (returnData == Authorize.AUTH_FAIL) {
				AppUtils.showToast(this, "授权失败！");
			} else if (returnData == Authorize.AUTH_CANCEL) {
				AppUtils.showToast(this, "取消授权！");
			}
			finish();
		}
	}

	private int i = 0;

	@Override
	protected void onResume() {
		// Looks at the top task with getRunningTasks(1). A Tencent login screen on top closes this
		// page at once.
		if (isAhthed) {
			ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);

			String topActivity = info.topActivity.getClassName();
			if (topActivity
					.contains("com.tencent.WBlog.activity.LoginActivity")) {
				finish();
			}

			if (topActivity
					.contains("com.tencent.WBlog.intentproxy.TencentSSOAuthIntent")) {
				// Counts returns from the SSO proxy: the first sets i to 1 and closes nothing. On
				// the second, i is 2, and if no dialog exists 500 ms later (posting never began),
				// the page closes.
				i++; // 第二次从授权窗口返回且尚未开始分享时关闭页面
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (i == 2 && progress == null) {
							finish();
						}
					}
				}, 500);
			}
		}
		// Called after the checks, so a finish() requested above is already queued.
		super.onResume();
	}
}
