/*
 * Runs a round of voice call tests. actionStartTest reads the round settings and calls startTest,
 * which dials and schedules MSG_CHECK on testHandler once a second. checkCallState counts seconds
 * and ends a test on a drop or after testTime checks. endTest saves the result through
 * oneTestFinish, then either schedules MSG_RESTART after testSpace seconds or ends the round.
 */
package com.cmcc.speedtest.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_Audio;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.PhoneInfosUtils;

/**
 * 功能描述：语音通话测试，拨打指定号码，保持通话testTime秒后挂断，每秒检查一次通话状态
 * 
 */
@SuppressLint("HandlerLeak")
public class AudioTestService extends TestService {
	public static final String TAG = "AudioTestService";

	private NetTestLogBean netLogBean;// 保存日志Bean

	public static final String KEY_TEST_TIME = "key_test_time";
	public static final String KEY_CALL_NUMBER = "key_call_number";
	/**
	 * This is the call length in seconds when the start intent has no KEY_TEST_TIME.
	 */
	public static final int DEFAULT_TEST_TIME = 10;

	private static final int MSG_RESTART = 0;// 间隔结束，开始下一次测试
	private static final int MSG_CHECK = 1;// 每秒检查通话状态

	/**
	 * Passed to the log bean, the database helper and saveLog as this service's data type.
	 */
	private int dataType = 18;
	private int testId = -1;
	private int testSpace = 1;// 两次测试之间的间隔（秒）
	private boolean testSuccess;// 本次测试是否成功
	private int testTime;// 测试时间（秒）
	private String callNumber;// 拨打号码
	/**
	 * Tests left in the round; endTest counts it down and ends the round when it reaches 0.
	 */
	private int countTestNum;// 测试次数
	/**
	 * Counts MSG_CHECK runs, one per second after the dial.
	 */
	private int testTimeCount = 0;// 本次测试已用时间计数（秒）
	/**
	 * Number of the current test in the round, starting at 1; it goes out with the start and
	 * finish broadcasts.
	 */
	private int allTestNumber = 1;// 总测试次数计数
	private boolean callConnected;// 本次测试是否已接通（摘机）
	private boolean callDropped;// 本次测试是否掉话

	/**
	 * This is true from a StartService until the last test ends or StopService arrives. A
	 * StopService that finds it false only stops the service, with no round broadcast.
	 */
	private boolean isTesting = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void actionStartTest(Intent intent) {
		super.actionStartTest(intent);
		// A second StartService restarts the round, so the old checks must not keep counting.
		testHandler.removeCallbacksAndMessages(null);
		testId = getTestId();
		countTestNum = getTestNumber();
		testSpace = getTestSpace();
		allTestNumber = 1;
		// An intent without KEY_TEST_TIME gives a 10 second call, checked 10 times.
		testTime = intent.getIntExtra(KEY_TEST_TIME, DEFAULT_TEST_TIME);
		callNumber = intent.getStringExtra(KEY_CALL_NUMBER);
		isTesting = true;
		startTest();
	}

	@Override
	protected void actionStopTest(Intent intent) {
		// A pending check means a call of this test may be up; a gap between tests has none.
		if (testHandler.hasMessages(MSG_CHECK)) {
			endCall();
		}
		testHandler.removeCallbacksAndMessages(null);
		super.actionStopTest(intent);
		if (isTesting) {
			isTesting = false;
			stopService();// 发一轮结束广播，释放测试流程
		} else {
			stopSelf();
		}
	}

	/**
	 * 每次测试开始初始化测试参数
	 */
	private void initialLogParameter() {
		testSuccess = false;
		callConnected = false;
		callDropped = false;
		testTimeCount = 0;
		// A new log bean for each test, so no value from the previous test carries over.
		NetTestLogBean bean = new NetTestLogBean(dataType);
		NetTestUtil.setNetInfoBean(bean);
		NetTestUtil.setNetworkInfo(getBaseContext(), bean);
		setNetLogBean(bean);
		netLogBean = getNetLogBean();

		bean.testPlanVersionCode = getTestPlanVersionCode();
		netLogBean.testStartTime = System.currentTimeMillis();
	}

	/**
	 * 测试开始：拨号，之后每秒检查一次通话状态
	 */
	private void startTest() {
		NetTestLogUtil.e(TAG, "startTest--> " + callNumber);
		initialLogParameter();
		// Sent before dialling, with the number of this test in the round.
		NetTestUtil.setOneTimeStart(getBaseContext(), allTestNumber);

		netLogBean.audio.call_numble = callNumber;
		netLogBean.audio.dial_stime = System.currentTimeMillis();
		// A failed dial is not ended early: the call never goes off hook and the test fails
		// after testTime seconds.
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ callNumber));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first check runs one second after the dial, so testTimeCount reaches testTime about
		// testTime seconds after it.
		testHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
	}

	/**
	 * Created without a looper argument, so messages run on the looper of the thread that builds
	 * the service; removeCallbacksAndMessages(null) clears both MSG_CHECK and MSG_RESTART.
	 */
	private Handler testHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESTART:
				// Counted before startTest so the broadcasts and the log carry the new test
				// number.
				allTestNumber++;
				startTest();
				break;
			case MSG_CHECK:
				checkCallState();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The first off-hook state marks the call as connected. Idle after that, before testTime
	 * seconds from the dial, is a dropped call. Otherwise the call is ended on the testTime-th
	 * check.
	 */
	private void checkCallState() {
		testTimeCount++;
		int state = getCallState();
		// Only the first off-hook state sets the connect time; later off-hook checks only count
		// seconds.
		if (state == TelephonyManager.CALL_STATE_OFFHOOK && !callConnected) {
			callConnected = true;
			netLogBean.audio.outgoming_stime = System.currentTimeMillis();
		} else if (state == TelephonyManager.CALL_STATE_IDLE && callConnected) {
			callDropped = true;// 掉话
			endTest();
			return;
		}
		// With testTime 10, the tenth check hangs up and ends the test; a drop found earlier skips
		// endCall because the call is already gone.
		if (testTimeCount >= testTime) {
			endCall();// 测试时间到，挂断
			endTest();
		} else {
			testHandler.sendEmptyMessageDelayed(MSG_CHECK, 1000);
		}
	}

	/**
	 * 一次测试结束，间隔testSpace秒后开始下一次，全部完成后停止服务
	 */
	private void endTest() {
		oneTestFinish();
		// With countTestNum 3, tests 1 to 3 run, with testSpace-second gaps after the first two,
		// and the round ends after the third. A count of 0 or less still runs one test.
		countTestNum--;
		if (countTestNum > 0) {
			testHandler.sendEmptyMessageDelayed(MSG_RESTART, testSpace * 1000);
		} else {
			isTesting = false;
			stopService();
		}
	}

	/**
	 * 一次测试的完成，保存数据
	 */
	private void oneTestFinish() {
		long endTime = System.currentTimeMillis();
		NetTestLogBean.AudioLogBean audio = netLogBean.audio;
		// A test succeeds only when the call went off hook and did not drop, so a call held to the
		// end counts as a success.
		testSuccess = callConnected && !callDropped;
		audio.complete_stime = endTime;
		// Times are float seconds: a dial at 0 ms and an end at 12500 ms give a duration of 12.5.
		audio.duration_time = (endTime - audio.dial_stime) / 1000f;
		// Without a connect, the delay and call times are not set here and keep the values the new
		// log bean started with.
		if (callConnected) {
			audio.delay_time = (audio.outgoming_stime - audio.dial_stime) / 1000f;
			audio.call_time = (endTime - audio.outgoming_stime) / 1000f;
		}
		audio.result = testSuccess ? 1 : 0;
		// Exactly one of these three counters is 1 per test: no connect, a drop, or a normal end.
		audio.failure_times = callConnected ? 0 : 1;// 未接通
		audio.drop_times = callDropped ? 1 : 0;// 掉话
		audio.release_times = testSuccess ? 1 : 0;// 正常挂断

		TestResultItem_Audio item = new TestResultItem_Audio();
		item.setTestId(testId);
		item.setNetType(netLogBean.netType);
		item.setDefineTestTime(testTime);
		item.setTestTime(audio.duration_time);
		item.setCallTime(audio.call_time);
		item.setFailedNumber(testSuccess ? 0 : 1);

		NetTestDBHelper dbHelper = NetTestDBHelper
				.getInstance(this, dataType);
		dbHelper.insertAudioTestInfo(item);

		// AppState.testData holds the latest result for other parts of the app.
		AppState.testData = item;

		netLogBean.testEndTime = endTime;
		NetTestLogUtil.e(TAG, "connected : " + callConnected + " dropped : "
				+ callDropped + " callTime : " + audio.call_time
				+ " testTime : " + audio.duration_time);
		NetTestUtil.saveLog(getBaseContext(), dataType, netLogBean);

		// The finish broadcast goes out only after the row and the log are saved.
		NetTestUtil.setOneTimesFinishBroad(getBaseContext(), allTestNumber,
				testSuccess);
	}

	/**
	 * Returns -1 when the state cannot be read, for example before PhoneInfosUtils has its
	 * TelephonyManager or without the phone-state permission.
	 */
	private int getCallState() {
		try {
			return PhoneInfosUtils.getCallState();
		} catch (Exception e) {
			e.printStackTrace();
			// A -1 matches neither off-hook nor idle, so that check only counts a second.
			return -1;
		}
	}

	/**
	 * 挂断电话
	 */
	@SuppressWarnings("deprecation")
	private void endCall() {
		try {
			// Below Android P nothing is done here, so the call stays up until it is ended
			// elsewhere.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
				telecomManager.endCall();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending checks and restarts are removed so none of them runs after the service is
		// destroyed.
		testHandler.removeCallbacksAndMessages(null);
	}
}
