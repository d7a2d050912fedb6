/*
 * Runs one HTTP download or upload speed test on a worker thread and relays its progress and
 * results to a TestHttpCallBack. startTest picks the direction from a data type code (19 download,
 * 20 upload). The worker builds a fresh log bean and transfer parameters in initialLogParameter,
 * then creates and starts an HttpFileDownload or HttpFileUpload that reports through testHandler.
 * testHandler turns the message codes declared here into callback calls. Network facts given to
 * onNetChanged feed the parameter lookups, so they should be set before startTest.
 */
package com.cmcc.speedtest.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.ui.view.TestSetLayout;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.NetTestUtil;

@SuppressLint("HandlerLeak")
public class HttpTask {
	public static final String TAG = "HttpTask";

	private Context context;
	
	// 19: HTTP下载, 20: HTTP上传
	private int dataType = 19;
	
	private boolean haveLteNet;
	private String netName;
	private String netType;
	
	/**
	 * Log bean for the current test. It is replaced at each test start and refreshed with network
	 * and cell info by onNetChanged and onCellChanged.
	 */
	private NetTestLogBean netLogBean;
	
	private Thread threadTest;
	private HttpFileDownload httpDown;
	private HttpFileUpload httpUpload;
	
	//参数
	private int testId = -1;
	
	// http文件下载属性
	private int httpDownloadThreadNumber;// 文件下载线程数
	private int httpDownloadBufferLen;// 文件下载每次请求字节数
	private long httpDownTime;// 文件下载最大测试时间

	// http文件上传属性
	private int httpUploadThreadNumber;// 文件上传线程数
	private int httpUploadBufferLen;// 文件上传每次请求字节数
	
	private int socketSendBuflen;
	
	public HttpTask(Context context, TestHttpCallBack callBack) {
		super();
		this.context = context;
		this.callBack = callBack;
		// The first bean uses the default type 19, so network updates that arrive before any test
		// land on a download bean.
		netLogBean= new NetTestLogBean(dataType);
	}
	public void onNetChanged(boolean haveLteNet,String netName,String netType){
		this.haveLteNet=haveLteNet;
		this.netName=netName;
		this.netType=netType;
		if (netLogBean != null) {
			NetTestUtil.setNetInfoBean(netLogBean);
			NetTestUtil.setNetworkInfo(context, netLogBean);
		}
		Log.d(TAG,"net type = "+netType);
	}
	
	public void onCellChanged(){
		if(netLogBean!=null){
			NetTestUtil.setNetInfoBean(netLogBean);
			NetTestUtil.setNetworkInfo(context, netLogBean);
		}
	}
	/**
	 * Codes other than 19 and 20 start nothing and leave dataType unchanged. The field is set
	 * before the thread starts because initialLogParameter reads it to type the new log bean.
	 */
	public void startTest(int dataType) {
		if (dataType == 20) {
			this.dataType = 20;
			testThread_HTTPUpload();
		} else if (dataType == 19) {
			this.dataType = 19;
			testThread_HTTPDownload();
		}
	}

	/**
	 * Both objects stay referenced after their test ends, so each non-null one is told to stop.
	 */
	public void stopTest() {
		if (httpUpload != null) {
			httpUpload.stopTask();
		}
		if (httpDown != null) {
			httpDown.stopTask();
		}
	}

	private void initialLogParameter() {
		NetTestLogBean netLogBean = new NetTestLogBean(dataType);
		NetTestUtil.setNetInfoBean(netLogBean);
		NetTestUtil.getNetworkInfo(context);
		NetTestUtil.setNetworkInfo(context, netLogBean);

		// The upload thread count, both buffer sizes and the socket send buffer come from the
		// network facts last given to onNetChanged. The download thread count and test time come
		// from TestSetLayout.
		this.netLogBean = netLogBean;
		this.netLogBean.testPlanVersionCode = "";
		this.httpDownloadThreadNumber = TestSetLayout.threadNumber;
		NetTestUtil.getHttpDownloadThreadNumber(haveLteNet, netName, netType);
		this.httpUploadThreadNumber = NetTestUtil.getHttpUploadThreadNumber(haveLteNet, netName, netType);
		this.httpDownloadBufferLen = NetTestUtil.getHttpDownloadBufferLen(haveLteNet, netName, netType);
		this.httpUploadBufferLen = NetTestUtil.getHttpUploadBufferLen(haveLteNet, netName, netType);
		this.socketSendBuflen = NetTestUtil.getSocketSendBuf(haveLteNet, netName, netType);
		this.httpDownTime = TestSetLayout.testTime;
		NetTestUtil.getHttpDownloadTime(haveLteNet, netName, netType);
	}

	private void testThread_HTTPUpload() {
		threadTest = new Thread() {
			public void run() {
				try {
					// When offline it waits once for 10 s and then proceeds without checking
					// again.
					if (!MyCommonUtil.isNetworkAviable(context)) {
						sleep(10000);
					}
					Log.d("http","execute http file upload");

					initialLogParameter();
					httpUpload = new HttpFileUpload(netLogBean, testId, true,dataType, 
							AppState.upload_url, httpUploadThreadNumber, httpUploadBufferLen,
							socketSendBuflen, context, testHandler);
					httpUpload.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					// Posted whether setup succeeded or threw, so uploadFinish follows every
					// started upload thread once start() returns or fails.
					Message msg = testHandler.obtainMessage();
					msg.what = HTTP_UPLOAD_FINISH;
					testHandler.sendMessage(msg);
				}
			}
		};
		threadTest.start();

	}

	private void testThread_HTTPDownload() {
		threadTest = new Thread() {
			public void run() {
				NetTestLogUtil.e("testThread_HTTPDownload", "----testThread_HTTPDownload");
				try {
					if (!MyCommonUtil.isNetworkAviable(context)) {
						sleep(10000);
					}

					initialLogParameter();
					httpDown = new HttpFileDownload(netLogBean, testId, true,dataType, 
							AppState.download_url, httpDownloadThreadNumber, httpDownloadBufferLen,
							httpDownTime, context, testHandler);
					httpDown.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					Message msg = testHandler.obtainMessage();
					msg.what = HTTP_DOWNLOAD_FINISH;
					testHandler.sendMessage(msg);
				}
			}
		};
		threadTest.start();
	}
	
	public static final int HTTP_UPLOAD_SPEED=10;
	public static final int HTTP_DOWNLOAD_SPEED=11;
	public static final int HTTP_TEST_ACTION=-10;
	public static final int HTTP_UPLOAD_FINISH=20;
	public static final int HTTP_DOWNLOAD_FINISH=21;
	/**
	 * Created by a field initializer with the no-argument constructor, so it is bound to the
	 * Looper of the thread that constructs HttpTask, and callbacks run there. Speed messages must
	 * carry a Float in obj and the progress in arg1, and action messages must carry a String, or
	 * the casts throw.
	 */
	Handler testHandler = new Handler() {
		@Override
		public void handleMessage(Message pMsg) {
			if (pMsg.what == HTTP_TEST_ACTION) {
				if(callBack!=null){
					callBack.testAction((String) pMsg.obj);
				}
			}else if(pMsg.what==HTTP_UPLOAD_SPEED){
				if(callBack!=null){
					callBack.setUploadSpeed((Float)pMsg.obj);
					callBack.setUploadProgress(pMsg.arg1);
				}
			}else if(pMsg.what==HTTP_DOWNLOAD_SPEED){
				if(callBack!=null){
					callBack.setDownloadSpeed((Float)pMsg.obj);
					callBack.setDownloadProgress(pMsg.arg1);
				}
			}else if(pMsg.what==HTTP_UPLOAD_FINISH){
				if(callBack!=null)
					callBack.uploadFinish();
			}else if(pMsg.what==HTTP_DOWNLOAD_FINISH){
				if(callBack!=null)
					callBack.downloadFinish();
			}

		}
	};

	
	private TestHttpCallBack callBack;
	public interface TestHttpCallBack{
		void testAction(String act);

		void setUploadProgress(int arg1);

		void setUploadSpeed(float ob);

		void setDownloadProgress(int arg1);

		void setDownloadSpeed(float ob);

		void uploadFinish();

		void downloadFinish();
		
	}
}
