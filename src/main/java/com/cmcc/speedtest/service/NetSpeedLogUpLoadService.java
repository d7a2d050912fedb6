/*
 * Uploads all log files on a worker thread as soon as the service is created, under a partial wake
 * lock. When done it broadcasts whether every file succeeded, releases the lock and stops itself.
 * Because onDestroy may also release the lock, both release sites synchronize on the service
 * instance.
 */
package com.cmcc.speedtest.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.datautil.FileUtil;

public class NetSpeedLogUpLoadService extends Service {
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			NetTestLogUtil.d("NetSpeedLogUpLoadService",
					"NetSpeedLogUpLoadService" + " startUploadLog");
			// The upload starts from onCreate, so it runs once per service instance, and further
			// start requests while it runs start no second upload.
			startUpLoadFile(this);
		} catch (Exception e) {
			if (e != null) {
				NetTestLogUtil.d("NetSpeedLogUpLoadService",
						"NetSpeedLogUpLoadService" + " startException"
								+ e.getMessage());
			}
		}
	}

	private void startUpLoadFile(final Context context) {

		try {
			// The lock is null on first call, so powerManager is set before newWakeLock uses it.
			if (wakeLock == null) {
				powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			}
			wakeLock = powerManager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"NetTestService Lock");
			wakeLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread thread = new Thread() {

			@Override
			public void run() {

				// Stays false unless upLoadAllLogFile returns true without throwing.
				boolean allFileIsSuccess = false;
				try {
					allFileIsSuccess = FileUtil
							.upLoadAllLogFile(NetSpeedLogUpLoadService.this);
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				} finally {
					// The broadcast is sent before the lock is released and the service stops,
					// even after an exception.
					sendFileUpLoadBroad(allFileIsSuccess);
					synchronized (NetSpeedLogUpLoadService.this) {
						if (wakeLock != null) {
							wakeLock.release();
							wakeLock = null;
						}
					}
					NetSpeedLogUpLoadService.this.stopSelf();
				}

			}
		};
		thread.start();
	}

	private void sendFileUpLoadBroad(boolean AllFileSuccess) {
		try {
			Intent intent = new Intent(
					"com.cmcc.cmcctest.netTestService.netWorkTestDataUpLoad");
			// Receivers read the outcome from the allDataSuccess extra.
			intent.putExtra("allDataSuccess", AllFileSuccess);
			sendBroadcast(intent);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The worker also releases the lock. Both paths null the field after release under
			// the same lock, so whichever runs second skips it.
			synchronized (this) {
				if (wakeLock != null) {
					wakeLock.release();
					wakeLock = null;
				}
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
