/*
 * Throttling state kept for each listener: the minimum time and distance it asked for, when it was
 * last notified, and the location distance is measured from. For each entry, the poll task takes
 * the larger of computeDelay and getRemainingTime when choosing how long to sleep.
 */
package com.ct.location;

import android.location.LocationListener;

final class ListenerEntry {
	private float minDistance = 0.0F;
	private CtLocation lastLocation = null;
	private long intervalMs = 3600000L;
	private long lastTime;
	private LocationListener listener;
	private long minInterval;

	public ListenerEntry(LocationListener listener, long minTime, float minDistance) {
		this.minDistance = minDistance;
		this.minInterval = minTime;
		this.lastTime = System.currentTimeMillis();
		this.listener = listener;
	}

	public final float getMinDistance() {
		return minDistance;
	}

	/**
	 * The speed passed in is meters per millisecond, so the result is in milliseconds; for
	 * example, minDistance 100, 40 m already moved and speed 0.002 give (100 - 40) / 0.002 =
	 * 30000.
	 */
	public final long computeDelay(CtLocation location,
			double speed) {
		long l1 = 0L;
		// A zero minDistance sets no distance limit, so the delay is 0 and the anchor follows each
		// new location.
		if (this.minDistance == 0.0F)
			lastLocation = location;
		else if (this.lastLocation == null) {
			lastLocation = location;
			l1 = intervalMs;
		} else if ((speed != 0.0D) && !Double.isNaN(speed)) {
			// 以当前速度走完剩余距离所需时间
			long d = (long) ((minDistance - this.lastLocation
					.distanceTo(location))
					/ speed);
			// A negative estimate means the distance threshold is already passed, so the anchor
			// moves to the new location and the delay is 0.
			if (d < 0L)
				lastLocation = location;
			else
				l1 = d;
		} else {
			l1 = intervalMs;
		}
		return l1;
	}

	public final void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public final LocationListener getListener() {
		return listener;
	}

	public final long getRemainingTime() {
		long l = 0;
		// Time left in the minimum interval; for example, minInterval 10000 with lastTime 4000 ms
		// ago gives 6000, and once the interval is over lastTime is reset to now and 0 is
		// returned.
		long l2 = this.lastTime + this.minInterval
				- System.currentTimeMillis();

		if (l2 < 0L)
			lastTime = System.currentTimeMillis();
		else
			l = l2;
		return l;
	}
}
