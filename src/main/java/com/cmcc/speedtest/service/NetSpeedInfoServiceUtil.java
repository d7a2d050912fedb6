/*
 * Static download helpers for the data service that return false instead of throwing. The
 * range-only form hands the whole list to HttpUtil.downloadFileWithGroupID. The time-window form
 * downloads files one at a time with a JSON request, deleting any local copy first and stopping at
 * the first failure.
 */
package com.cmcc.speedtest.service;

import android.content.Context;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.util.datautil.HttpUtil;

import java.io.File;

public class NetSpeedInfoServiceUtil {

	/**
	 * 按范围下载数据文件
	 */
	public static boolean beginDownCountryNetWorkFile(Context context,
			String[] fileNames, int range) {
		// Stays false if HttpUtil throws.
		boolean isSuccess = false;
		try {
			isSuccess = HttpUtil.downloadFileWithGroupID(context, fileNames,
					range);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 按时间段下载数据文件,任一文件失败即停止
	 */
	public static boolean beginDownCountryNetWorkFile(Context context,
			String[] fileNames, int range,long startTime,long endTime) {
		boolean isSuccess = false;
		try {
			// The result is that of the last file tried: if all three of three succeed it is true,
			// and if the second fails it is false and the third is never tried. An empty array
			// returns false.
			for(String fileName: fileNames){
				// Any existing local copy under the app files directory is removed before the
				// request is made.
				File file = new File(AppState.getFilesDir(context) + "/" + fileName);
				if(file.exists())
					file.delete();
				// For fileName "a", range 7, start 1000 and end 2000 this builds
				// {"type":"download", "subtype":"a_V2",
				// "range":"7","startTime":"1000","endTime":"2000"}, with the numbers sent as
				// strings.
				String jsonStr = "{\"type\":\"download\", \"subtype\":\"" + fileName + "_V2\", \"range\":\"" + range + "\",\"startTime\":\"" + startTime + "\",\"endTime\":\"" + endTime + "\"}";
				// The same name is passed as both the remote and the local file name.
				isSuccess = HttpUtil.downloadFile(context,new String[] { fileName },
						new String[] { fileName }, jsonStr);
				if(!isSuccess)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}
