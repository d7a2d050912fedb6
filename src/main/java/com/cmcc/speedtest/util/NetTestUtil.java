/*
 * Static helpers that a network speed test uses to start and stop its test services, to pick
 * per-network test parameters, to work out the current network type, and to record and broadcast
 * results. Start methods pack the plan settings into a Bundle under an "Action" key and record the
 * start time in AppState. Sizing methods share one branch order: WLAN first, then the LTE flag,
 * then "4G", then "3G", else a default. The network-type methods turn Android subtype codes into
 * the short names the sizing methods compare against. saveLog needs getLog to set the bean's log
 * file name before the file path is built.
 */
package com.cmcc.speedtest.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.component.AppLogBean;
import com.cmcc.speedtest.component.NetInfoBean;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.constant.MyCommonConstant;
import com.cmcc.speedtest.service.AudioTestService;
import com.cmcc.speedtest.service.NetSpeedLogUpLoadService;
import com.cmcc.speedtest.service.NetTestService;
import com.cmcc.speedtest.service.WlanTestService;
import com.cmcc.speedtest.util.datautil.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * this class will be used for saving information of net test, and start or stop
 * test service
 * 
 */
public class NetTestUtil {
	static String TAG = "NetTestUtil";

	/**
	 * start NetTestService
	 * 
	 * @param context
	 * */
	public static void startNetTestService(Context context, int dataType, int testId,
			String testPlanVersionCode, int testNum, int testSpace,
			boolean sendSpeedValue, boolean uploadLog) {
		// The extras are read by NetTestService under these key names, so renaming a key here
		// without changing the reader silently drops that setting.
		Intent intent = new Intent();
		intent.setClass(context, NetTestService.class);
		Bundle bundle = new Bundle();
		bundle.putString("Action", "StartService");
		bundle.putInt("NetTestCountDataType", dataType);
		bundle.putInt("NetTestCountTestId", testId);
		bundle.putString("NetTestCountTestPlanVersionCode", testPlanVersionCode);
		bundle.putInt("NetTestCountTestNum", testNum);
		bundle.putInt("NetTestCountTestSpace", testSpace);
		bundle.putBoolean("netTestServiceSendSpeedValue", sendSpeedValue);
		bundle.putBoolean("netTestServiceUploadLog", uploadLog);
		intent.putExtras(bundle);
		context.startService(intent);
		
		// Stamped after startService returns. That call only queues the start, so this marks when
		// the test was requested, not when the service began running.
		AppState.setStartTestTime(System.currentTimeMillis());
	}
	/**
	 * start WlanTestService
	 */
	public static void startWlanTestService(Context context, int testId,
			String testPlanVersionCode, int testNum, int testSpace, int testTime, boolean uploadLog) {
		Intent intent = new Intent();
		intent.setClass(context, WlanTestService.class);
		Bundle bundle = new Bundle();
		bundle.putString("Action", "StartService");
		bundle.putInt("NetTestCountTestId", testId);
		bundle.putString("NetTestCountTestPlanVersionCode", testPlanVersionCode);
		bundle.putInt("NetTestCountTestNum", testNum);
		bundle.putInt("NetTestCountTestSpace", testSpace);
		// Unlike the NetTestService start, this puts a test duration and leaves out a data type
		// and the speed-broadcast flag.
		bundle.putInt("key_test_time", testTime);
		bundle.putBoolean("netTestServiceUploadLog", uploadLog);
		intent.putExtras(bundle);
		context.startService(intent);
		
		AppState.setStartTestTime(System.currentTimeMillis());
	}
	/**
	 * start AudioTestService
	 * @param context
	 * @param testId
	 * @param testPlanVersionCode
	 * @param testNum
	 * @param testSpace
	 * @param testTime
	 * @param callNumber
	 * @param uploadLog
	 */
	public static void startAudioTestService(Context context,
			 int testId,
			String testPlanVersionCode, int testNum, int testSpace, int testTime,String callNumber, boolean uploadLog) {
		Intent intent = new Intent();
		intent.setClass(context, AudioTestService.class);
		Bundle bundle = new Bundle();
		bundle.putString("Action", "StartService");
		bundle.putInt("NetTestCountTestId", testId);
		bundle.putString("NetTestCountTestPlanVersionCode", testPlanVersionCode);
		bundle.putInt("NetTestCountTestNum", testNum);
		bundle.putInt("NetTestCountTestSpace", testSpace);
		bundle.putInt("key_test_time", testTime);
		// Only the audio test carries a number to call; it may be null, and Bundle stores the null
		// as given.
		bundle.putString("key_call_number", callNumber);
		bundle.putBoolean("netTestServiceUploadLog", uploadLog);
		intent.putExtras(bundle);
		context.startService(intent);
		
		AppState.setStartTestTime(System.currentTimeMillis());
	}

	/**
	 * stop NetTestService
	 * 
	 * @param context
	 * */
	public static void stopNetTestService(Context context) {
		// Stopping goes through startService with an "Action" of "StopService", not through
		// Context.stopService. The service gets the command in onStartCommand and must end itself.
		sendServiceCommand("StopService", context, NetTestService.class);
	}
	/**
	 * stop WlanTestService
	 */
	public static void stopWlanTestService(Context context){
		sendServiceCommand("StopService", context, WlanTestService.class);
	}
	/**
	 * stop AudioTestService
	 * @param context
	 */
	public static void stopAudioTestService(Context context){
		sendServiceCommand("StopService", context, AudioTestService.class);
	}

	/**
	 * check whether a service has started or not
	 * 
	 * @param context
	 * @param serviceName
	 * @return
	 */
	public static boolean serviceIsWorked(Context context, String serviceName) {
		// Asks for every running service (Integer.MAX_VALUE as the limit) so that none is missed
		// when the list is long.
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE);
		String name;
		for (int i = 0; i < runningService.size(); i++) {
			name = runningService.get(i).service.getClassName().toString();
			// Matches the fully qualified class name, ignoring case. A short name such as
			// "NetTestService" never matches, because getClassName returns the package-qualified
			// name.
			if (name.equalsIgnoreCase(serviceName))
				return true;
		}
		return false;
	}

	/**
	 * send command to service
	 * 
	 * @param command
	 * @param context
	 * @param serviceClass
	 */
	public static void sendServiceCommand(String command, Context context,
			Class serviceClass) {
		// Shared by the stop methods and startUploadLogService. The only payload is the command
		// string under "Action", so a service told to "StartService" this way gets none of the
		// plan extras that the start methods add.
		Intent intent = new Intent();
		intent.setClass(context, serviceClass);
		Bundle bundle = new Bundle();
		bundle.putString("Action", command);
		intent.putExtras(bundle);
		context.startService(intent);
	}
	
	/**
	 * 停止除指定服务外所有正在运行的服务
	 * @param context
	 * @param ourServices
	 * @param classes
	 * @return
	 */
	public static ArrayList<String> stopOtherService(Context context,ServiceInfo[] ourServices,Class classes)
	{
		// Returns the names of the services it stopped. This list is the input startOtherService
		// expects later, to bring the same services back.
		ArrayList<String> stopedServicesName = new ArrayList<String>();
		int i = 0;
		for(i = 0; i < ourServices.length; i ++)
		{
			ServiceInfo tempSInfo = ourServices[i];
			// The excluded service is matched by its fully qualified name, ignoring case, so the
			// test service that asked for exclusive use keeps running.
			if(tempSInfo.name.equalsIgnoreCase(classes.getName()))
				continue;
			// Stops only services that are running now. Idle ones are left out of the returned
			// list, so startOtherService will not start them.
			boolean working = serviceIsWorked(context,tempSInfo.name);
			if(working)
			{
				Intent intent = null;
				try {
					// The Intent is built by reflection from the manifest name. If the class
					// cannot be loaded, intent stays null, the service is not stopped, and it is
					// not recorded.
					intent = new Intent(context, Class.forName(tempSInfo.name));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(intent != null)
				{
					context.stopService(intent);
					stopedServicesName.add(tempSInfo.name);
				}
			}
		}
		return stopedServicesName;
		
	}
	public static void startOtherService(Context context,ArrayList<String> stopedServicesName,ServiceInfo[] ourServices)
	{
		//启动中止服务列表中的服务
		for(int i = 0; i < stopedServicesName.size(); i ++)
		{
			// For each recorded name, scans the whole ServiceInfo array. A name with no match
			// starts nothing, and a name that appears twice in the array is started twice.
			for(int j = 0; j < ourServices.length; j ++)
			{
				ServiceInfo tempSInfo = ourServices[j];
				if(!tempSInfo.name.equalsIgnoreCase(stopedServicesName.get(i).toString()))
					continue;
				Intent intent = null;
				try {
					intent = new Intent(context, Class.forName(tempSInfo.name));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(intent != null)
				{
					// A plain start with no extras, so a service that needs an "Action" bundle
					// gets none on restart.
					context.startService(intent);
				}
			}
		}
	}

	/**
	 * 根据网络农类型获取下载文件名称
	 * 
	 * @param netType
	 * @param netName
	 * @return
	 */
	public static String getFtpFileName(String netType, String netName) {
		// The default file is used for any other case. For example netType "MOBILE" with netName
		// "EDGE" gives "/CMDI_TEST/1M.rar", while netName "LTE" gives "/CMDI_TEST/50M.rar".
		String fileName = "/CMDI_TEST/1M.rar";
		// Tested first and matched exactly, so a WLAN network always gets the 4M file whatever
		// netName holds. The other branches compare netName, not netType.
		if ("WLAN".equals(netType)) {
			fileName = "/CMDI_TEST/4M.rar";
		} else if ("3G".equals(netName)) {
			fileName = "/CMDI_TEST/2M.rar";
		} else if ("4G".equals(netName) || "LTE".equals(netName)) {
			fileName = "/CMDI_TEST/50M.rar";
		}

		return fileName;
	}

	/**
	 * get buffer size of ftp test
	 * 
	 * @param context
	 * @return
	 */
	public static int getFtpDownloadBufferSize(Context context) {
		ConnectivityManager conMan;
		String typeName;
		int fqsize;
		try {
			// Also the fallback when anything below throws, for example when there is no active
			// network and networkInfo is null.
			fqsize = 10240;// 10K
			conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			typeName = networkInfo.getTypeName();
			// Only three mobile subtypes change the size. Subtypes such as "UMTS" or "HSPA" keep
			// 10240, and a TD subtype arrives here already renamed to "HSDPA" by getNetTypeName.
			if (typeName.equalsIgnoreCase("MOBILE")) {
				String getSubtypeName = getNetTypeName(networkInfo);
				if (getSubtypeName.equalsIgnoreCase("EDGE")
						|| getSubtypeName.equals("GPRS")) {// edge or gprs
					fqsize = MyCommonConstant.FQSIZE.SIZE_2G;
				} else if (getSubtypeName.equalsIgnoreCase("HSDPA")) {// HSDPA
					fqsize = MyCommonConstant.FQSIZE.SIZE_TD;// 1024K
				} else if (getSubtypeName.equalsIgnoreCase("LTE")) {// LTE
					fqsize = MyCommonConstant.FQSIZE.SIZE_LTE;// 3M
				}
			}
			// Checked separately from the MOBILE branch; the two type names cannot both match, so
			// at most one of them sets fqsize.
			if (typeName.equalsIgnoreCase("WIFI")) {// wifi
				fqsize = MyCommonConstant.FQSIZE.SIZE_WLAN;
			}

		} catch (Exception e) {
			fqsize = 10240;
		}
		return fqsize;
	}

	public static int getHttpDownloadThreadNumber(boolean haveLteNet,
			String netName, String netType) {
		// One thread by default. Example: netType "MOBILE", haveLteNet false, netName "EDGE"
		// matches no branch and gets 1; netName "3G" gets 2.
		int threadNumber = 1;

		// netType is compared ignoring case, but netName is compared exactly, so "lte" as a
		// netName would not match "4G" and falls back to the default.
		if ("WLAN".equalsIgnoreCase(netType)) {
			threadNumber = 2;
		} else if (haveLteNet) {
			threadNumber = 2;
		} else if ("4G".equals(netName)) {
			threadNumber = 2;
		} else if ("3G".equals(netName)) {
			threadNumber = 2;
		}

		return threadNumber;
	}

	public static int getHttpUploadThreadNumber(boolean haveLteNet,
			String netName, String netType) {
		// Every branch here, including the default, gives 1. The branch order only keeps the same
		// shape as the download sizing.
		int threadNumber = 1;

		if ("WLAN".equalsIgnoreCase(netType)) {
			threadNumber = 1;
		} else if (haveLteNet) {
			threadNumber = 1;
		} else if ("4G".equals(netName)) {
			threadNumber = 1;
		} else if ("3G".equals(netName)) {
			threadNumber = 1;
		}

		return threadNumber;
	}
	
	
	/**
	 * Http下载数据Bufferlen
	 * 
	 * @param haveLteNet
	 * @param netName
	 * @param netType
	 * @return
	 */
	public static int getHttpDownloadBufferLen(boolean haveLteNet,
			String netName, String netType) {
		// In bytes. Example: netType "MOBILE", haveLteNet true gives 500 × 1024 = 512000, because
		// the LTE flag is checked before netName.
		int bufferLen = 5 * 1024;

		if ("WLAN".equalsIgnoreCase(netType)) {
			bufferLen = 50 * 1024;
		} else if (haveLteNet) {
			bufferLen = 500 * 1024;
		} else if ("4G".equals(netName)) {
			bufferLen = 500 * 1024;
		} else if ("3G".equals(netName)) {
			bufferLen = 10  * 1024;
		}

		return bufferLen;
	}

	public static int getSocketSendBuf(boolean haveLteNet, String netName,
			String netType) {
		// Logs under its own "httpUpload" tag, so these lines appear under that tag, not the class
		// TAG.
		Log.d("httpUpload", "netname="+netName+" netType = "+netType);
		// A send-buffer size in bytes: 8192 by default, 10240 on WLAN, 204800 on LTE or 4G, 20480
		// on 3G.
		int bufferLen = 8 * 1024;

		if ("WLAN".equalsIgnoreCase(netType)) {
			bufferLen = 10 * 1024;
		} else if (haveLteNet) {
			bufferLen = 200 * 1024;
		} else if ("4G".equals(netName)) {
			bufferLen = 200 * 1024;
		} else if ("3G".equals(netName)) {
			bufferLen = 20 * 1024;
		}
		
		return bufferLen;
	}
		
	/**
	 * HTTPupload数据bufferLen
	 * 
	 * @param haveLteNet
	 * @param netName
	 * @param netType
	 * @return
	 */
	public static int getHttpUploadBufferLen(boolean haveLteNet, String netName,
			String netType) {
		// The smallest default of the sizing methods, 512 bytes. Example: a 3G network gives 1 ×
		// 1024 = 1024, and WLAN gives 5120.
		int bufferLen = 512;

		if ("WLAN".equalsIgnoreCase(netType)) {
			bufferLen = 5 * 1024;
		} else if (haveLteNet) {
			bufferLen = 10 * 1024;
		} else if ("4G".equals(netName)) {
			bufferLen = 10 * 1024;
		} else if ("3G".equals(netName)) {
			bufferLen = 1 * 1024;
		}

		return bufferLen;
	}
	
	public static long getHttpDownloadTime(boolean haveLteNet,String netName,String netType) {
		// In milliseconds. Every branch gives 10 × 1000 = 10000, so the result is 10 seconds for
		// any input.
		long time = 10 * 1000;
		
		if ("WLAN".equalsIgnoreCase(netType)) {
			time = 10 * 1000;
		}  else if (haveLteNet) {
			time = 10 * 1000;
		} else if ("4G".equals(netName)) {
			time = 10 * 1000;
		} else if ("3G".equals(netName)) {
			time = 10 * 1000;
		}
		
	    return time;
	}

	/**
	 * get net type
	 * 
	 * @param networkInfo
	 * @return
	 */
	private static String getNetTypeName(NetworkInfo networkInfo) {
		// The system's subtype label is the starting value. It is kept only as far as the default
		// branch reads it to spot TD names.
		String netType = networkInfo.getSubtypeName();
		// Maps each known subtype code to one short name. EVDO_0, EVDO_A and EVDO_B all become
		// "EVDO", so callers cannot tell the EV-DO revisions apart.
		switch (networkInfo.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netType = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			netType = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netType = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			netType = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			netType = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			netType = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			netType = "IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netType = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			netType = "EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			netType = "HSPAP";
			break;
		default:
			// TD-SCDMA subtypes are reported as HSDPA
			if (netType.startsWith("TD")) {
				netType = "HSDPA";
			} else {
				netType = "UNKNOWN";
			}
			break;
		}

		return netType;
	}

	/**
	 * get net type name from the telephony manager
	 * 
	 * @return
	 */
	public static String getPhoneNetTypeName(Context context) {

		// Same mapping as getNetTypeName, but it reads the radio type from TelephonyManager. It
		// works when ConnectivityManager reports no active network.
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the default branch below uses this label, to spot TD names. Every listed code
		// overwrites it.
		String netType = telManager.getNetworkTypeName();
		int netWorkType = telManager.getNetworkType();

		switch (netWorkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netType = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			netType = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netType = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			netType = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			netType = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			netType = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			netType = "IDEN";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netType = "EVDO";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netType = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			netType = "EHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			netType = "HSPAP";
			break;
		default:
			// TD-SCDMA types are reported as HSDPA
			if (netType.startsWith("TD")) {
				netType = "HSDPA";
			} else {
				netType = "UNKNOWN";
			}
			break;
		}

		return netType;
	}

	/**
	 * get current net, return 0:net type, 1:ssid or nettype extra info
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getNetworkInfo(Context context) {
		// Both entries start empty, so a failure part-way returns whatever was filled in before
		// the exception.
		String[] netInfo = new String[] { "", "" };
		ConnectivityManager conMan;
		int type;
		try {
			conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// -1 matches no ConnectivityManager type, so with no active network the code takes the
			// non-WiFi path.
			type = -1;
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			if (networkInfo != null)
				type = networkInfo.getType();

			if (type == ConnectivityManager.TYPE_WIFI) {// wifi more info
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				netInfo[0] = "WLAN";
				// WifiInfo.getSSID usually returns the network name wrapped in double quotes.
				// Callers comparing it to a plain name must strip them.
				netInfo[1] = wifiInfo.getSSID();
			} else {
				if (null != networkInfo) {
					netInfo[0] = getNetTypeName(networkInfo);
					// For mobile data the second entry is the connection's extra info, such as the
					// APN name, and it may be null.
					netInfo[1] = networkInfo.getExtraInfo();
				} else {
					// No active network: the radio type from TelephonyManager is used and the name
					// is left empty.
					netInfo[0] = getPhoneNetTypeName(context);
					netInfo[1] = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return netInfo;
	}

	/**
	 * get current net, set netLogBean
	 * 
	 * @param context
	 * @return
	 */
	public static void setNetworkInfo(Context context, NetInfoBean netLogBean) {
		// Same logic as getNetworkInfo, but it writes into the bean instead of returning an array.
		// On an exception the bean keeps its earlier values for any field not yet set.
		ConnectivityManager conMan;
		int type;
		try {
			conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			type = -1;
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			if (null != networkInfo)
				type = networkInfo.getType();

			if (type == ConnectivityManager.TYPE_WIFI) {// wifi more info
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				netLogBean.netType = "WLAN";
				netLogBean.netName = wifiInfo.getSSID();
			} else {
				if (null != networkInfo) {
					netLogBean.netType = getNetTypeName(networkInfo);
					netLogBean.netName = networkInfo.getExtraInfo();
				} else {
					netLogBean.netType = getPhoneNetTypeName(context);
					netLogBean.netName = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * get current net, set netLogBean
	 * 
	 * @param context
	 * @return
	 */
	public static void setNetworkInfo(Context context, NetTestLogBean netLogBean) {
		// Overload for NetTestLogBean with the same body as the NetInfoBean version; a change to
		// one should be made in both.
		ConnectivityManager conMan;
		int type;
		try {
			conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			type = -1;
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			if (networkInfo != null)
				type = networkInfo.getType();

			if (type == ConnectivityManager.TYPE_WIFI) {// wifi more info
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				netLogBean.netType = "WLAN";
				netLogBean.netName = wifiInfo.getSSID();
			} else {
				if (null != networkInfo) {
					netLogBean.netType = getNetTypeName(networkInfo);
					netLogBean.netName = networkInfo.getExtraInfo();
				} else {
					netLogBean.netType = getPhoneNetTypeName(context);
					netLogBean.netName = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * get type of current net
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetType(Context context) {
		ConnectivityManager conMan;
		String typeName;
		// Stays empty for other connection types, such as Ethernet, and when the lookup throws,
		// for example with no active network.
		String netType = "";
		try {
			conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
			typeName = networkInfo.getTypeName();
			if (typeName.equalsIgnoreCase("MOBILE")) {
				netType = getNetTypeName(networkInfo);
				// getNetTypeName never returns null from a listed code, so the "NetType" fallback
				// applies only if a mapped value were null.
				netType = netType != null ? netType : "NetType";
			} else if (typeName.equalsIgnoreCase("WIFI")) {
				netType = "WLAN";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return netType;

	}

	/**
	 * Copies the cell identity and LTE signal fields from the app-wide NetTestApp.netInfoBean into
	 * the caller's bean. The result is only as current as the last update to that shared object.
	 */
	public static void setNetInfoBean(NetInfoBean netInfoBean) {

		try {

			// If the shared bean is null, the first read throws. The catch then leaves the target
			// bean unchanged.
			netInfoBean.mcc = NetTestApp.netInfoBean.mcc;
			netInfoBean.mnc = NetTestApp.netInfoBean.mnc;
			netInfoBean.lac = NetTestApp.netInfoBean.lac;
			netInfoBean.ci = NetTestApp.netInfoBean.ci;

			netInfoBean.net = NetTestApp.netInfoBean.net;
			netInfoBean.lteTac = NetTestApp.netInfoBean.lteTac;
			netInfoBean.lteCi = NetTestApp.netInfoBean.lteCi;
			netInfoBean.ltePci = NetTestApp.netInfoBean.ltePci;
			netInfoBean.lteRsrq = NetTestApp.netInfoBean.lteRsrq;
			netInfoBean.lteSinr = NetTestApp.netInfoBean.lteSinr;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get log string
	 * 
	 * @param context
	 * @param logCode
	 * @param netLogBean
	 *            log message
	 * @return
	 */
	public static String getLog(Context context, int logCode,
			NetTestLogBean netLogBean) {
		String logName;
		String logJsonStr;
		AppLogBean appLogBean;
		// create log name
		logName = MyCommonUtil.makeLogFileName(context);
		// Writing the generated name into the bean is a side effect that saveLog depends on to
		// name the output file.
		netLogBean.logFileName = logName;

		appLogBean = new AppLogBean(netLogBean, logCode);
		logJsonStr = appLogBean.getJsonStr();

		return logJsonStr;
	}

	/**
	 * save log to file
	 * 
	 * @param context
	 * @param logCode
	 * @param netLogBean
	 *            log message
	 * @return
	 */
	public static void saveLog(Context context, int logCode,
			NetTestLogBean netLogBean) {
		// getLog has to run before the path is built, because it sets netLogBean.logFileName. A
		// null or empty JSON string writes nothing.
		String logJsonStr = getLog(context, logCode, netLogBean);
		if (logJsonStr == null || "".equals(logJsonStr))
			return;
		// save file name
		String logFileName;
		// JT log directory
		String jtLogDirectory;

		File filesDir = AppState.getFilesDir(context);

		// The directory is made with mkdirs, so missing parent folders are created too. A failure
		// is only printed, and saving still goes ahead.
		jtLogDirectory = filesDir + "/LOG/JT/";
		try {
			File fileDirectory = new File(jtLogDirectory);
			if (!fileDirectory.exists()) {
				fileDirectory.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Example: a log name "abc" gives "<files dir>/LOG/JT/abc.dat".
		logFileName = filesDir.getAbsolutePath() + "/LOG/JT/"
				+ netLogBean.logFileName + ".dat";
		FileUtil.getInstance().saveLogFile(logFileName, logJsonStr);

	}

	/**
	 * send speed broadcast message
	 * 
	 * @param _averageSpeed
	 * @param _maxSpeed
	 * @param _minSpeed
	 * @param _shake
	 * @param context
	 */
	public static void sendNetTestSpeedBroad(double _averageSpeed,
			double _maxSpeed, double _minSpeed, double _shake, Context context) {

		try {
			// An implicit broadcast. Receivers must register this exact action and read the four
			// double extras under the matching keys.
			Intent intent = new Intent(
					"com.cmcc.cmcctest.netTestService.speedBroad");
			intent.putExtra(
					"com.cmcc.cmcctest.netTestService.averageSpeed",
					_averageSpeed);
			intent.putExtra("com.cmcc.cmcctest.netTestService.maxSpeed",
					_maxSpeed);
			intent.putExtra("com.cmcc.cmcctest.netTestService.minSpeed",
					_minSpeed);
			intent.putExtra("com.cmcc.cmcctest.netTestService.shake", _shake);

			context.sendBroadcast(intent);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	/**
	 * 设置每次测试进度
	 */
	public static void setOneTimesProgress(Context context,int progress) {
		// Progress is sent as an int. Its range is set by the caller.
		Intent intent = new Intent("com.cmcc.cmcctest.testService.one_times_progress");
		intent.putExtra("com.cmcc.cmcctest.netTestService.progress", progress);
		context.sendBroadcast(intent);
	}
	/**
	 * 设置每次测试开始
	 */
	public static void setOneTimeStart(Context context,int currentTime) {
		Intent intent = new Intent("com.cmcc.cmcctest.testService.one_time_test_start");
		// The start broadcast and the finish broadcast both use the same "currentTime" extra key,
		// so one receiver can pair them by that value.
		intent.putExtra("com.cmcc.cmcctest.netTestService.currentTime", currentTime);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 设置每次测试结束广播
	 */
	public static void setOneTimesFinishBroad(Context context,int currentTime,boolean isSuccess) {
		Intent intent = new Intent("com.cmcc.cmcctest.netTestService.oneTimeTestFinish");
		intent.putExtra("com.cmcc.cmcctest.netTestService.currentTime", currentTime);
		intent.putExtra("com.cmcc.cmcctest.netTestService.currentTimesSuccess", isSuccess);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 设置一轮测试结束广播
	 * @param context
	 */
	public static void setOneRoundFinishBroad(Context context){
		// Has no extras. It only signals that a full round of repeated tests has ended.
		Intent intent = new Intent("com.cmcc.cmcctest.netTestService.oneRoundTestFinish");
		context.sendBroadcast(intent);
	}

	/**
	 * Log回传服务
	 */
	public static void startUploadLogService(Context context) {
		// Goes through sendServiceCommand, so the upload service gets only "StartService" under
		// "Action" and no other settings.
		NetTestUtil.sendServiceCommand("StartService", context,
				NetSpeedLogUpLoadService.class);
	}

	/**
	 * 获取波动强度数据
	 * 
	 * @param _maxSpeed
	 * @param _minSpeed
	 * @return
	 */
	public static String getWaveShakeStrong(double _maxSpeed, double _minSpeed) {
		String s = "";
		try {
			// Both speeds are made non-negative before subtracting. Example: max 12.5 and min -3
			// give 12.5 - 3 = 9.5, which is then formatted by MyCommonUtil.getFormatString_2. A
			// negative gap is possible when min is larger than max.
			if (_maxSpeed < 0)
				_maxSpeed = -1 * _maxSpeed;
			if (_minSpeed < 0)
				_minSpeed = -1 * _minSpeed;
			// If formatting throws, the exception is swallowed and the empty string is returned.
			s = MyCommonUtil.getFormatString_2(_maxSpeed - _minSpeed);
		} catch (Exception e) {

		}
		return s;
	}
	/**
	 * 获取DNS
	 * @return DNS
	 */
	public static String getDnsConfig(){
		 StringBuilder builder = new StringBuilder();
	        Runtime runtime = Runtime.getRuntime();
	        try
	        {
	            // Runs the shell getprop command for the first DNS system property and reads its
	            // standard output.
	            Process process = runtime.exec("getprop net.dns1");
	            InputStream inputStream = process.getInputStream();
	            byte[] buffer = new byte[512];
	            while (true)
	            {
	                // Reads the command's output in blocks of up to 512 bytes until read returns
	                // -1 at end of stream.
	                int i = inputStream.read(buffer);
	                if (i == -1)
	                    break;
	                // Each block is decoded with the platform charset and trimmed before it is
	                // appended, so the newline after the value is dropped.
	                builder.append(new String(buffer).trim());
	            }
	            // ends the process and closes its streams
	            process.destroy();
	        } catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	        // If exec or read throws IOException, whatever was read so far is returned, possibly
	        // an empty string.
	        return builder.toString();
	}
	
	
	
	
}
