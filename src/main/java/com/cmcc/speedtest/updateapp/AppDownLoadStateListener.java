/*
 * Callback contract for an APK download: progress as total size, current size and percentage,
 * errors carrying one of the numeric codes below, and a completion call that receives a Context.
 */
package com.cmcc.speedtest.updateapp;

import android.content.Context;

public interface AppDownLoadStateListener {
	/** 取消下载 */
	public static int CODE_CANCEL_DOWNLOAD = 0;
	/** 访问网络错误，下载中断 */
	public static int CODE_ERRO_DOWNLOAD = 1;
	/** 网络连接被断网了 */
	public static int CODE_NETERRO_DOWNLOAD = 2;
	/** 内存卡内存不足，下载中断 */
	public static int CODE_CHECKSDCARD_DOWNLOAD = 4;

	/** 监听APP下载进度 */
	public void listenAppDownLoadState(int totalSize, int currentSize, int currentPer);

	/** 监听APP下载情况，包含CODE_CHECKSDCARD_DOWNLOAD、CODE_CANCEL_DOWNLOAD等 */
	public void listenAppDownLoadErro(int erroCode);

	/** 下载完成之后回调 */
	public void downLoadIsfinish(Context context);
}
