/*
 * Turns a command's request map into a JSON string, replacing File values and byte arrays with
 * Base64 text first, and copies sid, sessionId and businessId from a JSON response into NetConfig
 * when they differ from the stored values. connector returns the command it is given.
 */
package com.telmerex.net;

import com.android.volley.RequestQueue;
import com.telmerex.net.util.BASE64Encoder;
import com.telmerex.net.util.FileUtils;
import com.telmerex.net.util.GSONUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GwHttpConnector implements IConnector {

	// 请求等待队列
	private RequestQueue mQueue;

	@Override
	public ICommand connector(ICommand cmd) {
		// The same command object is handed back and no request is made here.
		return cmd;
	}

	/**
	 * The command's own request map is rewritten in place, so after this call it holds Base64
	 * strings where File or byte array values were. Null values are skipped and other values are
	 * passed to GSON unchanged.
	 */
	private String getRequestParams(ICommand cmd) throws Exception {
		Map<String, Object> reqData = cmd.getReqData();
		for (Iterator<String> it = reqData.keySet().iterator(); it.hasNext();) {
			String param = it.next();
			Object paramObj = reqData.get(param);
			if (paramObj == null) {
				continue;
			}
			if (paramObj instanceof File) {
				String base64Data = new BASE64Encoder()
						.encode(FileUtils.readFileToBytes((File) paramObj));
				reqData.put(param, base64Data);
			} else if (paramObj.getClass().isArray()) {
				Class<?> elementType = paramObj.getClass().getComponentType();
				if (elementType == byte.class || elementType == Byte.class) {
					String base64Data = new BASE64Encoder()
							.encode((byte[]) paramObj);
					reqData.put(param, base64Data);
				}
			}
		}

		// 转换成json格式，这里使用GSON来解析JSON
		return GSONUtil.getGsonInstence().toJson(reqData);
	}

	/**
	 * 解析对象参数
	 * 
	 * @param jsonResponse
	 */
	private void parserResHeader(JSONObject jsonResponse) {
		if (jsonResponse == null) {
			Log.error("can't parse result data,the data is null");
		} else {
			try {
				// 保存sid
				if (jsonResponse.has("sid") == true) {
					int sid = jsonResponse.getInt("sid");
					// A sid of 0 is never stored, and a sid equal to the stored one (default 0)
					// causes no write. For example, stored 12 and response 15 writes 15.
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
					// Unlike sid, a businessId of 0 is written if it differs from the stored
					// value. For example, stored 7 and response 0 writes 0.
					if (NetConfig.getIntConfig("businessId", 0) != businessId) {
						NetConfig.setConfig("businessId",
								Integer.valueOf(businessId), true);
					}
				}
			} catch (Exception e) {
				// A failing getInt or getString stops here, so the keys after it are not read.
				e.printStackTrace();
			}
		}
	}
}
