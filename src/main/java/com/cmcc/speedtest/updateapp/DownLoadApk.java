/*
 * Downloads the new APK on a background thread through SetUtil.downLoadApk while a progress dialog
 * is shown. The inner listener forwards each percentage to the caller's Handler as a Message, and
 * on completion closes the dialog and calls SetUtil.installNewVersion. A false result, including
 * one caused by a caught exception, closes the dialog and shows a network toast.
 */
package com.cmcc.speedtest.updateapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.speedtest.ui.view.dialogview.DownLoadProgressDialog;
import com.cmcc.speedtest.util.SetUtil;

public class DownLoadApk extends AsyncTask<Integer, Integer, Boolean> {
	Handler refreshUiHandler;
	AppUpdateInfo appUpdateInfo;
	Context context;
	private DownLoadProgressDialog pdialog;

	public DownLoadApk(Context context, AppUpdateInfo appUpdateInfo,
			Handler refreshUiHandler) {
		super();
		this.context = context;
		this.appUpdateInfo = appUpdateInfo;
		this.refreshUiHandler = refreshUiHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (pdialog == null) {
			pdialog = DownLoadProgressDialog.createDialog(context);
			pdialog.setMessage("下载中...");
			pdialog.setCanceledOnTouchOutside(false);
		}
		pdialog.show();

	}

	@Override
	protected void onCancelled() {
		// The flag is static and shared; nothing in these classes sets it back to false, so it
		// stays true after one cancel.
		UpdateManager.isCancelUpdate = true;
		if (pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// On success the dialog is left open here; downLoadIsfinish is what closes it.
		if (!result && pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
			Toast.makeText(context, "更新失败，请检查网络!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		boolean downStatus = false;
		try {
			downStatus = SetUtil
					.downLoadApk(context, this.appUpdateInfo, appDownLoadStateListener);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}

		return downStatus;
	}
	AppDownLoadStateListener appDownLoadStateListener=new AppDownLoadStateListener() {
		
		@Override
		public void listenAppDownLoadState(int totalSize, int currentSize,
				int currentPer) {
			Message m=new Message();
			// arg1 carries the percentage, and obj carries the current dialog reference, which is
			// null once finish or cancel has cleared it.
			m.arg1=currentPer;
			m.obj=pdialog;
			refreshUiHandler.sendMessage(m);
		}
		
		@Override
		public void listenAppDownLoadErro(int erroCode) {
			
		}
		
		@Override
		public void downLoadIsfinish(Context context) {
			if (pdialog != null) {
				pdialog.dismiss();
				pdialog = null;
			}
			SetUtil.installNewVersion(context);
		}
	};

}
