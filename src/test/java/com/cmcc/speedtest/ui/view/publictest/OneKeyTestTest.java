/*
 * Runs the one-key speed test on the main screen against a local server from the StandIn rule,
 * which limits each connection's rate. The test checks the dashboard progress, the result row, the
 * saved logs and database rows, the share text and the retest after the server stops. It also
 * checks that a latency task stopped early still reports, and that test actions reach the action
 * text only while the main page shows. Setup makes the system report a WLAN connection and keeps
 * the test short through TestSetLayout's static time and size.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.HostShadows;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.Poll;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.StandIn;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Wlan;
import com.cmcc.speedtest.component.uidata.TestPublicResultBean;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.service.NetSpeedLogUpLoadService;
import com.cmcc.speedtest.task.FakePingTask;
import com.cmcc.speedtest.task.PublicTestManager;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.ui.view.DashBoardView;
import com.cmcc.speedtest.ui.view.TestSetLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static com.cmcc.speedtest.ui.MainFrameTest.BJ;
import static com.cmcc.speedtest.ui.MainFrameTest.servers;
import static com.cmcc.speedtest.ui.activity.PlanRunTest.logs;
import static com.cmcc.speedtest.ui.activity.PlanRunTest.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The one-key test on the running main screen against the stand-in, the share of its result, and the test actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealSleep.class, HostShadows.UidTxBytes.class })
public class OneKeyTestTest {
	/** The stand-in moves each connection's bytes at 16 MiB/s, as over a slower link than the loopback. */
	private static final int RATE = 16 * 1024 * 1024;
	@Rule
	public StandIn standIn = new StandIn();
	private StandInServer server;
	private ViewManageActivity main;

	@Before
	public void setUp() throws Exception {
		server = standIn.server;
		// Sets each connection to RATE bytes a second; the upload bound in the main test is worked
		// out from this same value.
		server.limitRate(RATE, 5);
		// One second and size 2 keep the download and upload steps short enough to finish inside
		// runTo's 30 s limit.
		TestSetLayout.testTime = 1;
		TestSetLayout.testSize = 2;
		main = Robolectric.buildActivity(ViewManageActivity.class).setup().get();
		// on WLAN, as the system reports it: the upload then sends 4096 blocks of 5 KiB
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		// The shadow sets no type name by itself, and the saved row shows WLAN only when the info
		// names WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		// The broadcast makes the screen read the new active network before any test starts.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Clicks the button and waits for the result row; returns the dashboard's highest progress and speed meanwhile. */
	private int[] runTo(int button) {
		DashBoardView dash = main.findViewById(R.id.public_main_dashboard);
		View result = main.findViewById(R.id.public_main_result_row);
		int[] seen = new int[2];
		main.findViewById(button).performClick();
		Poll.until("the test's end", 30000, () -> {
			// The dashboard's progress and speed are private, so they are read by reflection on
			// every poll, and the highest value seen is kept.
			seen[0] = Math.max(seen[0], (Integer) ReflectionHelpers.getField(dash, "progress"));
			seen[1] = Math.max(seen[1], (Integer) ReflectionHelpers.getField(dash, "speed"));
			return result.getVisibility() == View.VISIBLE;
		});
		return seen;
	}

	private static String size(long bytes) {
		// Matches the screen's size text, including its trailing space: below 1 MiB in KB,
		// otherwise in MB, one decimal. For example 2097152 bytes gives "2.0MB ".
		return bytes < 1024 * 1024 ? String.format("%.1fKB ", bytes / 1024f) : String.format("%.1fMB ", bytes / 1048576f);
	}

	@Test
	public void oneKeyTestSharesThenRetestWithTheServerStopped() throws Exception {
		// Points the first server at the local server's port in place of 80.
		servers(BJ.replace("\"80\"", "\"" + server.speedPort() + "\""));
		// Clears earlier service starts, so the check for the log upload service below only sees
		// what this run started.
		shadowOf(main).clearStartedServices();
		// an LTE SINR in range (the start's SNR reset copies lteSinrTemp into lteSinr)
		NetTestApp.netInfoBean.lteSinr = NetTestApp.netInfoBean.lteSinrTemp = 12.5f;
		int[] seen = runTo(R.id.public_main_bto_start);
		assertEquals(100, seen[0]);
		assertTrue(seen[1] > 0);
		assertEquals(View.GONE, main.findViewById(R.id.public_main_dashboard).getVisibility());
		assertEquals("上传结束...", text(R.id.public_main_text_action_desc));
		Map<String, JSONObject> logs = new HashMap<String, JSONObject>();
		for (JSONObject log : logs()) {
			// Logs are keyed by request type, so the three steps (PING, HTTP_DOWNLOAD and the
			// upload) each leave one entry.
			logs.put(log.getString("APP_SERVICEREQUEST"), log);
			assertEquals("12.500", log.getString("APP_CRS_SINR"));
		}
		assertEquals(3, logs.size());
		List<TestPublicResultBean> rows = TestResultDBHelper.getInstance(main).getAllTestPublicResultBean();
		assertEquals(1, rows.size());
		TestPublicResultBean row = rows.get(0);
		assertEquals("北京服务器-127.0.0.1", row.getServer());
		assertEquals("WLAN", row.getNetType());
		// the latency is the fastest of the five GETs; the figures are the saved ones
		assertEquals(logs.get("PING").getString("APP_MIN") + " ms", text(R.id.public_main_ping_value));
		assertEquals(row.getAvgDurationStr(), text(R.id.public_main_ping_value));
		assertEquals(PublicTestManager.getSpeedStr(row.getAvgDownSpeed()), text(R.id.public_main_down_value));
		assertEquals(PublicTestManager.getSpeedStr(row.getAvgUpSpeed()), text(R.id.public_main_up_value));
		long down = logs.get("HTTP_DOWNLOAD").getLong("APP_DATA_SIZE");
		assertTrue(down > 0);
		assertEquals(size(down), text(R.id.public_main_text_downsize));
		// the upload figure: bytes the stand-in received per second, in kbit/s, plus 10 %
		assertTrue(row.getAvgUpSpeed() > 400 && row.getAvgUpSpeed() <= RATE * 8.8f / 1024 * 1.05f);
		assertTrue(row.getAvgDownSpeed() > 400);
		assertEquals("亲！恭喜您的网络性能强劲,\n可以顺畅观看视频！", text(R.id.public_main_text_judge));
		// the end starts the log upload (LogUploadTest runs it)
		assertTrue(shadowOf(main).getAllStartedServices().stream()
				.anyMatch(i -> i.getComponent().getClassName().equals(NetSpeedLogUpLoadService.class.getName())));

		main.findViewById(R.id.public_main_bto_share).performClick();
		// The share goes out wrapped in a chooser, so the real send intent is its EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("移动测速SmartTest测试结果：\n网络类型：WLAN\n测试时间：" + row.getStartTime() + "\nPING延时：" + text(R.id.public_main_ping_value)
				+ "\n下载速率：" + text(R.id.public_main_down_value) + "\n上传速率：" + text(R.id.public_main_up_value)
				+ "\n服务器：北京服务器-127.0.0.1\n测试地点：测试位置未记录！", share.getStringExtra(Intent.EXTRA_TEXT));

		// the stand-in gone: every step fails its own way and the test still ends
		server.stop();
		runTo(R.id.public_main_bto_retest);
		assertEquals("失败", text(R.id.public_main_ping_value));
		assertEquals("0 Kbps", text(R.id.public_main_down_value));
		assertEquals("0 Kbps", text(R.id.public_main_up_value));
		assertEquals("您所在位置无法上网！", text(R.id.public_main_text_judge));
		assertEquals(6, logs().size());
		rows = TestResultDBHelper.getInstance(main).getAllTestPublicResultBean();
		assertEquals(2, rows.size());
		// The newest row, from the failed run, comes first and holds 100000 as its latency.
		assertEquals(100000f, rows.get(0).getAvgDuration(), 0f);
	}

	/** Stopped once its first GET is in, the latency test still hands on the fastest GET so far. */
	@Test
	public void aStoppedLatencyTestHandsOnItsResult() {
		String[] result = new String[1];
		FakePingTask task = new FakePingTask();
		task.setCallback(new FakePingTask.TaskCallback() {
			public void callbackOnStart() {}
			public void callbackOnProgress(String... values) {
				// Stops the task on its first progress, so exactly one GET has finished when it
				// stops.
				task.setStop(true);
			}
			public void callbackOnFinish(String r) {
				result[0] = String.valueOf(r);
			}
			public void callbackOnCancel() {}
		});
		task.execute("http://127.0.0.1:" + server.speedPort() + "/speedtest/latency.txt");
		Poll.until("the latency result", 10000, () -> result[0] != null);
		// The result is the server address and the fastest time so far, joined by a colon.
		assertTrue(result[0], result[0].matches(AppState.server_addr + ":\\d+"));
	}

	@Test
	public void testActionsOfARunningPlanReachTheActionText() throws Exception {
		assertTrue(main.startTestPlan(plan(new TestPlanItem_Wlan())));
		TextView action = main.findViewById(R.id.public_main_text_action_desc);
		// The action is sent from another thread, as a service would send it; the text changes
		// only once the main looper handles it.
		Thread service = new Thread(() -> NetTestApp.sendTestAction("测试服务开启！"));
		service.start();
		service.join();
		Poll.until("the action text", 5000, () -> action.getText().toString().equals("测试服务开启！"));
		// Switching to the history page makes the main page ignore later actions, so after idle
		// the text still shows the earlier one.
		main.findViewById(R.id.btnTestHistory).performClick();
		NetTestApp.sendTestAction("测试结束！");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("测试服务开启！", action.getText().toString()); // dropped while another page shows
	}
}
