/*
 * Contract for a location source's current state: status and readiness flags, identifiers, an
 * enable switch and the latest LocationResult.
 */
package com.ct.bri.wifi.sdk.daemon.location;

public interface LocationState {

	/**
	 * @return 错误码
	 */
	int getErrorCode();

	boolean setEnabled(Boolean enable);

	int getStatus();

	/**
	 * 
	 * @return 获取认证token
	 */
	String getToken();

	String getUserId();

	String getDeviceId();

	boolean isReady();

	boolean isValid();
	
	LocationResult getResult();
}
