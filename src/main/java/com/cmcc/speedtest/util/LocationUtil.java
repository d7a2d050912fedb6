/*
 * Starts location through the application's client, so it needs NetTestApp.onCreate to have run.
 */
package com.cmcc.speedtest.util;

import android.content.Context;

import com.cmcc.speedtest.NetTestApp;

/**
 * 定位
 */
public class LocationUtil {

	/** 启动定位,已启动时重新请求一次位置 */
	public static void startBaiduLocation(Context context) {
		NetTestApp.getApp().startLocationClient();
	}
}
