/*
 * Clears cached files on a background AsyncTask, optionally showing a progress dialog on the UI
 * thread. onPreExecute shows the dialog unless noProgress is set. doInBackground empties the app
 * cache directory and two folders on external storage, and it may post each deleted file's name to
 * a supplied Handler. onPostExecute or onCancelled then dismisses the dialog, and onPostExecute
 * also shows a completion toast.
 */
package com.cmcc.speedtest.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.speedtest.ui.view.dialogview.ClearCacheProgressDialog;

import java.io.File;

public class ClearCache extends AsyncTask<Integer, Integer, String> {
	boolean noProgress = false;
	Context context;
	private ClearCacheProgressDialog pdialog;
	Handler clearCacheHandler;
	public ClearCache(Context context) {
		this.context = context;
	}
	public ClearCache(Context context,Handler clearCacheHandler) {
		this.context = context;
		this.clearCacheHandler = clearCacheHandler;
	}
	/**
	 * With noProgress true, no dialog is created, so pdialog stays null and the handler messages
	 * carry a null dialog.
	 */
	public ClearCache(Context context, boolean noProgress) {
		this.context = context;
		this.noProgress = noProgress;
	}
	@Override
	protected void onCancelled() {
		if (pdialog != null) {
			pdialog.dismiss();
			pdialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		if (noProgress == false) {
			if(pdialog ==null){
				pdialog = ClearCacheProgressDialog.createDialog(context);
				pdialog.setMessage("清除缓存中...");
				pdialog.setCanceledOnTouchOutside(false);
			}
			pdialog.show();
		}

	}
	
	/**
	 * Only the direct children are deleted. A subdirectory that still holds files is not removed
	 * by File.delete, yet a message is still posted for it.
	 */
	private void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
				if (clearCacheHandler != null) {
					Message msg = new Message();
					// Each message holds the dialog and the file's name. It is sent from the
					// background thread, so the handler's own thread does the UI work.
					Object[] objects = {pdialog,item.getName()};
					msg.obj = objects;
					clearCacheHandler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (pdialog != null) {
				pdialog.dismiss();
				pdialog = null;
			}
			Toast.makeText(context, "清除完成!!!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String doInBackground(Integer... params) {
		try {
			deleteFilesByDirectory(context.getCacheDir());
			// The outer folder is processed before its "app" subfolder. A non-empty "app" survives
			// the first pass and is emptied by the next call, while the folder itself stays.
			deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory().getPath()+"/" + "NetTestApp"));
			deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory().getPath()+"/" + "NetTestApp"+"/"+"app"));
		System.out.println("deleteFilesByDirectory");
			// Keeps the dialog up one more second, here off the UI thread.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is unused: onPostExecute shows the same toast whatever it receives.
		return null;
	}
}
