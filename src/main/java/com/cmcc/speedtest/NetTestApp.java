/*
 * Builds the app's shared state once in onCreate and exposes it through statics. getApp() returns
 * the instance that AppPreferences and static helpers such as getDefaultFtpSeverInfo and
 * sendTestAction rely on, so they work only after onCreate has run. onCreate creates the location
 * and phone helpers and starts the network listener. It then loads the URL arrays from resources,
 * then the server list and the default test plans, and finally runs the test plan update check.
 */
package com.cmcc.speedtest;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.baidu.location.LocationClient;
import com.cmcc.speedtest.component.NetInfoBean;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.component.testplan.TestPlanBean;
import com.cmcc.speedtest.component.uidata.TimePickEntity;
import com.cmcc.speedtest.constant.MyCommonConstant;
import com.cmcc.speedtest.util.AppInitUtil;
import com.cmcc.speedtest.util.PhoneInfosUtils;
import com.cmcc.speedtest.util.SetUtil;
import com.cmcc.speedtest.util.datautil.DownTestInfo;
import com.cmcc.speedtest.util.datautil.DownTestPlanUtil;
import com.cmcc.speedtest.util.datautil.FtpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: creates the shared parts (phone info, network listener, location client,
 * server list, default test plans) and holds the values the screens and services share.
 */
public class NetTestApp extends Application {

	/**
	 * Set at the start of onCreate and null before it.
	 */
	private static NetTestApp app;

	/** 当前手机网络状态,由MyNetListener写入 */
	public static NetInfoBean netInfoBean = new NetInfoBean();
	public static int sdkVersion = Build.VERSION.SDK_INT;
	/** NetSpeedInfoService下载的数据类型,100为全部 */
	public static int dataType = 100;
	public static String ping_url_ip;
	public static String ping_send_number;
	public static String ping_space_time;

	/**
	 * Latest signal values shared between the classes that write and read them; these are plain
	 * statics with no locking.
	 */
	private static int netStrong;
	private static int avgStrong;
	private static int lteNetStrong;
	private static int lteAvgStrong;

	public BaiduLocation baiduLocation;
	public PhoneInfosUtils phoneInfos;
	public ArrayList<FtpServerInfo> arrayList_FtpServerInfo = new ArrayList<FtpServerInfo>();
	public List<TestPlanBean> defaultTestPlanArray;
	public String[] http_PingUrlNameArray;
	public String[] httpUrlArray;
	public String[] pingUrlArray;
	public TimePickEntity timePicker;
	private LocationClient locationClient;

	public static NetTestApp getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because AppPreferences, used at the end of this method, opens
		// its file through getApp().
		app = this;
		baiduLocation = new BaiduLocation(this);
		// MyNetListener reads phoneInfos in its constructor
		phoneInfos = PhoneInfosUtils.getPhoneInfosUtils(this);
		new MyNetListener(this).startListen();
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new MyLocationListenner(this));

		http_PingUrlNameArray = getResources().getStringArray(R.array.arry_name_ItemsOfTestPlanHttpPingChoose);
		httpUrlArray = getResources().getStringArray(R.array.arry_url_ItemsOfTestPlanHttpChoose);
		pingUrlArray = getResources().getStringArray(R.array.arry_url_ItemsOfTestPlanPingChoose);
		timePicker = AppInitUtil.getTimePickEntity();
		loadFtpServerList();
		loadAllDefaultTestPlan();
		// The update check is given the same "NetWorkTest" preferences that getDefaultFtpSeverInfo
		// reads.
		DownTestInfo.checkDefaultTestPlanInfoUpdate(this, AppPreferences.getPreferences(this, "NetWorkTest"));
	}

	/**
	 * The client is started only once; while it is started, later calls only request a new
	 * location.
	 */
	public void startLocationClient() {
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
		}
	}

	public void stopLocationClient() {
		locationClient.stop();
	}

	/** 读取下载的默认测试计划,没有时使用内置的 */
	public void loadAllDefaultTestPlan() {
		// A null result means there are no downloaded plans, so the built-in ones are used; an
		// empty list is kept as it is.
		List<TestPlanBean> plans = DownTestPlanUtil.getAllDefaultTestPlanArray();
		if (plans == null) {
			plans = AppInitUtil.getAllDefaultTestPlanArray();
		}
		defaultTestPlanArray = plans;
	}

	/** 读取下载的服务器列表 */
	public void loadFtpServerList() {
		// A null list is replaced by an empty one, so loops over arrayList_FtpServerInfo need no
		// null check.
		ArrayList<FtpServerInfo> servers = SetUtil.getServersConfigs(this);
		arrayList_FtpServerInfo = servers != null ? servers : new ArrayList<FtpServerInfo>();
	}

	/**
	 * The server saved in key_default_server, else the nearest one; a copy, because callers set
	 * its filePath. Never null.
	 */
	public static FtpServerInfo getDefaultFtpSeverInfo() {
		FtpServerInfo server = null;
		String key = AppPreferences.getPreferences(app, "NetWorkTest").getStringPreferences("key_default_server", "");
		for (FtpServerInfo info : app.arrayList_FtpServerInfo) {
			if (key.equals(info.title + ":" + info.serverIp)) {
				server = info;
				break;
			}
		}
		if (server == null) {
			// When no server matches, FtpUtil picks the nearest one; if that also gives null, an
			// empty FtpServerInfo is returned.
			server = FtpUtil.setNearestFtpServerDefault();
		}
		// A failed clone also falls back to an empty FtpServerInfo, which keeps the never-null
		// rule.
		try {
			return server == null ? new FtpServerInfo() : (FtpServerInfo) server.clone();
		} catch (CloneNotSupportedException e) {
			return new FtpServerInfo();
		}
	}

	/** 发送测试动作描述 */
	public static void sendTestAction(String action) {
		// Receivers of NET_TEST_ACTION read the text from the key_test_action extra.
		Intent intent = new Intent(MyCommonConstant.ActionName.NET_TEST_ACTION);
		intent.putExtra("key_test_action", action);
		app.sendBroadcast(intent);
	}

	public static int getNetStrong() {
		return netStrong;
	}

	public static void setNetStrong(int netStrong) {
		NetTestApp.netStrong = netStrong;
	}

	public static int getAvgStrong() {
		return avgStrong;
	}

	public static void setAvgStrong(int avgStrong) {
		NetTestApp.avgStrong = avgStrong;
	}

	public static int getLteNetStrong() {
		return lteNetStrong;
	}

	public static void setLteNetStrong(int lteNetStrong) {
		NetTestApp.lteNetStrong = lteNetStrong;
	}

	public static int getLteAvgStrong() {
		return lteAvgStrong;
	}

	public static void setLteAvgStrong(int lteAvgStrong) {
		NetTestApp.lteAvgStrong = lteAvgStrong;
	}
}
