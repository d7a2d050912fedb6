package com.cmcc.speedtest;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;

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
}
