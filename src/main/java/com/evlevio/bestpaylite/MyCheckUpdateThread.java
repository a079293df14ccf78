/*
 * Asks a server whether a client update exists, sending details about this device and the client
 * version, and reports the outcome to a Handler. run() builds form parameters from Build,
 * CommonUtil and the constructor's version string, then posts them through
 * HttpRequest.httpRequest. decJson turns the reply into a JSONObject, and dexJsonResult copies it
 * into a Bundle using the key list from XmlMessageField.getFields(). Each handled outcome sends
 * exactly one message: 11026 carrying the Bundle, 11027 for a null result, and 11029 or 11028 for
 * protocol or I/O failures.
 */
package com.evlevio.bestpaylite;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class MyCheckUpdateThread implements Runnable{

	private Context context;
	
	private Handler handler;
	
	private String currentVersion;
	
	public MyCheckUpdateThread(Context ctx,Handler h,String clientVersion){
		this.context = ctx;
		this.handler = h;
		this.currentVersion = clientVersion;
	}
	
	public void run() {
		
		String sdk_release = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		String chanelId = CommonUtil.getChanel(context);
		
		// Only CHANNELID, IMSI, CURRENTVERSION, SYSVERSION and PHONE vary by device or caller;
		// every other parameter is sent with a fixed or empty value.
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("CHANNELID",chanelId));
		params.add(new BasicNameValuePair("TYPE","01"));
		params.add(new BasicNameValuePair("IMSI",CommonUtil.getImsi(context)));
		params.add(new BasicNameValuePair("CURRENTVERSION",currentVersion));
		params.add(new BasicNameValuePair("SYSTEM","android"));
		params.add(new BasicNameValuePair("SYSVERSION",sdk_release));
		params.add(new BasicNameValuePair("PHONE",model));
		params.add(new BasicNameValuePair("PRODUCTNO",""));
		params.add(new BasicNameValuePair("LOCATION",""));
		params.add(new BasicNameValuePair("method","clientupdate.v2"));
		params.add(new BasicNameValuePair("ENCRYPT",""));
		params.add(new BasicNameValuePair("TIMESTAMP","000004"));
		params.add(new BasicNameValuePair("SESSIONKEY",""));
		params.add(new BasicNameValuePair("V","000001"));
		params.add(new BasicNameValuePair("SIG",""));
		 
		String result = null;
  
		Log.d("bestpay", "params = " + params);
		try {
			// The message is created before the request so the same object can carry either the
			// null case or the parsed reply.
			Message message = new Message();

			result = HttpRequest.httpRequest("https://client.bestpay.com.cn/MEPF_INF2/httppost", params,context);
			
			// Any non-null string takes the 11026 route, even one that is not JSON, because
			// decJson never throws and falls back to an error object instead.
			if(result == null){
				message.what = 11027;
			}else{
				message.what = 11026;
				Bundle bundle = dexJsonResult(result);
				message.setData(bundle);
			}
			handler.sendMessage(message);
		} catch (ClientProtocolException e) {
			Message msg = new Message();
			msg.what = 11029;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			Message msg = new Message();
			msg.what = 11028;
			handler.sendMessage(msg);
			e.printStackTrace();
			
		}
        Log.d("bestpay", String.valueOf(result));
        
	}
	
	/**
	 * Puts one string into the Bundle for each name in getFields(), using "" for names the reply
	 * lacks. For example, the reply {"ERRORCODE":"000000"} yields ERRORCODE="000000" and every
	 * other key set to "".
	 */
	public Bundle dexJsonResult(String str){
		JSONObject jsonObject = decJson(str);
		Bundle b =new Bundle();
		 String[] fields = XmlMessageField.getFields();
		 System.out.println("length=="+fields.length);
		 for(int i=0;i<fields.length;i++){
			 String field = fields[i]; 
			 b.putString(field, getJsonString(jsonObject, field));
		 }
		return b;
	}
	/**
	 * Returns "" both for a null object and for a missing key, because getString throws
	 * JSONException when the key is absent.
	 */
	public String getJsonString(JSONObject json,String key){
        String rs = "";
		try {
				if(json != null){
					rs = json.getString(key);
				}
		} catch (JSONException e) {
			rs = "";
		}
		return rs;
	}
	
	/**
	 * If the text cannot be parsed, returns an object holding ERRORCODE "090004" and an error
	 * message, so the Bundle reports an error code instead of the caller getting an exception.
	 */
	public JSONObject decJson(String jsonStr){
		 JSONObject jsonresult ;
		 try {
			 jsonresult = new JSONObject(jsonStr);
		}catch (JSONException e) {
			 jsonresult = new JSONObject();
			 try {
				jsonresult.put("ERRORCODE", "090004");
				jsonresult.put("ERRORMSG", "解析数据错误");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonresult;
	}
	
}
