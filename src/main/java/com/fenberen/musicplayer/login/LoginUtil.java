/*
 * Sends the last saved user to the server as a register or update request, with the type given as
 * operationType. On a successful reply that carries bfqUserInfo, a non-empty mobile in it is
 * written to the saved user as phone, account in most cases, and spid. A cloud sync then starts.
 * LoginActivity calls it with type "1" and an empty mobile after a QQ or Weibo user has been
 * saved.
 */
package com.fenberen.musicplayer.login;

import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.ZXUser;
import com.fenberen.musicplayer.ui.my.HomeCommontService;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.ZXUserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
	/**
	 * 注册或更新当前用户，type 作为 operationType 提交
	 */
	public static void UserRegister(String type,String moblie) {
		// Expects a saved user: its getters are called straight away with no null check.
		final ZXUser user = ZXUserUtil.getLastUser();
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("userId", user.getAccount());
		// The same account value is sent as both userId and thirdPartyId.
		params.put("thirdPartyId", user.getAccount());
		params.put("thirdPartyType", user.getLoginType() + "");
		params.put("imageUrl", user.getUserPic());
		params.put("userName", user.getNickName());
		// Only the male value stored by the login helpers maps to sex "1"; female, unknown and
		// null all send "0".
		if ("男".equals(user.getGender())) {
			params.put("sex", "1");
		} else {
			params.put("sex", "0");
		}
		params.put("passWord", "");
		params.put("mobile", moblie);
		params.put("operationType", type);
		params.put("channelId", Constants.CHANNELID);
		
		ImusicApplication.getInstance().getController()
			.UserRegister(params, new OnHttpPostListener() {
				
				@Override
				public void onHttpRespondContent(int what, int requestCode, String result) {
					try {
						if (JsonParser.isSuccessResult(result)) {
							JSONObject jsonObject = new JSONObject(result);
							if(!jsonObject.isNull("bfqUserInfo")){
								// The nested object is read as a string and parsed again.
								JSONObject json = new JSONObject(jsonObject.optString("bfqUserInfo").toString());
								if(!json.isNull("mobile")){
									String mobile = json.optString("mobile");
									
									if (mobile != null && !"".equals(mobile)) {
										user.setPhone(mobile);
										// The account is replaced by the mobile when it is
										// non-empty or null; only an empty-string account is left
										// as it is.
										if (user.getAccount()!=null && !user.getAccount().equals("") ) {
											user.setAccount(mobile);
										}else if (user.getAccount() == null) {
											user.setAccount(mobile);
										}
										user.setSpid(json.optString("spid"));
										ZXUserUtil.save(user);
									}
								}
								
								/**加载云端数据
								 * 用户登录成功后，同步云端数据
								 */
								HomeCommontService.getInstance(ImusicApplication.getInstance()).syncExecute(); 
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Network failures are ignored, so the locally saved user stays as the login
				// helper left it.
				@Override
				public void onException(int what, Exception e) {
					
				}
			});
	}
}
