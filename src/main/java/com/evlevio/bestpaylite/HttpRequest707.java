/*
 * Second-stage POST to the fixed default endpoint, used by HttpRequest after a proxied request
 * fails. It always connects directly and never routes through a proxy. It returns the body on
 * status 200, and otherwise returns a JSON string with ERRORCODE and ERRORMSG. Exceptions
 * propagate to the caller, as in HttpRequest.
 */
package com.evlevio.bestpaylite;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest707 {
	public static boolean sessionkey_fail = false;
	public static final String SUCCESS = "000000";
	public static final String SESSIONKEY_FAIL = "010040";

	public static String ERRORCODE_CTNET = "990001";
	public static String ERRORCODE_NOMATCH = "990002";
	public static String ERRORCODE_NULL = "990003";
	public static String ERRORCODE_707 = "707";
	public static List<NameValuePair> oldParams;
	public static String httpRequest(String url, List<NameValuePair> params, Context ctx)
			throws ClientProtocolException, IOException {
		String result = "";
		if (NetworkState.getState_Bestpay(ctx) == 2 || NetworkState.getState_Bestpay(ctx) == 1) {
			Log.d("bestpay", "bestpay_request:" + params.toString());
			// The endpoint is fixed here and does not come from the url argument.
			String uriAPI = "https://client.bestpay.com.cn:8091/MEPF_INF2/httppost";
			Log.d("bestpay", "bestpay_url:" + uriAPI);

			HttpPost httpost = new HttpPost(uriAPI);
			DefaultHttpClient httpclient = new MyHttpClient_New(ctx);

			httpclient.getParams().setParameter("http.connection.timeout", new Integer(60000));
			// 响应超时
			httpclient.getParams().setParameter("http.socket.timeout", new Integer(40000));
			httpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			// Sent without a proxy route, unlike the proxied first attempt in HttpRequest.
			HttpResponse httpResponse = httpclient.execute(httpost);
			
			HttpEntity entity = httpResponse.getEntity();
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(entity);
				Log.d("bestpay", "bestpay_response:" + result);
				httpclient.getConnectionManager().shutdown();
			} else {//返回的code不是200 的情况下
				// A system proxy in state 1 marks the failure with ERRORCODE_707 and puts the
				// status in the message, for example {"ERRORCODE":"707","ERRORMSG":"(502)"}. Any
				// other case puts the status itself in ERRORCODE.
				if(NetworkState.getState_Bestpay(ctx) == 1){
					if(getProxy(ctx) != null){//通过代理
						result = "{\"ERRORCODE\":\"" + HttpRequest707.ERRORCODE_707 + "\",\"ERRORMSG\":\"(" + httpResponse.getStatusLine().getStatusCode() + ")\"}";
					}else{//未通过代理
						result = "{\"ERRORCODE\":\"" + httpResponse.getStatusLine().getStatusCode() + "\",\"ERRORMSG\":\"\u8fd4\u56de\u7684\u6570\u636e\u4f4d\u7a7a\uff0c\u8bf7\u91cd\u8bd5\u3002\"}";
					}
				}else{
					result = "{\"ERRORCODE\":\"" + httpResponse.getStatusLine().getStatusCode() + "\",\"ERRORMSG\":\"\u8fd4\u56de\u7684\u6570\u636e\u4f4d\u7a7a\uff0c\u8bf7\u91cd\u8bd5\u3002\"}";
				}
			}
		} else {
			result = "{\"ERRORCODE\":\"" + HttpRequest707.ERRORCODE_NOMATCH + "\",\"ERRORMSG\":\"\u65e0\u7f51\u8def\u8fde\u63a5\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u3002\"}";
		}
		return result;
	}
	
	public static HttpHost getProxy(Context mContext){
		// Uses the platform's default proxy settings rather than fixed hosts, and only in network
		// state 1. Here the result decides only the error code; it is never used to route the
		// request.
		if(NetworkState.getState_Bestpay(mContext) == 1){
			String proxyHost = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			 
	        if (proxyHost != null){
	        	Log.d("lmn_proxy", "lmn_proxy:" + proxyHost + "|" + port);
	        	return new HttpHost(proxyHost, port);
	        }else{
	        	return null;
	        }
		}else{
			return null;
		}
	}
	
}
