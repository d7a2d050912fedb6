/*
 * Lets a Robolectric test wait for work on other threads. until runs the main looper's queue,
 * checks the condition and sleeps 5 ms, failing once a wall-clock limit passes. broadcast uses it
 * to wait for one broadcast action.
 */
package com.cmcc.speedtest;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Waits for work on background threads, running what they post to the main looper meanwhile. */
public final class Poll {
	public static void until(String what, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Idling before the check lets callbacks posted from background threads run first, so
			// their effects are seen; the condition is checked at least once even when ms is 0.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out: " + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app's broadcast with this action, and forgets the broadcasts sent so far. */
	public static Intent broadcast(String action) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		until(action, 20000, () -> {
			// Every recorded broadcast is scanned each round, and when several match, the last one
			// is returned.
			for (Intent sent : app.getBroadcastIntents()) {
				if (action.equals(sent.getAction()))
					found[0] = sent;
			}
			return found[0] != null;
		});
		// All recorded broadcasts are dropped, matching or not, so a later wait sees only newer
		// ones.
		app.clearBroadcastIntents();
		return found[0];
	}
}
