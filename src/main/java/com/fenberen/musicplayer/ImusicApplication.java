/*
 * Sets up process-wide services when the app starts, keeps the single Application instance for
 * static access, and tracks the signed-in user and that user's subscriptions. onCreate starts
 * analytics, image loading, preferences and the database settings, and registers receivers for the
 * notification-bar playback buttons and for device shutdown. Login starts in bindZXAuthService. If
 * the external auth service binds, onServiceConnected can read its token and user JSON into a
 * ZXUser through onZTESercice. Otherwise initTask falls back to the saved user and the phone's
 * IMSI. Once a phone number is known, isScbUser, isHQUser and isDXHQUser query remote endpoints
 * through the shared InterfaceController and write flags back into the saved ZXUser.
 */
package com.fenberen.musicplayer;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telmerex.globalLibrary.database.DatabaseHelper;
import com.telmerex.imusic.controller.app.ImagePipelineConfigFactory;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.remotecontrolclient.RemoteControlHelper;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ServiceManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetConfig;
import com.telmerex.net.RequestManager;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.NetInfoSharePrefer;
import com.telmerex.pay.AbsPay;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.intertface.InterfaceController;
import com.fenberen.musicplayer.lockScreen.LockService;
import com.fenberen.musicplayer.login.LoginUtil;
import com.fenberen.musicplayer.model.UrlModel;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.my.HomeCommontService;
import com.fenberen.musicplayer.ui.my.MyFragment;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.FavoriteUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zx.AuthComp.IMyService;

/**
 * getInstence and getInstance both return the instance assigned in onCreate, so both return null
 * until onCreate has run.
 */
public class ImusicApplication extends Application {
	/**
	 * These four action strings are used both in the IntentFilter built in onCreate and in
	 * statuBarReceiver, which picks the control by comparing the action. They are mutable statics,
	 * so a new value only takes effect if it is set before onCreate registers the filter.
	 */
	public static String StatuBarRemove = "statu_bar_remove_zxplayer";
	public static String StatuBarNext = "statu_bar_next_zxingplayer";
	public static String StatuBarPrev = "statu_bar_pre_zxingplayer";
	public static String StatuBarPlayState = "statu_bar_play_state_zxingplayer";

	public static final String LAUNCH_FOR_NORMAL = "normal"; // 默认显示方式
	public static final String LAUNCH_FOR_WX_SHARE_SELECT = "wx_share_select"; // 微信分享列表选择显示
	public static final String appKey = "YOUR_COUNTLY_APP_KEY";

	public String getLaunchFor() {
		return launchFor;
	}

	public void setLaunchFor(String launchFor) {
		this.launchFor = launchFor;
	}

	/**
	 * Starts as LAUNCH_FOR_NORMAL and changes only through setLaunchFor.
	 */
	private String launchFor = LAUNCH_FOR_NORMAL; // 显示方式
	private SharedPreferences mSharedPreferences;
	private InterfaceController controller;

	private static ImusicApplication instance;

	public static ImusicApplication getInstence() {
		return instance;
	}

	/**
	 * Initialises the request queue and the image cache with the application context. onCreate
	 * calls it only when this version's IS_SHOW_ADV preference is true.
	 */
	public void initRequestQueue$ImageCache() {
		RequestManager.init(getApplicationContext());
		ImageCacheManager.getInstance().init(getApplicationContext());
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so the getInstence() call passed to Countly on the next
		// line already returns this object.
		instance = this;

		Countly.sharedInstance().init(getInstence(), serverURL, appKey);
		// The screens' SimpleDraweeViews and image pipeline calls need Fresco set up first.
		Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(this));

		// Created here because every network method below, starting with getUserPhoneNumTask,
		// calls a method on this controller.
		controller = new InterfaceController();
		// init SharePerlences....
		mSharedPreferences = getSharedPreferences(Constants.STORE_NAME, Context.MODE_PRIVATE);

		// The database settings are set before anything that opens the database. Only classes
		// matching the com.telmerex filter are mapped, and tables are not auto-created.
		DatabaseHelper.setDatabaseConfig("DB_NAME", "zxmusic.db");
		// These values are set before any code in this class opens the database, so the helper
		// sees them when it first builds its tables.
		DatabaseHelper.setDatabaseConfig("DB_VERSION", 1);
		DatabaseHelper.setDatabaseConfig("DB_FILTER", "com\\.gwsoft\\..*");
		DatabaseHelper.setDatabaseConfig("AUTOCREATE", false);

		// One filter covers all four notification actions, so a single receiver handles every
		// notification button and tells them apart by action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(StatuBarNext);
		filter.addAction(StatuBarPrev);
		filter.addAction(StatuBarPlayState);
		filter.addAction(StatuBarRemove);
		registerReceiver(statuBarReceiver, filter);
		// This receiver is the one unregistered in onTerminate.
		registerReceiver(shutDownReceiver,new IntentFilter(Intent.ACTION_SHUTDOWN));
		try {
			// The key joins the version name with "IS_SHOW_ADV", so the flag is stored per app
			// version. For example, version "2.1" gives "2.1IS_SHOW_ADV". A null version name
			// gives "nullIS_SHOW_ADV" through string concatenation. Errors here are caught so
			// startup continues.
			boolean isShowAdv = SharedPreferencesUtil.getBoolean(getVersionName()+"IS_SHOW_ADV", false);
			if(isShowAdv){
				initRequestQueue$ImageCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The lock-screen service starts only when the user's lock-screen setting is checked.
		if (SettingManager.getInstance().getLockScreenCheck(this)) {

			startService(new Intent(this, LockService.class));
		}
	}
	/**
	 * isDoNetWork records whether the network was up at the last bind attempt, and
	 * checkNetConnectWork binds again while it is false. isDoBindTask turns true once an
	 * auth-service user has been saved, and checkNetConnectWork repeats the fetch while it is
	 * false and a binder is present.
	 */
	boolean isDoNetWork;
	boolean isDoBindTask;
	/**
	 * 绑定智学认证服务
	 */
	public void bindZXAuthService(){
		// The intent names both the action and the package, which makes it explicit, as Android
		// 5.0 and later require for bindService.
		Intent serviceIntent = new Intent("org.zx.AuthComp.IMyService");
		serviceIntent.setPackage("org.zx.AuthComp");
		boolean isOk = false;
		// Network state is recorded before binding, so a later checkNetConnectWork knows whether
		// to bind again.
		if(!NetworkUtil.isNetworkConnectivity(this)){
			isDoNetWork = false;
		}else{
			isDoNetWork = true;
		}

		try {
			// bindService returns false when no matching service exists, and a thrown exception
			// leaves isOk false. Both cases fall back to initTask so the user is still resolved.
			isOk = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!isOk){
			initTask();
		}
	}

	/**
	 * 解绑智学认证服务
	 */
	public void unBindZXAuthService(){
		// myService is cleared first so getMyService and the other callers stop using the old
		// binder.
		myService = null;
		unbindService(serviceConnection);
	}

	/**
	 * onServiceDisconnected does nothing, so myService keeps the last proxy after a disconnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			myService = IMyService.Stub.asInterface(service);
			// The user is fetched only when this version's IS_SHOW_ADV flag is true. With no
			// network, isDoBindTask is set false so that checkNetConnectWork can try the fetch
			// again later.
			boolean isShowAdv = SharedPreferencesUtil.getBoolean(getVersionName()+"IS_SHOW_ADV", false);
			if(isShowAdv){
				if(NetworkUtil.isNetworkConnectivity(ImusicApplication.getInstance())){
					onZTESercice();
				}else{
					isDoBindTask = false;
				}

			}
		}
	};
	/**
	 * This is the AIDL proxy. It is null until onServiceConnected runs and again after
	 * unBindZXAuthService.
	 */
	public IMyService myService = null;
	private String token;
	/**
	 * 获取智学认证服务
	 */
	public IMyService getMyService(){
		return myService;
	}

	/**
	 * isInitTask makes initTask run at most once. A successful auth-service login also sets it, so
	 * the IMSI fallback is then skipped.
	 */
	private boolean isInitTask = false;
	/**
	 * The method reads the token and then the user JSON. Only a non-null token together with a
	 * parsable user counts as success, and that marks the init and bind tasks done. A null token,
	 * null user, RemoteException, or null myService (its NullPointerException is caught) leaves
	 * isUpdate false, so the finally block calls zxAuthLoginFail.
	 */
	public void onZTESercice( ) {
		boolean isUpdate = false;
		try {
			 token = myService.getToken();
			if (token != null) {
				String json = myService.getUser();
				ZXUser zxUser = parseZXAuthInfoToZXUser(json);
				if (zxUser != null) {
					updateZXUserInfo(zxUser);
					isUpdate = true;
					isInitTask = true;
					isDoBindTask = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!isUpdate)
				zxAuthLoginFail();
		}
	}
	/**
	 * 全网注册
	 */
	public void registZTEUser(){
		boolean isUpdate = false;
		try {
			if(myService == null){
				return;
			}
			 token = myService.getToken();
			if (token != null) {
				String json = myService.getUser();
				ZXUser zxUser = parseZXAuthInfoToZXUser(json);
				if (zxUser != null) {
					updateZXUserInfo(zxUser);
					isUpdate = true;
					isInitTask = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!isUpdate)
				zxAuthLoginFail();
		}
	}


	/**
	 * Returns the avatar from the auth service, or null when the service is not bound or the call
	 * throws.
	 */
	public Bitmap getZXAuthUserImage(){
		try {
			if (myService != null ) {
				Bitmap bitmap = myService.getUserImage();
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/*
	* 刷新我的界面的用户信息
	* */
	private void updateZXUserInfo(ZXUser zxUser){
		boolean isUpdate = false;
		System.out.println("updateZXUserInfo");
		ZXUser lastUser = ZXUserUtil.getLastUser();
		if(lastUser == null || lastUser.getAccount() == null){
			//刷新到登陆成功的用户
			isUpdate = true;
		}else if(lastUser.getLoginType() != zxUser.getLoginType() || lastUser.getLoginType() != 4){
			// 上次不是智学登陆，不做处理
			return;
		}else{
			//智学登陆  与上次智学登陆用户不同
			if(lastUser.getUserId() == null || !lastUser.getUserId().equals(zxUser.getUserId())){
				isUpdate = true;
			}else{
				//同一个智学用户
				String phone1 = lastUser.getPhone();
				String phone2 = zxUser.getPhone();
				if(phone1 == null && phone2 == null){

				}else if(phone1 != null && phone2 != null && phone1.equals(phone2)){

				}else{
					if(!TextUtils.isEmpty(phone1)){
						AppUtils.showToast(instance, "账号更换手机号后,原业务只关联原手机号,请知悉！");
					}
					isUpdate = true;
				}
				//同一个智学用户
				String nickName1 = lastUser.getNickName();
				String nickName2 = zxUser.getNickName();
				if(nickName1 == null && nickName2 == null){

				}else if(nickName1 != null && nickName2 != null && nickName1.equals(nickName2)){

				}else{
					isUpdate = true;
				}
			}
		}
		// On update, the new phone becomes the current number, the user is saved and a
		// registration is sent. Otherwise MyFragment's handler, if it exists, gets message 46.
		if(isUpdate){
			Log.i("ImusicApplication", "updateZXUserInfo >>>> " + isUpdate);
			curruntUserPhoneNum = zxUser.getPhone();
			ZXUserUtil.save(zxUser);
			LoginUtil.UserRegister("2", curruntUserPhoneNum);
		}else{
			if(MyFragment.MyMainHander !=null){
				MyFragment.MyMainHander.sendEmptyMessage(46);
			}
			Log.i("ImusicApplication", "updateZXUserInfo >>>> " + isUpdate);
		}
	}

	/*
	*  把智学传过来的库转成 ZXUser
	* */
	private ZXUser parseZXAuthInfoToZXUser(String json){
		if(json == null || json.length() == 0){
			return null;
		}
		JSONObject jbj = null;
		try {
			jbj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jbj == null){
			return null;
		}
		ZXUser zxUser = null;
		String uid = jbj.optString("uid");
		String username = jbj.optString("username");
		String mobile = jbj.optString("mobile");
		String nickName = jbj.optString("nickname");
		if(!TextUtils.isEmpty(uid)){
			zxUser = new ZXUser();
			zxUser.setAccount(uid);
			zxUser.setUserId(uid);
			if(!TextUtils.isEmpty(nickName)){
				zxUser.setNickName(nickName);
			}else if(!TextUtils.isEmpty(username)){
				zxUser.setNickName(username);
			}else{
				zxUser.setNickName("匿名");
			}

			zxUser.setPhone(mobile);
			zxUser.setLoginType(4);
		}
		return zxUser;
	}
	/**
	 * 智学认证登陆失败
	 * 进行登出
	 */
	private void zxAuthLoginFail(){
		try {
			if(myService==null||myService.getToken()==null||myService.getUser()==null){
				if(ZXUserUtil.getLastUser()!=null&&ZXUserUtil.getLastUser().getLoginType()==4){
					ZXUserUtil.loginOut(instance);
					HomeCommontService.getInstance(instance).syncExecute();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			if(ZXUserUtil.getLastUser()!=null&&ZXUserUtil.getLastUser().getLoginType()==4){
				ZXUserUtil.loginOut(instance);
				HomeCommontService.getInstance(instance).syncExecute();
			}
		}
		initTask();
	}

	/**
	 * This is the fallback when there is no auth-service user. With a saved account: no IMSI logs
	 * out; an IMSI different from the saved one logs out and looks up the phone number by IMSI;
	 * otherwise the account is used as the phone number for the subscription checks and
	 * registration. Without an account: an IMSI that matches, or no saved IMSI, triggers the
	 * lookup; a different IMSI logs out first; no IMSI logs out.
	 */
	public void initTask(){
		System.out.println("initTask");
		if(!isInitTask){
			ZXUser user = ZXUserUtil.getLastUser();
			System.out.println("Account:"+user.getAccount());
			if (user != null && user.getAccount()!=null) {

				// Only a null IMSI logs out here. An empty IMSI fails the isEmpty test in the next
				// branch and falls through to the else branch, where it is treated like a match.
				if (PhoneUtil.getInstance(this).getIMSI() == null) {
					ZXUserUtil.loginOut(this);
				} else if (!TextUtils.isEmpty(PhoneUtil.getInstance(this).getIMSI())
						&& !TextUtils.isEmpty(ZXUserUtil.getLastUser().getImsi())
						&& !PhoneUtil.getInstance(this).getIMSI().equals(ZXUserUtil.getLastUser().getImsi())) {
					ZXUserUtil.loginOut(this);
					getUserPhoneNumTask();
				} else {
					curruntUserPhoneNum = user.getAccount();
					isScbUser(curruntUserPhoneNum);
					isHQUser(curruntUserPhoneNum);
					FavoriteUtil.refreshFavoriteList();
					LoginUtil.UserRegister("2", curruntUserPhoneNum);
				}
			} else {
				if (!TextUtils.isEmpty(PhoneUtil.getInstance(this).getIMSI())) {
					if (TextUtils.isEmpty(ZXUserUtil.getLastUser().getImsi())
							|| PhoneUtil.getInstance(this).getIMSI().equals(ZXUserUtil.getLastUser().getImsi())) {
						getUserPhoneNumTask();
					} else {
						ZXUserUtil.loginOut(this);
						getUserPhoneNumTask();
					}
				} else {
					ZXUserUtil.loginOut(this);
				}
			}
			// Set after any branch, so a failed phone lookup is not retried through initTask.
			isInitTask = true;
		}
	}

	/**
	 * Asks the server for the phone number tied to this device's IMSI. When the response has a
	 * mobile value that is neither null nor empty, that number is stored in the last user along
	 * with the current IMSI, and the same subscription checks and registration as in initTask
	 * follow.
	 */
	private void getUserPhoneNumTask() {
		// 获取当前登录的手机号
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("imsi", PhoneUtil.getInstance(this).getIMSI());

		controller.GetUserPhoneNum(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int nResponseID, int nQueryID,
					String content) {
				try {
					JSONObject obj = new JSONObject(content);
					if (!obj.isNull("mobile") && !"".equals(obj.optString("mobile"))) {
						curruntUserPhoneNum = obj.optString("mobile");
						ZXUser user = ZXUserUtil.getLastUser();
						user.setPhone(curruntUserPhoneNum);
						user.setImsi(PhoneUtil.getInstance(getInstance()).getIMSI());
						// Account handling: a non-empty account is replaced by the phone number, a
						// null account is set to it, and an empty "" account is left as "".
						if (user.getAccount() != null && !user.getAccount().equals("")) {
							user.setAccount(curruntUserPhoneNum);
						} else if (user.getAccount()==null){
							user.setAccount(curruntUserPhoneNum);
						}
						ZXUserUtil.save(user);
						isScbUser(curruntUserPhoneNum);
						isHQUser(curruntUserPhoneNum);
						FavoriteUtil.refreshFavoriteList();
						LoginUtil.UserRegister("2", curruntUserPhoneNum);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// A failed request is dropped with no retry, so the phone number stays unknown until
			// initTask or another caller runs again.
			@Override
			public void onException(int nResponseID, Exception error) {

			}
		});
	}

	/**
	 * 订购包月产品
	 */
	public void orderProduct(final Context context, String num,
			String productID) {

		// "column" and "backOrder" are fixed values for this monthly-product order. The user is
		// marked HQ and the toast shown only when the query id is 200 and JsonParser reports
		// success.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", num);
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("productId", productID);
		params.put("column", "zx");
		params.put("backOrder", "0");

		controller.orderProduct(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int nResponseID, int nQueryID,
					String content) {
				try {
					if (nQueryID == 200) {
						if (JsonParser.isSuccessResult(content)) {
							ZXUser user = ZXUserUtil.getLastUser();
							user.setHQuser(true);
							ZXUserUtil.save(user);
							AppUtils.showToast(context, "订购成功，请留意稍后短信！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int nResponseID, Exception error) {
			}
		});
	}

	/**
	 * 电信渠道包月产品用户查询
	 */
	public void isDXHQUser(final String num, final boolean isFromAlipay) {
		System.out.println("isDXHQUser");
		// Runs only for a saved user whose spid is "001"; other users get no request.
		if ("001".equals(ZXUserUtil.getLastUser().getSpid())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", num);
			params.put("portal", Constants.PORTAL);
			params.put("channelId", Constants.CHANNELID);

			controller.GetProductState(params, new OnHttpPostListener() {

				@Override
				public void onHttpRespondContent(int nResponseID, int nQueryID, String content) {
					try {
						if (nQueryID == 200) {
							if (JsonParser.isSuccessResult(content)) {
								JSONObject obj = new JSONObject(content);
								ZXUser user = ZXUserUtil.getLastUser();
								boolean isFreeFlowUser = false;
								try {
									// A non-empty hqInfoList marks an HQ user. Type 1 is set only
									// when the call did not come from the Alipay path, so type 2
									// set by isHQUser is kept. Each list has its own try block, so
									// a failure reading one does not skip the other.
									JSONArray array = obj.optJSONArray("hqInfoList");
									if (array != null && array.length() > 0) {
										user.setHQuser(true);
										if (!isFromAlipay) {
											user.setHQUserType(1);// 1.是电信VIP，2. 支付宝VIP
										}
										System.out.println(">>>>>>>>>>>>>>isHQuser");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									JSONArray array = obj.optJSONArray("freeFlowInfoList");
									if (array != null && array.length() > 0) {
										// 设置为免流量用户
										user.setFreeLowUser(true);
										isFreeFlowUser = true;
										System.out.println(">>>>>>>>>>>>>>isFreeFlowUser");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// The static play flag is overwritten on every successful
								// response, including with false when freeFlowInfoList is empty.
								PlayUtil.isFreeFlowUser = isFreeFlowUser;
								ZXUserUtil.save(user);
								// The "freeflowtips"/"showtpis1" config flag makes this toast
								// appear once. It is set true right after the first toast.
								boolean hasShowtoast1 = SharedPreferencesUtil.getBooleanConfig(
										ImusicApplication.getInstance(), "freeflowtips", "showtpis1", false);
								if (!hasShowtoast1) {
									if (!isFreeFlowUser) {
										AppUtils.showToast(ImusicApplication.getInstance(),"流量扣费，请使用免流量包。");
									}else{
										AppUtils.showToast(ImusicApplication.getInstance(),"您正在使用免流量服务。");
									}
									SharedPreferencesUtil.setConfig(ImusicApplication.getInstance(), "freeflowtips", "showtpis1", true);
								}
								// Each registered callback gets an empty Intent and 0, so screens
								// waiting on payment state reload once the new flags are saved.
								if (HomeMainAcitivity.paySongReLoadCallBacks != null) {
									for (HomeMainAcitivity.PaySongReLoad callBack : HomeMainAcitivity.paySongReLoadCallBacks) {
										callBack.CallBack(new Intent(), 0);
									}
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onException(int nResponseID, Exception error) {
					error.printStackTrace();
				}
			});
		}

	}

	/**
	 * 全网包月产品用户查询
	 */
	public void isHQUser(final String num) {
		System.out.println("isHQUser");
		// The whole check is skipped when EventHelper.isRubbish returns true for the "is_hq_check"
		// key with 600.
		if(EventHelper.isRubbish(this,"is_hq_check",600)){
			return;
		}
		// The no-argument Handler binds to the calling thread's Looper, so isHQUser must run on a
		// thread that has one. Message 0 clears HQ and then checks the telecom channel with
		// isFromAlipay false. Message 1 sets HQ with type 2, calls isDXHQUser with true so that
		// type is kept, and notifies the reload callbacks. -1 and 2 change nothing.
		isHQProductUser(num, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ZXUser user = ZXUserUtil.getLastUser();
				switch (msg.what) {
				case -1:
					break;
				case 0:
					user.setHQuser(false);
					ZXUserUtil.save(user);
					isDXHQUser(num, false);
					break;
				case 1:
					user.setHQuser(true);
					user.setHQUserType(2);// 1.是电信VIP，2. 支付宝VIP
					ZXUserUtil.save(user);
					isDXHQUser(num, true);
					if (HomeMainAcitivity.paySongReLoadCallBacks != null) {
						System.out.println("callPay2");
						for (HomeMainAcitivity.PaySongReLoad callBack : HomeMainAcitivity.paySongReLoadCallBacks) {
							callBack.CallBack(new Intent(), 0);
						}
					}
					
					break;
				case 2:
					break;
				}
			}
		});

	}

	/**
	 * 全网包月产品用户检测
	 */
	public void isHQProductUser(String num, Handler mHandler) {
		ServiceManager.getInstance().checkResRole(this, "", false, mHandler,
				3, AbsPay.PRODUCTMONTH);
	}

	/**
	 * 数字音乐用户查询
	 */
	public void isScbUser(final String num) {

		// Only spid "001" users are checked. A returnCode of "0000" marks a CRBT user and then
		// fetches the default ring, whose ringIDList string is stored as the user's default
		// coloringID. Any other returnCode leaves the flag unchanged. Errors in the nested ring
		// query are ignored.
		if ("001".equals(ZXUserUtil.getLastUser().getSpid())) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", num);
			params.put("portal", Constants.PORTAL);
			params.put("channelId", Constants.CHANNELID);

			controller.IsCRBTUser(params, new OnHttpPostListener() {

				@Override
				public void onHttpRespondContent(int nResponseID, int nQueryID,
						String content) {

					try {
						JSONObject obj = new JSONObject(content);
						if (obj.isNull("returnCode")) {
						} else if (obj.optString("returnCode").equals("0000")) {
							isCRBTUser = true;
							ZXUser user = ZXUserUtil.getLastUser();
							user.setCRBTUser(true);
							ZXUserUtil.save(user);
							controller
									.queryDefaultRing(new OnHttpPostListener() {
										@Override
										public void onHttpRespondContent(
												int responseID, int queryID,
												String content) {
											try {
												if (queryID == 200) {
													if (JsonParser
															.isSuccessMGPResult(content)) {
														String ringID = new JSONObject(
																content)
																.getJSONObject(
																		"mgpCrbtQueryDefaultRsp")
																.getString(
																		"ringIDList");
														ZXUser user = ZXUserUtil
																.getLastUser();
														user.getDefaultRing().coloringID = ringID;
														ZXUserUtil.save(user);
													}
												}
											} catch (Exception e) {
											}
										}

										@Override
										public void onException(
												int responseID, Exception error) {
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onException(int nResponseID, Exception error) {

				}
			});
		}
	}

	/**
	 * Restores UserInfo from the stored "userinfo" JSON. If parsing fails, an empty UserInfo is
	 * still set. With nothing stored, the "sid" net config is set to 0 instead.
	 */
	private void initUserInfo() {
		String usJson = NetInfoSharePrefer.getString(getApplicationContext(), "userinfo", null);
		if (usJson != null) {
			UserInfo usInfo = new UserInfo();
			try {
				usInfo.fromJSON(new JSONObject(usJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserInfoManager.getInstance().setUserInfo(usInfo);
			Log.i("", "-=-=-=-=-=initUserInfo-get old userinfo....");
		} else {
			Log.w("", "-=-=-=-=-=-Old UserInfo JSON is NULL!!!");
			NetConfig.setConfig("sid", Integer.valueOf(0), true);
		}
	}

	// ------------- 程序生命周期相关 -------------
	public PendingIntent sleepPendingIntent;
	public Handler hqHandler;
	public String serverURL = "http://stats.example";

	public ImusicApplication() {
		// The Application constructor runs on the main thread, so this handler posts to the main
		// Looper. It handles only 0 (clear HQ), 1 (set HQ and notify the reload callbacks) and 2
		// (ignored), and unlike isHQUser it sets no user type.
		hqHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ZXUser user = ZXUserUtil.getLastUser();
				switch (msg.what) {
				case 0:
					user.setHQuser(false);
					ZXUserUtil.save(user);
					break;
				case 1:
					user.setHQuser(true);
					ZXUserUtil.save(user);
					if (HomeMainAcitivity.paySongReLoadCallBacks != null) {
						for (HomeMainAcitivity.PaySongReLoad callBack : HomeMainAcitivity.paySongReLoadCallBacks) {
							callBack.CallBack(new Intent(), 0);
						}
					}
					break;
				case 2:
					break;
				}
			}
		};
	}


	public boolean hasUpgrade = false;

	/**
	 * Passed to EventHelper.isRubbish for the notification buttons. Next and previous share the
	 * "statuBar" key, while play/pause uses its own "statuBarPlayPause" key.
	 */
	private final int statuBarRubbishTime = 200;
	/**
	 * 通知栏
	 */
	public BroadcastReceiver statuBarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All buttons are ignored during a phone call. While an advertisement ring plays, a
			// toast is shown and nothing else happens.
			if (AppUtils.isCalling(context)) {
				return;
			}

			if (MusicPlayManager.getInstance(context).isPlayAdvertiseRing) {
				AppUtils.showToast(context, "广告之后为您继续");
				return;
			}

			// Status is read once, before dispatch, and the play/pause branch uses it.
			Status status = MusicPlayerServiceManager.getPlayerStatus();
			if (StatuBarNext.equals(intent.getAction())) {
				if(!EventHelper.isRubbish(context, "statuBar", statuBarRubbishTime)){
					//cancel the 付费dialog.
					DialogUtil.cancelPurchaseDialog();
					// Any pending purchase dialog is closed before skipping, and the notification
					// is redrawn so it shows the new track.
					MusicPlayManager.getInstance(getApplicationContext()).playNext(false, false);
					AppUtils.showNotification(getApplicationContext());
				}
			} else if (StatuBarPrev.equals(intent.getAction())) {
				if(!EventHelper.isRubbish(context, "statuBar", statuBarRubbishTime)){
					//cancel the 付费dialog.
					DialogUtil.cancelPurchaseDialog();
					MusicPlayManager.getInstance(getApplicationContext()).playPre(false);
					AppUtils.showNotification(getApplicationContext());
				}
			} else if (StatuBarPlayState.equals(intent.getAction())) {
				if(!EventHelper.isRubbish(context, "statuBarPlayPause", statuBarRubbishTime)){
					// started pauses and sets remote-control state 2. paused resumes with state 3.
					// preparing is ignored so a second tap does not interrupt loading. Any other
					// status plays the current model, or warns when there is none.
					if (status == Status.started) {
						MusicPlayManager.getInstance(getApplicationContext()).pause();
						RemoteControlHelper.setRemoteControlClientState(2);
					} else if (status == Status.paused) {
						MusicPlayManager.getInstance(getApplicationContext()).rePlay();
						RemoteControlHelper.setRemoteControlClientState(3);
					} else if (status == Status.preparing) {
						// Don't mix up play button.
					} else {
						PlayModel playModel = MusicPlayManager.getInstance(getApplicationContext()).getPlayModel();
						if (playModel == null) { // 无歌曲播放
							AppUtils.showToastWarn(getApplicationContext(), "请选择歌曲");
						} else {
							MusicPlayManager.getInstance(getApplicationContext()).play(playModel);
							RemoteControlHelper.setRemoteControlClientState(3);
						}
					}
				}
			} else if (StatuBarRemove.equals(intent.getAction())) {
				System.out.println("StatuBarRemove");
				if (MusicPlayManager.getInstance(getApplicationContext()).isPlaying()) {
					MusicPlayManager.getInstance(getApplicationContext()).pause();
					RemoteControlHelper.setRemoteControlClientState(2);
				}
				// The Handler is created on the receiver's thread, the main thread for this
				// registration, and hides the notification 2000 ms after a remove tap.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AppUtils.hideStatusBar(getApplicationContext());
					}
				}, 2000);
			}
		}
	};

	// ------------- 音乐相关 -----------------------------------------
	private boolean isCRBTUser;// 是否是数字音乐用户
	/**
	 * Set by updateZXUserInfo, initTask, the IMSI phone lookup and checkNetConnectWork. The
	 * subscription checks read it as the user's number.
	 */
	private String curruntUserPhoneNum;// 当前登录的用户手机号码

	@Override
	public void onTerminate() {
		super.onTerminate();
		unregisterReceiver(shutDownReceiver);
	}

	private BroadcastReceiver shutDownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Exits the app when the device broadcasts shutdown.
			if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
				AppUtils.exitApp(context);
			}
		}
	};

	public SharedPreferences getmSharedPreferences() {
		return mSharedPreferences;
	}

	public static ImusicApplication getInstance() {
		return instance;
	}

	/**
	 * Reads the first element of "ans". The stored "launchImg" is replaced only when it is already
	 * non-empty and differs from the new URL. An empty stored value is never filled in here; for
	 * example, "" stays "" even if the server returns a URL.
	 */
	public void queryLaunchImg() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("cacheKey", "74");
		controller.QueryLaunchImg(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int nResponseID, int nQueryID,
					String content) {
				try {
					if (JsonParser.isSuccessResult(content)) {
						JSONArray obj = new JSONObject(content)
								.getJSONArray("ans");
						String imgUrl = "";
						if (obj.length() > 0) {
							JSONObject ans = (JSONObject) obj.get(0);
							if (!ans.isNull("content")) {
								imgUrl = ans.getString("content");
							}
							// 此字段暂时没用
							String target = "";
							if (!ans.isNull("target")) {
								target = ans.getString("target");
							}

							String launchImg = mSharedPreferences.getString(
									"launchImg", "");
							if (launchImg != null && !launchImg.equals("")) {
								if (!imgUrl.equals(launchImg)) {
									addSetting("launchImg", imgUrl);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int nResponseID, Exception error) {
			}
		});
	}

	public InterfaceController getController() {
		return controller;
	}

	/**
	 * commit writes synchronously. A failure is caught and printed, so callers never see an
	 * exception.
	 */
	public void addSetting(String key, String content) {
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, content);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendUserMsg() {

		// "hh" is the 12-hour field with no AM/PM marker. The formatted time is sent as the
		// suggestion text, and the IMSI is sent as userAddress. Responses are ignored.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());

		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("userAddress", PhoneUtil.getInstance(this).getIMSI());
		params.put("channelId", Constants.CHANNELID);
		params.put("suggestion", date);

		getInstance().getController().reportSuggest(params,
				new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int nResponseID, int nQueryID,String content) {
					}

					@Override
					public void onException(int nResponseID, Exception error) {

					}
				});
	}

	/**
	 * 获取版本名称
	 */
	private String getVersionName() {
		// Returns null when the package lookup fails, because the exception is swallowed.
		String version = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	public void queryRecommandInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "1");
		params.put("portal", Constants.PORTAL);
		params.put("categoryId", Constants.MUSICLIB_RECOMMAND_CATEGORY);
		params.put("channelId", Constants.CHANNELID);
		// HashMap.put replaces the earlier "portal" entry, so the request carries "2". The
		// response is cached under LIB_RECOMMAND_FLAG only when the query id is 200.
		params.put("portal", "2");

		getInstance().getController().QueryHomeInfo(params,
				new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int responseID,
							int queryID, String content) {
						if (queryID == 200) {
							SharedPreferencesUtil.saveString(
									Constants.LIB_RECOMMAND_FLAG, content);
						}
					}

					@Override
					public void onException(int responseID, Exception error) {
					}
				});
	}

	void getFreeUrl() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryId", "482");

		getInstance().getController().GetFreeURL(params,
				new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int responseID,
							int queryID, String content) {

						try {
							if (queryID == 200) {
								if (JsonParser.isSuccessResult(content)) {
									// Each urlInfoList entry becomes a UrlModel that pairs the
									// "source" URL with its "target" free URL.
									JSONArray array = new JSONObject(content)
											.getJSONArray("urlInfoList");
									List<UrlModel> list = new ArrayList<UrlModel>();
									for (int i = 0; i < array.length(); i++) {

										JSONObject obj = (JSONObject) array
												.get(i);
										UrlModel model = new UrlModel();

										model.realUrl = obj.optString("source");
										model.freeUrl = obj.optString("target");
										list.add(model);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onException(int responseID, Exception error) {
					}
				});
	}

	/**
	 * 检查当前网络，进行不同网络的不同操作
	 */
	public void checkNetConnectWork() {
		// Binds again if the network was down at the last attempt. If the binder is present and no
		// auth user has been saved yet, it fetches and saves that user directly, without the
		// comparisons in updateZXUserInfo. Any failure goes to zxAuthLoginFail.
		System.out.println("checkNetConnectWork:"+isDoNetWork);
		if(!isDoNetWork){
			bindZXAuthService();
		}
		if(!isDoBindTask && myService != null){
			boolean isUpdate = false;
			try {
				token = myService.getToken();
				if (token != null) {
					String json = myService.getUser();
					ZXUser zxUser = parseZXAuthInfoToZXUser(json);
					if (zxUser != null) {
						curruntUserPhoneNum = zxUser.getPhone();
						ZXUserUtil.save(zxUser);
						LoginUtil.UserRegister("2", curruntUserPhoneNum);
						isUpdate = true;
						isInitTask = true;
						isDoBindTask = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (!isUpdate)
					zxAuthLoginFail();
			}
		}

	}
}
