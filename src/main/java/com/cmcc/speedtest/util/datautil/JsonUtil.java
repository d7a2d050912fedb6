/*
 * Reads a whole file as UTF-8, parses it as one JSON object and turns each element of the array
 * under FtpServerInfo.JSON_ROOT into an FtpServerInfo, keeping file order.
 */
package com.cmcc.speedtest.util.datautil;

import android.content.Context;

import com.cmcc.speedtest.component.testplan.FtpServerInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 解析服务器列表文件
 */
public class JsonUtil {

	/** 读取{"Servers":[...]}格式的服务器列表,出错时返回null */
	public static ArrayList<FtpServerInfo> getServersConfigs(Context context, File file) {
		try {
			byte[] data = FileUtil.getInstance().getByte(file, false);
			JSONArray servers = new JSONObject(new String(data, "utf-8")).getJSONArray(FtpServerInfo.JSON_ROOT);
			ArrayList<FtpServerInfo> list = new ArrayList<FtpServerInfo>();
			for (int i = 0; i < servers.length(); i++) {
				JSONObject server = servers.getJSONObject(i);
				FtpServerInfo info = new FtpServerInfo();
				// The index is the element's position, so three servers get 0, 1 and 2.
				info.serverIndex = i;
				// A missing key, or a value getDouble cannot coerce, throws; the catch below then
				// returns null for the whole file and never a partial list, because the list is
				// only returned after the loop ends.
				info.title = server.getString(FtpServerInfo.JSON_SERVER_NAME);
				info.serverIp = server.getString(FtpServerInfo.JSON_SERVER_ADDRESS);
				info.port = server.getString(FtpServerInfo.JSON_PORT);
				info.longitude = server.getDouble(FtpServerInfo.JSON_LONGITUDE);
				info.latitude = server.getDouble(FtpServerInfo.JSON_LATITUDE);
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
