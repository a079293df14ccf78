/*
 * Sends requests to the server on a background thread and hands the result back through an Android
 * Handler. Callers use postHttp or getHttp, which reach postTask or getTask; each one first stops
 * the tracked HttpThread, swaps the URL for the one PlayUtil.getFreeFlowDownUrl returns, and
 * starts a new thread. HttpThread.run always sends its request through excutePostForXC, which
 * DES-encrypts the parameters into a form field and adds deviceid, timestamp and MD5 signature
 * headers. The response text or exception is wrapped in a MessageData and sent to m_handlerPost,
 * whose handleMessage calls the listener on the Handler's thread. Only one request at a time is
 * tracked, in mHttpThread.
 */
package com.fenberen.musicplayer.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telmerex.net.util.DESUtils;
import com.fenberen.musicplayer.util.Logger;
import com.telmerex.globalLibrary.util.MD5Util;
import com.fenberen.musicplayer.util.PlayUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 该类提供与服务器端进行HTTP通信的接口
 */
public class HttpComm {

	/**
	 * Sent unchanged as the deviceid header on every signed request.
	 */
	private static final String DEVICEID = "10021"; 	// 平台标识
	/**
	 * Prefixed to the timestamp before MD5 hashing to form the signature header; it is never sent
	 * itself.
	 */
	private static final String KEYWORD = "YOUR_SIGNING_KEY"; // 签名密钥
	
	private final String TAG = "HttpComm";
	/**
	 * POST and GET only fill HttpThread.isPost; run maps them to the method header value, not to a
	 * different HTTP verb.
	 */
	private static final boolean POST = true;			// 采用post访问方式本字段会赋值为true,采用get方式，本字段赋值为false
	private static final boolean GET = false;	
	/**
	 * Used as Message.what so handleMessage can tell an exception result from a response.
	 */
	private static final int TASK_EXCEPTION = 1;		// 网络连接出现异常
	private static final int TASK_SUCCESS = 2;			// 网络连接正常处理获取分析结果

	/**
	 * Timeout in milliseconds that getRequest applies to both connecting and reading.
	 */
	public final int SQL_TIME_OUT = 60000;
	
	/**
	 * HttpThread类是执行HTTP请求的独立线程类
	 * 本类负责连接服务器、传参数、取数据、关闭连接，并回调网络数据获取后的结果
	 */
	protected class HttpThread implements Runnable {
		/**
		 * Opaque request id from the caller, echoed back to the listener so it can tell which
		 * request answered.
		 */
		private int command				= 0;
		private String mPath 			= null;
		private Cookie mCookie 			= null;
		// 请求参数
		private List<NameValuePair> paramsList = null;
		private OnHttpPostListener listener= null;
		private String paramsContent	= null;
		/**
		 * Chooses only the method header text in run; the request itself is always built as an
		 * HttpPost.
		 */
		private boolean  isPost			= true;
		private HttpGet	mHttpGet		= null;
		private HttpPost mHttpPost		= null;
		
		/**
		 * These two timeouts apply only to excutePostForXC; getRequest uses SQL_TIME_OUT instead.
		 */
		private int timeoutConnection	= 30000;	//连接超时 单位毫秒
		private int timeoutSocket		= 50000;	//数据传输超时  单位毫秒

		/**
		 * HttpThread的构造方法，保存请求地址、参数与监听对象
		 */
		public HttpThread(boolean bPost, int command, String strPath,Cookie mCookie, String paramsContent, 
				OnHttpPostListener listener) {
			// This form keeps a ready-made parameter string, which excutePostForXC prefers over
			// paramsList.
			this.command = command;
			this.mPath = strPath;
			this.mCookie = mCookie;
			this.paramsContent = paramsContent;
			this.listener = listener;	
			this.isPost = bPost;
		}

		/**
		 * This form keeps name/value pairs, joined into name=value&... text only when the request
		 * is built.
		 */
		public HttpThread(boolean bPost, int command, String strPath,Cookie mCookie, List<NameValuePair> paramsList, 
				OnHttpPostListener listener) {
			this.command = command;
			this.mPath = strPath;
			this.mCookie = mCookie;
			this.paramsList = paramsList;
			this.listener = listener;	
			this.isPost = bPost;
		}
	
		/**
		 * 终止当前的连接，使得当前独立线程无连接
		 */
		@SuppressWarnings("deprecation")
		public void termiate() {
			// Clearing the listener first means any result posted afterwards carries a null
			// listener and handleMessage drops it.
			this.listener = null;
			if (mHttpGet != null) 
				mHttpGet.abort();
			mHttpGet = null;
			if (mHttpPost != null)
				mHttpPost.abort();
			mHttpPost = null;
		}

		/**
		 * Exceptions are reported with code 0, so a listener cannot mistake them for an HTTP
		 * status.
		 */
		protected void handlerException(Exception exception) {
			// Both report methods read the listener field at send time, so a thread already
			// terminated reports nothing useful.
			if (m_handlerPost != null) {
				Message msg = m_handlerPost.obtainMessage();
				MessageData data = new MessageData();
				data.code = 0;
				data.command = command;
				data.l = listener;
				data.object = exception;
				msg.what = TASK_EXCEPTION;
				msg.obj = data;
				m_handlerPost.sendMessage(msg);
			}
		}

		/**
		 * Non-200 responses also come through here as TASK_SUCCESS, with the status code and the
		 * reason phrase as content.
		 */
		protected void handlerResponse(int nStatusCode, String strContent) {
			if (m_handlerPost != null) {
				Message msg = m_handlerPost.obtainMessage();
				MessageData data = new MessageData();
				data.code = nStatusCode;
				data.command = command;
				data.l = listener;
				data.object = strContent;
				msg.what = TASK_SUCCESS;
				msg.obj = data;
				m_handlerPost.sendMessage(msg);
			}
		}
		
		/**
		 * REQUESTMETHOD is only written into the method header; the wire request is always an HTTP
		 * POST with a form body.
		 */
		protected void excutePostForXC(String REQUESTMETHOD) {
			BufferedReader bufferedReader = null;
			try {
				HttpParams httpParameters = new BasicHttpParams(); 
				HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeoutConnection); 
				HttpConnectionParams.setSoTimeout(httpParameters, this.timeoutSocket); 
				// 创建DefaultHttpClient，并传参 
				HttpClient http = new DefaultHttpClient(httpParameters); 
				
				HttpPost httpPost = new HttpPost(); 
				httpPost.setURI(new URI(this.mPath));
				System.out.println("请求地址："+mPath);
				
				List<NameValuePair> nameValuepairs=new ArrayList<NameValuePair>();  
				DESUtils m = new DESUtils();
				// paramsContent wins when not null; otherwise the pairs are joined, e.g.
				// [(a,1),(b,2)] becomes "a=1&b=2", and that text is encrypted.
				String paramsStr = m.encrypt(paramsContent != null ? paramsContent : getParamsListValue());
				nameValuepairs.add(new BasicNameValuePair("content", paramsStr)); 
				System.out.println("请求参数："+paramsStr);
				UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuepairs); 
				
				
				// 加密标识加在头部 
				httpPost.setHeader("deviceid", HttpComm.DEVICEID);
				// 生成请求时间戳,yyyyMMddhhmmss
                SimpleDateFormat sdf =  new SimpleDateFormat("yyyyMMddhhmmss");
                // The timestamp header must be the same string that goes into the signature below,
                // so it is formatted once and reused.
                String now = sdf.format(new Date());
               
                httpPost.setHeader("timestamp", now);
                // signature = MD5(KEYWORD + timestamp), tying the signature to this exact
                // timestamp value.
                String auth_signature = MD5Util.getMD5String(HttpComm.KEYWORD + now);
				httpPost.setHeader("signature", auth_signature);
				// 是否加密
				httpPost.setHeader("Encrypt", "1");
				httpPost.setHeader("method", REQUESTMETHOD); 

				httpPost.setEntity(urlEntity); 
				
				HttpResponse response = http.execute(httpPost);
				System.out.println(this.command + "：请求返回码:" + response.getStatusLine().getStatusCode());

				int nStatusCode = response.getStatusLine().getStatusCode();
				// Only a 200 response has its body read; lines are joined without their line
				// breaks.
				if (nStatusCode == HttpStatus.SC_OK) {
                    // 取出回应字串 
					bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer strBuffer = new StringBuffer("");
					String line = null;
					while ((line = bufferedReader.readLine()) != null) 
						strBuffer.append(line);
					String strContent = strBuffer.toString();
					System.out.println(this.command + "请求结果:" + strContent);
					handlerResponse(nStatusCode, strContent);
				} else {
					// Any other status passes its reason phrase on as the content.
					handlerResponse(nStatusCode, response.getStatusLine().getReasonPhrase());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("错误地址："+mPath);
				System.out.println("错误参数："+paramsList);
				// Any failure, from a bad URI to a read error, reaches the listener as
				// onException.
				handlerException(ex);
			} finally {
				if (bufferedReader != null) 
					try { 
						bufferedReader.close(); 
					} catch (IOException ex) { 
						ex.printStackTrace();
					}
			} 
		}
		
		/**
		 * Joins pairs as name=value separated by "&" without URL-encoding; a null or empty list
		 * yields "".
		 */
		private String getParamsListValue () {
			String value = "";
			StringBuilder sbParams = new StringBuilder();
			if (paramsList != null && paramsList.size() > 0) {
				value = String.format("%s=%s", paramsList.get(0).getName(), paramsList.get(0).getValue());
				sbParams.append(value);
				for (int i = 1; i < paramsList.size(); i++) {
					NameValuePair pair = paramsList.get(i);
					value = String.format("%s=%s", pair.getName(), pair.getValue());
					sbParams.append("&");
					sbParams.append(value);
				}
			}
			return sbParams != null ? sbParams.toString() : "";
		}

		/**
		 * Builds the query like getParamsListValue and sends signed headers over
		 * HttpURLConnection; only a 200 status calls handlerResponse.
		 */
		protected void excuteGetForXC() {
			InputStreamReader inputStreamReader = null;
			HttpURLConnection connection = null;
			try {
			
			String value = "";
			StringBuilder sbParams = new StringBuilder();
			if (paramsList != null && paramsList.size() > 0) {
				value = String.format("%s=%s", paramsList.get(0).getName(), paramsList.get(0).getValue());
				sbParams.append(value);
				for (int i = 1; i < paramsList.size(); i++) {
					NameValuePair pair = paramsList.get(i);
					value = String.format("%s=%s", pair.getName(), pair.getValue());
					sbParams.append("&");
					sbParams.append(value);
				}
			}
	
			String strSend = null;
			// With no parameters the path is used as is; otherwise "?" and the joined pairs are
			// appended, e.g. path?a=1&b=2.
			if (sbParams.length() == 0)
				strSend = mPath;
			else
				strSend = String.format("%s?%s", mPath, sbParams.toString());
			

				Logger.dout(HttpComm.class,command + "请求地址:"  + strSend);
				
				URL url = new URL(strSend);
				
				
				connection = (HttpURLConnection) url.openConnection();
				// 增加MD5签名参数
                // 生成请求时间戳,yyyyMMddhhmmss
                SimpleDateFormat sdf =  new SimpleDateFormat("yyyyMMddhhmmss");
                String now = sdf.format(new Date());
                
                connection.setRequestProperty("deviceid", DEVICEID);
                connection.setRequestProperty("timestamp", now);
                String auth_signature = MD5Util.getMD5String(HttpComm.KEYWORD + now);
				connection.setRequestProperty("signature", auth_signature);


				Logger.dout(HttpComm.class,this.command + "请求的数据包:" + sbParams);
				int nStatusCode = connection.getResponseCode();
				Logger.dout(HttpComm.class,this.command + "请求返回码:" + connection.getResponseCode());
				// Any other status ends without a listener callback; IO and protocol errors still
				// go to handlerException.
				if (connection.getResponseCode() == 200) {
					inputStreamReader= new InputStreamReader(connection.getInputStream());
	        		BufferedReader reader = new BufferedReader(inputStreamReader);
	        		StringBuffer sb = new StringBuffer();
	        		String line = "";
	        		while((line=reader.readLine())!=null){
	        			sb.append(line);
	        		}
	        		String strContent = sb.toString();
					Logger.dout(HttpComm.class,this.command + "请求结果:" + strContent);
					handlerResponse(nStatusCode, strContent);
				}
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				handlerException(e);
			} catch (IOException e) {
				e.printStackTrace();
				handlerException(e);
			}catch (Exception ex) {
				ex.printStackTrace();

			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@SuppressWarnings("deprecation")
		protected void getRequest() {
			// Sends a plain unsigned GET through HttpClient with the cookie attached; the query is
			// built the same way as above.
			StringBuilder sbParams = new StringBuilder();
			if (paramsList != null && paramsList.size() > 0) {
				String value = String.format("%s=%s", paramsList.get(0).getName(), paramsList.get(0).getValue());
				sbParams.append(value);
				for (int i = 1; i < paramsList.size(); i++) {
					NameValuePair pair = paramsList.get(i);
					value = String.format("%s=%s", pair.getName(), pair.getValue());
					sbParams.append("&");
					sbParams.append(value);
				}
			}
	
			String strSend = null;
			if (sbParams.length() == 0)
				strSend = mPath;
			else
				strSend = String.format("%s?%s", mPath, sbParams.toString());
			// Kept in the field rather than a local so termiate can abort it from another thread.
			mHttpGet = new HttpGet(strSend);
			mHttpGet.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			mHttpGet.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			mHttpGet.setHeader("Connection", "close");

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();  
			HttpConnectionParams.setSoTimeout(httpParams, SQL_TIME_OUT);  
			HttpConnectionParams.setConnectionTimeout(httpParams, SQL_TIME_OUT);  
			
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SQL_TIME_OUT);  
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SQL_TIME_OUT);
			
			// The cookie goes into this client's own store, so it is sent only with this request.
			if (mCookie != null)
				httpClient.getCookieStore().addCookie(mCookie);

			try {
				HttpResponse httpResponse = httpClient.execute(mHttpGet);
				int nStatusCode  = httpResponse.getStatusLine().getStatusCode();
				String strContent = null;
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStreamReader reader = new InputStreamReader(httpEntity.getContent());
					StringBuffer sBuffer =new StringBuffer();;
					char[] chBuf = new char[1024];
					int nLen = 0;
					// Reads in 1024-char chunks until read returns -1 (or 0), keeping line breaks,
					// unlike the readLine loops above.
					while ((nLen = reader.read(chBuf)) > 0)
						sBuffer.append(chBuf, 0, nLen);
					strContent = sBuffer.toString();
				} else
					strContent = httpResponse.getStatusLine().getReasonPhrase();
				// Called for every status: body text for 200, reason phrase otherwise.
				handlerResponse(nStatusCode, strContent);
			} catch (ClientProtocolException cpe) {
				cpe.printStackTrace();
				handlerException(cpe);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				handlerException(ioe);
			}
			mHttpGet = null;
		}
		
		
		
		@Override
		public void run() {
			// Both branches use the same signed, encrypted POST path and differ only in the method
			// header value.
			if (isPost) {
				excutePostForXC("POST");
			} else {
				excutePostForXC("GET");
			}
		}
	}

	/**
	 * Carries one result from the worker thread to the Handler; l is the listener captured when
	 * the result was produced.
	 */
	protected class MessageData {
		public int code;
		public int command;
		public OnHttpPostListener l;
		public Object object;
	}
	
	/**
	 * A Handler created without a Looper binds to the thread that constructs HttpComm, so listener
	 * calls run there, not on the worker thread.
	 */
	public Handler m_handlerPost = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The exact-class check ignores messages not posted by HttpThread.
			if (msg.obj.getClass() == MessageData.class) {
				MessageData messageData = (MessageData) msg.obj;
				OnHttpPostListener  listener = messageData.l; 
				if (listener != null) {
					if (msg.what == TASK_EXCEPTION) {
						// An exception result is delivered only if its object really is an
						// Exception; otherwise nothing is called.
						if ((messageData.object != null) && (messageData.object instanceof Exception)) {
							Exception ex = (Exception) messageData.object;
							listener.onException(messageData.command, ex);
						}
					} else if (msg.what == TASK_SUCCESS) {
						// A success result needs a non-null String object; a null body or reason
						// phrase means no callback.
						if ((messageData.object != null) && (messageData.object.getClass() == String.class)) {
							String strContent = (String) messageData.object;
							listener.onHttpRespondContent(messageData.command, messageData.code, strContent);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Only the latest thread is held; starting a new task terminates the previous one, so its
	 * results are dropped.
	 */
	private HttpThread mHttpThread = null;

	/**
	 * 本类对象中连接服务器的方法，该API提供给指定命令的HTTP交互接口
	 */ 
    public int postHttp(final int command, final String strURL, final Cookie cookie, String strContent,
    		final OnHttpPostListener listener) {
    	// Returns 0 at once; the outcome arrives later through the listener.
    	postTask(command, strURL, cookie, strContent, listener);
		Log.i(TAG,"----postHttp--URL--"+strURL);
		return 0;
	}
    public int postHttp(final int command, final String strURL, final Cookie cookie,  List<NameValuePair> paramsList,
    		final OnHttpPostListener listener) {
    	postTask(command, strURL, cookie, paramsList, listener);
		Log.i(TAG,"----postHttp--URL--"+strURL);
		return 0;
	}
    
    public int getHttp(final int command, final String strURL, final Cookie cookie,  List<NameValuePair> paramsList,
    		final OnHttpPostListener listener) {
    	getTask(command, strURL, cookie, paramsList, listener);
		return 0;
	}
	public int getHttp(final int command, final String strURL, final Cookie cookie, String strContent, 
			final OnHttpPostListener listener) {
		getTask(command, strURL, cookie, strContent, listener);
		return 0;
	}
	/**
	 * 该方法首先是中断已存在的网络数据上传和下载线程，并启动一条新的HttpThread线程
	 */
	protected void postTask(int command, String strURL, Cookie cookie, String strContent, OnHttpPostListener listener) {
		// Stopping first is what keeps at most one request's results flowing to a listener.
		stopConnect();
		// The request goes to whatever URL getFreeFlowDownUrl returns, not to the caller's string
		// directly.
		strURL = PlayUtil.getFreeFlowDownUrl(strURL);
		mHttpThread = new HttpThread(true, command, strURL, cookie, strContent, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
	}
	protected void postTask(int command, String strURL, Cookie cookie, List<NameValuePair> paramsList, OnHttpPostListener listener) {
		stopConnect();
		strURL = PlayUtil.getFreeFlowDownUrl(strURL);
		mHttpThread = new HttpThread(true, command, strURL, cookie, paramsList, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
	}
	protected void getTask(int command, String strURL, Cookie cookie, String strContent, OnHttpPostListener listener) {
		stopConnect();
		strURL = PlayUtil.getFreeFlowDownUrl(strURL);
		// GET only sets isPost to false; run still sends through excutePostForXC with the method
		// header "GET".
		mHttpThread = new HttpThread(GET, command, strURL, cookie, strContent, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
	}
	
	protected void getTask(int command, String strURL, Cookie cookie, List<NameValuePair> paramsList, OnHttpPostListener listener) {
		stopConnect();
		strURL = PlayUtil.getFreeFlowDownUrl(strURL);
		mHttpThread = new HttpThread(HttpComm.GET, command, strURL, cookie, paramsList, listener);
		Thread thread = new Thread(mHttpThread);
		thread.start();
	}

	
	/**
	 * 本类中的stopConnect将判断是否存在已创建的Http数据连接
	 * 一旦识别到现有连接线程将使用termiate()方法终止现有的连接
	 */
	public void stopConnect() {	
		if (mHttpThread != null) {		
			// termiate detaches the listener; the worker thread itself is not interrupted.
			mHttpThread.termiate();
			mHttpThread = null;
			System.gc();
		}
	}
	/**验证是否存在可用的网络 */
	public static boolean isNetworkAvailable(Context mActivity) {
		// Uses the application context so the lookup does not hold the caller's Context.
		ConnectivityManager connectivity = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info[] = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println("network:" + i + " typeName:" + info[i].getTypeName());
					System.out.println("network:" + i + " SubtypeName:" + info[i].getSubtypeName());
					System.out.println("network:" + i + " ExtraInfo:" + info[i].getExtraInfo());
					// Returns true as soon as any network reports CONNECTED, whatever its type.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) 
						return true;
				}

			}
		}
		// Also reached when the connectivity service or its network list is null.
		return false;
	}
}
