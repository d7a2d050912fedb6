/*
 * Wraps one partial wake lock per instance. Acquire and release both check isHeld first, so
 * repeated calls of either add nothing, and one release always undoes any number of acquires.
 */
package com.cmcc.speedtest;

import android.content.Context;
import android.os.PowerManager;

/**
 * A partial wake lock that keeps the CPU running while a test service works.
 */
public class PowerLock {
	private PowerManager.WakeLock wakeLock;

	public PowerLock(Context context, String tag) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag + " Lock");
	}

	public void acquireWakeLock() {
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
