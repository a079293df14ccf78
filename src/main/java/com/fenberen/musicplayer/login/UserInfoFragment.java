/*
 * Shows the signed-in user's profile, lets them bind a phone number through an SMS code, and logs
 * them out. createView inflates the layout once, caches its views and calls setViewData, which
 * reads the last saved user and fills in the name, gender, phone and avatar images. onClick runs
 * two flows that share fields. The code button stores the typed mobile and the code the server
 * returns in randomCode. The bind dialog's submit then checks the entered code against randomCode
 * before saving the phone. The handler h turns each message's text into a toast.
 */
package com.fenberen.musicplayer.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberen.musicplayer.util.BitmapUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.my.HomeCommontService;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Set from getActivity in createView and used by every later step; the logout flow also casts
	 * it to Activity and HomeMainAcitivity.
	 */
	private Context context;
	private View root;
	
	// 数据模型
	private ZXUser user;

	// 用户头像
	private CricleNetworkImageView circleIv;
	private ImageView userIv;

	// 退出
	private View loginOut_layout;

	// 用户名
	private TextView mName;
	// 性别
	private TextView mSexy;
	// 手机
	private TextView mMobile;

	private EditText edit;
	/**
	 * The number captured when the code was requested; on a successful bind this value is saved,
	 * not whatever the field holds at submit time.
	 */
	private String mobile;

	/**
	 * Empty means no valid code is held: it is cleared at the start of each code request and
	 * filled only by a successful response, so a failed re-request blocks submission.
	 */
	private String randomCode = "";

	// 发送短信
	private View sendMessage;

	/**
	 * Turns messages posted from dialog and network callbacks into toasts; every message's obj
	 * must be non-null because handleMessage calls toString on it.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AppUtils.showToast(context, msg.obj.toString());
		}
	};

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("个人中心");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The root view is inflated only once and reused if createView runs again; the view
		// lookups below still re-run against the same tree.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_user_detail, container,
					false);
		}
		circleIv = (CricleNetworkImageView) root.findViewById(R.id.singer_img_bg);
		userIv = (ImageView) root.findViewById(R.id.user_background_img);

		loginOut_layout = root.findViewById(R.id.loginout);
		loginOut_layout.setOnClickListener(this);

		sendMessage = root.findViewById(R.id.send_message);
		sendMessage.setOnClickListener(this);

		mName = (TextView) root.findViewById(R.id.user_name);
		mSexy = (TextView) root.findViewById(R.id.user_sexy);
		mMobile = (TextView) root.findViewById(R.id.user_mobile);
		setViewData();
		return root;
	}

	private void setViewData() {

		user = ZXUserUtil.getLastUser();

		// With no saved user or no account, the default icon is shown blurred as the background
		// and unblurred in the circle, and the text views keep their layout defaults.
		if (user == null || user.getAccount() == null) {
			Bitmap bm = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.lottery_default_icon));
			userIv.setImageBitmap(BitmapUtils.fastblur(getActivity(),bm, 80));
			try {
				circleIv.setBackgroundDrawable(new BitmapDrawable(bm));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		mName.setText(user.getNickName());
		mSexy.setText(user.getGender());

		// 判断手机是否为空
		if (TextUtils.isEmpty(user.getPhone())) {
			mMobile.setText("绑定手机号");
			mMobile.setTextColor(context.getResources().getColor(R.color.v6_gray_color));
		} else {
			mMobile.setText(user.getPhone());
		}

		// 用户头像
		if (user.getLoginType() == 4) {
			try {
				Bitmap bitmap = ImusicApplication.getInstance().getZXAuthUserImage();
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						circleIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ImageCacheManager.getInstance().setImageUrl(circleIv, user.getUserPic());
			new QLAsyncImage(((Activity) context)).loadImage(user.getUserPic(),userIv, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						userIv.setImageBitmap(BitmapUtils.fastblur(context,bitmap, 80));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_message:
			// The dialog opens only while the placeholder is shown, that is, when no phone is
			// bound yet.
			if (mMobile.getText().toString().equals("绑定手机号")) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.send_message, null);
				
				edit = (EditText) view.findViewById(R.id.mobile);
				final EditText randomEdit = (EditText) view
						.findViewById(R.id.random_code);
				Button button = (Button) view.findViewById(R.id.btn_random_code);
				// The dialog's code button is routed back through this same onClick and lands in
				// the btn_random_code case, which reads the edit field assigned just above.
				button.setOnClickListener(this);

				DialogManager.showDialog(context, "绑定手机号", view, "提交",
						new DialogManager.IClickListener() {

							@Override
							public boolean click(Dialog dlg, View view) {
								// A code must be fetched before submitting. The trimmed entry must
								// equal randomCode exactly; on a match the phone is saved, shown
								// in black and uploaded, and the home data is resynced.
								if (randomCode.equals("")) {
									h.obtainMessage(0, "请先获取验证码")
											.sendToTarget();
								} else {
									String code = randomEdit.getText()
											.toString().trim();
									if (code.equals(randomCode)) {
										h.obtainMessage(0, "绑定手机号成功")
												.sendToTarget();
										user.setPhone(mobile);
										mMobile.setText(user.getPhone());
										mMobile.setTextColor(Color.BLACK);
										ZXUserUtil.save(user);
										
										//上传手机号
										LoginUtil.UserRegister(
												"2",
												user.getPhone());
										HomeCommontService.getInstance(context).syncExecute();
									} else {
										h.obtainMessage(0, "验证码错误")
												.sendToTarget();

									}
								}
								return true;
							}
						}, "取消", null, null);

			}
			break;
		case R.id.loginout:
			System.out.println("-----------------user.getLoginType()=" + user.getLoginType());
			// Login types 1 and 2 run their provider's logout first; all types then clear the
			// local login, resync the home data and remove this fragment from the host activity.
			if(ZXUserUtil.getLastUser().getLoginType() == 1){
				QQLogin qq = new QQLogin(((Activity) context), null);
				qq.qqLoginout(); 
			} else if(ZXUserUtil.getLastUser().getLoginType() == 2){
				SinaLogin.Loginout(((Activity) context));
			}
			
			ZXUserUtil.loginOut(context);
			AppUtils.showToast(context, "退出成功");
			HomeCommontService.getInstance(context).syncExecute();
			
			((HomeMainAcitivity)context).removeFragment(this);
			break;
		case R.id.btn_random_code:
			// The trimmed input must be exactly 11 characters: " 12345678901 " trims to 11 and
			// sends a request, while a 10-character entry only shows a toast.
			mobile = edit.getText().toString().trim();
			randomCode = "";
			// 验证手机号
			if (!mobile.equals("") && mobile.length() == 11) {
				final String dialogProcess = DialogManager.showProgressDialog(
						context, "请稍后...", null);
				Map<String, String> params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("mobile", mobile);
				ImusicApplication.getInstance().getController()
						.SendMessage(params, new OnHttpPostListener() {

							@Override
							public void onHttpRespondContent(int whichItem,
									int key, String content) {
								try {
									// The progress dialog is closed first in both callbacks, so it
									// closes whether the reply parses or the request fails.
									DialogManager.closeDialog(dialogProcess);
									JSONObject json = new JSONObject(content);
									// A returnCode of "0000" stores randomNum as the expected
									// code; any other code shows the server's description. A parse
									// error is only printed, which leaves randomCode empty.
									if (json != null
											&& json.getString("returnCode")
													.equals("0000")) {
										randomCode = json
												.getString("randomNum");
										h.obtainMessage(0, "短信验证码获取成功")
												.sendToTarget();
									} else if (json != null) {
										h.obtainMessage(0,
												json.getString("description"))
												.sendToTarget();
									} else {
										h.obtainMessage(0, "短信验证码获取失败")
												.sendToTarget();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onException(int requestCode,
									Exception e) {
								DialogManager.closeDialog(dialogProcess);
							}
						});
			} else {
				AppUtils.showToast(context, "请输入正确的手机号");
			}
			break;

		default:
			break;
		}

	}
}
