/*
 * Callback receiving the fetched version record, or null when the check failed.
 */
package com.cmcc.speedtest.updateapp;

import android.content.Context;

public interface UpdateListener{
	public void updateApp(Context context,AppUpdateInfo appUpdateInfo);

}
