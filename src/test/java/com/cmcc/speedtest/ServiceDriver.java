package com.cmcc.speedtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Joins the app's startService calls to the services as Android does: each start of one of the
 * given classes goes to the running instance of that class (created on its first start), and an
 * instance that called stopSelf is destroyed before the next start reaches a new one. Starts of
 * other services (e.g. the log upload) are dropped. Main-looper time moves half a second a pump.
 */
public class ServiceDriver {
	private final List<Class<?>> classes;
	private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	private int startId;

	public ServiceDriver(Class<?>... classes) {
		this.classes = Arrays.asList(classes);
	}

	public boolean isRunning(Class<?> cls) {
		return running.containsKey(cls);
	}

	@SuppressWarnings("unchecked")
	public void pump() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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
			c.withIntent(intent).startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
			reap();
		}
	}

	private void reap() {
		for (Class<?> cls : new ArrayList<>(running.keySet()))
			if (shadowOf(running.get(cls).get()).isStoppedBySelf())
				running.remove(cls).destroy();
	}

	/** Pumps until done; background threads and TimeUtil's timers run in real time meanwhile. */
	public void runUntil(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		pump();
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			pump();
		}
	}
}
