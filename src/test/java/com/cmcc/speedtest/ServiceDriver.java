/*
 * Drives the app's services under Robolectric by hand. pump advances the main looper, drops
 * instances that stopped themselves, and delivers each queued startService intent for the chosen
 * classes; run starts one service directly for a test. The running map and startId are the state
 * carried from one pump to the next.
 */
package com.cmcc.speedtest;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Joins the app's startService calls to the services as Android does: each start of one of the
 * given classes goes to the running instance of that class (created on its first start), and an
 * instance that called stopSelf is destroyed before the next start reaches a new one. Starts of
 * other services (e.g. the log upload) are dropped. Main-looper time moves `step` ms a pump, and
 * runUntil pumps about every 5 ms (Poll.until).
 */
public class ServiceDriver {
	private final long step;
	private final List<Class<?>> classes;
	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	/**
	 * One counter for all classes, so start ids run 1, 2, 3… over every start delivered by this
	 * driver.
	 */
	private int startId;

	public ServiceDriver(long step, Class<?>... classes) {
		this.step = step;
		this.classes = Arrays.asList(classes);
	}

	public boolean isRunning(Class<?> cls) {
		return running.containsKey(cls);
	}

	@SuppressWarnings("unchecked")
	public void pump() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		// Reaping before draining destroys a service that stopped itself during the idle, so the
		// next intent creates a new instance instead of reaching the stopped one.
		reap();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> cls;
			try {
				cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			if (!classes.contains(cls))
				continue;
			ServiceController<? extends Service> c = running.get(cls);
			if (c == null)
				running.put(cls, c = Robolectric.buildService(cls, intent).create());
			// Each start gets flags 0 and the next id. Idling right after runs what onStartCommand
			// posted, so a stopSelf it leads to is reaped before the following intent.
			c.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
			reap();
		}
	}

	private void reap() {
		// The loop goes over a copy of the keys because entries are removed inside it.
		for (Class<?> cls : new ArrayList<>(running.keySet()))
			if (shadowOf(running.get(cls).get()).isStoppedBySelf())
				running.remove(cls).destroy();
	}

	/** Pumps until done; background threads and TimeUtil's timers run in real time meanwhile. */
	public void runUntil(String what, long ms, BooleanSupplier done) {
		Poll.until(what, ms, () -> {
			pump();
			return done.getAsBoolean();
		});
	}

	/**
	 * Takes the app's startService request for this service (and action, if not null), dropping
	 * the requests before it, and creates and starts the service as the system would.
	 */
	public static <T extends Service> T run(Class<T> service, String action) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		// Requests before the match are consumed and lost; if none matches, the loop ends on null
		// and the assertion fails.
		do {
			intent = app.getNextStartedService();
		} while (intent != null && !(intent.getComponent().getClassName().equals(service.getName())
				&& (action == null || action.equals(intent.getAction()))));
		assertNotNull("not started: " + service.getSimpleName() + " " + action, intent);
		return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
	}
}
