/*
 * Background loop that samples the service while listeners are registered and delivers results on
 * the main thread. runLocationLoop retries getLocation every 5 s until the service answers. It
 * then repeatedly takes a synchronous location, estimates speed against the last moving location,
 * and picks the entry due soonest as bestListener. It sleeps that delay, held between 5 and 15 s,
 * and then publishes. publishEnabled, stationary, bestListener and lastLocation on the client are
 * written here and read by onProgressUpdate on the main thread.
 */
package com.ct.location;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

final class LocationPollTask extends AsyncTask {

	private WifiLocationClient owner;

	LocationPollTask(WifiLocationClient client) {
		super();
		owner = client;
	}

	private Void runLocationLoop() {
		while (true) {
			boolean running;
			CtLocation lastLocation;
			// 等待服务就绪，取得初始位置
			try {
				lastLocation = owner.getLocation(null);
				running = true;
			} catch (Exception e) {
				Log.i("wifi loc", "service is not ready");
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}
			while (running) {
				if (owner.listeners.size() > 0) {
					Log.i("wifi loc", "async loc");
					try {
						owner.publishEnabled = true;
						// publishEnabled is set to true on each pass; it is cleared below when the
						// wait reaches the 15 s cap, which suppresses publishing this sample.
						Map Unit_Location = (Map) owner.service.sniffLocAndGetLocSync("");
						CtLocation location = (CtLocation) CtLocation.parseFromMap(Unit_Location);
						// Meters divided by milliseconds; equal timestamps give NaN (0/0) or an
						// infinite speed.
						double speed = lastLocation.distanceTo(location)
								/ lastLocation.timeOffsetTo(location);
						// A zero or NaN speed counts as stationary and keeps the old anchor, so
						// slow drift adds up against it instead of being reset on every pass.
						if (speed == 0.0D || Double.isNaN(speed)) {
							owner.stationary = true;
						} else {
							lastLocation = location;
							owner.stationary = false;
						}
						long timeout = 3600000L;
						if (!owner.stationary) {
							for (Iterator iterator = owner.listeners.iterator(); iterator
									.hasNext();) {
								ListenerEntry entry = (ListenerEntry) iterator.next();
								long candidate = Math.max(
										entry.computeDelay(location, speed),
										entry.getRemainingTime());
								// Because the test is <=, a later entry wins a tie.
								if (candidate <= timeout) {
									timeout = candidate;
									owner.bestListener = entry;
								}
							}

						} else {
							for (Iterator iterator = owner.listeners.iterator(); iterator
									.hasNext();) {
								ListenerEntry entry = (ListenerEntry) iterator.next();
								// While stationary, only entries with minDistance of at most 1 m
								// are considered; if none qualify, timeout stays at an hour, is
								// capped to 15 s, and nothing is published.
								if (entry.getMinDistance() <= 1.0F) {
									long candidate = entry.getRemainingTime();
									if (candidate <= timeout) {
										timeout = candidate;
										owner.bestListener = entry;
									}
								}
							}
						}
						Log.i("Loc", "speed: " + speed + "timeout:" + timeout);
						if ((timeout >= 0L) && (timeout < 5000L))
							timeout = 5000L;
						if (timeout >= 15000L) {
							owner.publishEnabled = false;
							timeout = 15000L;
						}
						// The sleep happens before publishing, so the delivered location can be up
						// to timeout ms old.
						Thread.sleep(timeout);
						if (owner.publishEnabled)
							publishProgress(new CtLocation[] { location, null });
						continue;
					} catch (RemoteException e) {
						e.printStackTrace();
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					} catch (NullPointerException e){
						e.printStackTrace();
						running = false;
						continue;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						continue;
					}
				}
				// With no listeners registered, the loop checks again every 5 s.
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return runLocationLoop();
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		CtLocation[] result = ((CtLocation[]) values);
		if (result[0] != null) {
			CtLocation location = result[0];
			// The comparison is by reference, so the same object is not delivered twice.
			if (owner.lastLocation != location) {
				owner.lastLocation = location;
				for (Iterator iterator = owner.listeners.iterator(); iterator
						.hasNext();) {
					ListenerEntry entry = (ListenerEntry) iterator.next();
					// Only bestListener is notified, and its lastTime is reset so its minimum
					// interval starts again.
					if (entry.equals(owner.bestListener)) {
						entry.setLastTime(System.currentTimeMillis());
						entry.getListener().onLocationChanged(location);
					}
				}
			}
		}
	}

}
