/*
 * Sets up and summarises a public speed test. startPingTest records a new TestPublicResultBean in
 * the static current_test_result_bean with start time, network class, server and location, then
 * runs a FakePingTask against the latency URL with the caller's callback. The level methods grade
 * the current bean's ping, download and upload averages from 0 to 3 each. getBeanLevel folds those
 * grades into an index into speedJudge, and getBeanLevelStr styles the matching message.
 * getSpeedStr, getBeanShareStr and getBeanCsvItem format a bean as text, and saveResult stores the
 * current bean in the database.
 */
package com.cmcc.speedtest.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestPublicResultBean;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.ui.view.publictest.StartTestLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class PublicTestManager {

	/**
	 * The reply count and the process timeout in ms given to the ping tasks.
	 */
	public static final int PING_COUNT = 5;
	public static final int PING_TIME_OUT_TIME = 5000;
	public static final int FAKE_PING_AVG_TIME_OUT = 5*1000;
	public static String current_test_server;
	public static NetTestLogBean pingLogBean;
	private static final String TYPE_4G = "4G";
	private static final String TYPE_3G = "3G";
	private static final String TYPE_2G = "2G";
	public static TestPublicResultBean current_test_result_bean;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static DecimalFormat fnum =new DecimalFormat("####0.00"); 
	/**
	 * Indexed by getBeanLevel, from 0 for the worst result to 5 for the best. getBeanLevelStr
	 * highlights fixed character offsets in these texts, so rewording an entry needs matching
	 * offsets there.
	 */
	public static String[] speedJudge ={"您所在位置无法上网！",
		"您所在的位置网络很差，\n需要正常上网请小主移驾！",
		"亲！抱歉您的网络性能较差," +
		"\n只能网页浏览！",
		"亲！恭喜您的网络性能一般,\n可以刷新微博！",
		"亲！恭喜您的网络性能较好,\n可以快速下载文件！",
		"亲！恭喜您的网络性能强劲,\n可以顺畅观看视频！"};
	
	FakePingTask fakePingTask;
	private String fake_ping_url;
	PingTask pingTask;
	
	/**
	 * 创建本次测试结果记录并启动延时测试
	 * @param callback
	 */
	public void startPingTest(StartTestLayout.PingTaskCallback callback){
		current_test_server = AppState.server_addr;
		fake_ping_url = AppState.latency_url;
				
		// Static, so the level, share and save methods read this bean after startPingTest has run,
		// and each new call replaces it.
		current_test_result_bean = new TestPublicResultBean();
		current_test_result_bean.setStartTime(dateformat.format(System.currentTimeMillis())); //获取当前时间最为测试开始时间
		current_test_result_bean.setNetType(getNetType());
		current_test_result_bean.setServer(AppState.server_name+"-"+current_test_server);
		
		// Must run after the bean is created, because remLocation does nothing while the bean is
		// null.
		remLocation();
		
		StringBuilder param = new StringBuilder("");
		param.append("-c ");
		param.append(PING_COUNT + " ");
		param.append("-s ");
		param.append("56" + " ");
		param.append("-i ");
		param.append("0.2" + " ");
		param.append("-w ");
		param.append("5" + " ");
		param.append(current_test_server);
		
		pingTask = new PingTask();
		pingTask.setCallback(callback);
		pingTask.setPingCount(PING_COUNT);
		pingTask.setPingTimeOut(PING_TIME_OUT_TIME);
		
		// The fake ping task runs with the latency URL as its single argument and shares the
		// callback, count and timeout.
		fakePingTask = new FakePingTask();
		fakePingTask.setCallback(callback);
		fakePingTask.setPingCount(PING_COUNT);
		fakePingTask.setPingTimeOut(PING_TIME_OUT_TIME);
		fakePingTask.execute(new String[]{fake_ping_url});
	}
	
	/**
	 * Wi-Fi reports "WLAN", and mobile subtypes map to 2G, 3G or 4G. LTE is the only subtype
	 * mapped to 4G, and unknown or unlisted subtypes count as 3G. With no active network the
	 * result is an empty string.
	 */
	private String getNetType() {
		
		String NETTYPE = "";
		ConnectivityManager cMgr = (ConnectivityManager) NetTestApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cMgr.getActiveNetworkInfo();
		if(info != null){ 
			if (info.getType() == ConnectivityManager.TYPE_WIFI) 
			{
				NETTYPE = "WLAN";
				
			}else{
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						NETTYPE = TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						NETTYPE = TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_1xRTT: //2.5G
						NETTYPE = TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						NETTYPE = TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0://3G
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS: //3G
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_EHRPD://3.5G
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B://3.75G
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_IDEN://2.75G 
						NETTYPE = TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A://3.5G 
						NETTYPE = TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE://4G 
						NETTYPE = TYPE_4G;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						NETTYPE = TYPE_3G;
						break;
					default:
						NETTYPE = TYPE_3G;
						break;
				}
			}
		}else{
			NETTYPE = "";
		}
		return NETTYPE;
	}
	
	
	/**
	 * Writes whatever current_test_result_bean holds at the moment of the call, so startPingTest
	 * must have run first.
	 */
	public void saveResult(){
		TestResultDBHelper.getInstance(NetTestApp.getApp()).insertTestPublicResult(current_test_result_bean);
	}
	
	/**
	 * Values below 1024 are truncated to whole Kbps, so 512.7 gives "512 Kbps". Larger values are
	 * divided by 1024 and shown with two decimals, so 2048 gives "2.00 Mbps".
	 */
	public static String getSpeedStr(float speed)
	{
		String resultStr = "";
		
		if (speed < 1024.0f)
		{
			resultStr = (int)speed+" Kbps"+"";
		}else{
			speed = speed / 1024.0f;
			resultStr = fnum.format(speed)+" Mbps"+"";
		}
		return resultStr;
	}
	
	/**
	 * The location must follow the form remLocation writes: latitude#longitude#radius#address.
	 * With fewer than four parts, the placeholder text replaces the address.
	 */
	public static String getBeanShareStr(TestPublicResultBean infoBean){
		String[] latlngAddr = infoBean.getLocation().split("#");//纬度#经度#精度(半径)#地址				
	    String addr = "测试位置未记录！";
	    if (latlngAddr != null && latlngAddr.length > 3)
	    {
	    	addr = latlngAddr[3];
	    }
	    
	    String shareStr = 
	    		"移动测速SmartTest测试结果：\n"+
	    		"网络类型："+infoBean.getNetType()+"\n" +
	    		"测试时间："+infoBean.getStartTime()+"\n" +
		        "PING延时："+infoBean.getAvgDurationStr()+"\n"+
		        "下载速率："+getSpeedStr(infoBean.getAvgDownSpeed())+"\n"+
		        "上传速率："+getSpeedStr(infoBean.getAvgUpSpeed())+"\n"+
		        "服务器："+infoBean.getServer()+"\n"+
		        "测试地点："+addr;
                
	        return shareStr;
	}
	
	/**
	 * Holds the same fields as the share text, each wrapped in double quotes and separated by
	 * commas to form one CSV row.
	 */
	public static String getBeanCsvItem(TestPublicResultBean infoBean){
		String[] latlngAddr = infoBean.getLocation().split("#");//纬度#经度#精度(半径)#地址				
	    String addr = "测试位置未记录！";
	    if (latlngAddr != null && latlngAddr.length > 3)
	    {
	    	addr = latlngAddr[3];
	    }
	    
	    String shareStr = 
		    	"\""+infoBean.getNetType()+"\"," +
		    	"\""+infoBean.getStartTime()+"\"," +
		        "\""+infoBean.getAvgDurationStr()+"\","+
		        "\""+getSpeedStr(infoBean.getAvgDownSpeed())+"\","+
		        "\""+getSpeedStr(infoBean.getAvgUpSpeed())+"\","+
		        "\""+infoBean.getServer()+"\","+
		        "\""+addr+"\"";
	    
	        return shareStr;
	}

	/**
	 * An average latency above 0 and below 500 scores 3, below 1000 scores 2, and below 2000
	 * scores 1. Zero, negative, or 2000 and above scores 0, as does a missing bean.
	 */
	public static int getPingLevel() {
		if(current_test_result_bean==null){
			return 0;
		}
		int pingLevel = 0;
		if (current_test_result_bean.getAvgDuration() > 0 && current_test_result_bean.getAvgDuration() < 500){
			pingLevel=3;
		}else if (current_test_result_bean.getAvgDuration() >= 500 && current_test_result_bean.getAvgDuration() < 1000){
			pingLevel=2;
		}else if (current_test_result_bean.getAvgDuration() >= 1000 && current_test_result_bean.getAvgDuration() < 2000){
			pingLevel=1;
		}
		return pingLevel;
	}
	/**
	 * An average download of 400 or more scores 3, 100 up to 400 scores 2, and above 0 up to 100
	 * scores 1. Anything else scores 0.
	 */
	public static int getDownLevel() {
		if(current_test_result_bean==null){
			return 0;
		}
		int downLevel = 0;
		if (current_test_result_bean.getAvgDownSpeed() >= 400){
			downLevel=3;
		}else if (current_test_result_bean.getAvgDownSpeed() < 400 && current_test_result_bean.getAvgDownSpeed()>=100){
			downLevel=2;
		}else if (current_test_result_bean.getAvgDownSpeed() < 100&&current_test_result_bean.getAvgDownSpeed()>0){
			downLevel=1;
		}
		return downLevel;
	}
	/**
	 * Applies the same thresholds as getDownLevel to the upload average.
	 */
	public static int getUpLevel() {
		if(current_test_result_bean==null){
			return 0;
		}
		int upLevel = 0;
		if (current_test_result_bean.getAvgUpSpeed() >= 400){
			upLevel=3;
		}else if (current_test_result_bean.getAvgUpSpeed() < 400 && current_test_result_bean.getAvgUpSpeed()>=100){
			upLevel=2;
		}else if (current_test_result_bean.getAvgUpSpeed() < 100&&current_test_result_bean.getAvgUpSpeed()>0){
			upLevel=1;
		}
		return upLevel;
	}
	/**
	 * The three grades sum to 0–9, and multiplying by 5 before integer division by 9 maps that to
	 * 0–5. For example, 9 gives 5, 4 gives 20/9 = 2, and 1 gives 0, matching the six speedJudge
	 * entries.
	 */
	public static int getBeanLevel() {
		int temp=getPingLevel()+getDownLevel()+getUpLevel();
		return temp * 5/9;
	}
	public static SpannableString getBeanLevelStr() {
		// The characters in the chosen case's range (5–9, 8–10 or 8–12, end exclusive) are
		// coloured red and sized to 20 dip.
		SpannableString msp=new SpannableString(speedJudge[getBeanLevel()]);
		switch (getBeanLevel()) {
		case 0:
			msp.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new AbsoluteSizeSpan(20, true), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 1:
			msp.setSpan(new ForegroundColorSpan(Color.RED), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new AbsoluteSizeSpan(20, true), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			msp.setSpan(new ForegroundColorSpan(Color.RED), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new AbsoluteSizeSpan(20, true), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;

		default:
			break;
		}
		return msp;
	}
	/**
	 * Reads the application's location object at call time and joins its fields with '#'.
	 * getBeanShareStr and getBeanCsvItem split on that separator.
	 */
	public void remLocation() {
		if (current_test_result_bean != null) {
			current_test_result_bean
					.setLocation(NetTestApp.getApp().baiduLocation.getLatitude() + "#"
							+ NetTestApp.getApp().baiduLocation.getLongitude() + "#"
							+ NetTestApp.getApp().baiduLocation.getRadius() + "#"
							+ NetTestApp.getApp().baiduLocation.getAddrStr());
		}
	}
	
}
