/*
 * Runs one network measurement per start command: a multi-URL HTTP download, an FTP download, an
 * FTP upload, or a ping, chosen by dataType values 11, 12, 13 and 14. actionStartTest loads the
 * plan's settings and calls startTest. For HTTP and FTP, startTest spawns a worker thread that
 * measures, stores a result row, grades it with additemLevel and saves the log bean; the worker
 * then posts mHandler either a delayed restart or a stop. Ping runs through PingTask callbacks
 * instead and stops the service from its finish callback. The speed, shake and log-bean fields are
 * shared between these threads and reset before each run, while the static grade totals accumulate
 * across runs until setStateZero.
 */
package com.cmcc.speedtest.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestResultItem;
import com.cmcc.speedtest.component.uidata.TestResultItem_Audio;
import com.cmcc.speedtest.component.uidata.TestResultItem_Ftp;
import com.cmcc.speedtest.component.uidata.TestResultItem_Http;
import com.cmcc.speedtest.component.uidata.TestResultItem_Ping;
import com.cmcc.speedtest.component.uidata.TestResultItem_Video;
import com.cmcc.speedtest.component.uidata.TestResultItem_Wlan;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.interfaces.TimeOutReceiver;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.PingInfoAnalyseUtil;
import com.cmcc.speedtest.util.PingTask;
import com.cmcc.speedtest.util.TimeUtil;
import com.cmcc.speedtest.util.datautil.FtpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * 执行测试任务的服务
 */
@SuppressLint("HandlerLeak")
public class NetTestService extends TestService {
	public static final String TAG = "NetTestService";
	/**
	 * Codes handled by mHandler: START calls startTest again after the configured gap, and STOP
	 * ends the service.
	 */
	private static final int MSG_WHAT_START_TEST = 100;
	private static final int MSG_WHAT_STOP_TEST = 101;

	/**
	 * Test kind: 11 is HTTP download, 12 FTP download, 13 FTP upload and 14 ping. 11 holds only
	 * until initTestData overwrites it.
	 */
	private int dataType = 11;
	private int testId = -1;
	private NetTestLogBean netLogBean;

	/**
	 * Gap between FTP runs in seconds; sendMessage multiplies it by 1000 for the handler delay.
	 */
	private int testSpace = 1;
	private boolean isSendSpeedValue = false;
	/**
	 * 1-based and incremented after each worker run. The FTP code uses allTestNumber - 1 as its
	 * slot in the per-run arrays.
	 */
	private int allTestNumber = 1;// 当前测试次数
	/**
	 * Set by actionStopTest. Every read loop checks it to break early, and while it is set the log
	 * bean is not saved.
	 */
	private boolean stopTest = false;

	/**
	 * Per-run FTP shake counts and first-byte delays, indexed by run number minus one; allocated
	 * only for dataType 12 and 13.
	 */
	private int[] ftpShakeArray;
	private float[] ftpTimeDelayArray;
	private int ftpTestNumber;
	private Thread threadTest;
	/**
	 * Latest sample speed in kilobits per second, computed as bytes / 1024 * 8 per second of the
	 * sample window.
	 */
	private float oneTempSpeed;
	/**
	 * A value of zero means no sample has been taken yet in this run, so the first sample seeds
	 * both max and min.
	 */
	private float maxSpeed;
	private float minSpeed;
	private int shake;
	/**
	 * True until the first speed sample of a run; initialLogParameter sets it back.
	 */
	private boolean timesFirstContrastSpeed;
	/**
	 * Read buffer size taken from settings at each reset. Download reads use the whole size and
	 * upload writes use one eighth of it.
	 */
	private int fileFQsize;
	/**
	 * Static grade totals shared by all instances: additemLevel adds to them, getAvgLevel averages
	 * them, and setStateZero clears them and stamps taskStartTime.
	 */
	private static int allLevel = 0;
	private static int itemNumber = 0;
	private static long taskStartTime = 0;
	/**
	 * Runs still to start. startTest decrements it before each HTTP or FTP run, and actionStopTest
	 * zeroes it so a finishing FTP worker posts STOP.
	 */
	private int countTestNum;

	private PingTimeOutReceiver pingTimeOutReceiver;

	private PingTask pingTask;

	private MyTaskCallback callback;

	/**
	 * Holds the same run count; it is handed to PingInfoAnalyseUtil.
	 */
	private int pingTestNumber;

	private PingInfoAnalyseUtil pingInfoAnalyseUtil;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		NetTestLogUtil.i(TAG, "NetTestService onBind.");
		return null;
	}

	@Override
	protected void actionStartTest(Intent intent) {
		// initTestData must fill dataType and countTestNum first, because initialLogParameter
		// builds the bean for dataType and the FTP arrays are sized from the count.
		super.actionStartTest(intent);
		initTestData();
		initialLogParameter();
		isSendSpeedValue = intent.getBooleanExtra("netTestServiceSendSpeedValue"
				, false);

		NetTestLogUtil.e("actionStartTest", "actionStartTest");

		// Copied before startTest decrements the count. With 3 runs, the FTP arrays get 3 slots,
		// used by run numbers 1 to 3.
		ftpTestNumber = pingTestNumber = countTestNum;

		if (dataType == 12
				|| dataType == 13) {
			ftpTimeDelayArray = new float[ftpTestNumber];
			ftpShakeArray = new int[ftpTestNumber];
		}

		NetTestApp.sendTestAction("测试服务开启！");
		startTest();
	}

	@Override
	protected void actionStopTest(final Intent intent) {
		// Zeroing the count first makes a finishing FTP worker post STOP instead of a delayed
		// restart. stopTest breaks the read loops and suppresses the log save.
		countTestNum = 0;
		stopTest = true;
		if (null != threadTest && threadTest.isAlive()) {
			threadTest.interrupt();
		}
		if (dataType == 14) {
			if (null != pingTask) {
				pingTask.setStop(true);
			}
		}
		// unregisterReceiver throws if the receiver is not registered, hence the catch. Clearing
		// the field keeps onDestroy from unregistering it a second time.
		try {
			if (pingTimeOutReceiver != null) {
				unregisterReceiver(pingTimeOutReceiver);
				pingTimeOutReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.actionStopTest(intent);
	}

	/**
	 * 初始化测试参数
	 */
	private void initTestData() {
		dataType = getDataType();
		testId = getTestId();
		netLogBean = getNetLogBean();
		countTestNum = getTestNumber();// 测试次数，测试完自动退出
		testSpace = getTestSpace();
		// Run numbering restarts at 1 on each start command, while countTestNum counts down from
		// the plan's total.
		allTestNumber = 1;
	}

	/**
	 * 初始化测试log数据
	 */
	private void initialLogParameter() {
		// This is called before each run, from the worker threads and the ping start callback, so
		// every run gets a fresh log bean and reset counters; the run number (allTestNumber) is
		// reset only per start, in initTestData.
		shake = 0;
		stopTest = false;
		timesFirstContrastSpeed = true;

		// The bean is built for the current dataType and filled with network info. It is then
		// installed through setNetLogBean, and netLogBean is re-read through the getter so the
		// field matches what the base class reports.
		NetTestLogBean logBean = new NetTestLogBean(dataType);
		NetTestUtil.setNetInfoBean(logBean);
		NetTestUtil.getNetworkInfo(getBaseContext());
		NetTestUtil.setNetworkInfo(getBaseContext(), logBean);
		this.setNetLogBean(logBean);
		netLogBean = this.getNetLogBean();
		logBean.testPlanVersionCode = this.getTestPlanVersionCode();

		fileFQsize = NetTestUtil.getFtpDownloadBufferSize(getBaseContext());
	}

	/**
	 * Receives PingTask lifecycle events. Each event arms, re-arms or cancels the same named
	 * timeout alarm, so the alarm only elapses if the task reports nothing within the 10000 delay
	 * after its start or its last progress.
	 */
	private class MyTaskCallback implements PingTask.TaskCallback {

		@Override
		public void callbackOnStart() {
			// The alarm is armed before the log reset. The start time is then stamped on the fresh
			// bean that initialLogParameter just created.
			TimeUtil.setWakeAlarmOfReceiver(NetTestService.this, TimeOutReceiver.class,
					"alarm_ping_task_time_out", 10000L);
			initialLogParameter();
			netLogBean.testStartTime = System.currentTimeMillis();
		}

		@Override
		public void callbackOnProgress(String... progress) {
			// progress[0] is a percent parsed as int, progress[1] is the text given to the
			// analyser, and progress[2] is a tag. Only "test_info" entries are analysed, but every
			// progress call re-arms the alarm.
			if (progress[2].equals("test_info")) {
				pingInfoAnalyseUtil.analyseOneTimeTest(progress[1]);
				NetTestUtil.setOneTimesProgress(getBaseContext(), Integer.parseInt(progress[0]));
				NetTestLogUtil.e("callbackOnProgress", progress[0]);
			}
			TimeUtil.cancalAlarmOfReceiver(NetTestService.this, TimeOutReceiver.class,
					"alarm_ping_task_time_out");
			TimeUtil.setWakeAlarmOfReceiver(NetTestService.this, TimeOutReceiver.class,
					"alarm_ping_task_time_out", 10000L);
		}

		@Override
		public void callbackOnFinish(String result) {
			NetTestApp.sendTestAction("测试结束！");
			NetTestUtil.setOneTimesProgress(getBaseContext(), 100);

			TimeUtil.cancalAlarmOfReceiver(NetTestService.this, TimeOutReceiver.class,
					"alarm_ping_task_time_out");

			// The analyser fills netLogBean.ping from the final output, and the item fields below
			// read those values.
			pingInfoAnalyseUtil.analyseResult(result, netLogBean);

			TestResultItem_Ping item = new TestResultItem_Ping();
			item.setWebSiteName(AppState.http_ping_title);
			item.setTestId(testId);
			item.setNetType(netLogBean.netType);
			// The send count is parsed from the configured string. A non-numeric value throws
			// NumberFormatException here.
			item.setSendNumber(Integer.parseInt(NetTestApp.ping_send_number));
			item.setSuccessNumber(netLogBean.ping.ping_succ_received_number);
			item.setSuccessPro(netLogBean.ping.ping_succ_received_pro);
			item.setAvgDuration(netLogBean.ping.ping_received_avg_duration);

			NetTestDBHelper dbHelper = NetTestDBHelper
					.getInstance(NetTestService.this, dataType);
			dbHelper.insertPingTestInfo(item);
			AppState.testData = additemLevel(item);

			netLogBean.testEndTime = System.currentTimeMillis();
			// A run counts as successful when at least one reply came back; 10 sent with 0
			// received reports failure.
			boolean success = false;
			if (item.getSuccessNumber() > 0 ) {
				success = true;
			}
			NetTestUtil.setOneTimesFinishBroad(getBaseContext(), allTestNumber, success);
			if (!stopTest) {
				NetTestUtil.saveLog(getBaseContext(), dataType, netLogBean);
			}
			// The ping path ends the service after one run; countTestNum is not consulted here.
			stopService();
		}

		@Override
		public void callbackOnCancel() {
			TimeUtil.cancalAlarmOfReceiver(NetTestService.this, TimeOutReceiver.class,
					"alarm_ping_task_time_out");
		}
	}

	/**
	 * Stops the running ping when an "action_ping_time_out" broadcast arrives. It is registered in
	 * startTest and unregistered in actionStopTest or onDestroy.
	 */
	private class PingTimeOutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != pingTask) {
				pingTask.setStop(true);
			}
		}

	}

	/**
	 * Called once from actionStartTest and again from mHandler on each START. The ping branch does
	 * not check countTestNum or stopTest; it registers the timeout receiver and runs PingTask with
	 * AppState.pingParamStr.
	 */
	private void startTest() {
		if (dataType == 14) {
			pingTimeOutReceiver = new PingTimeOutReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_ping_time_out");
			registerReceiver(pingTimeOutReceiver, filter);

			pingTask = new PingTask();
			callback = new MyTaskCallback();
			pingInfoAnalyseUtil = new PingInfoAnalyseUtil(pingTestNumber);

			pingTask.setCallback(callback);
			pingTask.setPingCount(Integer.parseInt(NetTestApp.ping_send_number));
			NetTestUtil.setOneTimeStart(getBaseContext(), allTestNumber);
			pingTask.execute(AppState.pingParamStr);
		} else if (countTestNum > 0 && !stopTest) {
			countTestNum--;
			NetTestUtil.setOneTimeStart(getBaseContext(), allTestNumber);
			if (dataType == 11) {
				testThread_HTTP();
			} else if (dataType == 12
					|| dataType == 13) {
				testThread_FTP();
			}
		}
	}

	/**
	 * FTP上传下载测试线程
	 */
	private void testThread_FTP() {
		NetTestLogUtil.e("testUpload_FTP", "testThread_FTP");
		// One FTP run. The finally block runs even if the connection or transfer throws, so each
		// run performs the finish broadcast, client teardown, run-number increment and
		// restart-or-stop message exactly once.
		threadTest = new Thread() {
			@Override
			public void run() {
				FTPClient ftpClient = null;
				boolean success = false;
				try {
					// If the network is down, the worker waits 10 s once and then tries anyway. An
					// interrupt during the sleep goes to the catch and then to finally.
					if (!MyCommonUtil.isNetworkAviable(getBaseContext())) {
						sleep(1000 * 10);// 网络不可用时等待10秒
					}
					// The bean is replaced before ftpInitial because the new bean is what gets
					// passed in and later filled by the transfer.
					initialLogParameter();
					ftpClient = FtpUtil.ftpInitial(AppState.ftpServerInfo.serverIp,
							AppState.ftpServerInfo.port, AppState.ftpServerInfo.uName,
							AppState.ftpServerInfo.uPassword, netLogBean);
					if (dataType == 12) {
						NetTestApp.sendTestAction("开始下载测试，请耐心等待！");
						success = testDownload_FTP(ftpClient, netLogBean);
					} else {
						NetTestApp.sendTestAction("开始上传测试，请耐心等待！");
						success = testUpload_FTP(ftpClient, netLogBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					NetTestUtil.setOneTimesFinishBroad(getBaseContext(), allTestNumber, success);
					FtpUtil.ftpDestroy(ftpClient);
					// The increment comes after the broadcast, so the broadcast reports the run
					// just finished. It comes before the restart, so the next run writes the next
					// array slot.
					allTestNumber++;
					if (countTestNum > 0) {
						sendMessage(mHandler, MSG_WHAT_START_TEST);// 重新发送开始
					} else {
						sendMessage(mHandler, MSG_WHAT_STOP_TEST);// 发送结束命令
					}
				}
			}// run
		};
		threadTest.start();
	}

	/**
	 * HTTP下载测试线程
	 */
	private void testThread_HTTP() {
		// One HTTP run. Unlike the FTP worker, its finally block always posts STOP, so a start
		// command yields a single HTTP run whatever the run count.
		threadTest = new Thread() {
			@Override
			public void run() {
				boolean success = false;
				try {
					if (!MyCommonUtil.isNetworkAviable(getBaseContext())) {
						sleep(1000 * 10);// 网络不可用时等待10秒
					}

					initialLogParameter();
					success = testDownload_HTTP(netLogBean);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					NetTestUtil.setOneTimesFinishBroad(getBaseContext(), allTestNumber, success);
					allTestNumber++;
					sendMessage(mHandler, MSG_WHAT_STOP_TEST);// 发送结束命令
				}
			}// run
		};
		threadTest.start();
	}

	/**
	 * FTP文件下载
	 */
	private boolean testDownload_FTP(FTPClient ftpClient, NetTestLogBean netLogBean) {
		TestResultItem_Ftp item = new TestResultItem_Ftp();
		item.setTestId(testId);

		int allsum = 0;
		int oneSize = 0;
		long speedts = 0L;
		int reply = 0;
		boolean success = false;

		FileOutputStream newFileOut = null;
		InputStream inputStream = null;

		// ftp_flag 2 marks a download; the upload sets 1, matching the insertFtpTestInfo argument.
		netLogBean.ftp.ftp_flag = 2;

		// ftpLoad_sTime is moved to the real transfer start once the listing succeeds. If the
		// listing fails, the measured duration runs from here to the finally block.
		netLogBean.testStartTime = System.currentTimeMillis();
		netLogBean.ftp.ftpLoad_sTime = System.currentTimeMillis();
		netLogBean.ftp.ftpLoad_eTime = System.currentTimeMillis();

		shake = 0;// ftp
		maxSpeed = 0;// ftp
		minSpeed = 0;// ftp

		// 服务器上FTP下载文件名称
		String testDownFileName = AppState.ftpServerInfo.filePath.trim();

		NetTestLogUtil.e("testDownFileName", "testDownFileName =======  " + testDownFileName);

		File fileDir = getFilesDir();

		String folderPath = "/";

		// For "/a/b/f.bin", the leading slash is removed and lastIndexOf gives 3, so folderPath
		// becomes "a/b" and the name "f.bin". A bare "f.bin" keeps folderPath "/".
		if (testDownFileName.startsWith("/")) {
			testDownFileName = testDownFileName.substring(1, testDownFileName.length());
		}

		int index = testDownFileName.lastIndexOf("/");
		if (index > 0) {
			folderPath = testDownFileName.substring(0, index);
			testDownFileName = testDownFileName.substring(index + 1,
					testDownFileName.length());
		}

		// The download is written to a same-named file in the app files directory; the finally
		// block deletes it.
		File file = new File(fileDir.getAbsolutePath() + "/" + testDownFileName);

		try {
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			}

			newFileOut = new FileOutputStream(file);
			FTPFile[] files;
			if (ftpClient != null) {
				try {
					// Passive mode is set before the first data-connection command, the listing.
					ftpClient.enterLocalPassiveMode();
					NetTestLogUtil.e("listFiles", "folderPath  :  " + folderPath);

					files = ftpClient.listFiles(folderPath);

					// The size is taken only from a plain file whose name matches. When no entry
					// matches, the bean's existing value is kept, and a non-positive size is
					// forced to 1 so the progress division below never divides by zero.
					if( netLogBean != null && files != null && files.length > 0) {
						netLogBean.ftp.ftp_path = testDownFileName;

						for ( FTPFile fTPFile : files) {
							NetTestLogUtil.e("FTPFile", "ftpFile : " + fTPFile.getName() + "getSize: " + fTPFile.getSize());
							if (fTPFile.isFile()
									&& fTPFile.getName().equals(testDownFileName)) {
								netLogBean.ftp.ftp_fileSize = fTPFile.getSize();
							}
						}

						if(netLogBean.ftp.ftp_fileSize <= 0){
							netLogBean.ftp.ftp_fileSize = 1;
						}
						NetTestLogUtil.e("ftp_fileSize", "ftp_fileSize ------>  " + netLogBean.ftp.ftp_fileSize);

						netLogBean.ftp.ftpLoad_sTime = System.currentTimeMillis();

						if(folderPath != null) {
							NetTestApp.sendTestAction("检查下载文件...");
							ftpClient.changeWorkingDirectory(folderPath);
						}
						NetTestApp.sendTestAction("建立传输通道...");
						// Retrieval only happens after a non-empty listing. Otherwise inputStream
						// stays null, no bytes are read and the reply stays 0.
						inputStream = ftpClient.retrieveFileStream(testDownFileName);

						NetTestLogUtil.e("testDownFileName", "retrieveFile =======  " + testDownFileName);
					}
				} catch (Exception e) {
					NetTestLogUtil.e(TAG, "ftpClient.retrieveFileStream error: "
							+ e);
				}
			}

			// Each speed sample covers the bytes read since the previous sample's end time.
			long speedonestartTime = System.currentTimeMillis();
			long speedoneendTime = speedonestartTime;
			boolean isInterrupted = false;
			float speedSum = 0;
			int count = 0;

            int oneSpeedSize = 0;
			if (inputStream != null) {
				NetTestApp.sendTestAction("开始下载...");
				byte[] b = new byte[fileFQsize];
				int j = 0;
				boolean readData = false;
				while (!isInterrupted) {
					try {
						j = inputStream.read(b);

						if (j == -1 || stopTest) {
							// 若接受字节为-1，标示所有字节已经读取完!
							break;
						}

						speedoneendTime = System.currentTimeMillis();

						// First-byte delay: the time of the first successful read minus
						// ftpConnect_sTime, stored in this run's slot.
						if(!readData) {
							readData = true;
							netLogBean.ftp.ftp_first_time = speedoneendTime;
							ftpTimeDelayArray[allTestNumber - 1] = netLogBean.ftp.ftp_first_time
									- netLogBean.ftp.ftpConnect_sTime;
						}
						speedts = speedoneendTime - speedonestartTime;

						oneSize += j;
						oneSpeedSize += j;
						newFileOut.write(b, 0, j);
						allsum += j;
						// A sample is taken once at least 200 ms have passed. For example, 51200
						// bytes in 250 ms gives 50 / 0.25 * 8 = 1600.
						if (speedts >= 200L) {
						    count ++;
							oneTempSpeed = (float) oneSpeedSize / 1024
									/ (speedts / 1000f) * 8;
							speedSum += oneTempSpeed ;
							if (timesFirstContrastSpeed) {
								timesFirstContrastSpeed = false;
								if (maxSpeed == 0){
									maxSpeed = oneTempSpeed;
								}
								if (minSpeed == 0){
									minSpeed = oneTempSpeed;
								}
							} else {
								maxSpeed = (maxSpeed < oneTempSpeed) ? oneTempSpeed : maxSpeed;
								minSpeed = (minSpeed > oneTempSpeed) ? oneTempSpeed : minSpeed;
							}
							speedonestartTime = speedoneendTime; // 本次接收时间作为下一次起始时间
							oneSpeedSize = 0;
							// Shake starts from the fourth sample. For samples 1000, 1000, 1000
							// and then 300, speedSum is 3300 and the average 825; the deviation of
							// 525 exceeds 412.5, so shake increases.
							if( count > 3 ) {
							    float averageSpeed = speedSum / count ;
							    float shakeSpeed = Math.abs( averageSpeed - oneTempSpeed );
							    if( shakeSpeed > averageSpeed / 2.0F ) {
							        shake ++ ;
							    }
							}

							if (isSendSpeedValue) {//每隔一段时间广播数值
								NetTestUtil.sendNetTestSpeedBroad(oneTempSpeed,
										maxSpeed, minSpeed, shake, getBaseContext());
								// Percent of the listed size: 524288 of 1048576 bytes gives 50.
								// This is only broadcast when speed values are being sent.
								int progress = (int)((float)oneSize/(netLogBean.ftp.ftp_fileSize) * 100);
								NetTestUtil.setOneTimesProgress(getBaseContext(), progress);
							}
						}
						// The interrupt flag is polled only between reads. Once it is set, the
						// loop exits and completePendingCommand is skipped.
						if (threadTest.isInterrupted()) {
							isInterrupted = true;
						}
					} catch (Exception ex) {
						NetTestLogUtil.i(TAG, "SocketException=>" + ex.getMessage());
						break;
					}
				}

				if (!isInterrupted) {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						// Commons Net requires completePendingCommand after the transfer stream is
						// closed; it reads the transfer's final reply.
						success = ftpClient.completePendingCommand();
					} catch (Exception ex) {
						NetTestLogUtil.i(TAG, "SocketException=>" + ex.getMessage());
					}
				}
				reply = ftpClient.getReplyCode();
			}
			newFileOut.flush();

			// 226 is the FTP reply for a completed transfer, and 0 means no transfer was
			// attempted. Any other code is stored as -1. This mapping overrides the result of
			// completePendingCommand.
			if (reply == 226) {
				success = true;
			} else if (reply == 0) {
				success = false;
			} else {
				success = false;
				reply = -1;
			}
		} catch (SocketException e) {
			NetTestLogUtil.i(TAG, "SocketException=>" + e.getMessage());
		} catch (IOException e) {
			NetTestLogUtil.i(TAG, "IOException=>" + e.getMessage());
			NetTestLogUtil.i(TAG, "IOException=>" + e.toString());
		}catch (Exception e) {
			NetTestLogUtil.i(TAG, "Exception=>" + e.getMessage());
		} finally {
			try {
				if (newFileOut != null) {
					newFileOut.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}

				// The local copy is removed whatever the outcome.
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The end time, reply code and byte count are recorded even after an exception.
			if (netLogBean != null) {
				netLogBean.ftp.ftpLoad_eTime = System.currentTimeMillis();
				netLogBean.ftp.ftpLoad_replyCode = reply;
				netLogBean.ftp.ftp_dataSize = oneSize;
			}
		}
		NetTestApp.sendTestAction("测试结束！");
		NetTestUtil.setOneTimesProgress(getBaseContext(), 100);
		// The duration is in seconds. For 1048576 bytes in 4 s, ftpAvgSpeed is 256 (KB per
		// second), while the item's avgSpeed multiplies by 8 to get 2048.
		float downTime = Float.valueOf(netLogBean.ftp.ftpLoad_eTime - netLogBean.ftp.ftpLoad_sTime)
				/ 1000f;
		if (downTime > 0) {//有效下载时间大于0
			netLogBean.ftp.ftp_downTime = downTime;
			netLogBean.ftp.ftpAvgSpeed = (float) netLogBean.ftp.ftp_dataSize / downTime / 1024;
		}
		//测试结果
		item.setSeverName(AppState.ftpServerInfo.title);
		item.setDownTime(downTime);
		item.setDownDataSize(oneSize);
		// A zero duration stores speed 0 instead of dividing.
		if(downTime == 0){
			item.setAvgSpeed(0);
		}else{
			item.setAvgSpeed((float) oneSize / downTime / 1024 * 8);
		}
		item.setShakeNumber(shake);
		item.setNetType(netLogBean.netType);
		NetTestDBHelper dbHelper = NetTestDBHelper.getInstance(NetTestService.this, dataType);
		dbHelper.insertFtpTestInfo(item, 2);
		// additemLevel grades the item and adds its level to the static totals; the graded item
		// becomes AppState.testData.
		AppState.testData = additemLevel(item);

		netLogBean.ftp.ftpMaxSpeed = maxSpeed;
		netLogBean.ftp.ftpMinSpeed = minSpeed;
		ftpShakeArray[allTestNumber-1] = shake;
		netLogBean.ftp.ftp_shake = shake;
		netLogBean.testEndTime = System.currentTimeMillis();
		// The database row above is written either way; only the log save depends on stopTest.
		if (!stopTest) {
			NetTestUtil.saveLog(getBaseContext(), dataType, netLogBean);
		}
		return success;
	}

	/**
	 * FTP文件上传
	 */
	private boolean testUpload_FTP(FTPClient ftpClient, NetTestLogBean netLogBean) {
		NetTestLogUtil.e("testUpload_FTP","testUpload_FTP");

		TestResultItem_Ftp item = new TestResultItem_Ftp();
		item.setTestId(testId);

		RandomAccessFile randomFile = null;

		int oneSize = 0;
		int reply = 0;
		boolean success = false;

		long speedts = 0L;

		// ftp_flag 1 marks an upload.
		netLogBean.ftp.ftp_flag = 1;

		netLogBean.testStartTime = System.currentTimeMillis();
		netLogBean.ftp.ftpLoad_sTime = System.currentTimeMillis();
		netLogBean.ftp.ftpLoad_eTime = System.currentTimeMillis();

		OutputStream out = null;
		shake = 0;// ftp
		maxSpeed = 0;// ftp
		minSpeed = 0;// ftp

		// The same generated name is used for the local source file and the remote target.
		String tempFileName = System.currentTimeMillis() + "_" + Math.random() * 1000 + ".temp";

		String remoteFilePath = "";
		File fileDir = getFilesDir();
		File localFile = new File(fileDir.getAbsolutePath() + "/" + tempFileName);

		try {
			// "/up/" becomes "up/" plus the name, and "up" becomes "up/" plus the name. The full
			// path goes to createDirecroty and the log, while the transfer itself uses the bare
			// name.
			remoteFilePath = AppState.ftpServerInfo.filePath.trim();
			if (remoteFilePath.startsWith("/")) {
				remoteFilePath = remoteFilePath.substring(1, remoteFilePath.length());
			}

			if (remoteFilePath.endsWith("/")) {
				remoteFilePath = remoteFilePath + tempFileName;
			} else {
				remoteFilePath = remoteFilePath + "/" + tempFileName;
			}

			if (ftpClient != null) {
				if(!localFile.exists()) {
					// The default is 1. The configured size is used only when it is between 1 and
					// 7.
					int uploadFileSize = 1;
					if(AppState.ftpServerInfo.fileSize > 0 && AppState.ftpServerInfo.fileSize < 8){
						uploadFileSize = AppState.ftpServerInfo.fileSize;
					}
					NetTestApp.sendTestAction("正在生成临时文件...");
					MyCommonUtil.makeFtpUploadFile(localFile, uploadFileSize);
				}
				randomFile = new RandomAccessFile(localFile, "r");

				NetTestLogUtil.e("testUpload_FTP", remoteFilePath);
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				// 设置ftp编码
				ftpClient.setControlEncoding("GBK");
				// 创建多级目录
				FtpUtil.createDirecroty(remoteFilePath, ftpClient);
				// 删除文件
				ftpClient.deleteFile(tempFileName);
				NetTestApp.sendTestAction("建立传输通道...");
				out = ftpClient.appendFileStream(tempFileName);
			} else {
				NetTestLogUtil.e("testUpload_FTP", "ftpClient == null");
			}

			if(netLogBean != null) {
				netLogBean.ftp.ftp_path = remoteFilePath;
				// Upload progress is measured against a fixed 1048576 bytes, not the generated
				// file's length; after 262144 bytes sent it reports 25.
				netLogBean.ftp.ftp_fileSize = 1048576L;
				netLogBean.ftp.ftpLoad_sTime = System.currentTimeMillis();
			}

			long speedonestartTime = System.currentTimeMillis();
			long speedoneendTime = speedonestartTime;

			boolean isInterrupted = false;
			int count = 0;
			float speedSum = 0;
			int oneSpeedSize = 0;

			if (null != out) {
				NetTestApp.sendTestAction("开始上传...");
				NetTestLogUtil.e("testUpload_FTP", "out != null");
				// Writes use one eighth of the buffer size, so 8192 gives 1024-byte chunks.
				byte[] bytes = new byte[fileFQsize / 8];

				int length = 0;
				boolean readData = false;
				try {
					while (!isInterrupted) {
						if ((length = randomFile.read(bytes)) == -1 || stopTest ) {
							break;
						}

						speedoneendTime = System.currentTimeMillis();

						if(!readData) {
							readData = true;
							netLogBean.ftp.ftp_first_time = speedoneendTime;
							// The same first-delay measure as the download, taken at the first
							// chunk read from the local file.
							ftpTimeDelayArray[allTestNumber - 1] = netLogBean.ftp.ftp_first_time
									- netLogBean.ftp.ftpConnect_sTime;
						}
						speedts = speedoneendTime - speedonestartTime;

						oneSize += length;
						oneSpeedSize += length;
						out.write(bytes, 0, length);

						// Samples use the same 200 ms window, max/min seeding and shake rule as
						// the download loop.
						if (speedts >= 200L) {
						    count ++;
							oneTempSpeed = (float) oneSpeedSize / 1024
									/ (speedts / 1000f) * 8;
							speedSum += oneTempSpeed;
							if (timesFirstContrastSpeed) {
								timesFirstContrastSpeed = false;
								if (maxSpeed == 0){
									maxSpeed = oneTempSpeed;
								}
								if (minSpeed == 0){
									minSpeed = oneTempSpeed;
								}
							} else {
								maxSpeed = (maxSpeed < oneTempSpeed) ? oneTempSpeed : maxSpeed;
								minSpeed = (minSpeed > oneTempSpeed) ? oneTempSpeed : minSpeed;
							}
							speedonestartTime = speedoneendTime; // 本次接收时间作为下一次起始时间
							oneSpeedSize = 0;

							if( count > 3 ) {
							    float averageSpeed = speedSum / count ;
							    float shakeSpeed = Math.abs(averageSpeed - oneTempSpeed);
							    if( shakeSpeed > averageSpeed / 2.0F) {
							        shake ++ ;
							    }
							}

							if (isSendSpeedValue) {//每隔一段时间广播数值
								NetTestUtil.sendNetTestSpeedBroad(oneTempSpeed,
										maxSpeed, minSpeed, shake, getBaseContext());
								int progress = (int)((float)oneSize/(netLogBean.ftp.ftp_fileSize) * 100);
								NetTestUtil.setOneTimesProgress(getBaseContext(), progress);
							}
						}

						if (threadTest.isInterrupted()) {
							isInterrupted = true;
						}
					}
					out.flush();
				} catch (Exception ex) {
					NetTestLogUtil.i(TAG, "SocketException=>" + ex.getMessage());
				}

				// An exception in the loop or the flush is only logged. The stream is still closed
				// and the final reply is read unless the thread was interrupted.
				if (!isInterrupted) {
					try {
						if (out != null) {
							out.close();
						}
						success = ftpClient.completePendingCommand();
					} catch (Exception ex) {
						NetTestLogUtil.i(TAG, "SocketException=>" + ex.getMessage());
					}
				}

				reply = ftpClient.getReplyCode();
			}

			// The same mapping as the download: 226 succeeds, 0 means no stream was opened, and
			// anything else becomes -1.
			if (reply == 226) {
				success = true;
			} else if (reply == 0) {
				success = false;
			} else {
				success = false;
				reply = -1;
			}
		} catch (SocketException e) {
			NetTestLogUtil.i(TAG, "SocketException=>" + e.getMessage());
		} catch (IOException e) {
			NetTestLogUtil.i(TAG, "IOException=>" + e.getMessage());
			NetTestLogUtil.i(TAG, "IOException=>" + e.toString());
		}catch (Exception e) {
			NetTestLogUtil.i(TAG, "Exception=>" + e.getMessage());
		} finally {
			try {
				// Removes the remote temp file, then closes the streams and deletes the local temp
				// file.
				ftpClient.deleteFile(tempFileName);
				if (out != null) {
					out.close();
				}
				if (randomFile != null) {
					randomFile.close();
				}
				localFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (netLogBean != null) {
				netLogBean.ftp.ftpLoad_eTime = System.currentTimeMillis();
				netLogBean.ftp.ftpLoad_replyCode = reply;
				netLogBean.ftp.ftp_dataSize = oneSize;
			}
		}

		NetTestApp.sendTestAction("测试结束！");
		NetTestUtil.setOneTimesProgress(getBaseContext(), 100);
		// The duration and speed fields are computed exactly as for the download, with
		// insertFtpTestInfo given flag 1.
		float downTime = Float.valueOf(netLogBean.ftp.ftpLoad_eTime - netLogBean.ftp.ftpLoad_sTime)
				/ 1000f;
		if (downTime > 0) {//有效下载时间大于0
			netLogBean.ftp.ftp_downTime = downTime;
			netLogBean.ftp.ftpAvgSpeed = (float) netLogBean.ftp.ftp_dataSize / downTime / 1024;
		}
		//测试结果
		item.setSeverName(AppState.ftpServerInfo.title);
		item.setDownTime(downTime);
		item.setDownDataSize(oneSize);
		if(downTime == 0){
			item.setAvgSpeed(0);
		}else{
			item.setAvgSpeed((float) oneSize / downTime / 1024 * 8);
		}
		item.setShakeNumber(shake);
		item.setNetType(netLogBean.netType);
		NetTestDBHelper dbHelper = NetTestDBHelper.getInstance(NetTestService.this, dataType);
		dbHelper.insertFtpTestInfo(item, 1);
		AppState.testData = additemLevel(item);

		netLogBean.ftp.ftpMaxSpeed = maxSpeed;
		netLogBean.ftp.ftpMinSpeed = minSpeed;
		ftpShakeArray[allTestNumber-1] = shake;
		netLogBean.ftp.ftp_shake = shake;
		netLogBean.testEndTime = System.currentTimeMillis();
		if (!stopTest) {
			NetTestUtil.saveLog(getBaseContext(), dataType, netLogBean);
		}
		return success;
	}

	/**
	 * HTTP下载
	 */
	private boolean testDownload_HTTP(NetTestLogBean netLogBean) {
		TestResultItem_Http item = new TestResultItem_Http();
		item.setTestId(testId);

		netLogBean.testStartTime = System.currentTimeMillis();
		long downTime = 0;
		float avgSpeed = 0f;
		boolean httpConnect = false;// 是否已连接成功
		boolean testStatus = false;// 本次测试结果
		boolean GetIP = false;// 本身是否获取过IP
		boolean receivedDataFlag = false;// 本次是否已取得过结果

		// Each URL entry is turned into a string with toString. A null or empty vector gives no
		// iterations, so the run reports failure with zero bytes.
		Vector v = AppState.getUrlData();
		ArrayList<String> testResUrls = new ArrayList<String>();

		if (v != null) {
			int vSize = v.size();
			if (vSize > 0) {
				for (int i = 0; i < vSize; i++) {
					testResUrls.add(v.get(i).toString());
					NetTestLogUtil.e("testDownload_HTTP", testResUrls.get(i));
				}
			}
		}

		// Holds one OneResTestObj for each URL whose read completes.
		ArrayList<OneResTestObj> objArray = new ArrayList<OneResTestObj>();
		shake = 0;// Http
		maxSpeed = 0;// Http
		minSpeed = 0;// Http
		try {
			netLogBean.http.dns_config = NetTestUtil.getDnsConfig();
			// Initial stamps, so these fields hold values even if no URL connects.
			netLogBean.http.httpConnect_sTime = netLogBean.http.httpConnect_eTime = System.currentTimeMillis();
			netLogBean.http.httpTestEndTime = System.currentTimeMillis();
			HttpURLConnection http = null;
			int length = 0;

			long allDownLoadTime = 0;
			long oneSpeedSart;
			oneSpeedSart = System.currentTimeMillis();
			for (int i = 0, downLoadNumber = 0, testResUrlsSize = testResUrls.size(); i <
					testResUrlsSize && !stopTest; i++) {
				int oneLength = 0;
				try {
					OneResTestObj ortobj = new OneResTestObj();
					ortobj.testUrl = testResUrls.get(i);
					URL url = new URL(ortobj.testUrl);
					// Connection errors are only logged. The failure surfaces at getInputStream
					// below, which throws into the per-URL catch, so that URL is not counted.
					netLogBean.http.httpConnect_sTime = ortobj.conEndTime = ortobj.conStartTime = System.currentTimeMillis();
					try {
						http = (HttpURLConnection) url.openConnection();
						http.setRequestMethod("GET");
						// Timeouts in milliseconds: 5 s to connect and 10 s per read.
						http.setConnectTimeout(5000);
						http.setReadTimeout(10 * 1000);
						http.setUseCaches(false);
						http.connect();
					} catch (Exception e) {
						NetTestLogUtil.e("HttpURLConnection", e.toString());
					}

					netLogBean.http.httpConnect_eTime = ortobj.conEndTime = System.currentTimeMillis();
					// httpConnect turns true only after a 200 response, so status is set to -1 on
					// each attempt until some URL has answered 200.
					if (!httpConnect) {
						netLogBean.http.httpConnect_status = -1;
					}
					NetTestLogUtil.d("HttpURLConnection", " connect : " + httpConnect);
						/* 第一次访问此URL时需要获取远程服务器IP */
					if (!GetIP) {
						try {
							GetIP = true;
							InetAddress iAddress = InetAddress.getByName(url
									.getHost());
							netLogBean.http.test_ip = iAddress.getHostAddress();
						} catch (Exception e) {
							NetTestLogUtil.e("getHostAddress", e.toString());
						}
					}
					int oneSpeedSize = 0;
					int j;
					long speedonestartTime, speedoneendTime;
					speedonestartTime = System.currentTimeMillis();
					ortobj.downEndTime = ortobj.downStartTime = speedonestartTime;
					
					InputStream is = http.getInputStream();
					if (http.getResponseCode() == 200) {
						httpConnect = true;
						netLogBean.http.httpConnect_status = 200;
					}
					byte[] buffer = new byte[1024];
					long speedts = 0;
					int times = 0;
					try {
						while (true) {
							j = is.read(buffer);
							if (j == -1 || stopTest) {
								break;
							}
							speedoneendTime = System.currentTimeMillis();
							speedts = speedoneendTime - speedonestartTime;
							length += j;
							oneSpeedSize += j;
							oneLength += j;

							// Samples are taken every 1000 ms or more. For example, 256000 bytes
							// in 1000 ms gives 250 * 8 = 2000.
							if (speedts >= 1000L ) {
								times ++ ;
								oneTempSpeed = (float) oneSpeedSize / 1024
										/ (speedts / 1000f) * 8;
								if (timesFirstContrastSpeed) {
									timesFirstContrastSpeed = false;
									if (maxSpeed == 0){
										maxSpeed = oneTempSpeed;
									}
									if (minSpeed == 0){
										minSpeed = oneTempSpeed;
									}
								} else {
									// 大于最大
									// 小于最小
									maxSpeed = (maxSpeed < oneTempSpeed) ? oneTempSpeed : maxSpeed;
									minSpeed = (minSpeed > oneTempSpeed) ? oneTempSpeed : minSpeed;
								}
								speedonestartTime = speedoneendTime; // 本次接收时间作为下一次起始时间
								oneSpeedSize = 0;
								if( times > 3 ) {
								    // The reference average uses all bytes so far over the earlier
								    // URLs' read time plus the current URL's elapsed time. With
								    // 1280000 bytes over 3 s + 2 s, the average is 1250 / 5 * 8 =
								    // 2000; a sample of 900 deviates by 1100, which exceeds 1000,
								    // so shake increases.
								    float averageSpeed = (float)length / 1024 / ((System.currentTimeMillis() + allDownLoadTime - ortobj.downStartTime) / 1000f) * 8;
								    float shakeSpeed = Math.abs(averageSpeed - oneTempSpeed);
								    if( shakeSpeed > averageSpeed / 2.0F) {
								        shake ++ ;
								    }
								}
								if (isSendSpeedValue) {//每隔一段时间广播数值
									NetTestUtil.sendNetTestSpeedBroad(oneTempSpeed, maxSpeed, minSpeed, shake, getBaseContext());
								}
							}
						}

						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The read duration is added to allDownLoadTime, which later samples use for
					// the reference average.
					ortobj.downEndTime = System.currentTimeMillis();
                    long oneResTestTime = ortobj.downEndTime - ortobj.downStartTime;
                    allDownLoadTime += oneResTestTime;
					ortobj.length = oneLength;
					downLoadNumber++;
					objArray.add(ortobj);

					// The per-URL speed is measured from the previous URL's end, or from the loop
					// start, so it includes connect time.
					long onetime = ortobj.downEndTime - oneSpeedSart;
					if (onetime > 0) {
						// 单次速率
						oneTempSpeed = (float) oneLength / 1024 / (onetime/1000f) * 8;
						if (isSendSpeedValue) {
							NetTestUtil.sendNetTestSpeedBroad(oneTempSpeed,
									maxSpeed, minSpeed, shake, getBaseContext());
						}
					}
					oneSpeedSart = ortobj.downEndTime;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any completed URL read marks the run as received; downLoadNumber counts only
				// those reads.
				if (downLoadNumber >= 1) {
					receivedDataFlag = true;
				}
				// i is zero-based, so with 4 URLs progress reads 0, 25, 50 and 75. The final 100
				// is sent after the loop.
				int progress = (int)((float)i/(testResUrlsSize) * 100);
				NetTestUtil.setOneTimesProgress(getBaseContext(), progress);
			}

			netLogBean.http.httpDataSize = length;
			netLogBean.http.httpTestEndTime = System.currentTimeMillis();
			if (receivedDataFlag) {
				netLogBean.http.httpTest_status = 200;
				testStatus = true;
			} else {
				netLogBean.http.httpTest_status = 0;
				testStatus = false;
			}

			// downTime sums only the per-URL read durations; connect time is excluded.
			for (int i = 0, s = objArray.size(); i < s; i++) {
				OneResTestObj obj = objArray.get(i);
				obj.conTime = obj.conEndTime - obj.conStartTime;
				obj.downTime = obj.downEndTime - obj.downStartTime;
				// 获取正确的下载时间
				downTime += obj.downTime;
			}
			netLogBean.http.downloadTime = downTime / 1000f;
			netLogBean.http.userFeelingTime = AppState.userFeelingTime;
			netLogBean.http.resolution_state = AppState.resolutionState;
			if (downTime != 0) {
				// For example, 2560000 bytes over 5000 ms gives 2500 / 5 * 8 = 4000.
				avgSpeed = (float) length / 1024 / (downTime / 1000F) * 8;
			} else {
				avgSpeed = 0.0f;
			}
			// max and min are widened to include the overall average; a min of 0 is treated as
			// unset.
			if( avgSpeed > maxSpeed ) {
				maxSpeed = avgSpeed ;
			}
			if( avgSpeed < minSpeed || minSpeed == 0) {
				minSpeed = avgSpeed ;
			}
			if (isSendSpeedValue) {//每隔一段时间广播数值
				// The average terms cancel, so this is (max - min) / 2; for max 2000 and min 800
				// it gives 600.
				float shakeSpeed = Math.abs(maxSpeed - avgSpeed + avgSpeed - minSpeed) / 2;
				NetTestUtil.sendNetTestSpeedBroad(avgSpeed, maxSpeed, minSpeed, shakeSpeed, getBaseContext());
			}
			//测试结果
			item.setWebSiteName(AppState.http_ping_title);
			item.setDownTime(downTime/1000f);
			item.setDownDataSize(length);
			item.setAvgSpeed(avgSpeed);
			item.setNetType(netLogBean.netType);
			item.setUserFeelingTime(AppState.userFeelingTime);
			item.setShakeNumber(shake);
			NetTestDBHelper dbHelper = NetTestDBHelper.getInstance(NetTestService.this, dataType);
			dbHelper.insertHttpTestInfo(item);
			AppState.testData = additemLevel(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after an exception in the try, so partial max and min values are still
		// logged.
		NetTestApp.sendTestAction("测试结束！");
		NetTestUtil.setOneTimesProgress(getBaseContext(), 100);
		netLogBean.http.httpMaxSpeed = maxSpeed;
		netLogBean.http.httpMinSpeed = minSpeed;
		netLogBean.http.httpAvgSpeed = avgSpeed;
		netLogBean.http.http_shake = shake;
		netLogBean.testEndTime = System.currentTimeMillis();
		if (!stopTest) {
			NetTestUtil.saveLog(getBaseContext(), dataType, netLogBean);
		}
		return testStatus;
	}

	/**
	 * START is delayed by testSpace seconds and STOP is sent at once. Any other code is built but
	 * never sent.
	 */
	public void sendMessage(Handler mHandler2, int msgWhat)
	{
		Message msg = new Message();
		msg.what = msgWhat;
		if(msgWhat == MSG_WHAT_START_TEST)
		{
			mHandler2.sendMessageDelayed(msg, testSpace * 1000);
		}
		else if (msgWhat == MSG_WHAT_STOP_TEST)
		{
			mHandler2.sendMessage(msg);
		}
	}

	/**
	 * Created during service construction, so it is bound to that thread's looper. Worker threads
	 * post here so that startTest and stopService do not run on the worker threads.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_START_TEST) {
				startTest();
			} else if (msg.what == MSG_WHAT_STOP_TEST) {
				stopService();
			}
		}
	};

	@Override
	public void onDestroy() {
		NetTestLogUtil.i(TAG, "NetTestService onDestroy.");
		try {
			// Repeats the ping cleanup of actionStopTest for a service destroyed without a stop
			// command.
			if (dataType == 14) {
				if (null != pingTask) {
					pingTask.setStop(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (pingTimeOutReceiver != null) {
				unregisterReceiver(pingTimeOutReceiver);
				pingTimeOutReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Starts a new grading period: it clears the totals and records the start time that getRunTime
	 * measures from.
	 */
	public static void setStateZero(){
		itemNumber = 0;
		allLevel = 0;
		taskStartTime = System.currentTimeMillis();
	}

	/**
	 * Integer arithmetic scales the mean level from 0..3 to 0..5. For levels 3, 2 and 2: 7 * 5 =
	 * 35, 35 / 3 = 11, 11 / 3 = 3.
	 */
	public static int getAvgLevel(){
		int level = 0;
		if(itemNumber!=0){
			level = allLevel * 5 / itemNumber / 3;
		}
		return level;
	}

	/**
	 * Milliseconds since setStateZero. Before the first call taskStartTime is 0, so the current
	 * epoch time is returned.
	 */
	public static long getRunTime(){
		long runTime = System.currentTimeMillis() - taskStartTime;
		return runTime;
	}

	/**
	 * Timing and byte count for one HTTP URL; conTime and downTime are filled in after the URL
	 * loop.
	 */
	class OneResTestObj {
		public String testUrl;
		public long conStartTime;
		public long downStartTime;
		public long conEndTime;
		public long downEndTime;
		public long conTime;
		public long downTime;
		public int length;
	}

	/**
	 * 每一个单独测试项都有测试等级
	 */
	public static TestResultItem additemLevel(TestResultItem item){

		// FTP grading uses the item's avgSpeed (the value multiplied by 8): 500 or more gives 3,
		// 100 up to 500 gives 2, above 0 gives 1, and anything else gives 0. For example, 2048
		// gives level 3.
		if(item instanceof TestResultItem_Ftp){ //ftp
			TestResultItem_Ftp tritem = ((TestResultItem_Ftp)item);
			//ftp测试,速率4档
			if( tritem.getAvgSpeed() >= 500){
				item.setLevel(3);
			}else if( tritem.getAvgSpeed() < 500 && tritem.getAvgSpeed() >= 100 ){
				item.setLevel(2);
			}else if( tritem.getAvgSpeed() < 100 && tritem.getAvgSpeed() > 0){
				item.setLevel(1);
			}else{
				item.setLevel(0);
			}
		}else if(item instanceof TestResultItem_Http){  // http
			// HTTP uses the same bands with a top threshold of 400.
			TestResultItem_Http tritem = ((TestResultItem_Http)item);
			//http测试,速率4档
			if( tritem.getAvgSpeed() >= 400){
				item.setLevel(3);
			}else if( tritem.getAvgSpeed() < 400 && tritem.getAvgSpeed() >= 100 ){
				item.setLevel(2);
			}else if( tritem.getAvgSpeed() < 100 && tritem.getAvgSpeed() > 0){
				item.setLevel(1);
			}else{
				item.setLevel(0);
			}
		}else if(item instanceof TestResultItem_Ping){  // ping
			// For ping, lower is better: a positive average under 500 gives 3, 500 to under 1000
			// gives 2, 1000 or more gives 1, and 0 or less gives 0.
			TestResultItem_Ping tritem = ((TestResultItem_Ping)item);
			//ping测试,时延4档
			if( tritem.getAvgDuration() > 0 && tritem.getAvgDuration() < 500){
				item.setLevel(3);
			}else if( tritem.getAvgDuration() >= 500 && tritem.getAvgDuration() < 1000 ){
				item.setLevel(2);
			}else if( tritem.getAvgDuration() >= 1000){
				item.setLevel(1);
			}else{
				item.setLevel(0);
			}

		}else if(item instanceof TestResultItem_Video){  //video
			// Video bands are 500 and 200.
			TestResultItem_Video tritem = ((TestResultItem_Video)item);
			//video测试,缓冲速率4档
			if( tritem.getAvgSpeed() >= 500){
				item.setLevel(3);
			}else if( tritem.getAvgSpeed() < 500 && tritem.getAvgSpeed() >= 200 ){
				item.setLevel(2);
			}else if( tritem.getAvgSpeed() < 200 && tritem.getAvgSpeed() > 0){
				item.setLevel(1);
			}else{
				item.setLevel(0);
			}
		}else if(item instanceof TestResultItem_Wlan){  //wifi
		}else if(item instanceof TestResultItem_Audio){  //audio
		}

		// WLAN and audio items keep the level they already had, but they are still added to the
		// totals and counted.
		allLevel += item.getLevel();
		itemNumber ++;
		return item;
	}
}
