/*
 * Process-wide client for the location service. getInstance creates a single instance, which binds
 * on construction; WifiServiceConnection then fills in service and starts LocationPollTask, which
 * serves the listeners registered here. getLastLocation and getLocation call the service
 * synchronously and convert its map into a CtLocation, reporting every failure as
 * IllegalArgumentException. The listener Vector and the flags are touched both by the poll thread
 * and by callers.
 */
package com.ct.location;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationListener;
import android.util.Log;

import com.ct.bri.wifi.service.CtbriWifiLocService;
import com.ct.bri.wifi.service.ICtbriWifiLocService;

import java.util.Map;
import java.util.Vector;

/**
 * Wifi 定位服务客户端。<br />
 * 监听器回调在主线程执行
 */
public final class WifiLocationClient {

	/**
	 * getInstance is not synchronized, and the instance keeps the context from its first call;
	 * later contexts are ignored.
	 */
	private static WifiLocationClient instance;
	protected ICtbriWifiLocService service;
	LocationPollTask pollTask;
	CtLocation lastLocation;
	// Indicates if it is allowed to send location updates to the registered
	// listeners
	public boolean publishEnabled = true;
	public boolean stationary = false;

	Vector listeners = new Vector();
	ListenerEntry bestListener = null;
	private Context appContext;
	private ServiceConnection connection = new WifiServiceConnection(this);

	private WifiLocationClient(Context context) {
		// Only the application context is kept, so the binding belongs to the application rather
		// than the caller's component.
		this.appContext = context.getApplicationContext();
		this.bindService();
	}

	public static WifiLocationClient getInstance(Context context) {
		if (instance == null)
			instance = new WifiLocationClient(context);
		return instance;
	}

	final void bindService() {
		// service stays null until onServiceConnected, so this only skips binding once a
		// connection exists.
		if (service == null) {
			Intent intent = new Intent(this.appContext, CtbriWifiLocService.class);
			intent.setAction(ICtbriWifiLocService.class.getName());
			this.appContext.bindService(intent, this.connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 获取最后一次的位置信息
	 * 
	 * @return 位置信息 如果底层服务没有就绪或没有结果，将会抛出 IllegalArgumentException
	 */
	public final CtLocation getLastLocation(String provider) {
		try {
			// A null service raises a NullPointerException here, which is wrapped like every other
			// failure.
			Map hm = service.sniffLocAndGetLastLoc(null);
			return CtLocation.parseFromMap(hm);
		} catch (Exception RE) {
			throw new IllegalArgumentException(RE);
		}
	}

	/**
	 * 注册位置监听器，由后台轮询任务通知
	 * 
	 * @param minTime
	 *            时间精度
	 * @param minDistance
	 *            距离精度
	 * @param listener
	 *            监听器
	 */
	public final Boolean addListener(long minTime, float minDistance,
			LocationListener listener) {
		// Duplicates are allowed: the same listener added twice gets two entries, and
		// removeListener removes both.
		listeners.add(new ListenerEntry(listener, minTime, minDistance));
		return true;
	}

	/**
	 * 移除通知监听器
	 */
	public final Boolean removeListener(
			LocationListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			ListenerEntry entry = (ListenerEntry) listeners.get(i);
			if (entry.getListener().equals(listener)) {
				listeners.remove(i);
				// Stepping back after a removal makes the next pass check the element that shifted
				// into slot i.
				i--;
			}
		}
		return true;
	}

	public final void unbind() {
		appContext.unbindService(connection);
		// With service null, the poll task's next service call throws a NullPointerException and
		// the task ends.
		service = null;
	}

	/**
	 * 实时获取位置 无论何种情况，都将阻塞调用线程来获取位置 同时获取位置失败也将抛出异常
	 * 
	 * @param criteria
	 *            未使用
	 * @return
	 */
	public final CtLocation getLocation(String criteria) {
		try {
			Map result = service.sniffLocAndGetLocSync(null);
			Log.v("wifi loc", result.toString());
			return CtLocation.parseFromMap(result);
		} catch (NullPointerException e) {
			e.printStackTrace();
			bindService();
			throw new IllegalArgumentException("service shutdown");
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new IllegalArgumentException(
				"hplocation manager getlocation exception ");
	}

}
