/*
 * Both shadows act only where the test configuration registers them. txServer is a static shared
 * by every test in the JVM: a test that wants real TX counts sets it to its server, and while it
 * is null the count stays -1.
 */
package com.cmcc.speedtest;

import android.net.TrafficStats;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import standin.StandInServer;

/**
 * Two host parts Robolectric leaves out that the speed test's sampling loops rest on: a
 * SystemClock.sleep that lets real time pass (Robolectric's only moves its own clock, so the loops
 * spin), and a per-uid TX byte count (Robolectric's is always -1), taken as what the stand-in
 * received.
 */
public final class HostShadows {
	public static StandInServer txServer;

	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// Re-sets the interrupt flag Thread.sleep cleared, so a loop calling sleep can
				// still see the interrupt; the sleep itself just ends early.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Implements(TrafficStats.class)
	public static class UidTxBytes {
		@Implementation
		protected static long getUidTxBytes(int uid) {
			return txServer == null ? -1 : txServer.uploadedBytes();
		}
	}
}
