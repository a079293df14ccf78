package cn.com.chinatelecom.account.lib.apk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLogin {
	private String appId;
	private String clientType = "30020";
	private String format = "json";
	private String version = "v1.3";
	private String appKey;

	private long timeOffset = 0;

	private String loginCmdMsg;
	private String clientIp;

	private String clientAgent;

	private ResponseLogUploader logUploader;
	
	private Context context;

	public OneKeyLogin(Context context ,String appId, String appKey, String clientIp,
			String clientAgent) {
		this.appId = appId;
		this.appKey = appKey;
		this.clientIp = clientIp;
		this.clientAgent = clientAgent;
		
		logUploader = new ResponseLogUploader(context);

		this.context = context;

		// 处理存储key
		String imsiString = cn.com.chinatelecom.account.common.CommonUtils
				.getKeySeed(this.context);
		tokenKey = "le4rJ3jU34" + imsiString + "fIJ4D5IbF3DvJ3v9DF4D3d";

		// 处理获取到的key的长度，保证长度为32，便于后面的加密处理
		if (tokenKey.length() != 32) {
			tokenKey = tokenKey.substring(0, 32);
		}
		
		userInfoKey = "Userinfoi2" + imsiString + "kenm281OQP8k03JLi1x2qw";
		if (userInfoKey.length() != 32) {
			userInfoKey = userInfoKey.substring(0, 32);
		}
	}

	  public AccessTokenResult requestAccessToken()
	  {
	    AccessTokenResult retVal = new AccessTokenResult();
	    retVal.result = 65535;
	    retVal.msg = "未知错误";

	    String loginCmd = requestLoginCmd();
	    if ((loginCmd == null) || ("".equals(loginCmd))) {
	      if ("".equals(getOperatorCode()))
	        retVal.result = 28673;
	      else {
	        retVal.result = 28674;
	      }
	      retVal.msg = (retVal.result == 28673 ? "获取Imsi码格式错误" : "获取注册接口失败");
	      return retVal;
	    }
	    sendAuthSms(loginCmd);
	    int i = 0;
	    do {
	      if (i >= 5)
	        break;
	      if (!smsSent) {
	        retVal.result = 28675;
	        retVal.msg = "发送注册登录短信失败";
	        break;
	      }

	      if ((smsDelivered) || (i == 4))
	      {
	        i = 6;
	        retVal = loginWithRetry();
	      } else {
	        try {
	          Thread.sleep(1000L);
	        } catch (InterruptedException e) {
	          e.printStackTrace();
	        }
	      }
	      ++i;	      
	    }
	    while (true);	    
	    
	    return retVal;
	  }
	
	private String requestLoginCmd() {
		String resData = null;

		Map paramsMap = new HashMap();
		paramsMap.put("timeStamp", getCurrentTimeStamp() + "");
		String sp = getOperatorCode();
		if ("".equals(sp))
			return resData;
		paramsMap.put("sp", sp);
		paramsMap.put("clientIp", clientIp);
		paramsMap.put("clientAgent", clientAgent);
		String paras = cn.com.chinatelecom.account.common.CommonUtils.encryptParams(paramsMap,
				appKey);
		String sign = cn.com.chinatelecom.account.common.CommonUtils.buildSign(appId,
				clientType, format, version, paras, appKey);

		paramsMap.put("appId", appId);
		paramsMap.put("clientType", clientType);
		paramsMap.put("format", format);
		paramsMap.put("version", version);
		paramsMap.put("paras", paras);
		paramsMap.put("sign", sign);
		JSONObject responseData = null;
		try {
			responseData = HttpClientUtil.postJsonMap(
					"https://open.account-platform.example/api/oneKeyLogin/getLoginCmd.do",
					paramsMap);
			resData = parseGateway(responseData);
			long timeStamp = responseData.optLong("timeStamp",
					System.currentTimeMillis());
			timeOffset = System.currentTimeMillis() - timeStamp;
			
			logUploader.logResponse(
					cn.com.chinatelecom.account.common.UrlUtils.getSuiteType("http://open.account-platform.example/api/oneKeyLogin/getLoginCmd.do"), 2, null,
					null, null, appId, null, null, responseData.optString("msg"),
					responseData.optString("result"), appKey);
			
			if ((resData != null) && (!"".equals(resData.trim())))
				return resData;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		resData = null;
		return resData;
	}

	// 登录
	boolean smsSent = true;
	boolean smsDelivered = false;

	private void sendAuthSms(String phoneNumber) {
		try {
			SmsResultReceiver receiver = new SmsResultReceiver(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("SEND_SMS_SUCCESS");
			filter.addAction("DELIVER_SMS_SUCCESS");
			context.registerReceiver(receiver, filter);

			// register the delivered intent
			Intent intent = new Intent("DELIVER_SMS_SUCCESS");
			PendingIntent deliverdPI = PendingIntent.getBroadcast(
					context.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_ONE_SHOT);

			// send sms
			SmsSender.sendSms(phoneNumber, null, loginCmdMsg, null,
					deliverdPI);
		} catch (Exception e) {
			e.printStackTrace();
			smsSent = false;
		}
	}

	private String getOperatorCode() {
		String sp = null;
		String code = cn.com.chinatelecom.account.common.CommonUtils.getImsi(context);
		if (code == null)
			sp = "";
		else if ((code.startsWith("46000")) || (code.startsWith("46002"))
				|| (code.startsWith("46007")))
			sp = "cm";
		else if ((code.startsWith("46001")) || (code.startsWith("46006")))
			sp = "cu";
		else if ((code.startsWith("46003")) || (code.startsWith("46011")))
			sp = "ct";
		else
			sp = "";
		return sp;
	}

	private long getCurrentTimeStamp() {
		return System.currentTimeMillis() - timeOffset;
	}

	private String parseGateway(JSONObject object) {
		String resData = null;
		if (object == null) {
			return resData;
		}
		resData = object.optString("gateway");
		loginCmdMsg = object.optString("loginCmdMsg", "");
		return resData;
	}

	private AccessTokenResult parseLoginResult(JSONObject object) {
		AccessTokenResult resData = new AccessTokenResult();
		if (object == null) {
			resData.result = 28676;
			resData.msg = "一键登录失败";
			return resData;
		}
		int result = object.optInt("result");
		if (result == 0) {
			resData.accessToken = object.optString("accessToken");
			if (resData.accessToken == null) {
				resData.result = 28676;
				String msg = object.optString("msg");
				if ((msg == null) || (msg.equals(""))) {
					msg = "一键登录失败";
				}
				resData.msg = msg;
			} else {
				resData.atExpiresIn = object.optString("expiresTime");
				resData.msg = object.optString("msg");
				resData.openId = object.optString("userId");
				resData.result = object.optInt("result");
				String userToken = object.optString("userToken");
				long userTokenExpiresIn = object.optLong("userTokenExpiresIn",
						0L);
				if ((userToken != null) && (!"".equals(userToken))
						&& (userTokenExpiresIn > 0L)) {
					storeEncrypted(userToken,
							this.tokenKey,
							"CTAccount_sdk_get_tok_leDL9K4jkfD67FU49ERN");
					saveUserInfo(resData.openId,null,null,null,null);
				}
			}
		} else {
			resData.msg = object.optString("msg");
			resData.result = object.optInt("result");
		}
		return resData;
	}

	private AccessTokenResult loginWithRetry() {
		AccessTokenResult resData = null;
		Map paramsMap = null;
		for (int i = 0; i < 3; ++i) {
			paramsMap = new HashMap();
			paramsMap.put("timeStamp", getCurrentTimeStamp() + "");
			paramsMap.put("loginCmdMsg", loginCmdMsg);
			paramsMap.put("clientIp", clientIp);
			paramsMap.put("clientAgent", clientAgent);
			String paras = cn.com.chinatelecom.account.common.CommonUtils.encryptParams(
					paramsMap, appKey);
			String sign = cn.com.chinatelecom.account.common.CommonUtils.buildSign(appId,
					clientType, format, version, paras, appKey);

			paramsMap.put("appId", appId);
			paramsMap.put("clientType", clientType);
			paramsMap.put("format", format);
			paramsMap.put("version", version);
			paramsMap.put("paras", paras);
			paramsMap.put("sign", sign);
			JSONObject responseData = null;
			try {
				responseData = HttpClientUtil.postJsonMap(
						"https://open.account-platform.example/api/oneKeyLogin/login.do",
						paramsMap);
				resData = parseLoginResult(responseData);

				if(resData != null){
					logUploader.logResponse( cn.com.chinatelecom.account.common.UrlUtils.getSuiteType("http://open.account-platform.example/api/oneKeyLogin/getLoginCmd.do") ,2,
							resData.openId, null, resData.openId, appId, null,
							null, responseData.optString("msg"), responseData
									.optString("result"), appKey);
				}else{
					logUploader.logResponse(cn.com.chinatelecom.account.common.UrlUtils.getSuiteType("http://open.account-platform.example/api/oneKeyLogin/getLoginCmd.do")
							,2, null, null,
							null,appId, null, null,
							responseData.optString("msg"), responseData
									.optString("result"), appKey);
				}
				
				if (((resData != null) && (resData.result == 0)) || (i == 2))
					return resData;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		resData = new AccessTokenResult();
		resData.result = 28676;
		resData.msg = "一键登录失败";

		return resData;
	}

	private String tokenKey = "";
	
	private String userInfoKey = "";

	private void storeEncrypted(String userToken, String key, String name) {
		String encData = "";
		if (!TextUtils.isEmpty(userToken)) {
			try {
				encData = cn.com.chinatelecom.account.crypto.CipherUtils.encrypt(
						userToken, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Settings.System.putString(context.getContentResolver(), name,
					encData);
		}
	}
	
	private void saveUserInfo(String userId, String username,String openId, String bindedMobile, String bindedEmail){
		JSONObject json = new JSONObject();
		try {
			String userInfo = android.provider.Settings.System.getString(
					context.getContentResolver(),
					"SAVE_CURRENT_USERINFO_9JuuM73m48lLu30RW973HI");
			JSONObject oldUserInfo = null;
			String oldStr = "";
			if (!TextUtils.isEmpty(userInfo)) {
				try {
					oldStr = cn.com.chinatelecom.account.crypto.CipherUtils.decrypt(userInfo,
							userInfoKey);
					oldUserInfo = new JSONObject(oldStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			json.put("userId", userId != null ? userId : "");
			json.put("userName", username != null ? username : "");
			json.put("openId", openId != null ? openId : "");
			if (oldUserInfo != null
					&& userId != null
					&& userId.equals(oldUserInfo
							.optString("userId"))) {
				if (bindedMobile == null) {
					json.put(
							"mobileName",
							oldUserInfo.optString("mobileName") == null ? ""
									: oldUserInfo.optString(
											"mobileName"));
				} else {
					json.put("mobileName", bindedMobile);
				}
			} else {
				json.put("mobileName", bindedMobile != null ? bindedMobile : "");
			}
			if (oldUserInfo != null
					&& userId != null
					&& userId.equals(oldUserInfo
							.optString("userId"))) {
				if (bindedEmail == null) {
					json.put(
							"emailName",
							oldUserInfo.optString("emailName") == null ? ""
									: oldUserInfo.optString("emailName"));
				} else {
					json.put("emailName", bindedEmail);
				}
			} else {
				json.put("emailName", bindedEmail != null ? bindedEmail : "");
			}
			storeEncrypted(json.toString(), userInfoKey,
					"SAVE_CURRENT_USERINFO_9JuuM73m48lLu30RW973HI");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
