package com.cmcc.speedtest.util.datautil;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.service.UpdateDataService;

import org.json.JSONObject;

/**
 * 下载测试用到的数据及是否需要更新
 */
public class DownTestInfo {
    public static void checkVideoTestInfoNeedUpdate(boolean bSameDayNeedUpdate,   Context context, final AppPreferences preferences) {
    }

    /**
     * 通知启动后台服务更新ftp服务器数据
     * @param context
     * @param preferences
     */
    public static void checkFtpServerInfoUpdate(Context context, AppPreferences preferences) {
        Intent intent = new Intent("com.cmcc.cmcctest.netTestService.updateFtpServerList");
        intent.setClass(context, UpdateDataService.class);
        context.startService(intent);
    }

    public static void checkDefaultTestPlanInfoUpdate(Context context, AppPreferences preferences) {
    }

    public static boolean downVideoTestInfo(Context context) {
        return false;
    }
    
    public static void downloadServerInfo(final String province){
    	  final String commondStr = "{\"type\":\"download\", \"subtype\":\"public_server_addr\", \"province_code\":\"" + province + "\"}";

          // The thread is created but never started.
          Thread downLoad = new Thread(){

          	@Override
          	public void run() {

          		byte reqData[];
  				try {
  					reqData = commondStr.getBytes("utf-8");
  					
  					String downServerUrl = AppState.app_server_url + "/TestJson/getJson";
  				
  					//请求获取Server信息
  					String responseStr = new String(HttpUtil.getHttpData(downServerUrl, reqData),"utf-8");
  					
  					Log.d("http", "begin to download");
  					if(responseStr != null && !"".equals(responseStr)){
  						JSONObject jsonObj = new JSONObject(responseStr);
  						AppState.server_addr = jsonObj.getString("server_addr");
  						AppState.latency_url = jsonObj.getString("latency_url");
  						AppState.download_url = jsonObj.getString("download_url");
  						AppState.upload_url = jsonObj.getString("upload_url");
  						Log.d("http", "download_url = " + AppState.download_url);
  					}
  					
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
          	}
          };
    }
}
