/*
 * Runs test plans of the FTP, web page and video kinds on the Robolectric main screen against the
 * StandIn rule's server, and checks the runner's broadcasts and the result rows in
 * NetTestDBHelper. run starts a plan and records its test id. finish and drive poll the plan's
 * services through ServiceDriver until a condition holds, and drive also builds the full-screen
 * OrientationActivity whenever the video starts it. finishes reads the success flags from the
 * one-run-finished broadcasts, in send order.
 */
package com.cmcc.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;
import static com.cmcc.speedtest.ui.activity.PlanRunTest.lastTestId;
import static com.cmcc.speedtest.ui.activity.PlanRunTest.plan;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ftp;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Http;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Video;
import com.cmcc.speedtest.component.uidata.TestResultItem_Ftp;
import com.cmcc.speedtest.component.uidata.TestResultItem_Http;
import com.cmcc.speedtest.component.uidata.TestResultItem_Video;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.service.NetTestService;
import com.cmcc.speedtest.testvideo.OrientationActivity;
import com.cmcc.speedtest.testvideo.TestVideoplayer;
import com.cmcc.speedtest.ui.activity.PlanRunTest;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.ui.view.WebViewLayout;
import com.cmcc.speedtest.util.datautil.HttpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Plan kinds that need the server stand-in: FTP download and upload, web page, video. */
@RunWith(RobolectricTestRunner.class)
public class PlanServerKindsTest {
	@Rule
	public StandIn standIn = new StandIn();
	/**
	 * Drives NetTestService and TestVideoplayer, the services a plan run starts, each time
	 * runUntil polls.
	 */
	private final ServiceDriver services = new ServiceDriver(5, NetTestService.class, TestVideoplayer.class);
	private StandInServer server;
	private NetTestApp app;
	private ViewManageActivity main;
	/**
	 * Set by drive when a plan starts the full-screen page; read after a video run to check that
	 * the page finished.
	 */
	private OrientationActivity fullScreen;

	@Before
	public void start() throws Exception {
		server = standIn.server;
		app = NetTestApp.getApp();
		// Downloads the server list file and loads it into the app, so the built-in FTP plan has
		// list servers to choose from; the main screen is built only after that.
		assertTrue(HttpUtil.downloadFile(app, "http_serverlist", "http_serverlist", 0));
		app.loadFtpServerList();
		main = Robolectric.buildActivity(ViewManageActivity.class).setup().get();
	}

	@Test
	public void ftpDownloadOfTheDefaultPlan() throws Exception {
		// the built-in FTP plan: the chosen list server (the speed port relays FTP) and the file for this network
		int testId = run(app.defaultTestPlanArray.get(3), 20000);
		List<TestResultItem_Ftp> rows = NetTestDBHelper.getInstance(app, 12).getFtpTestInfo(testId, 2);
		assertEquals(1, rows.size());
		// The chosen server's port is the speed port, and the stored download size equals the
		// length of the chosen file under the FTP root.
		assertEquals(String.valueOf(server.speedPort()), AppState.ftpServerInfo.port);
		assertEquals(new File(server.ftpRoot(), AppState.ftpServerInfo.filePath).length(), rows.get(0).getDownDataSize());
		assertEquals(List.of(true), finishes());
	}

	/** Each run fails, and the runs are numbered 1, 2. */
	@Test
	public void ftpWrongPasswordFails() throws Exception {
		TestPlanItem_Ftp item = ftp(12, server.ftpPort(), "wrong", "/CMDI_TEST/1M.rar");
		// Two loops with a wrong password: each reports failure, the runs carry currentTime 1 and
		// 2, and the stored row shows no bytes.
		item.timesOfLoop = "2";
		int testId = run(plan(item), 20000);
		assertEquals(List.of(false, false), finishes());
		List<Integer> runs = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.cmcc.cmcctest.netTestService.oneTimeTestFinish".equals(i.getAction()))
				runs.add(i.getIntExtra("com.cmcc.cmcctest.netTestService.currentTime", 0));
		assertEquals(List.of(1, 2), runs);
		assertEquals(0, NetTestDBHelper.getInstance(app, 12).getFtpTestInfo(testId, 2).get(0).getDownDataSize());
	}

	/**
	 * A path splits into folder and name with or without its leading /, a bare name in /; an upload
	 * makes its folder (with or without a trailing /), sends 1 MiB and leaves no file.
	 */
	@Test
	public void ftpPathsSplitIntoFolderAndNameAndUploadsLeaveNoFile() throws Exception {
		// A 3000-byte file in the root covers the bare-name case.
		Files.write(new File(server.ftpRoot(), "top.bin").toPath(), new byte[3000]);
		int port = server.speedPort();
		// Downloads of CMDI_TEST/2M.rar and top.bin, then type-13 uploads to a/b and /up/, each as
		// its own item and run in that order.
		int testId = run(plan(ftp(12, port, StandInServer.FTP_PASSWORD, "CMDI_TEST/2M.rar"),
				ftp(12, port, StandInServer.FTP_PASSWORD, "top.bin"), ftp(13, port, StandInServer.FTP_PASSWORD, "a/b"),
				ftp(13, server.ftpPort(), StandInServer.FTP_PASSWORD, "/up/")), 30000);
		assertEquals(List.of(true, true, true, true), finishes());
		List<TestResultItem_Ftp> rows = NetTestDBHelper.getInstance(app, 12).getFtpTestInfo(testId, 2);
		// Rows keep plan order: 2 MiB for the folder path, 3000 bytes for the bare name, and 1 MiB
		// for each upload.
		assertEquals(2 * 1024 * 1024, rows.get(0).getDownDataSize());
		assertEquals(3000, rows.get(1).getDownDataSize());
		rows = NetTestDBHelper.getInstance(app, 13).getFtpTestInfo(testId, 1);
		assertEquals(2, rows.size());
		assertEquals(1024 * 1024, rows.get(0).getDownDataSize());
		assertEquals(1024 * 1024, rows.get(1).getDownDataSize());
		assertEquals(0, new File(server.ftpRoot(), "a/b").list().length);
		assertEquals(0, new File(server.ftpRoot(), "up").list().length);
	}

	@Test
	public void webPageResourcesAreFetchedAgainAndTimed() throws Exception {
		TestPlanItem_Http item = new TestPlanItem_Http();
		item.httpTestWebSite.URL = "http://" + StandInServer.HOST + ":" + server.speedPort() + "/web/index.html";
		FrameLayout box = new FrameLayout(main);
		// Shows the web view inside box, so the layout's WebView can be found there once the plan
		// starts.
		main.setShowWebView(true, box);
		assertTrue(main.startTestPlan(plan(item)));
		int testId = lastTestId();
		// what the WebView does: load the page and its resources, then report the end of the load
		WebView web = box.findViewById(R.id.myWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		List<String> urls = new ArrayList<>(List.of(url));
		// Collects the absolute http URLs in src and href attributes; with the page itself the
		// test expects four URLs.
		Matcher m = Pattern.compile("(?:src|href)=\"(http://[^\"]+)\"").matcher(new String(get(url), UTF_8));
		while (m.find())
			urls.add(m.group(1));
		int bytes = 0;
		// Each URL is fetched here too and reported through onLoadResource; the stored byte count
		// must equal the sum of these sizes.
		for (String u : urls) {
			bytes += get(u).length;
			shadowOf(web).getWebViewClient().onLoadResource(web, u);
		}
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		finish(20000);
		assertEquals(4, urls.size());
		assertEquals(List.of(true), finishes());
		TestResultItem_Http row = NetTestDBHelper.getInstance(app, 11).getHttpTestInfo(testId).get(0);
		assertEquals(bytes, row.getDownDataSize());
		// the load time ends at the page's finish, not after the 1.5 s quiet period that follows it
		assertTrue(row.getUserFeelingTime() < 1.5f);
	}

	/** A load stopped before its page finished leaves no load timeout behind to end the next load. */
	@Test
	public void stoppedWebPageLeavesNoTimeoutForTheNextLoad() {
		// The first pass uses a 300 ms load timeout and stops the test right after the page
		// started; the second puts back the timeout read above and leaves its load running.
		TestPlanItem_Http item = new TestPlanItem_Http();
		item.httpTestWebSite.URL = "http://" + StandInServer.HOST + ":" + server.speedPort() + "/web/index.html";
		FrameLayout box = new FrameLayout(main);
		main.setShowWebView(true, box);
		WebViewLayout layout = ReflectionHelpers.getField(main, "webViewLayout");
		long timeout = ReflectionHelpers.getField(layout, "timeOutLoadUrl");
		for (long ms : new long[] { 300, timeout }) {
			ReflectionHelpers.setField(layout, "timeOutLoadUrl", ms);
			assertTrue(main.startTestPlan(plan(item)));
			WebView web = box.findViewById(R.id.myWebView);
			shadowOf(web).getWebViewClient().onPageStarted(web, item.httpTestWebSite.URL, null);
			if (ms == 300) {
				main.stopTest();
				// Idling runs the work the stop posted before the second start.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// Waiting 800 ms passes the first load's 300 ms timeout; the second load not being marked
		// stopped shows that timeout went away with its load.
		long end = System.currentTimeMillis() + 800;
		Poll.until("the first load's timeout", 2000, () -> System.currentTimeMillis() > end);
		assertFalse(layout.isStopLoad());
		// Stops the second load so it does not outlive the test.
		main.stopTest();
	}

	/** A video item whose stream the device's player makes a 320x240 picture of, ready in 0.2 s, 2 s long. */
	private TestPlanItem_Video video() {
		String url = "http://" + StandInServer.HOST + ":" + server.speedPort() + "/speedtest/random4000x4000.jpg";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 200));
		// The listener runs for every player created, so each round's player gets the same size.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 240);
		});
		TestPlanItem_Video item = new TestPlanItem_Video();
		item.testInfo.url = url;
		// 30 is stored as the row's user-defined time, while the play time comes from the 2 s
		// media duration.
		item.userDefinedPlayTime = 30;
		return item;
	}

	@Test
	public void videoPlaysItsUrlInFullScreenAndStoresTheRound() throws Exception {
		// PlanRunTest.Progress becomes the main screen so its finished list records each run's
		// index.
		PlanRunTest.Progress screen = Robolectric.buildActivity(PlanRunTest.Progress.class).setup().get();
		main = screen;
		int testId = run(plan(video()), 30000);
		assertEquals(List.of(true), finishes());
		assertEquals(List.of(0), screen.finished); // the index of the run, as for the other kinds
		TestResultItem_Video row = NetTestDBHelper.getInstance(app, 15).getVideoTestInfo(testId).get(0);
		// Play time 2.0 s is the registered duration, shorter than the 30 s limit.
		assertEquals(2.0f, row.getVideoPlayTime(), 0.01f);
		assertEquals(30, row.getUserDefinedTime());
		assertTrue(fullScreen.isFinishing());
		boolean ticked = false; // the play-time tick relayed by TimeOutReceiver moves the progress
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			int p = i.getIntExtra("com.cmcc.cmcctest.netTestService.progress", 0);
			ticked |= "com.cmcc.cmcctest.testService.one_times_progress".equals(i.getAction()) && p > 0 && p < 100;
		}
		assertTrue(ticked);
	}

	/** A stop while the player waits between rounds ends the test; the full-screen page coming back then starts nothing. */
	@Test
	public void videoStoppedBetweenRoundsEnds() throws Exception {
		TestPlanItem_Video item = video();
		// Two rounds with a gap set by durationOfOvertop; the stop comes after the first finish,
		// while the player waits.
		item.timesOfLoop = "2";
		item.durationOfOvertop = "2";
		assertTrue(main.startTestPlan(plan(item)));
		drive(30000, () -> finishes().size() == 1);
		main.stopTest();
		// The page's return broadcast after the stop must not start a second round, so the run
		// ends with one success.
		app.sendBroadcast(new Intent(OrientationActivity.ACTION_FULL_SCREEN));
		finish(10000);
		assertEquals(List.of(true), finishes());
		assertTrue(fullScreen.isFinishing());
	}

	/** Back on the full-screen page reaches the player also after the page came back from the background. */
	@Test
	public void fullScreenBackAfterAReturnFromTheBackgroundReachesThePlayer() {
		ActivityController<OrientationActivity> page = Robolectric.buildActivity(OrientationActivity.class).setup();
		// Takes the page to the background and back before pressing back; Poll.broadcast then
		// waits for the back broadcast that must reach the player.
		page.pause().stop().restart().start().resume();
		page.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Poll.broadcast(OrientationActivity.ACTION_KEY_BACK);
	}

	private static TestPlanItem_Ftp ftp(int type, int port, String password, String path) {
		TestPlanItem_Ftp item = new TestPlanItem_Ftp();
		item.testType = type;
		item.userDefined = true;
		item.serverInfo.title = "stand-in";
		item.serverInfo.serverIp = StandInServer.HOST;
		item.serverInfo.port = String.valueOf(port);
		item.serverInfo.uName = StandInServer.FTP_USER;
		item.serverInfo.uPassword = password;
		item.serverInfo.filePath = path;
		item.serverInfo.fileSize = 1;
		return item;
	}

	/** Starts the plan and drives the services it starts until the runner is free; gives the test id. */
	private int run(TestPlanBean plan, long ms) {
		// lastTestId is read right after the start so it names this plan's test.
		assertTrue(main.startTestPlan(plan));
		int testId = lastTestId();
		finish(ms);
		return testId;
	}

	/** Drives the services, and the full-screen activity the video starts, until the runner is free. */
	private void finish(long ms) {
		drive(ms, () -> !main.isRunning());
	}

	private void drive(long ms, BooleanSupplier done) {
		services.runUntil("the plan's end", ms, () -> {
			// On each poll step a started activity is built from its intent with setup, so the
			// video's full-screen page runs; the step then reports the caller's condition.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null)
				fullScreen = Robolectric.buildActivity(OrientationActivity.class, i).setup().get();
			return done.getAsBoolean();
		});
	}

	private static byte[] get(String url) throws Exception {
		// Reads the whole body; try-with-resources closes the stream even when the read fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The success flag of each run the services reported. */
	private List<Boolean> finishes() {
		List<Boolean> out = new ArrayList<>();
		// Broadcasts come back in send order, so the flags are in run order.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.cmcc.cmcctest.netTestService.oneTimeTestFinish".equals(i.getAction()))
				out.add(i.getBooleanExtra("com.cmcc.cmcctest.netTestService.currentTimesSuccess", false));
		}
		return out;
	}
}
