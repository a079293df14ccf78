/*
 * Sends a command over HTTP with Apache HttpClient, choosing GET or POST from its connector type,
 * and writes the outcome back into the same command object. GET builds a URL from the command's
 * parameter string, while POST sends the request map as a form-encoded body. Both pass the
 * response to parseResponse. On status 200 it reads the body as text, copies sid, sessionId and
 * businessId into NetConfig and stores the body as the command's result. Any other status is
 * recorded as a network state carrying that code. Each request uses a new client whose connection
 * manager is shut down afterwards.
 */
package com.telmerex.net;

import com.telmerex.net.util.DataConvertUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpConnector implements IConnector {

	@Override
	public ICommand connector(ICommand cmd) {
		// The match is exact and case-sensitive, so "post" or any other value returns the command
		// without a request.
		if (cmd.getConnectorType().equals("POST")) {
			cmd = post(cmd);
		} else if (cmd.getConnectorType().equals("GET")) {
			cmd = get(cmd);
		}
		return cmd;
	}

	/**
	 * Every exception is printed and swallowed, so on failure the caller gets the command back
	 * with neither a result nor a network state set.
	 */
	public ICommand get(ICommand cmd) {
		HttpClient httpClient = null;
		try {
			// The parameter string is appended as given after "?" (or "&" when the url already
			// has a query), so it has to be encoded already.
			String uriAPI = cmd.getHttpUrl() + (cmd.getHttpUrl().contains("?") ? "&" : "?") + cmd.getGETReqParams();
			Log.info(">>>>>>>>>> request--" + cmd.getConnectorType() + "--"
					+ cmd.getCmdId() + " >>>>>>>>>>\n" + uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI);

			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are in milliseconds and come from NetConfig, defaulting to 5000 for
			// connecting and 10000 for reading.
			int timeoutConnection = NetConfig.getIntConfig(
					"connectionTimeout", 5000);
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = NetConfig.getIntConfig("socketTimeout",
					10000);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			parseResponse(cmd, httpResponse);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// By this point parseResponse has already read and closed the body, so the connection
			// can be released.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return cmd;
	}

	/**
	 * 解析响应参数
	 * 
	 * @param jsonResponse
	 */
	private void parserResHeader(JSONObject jsonResponse) {
		// This follows the same rules as the copy in GwHttpConnector: a sid of 0 is never stored,
		// businessId is stored even when 0, and a null object only logs.
		if (jsonResponse == null) {
			Log.error("can't parse result data,the data is null");
		} else {
			try {
				// 保存sid
				if (jsonResponse.has("sid") == true) {
					int sid = jsonResponse.getInt("sid");
					if (sid != 0
							&& sid != NetConfig.getIntConfig("sid", 0)) {
						NetConfig.setConfig("sid", Integer.valueOf(sid), true);
					}
				}
				// 保存sessionId
				if (jsonResponse.has("sessionId") == true) {
					String strSessionId = jsonResponse.getString("sessionId");
					if (strSessionId != null
							&& !strSessionId
									.equals(NetConfig
											.getStringConfig(
													"sessionId", "0"))) {
						NetConfig.setConfig("sessionId", strSessionId,
								false);
					}
				}
				// 保存businessId
				if (jsonResponse.has("businessId") == true) {
					int businessId = jsonResponse.getInt("businessId");
					if (NetConfig.getIntConfig("businessId", 0) != businessId) {
						NetConfig.setConfig("businessId",
								Integer.valueOf(businessId), true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only status 200 counts as success. A 404, for example, produces setNetworkState("404", ...)
	 * and no result.
	 */
	private void parseResponse(ICommand cmd, HttpResponse httpResponse) {
		try {
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				StringBuilder responseMsgSb = new StringBuilder();
				try {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					// readLine drops line terminators, so a body spread over several lines is
					// joined into one string.
					String msg = br.readLine();
					while (msg != null) {
						responseMsgSb.append(msg);
						msg = br.readLine();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
							is = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				String result = responseMsgSb.toString();
				// The body must be a JSON object. Otherwise this throws, the outer catch prints
				// it, and neither a result nor a network state is set.
				JSONObject jsonRes = new JSONObject(result);
				// Session values are saved before the result is stored on the command.
				parserResHeader(jsonRes);
				cmd.setResResult(result);
			} else {
				cmd.setNetworkState(
						String.valueOf(httpResponse.getStatusLine()
								.getStatusCode()), "联网失败，请稍候重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This builds a client with default parameters, so the connectionTimeout and socketTimeout
	 * settings read by get are not applied here.
	 */
	public ICommand post(ICommand cmd) {
		HttpClient httpClient = null;
		try {
			String uriAPI = cmd.getHttpUrl();
			Log.info(">>>>>>>>>> request--" + cmd.getConnectorType() + "--"
					+ cmd.getCmdId() + " >>>>>>>>>>\n" + uriAPI);
			httpClient = new DefaultHttpClient();

			HttpContext httpContext = new BasicHttpContext();
			// 创建HttpPost

			HttpPost httpost = new HttpPost(uriAPI);
			try {
				Map<String, Object> reqData = cmd.getReqData();
				// Each map entry becomes one form field whose value is converted to a string by
				// DataConvertUtil. A null or empty map sends an empty form body.
				List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
				if (reqData != null && reqData.keySet().size() > 0) {
					String data = null;
					for (Iterator<String> it = reqData.keySet().iterator(); it
							.hasNext();) {
						String dataName = it.next();
						data = DataConvertUtil
								.getStringValue(reqData.get(dataName));
						Log.debug(">>>>>> post key:" + dataName + " data:" + data);
						nvps.add(new BasicNameValuePair(dataName, data));
					}
				}
				httpost.setEntity(new UrlEncodedFormEntity(nvps));
				HttpResponse httpResponse = httpClient.execute(httpost,
						httpContext);
				parseResponse(cmd, httpResponse);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			cmd.setNetworkState("-1", "网络参数错误");
			e.printStackTrace();
		} finally {
			// The finally block runs after either catch, so the client is shut down on success and
			// on failure alike.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return cmd;
	}
}
