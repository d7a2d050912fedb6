/*
 * Builds a themed dialog from the customprogressdialog layout. The loading image and message views
 * are looked up by id on each use, so setMessage and the animation work only after createDialog
 * has set that layout.
 */
package com.cmcc.speedtest.ui.view.dialogview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.speedtest.R;

/**
 * Loading dialog with a turning image and a message. Build it with createDialog.
 */
public class LoadProgressDialog extends Dialog {

	public LoadProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadProgressDialog createDialog(Context context) {
		LoadProgressDialog dialog = new LoadProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The image background must be an AnimationDrawable. It is started on every focus change,
		// the first of which comes when the dialog is shown.
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		((AnimationDrawable) imageView.getBackground()).start();
	}

	public LoadProgressDialog setMessage(String strMessage) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(strMessage);
		return this;
	}
}
