/*
 * Wraps WifiManager and ConnectivityManager for Wi-Fi control: switching the radio, wifi locks,
 * saved and scanned networks, and building WifiConfiguration objects. getInstance keeps a single
 * shared instance built from the first caller's context. Some methods read cached state, so call
 * order matters: getMacAddress, getBSSID, getIPAddress, getNetworkId and getWifiInfoStr use the
 * WifiInfo stored by getConnectionInfo or disconnectWifi(). connectConfiguration uses the list
 * stored by setConfiguration, and the lock methods need creatWifiLock first. getChannel is a
 * static frequency-to-channel lookup.
 */
package com.cmcc.speedtest.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WLanUntil {

	private WifiManager mWifiManager = null;
	private WifiInfo mWifiInfo = null;
	private List<WifiConfiguration> mWifiConfiguration = null;
	private ConnectivityManager connectivityManager;

	WifiManager.WifiLock mWifiLock;
	public static WLanUntil lanUntil = null;

	private WLanUntil(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * Contexts passed after the first call are ignored, since the instance is built once and
	 * reused.
	 */
	public static WLanUntil getInstance(Context context){
		if(lanUntil==null){
			lanUntil = new WLanUntil(context);
		}
		return lanUntil;
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	/**
	 * Also refreshes the cached WifiInfo that the address and id getters read.
	 */
	public WifiInfo getConnectionInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	public DhcpInfo getDhcpInfo() {
		return mWifiManager.getDhcpInfo();
	}

	public static boolean userWlanOpened = false;

	/**
	 * Returns false when Wi-Fi is already on, so false does not mean the radio is off.
	 */
	public boolean openWifi() {
		boolean bRet = false;
		if (!mWifiManager.isWifiEnabled()) {
			bRet = mWifiManager.setWifiEnabled(true);
		}
		return bRet;
	}

	/**
	 * Likewise returns false when Wi-Fi is already off.
	 */
	public boolean closeWifi() {
		boolean bRet = false;
		if (mWifiManager.isWifiEnabled()) {
			bRet = mWifiManager.setWifiEnabled(false);
		}
		return bRet;
	}

	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void acquireWifiLock() {
		mWifiLock.acquire();
	}

	public void releaseWifiLock() {
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	public void creatWifiLock() {
		mWifiLock = mWifiManager.createWifiLock("Test");
	}

	public List<WifiConfiguration> getConfigurations() {
		return mWifiConfiguration;
	}

	/**
	 * Indexes the list from the last setConfiguration call, not the live saved networks.
	 */
	public void connectConfiguration(int index) {
		if (index >= mWifiConfiguration.size()) {
			return;
		}
		mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId,
				true);
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	public void setConfiguration() {
		mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/**
	 * These getters return "NULL" or 0 until getConnectionInfo or disconnectWifi() has cached a
	 * WifiInfo.
	 */
	public String getMacAddress() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
	}

	public String getBSSID() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
	}

	public int getIPAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public int getNetworkId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	public String getWifiInfoStr() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
	}

	/**
	 * The network is added, then enabled with disableOthers set to true, which makes it the only
	 * enabled network. The result is that of enableNetwork.
	 */
	public boolean addNetwork(WifiConfiguration wcg) {
		if (wcg == null) {
			return false;
		}
		int wcgID = mWifiManager.addNetwork(wcg);
		boolean b = mWifiManager.enableNetwork(wcgID, true);
		System.out.println(b);
		return b;
	}

	public boolean disconnectWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		boolean b = mWifiManager.disconnect();
		return b;
	}

	/**
	 * Disables the network held in the cached WifiInfo, then re-reads the connection info so later
	 * getters see the disconnected state.
	 */
	public boolean disconnectWifi() {
		mWifiManager.disableNetwork(mWifiInfo.getNetworkId());
		boolean b = mWifiManager.disconnect();
		mWifiInfo = mWifiManager.getConnectionInfo();
		return b;
	}

	/**
	 * Saved networks with the same SSID are removed first, so adding this config does not leave
	 * duplicates. Capabilities are tested in the order WEP, PSK, EAP, open. For example, a
	 * "[WPA2-PSK-CCMP]" string takes the PSK branch. Every branch wraps the SSID in double quotes,
	 * as WifiConfiguration expects.
	 */
	public WifiConfiguration CreateWifiInfo(ScanResult scanRet,
			String Password) {
		deleteExsits(scanRet.SSID);
		WifiConfiguration config = new WifiConfiguration();
		config.hiddenSSID = false;
		config.status = WifiConfiguration.Status.ENABLED;
		if (scanRet.capabilities.contains("WEP")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.SSID =  "\"" + scanRet.SSID + "\"";
			config.wepTxKeyIndex = 0;
			// A WEP key of 10, 26 or 58 hex digits is given as is; any other key is ASCII and quoted.
			config.wepKeys[0] = Password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}") ? Password : "\"" + Password + "\"";
		} else if (scanRet.capabilities.contains("PSK")) {
			// Only the quoted passphrase is set here; key management is left to its default.
			config.SSID = "\"" + scanRet.SSID + "\"";
			config.preSharedKey = "\""+Password+"\"";
		} else if (scanRet.capabilities.contains("EAP")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.SSID = "\"" + scanRet.SSID + "\"";
			// EAP takes the password in its enterprise config (SDK 18 on), not as a pre-shared key.
			if (android.os.Build.VERSION.SDK_INT >= 18)
				config.enterpriseConfig.setPassword(Password);
		} else {
			// An open network is also pinned to the scanned BSSID.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.SSID = "\"" + scanRet.SSID + "\"";
			config.BSSID = scanRet.BSSID;
			config.preSharedKey=null;
		}
		return config;
	}

	/**
	 * Saved SSIDs are stored quoted, so the plain name is wrapped before comparing. Any exception
	 * is only printed, so removal is best effort.
	 */
	public void deleteExsits(String SSID) {
		try {
			List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
			if (existingConfigs != null) {
				for (WifiConfiguration existingConfig : existingConfigs) {
					if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
						mWifiManager.removeNetwork(existingConfig.networkId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Maps a centre frequency in MHz to its Wi-Fi channel. On 2.4 GHz, channels 1 to 13 lie 5 MHz
	 * apart from 2412, so 2437 gives (2437 − 2412) / 5 + 1 = 6, and channel 14 is 2484. On 5 GHz,
	 * only 149 to 165 are listed, 20 MHz apart. Any other frequency returns 0.
	 */
	public static int getChannel(int frequency) {
		int wifiChannel = 0;
		switch (frequency) {
		case 2412:
			wifiChannel = 1;
			break;
		case 2417:
			wifiChannel = 2;
			break;
		case 2422:
			wifiChannel = 3;
			break;
		case 2427:
			wifiChannel = 4;
			break;
		case 2432:
			wifiChannel = 5;
			break;
		case 2437:
			wifiChannel = 6;
			break;
		case 2442:
			wifiChannel = 7;
			break;
		case 2447:
			wifiChannel = 8;
			break;
		case 2452:
			wifiChannel = 9;
			break;
		case 2457:
			wifiChannel = 10;
			break;
		case 2462:
			wifiChannel = 11;
			break;
		case 2467:
			wifiChannel = 12;
			break;
		case 2472:
			wifiChannel = 13;
			break;
		case 2484:
			wifiChannel = 14;
			break;
		case 5745:
			wifiChannel = 149;
			break;
		case 5765:
			wifiChannel = 153;
			break;
		case 5785:
			wifiChannel = 157;
			break;
		case 5805:
			wifiChannel = 161;
			break;
		case 5825:
			wifiChannel = 165;
			break;
		}
		NetTestLogUtil.d("getChannel", "frequency : "+frequency+" wifiChannel : "+wifiChannel);
		return wifiChannel;
	}

}
