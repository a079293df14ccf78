/*
 * Facade shaped like Android's LocationManager that forwards every call to the shared
 * WifiLocationClient. Provider, criteria and looper arguments are ignored, and the overloads that
 * take a PendingIntent register an entry with a null listener. getLocation blocks on the service
 * and returns null on failure, while getLastKnownLocation lets the client's
 * IllegalArgumentException propagate.
 */
package com.ct.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.os.Looper;
import android.util.Log;

public class CtLocationManager {

	private WifiLocationClient hpLocMng;

	public CtLocationManager(Context context) {
		// The first construction creates the singleton, which starts binding; service calls fail
		// until the connection completes.
		hpLocMng = WifiLocationClient.getInstance(context);
	}
	
	public void UnBindService(){
		hpLocMng.unbind();
	}
	
	public CtLocation getLastKnownLocation(String provider) {
		return hpLocMng.getLastLocation(null);
	}

	public CtLocation getLocation(){
		CtLocation location = null;
		try{
			location = hpLocMng.getLocation(null);
		}catch(Exception e){
			Log.e("CtLocationManager", e.toString());
		}
		return location;
	}
	
	public void removeUpdates(CtLocationListener listener) {
		hpLocMng.removeListener(listener);
	}

	public void requestLocationUpdates(long minTime, float minDistance,
			Criteria criteria, PendingIntent intent) {
		// The entry still counts toward the listener list's size, which keeps the poll loop
		// sampling.
		hpLocMng.addListener(minTime, minDistance, null);
	}

	public void requestLocationUpdates(long minTime, float minDistance,
			Criteria criteria, CtLocationListener listener,
			Looper looper) {
		hpLocMng.addListener(minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime,
			float minDistance, PendingIntent intent) {
		hpLocMng.addListener(minTime, minDistance, null);
	}

	public void requestLocationUpdates(String provider, long minTime,
			float minDistance,
			CtLocationListener listener) {
		hpLocMng.addListener(minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime,
			float minDistance,
			CtLocationListener listener,
			Looper looper) {
		hpLocMng.addListener(minTime, minDistance, listener);
		
	}
	
}
