/*
 * Runs a timed HTTP download throughput test with several threads and records the result. start()
 * applies the size, time and thread settings from TestSetLayout, then starts DownLoadTask threads.
 * Each thread streams the whole URL and adds its byte counts to the shared totallen while holding
 * the outer instance's lock. After the first thread starts reading, start() samples totallen every
 * COUNT_PERIOD ms to get kbit/s speeds, sends them to the handler, and tracks min, max and jitter
 * counts. It stops when the time or size limit is reached or every thread has ended. Then it works
 * out the average speed, optionally dropping the first 20% of samples, writes a result item to the
 * database and AppState, and saves the filled NetTestLogBean.
 */
package com.cmcc.speedtest.task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.AppLogBean;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpDownload;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.ui.view.TestSetLayout;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * http下载类
 */
public class HttpFileDownload {

	private Handler handler;
	private String url = "";

	/**
	 * Set by start or stopTask and read by the download threads, which check it after each buffer
	 * they read.
	 */
	private volatile boolean stopTest = false;
	private Context context;
	private int testId = -1;
	private boolean isSendSpeedValue = false;
	private int dataType = -1;
	private String tag = "httpDownload";
	private long testTime = 1000 * 10;
	private int lastDatalen = 0;
	/**
	 * Bytes read by all threads. It is written under the outer instance's lock and read without it
	 * by the sampling loop, with volatile making the latest value visible.
	 */
	private volatile int totallen = 0;
	private int threadNumber = 3;
	private int bufferLen = 1024 * 256;
	/**
	 * Incremented once by each thread in its finally block, so the sampling loop ends when it
	 * reaches threadNumber.
	 */
	private volatile int completeCounts;

	private float maxSpeed;
	private float minSpeed;
	private long downStartTime;
	/**
	 * Set once, under the lock, by the first thread that gets a stream; it ends the waiting loop
	 * in start.
	 */
	private volatile boolean downStart = false;
	private int maxDataLen = 1024 * 1024 * 10;
	private float oneTempSpeed;
	private NetTestLogBean netLogBean;
	
	
	private String serverIp;
	
	/**
	 * Width of the byte range computed for each thread; the ranges appear in the log line only,
	 * since the request sends no range.
	 */
	private static final int DATA_LEN = 1024*500;
	
	/**
	 * Sampling period in ms; testTime / COUNT_PERIOD is the planned number of samples, for example
	 * 10000 / 100 = 100.
	 */
	private static final int COUNT_PERIOD = 100;
	
	class TestObj{
		int dataLen;
		long time;
		float speed;
		
		public TestObj(int dataLen, long time, float speed){
			this.dataLen = dataLen;
			this.time = time;
			this.speed = speed;
		}
	}
	
	/**
	 * Orders samples by speed in ascending order, so that trimming from the front removes the
	 * slowest.
	 */
	class SortTestList implements Comparator{

		@Override
		public int compare(Object arg0, Object arg1) {
			TestObj jk1 = (TestObj) arg0;
			TestObj jk2 = (TestObj) arg1;
			float sp1 = jk1.speed;
			float sp2 = jk2.speed;
			if (sp1 < sp2){
				return -1;
			}else if(sp1 > sp2){
				return 1;
			}else{
				return 0;
			}
		}
		
	}

	/**
	 * 
	 * @param logBean 测试日志对象
	 * @param testId 主测试Id
	 * @param isSendSpeedValue 是否发送速度刷新界面标识
	 * @param dataType 向数据库保存数据的类型
	 * @param url 下载的url地址
	 * @param threadNumber 线程数
	 * @param bufferLen 缓存长度
	 * @param testTime 测试的时长（特别注意：“是多线程情况下的时间”）
	 * @param context 上下文对象
	 * @param handler 界面消息处理对象
	 */
	public HttpFileDownload(NetTestLogBean logBean,int testId, boolean isSendSpeedValue,
			int dataType, String url, int threadNumber, int bufferLen,
			long testTime, Context context, Handler handler) {
		this.netLogBean = logBean;
		this.testId = testId;
		this.isSendSpeedValue = isSendSpeedValue;
		this.dataType = dataType;
		this.url = url;
		this.threadNumber = threadNumber;
		this.testTime = testTime;
		this.context = context;
		this.handler = handler;
		// Only the host part of the URL is stored as the server address of the result item.
		serverIp = Uri.parse(url).getHost();
	}

	/**
	 * @Title sendAction
	 * @Description 发送阶段状态信息
	 * @param msg 状态信息
	 */
	private void sendAction(String msg) {
		// The handler given to the constructor must be non-null, because every status message goes
		// through it.
		Message m = handler.obtainMessage();
		m.what = HttpTask.HTTP_TEST_ACTION;
		m.obj = msg;
		handler.sendMessage(m);
	}
	
	
	/**
	 * @Title stopTask
	 * @Description 停止下载
	 */
	public void stopTask() {
		// Only raises the flag: each thread disconnects after its next read, and start() ends at
		// its next stop check.
		stopTest = true;
	}

	/**
	 * @Title: start
	 * @Description: 开始下载测试
	 * @return 是否下载到数据
	 */
	public boolean start() {
		
		// These override the constructor's threadNumber and testTime; testSize is in MiB and
		// testTime in seconds, so 10 gives 10485760 bytes or 10000 ms.
		maxDataLen = TestSetLayout.testSize * 1024 * 1024;
		testTime = TestSetLayout.testTime * 1000;
		threadNumber = TestSetLayout.threadNumber;
		
		
		sendAction("下载开始...");

		boolean memStart = true;

		AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_OTHER_ERROR;

		int shakeNums = 0;

		int dataSize = 0;
		long startT, endT;
		maxSpeed = 0;
		minSpeed = 0;


		float avg = 0;

		float curDatalen = 0;
		TestResultItem_HttpDownload testItem = new TestResultItem_HttpDownload();
		testItem.setTestId(testId);
		testItem.setServerAddress(serverIp);

		netLogBean.testStartTime = System.currentTimeMillis();
		netLogBean.http.dns_config = NetTestUtil.getDnsConfig();
		// Placeholders that the threads overwrite while downStart is still false.
		netLogBean.http.httpConnect_sTime = netLogBean.http.httpConnect_eTime = System.currentTimeMillis();
		netLogBean.http.httpTestEndTime = System.currentTimeMillis();

		totallen = 0;


		ArrayList<DownLoadTask> threadList = new ArrayList<DownLoadTask>();

		for (int i = 0; i < threadNumber; i++) {
			NetTestLogUtil.d(tag, "start download...");
			// Consecutive ranges of DATA_LEN bytes, so thread 1 gets 512000 to 1024000.
			DownLoadTask plt = new DownLoadTask(i, url, i * DATA_LEN, (i + 1)
					* DATA_LEN);
			threadList.add(plt);
			plt.start();
			
			// Spaces out the thread starts by 50 ms each.
			SystemClock.sleep(50);
		}
		
		int testCounts = 0;
		boolean isFirst = true;
		ArrayList<TestObj> testList = new ArrayList<HttpFileDownload.TestObj>();
		// Spins without sleeping until a thread is reading or all threads have ended. If testTime
		// passes first, measured from the connect start time the threads keep updating, the
		// threads are interrupted and the test is stopped.
		while (!downStart && completeCounts != threadNumber) {
			if (System.currentTimeMillis() - netLogBean.http.httpConnect_sTime >= testTime) {
				for (DownLoadTask plt : threadList) {
					try {
						plt.interrupt();// 多线程下载测试时，终止线程下载。
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				stopTest = true;
				break;
			}
		}

		// Throughput timing begins only once data is flowing, so connection setup is not counted
		// in the speed.
		downStartTime = System.currentTimeMillis();
		startT = downStartTime;
		for (;;) {

			if (completeCounts >= threadNumber) {
				break;
			}

			SystemClock.sleep(COUNT_PERIOD);

			endT = System.currentTimeMillis();
			// startT moves only in periods that had data, so a period without data makes the next
			// sample's time longer: 100 ms with no data followed by 100 ms with data gives 200 ms.
			long avgResTime = endT - startT;// 时间单位：毫秒
			testCounts++;

			// Bytes counted in this period. dataSize sums these, so it ends equal to the total
			// bytes counted.
			curDatalen = totallen - lastDatalen;
			if (curDatalen > 0) {
				if(TestSetLayout.useAverageSpeed){
					// Average mode uses all bytes so far over nominal elapsed periods, then adds
					// 10%: 1,280,000 bytes after 10 periods gives 10000 kbit/s, reported as 11000.
					oneTempSpeed = (float)totallen * 1000f * 8f /
							(((float)testCounts*(float)COUNT_PERIOD*1024f));
					oneTempSpeed += (oneTempSpeed*0.1);
					dataSize += curDatalen;
					lastDatalen = totallen;
				}else{
					// Per-period mode: 25600 bytes in 100 ms is 25 KiB / 0.1 s * 8 = 2000 kbit/s;
					// each such sample is kept for the final average.
					oneTempSpeed =  curDatalen
							/ 1024 / ((float) avgResTime / 1000) * 8;
					TestObj obj = new TestObj((int)curDatalen, avgResTime, oneTempSpeed);
					testList.add(obj);
					lastDatalen = totallen;
					dataSize += curDatalen;
				}
				
				NetTestLogUtil.e(tag, "total len = " + totallen + " speed = "
						+ oneTempSpeed+" counts ="+testCounts);
				if (isSendSpeedValue) {
					Message msg = handler.obtainMessage();
					msg.what = HttpTask.HTTP_DOWNLOAD_SPEED;
					// Progress is the share of planned samples taken: sample 25 of 100 gives 25.
					// testTime / COUNT_PERIOD is long division.
					msg.arg1 =(int) ((float)testCounts/(testTime/COUNT_PERIOD)*100);
					msg.obj = oneTempSpeed;
					handler.sendMessage(msg);
				}

				if (isFirst) {
					isFirst = false;
					// The first sample that has data seeds both max and min.
					if (maxSpeed == 0) {
						maxSpeed = oneTempSpeed;
					}

					if (minSpeed == 0) {
						minSpeed = oneTempSpeed;
					}

				} else {
					maxSpeed = (maxSpeed < oneTempSpeed
							? oneTempSpeed : maxSpeed);
					minSpeed = (minSpeed > oneTempSpeed
							? oneTempSpeed : minSpeed);
				}
				// 无数据的周期计入下一次测速时长
				startT = endT;

				// 统计抖动次数
				if (testCounts > 3) {
					// Counts a shake when a sample differs from avg by more than half of avg, only
					// after the third period; avg is in kbit/s like the sample.
					avg = (float)dataSize / 1024 / ((System.currentTimeMillis() - downStartTime) / 1000f) * 8;
					// Example: avg 1000 and a sample of 400 differ by 600 > 500, which counts as
					// one shake.
					float x = Math.abs(avg - oneTempSpeed);
					if (x > avg / 2) {
						shakeNums++;
					}
				}
			}

			// Stops on the planned number of samples or the size limit, even if threads are still
			// reading.
			if (testCounts >= testTime / COUNT_PERIOD
					|| totallen >= maxDataLen) {
				stopTest = true;
				for (DownLoadTask plt : threadList) {
					try {
						plt.interrupt();// 多线程下载测试时，终止线程下载。
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

		sendAction("下载结束...");

		long downTime = System.currentTimeMillis() - downStartTime;

		netLogBean.http.httpDataSize = dataSize;

		netLogBean.http.httpTestEndTime = System.currentTimeMillis();// http下载测试结束时间

		// With no bytes counted, the status is 0 and start() returns false.
		if (dataSize > 0) {
			netLogBean.http.httpTest_status = 200;
		} else {
			netLogBean.http.httpTest_status = 0;
			memStart = false;
			
		}
		
		if(TestSetLayout.isSub20){
			//先排序，再去掉前20%
			if(!TestSetLayout.useAverageSpeed){
				if(TestSetLayout.isSubLow){
					Collections.sort(testList, new SortTestList());
				}
				int tSize = testList.size();
				// The count to drop is truncated: 47 samples drop 9. Without isSubLow the earliest
				// samples are dropped rather than the slowest.
				int removeSize = (int) ((float)tSize*0.2);
				for(int i=0;i<removeSize;i++){
					testList.remove(0);
				}
			}
		}
		
		for(TestObj jj: testList){
			NetTestLogUtil.e(tag, " ******* TempSpeed : "+String.valueOf(jj.speed));
		}
		
		// Defaults to the wall time since the first data, which is used when there are no samples
		// left or in average mode.
		long lastTime = downTime;
		if(!TestSetLayout.useAverageSpeed){
			int tempDataLen =0;
			long tempTime = 0;
			int testListSize = testList.size();
			for(int i=0;i<testListSize;i++){
				tempDataLen += testList.get(i).dataLen;
				tempTime += testList.get(i).time;
			}
			// The sample times cover every data-bearing stretch, so this is the download time
			// minus any dropped samples.
			if(tempTime>0){
				lastTime = tempTime;
			}
			netLogBean.http.downloadTime = (float) lastTime / 1000;// http下载时长
			netLogBean.http.userFeelingTime = AppState.userFeelingTime;
			netLogBean.http.resolution_state = AppState.resolutionState;
			if(tempTime != 0){
				// Example: 5,120,000 bytes over 4000 ms gives 5000 KiB / 4 s * 8 = 10000 kbit/s.
				avg = (tempDataLen/1024f)/((float)tempTime/1000)*8;
			}else{
				avg = 0;
			}
		}else{
			netLogBean.http.downloadTime = (float) lastTime / 1000;// http下载时长
			netLogBean.http.userFeelingTime = AppState.userFeelingTime;
			netLogBean.http.resolution_state = AppState.resolutionState;
			// In average mode the final speed is the last sample, which already includes the 10%
			// addition.
			avg = oneTempSpeed;
		}
		
		if(avg>maxSpeed){
			maxSpeed = avg;
		}
		// A minSpeed of 0 means no sample set it, so the average becomes the minimum.
		if((avg<minSpeed) || minSpeed == 0){
			minSpeed = avg;
		}
		
		NetTestLogUtil.e(tag, "avgSpeed ---> After : "+String.valueOf(avg) +"  dataSize : "+dataSize);
		
		if(isSendSpeedValue){
			Message msg = handler.obtainMessage();
			msg.what = HttpTask.HTTP_DOWNLOAD_SPEED;
			// The final update carries the last sample speed and no progress value in arg1.
			msg.obj = oneTempSpeed;
			handler.sendMessage(msg);
		}
		
		
		testItem.setDownTime((float) lastTime / 1000);// 下载时长
		testItem.setDownDataSize(dataSize);
		testItem.setAvgSpeed(avg);
		testItem.setNetType(netLogBean.netType);
		testItem.setShakeNumber(shakeNums);// 抖动次数

		NetTestDBHelper netHelper = NetTestDBHelper.getInstance(context,
				dataType);
		// The result row goes into the database chosen by dataType.
		netHelper.insertHttpDownloadTestInfo(testItem);
		
		// Publishes the result item through shared app state.
		AppState.testData = testItem;

		netLogBean.http.httpMaxSpeed = maxSpeed;// http下载最大速率
		netLogBean.http.httpMinSpeed = minSpeed;// http下载最小速率
		netLogBean.http.httpAvgSpeed = avg;// http下载均值速率
		netLogBean.http.http_shake = shakeNums;// 抖动

		netLogBean.testEndTime = System.currentTimeMillis();
		netLogBean.http.test_url = url;
		NetTestUtil.saveLog(context, dataType, netLogBean);

		
		return memStart;
	}

	/**
	 * One download thread. It reads the whole response in bufferLen chunks, adds to the shared
	 * counters, and always increments completeCounts when it ends.
	 */
	class DownLoadTask extends Thread {
		int threadId;
		String path;
		int startposition;
		int endposition;

		public DownLoadTask(int id, String path, int startposition,
				int endposition) {
			this.threadId = id;
			this.path = path;
			this.startposition = startposition;
			this.endposition = endposition;
		}

		public void run() {
			HttpURLConnection conn = null;
			BufferedInputStream bis = null;
			InputStream  in = null;
			boolean isGetHost = false;
			try {
				URL url = new URL(path);

				// Connect timestamps are written only before any thread is reading, and any thread
				// may overwrite them.
				if (!downStart) {
					netLogBean.http.httpConnect_sTime = netLogBean.http.httpConnect_eTime = System.currentTimeMillis();// http下载连接开始时间
				}
				try {
					conn = (HttpURLConnection) url.openConnection();
					
					NetTestLogUtil.d(tag, "线程" + threadId + "正在下载" + " 开始位置 : "
							+ startposition + "结束位置 " + endposition);
					
					// 设置URLConnection的参数和普通的请求属性
					conn.setUseCaches(false);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					bis = new BufferedInputStream(conn.getInputStream(),
							bufferLen);

				} catch (Exception e) {
					
				}

				if (!downStart) {
					netLogBean.http.httpConnect_eTime = System
							.currentTimeMillis();
				}
				
				// A lookup failure marks the result as a connect failure, but the download still
				// goes on.
				if(!isGetHost){
					try{
						InetAddress iAddress = InetAddress.getByName(url.getHost());
						netLogBean.http.test_ip = iAddress.getHostAddress();
					}catch (Exception e2) {
						AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_CONNECT_FAILED;
						NetTestLogUtil.e("getHostAddress", e2.toString());
					}
				}

				if (conn.getResponseCode() == 200) {
					netLogBean.http.httpConnect_status = 200;
				}

				byte[] buffer = new byte[bufferLen];
				int read = 0;
				// The lock lets only the first thread switch downStart and stamp the download
				// start time.
				synchronized (HttpFileDownload.this) {
					if(!downStart){
						downStart = true;
						netLogBean.http.httpDown_sTime = System.currentTimeMillis();
					}
				}
				while ((read = bis.read(buffer)) != -1) {
					AppLogBean.APP_RES_TYPE_CURRENT = AppLogBean.APP_RES_TYPE_SUCCESS;
					// After stopTest is set, the bytes of the current read are not counted and the
					// thread disconnects.
					if (!stopTest) {
						synchronized (HttpFileDownload.this) {
							totallen += read;
							readlength += read;
						}
					} else {
						if (in != null) {
							in.close();
						}
						in = null;
						conn.disconnect();
						break;
					}

				}
				NetTestLogUtil
						.d(tag, "线程" + threadId + "下载完毕  : len " + readlength);
			} catch (Exception e) {
				e.printStackTrace();
				NetTestLogUtil.d(tag, "线程" + threadId + "异常结束 : len "
						+ readlength);
			} finally {
				// Incremented under the lock in finally, so a thread ending on any path, including
				// by exception, is counted.
				synchronized (HttpFileDownload.this) {
					completeCounts++;
				}
				if (in != null) {
					try {
						in.close();
						conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Bytes counted by this thread, used only in its log lines.
		 */
		int readlength = 0;
	}

}
