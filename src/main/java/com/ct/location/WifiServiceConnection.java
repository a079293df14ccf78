/*
 * Handles bind callbacks for WifiLocationClient. On connect it stores the interface in the client
 * and makes sure a poll task is running, creating a new one when none exists or the previous one
 * has finished. On disconnect it clears service, so client calls fail until the next connection.
 */
package com.ct.location;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ct.bri.wifi.service.ICtbriWifiLocService;

final class WifiServiceConnection implements ServiceConnection {
	private WifiLocationClient owner;

	WifiServiceConnection(WifiLocationClient client) {
		owner = client;
	}

	@Override
	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		owner.service = ICtbriWifiLocService.Stub.asInterface(binder);
		Log.i("Wifi CLIENT", "Bind Success:" + owner.service);
		if (owner.pollTask == null) { // 没有查询任务，启动
			try {
				// service was set just above, so this call does nothing beyond its null check.
				owner.bindService();
			} catch (Exception e) {
				e.printStackTrace();
			}
			owner.pollTask = new LocationPollTask(owner);

			// Before Honeycomb, execute already runs tasks in parallel; from Honeycomb on, the
			// thread-pool executor keeps this endless loop from blocking the serial executor that
			// other AsyncTasks share.
			if (Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT) {
				owner.pollTask.execute();
			} else {
				owner.pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[] {});
			}
		} else if (owner.pollTask.getStatus() == AsyncTask.Status.FINISHED) {
			owner.bindService();
			// 已结束的任务不能再次执行，新建一个
			owner.pollTask = new LocationPollTask(owner);
			if (Build.VERSION_CODES.HONEYCOMB > Build.VERSION.SDK_INT) {
				owner.pollTask.execute();
			} else {
				owner.pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[] {});
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Log.i("Wifi CLIENT", "UnBind");
		owner.service = null;
	}
}
