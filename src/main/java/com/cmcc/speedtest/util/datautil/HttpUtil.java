/*
 * Every request goes through open, which sets timeouts and, when a body is given, sends it as a
 * JSON POST. getHttpData reads a 200 reply fully into memory and turns any other code or any
 * exception into null. The download methods build JSON requests for the getJson address and pass
 * the reply to saveFile, which treats null or empty data as a failure. The app package download
 * instead streams a GET into a file and reports progress to a listener.
 */
package com.cmcc.speedtest.util.datautil;

import android.content.Context;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.updateapp.AppDownLoadStateListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the app server: JSON bodies POSTed to its getJson address, and files saved under
 * the app's files folder.
 */
public class HttpUtil {

	/**
	 * Built on each call, so a change to AppState.app_server_url applies to the next request.
	 */
	private static String getJsonUrl() {
		return AppState.app_server_url + "/TestJson/getJson";
	}

	private static HttpURLConnection open(String url, byte[] body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// The limits are 5 s to connect and 10 s between reads; a slower server ends in an
		// exception and a null or false result.
		con.setConnectTimeout(5 * 1000);
		con.setReadTimeout(10 * 1000);
		con.setUseCaches(false);
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Fixed-length mode sends the known body size, so the connection does not buffer the
			// body again.
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		}
		return con;
	}

	/** POST请求,返回应答内容,失败时返回null */
	public static byte[] getHttpData(String url, byte[] body) {
		HttpURLConnection con = null;
		try {
			con = open(url, body);
			// Any status other than 200, including other 2xx codes, counts as a failure.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			return data.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				// Disconnect runs on every path, including the early null returns.
				con.disconnect();
			}
		}
	}

	/** 上传数据,服务器应答200即成功 */
	public static boolean updateHttpData(String url, byte[] body) {
		// An empty 200 reply counts as a success here, because only null is a failure; saveFile
		// treats empty data as a failure.
		return getHttpData(url, body) != null;
	}

	/** 按文件名下载服务器文件,保存为files目录下的localName */
	public static boolean downloadFile(Context context, String remoteName, String localName, int type) {
		try {
			JSONObject request = new JSONObject();
			request.put("type", "download");
			request.put("subtype", remoteName);
			return saveFile(context, localName, getHttpData(getJsonUrl(), request.toString().getBytes("utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 以给定的请求下载各个文件,任一失败即返回false */
	public static boolean downloadFile(Context context, String[] remoteNames, String[] localNames, String jsonRequest) {
		try {
			for (int i = 0; i < remoteNames.length; i++) {
				// Each file is fetched with the same jsonRequest. remoteNames gives the number of
				// files and localNames[i] receives the i-th reply, so localNames must be at least
				// as long. Files saved before a failure stay on disk.
				if (!saveFile(context, localNames[i], getHttpData(getJsonUrl(), jsonRequest.getBytes("utf-8")))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 按用户组下载统计文件,任一失败即返回false */
	public static boolean downloadFileWithGroupID(Context context, String[] fileNames, int range) {
		try {
			for (String fileName : fileNames) {
				JSONObject request = new JSONObject();
				request.put("type", "download");
				request.put("subtype", fileName);
				// range goes as a string together with the user's group ids from LoginUtil, in one
				// request per file; the reply is saved under the same file name.
				request.put("range", String.valueOf(range));
				request.put("group_ids", LoginUtil.getGroupIds());
				if (!saveFile(context, fileName, getHttpData(getJsonUrl(), request.toString().getBytes("utf-8")))) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 下载安装包,下载中报告进度 */
	public static boolean downloadFileWithListner(Context context, String remoteName, String localName, int type,
			AppDownLoadStateListener listener) {
		HttpURLConnection con = null;
		File file = new File(AppState.getFilesDir(context), localName);
		try {
			con = open(AppState.app_server_url + "/TestJson/app/" + localName, null);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 reply reports CODE_ERRO_DOWNLOAD, while an exception reports
				// CODE_NETERRO_DOWNLOAD.
				listener.listenAppDownLoadErro(AppDownLoadStateListener.CODE_ERRO_DOWNLOAD);
				return false;
			}
			// getContentLength is -1 when the server sends no length, and progress is then
			// reported as 0.
			int total = con.getContentLength();
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int current = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				// current * 100L keeps the product in a long, so large files do not overflow;
				// 30000 of 120000 bytes gives 25.
				listener.listenAppDownLoadState(total, current, total > 0 ? (int) (current * 100L / total) : 0);
			}
			out.close();
			in.close();
			// the installer reads the file from another app
			file.setReadable(true, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On an error the partial file is removed, so it is not taken for a complete download.
			file.delete();
			listener.listenAppDownLoadErro(AppDownLoadStateListener.CODE_NETERRO_DOWNLOAD);
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static boolean saveFile(Context context, String localName, byte[] data) throws IOException {
		// Null or empty data means failure, and no file is written or changed.
		if (data == null || data.length == 0) {
			return false;
		}
		// An existing file of that name is replaced.
		FileOutputStream out = new FileOutputStream(new File(AppState.getFilesDir(context), localName));
		out.write(data);
		out.close();
		return true;
	}
}
