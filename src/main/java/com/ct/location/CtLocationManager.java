package com.ct.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.os.Looper;
import android.util.Log;

/**
 * Thin wrapper over the shared WifiLocationClient. Constructing the first one binds the service.
 */
public class CtLocationManager {

	private WifiLocationClient hpLocMng;

	public CtLocationManager(Context context) {
		hpLocMng = WifiLocationClient.getInstance(context);
	}
	
	public void UnBindService(){
		hpLocMng.unbind();
	}
	
	public CtLocation getLastKnownLocation(String paramString) {
		// Throws IllegalArgumentException while the service is unbound or has no result. The
		// argument is ignored.
		return hpLocMng.getLastLocation(null);
	}

	public CtLocation getLocation(){
		CtLocation location = null;
		try{
			// Blocks the calling thread. Any failure yields null instead of an exception.
			location = hpLocMng.getLocation(null);
		}catch(Exception e){
			Log.e("CtLocationManager", e.toString());
		}
		return location;
	}
	
	public void removeUpdates(CtLocationListener paramHpLocationListener) {
		hpLocMng.removeListener(paramHpLocationListener);
	}

	/**
	 * Only the time and distance arguments are used; criteria, provider, looper and PendingIntent
	 * are ignored.
	 */
	public void requestLocationUpdates(long paramLong, float paramFloat,
			Criteria paramCriteria, PendingIntent paramPendingIntent) {
		hpLocMng.addListener(paramLong, paramFloat, null);
	}

	public void requestLocationUpdates(long paramLong, float paramFloat,
			Criteria paramCriteria, CtLocationListener paramHpLocationListener,
			Looper paramLooper) {
		hpLocMng.addListener(paramLong, paramFloat, paramHpLocationListener);
	}

	public void requestLocationUpdates(String paramString, long paramLong,
			float paramFloat, PendingIntent paramPendingIntent) {
		hpLocMng.addListener(paramLong, paramFloat, null);
	}

	public void requestLocationUpdates(String paramString, long paramLong,
			float paramFloat,
			CtLocationListener paramHpLocationListener) {
		hpLocMng.addListener(paramLong, paramFloat, paramHpLocationListener);
	}

	public void requestLocationUpdates(String paramString, long paramLong,
			float paramFloat,
			CtLocationListener paramHpLocationListener,
			Looper paramLooper) {
		hpLocMng.addListener(paramLong, paramFloat, paramHpLocationListener);
		
	}
	
}
