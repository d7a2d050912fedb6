/*
 * Writes log files into LOG/JT under the app's files folder, runs NetSpeedLogUpLoadService through
 * upload() and checks what the rule's server stored and what stays on the device. A successful run
 * sends all logs in one JSON document and empties the folder; a run while the server is down
 * reports false and keeps the files for the next run.
 */
package com.cmcc.speedtest;

import com.cmcc.speedtest.service.NetSpeedLogUpLoadService;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.datautil.FileUtil;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the log upload that the end of a one-key test starts, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void logsAreSentAndKeptWhileTheServerIsDown() throws Exception {
		NetTestApp app = NetTestApp.getApp();
		File dir = new File(app.getFilesDir(), "LOG/JT");
		dir.mkdirs();
		FileUtil.getInstance().saveLogFile(dir + "/a.log.dat", "{\"APP_SERVICEREQUEST\":\"PING\",\"APP_AVERAGE\":\"21\"}");
		FileUtil.getInstance().saveLogFile(dir + "/b.log.dat", "{\"APP_SERVICEREQUEST\":\"HTTP_DOWNLOAD\",\"APP_AVERAGE\":\"35120\"}");
		assertEquals("true", upload(app));
		File[] stored = standIn.server.uploadDir().listFiles();
		assertEquals(1, stored.length);
		JSONObject sent = new JSONObject(read(stored[0]));
		assertEquals("public_log", sent.getString("subtype"));
		assertEquals("1", sent.getJSONObject("deviceInfo").getString("APP_IS_PUBLIC_LOG"));
		JSONArray log = sent.getJSONArray("log");
		assertEquals(2, log.length());
		// The two averages are summed because the order of the entries is not fixed: 21 + 35120 =
		// 35141 either way.
		assertEquals(21 + 35120, log.getJSONObject(0).getInt("APP_AVERAGE") + log.getJSONObject(1).getInt("APP_AVERAGE"));
		assertEquals(0, dir.list().length);

		standIn.server.stop();
		FileUtil.getInstance().saveLogFile(dir + "/c.log.dat", "{\"APP_SERVICEREQUEST\":\"HTTP_UPLOAD\"}");
		// Saving twice to c.log.dat adds a second log to that file; the resent array below holds
		// both, so three entries come from two files.
		FileUtil.getInstance().saveLogFile(dir + "/c.log.dat", "{\"APP_SERVICEREQUEST\":\"PING\"}");
		FileUtil.getInstance().saveLogFile(dir + "/d.log.dat", "{\"APP_SERVICEREQUEST\":\"FTP_UPLOAD\"}");
		assertEquals("false", upload(app));
		assertTrue(dir.list().length > 0);

		// A fresh server on a new port replaces the rule's, so the app URL must point at it, and
		// its upload folder holds only this run's file.
		standIn.server = StandInServer.start(0, 0, 0);
		AppState.app_server_url = standIn.server.appUrl();
		assertEquals("true", upload(app));
		log = new JSONObject(read(standIn.server.uploadDir().listFiles()[0])).getJSONArray("log");
		List<String> resent = new ArrayList<>();
		for (int i = 0; i < log.length(); i++) {
			resent.add(log.getJSONObject(i).getString("APP_SERVICEREQUEST"));
		}
		Collections.sort(resent);
		assertEquals("[FTP_UPLOAD, HTTP_UPLOAD, PING]", resent.toString());
		assertEquals(0, dir.list().length);
	}

	/** Starts the service as StartTestLayout.onAllStop does; its broadcast's allDataSuccess. */
	private static String upload(NetTestApp app) {
		NetTestUtil.startUploadLogService(app);
		ServiceDriver.run(NetSpeedLogUpLoadService.class, null);
		// Waits for the upload's end broadcast; its flag is returned as a string.
		Intent done = Poll.broadcast("com.cmcc.cmcctest.netTestService.netWorkTestDataUpLoad");
		return String.valueOf(done.getBooleanExtra("allDataSuccess", false));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "utf-8");
	}
}
