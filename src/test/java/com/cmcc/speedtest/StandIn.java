package com.cmcc.speedtest;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test rule: starts the stand-in for the maker's servers (stubs/server) on free 127.0.0.1 ports,
 * points AppState.app_server_url at it, and stops it and restores the address after the test.
 */
public class StandIn extends ExternalResource {
	public StandInServer server;
	private String appServerUrl;

	@Override
	protected void before() throws IOException {
		server = StandInServer.start(0, 0, 0);
		appServerUrl = AppState.app_server_url;
		AppState.app_server_url = server.appUrl();
	}

	@Override
	protected void after() {
		server.stop();
		AppState.app_server_url = appServerUrl;
		try {
			// ActivityManager keeps every activity it was given, for the whole JVM
			Field activities = ActivityManager.class.getDeclaredField("activityArray");
			activities.setAccessible(true);
			((List<?>) activities.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (where background work posts its results) until done holds; 20 s at most. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for the app's broadcast with this action, and forgets the broadcasts sent so far. */
	public static Intent waitForBroadcast(String action) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent sent : app.getBroadcastIntents()) {
				if (action.equals(sent.getAction()))
					found[0] = sent;
			}
			return found[0] != null;
		});
		app.clearBroadcastIntents();
		return found[0];
	}

	/**
	 * Takes the app's startService request for this service (and action, if not null), dropping
	 * the requests before it, and creates and starts the service as the system would.
	 */
	public static <T extends Service> T runService(Class<T> service, String action) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		do {
			intent = app.getNextStartedService();
		} while (intent != null && !(intent.getComponent().getClassName().equals(service.getName())
				&& (action == null || action.equals(intent.getAction()))));
		assertNotNull("not started: " + service.getSimpleName() + " " + action, intent);
		return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
	}
}
