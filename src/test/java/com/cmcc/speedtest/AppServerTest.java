package com.cmcc.speedtest;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cmcc.speedtest.component.LoginResultBean;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Audio;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ftp;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ping;
import com.cmcc.speedtest.db.TestPlanDB;
import com.cmcc.speedtest.service.NetSpeedInfoService;
import com.cmcc.speedtest.service.UpdateDataService;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.util.datautil.DownTestInfo;
import com.cmcc.speedtest.util.datautil.DownTestPlanUtil;
import com.cmcc.speedtest.util.datautil.LoginUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's downloads from the app server, each from its own start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void oneKeyStartWithoutServersDownloadsTheServerList() {
		// setup runs the activity's lifecycle; before the click the app holds no FTP servers,
		// which is the case in which the start button shows the loading toast.
		ViewManageActivity main = Robolectric.buildActivity(ViewManageActivity.class).setup().get();
		NetTestApp app = NetTestApp.getApp();
		assertTrue(app.arrayList_FtpServerInfo.isEmpty());
		main.findViewById(R.id.public_main_bto_start).performClick();
		assertEquals("正在加载服务器列表，请稍候!", ShadowToast.getTextOfLatestToast());
		// The list arrives once UpdateDataService handles the list-update action, which
		// ServiceDriver.run performs here.
		ServiceDriver.run(UpdateDataService.class, "com.cmcc.cmcctest.netTestService.updateFtpServerList");
		Poll.until("the server list", 20000, () -> app.arrayList_FtpServerInfo.size() == 3);
		FtpServerInfo first = app.arrayList_FtpServerInfo.get(0);
		assertEquals("北京服务器", first.title);
		assertEquals("127.0.0.1", first.serverIp);
		// Each server's port is kept as a string, here the speed port of the rule's server.
		assertEquals(String.valueOf(standIn.server.speedPort()), first.port);
	}

	@Test
	public void appStartDownloadsTheDefaultPlansOnceADay() {
		// No click is needed: the plan update comes from the action run below, as on an app start.
		Robolectric.buildActivity(ViewManageActivity.class).setup();
		NetTestApp app = NetTestApp.getApp();
		ServiceDriver.run(UpdateDataService.class, "com.cmcc.cmcctest.netTestService.updateTestPlan");
		// Waits until the first default plan carries the downloaded name, then checks all six
		// names in order; index 2 is the ping plan, whose first item pings 127.0.0.1.
		Poll.until("the default plans", 20000, () -> "综合测试".equals(app.defaultTestPlanArray.get(0).testPlanName));
		List<String> names = new ArrayList<String>();
		for (TestPlanBean plan : app.defaultTestPlanArray)
			names.add(plan.testPlanName);
		assertEquals("[综合测试, Http测试, Ping测试, Ftp下载测试, Video测试, Audio测试]", names.toString());
		assertEquals("127.0.0.1", ((TestPlanItem_Ping) app.defaultTestPlanArray.get(2).list.get(0)).pingTestServers.URL_IP);

		AppPreferences prefs = AppPreferences.getPreferences(app, "NetWorkTest");
		// A successful download stores today's weekday (Date.getDay, 0 to 6) under this key, and
		// checking again with that stored day starts no service, so a second check on the same day
		// fetches nothing.
		assertEquals(new Date().getDay(), prefs.getIntPreferences("key_default_test_plan_update_day", -1));
		DownTestInfo.checkDefaultTestPlanInfoUpdate(app, prefs);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aMissingLastPlanAndADashInANameKeepTheOtherDownloadedPlans() throws Exception {
		// the stand-in's data without the audio plan (105), and the video plan named with one dash
		File data = Files.createTempDirectory("data").toFile();
		// The data file is read and written as UTF-8 so the Chinese names survive the string
		// replacements.
		String plans = new String(Files.readAllBytes(new File("stubs/server/data/default_test_plan.json").toPath()), "utf-8");
		Files.write(new File(data, "default_test_plan.json").toPath(),
				plans.replace("\"105\"", "\"999\"").replace("Video测试", "Video-测试").getBytes("utf-8"));
		// The property is cleared right after start, so it is set only while this server starts.
		System.setProperty("standin.data", data.getPath());
		StandInServer server = StandInServer.start(0, 0, 0);
		System.clearProperty("standin.data");
		try {
			// Points the app at this server instead of the rule's; the update is called directly
			// and its result read back through getAllDefaultTestPlanArray.
			AppState.app_server_url = server.appUrl();
			DownTestPlanUtil.updateDefaultTestPlan(new Handler(), NetTestApp.getApp(), null, null);
			List<String> names = new ArrayList<String>();
			for (TestPlanBean plan : DownTestPlanUtil.getAllDefaultTestPlanArray())
				names.add(plan.testPlanName);
			// Five names come from the edited file, dash included; the missing audio plan leaves
			// the sixth slot to the built-in audio plan's name, so one missing entry does not
			// discard the others.
			assertEquals("[综合测试, Http测试, Ping测试, Ftp下载测试, Video-测试, 默认Audio下载测试方案]", names.toString());
		} finally {
			// Stopped in finally so a failed assertion does not leave this extra server running.
			server.stop();
		}
	}

	@Test
	public void cityPlansReplaceOlderOnesAndNoTestPlanKeepsThem() {
		// Stores an older city plan, version 3000 with one call item, so the update has something
		// to replace.
		NetTestApp app = NetTestApp.getApp();
		TestPlanDB db = TestPlanDB.getInstance(app);
		TestPlanBean old = new TestPlanBean();
		old.testPlanName = "旧城市计划";
		old.version_code = "3000";
		TestPlanItem_Audio call = new TestPlanItem_Audio();
		call.callNumber = "12345";
		old.list.add(call);
		db.insertTestPlan(old);

		// The update for this city replaces it: afterwards the store holds the city plan 3001 and
		// the province plan 5001, and not the old one.
		assertTrue(DownTestPlanUtil.updataTestPlan(app, db, db.getAllTestPlan(true), "北京市"));
		List<String> plans = new ArrayList<String>();
		TestPlanBean city = null;
		for (TestPlanBean plan : db.getAllTestPlan(true)) {
			plans.add(plan.version_code + " " + plan.testPlanName);
			if (plan.version_code.equals("3001"))
				city = plan;
		}
		// Sorted because the store's order is not part of the check.
		Collections.sort(plans);
		assertEquals("[3001 北京城市测试, 5001 北京省级测试]", plans.toString());
		List<String> items = new ArrayList<String>();
		for (TestPlanItem item : city.list) {
			if (item instanceof TestPlanItem_Audio)
				items.add("call " + ((TestPlanItem_Audio) item).callNumber);
			else if (item instanceof TestPlanItem_Ftp)
				items.add("ftp " + ((TestPlanItem_Ftp) item).serverInfo.port + " " + ((TestPlanItem_Ftp) item).serverInfo.uName);
		}
		Collections.sort(items);
		// The city plan holds a call to 10086 and an FTP item on the rule server's FTP port with
		// user ftptest.
		assertEquals("[call 10086, ftp " + standIn.server.ftpPort() + " ftptest]", items.toString());

		// A second update with the same stored plans still succeeds and leaves exactly two, so
		// repeating it neither duplicates nor drops them.
		assertTrue(DownTestPlanUtil.updataTestPlan(app, db, db.getAllTestPlan(true), "北京市"));
		assertEquals(2, db.getAllTestPlan(true).size());
	}

	@Test
	public void planStoreOfAnOlderVersionOpensAndKeepsAudioItems() {
		NetTestApp app = NetTestApp.getApp();
		// Creates the store's file at version 5 with an audio table holding only an id column,
		// before TestPlanDB opens it; getInstance must then bring it up to date so an audio item
		// can be stored and read back as TestPlanItem_Audio.
		SQLiteDatabase old = app.openOrCreateDatabase(TestPlanDB.DB_NAME, 0, null);
		old.execSQL("CREATE TABLE TestPlanTableAudio (id INTEGER PRIMARY KEY)");
		old.setVersion(5);
		old.close();
		TestPlanDB db = TestPlanDB.getInstance(app);
		TestPlanBean plan = new TestPlanBean();
		plan.list.add(new TestPlanItem_Audio());
		assertTrue(db.insertTestPlan(plan));
		assertTrue(db.getAllTestPlan(true).get(0).list.get(0) instanceof TestPlanItem_Audio);
	}

	@Test
	public void loginSavesTheAccountAndAWrongPasswordFails() {
		// Status 1 is a success; the remembered result keeps the groups as comma-joined names and
		// ids in matching order, and a wrong password gives status 0.
		LoginResultBean ok = LoginUtil.login("tester", "tester123");
		assertEquals(1, ok.getStatus());
		assertEquals("北京,上海", LoginUtil.getRemLoginResultBean().getGroup_names());
		assertEquals("10708,10894", LoginUtil.getRemLoginResultBean().getGroup_ids());
		assertEquals(0, LoginUtil.login("tester", "wrong").getStatus());
	}

	@Test
	public void firstLocationFetchesTheProvinceServer() {
		NetTestApp app = NetTestApp.getApp();
		Robolectric.buildActivity(ViewManageActivity.class).setup();
		// what MyLocationListenner does with a fix
		app.baiduLocation.setProvice("上海市");
		app.baiduLocation.setCity("上海市");
		app.sendBroadcast(new Intent("com.cmcc.nettestapp.location.locationSuccess"));
		Poll.until("the province server", 20000, () -> AppState.server_addr.equals("127.0.0.1"));
		assertEquals("http://127.0.0.1:" + standIn.server.speedPort() + "/speedtest/latency.txt", AppState.latency_url);
	}

	@Test
	public void statisticsServiceDownloadsTheFilesOfItsDataType() throws Exception {
		NetTestApp app = NetTestApp.getApp();
		File files = app.getFilesDir();
		// The range travels in the start intent under KEY_RANGE, and the driven service works on
		// that intent.
		app.startService(new Intent(app, NetSpeedInfoService.class).putExtra(NetSpeedInfoService.KEY_RANGE, 2));
		// the system does not restart it after the process died: a restart would bring no intent, so no work
		assertEquals(Service.START_NOT_STICKY, ServiceDriver.run(NetSpeedInfoService.class, null).onStartCommand(null, 0, 2));
		// Poll.broadcast waits for the end broadcast; allDataSuccess must be true and
		// downAllDataType 100.
		Intent done = Poll.broadcast("com.cmcc.cmcctest.netWorkTestDataDown");
		assertTrue(done.getBooleanExtra("allDataSuccess", false));
		assertEquals(100, done.getIntExtra("downAllDataType", 0));
		// The saved file names combine the data kind, city or province, the network and _V2, and
		// the city file holds tab-separated rows.
		assertTrue(new String(Files.readAllBytes(new File(files, "http_city_data_LTE_V2").toPath()), "utf-8").contains("北京\tLTE\t75"));
		assertTrue(new File(files, "video_province_data_ALL_V2").exists());

		// range 7 (a time span) asks for each name + "_V2"
		NetTestApp.dataType = 12;
		// NetTestApp.dataType is static, so the value set above holds for this second run.
		app.startService(new Intent(app, NetSpeedInfoService.class).putExtra(NetSpeedInfoService.KEY_RANGE, 7));
		ServiceDriver.run(NetSpeedInfoService.class, null);
		assertTrue(Poll.broadcast("com.cmcc.cmcctest.netWorkTestDataDown").getBooleanExtra("allDataSuccess", false));
	}
}
