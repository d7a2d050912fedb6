/*
 * Sets the status bar look of one activity from the on flag, a colour resource and the API level.
 */
package com.cmcc.speedtest;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar with the given colour resource, or makes it translucent when the
 * resource is 0.
 */
public class SystemStatusBarManager {

	public static void setTranslucentStatus(Activity activity, boolean on, int colorResId) {
		Window window = activity.getWindow();
		// From API 21 a non-zero colour is drawn behind the bar. Otherwise, with on set and API 19
		// or higher, the bar is made translucent, and with on unset translucency is cleared. Below
		// API 19 nothing changes.
		if (on && colorResId != 0 && Build.VERSION.SDK_INT >= 21) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(colorResId));
		} else if (on && Build.VERSION.SDK_INT >= 19) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else if (Build.VERSION.SDK_INT >= 19) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
