/*
 * Test rule that runs a StandInServer for each test, points the app server URL and HostShadows at
 * it, and undoes both afterwards.
 */
package com.cmcc.speedtest;

import java.io.IOException;

import standin.StandInServer;

/**
 * A test rule: starts the stand-in for the maker's servers (stubs/server) on free 127.0.0.1 ports,
 * points AppState.app_server_url and HostShadows at it, and stops it after the test (then Statics).
 */
public class StandIn extends Statics {
	public StandInServer server;

	@Override
	protected void before() throws IOException {
		server = StandInServer.start(0, 0, 0);
		AppState.app_server_url = server.appUrl();
		HostShadows.txServer = server;
	}

	@Override
	protected void after() {
		server.stop();
		HostShadows.txServer = null;
		// Statics read the URL when this rule was built, before before() changed it, so its
		// after() restores the original.
		super.after();
	}
}
