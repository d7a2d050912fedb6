/*
 * Turns the result bundle of one video playback test into a log record, a database row and a
 * result item for the UI. prepareTest or setNetInfo must run first, because they fill netInfoBean
 * with the current network's type and name, and saveVideoData copies those two values into a fresh
 * log bean for each test. saveVideoData reads the metrics from the intent's bundle, mirrors some
 * of them into a TestResultItem_Video, stores that item and appends it to AppState.testData.
 * checkTestEnd starts the log upload once the plan reports its end.
 */
package com.cmcc.speedtest.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.testplan.TestPlanItem_Video;
import com.cmcc.speedtest.component.uidata.TestResultItem_Video;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.service.NetTestService;

public class VideoTestUtil {
	private NetTestLogBean netInfoBean;
	private TestResultItem_Video resultBean;
	/**
	 * Counts saveVideoData calls, including those without a bundle; it is only written to the log.
	 */
	private int count =0;
	private Context context;
	public VideoTestUtil(Context context){
		this.context = context;
		// Network snapshot shared by all later saveVideoData calls; it stays unfilled until
		// prepareTest or setNetInfo runs.
		netInfoBean = new NetTestLogBean(-1);
	}
	
	public void prepareTest(){
		NetTestUtil.getNetworkInfo(context);
		NetTestUtil.setNetworkInfo(context, netInfoBean);
	}
	
	public void setNetInfo(){
		NetTestUtil.setNetworkInfo(context, netInfoBean);
	}
	
	public void saveVideoData(Intent intent,TestPlanItem_Video pl_vedio, String testPlanVersionCode,int testId){
		NetTestLogUtil.e("video-count", ""+(count++));
		// A new bean is built for each call, so earlier results are never overwritten; the same
		// code 15 is also passed to getInstance and saveLog below.
		NetTestLogBean netLogBean = new NetTestLogBean(15);
		netLogBean.testPlanVersionCode=testPlanVersionCode;
		// netType and netName come from the last prepareTest or setNetInfo snapshot, not from a
		// fresh reading.
		netLogBean.netType = netInfoBean.netType;
		netLogBean.netName = netInfoBean.netName;
		NetTestUtil.setNetInfoBean(netLogBean);
		netLogBean.video.url = pl_vedio.testInfo.url;
		netLogBean.video.dns_config = NetTestUtil.getDnsConfig();
		netLogBean.video.file_bit_rate = pl_vedio.testInfo.file_bit_rate;
		netLogBean.video.encoding_information = pl_vedio.testInfo.encoding_information;
		netLogBean.video.user_defined_play_time = pl_vedio.userDefinedPlayTime;
		Bundle bundle = intent.getBundleExtra("key_video_data");
		// Without the "key_video_data" bundle there is no result: nothing is inserted, logged or
		// passed to additemLevel, and getResultBean keeps the previous one.
		if(bundle==null)
			return;
		resultBean = new TestResultItem_Video();
		if(bundle!=null){
			setVideoBean(bundle,netLogBean);
			resultBean.setTestId(testId);
			setTestResultBean(netLogBean,resultBean);
		}
		NetTestDBHelper sqlite = NetTestDBHelper.getInstance(context, 15);
		NetTestLogUtil.d("insertVideoTestInfo",resultBean.getNetType()+" : --> "+resultBean.getShake());
		sqlite.insertVideoTestInfo(resultBean);
		// The whole AppState.testData is replaced by additemLevel's return value rather than
		// appended to here.
		AppState.testData = NetTestService.additemLevel(resultBean);
		NetTestUtil.saveLog(context,15, netLogBean);
	}
	
	public void checkTestEnd(boolean isTestEnd){
		if(isTestEnd) NetTestUtil.startUploadLogService(context);
	}
	
	/**
	 * Each key must match the producer's name exactly, including the upper-case "KEY_SHAKE". A
	 * missing key yields 0, so an absent metric is stored as a measured zero.
	 */
	private void setVideoBean(Bundle bundle,NetTestLogBean bean){
		bean.video.videoOpenResult = bundle.getInt("key_video_open_result",0);
		bean.video.videoDownDataSize = bundle.getInt( "key_video_down_data_size", 0);
		bean.video.videoAvgSpeed = bundle.getFloat("key_video_avg_speed" , 0);
		bean.video.videoMaxSpeed = bundle.getFloat("key_video_max_speed" , 0);
		bean.video.videoMinSpeed = bundle.getFloat("key_video_min_speed" , 0);
		
		bean.video.shake = bundle.getInt("KEY_SHAKE", 0);
		bean.video.videoDownStartTime = bundle.getLong("key_video_down_start_time" , 0);
		bean.video.videoDownEndTime = bundle.getLong("key_video_down_end_time" , 0);
		bean.video.videoDownTime = bundle.getFloat("key_video_down_time" , 0);
		bean.video.firstBufferTime = bundle.getFloat("key_first_buffer_time" , 0);
		bean.video.bufferTimeCount = bundle.getFloat("key_buffer_time_count" , 0);
		bean.video.bufferNumber = bundle.getInt("key_buffer_number" , 0);
		bean.video.playStartTime = bundle.getLong("key_play_start_time", 0);
		bean.video.playEndTime = bundle.getLong("key_play_end_time", 0);
		bean.video.videoOpenTime = bundle.getFloat("key_video_open_time" , 0);
		bean.video.videoPlayTime = bundle.getFloat("key_video_play_time" , 0);
	}

	/**
	 * Copies only the fields the result list shows. videoDownDataSize is cast to int.
	 */
	private void setTestResultBean(NetTestLogBean netLogBean,TestResultItem_Video videoItem){
		videoItem.setNetType(netLogBean.netType);
		videoItem.setVideoPlayTime(netLogBean.video.videoPlayTime);
		videoItem.setUserDefinedTime(netLogBean.video.user_defined_play_time);
		videoItem.setVideoDataSize((int) netLogBean.video.videoDownDataSize);
		videoItem.setVideoDownTime(netLogBean.video.videoDownTime);
		videoItem.setBufferTimeCount(netLogBean.video.bufferTimeCount);
		videoItem.setAvgSpeed(netLogBean.video.videoAvgSpeed);
		videoItem.setShake(netLogBean.video.shake);
		videoItem.setBufferNumber(netLogBean.video.bufferNumber);
		NetTestLogUtil.d("setTestResultBean", netLogBean.video.videoPlayTime+" : -->  "+netLogBean.video.videoAvgSpeed);
	}
	
	/**
	 * Null until the first saveVideoData call with a result, then the latest such result.
	 */
	public TestResultItem_Video getResultBean(){
		return resultBean;
	}
}
