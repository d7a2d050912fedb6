/*
 * Holds the version record read from the server's JSON; the TAG constants are the JSON keys
 * GetVersion reads, and fields keep their string defaults until set.
 */
package com.cmcc.speedtest.updateapp;

public class AppUpdateInfo {
	public static final String TAG_APPVERSIONCODE = "AppVersionCode";
	public static final String TAG_APPVERSIONNAME = "AppVersionName";
	public static final String TAG_APKFILENAME = "ApkFileName";
	public static final String TAG_APKUPDATEINFORMATION = "ApkUpdateInformation";

	public String AppVersionCode = "0";
	public String AppVersionName = "0";
	public String ApkFileName = "0";
	public String ApkUpdateInformation = " ";
}
