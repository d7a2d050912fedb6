/*
 * Runs a timed WLAN signal survey inside the TestService start/stop framework. A start action
 * scans with Wi-Fi, switching it on first if needed, and then begins rounds. In each round a
 * one-second repeating alarm drives sampling of the scan list, and scan-result messages add extra
 * samples between ticks. Each visible network is sorted by SSID into one of four groups and
 * accumulated per BSSID. When the tick count reaches testTime, the strongest average BSSID of each
 * group goes to a result item, the database and the log. The next round is then scheduled after
 * testSpace seconds, or the service stops when the rounds run out. Wi-Fi is closed again if the
 * test opened it.
 */
package com.cmcc.speedtest.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_Wlan;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.interfaces.TimeOutReceiver;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.TimeUtil;
import com.cmcc.speedtest.util.WLanUntil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：WLAN三网测试，根据分BSSID计算三网的平均电平值，每秒测试一次，扫描结果最小为1次
 * 
 */
@SuppressLint("HandlerLeak")
public class WlanTestService extends TestService {
	public static final String TAG = "WlanTestService";

	private NetTestLogBean netLogBean;// 保存日志Bean

	public static final String KEY_TEST_TIME = "key_test_time";
	/**
	 * Round length in seconds when the start intent has no KEY_TEST_TIME extra. At one tick per
	 * second this gives 10 tick samples per round, plus any scan-triggered ones.
	 */
	public static final int DEFAULT_TEST_TIME = 10;
	private WLanUntil wifiAdmin;
	private MyWifiReceiver broadcastReceiver;// 接收Wifi事件
	private List<ScanResult> scanResultList;
	/**
	 * Per-BSSID accumulators for the current round, one list per SSID group. oneTestFinish reads
	 * all four and then clears them.
	 */
	private ArrayList<WlanLevelInfo> cmccLevelArray;// CMCC
	private ArrayList<WlanLevelInfo> cuccLevelArray;// CUCC
	private ArrayList<WlanLevelInfo> cnccLevelArray;// CNCC
	private ArrayList<WlanLevelInfo> privateLevelArray;// User

	/**
	 * Passed unchanged to NetTestLogBean, NetTestDBHelper.getInstance and NetTestUtil.saveLog.
	 */
	private int dataType = 17;
	private int testId = -1;
	private int testSpace = 1;// 两次测试之间的间隔（秒）
	private boolean testSuccess;// 本次测试是否成功
	private int testTime;// 测试时间（秒）
	private int countTestNum;// 测试次数
	private int testTimeCount = 0;// 本次测试已用时间计数（秒）
	/**
	 * The 1-based number of the current round, sent with the start and finish broadcasts.
	 * initTestData resets it and reStartHandler increments it.
	 */
	private int allTestNumber = 1;// 总测试次数计数

	/**
	 * True when Wi-Fi was already enabled at test start. While it is false, stopping or destroying
	 * the service closes Wi-Fi.
	 */
	private boolean wlanOldState = false;// 记录测试前的Wlan状态

	/**
	 * Set by actionStopTest so that a reStartHandler message already queued starts no new round.
	 * It is cleared at the start of each round.
	 */
	private boolean stopTest = false;

	public static final String CMCC_WLAN_NAME = "CMCC";
	public static final String CUCC_WLAN_NAME = "China unicom";
	public static final String CNCC_WLAN_NAME = "Chinanet";
	public static final String CMCC_EDU_NAME = "CMCC-EDU";
	public static final String CMCC_FREE_NAME = "CMCC-FREE";
	public static final String CMCC_AUTO_NAME = "CMCC-AUTO";

	/**
	 * Level stored for a group that had no samples in a round.
	 */
	public static final int NONE_LEVEL = -121;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		wifiAdmin = WLanUntil.getInstance(WlanTestService.this);
		scanResultList = new ArrayList<ScanResult>();
		cmccLevelArray = new ArrayList<WlanLevelInfo>();
		cuccLevelArray = new ArrayList<WlanLevelInfo>();
		cnccLevelArray = new ArrayList<WlanLevelInfo>();
		privateLevelArray = new ArrayList<WlanLevelInfo>();

		registerNetReceiver();// 加载广播事件

	}

	@Override
	protected void actionStartTest(Intent intent) {
		super.actionStartTest(intent);
		initTestData();

		testTime = intent.getIntExtra(KEY_TEST_TIME, DEFAULT_TEST_TIME);
		if (wifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLED) {
			wlanOldState = true;
			wifiAdmin.startScan();// 主动扫描
		} else {
			// 当前wifi未开启，需要打开测试
			wlanOldState = false;
			wifiAdmin.openWifi();
		}
		startTest();
	}

	@Override
	protected void actionStopTest(Intent intent) {
		// stopTest is set before anything else so a pending restart does nothing. The repeating
		// alarm is cancelled along with the receivers, and Wi-Fi is closed only if this test
		// turned it on.
		stopTest = true;
		unregisterNetReceiver();
		unregisterRepeatTestReceiver();

		TimeUtil.cancalAlarmOfReceiver(WlanTestService.this,
				TimeOutReceiver.class, "repeat_wlan_test_time");
		if (!wlanOldState) {
			wifiAdmin.closeWifi();
		}
		super.actionStopTest(intent);
		stopService();
	}

	private void initTestData() {
		// Takes the run settings from the TestService base class once per start action.
		// countTestNum is then counted down by one per finished round.
		testId = getTestId();
		netLogBean = getNetLogBean();
		countTestNum = getTestNumber();
		testSpace = getTestSpace();
		allTestNumber = 1;
	}

	/**
	 * 每次测试开始初始化测试参数
	 */
	private void initialLogParameter() {
		// Resets the per-round state and creates a fresh log bean, so nothing from the previous
		// round is carried into this one.
		testSuccess = false;// 本次测试是否成功
		stopTest = false;
		testTimeCount = 0;
		NetTestLogBean bean = new NetTestLogBean(dataType);
		NetTestUtil.setNetInfoBean(bean);
		NetTestUtil.getNetworkInfo(getBaseContext());
		NetTestUtil.setNetworkInfo(getBaseContext(), bean);
		setNetLogBean(bean);
		netLogBean = getNetLogBean();

		bean.testPlanVersionCode = getTestPlanVersionCode();
		netLogBean.testStartTime = System.currentTimeMillis();
	}

	/**
	 * 测试开始
	 */
	private void startTest() {
		NetTestLogUtil.e(TAG, "startTest-->");
		initialLogParameter();
		NetTestUtil.setOneTimeStart(getBaseContext(), allTestNumber);

		// 避免上一轮测试的接收器继续计时
		unregisterRepeatTestReceiver();
		// The old receiver was removed above and the alarm is cancelled before being set again, so
		// one receiver and one one-second alarm drive each round.
		repeatTestReceiver = new WlanRepeatTestReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_wlan_test_time");
		registerReceiver(repeatTestReceiver, intentFilter);
		TimeUtil.cancalAlarmOfReceiver(this, TimeOutReceiver.class,
				"repeat_wlan_test_time");
		TimeUtil.setRepeatAlarmOfReceiver(this, TimeOutReceiver.class,
				"repeat_wlan_test_time", 1000L);
	}

	private WlanRepeatTestReceiver repeatTestReceiver;

	/**
	 * WLAN测试时针对测试时间的广播接收器
	 * 
	 */
	private class WlanRepeatTestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Each broadcast counts as one elapsed second. Because the check is equality, with
				// testTime 10 ticks 1 to 9 only take a sample, and tick 10 samples, finishes the
				// round and resets the count. A testTime of 0 or less is never matched.
				testTimeCount++;
				if (testTimeCount == testTime) {
					TimeUtil.cancalAlarmOfReceiver(WlanTestService.this,
							TimeOutReceiver.class, "repeat_wlan_test_time");// 取消重复闹钟
					getWlanTestInfo();
					oneTestFinish();// 一次测试完成
					testTimeCount = 0;
					// With countTestNum 3 and testSpace 5, rounds 1 and 2 each schedule the next
					// one 5000 ms later. After round 3 the count is 0, so the receivers are
					// removed and the service stops.
					countTestNum--;
					if (countTestNum > 0) {
						reStartHandler.sendEmptyMessageDelayed(0, testSpace
								* 1000);
					} else {
						unregisterNetReceiver();
						unregisterRepeatTestReceiver();
						stopService();
					}
				} else {
					getWlanTestInfo();// 测试时间没有超时，继续取WLAN信息
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 间隔结束后开始下一次测试
	 */
	private Handler reStartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The round number is advanced even when stopTest is set, but a new round starts only
			// if no stop was requested.
			allTestNumber++;
			if (!stopTest) {
				startTest();
			}
		}
	};

	/**
	 * 测试到Wifi信息 监听函数
	 */
	private Handler handlerCallback = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// WIFI_SCAN_RESULTS_AVAILABLE takes an extra sample between ticks. Other codes are ignored.
			case MyWifiReceiver.WIFI_SCAN_RESULTS_AVAILABLE:
				getWlanTestInfo();
				break;
			default:
				break;
			}
		};
	};

	private void getWlanTestInfo() {
		// A null list means no sample for this call. A non-empty list is copied into a fresh
		// scanResultList. An empty one leaves the list cleared by the previous call, so nothing is
		// counted and testSuccess is unchanged.
		synchronized (scanResultList) {
			List<ScanResult> tempList = wifiAdmin.getWifiList();
			if (tempList == null) {
				return;
			}
			if (tempList.size() > 0) {
				scanResultList = new ArrayList<ScanResult>();
				for (ScanResult result : tempList) {
					scanResultList.add(result);
				}
			}
			for (ScanResult result : scanResultList) {
				// testSuccess turns true once any network is seen in the round and stays true
				// until initialLogParameter starts the next one.
				testSuccess = true;// 扫描到Wifi信息
				// SSIDs are compared exactly, case included. The four CMCC names share one group,
				// and any SSID other than the named ones goes to the user group.
				if (result.SSID.equals(CMCC_WLAN_NAME)
						|| result.SSID.equals(CMCC_EDU_NAME)
						|| result.SSID.equals(CMCC_AUTO_NAME)
						|| result.SSID.equals(CMCC_FREE_NAME)) {
					checkWlanInfo(result, cmccLevelArray);
				} else if (result.SSID.equals(CUCC_WLAN_NAME)) {
					checkWlanInfo(result, cuccLevelArray);
				} else if (result.SSID.equals(CNCC_WLAN_NAME)) {
					checkWlanInfo(result, cnccLevelArray);
				} else {
					checkWlanInfo(result, privateLevelArray);
				}
			}
			// Clearing after use keeps the next call from counting the same results again if the
			// scan list it gets is empty.
			scanResultList.clear();
		}
	}

	/**
	 * 计算平均信号
	 * 
	 * @param result
	 * @param levelArray
	 */
	private void checkWlanInfo(ScanResult result,
			ArrayList<WlanLevelInfo> levelArray) {
		// Keeps, per BSSID, the number of samples, the sum of their levels and the distinct
		// channels seen. One BSSID read at -60 and then -70 gives count 2 and levelCount -130, an
		// average of -65. The first sample of a BSSID creates a new entry whether or not the list
		// is empty.
		int arrayLength = levelArray.size();
		if (arrayLength == 0) {
			WlanLevelInfo levelInfo = new WlanLevelInfo();
			levelInfo.ssid = result.SSID;
			levelInfo.bssid = result.BSSID;
			levelInfo.count = 1;
			levelInfo.levelCount = result.level;
			levelInfo.capabilities = result.capabilities;
			levelInfo.channelArray.add(WLanUntil
					.getChannel(result.frequency));
			levelArray.add(levelInfo);
		} else {
			boolean contains = false;
			for (WlanLevelInfo levelInfo : levelArray) {
				if (result.BSSID.equals(levelInfo.bssid)) {
					contains = true;
					levelInfo.count++;
					levelInfo.levelCount += result.level;

					boolean channelContains = false;
					int channel = WLanUntil.getChannel(result.frequency);
					// Comparing the Integer with an int unboxes it, so channels are matched by
					// value.
					for (Integer integer : levelInfo.channelArray) {
						if (channel == integer) {
							channelContains = true;
							break;
						}
					}
					if (!channelContains) {
						levelInfo.channelArray.add(channel);
					}
					break;
				}
			}
			if (!contains) {
				WlanLevelInfo info = new WlanLevelInfo();
				info.ssid = result.SSID;
				info.bssid = result.BSSID;
				info.count = 1;
				info.levelCount = result.level;
				info.capabilities = result.capabilities;
				info.channelArray.add(WLanUntil
						.getChannel(result.frequency));
				levelArray.add(info);
			}
		}
	}

	/**
	 * 获取平均电平最大的信息
	 * 
	 * @param levelArray
	 * @return
	 */
	private WlanLevelInfo getMaxLevelInfo(ArrayList<WlanLevelInfo> levelArray) {
		// The list must not be empty, because get(0) is read first; every caller checks size > 0.
		// Averages are compared as floats, and only a strictly greater one replaces the best, so
		// on a tie the earlier BSSID wins. With averages -65 and -58 the -58 entry is chosen.
		WlanLevelInfo maxInfo = levelArray.get(0);
		int arrayLength = levelArray.size();
		if (arrayLength > 1) {
			for (int i = 1; i < arrayLength; i++) {
				WlanLevelInfo info = levelArray.get(i);
				if (info.levelCount / (float) info.count > maxInfo.levelCount
						/ (float) maxInfo.count) {
					maxInfo = info;
				}
			}
		}
		return maxInfo;
	}

	/**
	 * Joins the channels with a trailing comma, so [1, 6] becomes "1,6,".
	 */
	private String getChannelArray(ArrayList<Integer> channelArray) {
		StringBuilder sBuilder = new StringBuilder();
		for (Integer integer : channelArray) {
			sBuilder.append(integer + ",");
		}
		return sBuilder.toString();
	}

	/**
	 * 一次测试的完成，保存数据
	 */
	private void oneTestFinish() {
		// All four groups are handled the same way. The best BSSID's average is cast to int, which
		// truncates toward zero, so a sum of -131 over 2 samples gives -65. That value goes into
		// the result item and the log bean, and an empty group gets NONE_LEVEL. Each list is
		// cleared afterwards so the next round starts with no samples.
		TestResultItem_Wlan item = new TestResultItem_Wlan();
		item.setTestId(testId);
		item.setNetType(netLogBean.netType);
		if (cmccLevelArray.size() > 0) {
			WlanLevelInfo maxInfo = getMaxLevelInfo(cmccLevelArray);
			int netLevel = (int) (maxInfo.levelCount / (float) maxInfo.count);
			item.setCmcc_level(netLevel);
			netLogBean.wlan.cmcc_ssid = maxInfo.ssid;
			netLogBean.wlan.cmcc_bssid = maxInfo.bssid;
			netLogBean.wlan.cmcc_rssi = netLevel;
			netLogBean.wlan.cmcc_wt = maxInfo.capabilities;
			netLogBean.wlan.cmcc_channel = getChannelArray(maxInfo.channelArray);
			log("CMCC_Info", maxInfo);
		} else {
			item.setCmcc_level(NONE_LEVEL);
		}
		cmccLevelArray.clear();

		if (cuccLevelArray.size() > 0) {
			WlanLevelInfo maxInfo = getMaxLevelInfo(cuccLevelArray);
			int netLevel = (int) (maxInfo.levelCount / (float) maxInfo.count);
			item.setCucc_level(netLevel);
			netLogBean.wlan.cucc_ssid = maxInfo.ssid;
			netLogBean.wlan.cucc_bssid = maxInfo.bssid;
			netLogBean.wlan.cucc_rssi = netLevel;
			netLogBean.wlan.cucc_wt = maxInfo.capabilities;
			netLogBean.wlan.cucc_channel = getChannelArray(maxInfo.channelArray);
			log("CUCC_Info", maxInfo);
		} else {
			item.setCucc_level(NONE_LEVEL);
		}
		cuccLevelArray.clear();

		if (cnccLevelArray.size() > 0) {
			WlanLevelInfo maxInfo = getMaxLevelInfo(cnccLevelArray);
			int netLevel = (int) (maxInfo.levelCount / (float) maxInfo.count);
			item.setCncc_level(netLevel);
			netLogBean.wlan.cncc_ssid = maxInfo.ssid;
			netLogBean.wlan.cncc_bssid = maxInfo.bssid;
			netLogBean.wlan.cncc_rssi = netLevel;
			netLogBean.wlan.cncc_wt = maxInfo.capabilities;
			netLogBean.wlan.cncc_channel = getChannelArray(maxInfo.channelArray);
			log("cncc_Info", maxInfo);
		} else {
			item.setCncc_level(NONE_LEVEL);
		}
		cnccLevelArray.clear();

		if (privateLevelArray.size() > 0) {
			WlanLevelInfo maxInfo = getMaxLevelInfo(privateLevelArray);
			int netLevel = (int) (maxInfo.levelCount / (float) maxInfo.count);
			item.setPrivate_level(netLevel);
			netLogBean.wlan.user_ssid = maxInfo.ssid;
			netLogBean.wlan.user_bssid = maxInfo.bssid;
			netLogBean.wlan.user_rssi = netLevel;
			netLogBean.wlan.user_wt = maxInfo.capabilities;
			netLogBean.wlan.user_channel = getChannelArray(maxInfo.channelArray);
			log("private_info", maxInfo);
		} else {
			item.setPrivate_level(NONE_LEVEL);
		}
		privateLevelArray.clear();

		// The result is saved to the database and put in AppState.testData before the log is
		// written. The finish broadcast then carries the round number and testSuccess.
		NetTestDBHelper dbHelper = NetTestDBHelper
				.getInstance(this, dataType);
		dbHelper.insertWlanTestInfo(item);

		AppState.testData = item;

		netLogBean.testEndTime = System.currentTimeMillis();
		NetTestLogUtil.e(TAG,
				"CMCC : " + item.getCmcc_level() + " CUCC : "
						+ item.getCucc_level() + " CNCC : "
						+ item.getCncc_level() + " USER : "
						+ item.getPrivate_level());
		NetTestUtil.saveLog(getBaseContext(), dataType, netLogBean);

		NetTestUtil.setOneTimesFinishBroad(getBaseContext(), allTestNumber,
				testSuccess);
	}

	/**
	 * The levelCount printed here is the sum of the samples, not their average.
	 */
	private void log(String tag, WlanLevelInfo levelInfo) {
		NetTestLogUtil.d(
				tag,
				levelInfo.ssid + " : " + levelInfo.bssid + " : "
						+ levelInfo.levelCount + " : "
						+ levelInfo.capabilities + " : "
						+ levelInfo.channelArray.toString());
	}

	/**
	 * 注册接收广播
	 */
	private void registerNetReceiver() {
		// Registered only while broadcastReceiver is null. The receiver gets handlerCallback,
		// whose WIFI_SCAN_RESULTS_AVAILABLE messages trigger getWlanTestInfo.
		if (broadcastReceiver == null) {
			broadcastReceiver = new MyWifiReceiver(wifiAdmin, handlerCallback);

			IntentFilter filter = new IntentFilter();

			// 当前网络状态改变
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// WIFI硬件开启网络状态改变
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			// WIFI网络连接状态广播
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// WIFI网络扫描状态广播
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// 关闭或打开网络连接通知
			filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			// 信号改变广播
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

			registerReceiver(broadcastReceiver, filter);
		}
	}

	/**
	 * 取消接收广播
	 */
	private void unregisterNetReceiver() {
		// Clearing the field after unregistering makes later calls, from the stop path, the last
		// round or onDestroy, do nothing. Exceptions from unregisterReceiver are only printed.
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
				broadcastReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消时间接收广播
	 */
	private void unregisterRepeatTestReceiver() {
		// Same null-and-clear pattern as unregisterNetReceiver, called at the start of each round
		// and on every stop path.
		try {
			if (repeatTestReceiver != null) {
				unregisterReceiver(repeatTestReceiver);
				repeatTestReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterNetReceiver();
		unregisterRepeatTestReceiver();
		// wlanOldState defaults to false, so Wi-Fi is closed here unless a test found it already
		// enabled.
		if (!wlanOldState) {
			wifiAdmin.closeWifi();// 恢复原来的WLAN状态
		}
	}

	/**
	 * Running totals for one BSSID within a round. The average level is levelCount / count, and
	 * checkWlanInfo creates every entry with count 1.
	 */
	class WlanLevelInfo {
		public String ssid = "";
		public String bssid = "";
		public String capabilities = "";
		public int count = 0;
		public int levelCount = 0;
		public ArrayList<Integer> channelArray = new ArrayList<Integer>();
	}
}
