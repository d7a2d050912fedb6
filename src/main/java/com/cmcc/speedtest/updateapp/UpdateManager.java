/*
 * Drives the update flow: CheckUpdate starts a GetVersion task, updateApp compares the server
 * version code with the local one, and a newer server version opens a dialog whose update button
 * starts DownLoadApk with the stored Handler. showProgress, set by the three-argument CheckUpdate,
 * also decides whether the failure and up-to-date toasts appear.
 */
package com.cmcc.speedtest.updateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.speedtest.R;
import com.cmcc.speedtest.util.SetUtil;

public class UpdateManager  implements UpdateListener{

	/**
	 * Static, so one flag is shared by every instance; DownLoadApk.onCancelled sets it true.
	 */
	public static boolean isCancelUpdate = false;
	Handler refreshUiHandler;
	private boolean showProgress = true;

	public UpdateManager(Handler refreshUiHandler) {
		this.refreshUiHandler = refreshUiHandler;
	}

	/** 检查更新 */
	public void CheckUpdate(Context context,UpdateListener isUpdateListener) {
		// GetVersion shows its dialog here, while showProgress keeps its current value, true
		// unless an earlier call changed it.
		GetVersion getVersion = new GetVersion(context, isUpdateListener);
		getVersion.execute(0);
	}
	
	public void CheckUpdate(Context context,UpdateListener isUpdateListener,boolean showProgress) {
		this.showProgress = showProgress;
		// Inverted because GetVersion takes a noProgress flag.
		GetVersion getVersion = new GetVersion(context, isUpdateListener,!showProgress);
		getVersion.execute(0);
	}
	
	/**
	 * 当判断是否需要更新后触发
	 */
	@Override
	public void updateApp(Context context,AppUpdateInfo appUpdateInfo) {
		if(appUpdateInfo == null){
			if(this.showProgress){
				Toast.makeText(context, "更新失败，请检查网络!", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		try {
			String[] curverson = SetUtil.getLocalVersion(context);
			// Both codes must parse as integers; a non-numeric value is caught below and ends
			// silently. Example: server "12" against local "11" opens the dialog, "11" against
			// "11" only toasts.
			int netVersion = Integer.parseInt(appUpdateInfo.AppVersionCode);
			int localVersion = Integer.parseInt(curverson[0]);
			if (netVersion > localVersion) {
				this.openIsUpdateVerionNoService(context, appUpdateInfo);
			} else {
				if (this.showProgress) {
					Toast.makeText(context, "已经是最新版本!", Toast.LENGTH_SHORT)
							.show();
				}
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void openIsUpdateVerionNoService(final Context context,
			final AppUpdateInfo result) {

		View dialogContentView = View.inflate(context, R.layout.vesion_info,
				null);
		TextView showVersionInfo = (TextView) dialogContentView
				.findViewById(R.id.showVersionInfo);
		String versionInfo = context.getString(R.string.isUpdateVersion)
				+ "\n\n最新版本" + result.AppVersionName + "信息：\n"
				+ result.ApkUpdateInformation;
		showVersionInfo.setText(versionInfo);

		AlertDialog.Builder buildDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.tishi))
				.setView(dialogContentView);
		// The positive button carries the cancel label and only dismisses; the neutral button
		// starts the download.
		buildDialog.setPositiveButton(context.getString(R.string.cancelUpdate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setNeutralButton(context.getString(R.string.updateVersion),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								DownLoadApk downLoadApk = new DownLoadApk(
										context, result, refreshUiHandler);
								downLoadApk.execute(0);
								dialog.dismiss();
							}
						}).create();
		buildDialog.show();
	}
}
