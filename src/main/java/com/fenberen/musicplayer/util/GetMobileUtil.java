/*
 * Shows a dialog that binds a phone number to the stored user with an SMS code. Pressing the code
 * button sends the number to the server and keeps the returned randomNum in randomCode; pressing
 * submit compares the typed code with it locally and, on a match, saves the number on the user,
 * registers it and starts a sync. mobile and randomCode are static and shared by both click
 * handlers.
 */
package com.fenberen.musicplayer.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.login.LoginUtil;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.my.HomeCommontService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GetMobileUtil {

	static String mobile = "";
	static String randomCode = "";

	public static void getMobile(final Context context) {
		// Reset so a code from an earlier dialog cannot be accepted here.
		mobile = "";
		randomCode = "";
		// Every result from the listeners and the submit handler is shown as a toast through this
		// handler, on the thread that created it.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AppUtils.showToast(context, msg.obj.toString());
			}
		};
		View view = LayoutInflater.from(context).inflate(
				R.layout.send_message, null);
		final EditText edit = (EditText) view.findViewById(R.id.mobile);
		final EditText randomEdit = (EditText) view
				.findViewById(R.id.random_code);
		final Button button = (Button) view.findViewById(R.id.btn_random_code);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is captured when the code is requested, so editing the field
				// afterwards does not change the number that gets bound; randomCode stays empty
				// until the new reply arrives.
				mobile = edit.getText().toString().trim();
				randomCode = "";
				// Only an 11-character entry is sent; no other format check is made.
				if (!mobile.equals("") && mobile.length() == 11) {
					final String dialogProcess = DialogManager
							.showProgressDialog(context, "请稍后...", null);
					Map<String, String> params = new HashMap<String, String>();
					params.put("portal", Constants.PORTAL);
					params.put("mobile", mobile);
					ImusicApplication
							.getInstance()
							.getController()
							.SendMessage(params,
									new OnHttpPostListener() {

										// A transport failure only closes the progress dialog and
										// shows no message.
										@Override
										public void onException(int what,
												Exception ex) {
											DialogManager
													.closeDialog(dialogProcess);

										}

										@Override
										public void onHttpRespondContent(
												int what, int code,
												String content) {
											try {
												DialogManager
														.closeDialog(dialogProcess);
												JSONObject json = new JSONObject(
														content);
												// returnCode 0000 means the code was sent and
												// randomNum holds it; otherwise the server's
												// description is shown.
												if (json != null
														&& json.getString(
																"returnCode")
																.equals("0000")) {
													randomCode = json
															.getString("randomNum");
													h.obtainMessage(
															0,
															"短信验证码获取成功")
															.sendToTarget();
												} else {
													if (json != null) {
														h.obtainMessage(
																0,
																json.getString("description"))
																.sendToTarget();
													} else {
														h.obtainMessage(
																0,
																"短信验证码获取失败")
																.sendToTarget();
													}

												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

									});
				} else {
					AppUtils.showToast(context, "请输入正确手机号！");
				}
			}
		});
		DialogManager.showDialog(context, "绑定手机号", view, "提交",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dlg, View view) {
						String random = randomEdit.getText().toString().trim();
						// Without a stored code the user is asked to request one first; the typed
						// code must equal randomCode exactly.
						if (randomCode.equals("")) {
							h.obtainMessage(0,
									"请先获取验证码")
									.sendToTarget();
						} else {
							if (random.equals(randomCode)) {
								h.obtainMessage(0,
										"登录成功！")
										.sendToTarget();
								ZXUser user = ZXUserUtil.getLastUser();
								user.setPhone(mobile);
								// The account follows the new number when it was non-empty or
								// null, so "abc" becomes the mobile while an empty account stays
								// empty.
								if ((user.getAccount() != null)
										&& (!user.getAccount().equals(""))){
									user.setAccount(mobile);
								}else if(user.getAccount() == null){
									user.setAccount(mobile);
								}
								ZXUserUtil.save(user);
								LoginUtil.UserRegister("2", mobile);
								HomeCommontService.getInstance(context)
										.syncExecute();
							} else {
								h.obtainMessage(0,
										"验证码错误")
										.sendToTarget();
							}
						}
						return true;
					}
				}, "取消", null, null);
	}
}
