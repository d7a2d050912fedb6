/*
 * Holds test settings and state for the whole app in static fields: the server name and addresses,
 * the latency, download and upload URLs, the current test result, the scenario, the location and
 * the FTP server. The time passed to setStartTestTime also names the test log file.
 */
package com.cmcc.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.component.uidata.TestResultItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class AppState {
	public static long getStartTestTime() {
		return startTestTime;
	}
	public static String server_name = "示例节点";
	public static String server_addr = "203.0.113.10";
	public static String latency_url = "http://203.0.113.10:80/TestJson/large/latency.txt";
	public static String download_url = "http://203.0.113.11:8040/CD.RAR";
	public static String upload_url = "http://203.0.113.12:80/speedtest/upload.php";
	/**
	 * The app server (test plans, server list, logs, version and APK) that every request goes to.
	 */
	public static String app_server_url = "http://203.0.113.14:80";
	public static String http_ping_title;
	public static String webSiteName;
	/**
	 * Raw Vector with no element type; getUrlData and setUrlData hand out and replace the same
	 * reference.
	 */
	private static Vector urlData;
	public static float  userFeelingTime;
	public static TestResultItem testData;
	public static int contentChanged=0;
	private static  long startTestTime;
	public static int test_scenario;
	public static int resolutionState=0;
	public static String test_location;
	public static boolean dataNeedRefresh=false;
	public static String logFileName;
	public static FtpServerInfo ftpServerInfo;
	public static String getTestHttpUrl() {
		return testHttpUrl;
	}
	public static void setTestHttpUrl(String testHttpUrl) {
		AppState.testHttpUrl = testHttpUrl;
	}
	public static File getFilesDir(Context context){
		return context.getFilesDir();
	}
	private static String testHttpUrl;
	public static String pingParamStr;
	public static void setStartTestTime(long time){
		startTestTime=time;
	}
	/**
	 * Builds the log name from startTestTime. A value of 0, the default before any
	 * setStartTestTime call, gives "noTime". Any other value is read as epoch milliseconds and
	 * formatted as 14 digits, from year down to second, in the device's default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTestLogName(){
		
		String logfileName;
		if(startTestTime==0){
			logfileName="noTime";
			
		}else{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	        Date curDate = new Date(startTestTime);
	        logfileName=formatter.format(curDate);
			
		}
		return logfileName;
	}
	public static Vector getUrlData() {
		return urlData;
	}
	public static void setUrlData(Vector urlData) {
		AppState.urlData = urlData;
	}
}
