/*
 * Static helpers for an Android app: network state, device and time strings, input checks, screen
 * metrics, service shutdown and test-file creation. getNetWorkType turns the active connection
 * into "GSM", "TD", "WLAN" or "", and getDownFileName maps such a label to a server file path. As
 * a side effect, getDownFileName also sets the shared static downFileSize, so callers must call it
 * before reading that field. makeLogFileName chains getDeviceId, the MD5 step and byte2hex with a
 * timestamp. Most methods catch their own exceptions and return null, "", false or 0 rather than
 * throwing.
 */
package com.cmcc.speedtest.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.cmcc.speedtest.R;
import com.cmcc.speedtest.service.NetSpeedInfoService;
import com.cmcc.speedtest.service.NetTestService;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class MyCommonUtil {
	// Passed only to NetTestLogUtil calls, whose bodies are empty, so nothing is emitted under it.
	private static final String TAG = "MyCommonUtil";
	public final static int TASK_FTP = 1;
	public final static int TASK_HTTP = 2;
	public final static int TASK_VIDEO = 3;
	public final static int TASK_PING = 4;
	

	// Suffix that makeLogFileName appends to every generated log name.
	public final static String LOG_FILE_END = ".log";

	// Byte count written only by getDownFileName and left at the value from its latest call; it
	// stays 0 until the first call.
	public static int downFileSize = 0;
	
	
	// Resolves the string resource before showing it; a null context is silently ignored instead
	// of throwing.
	public static void showMessage(Context context,int messageId){
		if(context!=null){
			Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
		}
	}
	public static void showMessage(Context context,String message){
		if(context!=null){
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 分享
	 * @param title 分享title
	 * @param shareMessasge 分享内容
	 */
	public static void share(Context context,String title,String shareMessasge){
		Intent share = new Intent(Intent.ACTION_SEND);  
		share.setType("text/plain");  
		share.putExtra(Intent.EXTRA_SUBJECT, title);  
		share.putExtra(Intent.EXTRA_TEXT, shareMessasge);
		
		// Wrapping the send intent in a chooser makes the system show an app picker titled with
		// title; context is not null-checked here, unlike showMessage.
		context.startActivity(Intent.createChooser(share, title));
	}

	// Returns "GSM" for EDGE or GPRS mobile subtypes, "TD" for any other mobile subtype, "WLAN"
	// for Wi-Fi, and "" when offline, for other network types, or when anything throws; it never
	// returns "LTE", although getDownFileName checks for that value.
	public static String getNetWorkType(Context context) {
		String returnStr = "";
		ConnectivityManager connectionManager;
		NetworkInfo networkInfo;
		try {

			// This guard ensures an active, connected NetworkInfo existed a moment ago, so
			// networkInfo is used below without a null check.
			if (isNetworkAviable(context)) {

				connectionManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				networkInfo = connectionManager.getActiveNetworkInfo();
				String typeName = networkInfo.getTypeName();

				if (typeName.equalsIgnoreCase("MOBILE")) {

					String netType = networkInfo.getSubtypeName();
					// EDGE is matched case-insensitively but GPRS only exactly; a subtype such as
					// "HSPA" falls through to "TD".
					if (netType.equalsIgnoreCase("EDGE")
							|| netType.equals("GPRS")) {

						returnStr = "GSM";

					} else {

						returnStr = "TD";

					}
				}
				if (typeName.equalsIgnoreCase("WIFI")) {

					returnStr = "WLAN";

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnStr;
	}

	// Returns the mobile network's extra info or the Wi-Fi SSID, and null when offline, on other
	// network types, or on any exception.
	public static String getNetWorkName(Context context) {
		String netName = null;
		try {

			if (isNetworkAviable(context)) {

				ConnectivityManager conMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
				String typeName = networkInfo.getTypeName();

				if (typeName.equalsIgnoreCase("MOBILE")) {
					netName = networkInfo.getExtraInfo();
				}

				if (typeName.equalsIgnoreCase("WIFI")) {
					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					if (wifiInfo != null) {
						netName = wifiInfo.getSSID();
					} else {
						// Fixed marker returned when Wi-Fi is active but the manager gives no
						// connection info.
						netName = "canNotGetWifiName";
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netName;
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean isNetworkAviable(Context context) {
		boolean bisConnFlag = false;
		try {

			if (context == null) {
				return false;
			}

			ConnectivityManager connectionManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				bisConnFlag = true;

			}
		} catch (Exception e) {

			if (e != null) {
				e.printStackTrace();
			}
		}
		return bisConnFlag;
	}

	public static String getCurDate() {
		// Ten digits, year down to hour, with no separators.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	public static String getCurDateHasMinute() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	public static String getFormatCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	// Slices the 14-digit stamp at offsets 4, 6, 8, 10 and 12, so "yyyyMMddHHmmss" becomes
	// "yyyy-MM-dd HH:mm:ss".
	public static String getFormatDateTime() {

		String dateTime = getCurDateHasMinute();

		String formatDateTime = dateTime.substring(0, 4) + "-"
				+ dateTime.substring(4, 6) + "-" + dateTime.substring(6, 8)
				+ " " + dateTime.substring(8, 10) + ":"
				+ dateTime.substring(10, 12) + ":"
				+ dateTime.substring(12, 14);

		return formatDateTime;

	}

	// Any exception from the telephony lookup, such as a SecurityException when the phone-state
	// permission is missing, is printed and yields null.
	public static String getDeviceId(Context context) {

		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceId;
	}

	// Null input yields null. The bytes come from the platform default charset, so the hash of a
	// non-ASCII string depends on that charset.
	public static String getDeviceByMD5(String deviceString) {
		String device = null;

		if (deviceString != null) {

			try {

				MessageDigest md5 = MessageDigest.getInstance("MD5");

				md5.update(deviceString.getBytes());

				device = byte2hex(md5.digest());

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				NetTestLogUtil.d(TAG, "getDevice Exception: " + e.getMessage());

			}
		}

		return device;
	}

	// Builds two uppercase hex digits per byte, so an MD5 digest gives 32 characters; a null array
	// gives "".
	public static String byte2hex(byte[] b) {

		if (b != null) {

			String tmps = "";

			String tmpStr = "";

			for (int i = 0; i < b.length; i++) {

				// Masking with 0xFF maps negative bytes to 0..255, so -1 gives "ff" rather than
				// "ffffffff".
				tmpStr = Integer.toHexString(b[i] & 0xFF);

				// Pads single digits, so byte 10 gives "a" and then "0a".
				if (tmpStr.length() == 1) {
					tmps = tmps + "0" + tmpStr;
				} else {
					tmps = tmps + tmpStr;
				}
			}

			return tmps.toUpperCase();

		} else {

			return "";
		}
	}

	/**
	 * 根据网络类型获取测试下载流量文件，注意大小，上传下载文件注意不同网络的不同大小。
	 */
	public static String getDownFileName(String netType) {

		String downFileName = null;
		if (netType.equals("GSM")) {

			downFileSize = 512 * 1000;
			downFileName = "/CMDI_TEST/1M.rar";

		} else if (netType.equals("TD")) {

			downFileSize = 1024 * 1024;
			downFileName = "/CMDI_TEST/2M.rar";

		} else if (netType.equals("LTE")) {

			downFileSize = 1024 * 1024;
			downFileName = "/CMDI_TEST/2M.rar";

		} else {

			downFileSize = 2048 * 1024;
			downFileName = "/CMDI_TEST/4M.rar";

		}
		return downFileName;
	}

	public static int getHigthShowColor(Context context) {
		return context.getResources().getColor(R.color.txt_highblue);

	}

	/**
	 * 判断service是否开启
	 * 
	 * @return true 运行中 false 服务停止
	 */
	public static boolean isServiceRun(Context context, String className) {
		boolean isRun = false;
		try {
			isRun = NetTestUtil.serviceIsWorked(context, className);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRun;
	}

	// Lists the services this package declares. If the package lookup fails, packageInfo stays
	// null, reading its services throws, and the outer catch leaves the result null.
	public static ServiceInfo[] getAllService(Context context) {
		ServiceInfo[] ourServices = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_SERVICES);
			} catch (PackageManager.NameNotFoundException e) {
				NetTestLogUtil.i(TAG, e.getMessage());
			}
			ourServices = packageInfo.services;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ourServices;
	}

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 3 dp at
	    // density 1.5 gives 4.5 + 0.5 = 5.
	    return (int) (dpValue * scale + 0.5f);  
	}  
	
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp  
	 */
	public static int px2dip(Context context, float pxValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which truncates to 3.
	    return (int) (pxValue / scale + 0.5f);  
	} 
	
	/**
	 * 退出应用
	 */
	public static void exit(Context context){
		// Services are stopped before the process is killed, because no code runs after
		// killProcess succeeds.
		closeAllService(context);
		try {
	        android.os.Process.killProcess(android.os.Process.myPid());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * 关闭所有的后台服务
	 */
	public static void closeAllService(Context context){
		//停止测试服务
		Intent topService=new Intent(context,NetTestService.class);
		context.stopService(topService);
		//停止速度信息服务
		Intent speedInfoService=new Intent(context,NetSpeedInfoService.class);
		context.stopService(speedInfoService);
		
	}
	
	/**
	 * 获得屏幕宽度
	 */
	public static int getWindowWidth(Context context)
	{
		// context must be an Activity, or the cast throws ClassCastException; the same holds for
		// getWindowHeight.
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager()
		                .getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获得屏幕高度
	 */
	public static int getWindowHeight(Context context)
	{
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager()
		                .getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static String getFormatString_2(double data){
		// String.format uses the default locale, so the decimal separator may be a comma rather
		// than a point; the same holds for the overloads below.
		return java.lang.String.format("%.2f", data);
	}
	public static String getFormatString_2(float data){
		return java.lang.String.format("%.2f", data);
	}
	
	public static String getFormatString_1(double data){
		return java.lang.String.format("%.1f", data);
	}

	public static String getFormatString_1(float data){
		return java.lang.String.format("%.1f", data);
	}
	
	/**
	 * 时间格式转换
	 * @param date yyyy-MM-dd HH:mm:ss
	 * @return MM-dd HH:mm
	 */
	public static String dateFormatTo(String date) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = "";
		try {
			// Drops the year and seconds; input that does not parse as "yyyy-MM-dd HH:mm:ss" is
			// printed and yields "".
			s = new SimpleDateFormat("MM-dd HH:mm").format(df.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 获得指定字符串中指定字符出现的个数
	 */
	public static int getStrNumber(String src, String find) {
		int number = 0;
		int index = -1;
		// A start index of -1 is treated as 0. Advancing by one after each hit counts overlapping
		// matches, so finding "aa" in "aaa" gives 2.
		while ((index = src.indexOf(find, index)) > -1) {
			index += 1;
			number += 1;
		}

		return number;
	}
	
	/**
	 * 生成log文件名
	 */
	public static String makeLogFileName(Context context){
		return MyCommonUtil.getDeviceByMD5(MyCommonUtil.getDeviceId(context))+"_"
			+MyCommonUtil.getFormatCurrentTime()+"_"
			+System.currentTimeMillis()%1000+LOG_FILE_END;
	}
	
	/**
	 * 判断IP输入是否有效
	 */
	public static boolean checkIp(String ipStr){
		// ipStr must be non-null. The input needs exactly three dots, four parts and each part
		// parsing to 0..255: "1.2.3." splits to three parts and fails, and "1..2.3" fails on
		// parsing the empty part.
		String ip = ipStr.trim();
		 boolean right = true;
		 if(getStrNumber(ip, ".")==3){
			 String[] ipArray = ip.split("\\.");
			 if(ipArray.length!=4){
				 
				 right = false;
			 }else{
				 
				 int parttenValue = 0;
				 
				 for(String oneIp:ipArray){
					 
					 try {
						parttenValue = Integer.parseInt(oneIp);
						
					} catch (Exception e) {
						right = false;
						break;
					}
					 
					 if(parttenValue>255||parttenValue<0){
						 right = false;
						 break;
					 }
				 }
			 }
		 }else{
			 right = false;
		 }
		 return right;
	}
	/**
	 * check url or ip string
	 */
	public static boolean checkUrlIp(String url_ip){
		 String url = url_ip.trim();
         boolean right = true;
        
         int spaceNumber = getStrNumber(url, ".");
         if(spaceNumber==2){
        	 String regEx = "[A-Za-z0-9]+.[A-Za-z0-9]+.[A-Za-z]+";
        	 Pattern pat = Pattern.compile(regEx);
        	 Matcher mat=pat.matcher(url);
        	 right = mat.matches();
         }else if(spaceNumber == 3){
        	//check ip
        	 String[] ipArray = url.split("\\.");
        	 if(ipArray.length!=4){
                 right = false;
        	 }else{

        		 int parttenValue = 0;
        		 for(String oneIp:ipArray){
        			 try {
						parttenValue = Integer.parseInt(oneIp);
					} catch (Exception e) {
						right = false;
						break;
					}
        			 
        			 if(parttenValue>255||parttenValue<0){
        				 right = false;
        				 break;
        			 }
        		 }
        	 }
        	 
         }else{
     		right = false;
         }
         return right;
	}
	
	/**
	 * 检查sdcard是否存在
	 */
	public static boolean checkSDcardExist(){
		String sdCardstate = Environment.getExternalStorageState(); 
		
		// Only bad removal, unmounted and removed count as absent; every other state, such as
		// read-only or checking, returns true.
		return !sdCardstate.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)
				&&!sdCardstate.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)
				&&!sdCardstate.equalsIgnoreCase(Environment.MEDIA_REMOVED);
	}

	public static boolean isActivityStarted(Context context,String PackageName) {
		boolean isStarted=false;
		try {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> run = mActivityManager.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo processInfo:run){
				// A process's default name is its package name, so this compares each running
				// process against PackageName; only a SecurityException is caught.
				if (processInfo.processName.equals(PackageName)) {
				    isStarted=true;
				    break;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return isStarted;

	}

	public static void makeFtpUploadFile(File file, int fileSize) {

		FileOutputStream fos = null;
		try {
			file.createNewFile();
			// FileOutputStream truncates any existing file, so an earlier file at this path is
			// rewritten rather than appended to.
			fos = new FileOutputStream(file);
			String content = new String("01");

			byte[] contentByte = content.getBytes();

			// fileSize is in MiB and each write is two bytes, so fileSize 2 gives 1,048,576 writes
			// and a 2,097,152-byte file.
			int runCount = fileSize * 1024 * 1024 / contentByte.length;
			for (int i = 0; i < runCount; i++) {

				fos.write(contentByte);

			}

			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream even when a write throws; errors are printed,
			// not rethrown.
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
