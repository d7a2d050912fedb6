/*
 * Keeps the device awake while it refreshes the default test plan and the server configuration in
 * background threads, then stops itself. onCreate takes a partial wake lock. Each recognised start
 * action launches at most one worker thread of its kind and increments taskNumber. Results come
 * back as messages to two main-thread Handlers. On success (what 0) a Handler stores the current
 * weekday in the "NetWorkTest" preferences and broadcasts a success action. Every message
 * decrements taskNumber, and when it reaches zero checkTask releases the lock and stops the
 * service.
 */
package com.cmcc.speedtest.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.db.TestPlanDB;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.SetUtil;
import com.cmcc.speedtest.util.datautil.DownTestPlanUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 功能描述：更新测试计划、FTP服务器列表
 * 
 */
@SuppressLint("HandlerLeak")
public class UpdateDataService extends Service {
	private static final String TAG = "UpdateDataService";

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Counts started jobs whose result message has not been handled yet. It is changed only on the
	 * main thread, in onStartCommand and in the two Handlers, and checkTask stops the service when
	 * it returns to 0.
	 */
	private int taskNumber = 0;// 任务数量

	/**
	 * While a flag is true, a repeated start intent for the same action is ignored, so no second
	 * thread of that kind is started.
	 */
	private boolean updateTestPlanStart = false;// 当前线程是否已经启动
	private boolean updateServerListStart = false;// 当前线程是否已经启动

	@SuppressLint("Wakelock")
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			if (wakeLock == null) {
				powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			}
			// A new lock is created and acquired on each onCreate. A failure is only printed and
			// leaves wakeLock null, which checkTask and onDestroy check for before releasing.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"NetTestService Lock");
			wakeLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null && intent.getAction() != null) {
			if ("com.cmcc.cmcctest.netTestService.updateTestPlan".equals(intent
					.getAction())) {
				if (!updateTestPlanStart) {
					updateTestPlanStart = true;
					taskNumber++;
					// 下载测试计划
					UpdateTestPlanThread thread = new UpdateTestPlanThread();
					thread.start();
				}
			} else if ("com.cmcc.cmcctest.netTestService.updateFtpServerList"
					.equals(intent.getAction())) {
				if (!updateServerListStart) {
					updateServerListStart = true;
					taskNumber++;
					// 下载FTP服务器列表
					UpdateFtpServerListThread thread = new UpdateFtpServerListThread();
					thread.start();
				}
			}
		}

		// With START_NOT_STICKY the system does not restart the service after its process is
		// killed, so an interrupted update is not retried automatically.
		return START_NOT_STICKY;
	}

	/**
	 * Runs after every result message. With both updates running, the first result takes
	 * taskNumber from 2 to 1 and nothing happens; the second takes it to 0, which releases the
	 * lock and stops the service.
	 */
	private void checkTask() {
		if (taskNumber == 0) {
			// 删除WakeLock
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 更新测试计划 **/
	private class UpdateTestPlanThread extends Thread {
		@Override
		public void run() {
			try {
				// 开始下载测试计划，在下载完测试计划之后发送message
				TestPlanDB testPlanDB = TestPlanDB
						.getInstance(UpdateDataService.this);
				// The outcome is delivered later through updateDefaultTestPlanHandler. The flag
				// below is cleared as soon as this call returns or throws, independent of that
				// message.
				DownTestPlanUtil.updateDefaultTestPlan(
						updateDefaultTestPlanHandler, UpdateDataService.this,
						testPlanDB, NetTestApp.getApp().defaultTestPlanArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateTestPlanStart = false;
		}
	}

	/** 更新FTP服务器列表 **/
	private class UpdateFtpServerListThread extends Thread {

		@Override
		public void run() {
			boolean needSendBroadcast = SetUtil
					.updateServiceConfig(UpdateDataService.this);
			if (needSendBroadcast) {
				// A -1 message still reaches the handler, so taskNumber is decremented on failure
				// too.
				updateServerListHandler.sendEmptyMessage(0);
			} else {
				updateServerListHandler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread constructing the service, which is the
	 * main thread, so handleMessage runs there.
	 */
	Handler updateDefaultTestPlanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// 更新测试计划成功
				NetTestLogUtil.e(TAG, "update_test_plan_success");
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();
				// Date.getDay returns the day of the week, 0 for Sunday through 6 for Saturday; on
				// a Wednesday 3 is stored.
				int weekday = date.getDay();

				AppPreferences preferences = AppPreferences.getPreferences(
						UpdateDataService.this,
						"NetWorkTest");
				SharedPreferences.Editor editor = preferences.getEditor();
				editor.putInt("key_default_test_plan_update_day",
						weekday);
				editor.commit();
				Intent intent = new Intent(
						"com.cmcc.cmcctest.netTestService.updateTestPlanSuccess");
				sendBroadcast(intent);
			}
			// Runs for every message, success or not, so each message counts off one job.
			taskNumber--;
			checkTask();
		};
	};

	Handler updateServerListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// 更新FTP服务器列表成功
				NetTestLogUtil.e(TAG, "update_server_list_success");
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();
				int weekday = date.getDay();

				AppPreferences preferences = AppPreferences.getPreferences(
						UpdateDataService.this,
						"NetWorkTest");
				SharedPreferences.Editor editor = preferences.getEditor();
				editor.putInt("key_ftp_server_info_update_day",
						weekday);
				editor.commit();
				Intent intent = new Intent(
						"com.cmcc.cmcctest.netTestService.updateFtpServerListSuccess");
				sendBroadcast(intent);
			}
			taskNumber--;
			checkTask();
		};
	};
}
