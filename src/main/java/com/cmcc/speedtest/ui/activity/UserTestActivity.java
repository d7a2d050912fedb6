/*
 * Runs a saved test plan through its items and loop rounds, starting a background test service or
 * an in-page web load for each item, and turns the service's broadcasts into progress callbacks.
 * startTestPlan checks that no run is active, counts the expected runs, writes a result row and
 * starts item 0. After that, the broadcasts handled in receivedBroadcast move testCount,
 * testItemId and testLoopCount forward. Service events are re-posted through refreshHandler, so
 * the empty protected hooks, which a subclass can override, are called on the main thread. A run
 * ends in testAutoStop, which saves the result row and unregisters the receiver.
 */
package com.cmcc.speedtest.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Audio;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ftp;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Http;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Ping;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Video;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Wlan;
import com.cmcc.speedtest.component.uidata.TestResultGroupBean;
import com.cmcc.speedtest.db.TestPlanDB;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.service.NetTestService;
import com.cmcc.speedtest.testvideo.TestVideoplayer;
import com.cmcc.speedtest.ui.view.WebViewLayout;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.VideoTestUtil;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class UserTestActivity extends TestActivity {
	/**
	 * Number of times the whole plan is repeated; it is set through setSelectLoopNumber and put
	 * back to 1 whenever a run stops or ends.
	 */
	private int selectLoopNumber = 1;

	/**
	 * Zero-based position of the run: the loop round, then (below) the index into testPlan.list,
	 * then how many repetitions of the current item have finished.
	 */
	private int testLoopCount = 0;
	private int testItemId;
	private int testCount;

	/**
	 * Result row for this run; it is inserted in startTest and updated in updateGroupResultTable.
	 */
	private TestResultGroupBean resultGroupBean;

	/**
	 * True only for the plan's final run: last item of the last round, and for HTTP also its last
	 * repetition. It is passed to every service start call.
	 */
	private boolean upLoadLog = false;
	private boolean showWebView = false;
	private WebViewLayout webViewLayout;
	private ViewGroup webViewLayoutParent;
	/**
	 * isRunning holds from testChanged(true) until the last round finishes or testAutoStop runs.
	 * stopClick marks a user stop that is still waiting for the service to report back.
	 */
	private boolean isRunning = false;
	private boolean stopClick = false;
	/**
	 * Set in onResume, so a plan can start only after the activity has resumed; startTest and the
	 * round change call updateTestPlanTable on it.
	 */
	private TestPlanDB db;
	private TestPlanBean testPlan;
	private TestPlanItem planItem;
	private boolean mTimeSuccess = false;
	private int testNumber = 0;
	/**
	 * progress counts finished single runs; progressCount is the expected total computed in
	 * testChanged.
	 */
	private int progress;
	private int progressCount;
	/**
	 * Kind of the item now running, set in startTestItem or videoStartHandler. It picks the finish
	 * rule, the progress callback and which service stopAllTestService stops.
	 */
	private int testType;

	/**
	 * Result row id, taken as one more than the table's last row id.
	 */
	private int testId;
	private TestResultDBHelper resultDB;
	private VideoTestUtil videoTestUtil;

	/**
	 * Display options handed to the video player; they are changed through setVideoShowParam.
	 */
	private boolean showVideo = true;
	private boolean videoFullScreen = true;
	private boolean videoCanTouchMove = true;
	private boolean defineShowOtherView = false;
	private Rect defineShowVideoRect;

	/**
	 * Runs on the main thread after the wait thread sees that no earlier player service is
	 * running. It builds the player service intent from the current video item and the display
	 * options, starts the service only if the run is still active, and creates the VideoTestUtil
	 * that the finish broadcasts use later. durationOfOvertop must parse as an int or this throws.
	 */
	private Handler videoStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Set here rather than in startTestItem, so testType switches to the video value only
			// once the wait is over.
			testType = 15;
			TestPlanItem_Video videoPlan = (TestPlanItem_Video) planItem;
			Intent intent = new Intent();
			intent.setClass(UserTestActivity.this, TestVideoplayer.class);
			intent.putExtra("key_url", videoPlan.testInfo.url);
			intent.putExtra("key_user_define_play_time",
					videoPlan.userDefinedPlayTime);
			intent.putExtra("key_test_number", testNumber);
			intent.putExtra("key_test_duration", Integer.parseInt(planItem.durationOfOvertop));
			intent.putExtra("key_show_video", showVideo);
			intent.putExtra("key_full_screen", videoFullScreen);
			intent.putExtra("key_can_touch_move", videoCanTouchMove);
			intent.putExtra("key_show_other_view", defineShowOtherView);
			intent.putExtra("key_show_video_rect", defineShowVideoRect);
			
			intent.putExtra("key_open_sound", AppPreferences.getPreferences(UserTestActivity.this, "NetWorkTest").getBooleanPreferences("key_video_sound", false));
			
			// The run may have been stopped during the wait; the VideoTestUtil below is created
			// either way.
			if (isRunning)
				startService(intent);
			videoTestUtil = new VideoTestUtil(UserTestActivity.this);
			videoTestUtil.prepareTest();
		}
	};

	/**
	 * Moves service events onto the main thread. The oneTestStart and oneTestFinish bundles carry
	 * the counters as they were when the broadcast arrived, so later field changes don't reach the
	 * hooks; onTestStart still reads testType at handling time.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HandlerCode.httpProgress) {
				setHttpProgress(msg.arg1);
			} else if (msg.what == HandlerCode.ftpProgress) {
				setFtpProgress(msg.arg1);
			} else if (msg.what == HandlerCode.pingProgress) {
				setPingProgress(msg.arg1);
			} else if (msg.what == HandlerCode.videoProgress) {
				setVideoProgress(msg.arg1);
			} else if (msg.what == HandlerCode.allProgress) {
				setAllProgress(msg.arg1);
			} else if (msg.what == HandlerCode.oneTestStart) {
				Bundle info = msg.getData();
				onTestStart(testType, info.getInt(TestResultKey.key_testLoopCount),
						info.getInt(TestResultKey.key_testItemId),
						info.getInt(TestResultKey.key_testCount));
			} else if (msg.what == HandlerCode.oneTestFinish) {
				Bundle info = msg.getData();
				onTestFinish(info.getInt(TestResultKey.key_testLoopCount),
						info.getInt(TestResultKey.key_testItemId),
						info.getInt(TestResultKey.key_testCount), info
								.getBoolean(TestResultKey.key_mTimeSuccess));
			} else if (msg.what == HandlerCode.roundTestFinish) {
				roundTestFinish(msg.arg1, msg.arg2);
			} else if (msg.what == HandlerCode.testAutoFinish) {
				testAutoStop();
			} else if (msg.what == HandlerCode.testSpeed) {
				setTestSpeed((Double) msg.obj);
			} else if (msg.what == HandlerCode.testStart) {
				if(planItem instanceof TestPlanItem_Http){
					// Example: 2 rounds, 3 items, testNumber 4. This is true only when
					// testLoopCount is 1, testItemId is 2 and testCount has reached 3, that is,
					// before the fourth repetition.
					if ((testLoopCount >= selectLoopNumber - 1) && (testItemId >= testPlan.list.size() - 1)&& (testCount >= testNumber - 1)) {
						upLoadLog = true;
					}
					TestPlanItem_Http http_info = (TestPlanItem_Http) planItem;

					AppState.setTestHttpUrl(http_info.httpTestWebSite.URL);

					if (isRunning)
						webViewLayout.loadUrl(http_info.httpTestWebSite.URL, AppState.getTestHttpUrl(),webViewLayoutParent, showWebView);
				}
			}
		}
	};

	/**
	 * Message codes posted to and handled by refreshHandler.
	 */
	interface HandlerCode{
		int allProgress = 1200;
		int httpProgress = 1210;
		int ftpProgress = 1211;
		int pingProgress = 1212;
		int videoProgress = 1213;

		int testStart = 1311;
		int oneTestStart = 1312;
		int oneTestFinish = 1313;
		int roundTestFinish = 1314;
		int testAutoFinish = 1315;

		int testSpeed = 1411;
	}

	/**
	 * Bundle keys for the counter snapshot sent with oneTestStart and oneTestFinish.
	 */
	interface TestResultKey{
		String key_testLoopCount = "key_testLoopCount";
		String key_testItemId = "key_testItemId";
		String key_testCount = "key_testCount";
		String key_mTimeSuccess = "key_mTimeSuccess";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The location client started here is stopped in onDestroy; startTest reads the app's
		// location fields for the result row.
		NetTestApp.getApp().startLocationClient();
		// Default kind before any item runs; it is the same value used for HTTP items.
		testType = 11;
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isRunning){
			db = TestPlanDB.getInstance(UserTestActivity.this);
		}
	}

	private void init() {
		// One WebViewLayout lives for the whole activity, and every HTTP item reuses it through
		// loadUrl.
		webViewLayout = new WebViewLayout(this);
		webViewLayout.setListener(new WebViewListener());
		webViewLayout.setLoadListener(new HttpLoadListener());
	}

	/**
	 * Forwards page-load events to the HTTP analysis hooks. A user stop of the load ends the whole
	 * run at once through testAutoStop.
	 */
	private class HttpLoadListener implements WebViewLayout.WebViewLoadListener{
		@Override
		public void loadStart() {
			httpAnalyseStart();
		}
		
		@Override
		public void loadProgress(int progress) {
			setHttpAnalyseProgress(progress);
		}
		
		@Override
		public void onLoadUrl(String urlAddress) {
			setHttpAnalyseUrl(urlAddress);
		}

		@Override
		public void onUserStopLoad() {
			testAutoStop();
		}
	}

	/**
	 * Each of the three ways the page view can close stores the collected url data in AppState and
	 * starts the net test service for one HTTP run (count 1, duration 0), but only while a run is
	 * active. That run's finish broadcasts then drive the next step in receivedBroadcast.
	 */
	private class WebViewListener implements WebViewLayout.WebViewDestroyListener {
		
		@Override
		public void webViewDestroy(Vector urlData) {
			if (isRunning){
				// Only the normal close path calls the onWebViewDestroy hook.
				onWebViewDestroy();
				AppState.setUrlData(urlData);
				NetTestUtil.startNetTestService(UserTestActivity.this, 11, testId, testPlan.version_code, 1, 0, true,	upLoadLog);
			}
		}
		
		@Override
		public void dissmissDestroy(Vector urlData) {
			if (isRunning){
				AppState.setUrlData(urlData);
				NetTestUtil.startNetTestService(UserTestActivity.this, 11, testId, testPlan.version_code, 1, 0, true,	upLoadLog);
			}
		}
		
		@Override
		public void unshownDestroy(Vector urlData) {
			if (isRunning){
				NetTestLogUtil.e("listener", "-------unshownDestroy");
				AppState.setUrlData(urlData);
				NetTestUtil.startNetTestService(UserTestActivity.this, 11, testId, testPlan.version_code, 1, 0, true,	upLoadLog);
			}
		}
	}

	@Override
	protected void refreshByNetworkChange(boolean haveinit) {
		super.refreshByNetworkChange(haveinit);
		// The change is passed on only after a video item has created videoTestUtil.
		if(haveinit && videoTestUtil != null){
			videoTestUtil.setNetInfo();
		}
	}
	
	/**
	 * Returns false and shows a wait message while a run is active or a stop is still pending.
	 * Otherwise it stores the plan, starts it, and calls NetTestService.setStateZero, whose state
	 * updateGroupResultTable reads later.
	 */
	public boolean startTestPlan(TestPlanBean startPlan) {
		NetTestLogUtil.e("startTestPlan", (!stopClick) + "  " + (!isRunning));
		if (!stopClick && !isRunning) {
			testPlan = startPlan;
			testChanged(true);
			NetTestService.setStateZero();
			return true;
		}else{
			Toast.makeText(UserTestActivity.this, "测试尚未结束，请耐心等待！", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Only requests a stop. The run finishes once the service reports a round finish or the page
	 * load is stopped, and both of these lead to testAutoStop.
	 */
	public void stopTest() {
		testChanged(false);
	}

	/**
	 * With true it starts the plan if idle. With false, while running, it marks the stop, halts
	 * any page load, resets the loop count and stops the current service.
	 */
	private void testChanged(boolean test) {
		if (test){
			if(!isRunning){
				isRunning = true;
				// Each Ping item counts as one run and every other item as timesOfLoop runs.
				// Example: an HTTP item with timesOfLoop 3 plus a Ping item with 10, and
				// selectLoopNumber 2, give allTestCount 4 and progressCount 8. timesOfLoop must
				// parse as an int.
				int allTestCount = 0;
				for(TestPlanItem item:testPlan.list){
					if(item instanceof TestPlanItem_Ping){
						allTestCount++;
					}else{
						allTestCount += Integer.parseInt(item.timesOfLoop);
					}
				}
				progressCount = selectLoopNumber * allTestCount;
				progress = 0;
				startTest();
			}
		}
		else{
			if (isRunning) {
				stopClick = true;
				webViewLayout.setStopLoad();
				selectLoopNumber = 1;
				stopAllTestService();
			}
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	private void startTest() {
		// A new log file name is made for each plan start.
		AppState.logFileName = MyCommonUtil.makeLogFileName(UserTestActivity.this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cmcc.cmcctest.testService.one_time_test_start");
		intentFilter.addAction("com.cmcc.cmcctest.netTestService.oneRoundTestFinish");
		intentFilter.addAction("com.cmcc.cmcctest.netTestService.oneTimeTestFinish");
		intentFilter.addAction("com.cmcc.cmcctest.testService.one_times_progress");
		intentFilter.addAction("com.cmcc.cmcctest.netTestService.speedBroad");
		intentFilter.addAction("com.cmcc.cmcctest.testService.net_test_action");
		// Registered once per plan start. testAutoStop unregisters it, and so does onDestroy.
		registerReceiver(serviceReceiver, intentFilter);

		// 初始化测试结果,添加到数据库

		resultDB = TestResultDBHelper.getInstance(this);
		// testId matches the row inserted below only if the next insert gets the last row id plus
		// one.
		testId = resultDB.selectLastRowId("TestResultTable") + 1;

		resultGroupBean = new TestResultGroupBean();
		resultGroupBean.setId(testId);
		resultGroupBean.setTestPlanId(testPlan.id);
		resultGroupBean.setTestPlanTitle(testPlan.testPlanName);
		resultGroupBean.setStartTime(MyCommonUtil.getFormatDateTime());
		resultGroupBean.setTestTime(0.0F);
		// setTestType is called for every item, so the last item's kind is the one stored, while
		// testTypeNumber counts distinct kinds. Example: Http, Ping, Http gives type 11 and count
		// 2. An FTP item stores its own testType value.
		int testTypeNumber = 0;
		boolean haveFtp = false;
		boolean haveHttp = false;
		boolean havePing = false;
		boolean haveVideo = false;
		boolean haveWlan = false;
		boolean haveAudio = false;
		for (int i = 0; i < testPlan.list.size(); i++) {
			TestPlanItem item = testPlan.list.get(i);
			if (item instanceof TestPlanItem_Ftp) {
				TestPlanItem_Ftp ftp_item = (TestPlanItem_Ftp) item;
				resultGroupBean.setTestType(ftp_item.testType);
				if (!haveFtp) {
					haveFtp = true;
					testTypeNumber++;
				}
			} else if (item instanceof TestPlanItem_Http) {
				resultGroupBean.setTestType(11);
				if (!haveHttp) {
					haveHttp = true;
					testTypeNumber++;
				}
			} else if (item instanceof TestPlanItem_Ping) {
				resultGroupBean.setTestType(14);
				if (!havePing) {
					havePing = true;
					testTypeNumber++;
				}
			} else if (item instanceof TestPlanItem_Video) {
				resultGroupBean.setTestType(15);
				if (!haveVideo) {
					haveVideo = true;
					testTypeNumber++;
				}
			} else if (item instanceof TestPlanItem_Wlan) {
				resultGroupBean.setTestType(17);
				if (!haveWlan) {
					haveWlan = true;
					testTypeNumber++;
				}
			} else if (item instanceof TestPlanItem_Audio) {
				resultGroupBean.setTestType(18);
				if (!haveAudio) {
					haveAudio = true;
					testTypeNumber++;
				}
			}
		}
		resultGroupBean.setTestTypeNumber(testTypeNumber);
		resultGroupBean.setNetType(getNetType());
		// Stored as latitude#longitude#radius.
		resultGroupBean.setLocation(NetTestApp.getApp().baiduLocation.getLatitude()+ "#"+ NetTestApp.getApp().baiduLocation.getLongitude()+ "#"+ NetTestApp.getApp().baiduLocation.getRadius());
		// Scenarios 1 and 2 use the location typed into AppState, each with its own prefix; any
		// other value uses the located address.
		switch (AppState.test_scenario) {
		case 1:
			resultGroupBean.setAddress("地址:" + AppState.test_location);
			break;
		case 2:
			resultGroupBean.setAddress("网格:" + AppState.test_location);
			break;
		default:
			resultGroupBean.setAddress("地址:" + NetTestApp.getApp().baiduLocation.getAddrStr());
			break;
		}
		// The signal level comes from the LTE average when an LTE network is present.
		if (haveLteNet) {
			resultGroupBean.setLevel(NetTestApp.getLteAvgStrong());//平均强度
		} else {
			resultGroupBean.setLevel(NetTestApp.getAvgStrong());//平均强度
		}
		resultDB.insertTestResult(resultGroupBean);

		// 更新计划表
		testPlan.testCount++;
		db.updateTestPlanTable(testPlan, true);

		// Counters restart at round 0, item 0; startTestItem throws if the plan list is empty.
		testLoopCount = 0;
		testItemId = 0;
		startTestItem(testItemId);
	}

	/**
	 * FTP, Ping, WLAN and audio items hand all testNumber runs to a single service start. HTTP
	 * runs one repetition at a time through the web view, and video first waits for the previous
	 * player service to stop. upLoadLog is cleared first and set again only for the final run.
	 */
	private void startTestItem(int testItemId) {
		planItem = testPlan.list.get(testItemId);
		testNumber = Integer.parseInt(planItem.timesOfLoop);
		testCount = 0;
		upLoadLog = false;
		if (planItem instanceof TestPlanItem_Ftp) {
			if ((testLoopCount >= selectLoopNumber - 1)&& (testItemId >= testPlan.list.size() - 1)) {
				upLoadLog = true;
			}
			NetTestLogUtil.e("upLoadLog----", upLoadLog + "");
			TestPlanItem_Ftp ftp_item = (TestPlanItem_Ftp) planItem;
			testType = ftp_item.testType;
			// When neither user-defined option is set, the item's serverInfo is replaced by the
			// app default, and the file path is chosen from the network type and the LTE or other
			// network name; this changes the plan item itself.
			if (!ftp_item.userDefined && !ftp_item.userDefinedFilePath) {
				ftp_item.serverInfo = NetTestApp.getDefaultFtpSeverInfo();
				if (haveLteNet) {
					ftp_item.serverInfo.filePath = NetTestUtil.getFtpFileName(getNetType(), lteNetName);
				} else {
					ftp_item.serverInfo.filePath = NetTestUtil.getFtpFileName(getNetType(), netName);
				}
			}
			// AppState.ftpServerInfo carries the chosen server to the service.
			AppState.ftpServerInfo = ftp_item.serverInfo;
			NetTestUtil.startNetTestService(UserTestActivity.this, testType, testId,testPlan.version_code, testNumber, Integer.parseInt(ftp_item.durationOfOvertop), true, upLoadLog);
		} else if (planItem instanceof TestPlanItem_Http) {
			// testCount is 0 here, so this is true only when testNumber is 1 or less; later
			// repetitions are rechecked in refreshHandler's testStart branch.
			if ((testLoopCount >= selectLoopNumber - 1)&& (testItemId >= testPlan.list.size() - 1) && (testCount >= testNumber - 1)) {
				upLoadLog = true;
			}
			NetTestLogUtil.e("upLoadLog----", upLoadLog + "");
			testType = 11;
			TestPlanItem_Http http_info = (TestPlanItem_Http) planItem;
			
			// The display title falls back to the URL when the site name is null or empty.
			if(http_info.httpTestWebSite.Name != null && !"".equals(http_info.httpTestWebSite.Name)){
				AppState.http_ping_title = http_info.httpTestWebSite.Name;
			}else{
				AppState.http_ping_title = http_info.httpTestWebSite.URL;
			}
			
			AppState.setTestHttpUrl(http_info.httpTestWebSite.URL);
			
			webViewLayout.loadUrl(http_info.httpTestWebSite.URL, AppState.getTestHttpUrl(), webViewLayoutParent, showWebView);
		} else if (planItem instanceof TestPlanItem_Ping) {
			if ((testLoopCount >= selectLoopNumber - 1)
					&& (testItemId >= testPlan.list.size() - 1)) {
				upLoadLog = true;
			}
			NetTestLogUtil.e("upLoadLog----", upLoadLog + "");
			testType = 14;
			TestPlanItem_Ping ping_info = (TestPlanItem_Ping) planItem;
			
			if(ping_info.pingTestServers.Name != null && !"".equals(ping_info.pingTestServers.Name)){
				AppState.http_ping_title = ping_info.pingTestServers.Name;
			}else {
				AppState.http_ping_title = ping_info.pingTestServers.URL_IP;
			}
			
			String ip_url = ping_info.pingTestServers.URL_IP;
			NetTestApp.ping_url_ip = ip_url;
			NetTestApp.ping_send_number = String.valueOf(testNumber);
			NetTestApp.ping_space_time = ping_info.durationOfOvertop;
			// Example: testNumber 10, durationOfOvertop 1 and host h give "-c 10 -s 56 -i 1 h".
			AppState.pingParamStr = "-c " + String.valueOf(testNumber) + " " + "-s 56 -i " + ping_info.durationOfOvertop + " " + NetTestApp.ping_url_ip;

			NetTestUtil.startNetTestService(UserTestActivity.this, testType, testId,testPlan.version_code, testNumber, Integer.parseInt(planItem.durationOfOvertop), true, upLoadLog);
		} else if (planItem instanceof TestPlanItem_Video) {
			if ((testLoopCount >= selectLoopNumber - 1)
					&& (testItemId >= testPlan.list.size() - 1)) {
				upLoadLog = true;
			}
			NetTestLogUtil.e("upLoadLog----", upLoadLog + "");
			// 等待上一次视频播放服务结束后再开始
			new Thread() {
				@Override
				public void run() {
					boolean runService = true;
					while (runService) {
						if (!MyCommonUtil.isServiceRun(UserTestActivity.this, TestVideoplayer.class.getName())) {
							runService = false;
						}
					}
					videoStartHandler.sendEmptyMessage(0);
				}
			}.start();
		}else if (planItem instanceof TestPlanItem_Wlan) {
			if ((testLoopCount >= selectLoopNumber - 1)
					&& (testItemId >= testPlan.list.size() - 1)) {
				upLoadLog = true;
			}
			NetTestLogUtil.e("upLoadLog----", upLoadLog + "");
			testType = 17;
			TestPlanItem_Wlan item = (TestPlanItem_Wlan) planItem;
			NetTestUtil.startWlanTestService(UserTestActivity.this, testId,testPlan.version_code, testNumber, Integer.parseInt(planItem.durationOfOvertop),item.testTime, upLoadLog);
		}else if (planItem instanceof TestPlanItem_Audio) {
			if ((testLoopCount >= selectLoopNumber - 1)
					&& (testItemId >= testPlan.list.size() - 1)) {
				upLoadLog = true;
			}
			NetTestLogUtil.e("upLoadLog----", upLoadLog + "");
			testType = 18;
			TestPlanItem_Audio item = (TestPlanItem_Audio) planItem;
			NetTestUtil.startAudioTestService(UserTestActivity.this, testId,testPlan.version_code, testNumber, Integer.parseInt(planItem.durationOfOvertop), item.testTime, item.callNumber, upLoadLog);
		}
	}

	/**
	 * Handles the service broadcasts registered in startTest. Start, progress and speed events are
	 * only posted to refreshHandler. oneTimeTestFinish also counts the run and saves video data.
	 * oneRoundTestFinish decides whether the item is done, then moves to the next item or round or
	 * ends the run.
	 */
	@Override
	protected void receivedBroadcast(Intent intent) {
		if (intent.getAction().equals("com.cmcc.cmcctest.testService.one_time_test_start")) {
			int currentTime = intent.getIntExtra("com.cmcc.cmcctest.netTestService.currentTime", 0);
			// A currentTime of -1 is ignored, here and in oneTimeTestFinish.
			if (currentTime != -1) {
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.oneTestStart;
				Bundle info = new Bundle();
				info.putInt(TestResultKey.key_testLoopCount, testLoopCount);
				info.putInt(TestResultKey.key_testItemId, testItemId);
				info.putInt(TestResultKey.key_testCount, testCount);
				msg.setData(info);
				refreshHandler.sendMessage(msg);
			}
		} else if (intent.getAction().equals("com.cmcc.cmcctest.testService.net_test_action")) {
			onTestActionSend(intent.getStringExtra("key_test_action"));
		}else if (intent.getAction().equals("com.cmcc.cmcctest.netTestService.oneRoundTestFinish")) {
			NetTestLogUtil.e("receivedBroadcast", intent.getAction());
			boolean testItemFinish = false;
			// HTTP is done only after testNumber single runs, because each service start covers
			// one repetition. Every other listed kind finishes on its first round broadcast, and
			// unlisted values leave testItemFinish false.
			if (testType == 11) {
				if (testCount >= testNumber) { 
					testItemFinish = true;
				}
			} else if (testType == 12) {
				testItemFinish = true;
			} else if (testType == 13) {
				testItemFinish = true;
			} else if (testType == 15) {
				testItemFinish = true;
				videoTestUtil.checkTestEnd(upLoadLog);
			} else if (testType == 14) {
				testItemFinish = true;
			} else if (testType == 17) {
				testItemFinish = true;
			} else if (testType == 18) {
				testItemFinish = true;
			}
			if (testItemFinish) {
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.roundTestFinish;
				msg.arg1 = testLoopCount;
				msg.arg2 = testItemId;
				refreshHandler.sendMessage(msg);
				// Example with 3 items and 2 rounds: after item 2 of round 0, testItemId goes back
				// to 0 and testLoopCount to 1; after item 2 of round 1, isRunning becomes false.
				if (testItemId + 1 < testPlan.list.size()) {
					testItemId = testItemId + 1;
				} else {
					if (testLoopCount + 1 < selectLoopNumber) {
						testItemId = 0;
						testLoopCount = testLoopCount + 1;
						testPlan.testCount++;
						db.updateTestPlanTable(testPlan, true);
					} else {
						isRunning = false;
					}
				}
				// The return skips the finish message while the plan goes on.
				if (isRunning && !stopClick) {
					startTestItem(testItemId);
					return;
				}
			} else {
				// An unfinished HTTP item waits the item's pause and then reloads the page. This
				// is skipped after a stop, and the block below then ends the run.
				if (testType == 11 && !stopClick) {
					TestSpaceThread thread = new TestSpaceThread();
					thread.start();
				}
			}

			// Posts the finish once no next item was started: after the last round or after a user
			// stop.
			if (!isRunning || stopClick) {
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.testAutoFinish;
				refreshHandler.sendMessage(msg);
			}
		} else if (intent.getAction().equals("com.cmcc.cmcctest.netTestService.oneTimeTestFinish")) {
			NetTestLogUtil.e("receivedBroadcast", intent.getAction());
			int currentTime = intent.getIntExtra("com.cmcc.cmcctest.netTestService.currentTime", 0);
			if (currentTime != -1) {
				if (testType == 15) {
					TestPlanItem_Video testVideoItem = (TestPlanItem_Video) testPlan.list.get(testItemId);
					// Saves this repetition's video data and readies VideoTestUtil for the next
					// one.
					videoTestUtil.saveVideoData(intent, testVideoItem ,testPlan.version_code, testId);
					videoTestUtil.prepareTest();
				}
				mTimeSuccess = intent.getBooleanExtra("com.cmcc.cmcctest.netTestService.currentTimesSuccess" , false);
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.oneTestFinish;
				Bundle info = new Bundle();
				info.putInt(TestResultKey.key_testLoopCount, testLoopCount);
				info.putInt(TestResultKey.key_testItemId, testItemId);
				info.putInt(TestResultKey.key_testCount, testCount);
				info.putBoolean(TestResultKey.key_mTimeSuccess, mTimeSuccess);
				msg.setData(info);
				refreshHandler.sendMessage(msg);
				// The bundle above holds testCount from before this increment, so onTestFinish
				// gets the zero-based index of the run that just ended.
				testCount++;
				
				progress++;
				// Float division, then truncation; example: 3 of 8 runs gives 37.
				int p = (int) ((float) progress * 100 / progressCount );
				Message msg_b = refreshHandler.obtainMessage();
				msg_b.what = HandlerCode.allProgress;
				msg_b.arg1 = p;
				refreshHandler.sendMessage(msg_b);
			}
		} else if (intent.getAction().equals("com.cmcc.cmcctest.testService.one_times_progress")) {
			// Maps the current kind to its progress code. Values 12 and 13 both go to the FTP
			// callback, and other values are dropped.
			if (testType == 15) {
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.videoProgress;
				msg.arg1 = intent.getIntExtra("com.cmcc.cmcctest.netTestService.progress", 0);
				refreshHandler.sendMessage(msg);
			} else if (testType == 14) {
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.pingProgress;
				msg.arg1 = intent.getIntExtra("com.cmcc.cmcctest.netTestService.progress", 0);
				refreshHandler.sendMessage(msg);
			} else if (testType == 12
					|| testType == 13) {
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.ftpProgress;
				msg.arg1 = intent.getIntExtra("com.cmcc.cmcctest.netTestService.progress", 0);
				refreshHandler.sendMessage(msg);
			} else if (testType == 11) {
				Message msg = refreshHandler.obtainMessage();
				msg.what = HandlerCode.httpProgress;
				msg.arg1 = intent.getIntExtra("com.cmcc.cmcctest.netTestService.progress", 0);
				refreshHandler.sendMessage(msg);
			}
		} else if (intent.getAction().equals("com.cmcc.cmcctest.netTestService.speedBroad")) {
			double testSpeed = intent.getDoubleExtra("com.cmcc.cmcctest.netTestService.averageSpeed", 0.0);
			Message msg = refreshHandler.obtainMessage();
			msg.what = HandlerCode.testSpeed;
			msg.obj = testSpeed;
			refreshHandler.sendMessage(msg);
		}
	}

	/**
	 * Sleeps durationOfOvertop seconds before the next HTTP repetition, then posts testStart. If
	 * the value doesn't parse, the sleep is skipped and testStart is posted at once.
	 */
	class TestSpaceThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(Integer.parseInt(planItem.durationOfOvertop ) * 1000);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refreshHandler.sendEmptyMessage(HandlerCode.testStart);
		}
	}

	/**
	 * Empty hooks a subclass can override; they are called from refreshHandler and the listeners
	 * above.
	 */
	protected void onWebViewDestroy(){}
	protected void onTestActionSend(String testAction){}

	protected void httpAnalyseStart(){
	}

	protected void setHttpAnalyseProgress(int progress) {
	}

	protected void setHttpAnalyseUrl(String urlAddress) {
	}

	protected void setHttpProgress(int httpProgress) {
	}

	protected void setFtpProgress(int ftpProgress) {
	}

	protected void setPingProgress(int pingProgress) {
	}

	protected void setVideoProgress(int videoProgress) {
	}
	
	protected void setAllProgress(int allProgress) {
	}

	protected void onTestStart(int testType, int testLoopCount, int testItemId,
			int testCount) {
	}

	protected void onTestFinish(int testLoopCount, int testItemId,
			int testCount, boolean isSuccess) {
	}

	protected void roundTestFinish(int testLoopCount, int testItemId) {
	}

	/**
	 * Ends a run: it clears the stop flag and running state, resets the loop count, saves the
	 * grade and run time to the result row and unregisters the receiver. The unregister is wrapped
	 * because the receiver may already be gone, for example after a second call.
	 */
	protected void testAutoStop() {
		NetTestLogUtil.e("receivedBroadcast", "testAutoStop");
		if (stopClick) {
			stopClick = false;
		}
		isRunning = false;
		selectLoopNumber = 1;
		updateGroupResultTable();
		try {
			unregisterReceiver(serviceReceiver);
		} catch (Exception e) {
		}
	}

	private void updateGroupResultTable() {
		// The row is null until the first plan start.
		if(resultGroupBean != null){
			// Grade and run time come from NetTestService's static getters.
			resultGroupBean.setResult_grade(NetTestService.getAvgLevel());// 等级
			resultGroupBean.setTestTime(NetTestService.getRunTime());// 测试时长
			resultDB.updateTestResult(resultGroupBean);
		}
	}

	protected void setTestSpeed(double speed) {
	}

	private void stopVideoTest() {
		Intent intent = new Intent();
		intent.setAction("com.cmcc.cmcctest.actionVideoTestStop");
		sendBroadcast(intent);
	}

	/**
	 * Stops the service that matches testType: video by broadcast, WLAN and audio through their
	 * own stop calls, and any other value through the net test service. Exceptions are printed and
	 * ignored.
	 */
	public void stopAllTestService() {
		try {
			if (testType == 15)
				stopVideoTest();
			else if (testType == 17) {
				NetTestUtil.stopWlanTestService(UserTestActivity.this);
			}else if (testType == 18) {
				NetTestUtil.stopAudioTestService(UserTestActivity.this);
			}else{
				NetTestUtil.stopNetTestService(UserTestActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isRunning){
			// Done only while a run is active.
			getNetData();
		}
	}
	
	@Override
	protected void onDestroy() {
		NetTestApp.getApp().stopLocationClient();
		super.onDestroy();
		// Tears down the web view receiver and any running service. Unregistering may throw if
		// testAutoStop already did it, and that is ignored.
		webViewLayout.unregisterLoadUrlTimeOutReceiver();
		stopAllTestService();
		try {
			unregisterReceiver(serviceReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Set this before an HTTP item loads, since loadUrl reads both values.
	 */
	public void setShowWebView(boolean showWebView,ViewGroup webViewLayoutParent) {
		this.showWebView = showWebView;
		this.webViewLayoutParent = webViewLayoutParent;
	}

	/**
	 * The values are read when the next video item starts.
	 */
	public void setVideoShowParam(boolean showVideo, boolean videoFullScreen,
			boolean videoCanTouchMove, boolean defineShowOtherView,
			Rect defineShowVideoRect) {
		this.showVideo = showVideo;
		this.videoFullScreen = videoFullScreen;
		this.videoCanTouchMove = videoCanTouchMove;
		this.defineShowOtherView = defineShowOtherView;
		this.defineShowVideoRect = defineShowVideoRect;
	}

	public int getSelectLoopNumber() {
		return selectLoopNumber;
	}

	/**
	 * Values of zero or less are ignored, which keeps the last valid count.
	 */
	public void setSelectLoopNumber(int selectLoopNumber) {
		if (selectLoopNumber > 0)
			this.selectLoopNumber = selectLoopNumber;
	}
}
