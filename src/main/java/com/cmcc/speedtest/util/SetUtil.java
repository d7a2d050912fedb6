/*
 * Helpers for the update and server-list flows: they download named files through HttpUtil into
 * the app files directory and read them back from there. The version check downloads APP_VERSION,
 * parses it into a four-element array and compares its name with the installed package. The APK is
 * fetched to CmccTest.apk by downLoadApk, checked with isNetAPKDataExist and handed to the system
 * installer by installNewVersion. The server list works the same way: updateServiceConfig must
 * have stored http_serverlist before getServersConfigs can return anything.
 */
package com.cmcc.speedtest.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import com.cmcc.speedtest.ActivityManager;
import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.updateapp.AppDownLoadStateListener;
import com.cmcc.speedtest.updateapp.AppUpdateInfo;
import com.cmcc.speedtest.util.datautil.HttpUtil;
import com.cmcc.speedtest.util.datautil.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class SetUtil {
	/**
	 * 安装指定路径的安装包。
	 */
	public static void installApp(final Context context, final String appPath) {
		try {
			// The file is handed to the package installer by URI; any failure to start the
			// activity is swallowed, so the caller gets no signal that installation did not begin.
			Uri uri = Uri.fromFile(new File(appPath));
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 更新服务器配置。
	 */
	public static boolean updateServiceConfig(Context context) {
		// Stores the download in the files directory under the name that getServersConfigs reads,
		// so this must run first; the result is HttpUtil's success flag.
		boolean success = HttpUtil.downloadFile(context, "http_serverlist", "http_serverlist", 0);
		return success;
	}

	/**
	 * 获取服务器配置。
	 */
	public static ArrayList<FtpServerInfo> getServersConfigs(Context context) {
		File file = new File(AppState.getFilesDir(context) + "/" + "http_serverlist");
		ArrayList<FtpServerInfo> configs = null;
		// Returns null, not an empty list, when the list has never been downloaded.
		if (file.exists()) {
			configs = JsonUtil.getServersConfigs(context, file);
		}
		return configs;
	}

	/**
	 * 获取每项所下载的文件大小。
	 */
	public static int getEveryDownFileSize(Context context, String Action) {
		int downFileSize = 0;
		try {
			String size = MyCommonUtil.getDownFileName(Action);
			String regEx = "[^0-9]";
			Pattern p = Pattern.compile(regEx);
			// Keeps only the digits and takes the character right after them as the unit, so the
			// digits must lead the string: "512K" gives 512, and "10M" gives 10 * 1024 = 10240.
			// With no digits parseInt throws, and the method returns 0.
			String onlynumber = p.matcher(size).replaceAll("").trim();
			String unit = size.substring(onlynumber.length(), onlynumber.length() + 1);
			downFileSize = Integer.parseInt(onlynumber);
			if (unit.equals("M"))
				downFileSize = downFileSize * 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downFileSize;

	}

	/**
	 * 是否有新版本更新。
	 */
	public static boolean checkShouldUpdateNewVersion(Context context) {
		try {
			String[] localVersion = getLocalVersion(context);
			String[] serviceVersion = getServiceVersion(context);
			if (localVersion == null || serviceVersion == null)
				return false;
			// Index 1 holds the version name in both arrays. Only name equality is checked, so any
			// difference in either direction reports an update, and a failed download (null)
			// reports none.
			String local_versionName = localVersion[1];
			String service_versionName = serviceVersion[1];
			if (local_versionName.equals(service_versionName))
				return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断本地是否有最新APk。
	 */
	public static boolean isNetAPKDataExist(Context context) {
		boolean isall = false;
		File UpdateApp = new File(AppState.getFilesDir(context) + "/" + "CmccTest.apk");
		if (UpdateApp.exists()) {
			isall = true;
		}
		return isall;
	}

	/**
	 * 安装最新版本。
	 */
	public static void installNewVersion(Context context) {
		// downLoadApk保存的安装包
		Uri uri = Uri.fromFile(new File(AppState.getFilesDir(context) + "/" + "CmccTest.apk"));
		// The installer is started outside the try, so a failure here propagates; only after it
		// starts are the app's other services stopped and its activities closed.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		try {
			ServiceInfo[] my_services = MyCommonUtil.getAllService(context);
			NetTestUtil.stopOtherService(context, my_services, SetUtil.class);
			ActivityManager.exit();
		} catch (Exception e) {
		}
	}

	/**
	 * 获取服务器版本信息。
	 */
	public static String[] getServiceVersion(Context context) {
		// 下载远程服务器版本信息文件。
		String Remotepath = "APP_VERSION";
		String localpath = "APP_VERSION";

		File verfile = new File(AppState.getFilesDir(context) + "/" + localpath);
		// The old copy is deleted first, so the existence check below can only succeed on a fresh
		// download.
		verfile.delete();
		boolean success = HttpUtil.downloadFile(context, Remotepath, localpath, 0);
		if (!success) {
			return null;
		}
		File file = new File(AppState.getFilesDir(context) + "/" + localpath);
		String[] files = AppState.getFilesDir(context).list();
		for (int i = 0; i < files.length; i++) {
			System.out.println(files[i]);
		}
		FileReader fr = null;
		BufferedReader buff = null;
		StringBuffer contents = new StringBuffer();
		try {
			if (!file.exists())
				return null;
			fr = new FileReader(file);
			buff = new BufferedReader(fr);
			String text = null;
			while ((text = buff.readLine()) != null) {
				contents.append(text);
			}
			// Lines are joined without separators before parsing. All four keys are required, and
			// a missing one ends in the JSONException branch with a null result.
			JSONObject rootJson = new JSONObject(contents.toString());
			String AppVersionCode = rootJson.getString("AppVersionCode");
			String AppVersionName = rootJson.getString("AppVersionName");
			String ApkFileName = rootJson.getString("ApkFileName");
			String ApkUpdateInformation = rootJson.getString("ApkUpdateInformation");

			// Order: 0 version code, 1 version name, 2 APK file name, 3 update text.
			String[] serviceVersion = new String[4];
			serviceVersion[0] = AppVersionCode;
			serviceVersion[1] = AppVersionName;
			serviceVersion[2] = ApkFileName;
			serviceVersion[3] = ApkUpdateInformation;
			return serviceVersion;
		} catch (IOException e) {
			NetTestLogUtil.d("SetUtil", "getServiceVersion IOException: " + e.getMessage());
		} catch (JSONException e) {
			NetTestLogUtil.d("SetUtil", "getServiceVersion JSONException: " + e.getMessage());
		} catch (Exception e) {
			NetTestLogUtil.d("SetUtil", "getServiceVersion Exception: " + e.getMessage());
		} finally {
			try {
				if (fr != null)
					fr.close();
				if (buff != null)
					buff.close();
			} catch (IOException e) {
				NetTestLogUtil.d("SetUtil", "getServiceVersion finally close IOException: " + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * 获取本机版本号。
	 */
	public static String[] getLocalVersion(Context context) {
		String[] version = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			// Reads this app's own package, so NameNotFoundException is not expected; if it
			// happens, null is returned and checkShouldUpdateNewVersion treats it as no update.
			info = pm.getPackageInfo(context.getPackageName(), 0);
			String version_code = String.valueOf(info.versionCode);
			String version_name = info.versionName;
			version = new String[] { version_code, version_name };
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static boolean downLoadApk(Context context, AppUpdateInfo appUpdateInfo,
			AppDownLoadStateListener appDownLoadStateListener) {

		boolean success;
		File UpdateApp = new File(AppState.getFilesDir(context) + "/" + "CmccTest.apk");
		// Removing the previous APK means a failed download leaves no older copy for
		// isNetAPKDataExist to find.
		if (UpdateApp.exists()) {
			UpdateApp.delete();
		}
		success = HttpUtil.downloadFileWithListner(context, "UPDATE_APP", "CmccTest.apk", 0,
				appDownLoadStateListener);
		// The listener is told of completion only on success and is dereferenced only then, so it
		// must not be null when the download succeeds.
		if (success)
			appDownLoadStateListener.downLoadIsfinish(context);

		return success;
	}

}
