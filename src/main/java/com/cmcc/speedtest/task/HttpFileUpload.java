/*
 * Measures HTTP upload throughput by opening threadNumber raw sockets to the host and port taken
 * from the URL and writing a hand-built POST header followed by repeated buffers. While the
 * workers write, start() samples the app's transmitted-byte counter from TrafficStats every 200
 * ms. start() runs on the caller's thread: it launches the UpLoadTask threads, waits for the first
 * connection, then samples until every worker has incremented completeCounts, and after 25 samples
 * it stops them. The volatile flags upStart and stopTest, the counter completeCounts and
 * upStartTime are shared with the workers, and the workers update them under a lock on the outer
 * instance. Results go to netLogBean, to a TestResultItem_HttpUpload stored in the database and
 * AppState, and as messages to the handler.
 */
package com.cmcc.speedtest.task;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.AppLogBean;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpUpload;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.ui.view.TestSetLayout;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*****************
 * function: Http Upload File <br>
 * 
 * ***************
 */
public class HttpFileUpload {

	private final static int SEND_BUFFER_SIZE = 1024 * 8;

	/**
	 * read and write time out timeout 单位：ms
	 */
	private static final int READ_WRITE_TIMEOUT = 5000;
	private static final int PERIOD_ONE_THREAD = 200;
	private static final int PERIOD_MULTI_THREAD = 200;
	/**
	 * How long start() waits for the first worker to connect before it interrupts all workers and
	 * gives up.
	 */
	private final static long TEST_TIME = 5000;

	private int threadNumber = 1;
	private int bufferLen = 1024;
	private int port; // server port
	private int socketSendBufLen = 40960;
	private int uid;
	private String serverIp; // server ip addr
	private String postURL;
	
	/**
	 * TrafficStats transmit count for this app's uid at the previous sample; the per-period byte
	 * count is the difference from it, so any other traffic from the same uid is counted too.
	 */
	private int lastDatalen = 0;
	/**
	 * Summed by the workers under the lock, but start() only logs it.
	 */
	private int totallen = 0;
	private int dataType = -1;

	/**
	 * Each worker increments this exactly once in its finally block, so start() can end its
	 * sampling loop when it reaches threadNumber.
	 */
	private volatile int completeCounts = 0;
	private int testId = -1;
	private float oneTempSpeed;
	private volatile boolean stopTest = false;
	/**
	 * Set by the first worker that gets a connected output stream; it ends the wait loop in
	 * start().
	 */
	private volatile boolean upStart = false;
	private boolean isSendSpeedValue = false;
	private Handler handler;
	private long upStartTime;
	private long upStopTime;
	private Context context;
	private NetTestLogBean netLogBean;
	private float maxSpeed;
	private float minSpeed;
	
	private String tag = "httpUpload";

	/**
	 * the class constructor for http upload test
	 * 
	 * @param netLogBean
	 *            log bean filled with the test results
	 * @param urlStr
	 *            upload url in the form http://ip:port/path
	 * @param handler
	 *            handler object
	 */
	public HttpFileUpload(NetTestLogBean netLogBean, int testId,
			boolean sendSpeedValue, int dataType, String urlStr,
			int threadNumber, int bufferLen, int socketSendBufLen,
			Context context, Handler handler) {
		this.netLogBean = netLogBean;
		this.testId = testId;
		this.isSendSpeedValue = sendSpeedValue;
		this.dataType = dataType;
		this.threadNumber = threadNumber;
		this.bufferLen = bufferLen;
		this.context = context;
		this.handler = handler;
		this.socketSendBufLen = socketSendBufLen;
		// 解析服务器ip，端口，上传路径
		int index_a = urlStr.indexOf(":");
		int index_b = urlStr.indexOf(":", index_a + 2);
		int index_c = urlStr.indexOf("/", index_b);
		serverIp = urlStr.substring(index_a + 3, index_b);
		port = Integer.parseInt(urlStr.substring(index_b + 1, index_c));
		postURL = urlStr.substring(index_c, urlStr.length());
		NetTestLogUtil.e(tag, "urlstr = "+urlStr);
		// The app's uid, used to read its transmitted bytes from TrafficStats.
		uid = android.os.Process.myUid();
	}

	public void stopTask() {
		// Workers check this flag between buffer writes; start() still waits until every worker
		// has counted itself in completeCounts.
		stopTest = true;
	}

	public boolean start() {
		
		sendAction("上传开始...");
		float avgSpeed = 0;
		// Preset to OTHER_ERROR; workers overwrite it with CONNECT_FAILED after connecting and
		// with SUCCESS after each buffer written, so the final value shows how far the upload got.
		AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_OTHER_ERROR;
		maxSpeed = 0;
		minSpeed = 0;
		int shakeCount = 0;
		boolean isSuccess = false;
		int dataSize = 0;
		TestResultItem_HttpUpload item = new TestResultItem_HttpUpload();
		item.setTestId(testId);
		item.setServerAddress(serverIp);
		upStartTime = System.currentTimeMillis();
		netLogBean.testStartTime = upStartTime;
		netLogBean.http.dns_config = NetTestUtil.getDnsConfig();
		netLogBean.http.httpConnect_sTime = netLogBean.http.httpConnect_eTime = System.currentTimeMillis();
		netLogBean.http.httpTestEndTime = System.currentTimeMillis();
		
		totallen = 0;
		lastDatalen = (int) TrafficStats.getUidTxBytes(uid);
		long speedonestartTime, speedoneendTime;

		ArrayList<UpLoadTask> tasks = new ArrayList<UpLoadTask>();
		for (int i = 0; i < threadNumber; i++) {
			NetTestLogUtil.d(tag, "start upload...");
			UpLoadTask task = new UpLoadTask(i);
			tasks.add(task);
			task.start();
			// Starts the workers 50 ms apart.
			SystemClock.sleep(50);
		}

		boolean timesFirstContrastSpeed = true;
		long counts = 0;
		float avgSpeedTemp = 0;
		ArrayList<TestObj> testArray = new ArrayList<TestObj>();

		// wait until an upload thread has connected, all threads ended or the timeout passed
		while (!upStart) {
			if (completeCounts == threadNumber) {
				break;
			}
			// httpConnect_sTime is reset by each worker before it connects, so the 5 s window
			// counts from the latest connect attempt.
			Long timeSub = System.currentTimeMillis()
					- netLogBean.http.httpConnect_sTime;
			if (timeSub >= TEST_TIME) {
				for (UpLoadTask task : tasks) {
					try {
						task.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				stopTest = true;
				break;
			}
		}
		// The first sample interval starts at upStartTime, which the first connected worker sets;
		// if no worker connected, it is the value set at the top of start().
		speedonestartTime = upStartTime;
		speedoneendTime = System.currentTimeMillis();
		
		while (completeCounts < threadNumber) {

			if (threadNumber == 1)
				SystemClock.sleep(PERIOD_ONE_THREAD);
			else
				SystemClock.sleep(PERIOD_MULTI_THREAD);
			speedoneendTime = System.currentTimeMillis();
			long endTime = speedoneendTime;
			long testTime = endTime - speedonestartTime;
			counts++;
			
			int curDatalen =  (int) TrafficStats.getUidTxBytes(uid)
					- lastDatalen;
			if (curDatalen > 0) {
				dataSize += curDatalen;
				// Cumulative speed in kbit/s with a 1.1 factor; for example, 250000 bytes after
				// 1000 ms gives 250000*1000*8*1.1/1000/1024 ≈ 2148.4.
				avgSpeedTemp = (dataSize * 1000f * 8 * 1.1f)
						/ (System.currentTimeMillis() - upStartTime) / 1024f;
				// Speed for this interval only, without the factor; for example, 51200 bytes in
				// 200 ms gives 51200/1024/0.2*8 = 2000 kbit/s.
				oneTempSpeed = ((curDatalen) / 1024F / ((float) (testTime) / 1000f)) * 8;
				if(!TestSetLayout.useAverageSpeed){
					testArray.add(new TestObj(curDatalen, testTime,oneTempSpeed));
				}
				NetTestLogUtil.e(tag, "total len = " + totallen + " speed = "
						+ oneTempSpeed + " counts =" + counts);
				// The baseline and the interval start (below) move only when bytes were sent, so
				// an idle pass is folded into the next interval's time.
				lastDatalen += curDatalen;
				NetTestLogUtil.e(tag, "last data = " + lastDatalen + " cur speed = "
						+ curDatalen + " time = " + testTime);
				if (isSendSpeedValue) {
					Message msg = handler.obtainMessage();
					msg.what = HttpTask.HTTP_UPLOAD_SPEED;
					// Progress assumes 25 passes; for example, pass 5 gives 5/25*100 = 20.
					int progress = (int) (((float)counts/25)*100);
					msg.arg1 = progress;
					msg.obj = avgSpeedTemp;
					handler.sendMessage(msg);
				}
				// The first sample with data seeds both max and min; later samples widen them.
				if (timesFirstContrastSpeed) {
					timesFirstContrastSpeed = false;
					if(maxSpeed == 0){
						maxSpeed = oneTempSpeed;
					}
					if(minSpeed == 0){
						minSpeed = oneTempSpeed;
					}
				} else {
					maxSpeed = maxSpeed < oneTempSpeed ? oneTempSpeed
							: maxSpeed;
					minSpeed = minSpeed > oneTempSpeed ? oneTempSpeed
							: minSpeed;
				}
				speedonestartTime = endTime;
				// From the fourth pass on, a sample counts as a shake when it is more than half
				// the running average away from it; for example, average 2000 and sample 900 gives
				// a difference of 1100 > 1000.
				if (counts > 3) {
					float speedDiff = Math
							.abs(avgSpeedTemp - oneTempSpeed);
					if (speedDiff > avgSpeedTemp / 2) {
						shakeCount++;
					}
				}
			}
			// counts rises on every pass, even one with no data, so this fires after about 5 s;
			// the loop then keeps running until every worker has ended.
			if(counts >= 25){
				stopTest = true;
				for (UpLoadTask task : tasks) {
					try {
						task.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		sendAction("上传结束...");
		netLogBean.http.httpDataSize = dataSize;
		netLogBean.http.httpTestEndTime = upStopTime = speedoneendTime;
		// Success depends only on whether any bytes were counted.
		if (dataSize > 0) {
			netLogBean.http.httpTest_status = 200;
			isSuccess = true;
		}else{
			netLogBean.http.httpTest_status = 0;
			isSuccess = false;
		}
		float tempAvgSpeed = 0;
		long useTime = 0;
		
		if(!TestSetLayout.useAverageSpeed){
			int objCount = testArray.size();
			
			for(int i=0;i<objCount;i++){
				useTime += testArray.get(i).time;
			}
			
			if(useTime != 0){
				tempAvgSpeed = ((dataSize/ 1024F/ ((float) (useTime) / 1000f))*8);
			}else{
				tempAvgSpeed = 0;
			}
			NetTestLogUtil.e(tag, "avgSpeed ---> Before : "+String.valueOf(tempAvgSpeed));
			// drop the slowest 20% of the samples
			Collections.sort(testArray, new SortTestList());
			// The list is sorted ascending, so removing from the front drops the slowest samples;
			// for example, 12 samples gives (int) 2.4 = 2 removed.
			int removeCount = (int) (testArray.size()*0.2);
			
			for(int i=0;i<removeCount;i++){
				testArray.remove(0);
			}
			
			for (TestObj testObj : testArray) {
				NetTestLogUtil.e(tag, " ******* TempSpeed : "+String.valueOf(testObj.speed));
			}
			
			int tempDataSize = 0;
			useTime = 0;
			int len = testArray.size();
			
			for(int i=0;i<len;i++){
				tempDataSize += testArray.get(i).dataLen;
				useTime += testArray.get(i).time;
			}
			
			netLogBean.http.uploadTime = (float)useTime / 1000;
			netLogBean.http.userFeelingTime = AppState.userFeelingTime; 
			netLogBean.http.resolution_state = AppState.resolutionState;
			
			if(useTime != 0){
				// Speed over the kept samples only, without the 1.1 factor used for the live
				// value.
				tempAvgSpeed = ((tempDataSize/ 1024F/ ((float) (useTime) / 1000f))*8);
			}else{
				tempAvgSpeed = 0;
			}
		}else{
			// Average mode uses wall time from the first connection to the last sample and the
			// last cumulative speed.
			useTime = upStopTime - upStartTime;
			netLogBean.http.uploadTime = (float)useTime / 1000;
			netLogBean.http.userFeelingTime = AppState.userFeelingTime;
			netLogBean.http.resolution_state = AppState.resolutionState;
			tempAvgSpeed = avgSpeedTemp;
		}
		
		// Widens max/min so that they include the final average; a minSpeed of 0 is treated as
		// unset.
		if(tempAvgSpeed > maxSpeed){
			maxSpeed = tempAvgSpeed;
		}
		
		if(tempAvgSpeed < minSpeed || minSpeed == 0){
			minSpeed = tempAvgSpeed;
		}
		
		avgSpeed = tempAvgSpeed;
		
		NetTestLogUtil.e(tag, "avgSpeed ---> After : "+String.valueOf(avgSpeed));
		if (isSendSpeedValue) {
			Message msg = handler.obtainMessage();
			msg.what = HttpTask.HTTP_UPLOAD_SPEED;
			// This final message carries the last interval speed rather than the average, and it
			// sets no progress.
			msg.obj = oneTempSpeed;
			handler.sendMessage(msg);
		}

		item.setUploadTime((float)useTime / 1000);
		item.setUploadDataSize(dataSize);
		item.setAvgSpeed(avgSpeed);
		item.setNetType(netLogBean.netType);
		item.setShakeNumber(shakeCount);
		NetTestDBHelper.getInstance(context, dataType)
				.insertHttpUploadTestInfo(item);

		// \u4fdd\u5b58\u6570\u636e
		AppState.testData = item;
		netLogBean.http.httpMaxSpeed = maxSpeed;
		netLogBean.http.httpMinSpeed = minSpeed;
		netLogBean.http.httpAvgSpeed = avgSpeed;
		netLogBean.http.http_shake = shakeCount;
		netLogBean.testEndTime = System.currentTimeMillis();
		netLogBean.http.test_url = "http://" + serverIp + ":" + port
				+ postURL;
		NetTestUtil.saveLog(context, dataType, netLogBean);
		return isSuccess;
	}
	
	/**
	 * One sample: bytes sent, interval length in ms and the interval speed in kbit/s.
	 */
	class TestObj{
		int dataLen; 
		long time;
		float speed;
		
		public TestObj(int dataLen,long time,float speed) {
			this.dataLen = dataLen;
			this.time = time;
			this.speed = speed;
		}
	}
	
	/**
	 * Orders samples by ascending speed; equal speeds compare as 0.
	 */
	class SortTestList implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			TestObj p1 = (TestObj) lhs;
			TestObj p2 = (TestObj) rhs;
			float i1 = p1.speed;
			float i2 = p2.speed;
			if(i1 < i2){
				return -1;
			}else{
				return i1 > i2 ? 1 : 0;
			}
		}
		
	}

	/**
	 * Posts a status text to the handler as an HTTP_TEST_ACTION message.
	 */
	private void sendAction(String action) {
		Message msg = handler.obtainMessage();
		msg.what = HttpTask.HTTP_TEST_ACTION;
		msg.obj = action;
		handler.sendMessage(msg);
	}

	/**
	 * One upload connection; every exit path, including a failed connect, reaches the outer
	 * finally block that increments completeCounts.
	 */
	class UpLoadTask extends Thread {
		int threadId;

		public UpLoadTask(int threadId) {
			this.threadId = threadId;
		}

		public void run() {
			OutputStream out = null;

			int j = 0;
			Socket socket = new Socket();
			try {
				byte[] buf;
				try {
					if(!upStart){
						netLogBean.http.httpConnect_sTime = netLogBean.http.httpConnect_eTime = System.currentTimeMillis();
					}
					SocketAddress remoteAddr = new InetSocketAddress(serverIp, port);
					// Connect timeout is 10 s; on failure the thread returns, out is still null,
					// so the finally block only increments completeCounts.
					socket.connect(remoteAddr, 10000);
					buf = new byte[bufferLen];
				} catch (Exception e) {
					e.printStackTrace();
					NetTestLogUtil.d(tag, "线程" + threadId + "异常结束 : len " + j);
					return;
				}
				try {
					AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_CONNECT_FAILED;
					final int sendBuf = socket.getSendBufferSize();
					int bufferSize = Math.min(sendBuf, socketSendBufLen);
					NetTestLogUtil.e(tag, "default sendBuf=" + sendBuf
							+ " set buffer = " + bufferSize);
					socket.setKeepAlive(true);

					// closes the socket once the test time has passed
					new Thread() {
						public void run() {
							long startT = System.currentTimeMillis();
							while (true) {
								long endT = System.currentTimeMillis();
								// After 5 s from this point the watcher closes the socket, which
								// makes a pending or later write throw and ends the write loop; it
								// does not check stopTest.
								if (endT - startT > READ_WRITE_TIMEOUT) {
									try {
										socket.close();
									} catch (IOException e) {
										e.printStackTrace();

									}
									return;
								}
								try {
									sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();

					out = socket.getOutputStream();
					
					if(!upStart){
						netLogBean.http.httpConnect_eTime = System.currentTimeMillis();
					}
					netLogBean.http.httpConnect_status = 0;
					netLogBean.http.test_ip = serverIp;
					netLogBean.http.httpConnect_status = 200;
					// 记录开始时间
					synchronized (HttpFileUpload.this) {
						// This is checked again under the lock so that only the first connected
						// worker sets upStartTime.
						if (!upStart) {
							upStartTime = System.currentTimeMillis();
							upStart = true;
							netLogBean.http.httpDown_sTime = System.currentTimeMillis();
						}
					}

					// The header always declares 10485760 bytes; the loop sends at most 4096
					// buffers, which matches the declared length only when bufferLen is 2560.
					String outContent = "POST "
							+ postURL
							+ " HTTP/1.1\r\n"
							+ "User-Agent: Zealot windows Client\r\n"
							+ "Host: "
							+ serverIp
							+ "\r\n"
							+ "Accept: */*\r\n"
							+ "Connection: Keep-Alive\r\n"
							+ "Content-Length: 10485760\r\n"
							+ "Content-Type:application/x-www-form-urlencoded\r\n\r\n";

					out.write(outContent.getBytes("UTF-8"));

					out.flush();
					int count = 4096;

					while (!stopTest && count-- > 0) {
						// interrupted() clears the flag and returns true once start() has
						// interrupted this thread.
						if (Thread.interrupted()) {
							break;
						}
						out.write(buf, 0, bufferLen);
						out.flush();
						AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_SUCCESS;
						// stopTest is checked again after the write, so a stop that arrives during
						// a write closes the socket at once and the last buffer is not added to
						// totallen.
						if (stopTest) {
							out.close();
							out = null;
							socket.close();
							break;
						} else {
							synchronized (HttpFileUpload.this) {
								totallen += bufferLen;
							}
							j += bufferLen;
						}
					}
				} catch (Exception e) {
					NetTestLogUtil.e(tag, "http upload exception = "+e.getMessage());
				}
				NetTestLogUtil.d(tag, "线程" + threadId + "上传完毕  : len " + j);

			} finally {
				// The stream and socket are closed here only if the loop did not already close
				// them and set out to null.
				if (out != null) {
					try {
						out.close();
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				synchronized (HttpFileUpload.this) {
					completeCounts++;
				}
			}
		}
	}
}
