/*
 * Appends log records to local files and uploads the collected records to the app server.
 * uploadLog takes a single file or every non-empty file in a directory, reads each one through
 * getByte (which deletes it) and parses every non-blank line as a JSON object. It sends all
 * records in one request together with device fields. If the send fails, it writes the records
 * back to .dat files in LOG/JT so a later upload can pick them up. upLoadAllLogFile is the entry
 * point, which first checks the context, the network and that directory.
 */
package com.cmcc.speedtest.util.datautil;

import android.content.Context;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtil {
	private static FileUtil fu;
	private static String TAG = "FileUtil";

	/**
	 * Each call builds a new object and overwrites fu, so the synchronized methods only lock the
	 * instance a caller got and don't serialize calls between callers.
	 */
	public static FileUtil getInstance() {
		fu = new FileUtil();
		return fu;
	}

	private FileUtil() {
		
	}

	/**
	 * The buffer is sized from available(), and the whole file is filled in one read. If opening
	 * or reading throws, null is returned. The file is deleted only after a successful read and
	 * close, and only when bDelete is true.
	 */
	public synchronized byte[] getByte(File f,boolean bDelete) {
		DataInputStream dis;
		byte[] b = null;
		try {
			dis = new DataInputStream(new FileInputStream(f));
			b = new byte[dis.available()];
			dis.read(b);
            dis.close();
            if(bDelete){
            	f.delete();
            }
		} catch (Exception es) {
			es.printStackTrace();
		}
		return b;
	}

	/**
	 * 写log
	 * @param filePath
	 * @param strLog
	 */
	public synchronized void saveLogFile(String filePath, String strLog) {
		File file = new File(filePath);
		FileOutputStream fos = null;
		BufferedOutputStream buff = null;
		try {
			// Each call appends one newline-terminated record, which is the line format uploadLog
			// later splits on.
			strLog += "\n";
			fos = new FileOutputStream(file, true);
			buff = new BufferedOutputStream(fos);
			buff.write(strLog.getBytes());
			buff.flush();
		} catch (IOException ex) {
			NetTestLogUtil.d(TAG, TAG + " saveLog Exception: " + ex.getMessage());
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (buff != null)
					buff.close();
			} catch (IOException e) {
				NetTestLogUtil.d(TAG, TAG
						+ " saveLog finally close IOException: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Returns false for a null context, no network, a missing LOG/JT directory or an exception,
	 * and otherwise returns uploadLog's result.
	 */
	public static boolean upLoadAllLogFile(Context context){
		boolean bSendSuccess = false;
		if (context == null) {
			return bSendSuccess;
		}

		try {
			if (!MyCommonUtil.isNetworkAviable(context)) {
				return bSendSuccess;
			}

			File dirLog = new File(AppState.getFilesDir(context)
					+ "/LOG/JT/");
			if (!dirLog.exists())
				return bSendSuccess;
			bSendSuccess = uploadLog(dirLog);
		} catch (Exception e) {
			NetTestLogUtil.d(TAG, " upLoadAllLogFile -->Exception: "
					+ e.getMessage());
		}

		return bSendSuccess;
	}
	
	public static boolean uploadLog(File LogFiles) {
		boolean bSuccess = false;
		if (LogFiles == null) {
			NetTestLogUtil.e("uploadLog", " null file");
			return false;
		}

		try {
			ArrayList<File> arrayList_File = new ArrayList<File>();
			if (LogFiles.isDirectory()) {
				// 是文件夹，则列出所有文件
				for (File file : LogFiles.listFiles()) {
					// Empty files and subdirectories are skipped, and they are not deleted.
					if (file != null && file.length() > 0L && file.isFile()) {
						arrayList_File.add(file);
					}
				}
			} else {
				if (LogFiles.length() > 0L) {
					arrayList_File.add(LogFiles);
				}
			}
			// With nothing to send, no request is made and false is returned.
			if (arrayList_File.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (File file : arrayList_File) {
					try {
						byte[] b = FileUtil.getInstance().getByte(file, true);
						// A line that isn't a JSON object throws, which ends that file's remaining
						// lines. Records already added stay in the array.
						for (String line : new String(b).split("\n")) {
							if (line.trim().length() > 0) {
								jsonArray.put(new JSONObject(line));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 把DeviceInfo加到上传数据
				JSONObject deviceInfo = new JSONObject();
				NetTestApp app = NetTestApp.getApp();
				String value_imei = app.phoneInfos.IMEI;
				// Appending "" turns a null into the text "null", which is why the check below
				// also matches "null" and then stores an empty string instead.
				deviceInfo.put("APP_IMEI", value_imei + "");
				if (value_imei == null
						|| value_imei.equalsIgnoreCase("null")
						|| value_imei.equalsIgnoreCase("unknown")
						|| value_imei.equalsIgnoreCase("0")) {
					deviceInfo.put("APP_IMEI", "");
				}

				String value_imsi = app.phoneInfos.IMSI;
				deviceInfo.put("APP_IMSI", value_imsi + "");
				if (value_imsi == null
						|| value_imsi.equalsIgnoreCase("null")
						|| value_imsi.equalsIgnoreCase("unknown")
						|| value_imsi.equalsIgnoreCase("0")) {
					deviceInfo.put("APP_IMSI", "");
				}

				String value_msisdn = app.phoneInfos.MSISDN;
				// The remaining fields get no such check, so a null value is sent as the text
				// "null".
				deviceInfo.put("APP_MSISDN", value_msisdn + "");
				String value_MANUFACTURE = app.phoneInfos.MANUFACTURE;
				deviceInfo.put("APP_MANUFACTURE", value_MANUFACTURE
						+ "");
				String value_TYPECODE = app.phoneInfos.TYPECODE;
				deviceInfo.put("APP_TYPECODE", value_TYPECODE + "");
				String value_OS = app.phoneInfos.OS_VERSION;
				deviceInfo.put("APP_OS", value_OS + "");
				String BASEBAND = app.phoneInfos.BASEBAND;
				deviceInfo.put("APP_BASEBAND", BASEBAND + "");
				String KERNEL = app.phoneInfos.KERNEL;
				deviceInfo.put("APP_KERNEL", KERNEL + "");
				String FAC_VER = app.phoneInfos.FAC_VER;
				deviceInfo.put("APP_FAC_VER", FAC_VER + "");
				// 添加一个字段，标识改log为公测时候记录的log
				deviceInfo.put("APP_IS_PUBLIC_LOG", "1");

				JSONObject jsonObj = new JSONObject();

				jsonObj.put("type", "upload");
				jsonObj.put("subtype", "public_log");
				jsonObj.put("deviceInfo", deviceInfo);
				jsonObj.put("log", jsonArray);
				byte[] reqData = jsonObj.toString().getBytes("utf-8");

				String upLogUrl = AppState.app_server_url + "/TestJson/getJson";
				// Success here means only what updateHttpData returns, and the request bytes are
				// saved afterwards either way.
				bSuccess = HttpUtil.updateHttpData(upLogUrl, reqData);
				NetTestLogUtil.saveData(reqData);// 将发送给后台的up请求做一次保存

				// Because the source files were deleted while reading, this rewrite is the only
				// remaining copy of the records. The file name is computed again for every record.
				if (!bSuccess) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String fileName = AppState
								.getFilesDir(app).getAbsolutePath()
								+ "/LOG/JT/"
								+ MyCommonUtil.makeLogFileName(app)
								+ ".dat";
						FileUtil.getInstance().saveLogFile(fileName,
								jsonArray.get(i).toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bSuccess;
	}
}
