/*
 * Shows a monthly data-plan offer for the last logged-in user's phone and lets the user order it,
 * confirm the order with an SMS code, or cancel it. On creation two requests run in sequence:
 * getPhoneProduct loads the first offered package (price, productId, province, size) into the
 * views, then isOpenCCG checks whether the user already holds a plan and switches the layout.
 * Ordering goes through openCCG, which depending on the response's feeType either re-queries the
 * subscription state via getResult or starts a 60-second countdown during which verifyCode can
 * submit the received code. Each request keeps its progress-dialog handle in its own field so its
 * callback can close it. Load and state-check failures toast and finish the activity, while order,
 * verify and cancel failures only toast.
 */
package com.fenberen.musicplayer.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.BaseResponese;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.login.LoginActivity;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.util.DialogUtil;
import com.fenberen.musicplayer.util.GetMobileUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;
import com.fenberen.musicplayer.view.CommonTextDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量包月
 */
public class MonthActivity extends BaseActivity implements View.OnClickListener,
		OnHttpPostListener {
	private TextView pay, pay_2, desc_tv, price_tv;
	private LinearLayout order_success_text, edittext_ll;
	private Button order_btn, cancel_ccg_btn;
	private EditText sendedt;
	private String mobile;
	private TextView timer_tv, open_success_tv, province_tx;
	/**
	 * Set from the first package item in getPhoneProduct and sent by openCCG, verifyCode and
	 * cancelCCG; stays "" until that load succeeds.
	 */
	private String productId = "";
	/**
	 * cancelCCG sends this as the "orderType" parameter, so a cancel request always carries "2".
	 */
	private int orderType = 2;// 订阅类型，2为退订
	/**
	 * These hold handles returned by DialogManager.showProgressDialog; each callback passes its
	 * handle back to closeDialog, so a request must not overwrite another request's handle field
	 * while that request is pending.
	 */
	private String initFlag = "", isOpenCCGFlag = "";
	/**
	 * Kept in hundredths of a yuan: the views show price / 100 with integer division, so 1500
	 * shows as 15 and 1550 also shows as 15.
	 */
	int price = 0;
	String openCCG = "";
	private String cancelCCG = "";
	private String verifyCodeFlag = "";
	/**
	 * Created during field initialisation on the activity's thread, so posts from the Timer thread
	 * land on the UI thread where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Countdown ticks elapsed since startTimer; stopTimer resets it to 0.
	 */
	private int time = 0;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("流量包月");
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month);
		initViews();
		// Must follow initViews, because the response callback writes into the TextViews found
		// there.
		getPhoneProduct();
	}

	private void getPhoneProduct() {
		initFlag = DialogManager.showProgressDialog(MonthActivity.this,
				"请稍后,正在获取用户套餐信息...", null);
		Map<String, String> paramMap1 = new HashMap<String, String>();
		paramMap1.put("mobile", ZXUserUtil.getLastUser().getPhone());
		paramMap1.put("portal", Constants.PORTAL);
		paramMap1.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.queryCCGMobile(paramMap1, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int responseState,
							String respondString) {
						// Closed before any branch so the dialog goes away on every outcome,
						// including the JSONException path that neither toasts nor finishes.
						DialogManager.closeDialog(initFlag);
						if (responseState != 200) {
							AppUtils.showToast(MonthActivity.this, "暂时无法开通");
							finish();
						} else {
							try {
								if (JsonParser.isSuccessResult(respondString)) {
									JSONObject json = new JSONObject(respondString);
									JSONArray jsonList = json
											.optJSONArray("ccgPackageItemList");
									if (jsonList != null && jsonList.length() > 0) {
										// Only the first package in the list is used; any further
										// items are ignored.
										JSONObject jb = (JSONObject) jsonList.get(0);
										price = jb.getInt("price");
										productId = jb.getString("productId");
										// 省份
										String province = jb.getString("province");
										// 说明
										String desc = jb.getString("packageDesc");
										try {
											// String concatenation evaluates price / 100 first,
											// e.g. price 1500 gives "只需15元".
											price_tv.setText("只需" + price / 100 + "元");
											province_tx.setText("" + province);
											// 解析desc，提取数字
											if (desc.contains("M")) {
												desc = desc.trim();
												String info = "";
												if (desc != null && !"".equals(desc)) {
													for (int i = 0; i < desc
															.length(); i++) {
														// 48 to 57 are the character codes of '0' to '9', so
														// only ASCII digits are kept.
														if ((desc.charAt(i) >= 48) && (desc.charAt(i) <= 57)) {
															info += desc.charAt(i);
														}
													}
												}
												desc_tv.setText(info + "M");
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// 判断用户是否存在套餐
										isOpenCCG();
									} else {
										AppUtils.showToast(MonthActivity.this,
												"暂时无相关套餐！");
										finish();
									}
								} else {
									AppUtils.showToast(MonthActivity.this, "暂时无法开通");
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
						DialogManager.closeDialog(initFlag);
						AppUtils.showToast(MonthActivity.this, "暂时无法开通");
						finish();
					}
				});

	}

	private void initViews() {
		order_success_text = (LinearLayout) findViewById(R.id.order_success_text);
		edittext_ll = (LinearLayout) findViewById(R.id.edittext_ll);
		sendedt = (EditText) findViewById(R.id.sendedt);
		order_btn = (Button) findViewById(R.id.order_btn);
		pay = (TextView) findViewById(R.id.tv_open_1);
		pay_2 = (TextView) findViewById(R.id.tv_open_2);
		timer_tv = (TextView) findViewById(R.id.timer_tv);
		open_success_tv = (TextView) findViewById(R.id.open_success_tv);
		cancel_ccg_btn = (Button) findViewById(R.id.cancel_ccg_btn);

		province_tx = (TextView) findViewById(R.id.province_tx);
		desc_tv = (TextView) findViewById(R.id.desc_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);

		pay.setOnClickListener(this);
		pay_2.setOnClickListener(this);
		order_btn.setOnClickListener(this);
	}

	/**
	 * Second step of startup: asks the server for the user's current plan subscriptions and picks
	 * the layout to match.
	 */
	private void isOpenCCG() {

		isOpenCCGFlag = DialogManager.showProgressDialog(MonthActivity.this,
				"请稍后,正在获取用户套餐信息...", null);
		Map<String, String> paramMap1 = new HashMap<String, String>();
		paramMap1.put("mobile", ZXUserUtil.getLastUser().getPhone());
		paramMap1.put("portal", Constants.PORTAL);
		paramMap1.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.queryCCG(paramMap1, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int responseState,
							String respondString) {
						DialogManager.closeDialog(isOpenCCGFlag);
						if (responseState != 200) {
							AppUtils.showToast(MonthActivity.this, "暂时无法开通");
							finish();
						} else {
							try {
								if (JsonParser.isSuccessResult(respondString)) {
									JSONObject json = new JSONObject(respondString);
									JSONArray jsonList = json
											.optJSONArray("ccgPackageList");
									// Reads only the first entry: state 1 means subscribed, state
									// 2 means not subscribed, any other state leaves the layout
									// unchanged, and an empty or missing list counts as not
									// subscribed.
									if (jsonList != null && jsonList.length() > 0) {
										JSONObject jb = (JSONObject) jsonList.get(0);
										int state = jb.getInt("state");
										if (state == 1) {
											setOrderSuccessState();
										} else if (state == 2) {
											setNoOrderState();
										}
									} else {
										setNoOrderState();
									}
								} else {
									AppUtils.showToast(MonthActivity.this, "暂时无法开通");
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
						DialogManager.closeDialog(isOpenCCGFlag);
						AppUtils.showToast(MonthActivity.this, "暂时无法开通");
						finish();
					}
				});

	}

	@Override
	protected void onDestroy() {
		// 当退出界面时关闭定时器
		stopTimer();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Calls openCCG directly, without the login, phone-binding and price confirmation that
		// tv_open_2 goes through.
		case R.id.tv_open_1:// 短信订购
			openCCG();
			break;
		case R.id.cancel_ccg_btn:// 退订
			cancelCCG();
			break;
		case R.id.order_btn:// 验证码验证
			verifyCode();
			break;
		case R.id.tv_open_2:
			// The second argument is not used by orderBusinessDialog; the fee shown comes from the
			// price field.
			orderBusinessDialog(productId, "15");
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses one of three dialogs: with a user who has a phone, confirm and order; with an
	 * account but no phone, offer phone binding; with no user or no account, offer login.
	 */
	private void orderBusinessDialog(final String productId, String money) {
		ZXUser user = ZXUserUtil.getLastUser();
		if (user == null || TextUtils.isEmpty(user.getPhone())) {
			if (user != null && user.getAccount() != null) {
				DialogUtil.showDialog(MonthActivity.this, "温馨提示",
						"绑定手机号后才可开通", "绑定手机号？",
						new CommonTextDialog.DialogCallBack() {
							@Override
							public void callBackOk() {
								GetMobileUtil.getMobile(MonthActivity.this);
							}

							@Override
							public void callBackCancel() {
							}
						});
			} else {
				DialogUtil.showDialog(MonthActivity.this, "温馨提示",
						"需登录并绑定手机号后才可开通", "马上登录？",
						new CommonTextDialog.DialogCallBack() {
							@Override
							public void callBackOk() {
								startActivity(new Intent(MonthActivity.this,
										LoginActivity.class));
							}

							@Override
							public void callBackCancel() {
							}
						});

			}
		} else {
			// The fee text uses the same integer division as the price label, e.g. price 1500
			// gives "资费为:15元/月".
			DialogUtil.showDialog(MonthActivity.this, "温馨提示", "确定开通流量包月？",
					"资费为:" + price / 100 + "元/月",
					new CommonTextDialog.DialogCallBack() {
						@Override
						public void callBackOk() {
							openCCG();
						}

						@Override
						public void callBackCancel() {
						}
					});
		}

	}

	/**
	 * 网络结果回调
	 * */
	@Override
	public void onHttpRespondContent(int requestCode, int responseState,
			String respondString) {
		try {
			if (responseState != 200) {
				AppUtils.showToast(MonthActivity.this, "请求数据失败,请稍后再试");
			} else {
				// Only request code 551 is handled, and it shows the server's desc whether or not
				// the result is a success; empty desc shows nothing.
				switch (requestCode) {
				case 551:
					BaseResponese result = new BaseResponese();
					int resultCode = JsonParser.parse(respondString, result);
					// Success requires both JsonParser.parse returning 0 and the response code
					// "0000".
					if (resultCode == 0 && result.code.equals("0000")) {
						if (!TextUtils.isEmpty(result.desc)) {
							AppUtils.showToast(this, result.desc);
						}
					} else {
						if (!TextUtils.isEmpty(result.desc)) {
							AppUtils.showToast(this, result.desc);
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			Log.e("MonthActivity", ex.getMessage());
		}
	}

	@Override
	public void onException(int what, Exception e) {
		AppUtils.showToast(MonthActivity.this, "请求数据失败,请稍后再试");
	}

	/**
	 * 已经订购成功
	 */
	void setOrderSuccessState() {
		order_success_text.setVisibility(View.VISIBLE);
		edittext_ll.setVisibility(View.GONE); // 隐藏验证码
		pay.setVisibility(View.GONE);// 隐藏开通特权
		open_success_tv.setVisibility(View.VISIBLE);
	}

	/**
	 * 没有订购成功
	 */
	void setNoOrderState() {
		order_success_text.setVisibility(View.GONE);
		edittext_ll.setVisibility(View.GONE);
	}

	/**
	 * 订购业务
	 */
	void openCCG() {
		// Reuses the openCCG field name for the dialog handle; it is read back in both callbacks
		// below.
		openCCG = DialogManager.showProgressDialog(MonthActivity.this,
				"请稍后,正在请求...", null);
		Map<String, String> paramMap1 = new HashMap<String, String>();
		paramMap1.put("mobile", ZXUserUtil.getLastUser().getPhone());
		paramMap1.put("portal", Constants.PORTAL);
		paramMap1.put("channelId", Constants.CHANNELID);
		paramMap1.put("productId", productId);
		paramMap1.put("portal", Constants.PORTAL);

		ImusicApplication.getInstance().getController()
				.orderCCG(paramMap1, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int responseState,
							String respondString) {
						DialogManager.closeDialog(openCCG);
						if (responseState != 200) {
							AppUtils.showToast(MonthActivity.this,
									"请求数据失败,请稍后再试!");
						} else {
							try {
								JSONObject json = new JSONObject(respondString);
								// Forwarded to getResult, where codes 0 and 95 are treated as the
								// order being accepted.
								int code = json.optInt("code");
								String desc = "";
								if (JsonParser.isSuccessResult(respondString)) {
									// 获取feeType判断是否需要验证码
									int feeType = json.optInt("feeType");
									desc = json.optString("desc");
									// feeType 1 means no code is needed, so the subscription state
									// is checked through getResult; feeType 2 means an SMS code
									// was sent and the input area opens; any other value only
									// closes the dialog.
									if (feeType == 1) {
										getResult(TextUtils.isEmpty(desc) ? "订购失败，请您再试!"
												: desc, code);
									} else if (feeType == 2) {// 需要
										AppUtils.showToast(MonthActivity.this,
												"短信发送成功，请留意短信填入验证码！");
										// 计时器60秒
										startTimer();
									}
								} else {
									// A failed order still goes through getResult, which decides
									// the message from the current subscription state and the
									// code.
									desc = json.optString("desc");
									getResult(TextUtils.isEmpty(desc) ? "订购失败，请您再试!"
											: desc, code);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
						DialogManager.closeDialog(openCCG);
						AppUtils.showToast(MonthActivity.this, "请求数据失败,请稍后再试!");

					}
				});
	}

	/**
	 * 验证订购
	 */
	void verifyCode() {
		String newTitle = sendedt.getText().toString();
		// Blank or whitespace-only input is rejected before any dialog or request is started.
		if (newTitle == null || newTitle.trim().length() == 0) {
			AppUtils.showToast(MonthActivity.this, "还没有输入验证码");
			return;
		}
		verifyCodeFlag = DialogManager.showProgressDialog(MonthActivity.this,
				"请稍后,正在为您订购...", null);
		Map<String, String> paramMap1 = new HashMap<String, String>();
		paramMap1.put("mobile", ZXUserUtil.getLastUser().getPhone());
		paramMap1.put("portal", Constants.PORTAL);
		paramMap1.put("channelId", Constants.CHANNELID);
		paramMap1.put("productId", productId);
		// The text is sent as typed, without trimming.
		paramMap1.put("verifyCode", newTitle);
		paramMap1.put("portal", Constants.PORTAL);

		ImusicApplication.getInstance().getController()
				.verifyCode(paramMap1, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int responseState,
							String respondString) {
						DialogManager.closeDialog(verifyCodeFlag);
						if (responseState != 200) {
							AppUtils.showToast(MonthActivity.this,"请求数据失败,请稍后再试");
						} else {
							try {
								if (JsonParser.isSuccessResult(respondString)) {
									AppUtils.showToast(MonthActivity.this,"订购成功！请您稍后留意！");
									finish();
								} else {
									JSONObject json = new JSONObject(
											respondString);
									String desc = json.optString("desc");
									Toast.makeText(
											MonthActivity.this,
											TextUtils.isEmpty(desc) ? "订购失败，请您再试!"
													: desc, Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
					@Override
					public void onException(int what, Exception e) {
						DialogManager.closeDialog(verifyCodeFlag);
						Toast.makeText(MonthActivity.this, "订购失败，请您再试!",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	private TimerTask task;
	private Timer timer;

	/**
	 * Calls stopTimer first so a repeated order never leaves two timers running and the count
	 * restarts from 0.
	 */
	void startTimer() {
		stopTimer();
		timer_tv.setVisibility(View.VISIBLE);
		edittext_ll.setVisibility(View.VISIBLE);
		pay.setVisibility(View.GONE);
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread; every view change is posted through handler to
				// the UI thread.
				time++;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With zero initial delay the first tick shows 59 at once; after the
						// sixtieth tick the input area hides, the order button returns and the
						// timer stops.
						timer_tv.setText("剩余 " + (60 - time) + " 秒");
						if (time == 60) {
							timer_tv.setVisibility(View.GONE);
							edittext_ll.setVisibility(View.GONE);
							pay.setVisibility(View.VISIBLE);
							stopTimer();
						}
					}
				});
			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Resets time and cancels the timer and task; when nothing is running only the reset happens,
	 * which is why onDestroy and startTimer can call it freely.
	 */
	void stopTimer() {
		time = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * 退定
	 */
	void cancelCCG() {
		// Sends the same identifying parameters as openCCG plus orderType, through the subscribe
		// endpoint.
		cancelCCG = DialogManager.showProgressDialog(MonthActivity.this,
				"请稍后,正在请求...", null);
		Map<String, String> paramMap1 = new HashMap<String, String>();
		paramMap1.put("mobile", ZXUserUtil.getLastUser().getPhone());
		paramMap1.put("portal", Constants.PORTAL);
		paramMap1.put("channelId", Constants.CHANNELID);
		paramMap1.put("productId", productId);
		paramMap1.put("orderType", orderType + "");
		paramMap1.put("portal", Constants.PORTAL);

		ImusicApplication.getInstance().getController()
				.subscribeCCG(paramMap1, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int responseState,
							String respondString) {
						DialogManager.closeDialog(cancelCCG);
						if (responseState != 200) {
							AppUtils.showToast(MonthActivity.this,"请求数据失败,请稍后再试");
						} else {
							try {
								// A successful cancel closes the activity instead of refreshing
								// the layout.
								if (JsonParser.isSuccessResult(respondString)) {
									AppUtils.showToast(MonthActivity.this,"退订成功!");
									finish();
								} else {
									JSONObject json = new JSONObject(
											respondString);
									String desc = json.optString("desc");
									Toast.makeText(
											MonthActivity.this,
											TextUtils.isEmpty(desc) ? "退订失败，请您再试!"
													: desc, Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
						DialogManager.closeDialog(cancelCCG);
						AppUtils.showToast(MonthActivity.this,"退订失败，请您再试!");
					}
				});

	}

	/**
	 * 获取订购结果
	 */
	private void getResult(final String desc, final int codes) {
		// Shares the isOpenCCGFlag field with isOpenCCG to hold its dialog handle.
		isOpenCCGFlag = DialogManager.showProgressDialog(MonthActivity.this,
				"请稍后,正在获取用户套餐信息...", null);
		Map<String, String> paramMap3 = new HashMap<String, String>();
		paramMap3.put("mobile", ZXUserUtil.getLastUser().getPhone());
		paramMap3.put("portal", Constants.PORTAL);
		paramMap3.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.queryCCG(paramMap3, new OnHttpPostListener() {

					@Override
					public void onHttpRespondContent(int what, int responseState,
							String respondString) {
						DialogManager.closeDialog(isOpenCCGFlag);
						if (responseState != 200) {
							AppUtils.showToast(MonthActivity.this, "暂时无法开通");
							finish();
						} else {
							try {
								if (JsonParser.isSuccessResult(respondString)) {
									JSONObject json = new JSONObject(
											respondString);
									JSONArray jsonList = json
											.optJSONArray("ccgPackageList");
									if (jsonList != null && jsonList.length() > 0) {
										// Reads the last entry of ccgPackageList, whereas
										// isOpenCCG reads the first, so the most recently listed
										// subscription decides the result.
										JSONObject jb = (JSONObject) jsonList
												.get(jsonList.length() - 1);
										int state = jb.getInt("state");
										// State 1 means the order is active: the activity toasts
										// success and closes.
										if (state == 1) {
											setOrderSuccessState();
											AppUtils.showToast(MonthActivity.this, "订购成功！请您稍后留意！");
											finish();

										} else if (state == 2) {
											setNoOrderState();
											// For state 2, codes 0 and 95 show the accepted
											// message, e.g. code 95 with desc "x" shows "受理成功..."
											// rather than "x"; any other code shows the desc
											// passed in from openCCG.
											if (codes == 95 || codes == 0) {
												AppUtils.showToast(
														MonthActivity.this,
														"受理成功，请留意稍后短信！");
											} else {
												AppUtils.showToast(
														MonthActivity.this,
														desc);
											}
										}
									} else {
										// A missing or empty list is treated like state 2, with
										// the same choice of message by code.
										setNoOrderState();
										if (codes == 95 || codes == 0) {
											AppUtils.showToast(
													MonthActivity.this,
													"受理成功，请留意稍后短信！");
										} else {
											AppUtils.showToast(MonthActivity.this,
													desc);
										}
									}
								} else {
									// A non-success query shows the order's desc rather than
									// anything from this response, then closes the activity.
									AppUtils.showToast(MonthActivity.this,
											desc);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onException(int what, Exception e) {
						DialogManager.closeDialog(isOpenCCGFlag);
						AppUtils.showToast(MonthActivity.this, "暂时无法开通");
						finish();
					}
				});
	}
}
