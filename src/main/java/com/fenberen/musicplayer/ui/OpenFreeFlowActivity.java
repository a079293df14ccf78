/*
 * Lets the logged-in user subscribe to or unsubscribe from the free-data (免流量) package through the
 * EMPHelper payment SDK. onCreate fires three requests without waiting for any of them. One
 * fetches the fee point whose key and secret initialise the SDK. One reads the subscription state
 * for the status label. One reads the ordered packages to set is4GUser. Their callbacks fill
 * shared fields in whatever order they return. Tapping the open area checks the SIM, is4GUser and
 * the SIM's number before calling pay. Payment results come back as Messages on handler, and a
 * success marks, saves and reports the user as free-flow.
 */
package com.fenberen.musicplayer.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.inapppaylib.EMPHelper;
import com.ffcs.inapppaylib.bean.response.BaseResponse;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.CountlyAgent;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [免流量开通页面]
 */
public class OpenFreeFlowActivity extends BaseActivity {
	/**
	 * Set only by getUserIs4g's callback and never reset to false, so a tap before that response
	 * arrives gets the 4G-only toast.
	 */
	private boolean is4GUser = false;
	private EMPHelper empHelper;
	/**
	 * feeId, appSecret and appKey are filled from the first fee point in getFleeFlowPoint. payRun
	 * refuses to pay while feeId is still empty.
	 */
	private String feeId = "";
	private String appSecret = "";
	private String appKey = "";
	private TextView cancel_tv, state_tv;
	private LinearLayout open_free_ll, cancel_order_tv;
	/**
	 * Created in onCreate, so runnables posted to it from network callbacks run on the activity's
	 * thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_freeflow_act);
		CountlyAgent.onEvent(this, "page_ccg", "page_ccg");
		// Shared state in Constants, visible to code outside this activity.
		Constants.payPage = 2;
		mHandler = new Handler();
		// Obtained before getFleeFlowPoint runs, so initEmp finds an instance to initialise when
		// the fee point arrives.
		empHelper = EMPHelper.getInstance(this);
		getFleeFlowPoint();
		init();
		getProductState();
		getUserIs4g();
		// Records under the "freeflowtips" config that this page has been opened.
		SharedPreferencesUtil.setConfig(this, "freeflowtips", "is_onclick_freeflow_01", true);
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("免流量开通");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	/**
	 * Marks the user as 4G when any ordered package matches M4G_PRODUCT and its state is not 2.
	 * The loop never breaks, so one matching record is enough.
	 */
	void getUserIs4g() {
		final String dl = DialogManager.showProgressDialog(this, "正在请求数据请稍后...", null);
		Map<String, String> params = new HashMap<>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("productId", Constants.M4G_PRODUCT);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		ImusicApplication.getInstance().getController().FindProductids(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				DialogManager.closeDialog(dl);
				// A non-200 code closes the page, because without this answer the open button
				// could never get past the 4G check.
				if (code != 200) {
					AppUtils.showToast(OpenFreeFlowActivity.this, "请检查网络连接");
					finish();
				} else {
					try {
						JSONObject obj = new JSONObject(content);
						if (JsonParser.isSuccessResult(content)) {
							JSONArray jsarray = obj.optJSONArray("orderPackageRecordItemList");
							if (jsarray != null && jsarray.length() > 0) {
								for (int i = 0; i < jsarray.length(); i++) {
									JSONObject js = (JSONObject) jsarray.get(i);
									String productId = js.optString("productId");
									// contains is a substring test, so a productId appearing
									// anywhere inside M4G_PRODUCT counts as a match.
									if (Constants.M4G_PRODUCT.contains(productId) && js.optInt("state") != 2) {
										is4GUser = true;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(dl);
				AppUtils.showToast(OpenFreeFlowActivity.this, "请检查网络连接");
				finish();
			}
		});
	}

	/**
	 * Asks the server for the number tied to the SIM's IMSI and posts payRun only when it equals
	 * the logged-in phone exactly. A missing or empty mobile, a parse error or an exception all
	 * post forbinRun. The HTTP code is not checked, so a failed response that cannot be parsed
	 * also ends in forbinRun.
	 */
	private void checkNumCanOpenFreeFlow() {
		final String dl = DialogManager.showProgressDialog(this, "正在请求数据请稍后...", null);
		Map<String, String> params = new HashMap<>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("imsi", PhoneUtil.getInstance(this).getIMSI());
		ImusicApplication.getInstance().getController().GetUserPhoneNum(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				DialogManager.closeDialog(dl);
				try {
					JSONObject obj = new JSONObject(content);
					if (!obj.isNull("mobile") && !"".equals(obj.optString("mobile"))) {
						String num = obj.optString("mobile");
						String phone = ZXUserUtil.getLastUser().getPhone();
						if (TextUtils.equals(num, phone)) {
							// Routing through mHandler moves the pay or refusal onto the thread
							// mHandler was created on.
							mHandler.post(payRun);
						} else {
							mHandler.post(forbinRun);
						}
					} else {
						mHandler.post(forbinRun);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(forbinRun);
				}

			}

			@Override
			public void onException(int what, Exception e) {
				DialogManager.closeDialog(dl);
				mHandler.post(forbinRun);
			}
		});
	}

	Runnable payRun = new Runnable() {
		@Override
		public void run() {
			String phone = ZXUserUtil.getLastUser().getPhone();
			// An empty feeId means no usable fee point has arrived, either because
			// getFleeFlowPoint is still pending or because the first entry lacked feeId.
			if (empHelper != null && !TextUtils.isEmpty(feeId)) {
				CountlyAgent.onEvent(OpenFreeFlowActivity.this, "activity_ccg_ok", "activity_ccg_ok");
				// Results of this call arrive as Messages on handler below.
				empHelper.pay(OpenFreeFlowActivity.this, phone, feeId, handler, "sdsdsds");
			} else {
				AppUtils.showToast(OpenFreeFlowActivity.this, "暂时无法开通。");
			}
		}
	};
	/**
	 * Shown whenever the SIM's number cannot be confirmed as the logged-in account.
	 */
	Runnable forbinRun = new Runnable() {

		@Override
		public void run() {
			AppUtils.showToast(OpenFreeFlowActivity.this, "请使用本机手机号登录。");
		}
	};

	private void init() {
		this.cancel_tv = (TextView) findViewById(R.id.cancel_tv);
		this.state_tv = (TextView) findViewById(R.id.state_tv);
		this.open_free_ll = (LinearLayout) this.findViewById(R.id.open_free_ll);
		open_free_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: a SIM must be present, then is4GUser must be true, and
				// only then is a network request made.
				if (TextUtils.isEmpty(PhoneUtil.getInstance(OpenFreeFlowActivity.this).getIMSI())) {
					AppUtils.showToast(OpenFreeFlowActivity.this, "请您插入SIM卡再尝试开通！");
				} else {
					if (!is4GUser) {
						AppUtils.showToast(OpenFreeFlowActivity.this, "对不起，免流量只针对电信4G用户。");
					} else {
						checkNumCanOpenFreeFlow();
					}
				}
			}
		});
		cancel_order_tv = (LinearLayout) this.findViewById(R.id.cancel_order_tv);
		// Which row is shown depends on the locally saved user flag, not on the server.
		// getProductState only changes texts.
		if (ZXUserUtil.getLastUser().isFreeLowUser()) {
			//如果是免流量用户，就是显示退订
			cancel_order_tv.setVisibility(View.VISIBLE);
			open_free_ll.setVisibility(View.GONE);
		} else {
			cancel_order_tv.setVisibility(View.GONE);
			open_free_ll.setVisibility(View.VISIBLE);
		}
		this.cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCanDo turns false once getProductState sees a record with state 2. After that,
				// taps on cancel do nothing.
				if (isCanDo) {
					DialogUtil.showDialog(OpenFreeFlowActivity.this, "温馨提示", "您将退订免流量服务，权限将在下个月取消。", "",
							  new CommonTextDialog.DialogCallBack() {
								  @Override
								  public void callBackOk() {
									  final String dialogFlag = DialogManager.showProgressDialog(OpenFreeFlowActivity.this, "正在退订...", null);
									  Map<String, String> params = new HashMap<String, String>();
									  params.put("mobile", ZXUserUtil.getLastUser().getPhone());
									  // Starts as VIP_ITING and is replaced by the productId from
									  // getProductState if that response arrived earlier.
									  params.put("productId", orderFreePoint);
									  params.put("channelId", Constants.CHANNELID);
									  params.put("portal", Constants.PORTAL);
									  ImusicApplication.getInstance().getController().UnsubscibeMontly(params, new OnHttpPostListener() {
										  @Override
										  public void onHttpRespondContent(int what, int code, String content) {
											  DialogManager.closeDialog(dialogFlag);
											  // A non-200 code only closes the progress dialog and
											  // shows no message.
											  if (code == 200) {
												  try {
													  if (JsonParser.isSuccessResult(content)) {
														  AppUtils.showToast(OpenFreeFlowActivity.this, "您已退订成功！");
														  finish();
													  } else {
														  JSONObject obj = new JSONObject(content);
														  // getString throws when desc is absent. The catch
														  // below then only prints the error, so no toast is
														  // shown.
														  String desp = obj.getString("desc");
														  if (TextUtils.isEmpty(desp))
															  AppUtils.showToast(OpenFreeFlowActivity.this, "退订失败，请重试");
														  else
															  AppUtils.showToast(OpenFreeFlowActivity.this, desp);
													  }
												  } catch (Exception e) {
													  e.printStackTrace();
												  }
											  }
										  }

										  @Override
										  public void onException(int what, Exception e) {
											  DialogManager.closeDialog(dialogFlag);
											  AppUtils.showToast(OpenFreeFlowActivity.this, "退订失败，请重试");
										  }
									  });
								  }

								  @Override
								  public void callBackCancel() {

								  }
							  });
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Ends the SDK's payment session before the activity goes away.
		EMPHelper.getInstance(this).quitPay();
		super.onDestroy();
	}

	/**
	 * 退订时使用的免流量产品ID
	 */
	String orderFreePoint = Constants.VIP_ITING;

	/**
	 * Every entry in freeFlowInfoList sets the state text and orderFreePoint, then posts setState,
	 * so the last entry wins both. isCanDo stays false once any entry has state 2. Example: states
	 * 1 then 2 leave "已退订" shown, isCanDo false, and the second productId as orderFreePoint.
	 */
	void getProductState() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		ImusicApplication.getInstance().getController().GetProductState(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				if (code != 200) {//请检查网络连接
					AppUtils.showToast(OpenFreeFlowActivity.this, "请检查网络连接");
				} else {
					try {
						JSONObject obj = new JSONObject(content);
						if (JsonParser.isSuccessResult(content)) {
							try {
								JSONArray freeFlowInfoList = obj.optJSONArray("freeFlowInfoList");
								if (freeFlowInfoList != null && freeFlowInfoList.length() > 0) {
									for (int i = 0; i < freeFlowInfoList.length(); i++) {
										JSONObject js = (JSONObject) freeFlowInfoList.get(i);
										if (js.optInt("state") == 2) {
											state = "服务状态:已退订,下个月生效";
											isCanDo = false;
										} else {
											state = "服务状态:已开通免流量服务";
										}
										orderFreePoint = js.optString("productId");
										new Handler().post(setState);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						// Only an outer parse failure posts setState, showing the default "已开通"
						// text.
						new Handler().post(setState);
					}
				}
			}

			@Override
			public void onException(int what, Exception e) {
				AppUtils.showToast(OpenFreeFlowActivity.this, "请检查网络连接");
			}
		});
	}

	/**
	 * state and isCanDo keep these defaults until getProductState overwrites them.
	 */
	String state = "服务状态:已开通免流量服务";
	boolean isCanDo = true;
	Runnable setState = new Runnable() {

		@Override
		public void run() {
			try {
				state_tv.setText(state);
				// The cancel label changes only when a state-2 record was seen, and nothing sets
				// it back.
				if (!isCanDo) {
					cancel_tv.setText("已退订");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Receives the payment SDK's results. 292 is treated as success. 293 and 294 both toast the
	 * res_message of the BaseResponse carried in msg.obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 292: //支付成功
					BaseResponse obj = (BaseResponse) msg.obj;
					ZXUser user = ZXUserUtil.getLastUser();
					// Both the persisted user and PlayUtil.isFreeFlowUser are updated, so on the
					// next visit init shows the cancel row instead of the open area.
					user.setFreeLowUser(true);
					PlayUtil.isFreeFlowUser = true;
					ZXUserUtil.save(user);
					// The server is told of the payment using Constants.PRODUCTID. The reply is
					// ignored and the page closes without waiting for it.
					feedBackPay();//支付回调
					Toast.makeText(OpenFreeFlowActivity.this, "支付成功", 0).show();
					finish();
					break;
				case 293:
					BaseResponse resp = (BaseResponse) msg.obj;
					Toast.makeText(OpenFreeFlowActivity.this, resp.getRes_message(), 0).show();
					break;
				case 294:
					BaseResponse resp2 = (BaseResponse) msg.obj;
					Toast.makeText(OpenFreeFlowActivity.this, resp2.getRes_message(), 0).show();
					break;
				default:
					break;
			}
		}

		;
	};

	/**
	 * Reports the successful payment. Both callbacks are empty, so a failure here has no visible
	 * effect.
	 */
	private void feedBackPay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("productId", Constants.PRODUCTID);
		ImusicApplication.getInstance().getController().CallBackFreeFlow(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
			}

			@Override
			public void onException(int what, Exception e) {
			}
		});
	}

	/**
	 * Configures the SDK with the fee point's appKey and appSecret and a 10000 timeout. Exceptions
	 * are only printed.
	 */
	Runnable initEmp = new Runnable() {
		@Override
		public void run() {
			try {
				System.out.println("appKey:" + appKey);
				empHelper.init(appKey, appSecret);
				empHelper.settimeout(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Every failure in getFleeFlowPoint ends here and closes the page, since payRun cannot pay
	 * without a feeId.
	 */
	Runnable initFaile = new Runnable() {
		@Override
		public void run() {
			try {
				AppUtils.showToast(OpenFreeFlowActivity.this, "暂无法开通。");
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only element 0 of feePointList is used. A non-200 code, a missing or empty list, a parse
	 * error or an exception all post initFaile.
	 */
	private void getFleeFlowPoint() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().GetfeePoint(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				if (code != 200) {//请检查网络连接
					new Handler().post(initFaile);
				} else {
					try {
						JSONObject obj = new JSONObject(content);
						JSONArray jsarray = obj.optJSONArray("feePointList");
						if (jsarray != null && jsarray.length() > 0) {
							JSONObject js = (JSONObject) jsarray.get(0);
							// optString returns an empty string for a missing key, which payRun
							// later treats as "cannot open".
							feeId = js.optString("feeId");
							appSecret = js.optString("appSecret");
							appKey = js.optString("appKey");
							new Handler().post(initEmp);
						} else {
							new Handler().post(initFaile);
						}
					} catch (Exception e) {
						e.printStackTrace();
						new Handler().post(initFaile);
					}

				}
			}

			@Override
			public void onException(int what, Exception e) {
				new Handler().post(initFaile);
			}
		});
	}
}
