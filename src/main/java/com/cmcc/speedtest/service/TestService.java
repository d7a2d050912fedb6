/*
 * Started service that keeps one test session's parameters and holds a wake lock through PowerLock
 * from creation. A "StartService" action stores the data type, upload flag, test id, count,
 * interval and plan version, plus a new NetTestLogBean. It also registers an inner receiver that
 * refreshes that bean's network info on the app's netChanged and cellLocationChanged broadcasts.
 * stopService ends a round: it releases the lock, broadcasts the round's end, optionally starts
 * log upload, unregisters the receiver and stops, while onDestroy repeats the same cleanup guarded
 * by null checks.
 */
package com.cmcc.speedtest.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cmcc.speedtest.PowerLock;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;

public class TestService extends Service {

	private PowerLock powerLock;
	/**
	 * Default 11 is replaced on each start, becoming -1 when the extra is missing.
	 */
	private int dataType = 11;
	private int testId = -1;

	/**
	 * Defaults to true and is reset to true by the stop action.
	 */
	private boolean isUplodLog = true;
	private NetTestLogBean netLogBean;
	private PhoneInfoReceiver phoneInfoReceiver;
	public static final String TAG = "TestService";

	// 测试批次
	private int testNumber;
	// 测试间隔
	private int testSpace = 1;
	// 测试计划版本号
	private String testPlanVersionCode = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NetTestLogUtil.e(TAG, "TestService onCreate");
		try {
			if (powerLock == null) {
				// The PowerLock is created and acquired only once per service instance.
				powerLock = new PowerLock(TestService.this, "NetTestService");
				powerLock.acquireWakeLock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or missing Action does nothing; the comparison ignores case, so
		// "startservice" also matches.
		if (null != intent) {
			if (null != intent.getStringExtra("Action")) {
				if (intent.getStringExtra("Action").equalsIgnoreCase(
						"StartService")) {
					actionStartTest(intent);
					// The receiver is registered only on the first start; later starts reuse it.
					if (phoneInfoReceiver == null) {
						try {
							phoneInfoReceiver = new PhoneInfoReceiver();
							IntentFilter filter = new IntentFilter();
							filter
									.addAction("com.cmcc.cmcctest.phoneInfo.netChanged");
							filter
									.addAction("com.cmcc.cmcctest.phoneInfo.cellLocationChanged");
							registerReceiver(phoneInfoReceiver, filter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				if (intent.getStringExtra("Action").equalsIgnoreCase(
						"StopService")) {
					actionStopTest(intent);
				}
			}
		}
		return START_NOT_STICKY;
	}

	protected void actionStartTest(Intent intent) {
		setDataType(intent.getIntExtra("NetTestCountDataType", -1));
		boolean bUplodLog = intent.getBooleanExtra(
				"netTestServiceUploadLog", true);
		setUplodLog(bUplodLog);

		// setDataType must run first, since the bean is built from the type just stored.
		setNetLogBean(new NetTestLogBean(getDataType()));

		setTestId(intent.getIntExtra("NetTestCountTestId", -1));

		setTestNumber(intent.getIntExtra("NetTestCountTestNum", 1));

		setTestSpace(intent.getIntExtra("NetTestCountTestSpace", 1));

		// The value becomes null when the extra is absent, replacing the "" default.
		setTestPlanVersionCode(intent
				.getStringExtra("NetTestCountTestPlanVersionCode"));

	}

	protected void actionStopTest(Intent intent) {
		// Only the wake lock is released here; the service keeps running, the receiver stays
		// registered and powerLock keeps its reference.
		isUplodLog = true;
		if (powerLock != null) {
			powerLock.releaseWakeLock();
		}
	}

	public PowerLock getPowerLock() {
		return powerLock;
	}

	public void setPowerLock(PowerLock powerLock) {
		this.powerLock = powerLock;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public boolean isUplodLog() {
		return isUplodLog;
	}

	public void setUplodLog(boolean isUplodLog) {
		this.isUplodLog = isUplodLog;
	}

	public NetTestLogBean getNetLogBean() {
		return netLogBean;
	}

	public void setNetLogBean(NetTestLogBean netLogBean) {
		this.netLogBean = netLogBean;
	}

	private class PhoneInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.cmcc.cmcctest.phoneInfo.cellLocationChanged")
					|| intent.getAction().equals(
							"com.cmcc.cmcctest.phoneInfo.netChanged")) {
				// netLogBean is read at receive time, so the bean from the latest start is the one
				// updated.
				NetTestUtil.setNetInfoBean(netLogBean);
				NetTestUtil.setNetworkInfo(context, netLogBean);
			}
		}

	}

	public int getTestNumber() {
		return testNumber;
	}

	public void setTestNumber(int testNumber) {
		this.testNumber = testNumber;
	}

	public int getTestSpace() {
		return testSpace;
	}

	public void setTestSpace(int testSpace) {
		this.testSpace = testSpace;
	}

	public String getTestPlanVersionCode() {
		return testPlanVersionCode;
	}

	public void setTestPlanVersionCode(String testPlanVersionCode) {
		this.testPlanVersionCode = testPlanVersionCode;
	}

	/**
	 * 一轮测试结束,发广播
	 */
	private void endRound() {
		NetTestUtil.setOneRoundFinishBroad(getBaseContext());
	}

	public void stopService() {
		if (powerLock != null) {
			powerLock.releaseWakeLock();
			// Nulling the reference lets onDestroy skip a second release.
			powerLock = null;
		}
		endRound();
		// Upload starts only when the flag is true, which is the default or the start intent's
		// netTestServiceUploadLog value.
		if (isUplodLog) {
			NetTestUtil.startUploadLogService(getBaseContext());
		}
		try {
			if (phoneInfoReceiver != null) {
				unregisterReceiver(phoneInfoReceiver);
				// Nulling the reference lets onDestroy skip a second unregister, which would
				// otherwise throw and be caught.
				phoneInfoReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
	}

	@Override
	public void onDestroy() {
		NetTestLogUtil.i(TAG, "TestService onDestroy.");
		super.onDestroy();
		try {
			if (powerLock != null) {
				powerLock.releaseWakeLock();
			}
			powerLock = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (phoneInfoReceiver != null) {
				unregisterReceiver(phoneInfoReceiver);
				phoneInfoReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// stopForeground has no effect if the service was never put in the foreground.
		stopForeground(true);
	}

}
