/*
 * Builds signed requests for the account platform's HTTP endpoints and sends them with Commons
 * HttpClient. getMetadataMap is the shared core: it joins the access token and extra fields into a
 * query-style string and XXTea-encrypts it with the hex of appSecret as key. It then signs app id,
 * client type, format, version and the ciphertext with HMAC-SHA1 and returns the result as
 * multipart parts. getUserInfo, setUserInfo, setUserPhoto and validateAccessToken post those parts
 * and return the body or a status code. getRedirectLoginUrl signs the same way but returns a GET
 * URL, and getIpAddress supplies the local address for SurfingLogin's user-info query.
 */
package com.telmerex.cn21.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenberen.musicplayer.util.SharedPreferencesUtil;
import com.telmerex.net.imusic.element.UserInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

public class UdbConnectionUtil {
	public static final String appID = "YOUR_APP_ID";
	public static final String appSecret = "YOUR_APP_SECRET";
	/**
	 * clientType, format and version go both into the signed text and into the posted fields, so a
	 * change here changes both consistently.
	 */
	private static final String clientType = "3";
	private static final String format = "json";
	private static final String version = "v1.3";
	private static String GET_USREINFO_URL = "http://open.e.189.cn/api/account/getUserInfo.do";
	private static String SET_USREINFO_URL = "http://open.e.189.cn/api/account/updateUserInfo.do"; // 更新用户信息接口
	private static String SET_USRE_PHOTO_URL = "http://open.e.189.cn/api/account/uploadPhoto.do"; // 用户上传头像接口
	private static String SET_USER_PASSWORD_URL = "https://e.189.cn/wap/pwdModify.do"; //密码修改接口
	public static final String COIN_EXCHANGE_URL = "http://open.e.189.cn/api/account/unifyLessLogin.do";
	private static String REDIRECT_URL =COIN_EXCHANGE_URL ; // 免登陆接口
	
	public static final String CONFIG_NAME = "imusic";
	public static final String TY_ACCESSTOKEN = "TY_ACCESSTOKEN";
	public static final String TY_USER_ID = "ty_user_id";
	private static String VALI_AT_URL = "http://open.e.189.cn/api/basePlatform/checkAccessToken.do";
	
	/**
	 * 生成AccessToken获取用户信息等接口的数据参数
	 * @param accessToken
	 * @param parms 不包括accessToken
	 * @param filePart 文件
	 * @return
	 */
	private static Part[] getMetadataMap(String accessToken,Map<String, String> parms,FilePart filePart){
		try {
			Part[] part ;
			// Non-empty parms or a file selects the first branch. With neither, the else branch
			// builds the six token-only parts.
			if ((null != parms && parms.size() > 0 )|| null != filePart) {
				Map<String, String> userData = null;
				if (null != parms && parms.size() > 0) {
					userData = parms ;
				}
				int i = 0;
				// With a file the array has 7 slots and the file takes index 0, so the six string
				// parts land at 1..6. Without a file, i starts at 0 and they fill 0..5.
				if (null != filePart) {
					part = new Part[7];
					part[i++] = filePart;
				} else {
					part = new Part[6];
				}
				StringBuffer paras = new StringBuffer();

				paras.append("accessToken=" + Uri.encode(accessToken));
				
				if (userData != null && userData.size()>0) {
					Set<Entry<String, String>> entrySet = userData.entrySet();
					for (Entry<String, String> entry: entrySet) {
						// Values are appended raw, not URI-encoded as the token is, and a HashMap
						// gives no fixed order. For example, {gender=1, birthday=x} may yield
						// accessToken=T&birthday=x&gender=1.
						paras.append("&" + entry.getKey() + "=" + (String) entry.getValue());
					}
				}
				// The XXTea key is the hex text of appSecret's bytes, not the secret itself.
				String encodeStr = XXTea.encrypt(paras.toString(), "UTF-8",ByteFormat.toHex(appSecret.getBytes()));
				
				// The signed text is a plain concatenation, e.g. appID + "3" + "json" + "v1.3" +
				// ciphertext. It only matches on the server side because the fields posted below
				// carry the same values.
				byte[] hmacbytes = SHA1.getHmacSHA1(appID+clientType+format+version+encodeStr,appSecret);
				// The HMAC bytes are turned into their hex text, and that text becomes the sign
				// field.
				hmacbytes = SHA1.bytesToHexString(hmacbytes).getBytes();
				String sign = new String(hmacbytes);
				
				part[i++] = new StringPart("appId",appID); 
				part[i++] = new StringPart("clientType",clientType);
				part[i++] = new StringPart("format", format);
				part[i++] = new StringPart("version", version);
				part[i++] = new StringPart("paras", encodeStr);
				part[i++] = new StringPart("sign", sign);
			} else {
				part = new Part[6];
				StringBuffer paras = new StringBuffer();
				paras.append("accessToken=" + Uri.encode(accessToken));
				String encodeStr = XXTea.encrypt(paras.toString(), "UTF-8",ByteFormat.toHex(appSecret.getBytes()));
				byte[] hmacbytes = SHA1.getHmacSHA1(appID+clientType+format+version+encodeStr,appSecret);
				hmacbytes = SHA1.bytesToHexString(hmacbytes).getBytes();
				String sign = new String(hmacbytes);
				
				part[0] = new StringPart("appId",appID); 
				part[1] = new StringPart("clientType",clientType);
				part[2] = new StringPart("format", format);
				part[3] = new StringPart("version", version);
				part[4] = new StringPart("paras", encodeStr);
				part[5] = new StringPart("sign", sign);
			}
			return part;
		} catch (Exception e) {
			// Any failure, including one inside XXTea or SHA1, is only printed and the method
			// returns null instead of parts.
			try {
				e.printStackTrace();
			} catch (Exception e2) {
			}
		}
		return null;
	}
	
	/**
	 * 获取用户的详细信息等
	 * @param accessToken
	 * @return
	 */
	public static String getUserInfo(String accessToken) throws Exception{
		// No extra fields and no file, so this posts the six token-only parts.
		Part[] part = getMetadataMap(accessToken,null,null);
		PostMethod filePost = new PostMethod(GET_USREINFO_URL);
		filePost.setRequestEntity(new MultipartRequestEntity(part, filePost.getParams()));
		HttpClient client = new HttpClient();
		client.getParams().setContentCharset("utf-8");
		// executeMethod blocks, so callers must stay off the UI thread. Unlike the other senders,
		// exceptions here propagate to the caller.
		int status = client.executeMethod(filePost);
		// A non-200 status and an empty body both give null.
		if (status == HttpStatus.SC_OK) {
			String response = filePost.getResponseBodyAsString();
			if (!TextUtils.isEmpty(response)) {
				return response;
			}
		}
		return null;
	}
	
	/**
	 * 更新用户信息
	 * @param accessToken
	 * @param userInfo
	 * @return
	 */
	public static String setUserInfo(String accessToken,UserInfo userInfo){
		try {
			Map<String, String> userData = new HashMap<String, String>();
			// accessToken is also put in the map, so paras carries it twice: once URI-encoded from
			// getMetadataMap's prefix and once raw from this entry.
			userData.put("accessToken", accessToken);
			if (userInfo.gender !=null) {
				userData.put("gender", userInfo.gender);
			}
			if (userInfo.birthday !=null) {
				userData.put("birthday",userInfo.birthday );
			}
			if (userInfo.email !=null) {
				// The email is sent under the key mail.
				userData.put("mail",userInfo.email);//邮箱
			}
			if (userInfo.nickName !=null) {
				// The one-argument URLEncoder.encode uses the platform default charset, and the
				// encoded text then goes into paras as is.
				String nickName = URLEncoder
						.encode(userInfo.nickName);
				userData.put("nickName", nickName);
			}
			Part[] part = getMetadataMap(accessToken,userData,null);
			PostMethod filePost = new PostMethod(SET_USREINFO_URL);
			filePost.setRequestEntity(new MultipartRequestEntity(part, filePost.getParams()));
			HttpClient client = new HttpClient();
			client.getParams().setContentCharset("utf-8");
			int status = client.executeMethod(filePost);
			if (status == HttpStatus.SC_OK) {
				String response = filePost.getResponseBodyAsString();
				if (!TextUtils.isEmpty(response)) {
					return response;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 上传用户头像
	 * @param accessToken
	 * @param imgPath
	 * @return
	 */
	public static String setUserPhoto(String accessToken,String imgPath){
		try {
			File file = new File(imgPath); // 需要传递的文件及其路径
			// A missing file returns null before any request is built.
			if (!file.exists()) {
				Log.i("NetAccess", "file is not exists");
				return null;
			}
			FilePart filePart = new FilePart("pic", file);
			Map<String, String> userData = new HashMap<String, String>();
			// imgSize=mid is the only extra field; with the file part, getMetadataMap builds 7
			// entries.
			userData.put("imgSize", "mid");
			Part[] part = getMetadataMap(accessToken,userData,filePart);
			if (filePart != null) {
				// Stores the file part at index 0, where getMetadataMap already placed it. If
				// getMetadataMap returned null, this throws and the catch returns null.
				part[0] = filePart;
			}
			PostMethod filePost = new PostMethod(SET_USRE_PHOTO_URL);
			filePost.setRequestEntity(new MultipartRequestEntity(part, filePost.getParams()));
			HttpClient client = new HttpClient();
			client.getParams().setContentCharset("utf-8");
			int status = client.executeMethod(filePost);
			if (status == HttpStatus.SC_OK) {
				String response = filePost.getResponseBodyAsString();
				if (!TextUtils.isEmpty(response)) {
					return response;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Returns 2 when no user id is stored under ty_user_id in the imusic preferences, 0 when the
	 * server's result field is 0, and 1 for any other result. It returns -1 for a non-200 status,
	 * an empty body, unparsable JSON or any exception.
	 */
	public static int validateAccessToken(Context context,String accessToken){
		int result = -1;

		String userId = SharedPreferencesUtil.getStringConfig(context,
				CONFIG_NAME, TY_USER_ID, null);

		if (userId == null) {
			return 2;
		}


		Map<String, String> userData = new HashMap<String, String>();
		userData.put("userId", userId);
		// The millisecond timestamp is part of the encrypted paras, so each call produces
		// different ciphertext and a different sign.
		userData.put("timeStamp", "" + System.currentTimeMillis());
		Part[] part = getMetadataMap(accessToken, userData, null);
		PostMethod filePost = null;
		try {
			filePost = new PostMethod(VALI_AT_URL);

		
		filePost.setRequestEntity(new MultipartRequestEntity(part,
				filePost.getParams()));
		HttpClient client = new HttpClient();
		client.getParams().setContentCharset("utf-8");
		int status = client.executeMethod(filePost);
		if (status == HttpStatus.SC_OK) {
			String response = filePost.getResponseBodyAsString();
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObj = new JSONObject(response);
				// A missing result field defaults to -1, which is non-zero and so reports 1.
				result = jsonObj.optInt("result", -1);
				if (result == 0) {
					return 0;
				} else {
					String msg = jsonObj.optString("msg", null);
					Log.i("UdbConnectionUtil", "validateAccessToken return： " + msg);
					return 1;
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * 获取免登陆的访问路径
	 * 官方接口的returnURL        ,REDIRECT_URL + targetUrl 
	 * @param returnURL
	 * @param targetPagination
	 * @return
	 */
	public static String getRedirectLoginUrl(String accessToken,String returnURL, String targetPagination){
		try {
			StringBuffer paras = new StringBuffer();
			paras.append("accessToken=" + Uri.encode(accessToken));
			// With returnURL R and a non-empty targetPagination P, this appends
			// &returnURL=R?returnUrl=P; with P empty or null, only &returnURL=R is appended.
			// Neither value is encoded.
			if (!TextUtils.isEmpty(targetPagination)) {
				paras.append("&returnURL=" + returnURL +
						"?returnUrl=" + targetPagination);
			}else {
				paras.append("&returnURL=" + returnURL);		
			}

			// timeStamp is included with an empty value, so the encrypted text always ends with
			// that key.
			paras.append("&timeStamp=");
			String encodeStr = XXTea.encrypt(paras.toString(), "UTF-8",ByteFormat.toHex(appSecret.getBytes()));
			
			// The signed text uses client type 2 and format redirec, matching the query fields
			// appended below rather than the class constants 3 and json.
			byte[] hmacbytes = SHA1.getHmacSHA1(appID+"2redirec"+version+encodeStr,appSecret);
			hmacbytes = SHA1.bytesToHexString(hmacbytes).getBytes();
			String sign = new String(hmacbytes);
			
			StringBuilder sb = new StringBuilder(REDIRECT_URL);
			// paras and sign go into the URL without URL-encoding.
			sb.append("?appId=").append(appID).append("&clientType=").append("2").
			append("&format=").append("redirec").append("&version=").append(version).
			append("&paras=").append(encodeStr).append("&sign=")
			.append(sign);
			String redirectUrl = sb.toString();
			return redirectUrl;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
			}
		}
		return null;
	}
	
	/*
	 * 数字签名时使用的本机ip地址（第一个非回环地址）
	 */
	public static String getIpAddress(){
		try {
		// Interfaces and their addresses are scanned in the order the system returns them, and the
		// first non-loopback address wins even if it is IPv6.
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					return inetAddress.getHostAddress().toString();
				}
			}
		}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		// Reached when no non-loopback address exists or listing the interfaces throws
		// SocketException.
		return null;
	}
}
