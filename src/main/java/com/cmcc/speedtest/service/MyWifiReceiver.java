/*
 * Listens for connectivity and Wi-Fi broadcasts and turns a few of them into messages for the
 * handler given at construction, while the rest are only logged. A connectivity change that
 * reports a network starts location and, for Wi-Fi, sends WIFI_CONNECTED with the current SSID.
 * Wi-Fi fully disabled sends WIFI_CLOSED. Wi-Fi enabled starts a scan through the WLanUntil
 * wrapper, and that scan's results arrive later as SCAN_RESULTS_AVAILABLE_ACTION and produce
 * WIFI_SCAN_RESULTS_AVAILABLE.
 */
package com.cmcc.speedtest.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.cmcc.speedtest.util.LocationUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.WLanUntil;

import java.util.List;

public class MyWifiReceiver extends BroadcastReceiver{
	/**
	 * Message.what codes sent to the handler: WIFI_CONNECTED carries the SSID in obj, while the
	 * other two carry no payload.
	 */
	public static final int WIFI_CONNECTED = 0;
	public static final int WIFI_SCAN_RESULTS_AVAILABLE = 1;
	public static final int WIFI_CLOSED = 2;
	private WLanUntil wifiAdmin;
	/**
	 * Latest scan results read from the platform; the handler receives only the
	 * WIFI_SCAN_RESULTS_AVAILABLE code, not this list.
	 */
	private List<ScanResult> mWifiList;
	private Handler handler;

	/**
	 * Both references are kept as given; the handler is used on every message path and wifiAdmin
	 * on every Wi-Fi path, so both must be non-null.
	 */
	public MyWifiReceiver(WLanUntil wifiAdmin, Handler handler) {
		this.wifiAdmin = wifiAdmin;
		this.handler = handler;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// wifi 和 gprs只要其一发生变化，该广播就会收到通知

			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// The extra defaults to false when absent, so a broadcast without it is treated as
			// having some connectivity.
			boolean netNoConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if(netNoConnect == false) {
				// Location is started on every broadcast that reports connectivity, whether mobile
				// or Wi-Fi and even when info is null.
				LocationUtil.startBaiduLocation(context);
				if(info != null) {
					if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
						info.getState();

					} else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
						// The SSID comes from the current connection via the wrapper, not from the
						// broadcast's NetworkInfo, and is passed to the handler exactly as
						// returned.
						String ssid = wifiAdmin.getConnectionInfo().getSSID();

						NetTestLogUtil.i("TAG_Test_log", "connect ssid : " + ssid);
						// obtainMessage reuses a pooled message already targeted at this handler;
						// sendMessage queues it, so the handler processes it on its own looper
						// thread.
						Message msg = handler.obtainMessage();
						msg.obj = ssid;
						msg.what = WIFI_CONNECTED;
						handler.sendMessage(msg);
					}
				}
			}
		} else if(intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {// wifi网卡状态改变的广播

			// Default 0 equals the platform's WIFI_STATE_DISABLING, so a broadcast without the
			// extra lands in that case and is only logged.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			// wifi状态包括( WIFI_STATE_DISABLING, WIFI_STATE_DISABLED,
			// WIFI_STATE_ENABLING, WIFI_STATE_ENABLED,
			// WIFI_STATE_UNKNOWN)
			switch(wifiState) {

			case WifiManager.WIFI_STATE_DISABLING:
				NetTestLogUtil.i("TAG_Test_log", "wifi关闭中");
				break;
			case WifiManager.WIFI_STATE_DISABLED:

				NetTestLogUtil.i("TAG_Test_log", "wifi已关闭");
				// Only the fully disabled state notifies the handler; DISABLING just logs.
				handler.sendEmptyMessage(WIFI_CLOSED);
				break;
			case WifiManager.WIFI_STATE_ENABLING:

				NetTestLogUtil.i("TAG_Test_log", "wifi 开启中");
				break;
			case WifiManager.WIFI_STATE_ENABLED:

				NetTestLogUtil.i("TAG_Test_log", "wifi开启的时候扫描");

				// The scan finishes asynchronously and its completion is handled in the
				// SCAN_RESULTS_AVAILABLE_ACTION branch below.
				wifiAdmin.startScan();
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:

				NetTestLogUtil.i("TAG_Test_log", "开启或者关闭wifi的时候出现错误");
				break;
			}

		} else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {// wifi连接状态变化的广播

			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			// A connected state only logs connection details; nothing is sent to the handler from
			// this branch.
			if(info.getState().equals(NetworkInfo.State.CONNECTED)) {

				String BSSID = intent.getStringExtra(WifiManager.EXTRA_BSSID);

				NetTestLogUtil.i("TAG_Test_log", "BSSID : " + BSSID);

				WifiInfo wifiInfo = wifiAdmin.getConnectionInfo();
				if(wifiInfo != null) {

					NetTestLogUtil.i("TAG_Test_log", "getSSID  : " + wifiInfo.getSSID());

					NetTestLogUtil.i("TAG_Test_log", "IpAddress : " + wifiInfo.getIpAddress());

					NetTestLogUtil.i("TAG_Test_log", "getMacAddress : " + wifiInfo.getMacAddress());

					NetTestLogUtil.i("TAG_Test_log", "getNetworkId : " + wifiInfo.getNetworkId());

					NetTestLogUtil.i("TAG_Test_log", "getRssi : " + wifiInfo.getRssi());

				}
			}

		} else if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

			NetTestLogUtil.i("TAG_Test_log", "wifi搜索 附近热点 完成时 连接后调用");
			// A non-null list triggers the message even when it is empty.
			mWifiList = wifiAdmin.getWifiManager().getScanResults();
			if(mWifiList != null) {
				handler.sendEmptyMessage(WIFI_SCAN_RESULTS_AVAILABLE);
			}
		} else if(intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {// supplicant连接状态改变的广播

			NetTestLogUtil.i("TAG_Test_log", "wifi 已经连接或者已经断开");

			intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
		} else if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {// supplicant状态改变的广播
			SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// -1 is logged when the broadcast carries no error extra.
			int erroCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

			NetTestLogUtil.i("TAG_Test_log", "erroCode : " + erroCode);
			// Supplicant states not matched below produce only the error-code log line.
			if(supplicantState == SupplicantState.ASSOCIATED) {

				NetTestLogUtil.e("TAG_Test_log", "关联完成");
			} else if(supplicantState == SupplicantState.ASSOCIATING) {

				NetTestLogUtil.e("TAG_Test_log", "开始连接");
			} else if(supplicantState == SupplicantState.COMPLETED) {

				NetTestLogUtil.e("TAG_Test_log", "已连接");
			} else if(supplicantState == SupplicantState.DISCONNECTED) {

				NetTestLogUtil.e("TAG_Test_log", "断开连接");
			} else if(supplicantState == SupplicantState.FOUR_WAY_HANDSHAKE) {

				NetTestLogUtil.e("TAG_Test_log", "WPA 4-Way 密钥 握手中");
			} else if(supplicantState == SupplicantState.GROUP_HANDSHAKE) {

				NetTestLogUtil.e("TAG_Test_log", "WPA 组 密钥 握手中");
			} else if(supplicantState == SupplicantState.SCANNING) {

				NetTestLogUtil.e("TAG_Test_log", "扫描网络中");
			}
		} else if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {// 信号强度变化

			// -1 is logged when the broadcast carries no RSSI extra.
			int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -1);

			NetTestLogUtil.i("TAG_Test_log", "newRssi : " + newRssi);
		}

	}
}
