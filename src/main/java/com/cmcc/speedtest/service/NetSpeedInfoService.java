/*
 * Started service that downloads test data files for one data type and range on a background
 * thread, holding a partial wake lock from creation until the download finishes or the service is
 * destroyed. onStartCommand reads the range extra and takes the data type from NetTestApp. The
 * worker picks the file list by type: range 7 downloads within the time window from the app's
 * timePicker, and type 100 downloads four lists in sequence. It then broadcasts the outcome and
 * stops the service.
 */
package com.cmcc.speedtest.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.constant.ConnectNetConstant;
import com.cmcc.speedtest.constant.FtpConstant;
import com.cmcc.speedtest.constant.HttpConstant;
import com.cmcc.speedtest.constant.PingConstant;
import com.cmcc.speedtest.constant.VideoConstant;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;

public class NetSpeedInfoService extends Service {
	/**
	 * Intent extra holding the range; 2 is used when it is absent.
	 */
	public static final String KEY_RANGE = "key_range";
	private NetTestApp app;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private String tag = "service";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// On first creation wakeLock is null, so the PowerManager is always fetched before use
			// here.
			if (wakeLock == null) {
				powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			}
			// A partial lock keeps the CPU running with the screen off; it has no timeout, so it
			// stays held until the worker's finally block or onDestroy releases it.
			wakeLock = powerManager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"NetTestService Lock");
			wakeLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Kept for the worker, which reads the timePicker dates when range is 7.
			app = NetTestApp.getApp();
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
				// If intent is null, the exception is caught and no download starts;
				// START_NOT_STICKY keeps the system from recreating the service after it is
				// killed.
				int range = intent.getIntExtra(KEY_RANGE, 2);
				// The data type is read from the static NetTestApp.dataType at the moment of this
				// start command, and each start command launches its own worker thread.
				startDownFile(this,range,NetTestApp.dataType);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return START_NOT_STICKY;
	}

	private void startDownFile(final Context context, final int range,
			final int dataType) {
		MyCommonUtil.showMessage(this, R.string.start_load_data);
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean bSucess = false;
				try {
					// One empty file name is the fallback when dataType matches no case below,
					// including 100, which uses its own four lists.
					String[] files = new String[] { "" };
					switch (dataType) {
					case 11:
						files = HttpConstant.ALL_Files;
						break;
					case 12:
						files = FtpConstant.ALL_Files;
						break;
					case 14:
						files = PingConstant.ALL_Files;
						break;
					case 15:
						files = VideoConstant.ALL_Files;
						break;
					case 16:
						files = ConnectNetConstant.ALL_Files;
						break;
						
					}

					 //日期相关添加
					 if(range == 7){
						 // Both dates are taken as epoch milliseconds for the request body.
						 long startTime = app.timePicker.startDate_Date.getTime();
							long endTime = app.timePicker.endDate_Date.getTime();
							bSucess = NetSpeedInfoServiceUtil.beginDownCountryNetWorkFile(
									NetSpeedInfoService.this, files, range,startTime,endTime);
					 }else if(dataType == 100){
						 NetTestLogUtil.d(tag, "begin download data  range = " +range);
						   boolean b1= false, b2 = false, b3 = false, b4 = false;
						     b1 =  NetSpeedInfoServiceUtil.beginDownCountryNetWorkFile(
									NetSpeedInfoService.this, FtpConstant.ALL_Files, range);
							b2 =  NetSpeedInfoServiceUtil.beginDownCountryNetWorkFile(
									NetSpeedInfoService.this, HttpConstant.ALL_Files, range);
							b3 =  NetSpeedInfoServiceUtil.beginDownCountryNetWorkFile(
									NetSpeedInfoService.this, PingConstant.ALL_Files, range);
							b4 =  NetSpeedInfoServiceUtil.beginDownCountryNetWorkFile(
									NetSpeedInfoService.this, VideoConstant.ALL_Files, range);
						     // The result is true if any one list succeeded; for example, b1=false
						     // and b2=true gives true. All four run even after a failure.
						     bSucess |= b1 |b2|b3|b4;
						     NetTestLogUtil.d(tag, " download data  end result = " +bSucess); 
					 }  else { 
						bSucess = NetSpeedInfoServiceUtil.beginDownCountryNetWorkFile(
								NetSpeedInfoService.this, files, range);
												
					  } 
					
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				} finally {
					// The broadcast is sent even after an exception, with false if bSucess was
					// never set.
					sendFileDownBroad(bSucess, dataType);
					if (wakeLock != null) {
						wakeLock.release();
						// Nulling the field lets onDestroy skip a second release.
						wakeLock = null;
					}
					// stopSelf leads to onDestroy.
					NetSpeedInfoService.this.stopSelf();
				}
			}
		};
		thread.start();
	}

	/**
	 * 发送数据下载结果广播
	 * 
	 * @param AllFileSuccess
	 *            是否全部下载成功
	 * @param dateType
	 *            数据类型
	 */
	private void sendFileDownBroad(boolean AllFileSuccess, int dateType) {
		try {
			NetTestLogUtil.d("sendFileDownBroad",AllFileSuccess+"");
			// Receivers read the outcome from the allDataSuccess and downAllDataType extras.
			Intent intent = new Intent("com.cmcc.cmcctest.netWorkTestDataDown");
			intent.putExtra("allDataSuccess", AllFileSuccess);
			intent.putExtra("downAllDataType", dateType);
			sendBroadcast(intent);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		NetTestLogUtil.i("NetSpeedInfoService", "NetSpeedInfoService"+"=>ondestroy");
		try {
			// This releases the lock only if the worker has not already done so, for example when
			// the service is destroyed before the download ends.
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

}
