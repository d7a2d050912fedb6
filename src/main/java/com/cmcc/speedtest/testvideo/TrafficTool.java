/*
 * Measures the bytes received by the whole device through TrafficStats while a video downloads,
 * and writes speed figures into a VideoBean. startStatistics launches one worker thread. That
 * thread polls every 50 ms until the byte total first changes, which marks the download start. It
 * then samples every 300 ms, computing each interval's speed in kilobits per second, keeping the
 * maximum and minimum, and counting large swings. Each speed is sent to the caller's Handler as
 * message 1. setStopStatistics(true) ends the loops. The thread then writes the totals, sends
 * message 0 and sets sendMessageAlready, so a later setStopStatistics sends message 0 again.
 */
package com.cmcc.speedtest.testvideo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.cmcc.speedtest.util.NetTestLogUtil;

public class TrafficTool {

	private volatile boolean stopStatistics = true;
	private volatile boolean sendMessageAlready = false;
	/** 开始的字节数 */
	private long oldDataReceive = 0;
	/** 当前时间的字节数 */
	private long currentTimeReceiveData;

	/**
	 * Returns -1 when the named package is not installed.
	 */
	public static int getUid(Context context) {
		int uid = -1;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.cmcc.testvideo",  
			            PackageManager.GET_ACTIVITIES);
			NetTestLogUtil.d("getUid", "uid: "+info.uid);
			uid = info.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return uid;		
	}

	
	public void startStatistics(final Handler handler, final VideoBean bean) {
		if (stopStatistics) {
			stopStatistics = false;
			sendMessageAlready = false;
			// Baseline for all totals. Later figures are differences from this value, so traffic
			// from other apps is counted too.
			currentTimeReceiveData = oldDataReceive = TrafficStats.getTotalRxBytes();
			NetTestLogUtil.d("oldDataReceive", "Bytes: " + oldDataReceive);

			new Thread() {
				@Override
				public void run() {
					long dataReceive = 0;
					long receive;
					// 本次间隔内的数据
					long oneSpeedSize = 0;
					// 开始时间
					long speedOnestartTime = 0, speedoneendTime = 0;
					long oneSpeedTime = 0;
					double oneTempSpeed;
					double maxSpeed = 0, minSpeed = 0;
					boolean timesFirstContrastSpeed = true;
					int count = 0;
					int shake = 0;

					// 第一次读取时间
					speedOnestartTime = System.currentTimeMillis();
					// 开始时间，下载的总消耗时间
					bean.setVideoDownStartTime(System.currentTimeMillis());
					// Waits for the first change in the total and restamps the start time then, so
					// idle time before data arrives is left out of the average.
					while (!stopStatistics) {
						try {
							Thread.currentThread().sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						speedOnestartTime = System.currentTimeMillis();
						dataReceive = currentTimeReceiveData = TrafficStats
								.getTotalRxBytes();
						if (dataReceive != oldDataReceive) {
							bean.setVideoDownStartTime(System
									.currentTimeMillis());
							break;
						}
					}
					// A stop during the wait phase leaves dataReceive as the latest total.
					if (stopStatistics) {
						dataReceive = TrafficStats
								.getTotalRxBytes();
					}
					while (!stopStatistics) {
						try {
							Thread.currentThread().sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						receive = currentTimeReceiveData = TrafficStats
								.getTotalRxBytes();
						speedoneendTime = System.currentTimeMillis();
						oneSpeedTime = speedoneendTime - speedOnestartTime;

						oneSpeedSize = receive - dataReceive;
						// 间隔内的数据除以时间 得到速度
						if (oneSpeedSize != 0 && oneSpeedTime != 0) {
							dataReceive = receive;
							count++;
							// For example, 38400 bytes over 300 ms gives 37.5 KB / 0.3 s × 8 =
							// 1000 kbit/s.
							oneTempSpeed = (oneSpeedSize / 1024.0)
									/ (oneSpeedTime / 1000.0) * 8;
							// 第一次把速度值赋给最大速度和最小速度，是为了便于与下一次速度作对比
							if (timesFirstContrastSpeed) {
								timesFirstContrastSpeed = false;
								// Seeds both extremes from the first nonzero sample, so a minimum
								// of 0 only remains if no sample is ever taken.
								if (maxSpeed == 0) {
									maxSpeed = oneTempSpeed;
								}
								if (minSpeed == 0) {
									minSpeed = oneTempSpeed;
								}
							} else {
								// 实时速度与最大速度做比较，最终得出最大速度
								if (maxSpeed < oneTempSpeed) {
									maxSpeed = oneTempSpeed;
								}
								// 实时速度与最小速度做比较最终得出最小速度
								if (minSpeed > oneTempSpeed) {
									minSpeed = oneTempSpeed;
								}
							}
							speedOnestartTime = speedoneendTime;
							// Swing counting starts from the fourth sample. Earlier averages cover
							// too little time to compare against.
							if (count > 3) {
								double avgSpeed = ((dataReceive - oldDataReceive)/ 1024.0f)
										/ ((System.currentTimeMillis() - bean.getVideoDownStartTime())/ 1000.0f)* 8.0f;
								double speedShake = Math.abs(avgSpeed
										- oneTempSpeed);
								// For example, an average of 800 and a sample of 300 differ by
								// 500, which exceeds 400, so shake increases by one.
								if ( speedShake > avgSpeed / 2.0) {
									shake++;
								}

							}

							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = oneTempSpeed;
							handler.sendMessage(msg);
						}
					}
					NetTestLogUtil.d("dataReceive", "Bytes: " + dataReceive);
					bean.setVideoDownEndTime(System.currentTimeMillis());
					bean.setVideoDownTime((bean.getVideoDownEndTime()-bean.getVideoDownStartTime())/1000.0f);
					// A total that has not grown, or that fell below the baseline, is recorded as
					// 0 bytes.
					if (dataReceive > oldDataReceive) {
						bean.setVideoDownDataSize(dataReceive - oldDataReceive);
					} else {
						bean.setVideoDownDataSize(0);
					}
					// The average is left unset when the measured time is zero, which avoids
					// dividing by zero.
					if (bean.getVideoDownTime() > 0) {
						bean.setVideoAvgSpeed((bean.getVideoDownDataSize()/1024.0f)/ bean.getVideoDownTime() * 8.0f);
					}
					bean.setVideoMaxSpeed((float)maxSpeed);
					bean.setVideoMinSpeed((float)minSpeed);
					bean.setShake(shake);
					// Message 0 tells the handler that the bean is complete.
					handler.sendEmptyMessage(0);
					sendMessageAlready = true;

				}
			}.start();
		}
	}

	public boolean isStopStatistics() {
		return stopStatistics;
	}

	public void setStopStatistics(Handler handler, boolean stopStatistics) {
		this.stopStatistics = stopStatistics;
		// After the worker has finished, a stop request gets message 0 at once, because the worker
		// will not send it again.
		if (sendMessageAlready) {
			handler.sendEmptyMessage(0);
		}
	}

	
	public long getCurrentTimeReceiveData() {
		// Bytes received since startStatistics, as last sampled by the worker.
		return currentTimeReceiveData - oldDataReceive;
	}

}
