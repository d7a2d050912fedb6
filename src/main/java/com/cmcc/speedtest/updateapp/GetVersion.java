/*
 * Fetches the latest published version record from the app server on a background thread and hands
 * it to an UpdateListener on the UI thread. onPreExecute shows a checking dialog unless noProgress
 * is set, doInBackground calls fetchLastVersion then waits one second, and onPostExecute closes
 * the dialog before calling updateApp. A network or JSON failure usually yields null, which is
 * passed on so the listener decides how to report it.
 */
package com.cmcc.speedtest.updateapp;

import android.content.Context;
import android.os.AsyncTask;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.ui.view.dialogview.LoadProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetVersion extends AsyncTask<Integer, Integer, AppUpdateInfo> {
	Context context;
	private LoadProgressDialog pdialog;
	UpdateListener isUpdateListener;
	/**
	 * True suppresses the progress dialog; the two-argument constructor leaves it false.
	 */
	boolean noProgress = false;

	public GetVersion(Context context, UpdateListener isUpdateListener) {
		super();
		this.context = context;
		this.isUpdateListener = isUpdateListener;
	}

	public GetVersion(Context context,UpdateListener isUpdateListener,boolean noProgress) {
		super();
		this.isUpdateListener = isUpdateListener;
		this.context = context;
		this.noProgress = noProgress;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!noProgress) {
			if (pdialog == null) {
				pdialog = LoadProgressDialog.createDialog(context);
				pdialog.setMessage("检查更新中...");
				pdialog.setCanceledOnTouchOutside(false);
			}
			pdialog.show();
		}
	}

	@Override
	protected void onPostExecute(AppUpdateInfo result) {

		if (pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
		}
		try {
			if (result != null) {
				// Both branches make the same call; exceptions thrown by the listener are caught
				// and printed so they do not escape onPostExecute.
				this.isUpdateListener.updateApp(context, result);
			} else {
				this.isUpdateListener.updateApp(context, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AppUpdateInfo doInBackground(Integer... params) {
		AppUpdateInfo appUpdateInfo = null;
		try {
			appUpdateInfo = fetchLastVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The sleep runs on every path, including after a failure, so the result arrives no
			// sooner than about one second.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return appUpdateInfo;
	}

	private AppUpdateInfo fetchLastVersion() {

		URL url = null;
		AppUpdateInfo appInfo = null;
		String updateURL = null;
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		String jesonStr = null;
		try {/* 初始化HTTP相关参数 */
			
			updateURL = AppState.app_server_url + "/TestJson/app/PUBLIC-VERSION";
			
			url = new URL(updateURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setReadTimeout(10 * 1000);
			con.setUseCaches(false);
			br = new BufferedReader(new InputStreamReader(
					con.getInputStream()), 1 * 1000);
			// Lines are joined without separators, which suits JSON because raw line breaks there
			// can only be whitespace between tokens.
			while ((jesonStr = br.readLine()) != null) {
				jesonStr = new String(jesonStr.getBytes("utf-8"));
				sb.append(jesonStr);// 把读取的数据全部添加到sb数组 接着下一次读取
			}
			JSONObject jsonResult = new JSONObject(sb.toString());
			appInfo = new AppUpdateInfo();
			// appInfo already exists, so if a key is missing getString throws and the partly
			// filled record is still returned, not null.
			appInfo.AppVersionCode = jsonResult
					.getString(AppUpdateInfo.TAG_APPVERSIONCODE);
			appInfo.AppVersionName = jsonResult
					.getString(AppUpdateInfo.TAG_APPVERSIONNAME);
			appInfo.ApkFileName = jsonResult
					.getString(AppUpdateInfo.TAG_APKFILENAME);
			appInfo.ApkUpdateInformation = jsonResult
					.getString(AppUpdateInfo.TAG_APKUPDATEINFORMATION);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return appInfo;
	}
}
