/*
 * Adds a percentage text to the loading dialog. createDialog sets the download layout, which holds
 * downLoadState, and it must run before setDownLoadState is called.
 */
package com.cmcc.speedtest.ui.view.dialogview;

import android.content.Context;
import android.widget.TextView;

import com.cmcc.speedtest.R;

/**
 * Loading dialog that also shows the download percentage. Build it with createDialog.
 */
public class DownLoadProgressDialog extends LoadProgressDialog {

	public DownLoadProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static DownLoadProgressDialog createDialog(Context context) {
		DownLoadProgressDialog dialog = new DownLoadProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.downloadprogressdialog);
		return dialog;
	}

	/**
	 * Shows the number as given, so 42 becomes 42%; it is not clamped.
	 */
	public void setDownLoadState(int percent) {
		((TextView) findViewById(R.id.downLoadState)).setText(percent + "%");
	}
}
