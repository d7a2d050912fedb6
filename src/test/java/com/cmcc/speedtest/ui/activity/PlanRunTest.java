/*
 * Runs test plans through startTestPlan on a live main screen and checks what they leave behind:
 * result rows in the databases, JSON log lines under LOG/JT, the progress hooks and the action
 * text. A ServiceDriver drives the net, WLAN and audio test services, and runToEnd waits until the
 * screen reports it is no longer running. Builders make plans, ping and WLAN items and scan
 * results, and callState sets the call state on the telephony manager that PhoneInfosUtils holds.
 * The static WLAN helper and the call state are reset around each test. lastTestId, plan and logs
 * are public, and other test classes reuse them.
 */
package com.cmcc.speedtest.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.ServiceDriver;
import com.cmcc.speedtest.Statics;
import com.cmcc.speedtest.component.AppLogBean;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Audio;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ping;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Wlan;
import com.cmcc.speedtest.component.uidata.TestResultGroupBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_Audio;
import com.cmcc.speedtest.component.uidata.TestResultItem_Ping;
import com.cmcc.speedtest.component.uidata.TestResultItem_Wlan;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.service.AudioTestService;
import com.cmcc.speedtest.service.NetTestService;
import com.cmcc.speedtest.service.WlanTestService;
import com.cmcc.speedtest.util.PhoneInfosUtils;
import com.cmcc.speedtest.util.PingInfoAnalyseUtil;
import com.cmcc.speedtest.util.WLanUntil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plan runs through UserTestActivity.startTestPlan on the running main screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlanRunTest {
	@Rule
	public Statics statics = new Statics();
	/**
	 * The services are driven in this test's own thread, which is why runToEnd polls through
	 * services rather than waiting on its own.
	 */
	private final ServiceDriver services = new ServiceDriver(125, NetTestService.class, WlanTestService.class,
			AudioTestService.class);
	private Application app;
	private ViewManageActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clears the static WLAN helper so each test starts without one left over from a previous
		// run.
		WLanUntil.lanUntil = null;
		main = open(ViewManageActivity.class);
	}

	/** The update check posted 2 s after the screen opens asks a fixed address: these runs drop it. */
	private static <T extends ViewManageActivity> T open(Class<T> cls) {
		// Message 0 on timerHandler is the delayed update check, and it is removed before the
		// two-second delay ends.
		T screen = Robolectric.buildActivity(cls).setup().get();
		screen.timerHandler.removeMessages(0);
		return screen;
	}

	@After
	public void tearDown() {
		WLanUntil.lanUntil = null;
		// The call state is static through PhoneInfosUtils, so an off-hook state set by the audio
		// test is put back to idle.
		callState(TelephonyManager.CALL_STATE_IDLE);
	}

	/** Drives the services until the runner is free again. */
	private void runToEnd(long ms) {
		services.runUntil("the plan's end", ms, () -> !main.isRunning());
	}

	public static int lastTestId() {
		// The id of the newest row in TestResultTable, which is the test just run. Each test's
		// result rows are fetched with it.
		return TestResultDBHelper.getInstance(RuntimeEnvironment.getApplication()).selectLastRowId("TestResultTable");
	}

	public static TestPlanBean plan(TestPlanItem... items) {
		TestPlanBean p = new TestPlanBean();
		p.testPlanName = "plan";
		// Every plan from this helper has the same name and version code, and the ping test checks
		// the group title against that name.
		p.version_code = "1000000-200";
		p.list.addAll(Arrays.asList(items));
		return p;
	}

	private static TestPlanBean defaultPlan(int id) {
		for (TestPlanBean p : NetTestApp.getApp().defaultTestPlanArray)
			if (p.id == id)
				return p;
		// Default plans are looked up by their negative ids, such as -3 for ping and -6 for audio.
		throw new AssertionError("no default plan " + id);
	}

	private static TestPlanItem_Ping ping(String host, String count, String space) {
		TestPlanItem_Ping item = new TestPlanItem_Ping();
		// timesOfLoop is the number of echoes and durationOfOvertop the gap between them, both as
		// strings.
		item.pingTestServers.URL_IP = host;
		item.timesOfLoop = count;
		item.durationOfOvertop = space;
		return item;
	}

	private static TestPlanItem_Wlan wlan(int testTime) {
		TestPlanItem_Wlan item = new TestPlanItem_Wlan();
		item.testTime = testTime;
		item.durationOfOvertop = "1";
		return item;
	}

	private static ScanResult scan(String ssid, String bssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		// A fixed 2.4 GHz channel frequency, so the results differ only in name and level.
		r.frequency = 2412;
		return r;
	}

	private static void callState(int state) {
		// Reads the manager instance PhoneInfosUtils keeps statically, since the call state must
		// be set on the object the app actually queries.
		TelephonyManager tm = ReflectionHelpers.getStaticField(PhoneInfosUtils.class, "tm");
		shadowOf(tm).setCallState(state);
	}

	/** Every saved log under LOG/JT, one JSON object a line. */
	public static List<JSONObject> logs() throws Exception {
		List<JSONObject> all = new ArrayList<>();
		// When no log has been written the folder may not exist; listFiles then returns null and
		// the result is an empty list.
		File[] files = new File(AppState.getFilesDir(RuntimeEnvironment.getApplication()), "LOG/JT").listFiles();
		for (File f : files == null ? new File[0] : files)
			for (String line : Files.readAllLines(f.toPath()))
				all.add(new JSONObject(line));
		return all;
	}

	@Test
	public void defaultPingPlanPingsEachHostOnceAndFreesRunner() throws Exception {
		TestPlanBean plan = defaultPlan(-3);
		// Every host of the default ping plan is pointed at the loopback, so each one answers its
		// single echo.
		for (TestPlanItem item : plan.list)
			((TestPlanItem_Ping) item).pingTestServers.URL_IP = "127.0.0.1";
		assertTrue(main.startTestPlan(plan));
		// A second start while the first is still running is refused.
		assertFalse(main.startTestPlan(plan));
		// a plan update during the run is loaded at its end
		List<TestPlanBean> plans = NetTestApp.getApp().defaultTestPlanArray;
		// The broadcast arrives mid-run; the plan list is only swapped after the run, so the old
		// list object is replaced when it ends.
		app.sendBroadcast(new Intent("com.cmcc.cmcctest.netTestService.updateTestPlanSuccess"));
		runToEnd(30000);
		assertNotSame(plans, NetTestApp.getApp().defaultTestPlanArray);
		int testId = lastTestId();
		// One ping row per plan item, each with one success, and one log line per item.
		List<TestResultItem_Ping> rows = NetTestDBHelper.getInstance(app, 14).getPingTestInfo(testId);
		assertEquals(plan.list.size(), rows.size());
		for (TestResultItem_Ping row : rows)
			assertEquals(1, row.getSuccessNumber());
		TestResultGroupBean group = TestResultDBHelper.getInstance(app).getTestResultGroupBean(testId);
		assertEquals(plan.testPlanName, group.getTestPlanTitle());
		assertTrue(group.getTestTime() > 0);
		List<JSONObject> logs = logs();
		assertEquals(plan.list.size(), logs.size());
		assertEquals("PING", logs.get(0).getString("APP_SERVICEREQUEST"));
		assertEquals("1", logs.get(0).getString("APP_SENT_NUMBER"));
		assertEquals("1", logs.get(0).getString("APP_SUCC_RECEIVED_NUMBER"));
		assertEquals("测试结束！", ((TextView) main.findViewById(R.id.public_main_text_action_desc)).getText().toString());
	}

	@Test
	public void pingToUnreachableHostFailsAndWatchdogEndsHangingPing() throws Exception {
		// A name under .invalid never resolves, so the single echo fails and the row counts zero
		// successes.
		assertTrue(main.startTestPlan(plan(ping("unreachable.invalid", "1", "1"))));
		runToEnd(15000);
		assertEquals(0, NetTestDBHelper.getInstance(app, 14).getPingTestInfo(lastTestId()).get(0).getSuccessNumber());
		// The second echo is 30 s away; the watchdog ends the ping 10 s after the first.
		assertTrue(main.startTestPlan(plan(ping("127.0.0.1", "2", "30"))));
		runToEnd(20000);
		// The run still ends within the 20 s limit and leaves one row.
		assertEquals(1, NetTestDBHelper.getInstance(app, 14).getPingTestInfo(lastTestId()).size());
	}

	@Test
	public void defaultAudioPlanCallsNumberForItsTestTime() throws Exception {
		assertTrue(main.startTestPlan(defaultPlan(-6)));
		// One pump lets the audio service start the call before the intent is read.
		services.pump();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// Off-hook makes the call count as connected, so the row records no failure and the plan's
		// 10 s test time.
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		runToEnd(10000);
		List<TestResultItem_Audio> rows = NetTestDBHelper.getInstance(app, 18).getAudioTestInfo(lastTestId());
		assertEquals(1, rows.size());
		assertEquals(0, rows.get(0).getFailedNumber());
		assertEquals(10f, rows.get(0).getDefineTestTime(), 0f);
		assertEquals(1, logs().size());
	}

	@Test
	public void wlanPlanGroupsScanResultsByNetworkNameAndStopsMidRun() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		// WLAN starts off; the test needs the run to switch it on, and off again at the end.
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setScanResults(Arrays.asList(scan("CMCC", "00:01", -70), scan("CMCC-EDU", "00:02", -55),
				scan("China unicom", "00:03", -80), scan("home", "00:04", -40)));
		assertTrue(main.startTestPlan(plan(wlan(2))));
		services.runUntil("WLAN on", 2000, () -> wifi.isWifiEnabled());
		runToEnd(10000);
		TestResultItem_Wlan row = NetTestDBHelper.getInstance(app, 17).getWlanTestInfo(lastTestId()).get(0);
		// Of the two results in one group the stronger level, -55 over -70, is kept. A group with
		// no result keeps NONE_LEVEL, and the named home network falls in the private group at
		// -40.
		assertEquals(-55, row.getCmcc_level());
		assertEquals(-80, row.getCucc_level());
		assertEquals(WlanTestService.NONE_LEVEL, row.getCncc_level());
		assertEquals(-40, row.getPrivate_level());
		assertEquals(1, logs().size());
		assertFalse(wifi.isWifiEnabled());

		// A 30 s WLAN item is stopped as soon as its service runs, and the runner must still
		// become free within 3 s.
		assertTrue(main.startTestPlan(plan(wlan(30))));
		services.runUntil("the WLAN service", 2000, () -> services.isRunning(WlanTestService.class));
		main.stopTest();
		runToEnd(3000);
	}

	/** A recording main screen: the hooks the runner feeds. */
	public static class Progress extends ViewManageActivity {
		/**
		 * Each value passed to setAllProgress, in order.
		 */
		final List<Integer> all = new ArrayList<>();
		public final List<Integer> finished = new ArrayList<>();

		@Override
		protected void setAllProgress(int allProgress) {
			// super is not called, so the screen's own progress display is left as it is.
			all.add(allProgress);
		}

		@Override
		protected void onTestFinish(int testLoopCount, int testItemId, int testCount, boolean isSuccess) {
			finished.add(testCount);
		}
	}

	@Test
	public void stepsCountAPingItemOnceAndOtherItemsPerRun() throws Exception {
		Progress screen = open(Progress.class);
		main = screen;
		TestPlanItem_Audio audio = new TestPlanItem_Audio();
		audio.timesOfLoop = "2";
		audio.durationOfOvertop = "1";
		audio.testTime = 1;
		audio.callNumber = "10086";
		// Two plan loops over the ping item (2 echoes) and the audio item (2 runs).
		screen.setSelectLoopNumber(2);
		assertTrue(screen.startTestPlan(plan(ping("127.0.0.1", "2", "1"), audio)));
		runToEnd(15000);
		// 2 loops * (1 + 2) steps
		assertEquals(Arrays.asList(16, 33, 50, 66, 83, 100), screen.all);
		// The audio item runs twice in each of the two loops, which makes four rows.
		assertEquals(2 * 2, NetTestDBHelper.getInstance(app, 18).getAudioTestInfo(lastTestId()).size());
	}

	@Test
	public void pingLinesParseIntoTheLog() throws Exception {
		PingInfoAnalyseUtil util = new PingInfoAnalyseUtil(3);
		// The first reply names host and address, so both the DNS name and the IP are taken from
		// it. The second reply's TTL of 60 gives the minimum and the first's 64 the maximum.
		util.analyseOneTimeTest("64 bytes from localhost (127.0.0.1): icmp_seq=1 ttl=64 time=20.5 ms\n");
		util.analyseOneTimeTest("64 bytes from 127.0.0.1: icmp_seq=2 ttl=60 time=30.5 ms\n");
		util.analyseOneTimeTest("From 10.0.0.1 icmp_seq=3 Destination Host Unreachable\n");
		NetTestLogBean bean = new NetTestLogBean(14);
		util.analyseResult("3 packets transmitted, 2 received, 33% packet loss, time 2003ms\n"
				+ "rtt min/avg/max/mdev = 20.500/25.500/30.500/5.000 ms\n", bean);
		assertEquals("localhost", bean.ping.ping_dns_address);
		assertEquals("127.0.0.1", bean.ping.ping_dns_ip_address);
		assertEquals(3, bean.ping.ping_sent_number);
		assertEquals(2, bean.ping.ping_succ_received_number);
		// 2 of 3 replies truncates to 66 percent, and the average comes from the rtt summary line,
		// 25.5.
		assertEquals(66, bean.ping.ping_succ_received_pro);
		assertEquals(25.5f, bean.ping.ping_received_avg_duration, 0.001f);
		assertEquals(60, bean.ping.ping_ttl_min);
		assertEquals(64, bean.ping.ping_ttl_max);
		assertEquals("成功", bean.ping.ping_result);
		int before = AppLogBean.APP_RES_TYPE_CURRENT;
		try {
			// The result type is a static field and is set for this bean only; finally puts the
			// old value back even if an assert fails.
			AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_SUCCESS;
			JSONObject log = new JSONObject(new AppLogBean(bean, 14).getJsonStr());
			assertEquals("3", log.getString("APP_SENT_NUMBER"));
			assertEquals("1", log.getString("APP_RES_TYPE"));
		} finally {
			AppLogBean.APP_RES_TYPE_CURRENT = before;
		}

		PingInfoAnalyseUtil lost = new PingInfoAnalyseUtil(1);
		lost.analyseOneTimeTest("From 10.0.0.1 icmp_seq=1 Destination Host Unreachable\n");
		bean = new NetTestLogBean(14);
		// With no reply at all the result text is the received count joined to the error from the
		// reply line.
		lost.analyseResult("1 packets transmitted, 0 received, +1 errors, 100% packet loss\n", bean);
		assertEquals(0, bean.ping.ping_succ_received_number);
		assertEquals("0_Destination Host Unreachable", bean.ping.ping_result);
	}
}
