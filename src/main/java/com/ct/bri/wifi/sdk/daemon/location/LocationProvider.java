package com.ct.bri.wifi.sdk.daemon.location;

/**
 * Source of the current position and the address parts resolved for it.
 */
public interface LocationProvider {
	
	/**
	 * 强制刷新位置
	 */
	void refresh();
	
	/**
	 * 获取可用的定位结果
	 * 
	 * @return
	 */
	LocationState getState();
	
	/**
	 * 获取国家名
	 * 
	 * @return
	 */
	String getCountry();
	
	/**
	 * 获取所属省份
	 * 
	 * @return
	 */
	String getProvince();
	
	/**
	 * 获取所属城市
	 * 
	 * @return
	 */
	String getCity();
	
	/**
	 * 获取街道地址
	 * 
	 * @return
	 */
	String getStreet();

	/**
	 * 获取地址描述
	 * 
	 * @return
	 */
	String getAddress();
	
	/**
	 * 获得楼层
	 * 
	 * @return
	 */
	int getFloor();
	
	/**
	 * The token and session id come with the location state.
	 */
	String getToken();
	
	String getSessionId();
	
	int getErrorCode();
}
