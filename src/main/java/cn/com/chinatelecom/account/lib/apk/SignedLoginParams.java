package cn.com.chinatelecom.account.lib.apk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SignedLoginParams implements Serializable {
	public String appId;
	public String uuid;
	public String accessToken;
	public String clientType;
	public String format;
	public String version;
	public String appKey;
	public String paras;
	public String sign;

	public SignedLoginParams(String uuid, String accessToken, String appId,
			String appKey) {
		this.uuid = uuid;
		this.accessToken = accessToken;
		this.appId = appId;
		clientType = "30020";
		format = "json";
		version = "v1.3";
		this.appKey = appKey;
	}

	public Map buildParams() {
		Map paramsMap = new HashMap();
		paramsMap.put("accessToken", accessToken);
		paramsMap.put("uuid", uuid);
		paras = cn.com.chinatelecom.account.common.CommonUtils.encryptParams(paramsMap,
				appKey);
		sign = cn.com.chinatelecom.account.common.CommonUtils.buildSign(appId,
				clientType, format, version, paras, appKey);

		paramsMap.put("appId", appId);
		paramsMap.put("clientType", clientType);
		paramsMap.put("format", format);
		paramsMap.put("version", version);
		paramsMap.put("paras", paras);
		paramsMap.put("sign", sign);
		return paramsMap;
	}
}
