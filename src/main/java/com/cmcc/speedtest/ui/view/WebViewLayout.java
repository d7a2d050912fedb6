/*
 * Loads one web page per call in a WebView, times it, and reports the result as a speed-test
 * measurement. The WebView is shown in a popup, embedded in a given container, or kept hidden.
 * Each loadUrl call inflates a fresh layout through getWebViewLayout and initWebView. The WebView
 * clients track start and finish, arm alarms, and collect resource URLs. Broadcasts with the two
 * timeout actions reach LoadUrlTimeOutReceiver, which posts a message to MyHandler; the handler
 * computes userFeelingTime, writes AppState, destroys the WebView and calls the destroy listener.
 * The constructor registers the receiver, so callers must later call
 * unregisterLoadUrlTimeOutReceiver.
 */
package com.cmcc.speedtest.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.interfaces.TimeOutReceiver;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.TimeUtil;

import java.util.Vector;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewLayout {

	/**
	 * Whole-load timeout in ms: 30 s on a TD network, otherwise the 50 s value below.
	 */
	private static final long TIME_OUT_LOAD_URL_TD = 30000;
	private static final long TIME_OUT_LOAD_URL_2G = 50000;
	
	/**
	 * Message codes for MyHandler: MSG_LOAD_URL_TIME_OUT means the whole-load timeout fired, and
	 * MSG_LOAD_URL_FINISH means the load ended, was stopped, or the URL was null.
	 */
	private static final int MSG_LOAD_URL_TIME_OUT = 11;
	private static final int MSG_LOAD_URL_FINISH = 22;
	
	private LinearLayout webViewParent;
	private ProgressBar loadUrlProgress;  
    private WebView webView;
    private Activity context;
    private long loadStartTime,loadEndTime;
    /**
     * True while no load is in progress. onPageStarted only records the start time and arms the
     * timeout when this is true, so a redirect or second page start during one load does not
     * restart timing.
     */
    private boolean allLoadFinish = true;
    private TextView webViewTitle;//正在加载某网址网页
    private PopupWindow webViewPopupWindow;
    private int loadProgress ;//当前加载网页进度

    private Vector urlData;//当前网页加载的url集合
    private boolean webViewShown;//网页加载是否在前台显示
    private WebViewLoadListener loadListener;
    
    private LoadUrlTimeOutReceiver timeOutReceiver;
    
    private View touchView;
    /**
     * Starts at the 2G value, and the constructor lowers it only for TD, so GSM and any other
     * network type keep 50 s.
     */
    private long timeOutLoadUrl = TIME_OUT_LOAD_URL_2G;//加载网页超时时间
    
    /**
     * After a finish, elapsed seconds; after a timeout, the elapsed time scaled up to an estimated
     * full-page time.
     */
    private float userFeelingTime = 0;//网络加载时间和对应的加载进度
    /**
     * True when no load is running; setStopLoad acts only while it is false.
     */
    private boolean stopLoad = true;
    
    private boolean loadError = false;
    private String loadedUrl;
    
    private WebViewDestroyListener listener;
    
    /**
     * Quiet period in ms after onPageFinished before the load counts as complete; it is also sent
     * as arg1 so the handler can subtract it from the end time.
     */
    private long timeOutFinish = 1500;//全部加载完成
    
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds this object, normally the UI thread.
	 */
	private MyHandler mHandler = new MyHandler();
    
	public WebViewLayout(Activity context){
		this.context = context;
		urlData = new Vector();

		String netWorkType = MyCommonUtil.getNetWorkType(context);
		if(netWorkType.equals("TD")){
			timeOutLoadUrl = TIME_OUT_LOAD_URL_TD;
		}else if(netWorkType.equals("GSM")){
			timeOutLoadUrl = TIME_OUT_LOAD_URL_2G;
		}
		// Registered for the object's lifetime; unregisterLoadUrlTimeOutReceiver must be called
		// before the activity goes away.
		timeOutReceiver = new LoadUrlTimeOutReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_url_time_out");
		filter.addAction("action_url_finish_time_out");
		context.registerReceiver(timeOutReceiver, filter);
	}
	
	   
	/**
	 * Nulls the field after unregistering, so a second call does nothing instead of unregistering
	 * twice.
	 */
	public void unregisterLoadUrlTimeOutReceiver(){
		if(timeOutReceiver != null){
			context.unregisterReceiver(timeOutReceiver);
			timeOutReceiver = null;
		}
	}
	
	/**
	 * Popup variant: shows the page in a PopupWindow of the given size centred over the anchor
	 * view when webViewShown is true. A null URL skips loading but still posts a finish message,
	 * so the handler records resolutionState 0 and runs teardown.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadUrl(String title,String url,
			boolean webViewShown,int width,int height,View showAsDrow){
		this.webViewShown = webViewShown;
		stopLoad = false;
		
	    if(url == null){
	    	Toast.makeText(context, R.string.msg_url_error, Toast.LENGTH_LONG).show();
	    	loadError = true;
	    	
	    	//handle loadError
	    	Message message = new Message();
	        message.what = MSG_LOAD_URL_FINISH;
	        mHandler.sendMessage(message);
	        return;
	    }
	    loadedUrl = url;
	    loadError = false;
	    
	    urlData = new Vector();
	    webViewParent = null;
    	// getWebViewLayout also runs initWebView, so a new WebView with new clients is assigned
    	// here on every call.
    	webViewParent = (LinearLayout)getWebViewLayout(webViewShown);
		//centered over showAsDrow
		if(webViewShown){
    		// Built as focusable, then made non-focusable and not outside-touchable, so touches
    		// outside the popup do not close it.
    		webViewPopupWindow = new PopupWindow(webViewParent,width,height , true);
    		webViewPopupWindow.setBackgroundDrawable(context.getResources().
    				getDrawable(R.drawable.popup_window_bg));
    		webViewPopupWindow.setFocusable(false);
    		webViewPopupWindow.setOutsideTouchable(false);
    		webViewPopupWindow.setOnDismissListener(new DismissListener());
    		
    		if(!webViewPopupWindow.isShowing() && !context.isFinishing()){ 
    			// Offsets centre the popup against the anchor's size, for example an anchor 720
    			// wide and a popup 600 wide gives x = (720 - 600) / 2 = 60.
    			webViewPopupWindow.showAtLocation(showAsDrow, Gravity.TOP | Gravity.LEFT,
    					(showAsDrow.getWidth()-width)/2,
    					(showAsDrow.getHeight()-height)/2);
    		}
    		
	    		webViewTitle.setText(title);
        }


        NetTestLogUtil.e("loadUrl-----------",""+url);
        if(webView == null){
    		initWebView(webViewShown, webViewParent);
        }
        webView.loadUrl(url);
	
	}
	
	
	/**
	 * Embedded variant: puts the layout into the given container instead of a popup. This path
	 * never creates a popup, so the handler's ending depends on webViewPopupWindow and
	 * webViewShown.
	 */
	public void loadUrl(String title,String url,ViewGroup showAsDrow,boolean webViewShown){
		this.webViewShown = webViewShown;
		stopLoad =false;
		
	    if (url == null) {
	    	Toast.makeText(context, R.string.msg_url_error, Toast.LENGTH_LONG).show();
	    	loadError = true;
	    	//handle loadError
	    	Message message = new Message();
	        message.what = MSG_LOAD_URL_FINISH;
	        mHandler.sendMessage(message);
	        return;
        }
	    
	    webViewParent = null;
	    webViewParent = (LinearLayout)getWebViewLayout(webViewShown);
        if(showAsDrow != null){
        	// Clears the container first, so only the newest layout is shown in it.
        	showAsDrow.removeAllViews();
        	showAsDrow.addView(webViewParent);
        }	            

        loadedUrl = url;
        loadError = false;
        urlData = new Vector();
        webViewTitle.setText(title);
        if(webView == null){
    		initWebView(webViewShown, webViewParent);
        }
        webView.loadUrl(url);
	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private View getWebViewLayout(boolean webViewShown){
		LinearLayout webViewParent = (LinearLayout) View.inflate(context,R.layout.show_url, null);
		
		touchView = webViewParent.findViewById(R.id.maskView);

		//forward down and move touches from the mask to the web view
		touchView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(webView != null){
						webView.onTouchEvent(event);
					}
					break;
				case MotionEvent.ACTION_UP:

					break;
				case MotionEvent.ACTION_MOVE:
					if(webView != null){
						webView.onTouchEvent(event);
					}
					break;
				default:
					break;
				}
				// Returning true consumes every event on the mask. ACTION_UP is never forwarded,
				// so the WebView gets presses and drags but not the release.
				return true;
			}
		});
		
		
		// The WebView clients read loadUrlProgress only when callbacks arrive, so finding it after
		// initWebView still works.
		initWebView(webViewShown, webViewParent);
		
		loadUrlProgress = (ProgressBar) webViewParent.findViewById(R.id.loadUrlProgress);

		webViewTitle = (TextView) webViewParent.findViewById(R.id.webViewTitle);
		
		return webViewParent;
	}
	
	
	/**
	 * In the shown case the WebView comes from the inflated layout; otherwise a detached WebView
	 * is created. Both turn off the cache and clear cache and history, so each measured load
	 * fetches from the network.
	 */
	private void initWebView(boolean webViewShown,View webViewParent){
		if(webViewShown){
			webView = (WebView) webViewParent.findViewById(R.id.myWebView);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			
			webView.clearCache(true);
			webView.clearHistory();
		}else{
			webView = new WebView(context);
			WebSettings webSetting = webView.getSettings();
	        if (webSetting != null) {
	        	webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        	webSetting.setJavaScriptEnabled(true);
	        	webSetting.setDomStorageEnabled(true);
	        	
	        	webView.clearCache(true);
	        	webView.clearHistory();		
	        }
		}
        
        
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView follow redirects itself, so they stay inside
				// the same timed load.
				return false;
			}
			
			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                
                // A page start after onPageFinished means the load continues, so the pending
                // quiet-period alarm is cancelled and that finish is not counted.
                TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class, 
                		"alarm_load_url_finish_time_out");
                if(allLoadFinish){
                    allLoadFinish = false;
                    loadStartTime = System.currentTimeMillis();
                    if(loadListener != null){
                    	loadListener.loadStart();
                	}
                    TimeUtil.setWakeAlarmOfReceiver(context, TimeOutReceiver.class, 
                    		"alarm_load_url_time_out", timeOutLoadUrl);
                }
     
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                NetTestLogUtil.e("onLoadResource-------",url);

                if(url.trim().startsWith("http://")){
                    urlData.addElement(url);
                    if(loadListener != null){
                    	loadListener.onLoadUrl(url);
                	}
                }
                
                super.onLoadResource(view, url);
            }
            
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		//handle loadError
        		if(errorCode == WebViewClient.ERROR_HOST_LOOKUP && failingUrl.equals(loadedUrl)){
        			loadError = true;//url不存在，首次加载失败
        		}
        		
        		super.onReceivedError(view, errorCode, description, failingUrl);
        	}
            
            @Override  
            public void onPageFinished(WebView view, String url) {
            	// Arms the 1.5 s quiet-period alarm only if a load was running. If another page
            	// starts first, onPageStarted cancels it.
            	if(!allLoadFinish){//全部加载完成
            		TimeUtil.setWakeAlarmOfReceiver(context, TimeOutReceiver.class, 
                    		"alarm_load_url_finish_time_out", timeOutFinish);
            	}
            	allLoadFinish = true;
            	
            	TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class, "alarm_load_url_time_out");
            }
        });
		
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Updates the progress bar of the most recently inflated layout and forwards the
                // value to the load listener.
                loadProgress = newProgress;
                loadUrlProgress.setProgress(loadProgress);
                if(loadListener != null){
                	loadListener.loadProgress(newProgress);
            	}
            }

        });
	}
	

	//满足以下格式认为是图片文件(JPG/JPEG/PNG/gif/bmp)
	public static boolean isImageFile(String filePath)
	{
		boolean isImage = false;
		// Takes the text from the last dot on, for example "a/b.JPG" gives ".JPG", which matches
		// ignoring case. "x.jpg?v=1" gives ".jpg?v=1", which does not match, and a path with no
		// dot returns false.
		int lastDotIndex = filePath.lastIndexOf(".");
		if (lastDotIndex >= 0)
		{
			String fileType = filePath.substring(lastDotIndex);
			if (".jpg".equalsIgnoreCase(fileType) || ".jpeg".equalsIgnoreCase(fileType) || ".png".equalsIgnoreCase(fileType) || ".bmp".equalsIgnoreCase(fileType) || ".gif".equalsIgnoreCase(fileType))
			{
				isImage = true;
			}
		}   
		return isImage;

	}

	public WebViewDestroyListener getListener() {
		return listener;
	}

	public void setListener(WebViewDestroyListener listener) {
		this.listener = listener;
	}


	public boolean isPopupWindow() {

		return webViewPopupWindow != null ? webViewPopupWindow.isShowing() : false;
	}

	public void dismissPopupWindow() {
		if(webViewPopupWindow != null){
			webViewPopupWindow.dismiss();
		}

	}
	
	public WebViewLoadListener getLoadListener() {
		return loadListener;
	}

	public void setLoadListener(WebViewLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public boolean isStopLoad() {
		return stopLoad;
	}
	
	/**
	 * Acts only while a load runs. It marks the load finished, cancels both alarms and posts a
	 * finish message, so the elapsed time runs up to now and loadError decides the result.
	 */
	public void setStopLoad() {
		if(!stopLoad){
			stopLoad = true;
			allLoadFinish = true;
			if(loadListener != null){
				loadListener.onUserStopLoad();
			}
			TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class, 
					"alarm_load_url_finish_time_out");
			TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class, "alarm_load_url_time_out");
			//hand stop loadUrl
        	Message message = new Message();
            message.what = MSG_LOAD_URL_FINISH;
            mHandler.sendMessage(message);					
		}
	}


	
    /**
     * Runs whenever the popup is dismissed, by the user or by MyHandler. It tears down the WebView
     * and reports the collected URLs through dissmissDestroy, adding loadedUrl first if none were
     * collected.
     */
    private class DismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {

				TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class, "alarm_load_url_time_out");
	    		allLoadFinish = true;

				// Cleared first so isPopupWindow and later handler runs see no popup.
				webViewPopupWindow = null;
				if(touchView != null){
					touchView.setOnTouchListener(null);
				}
				
				if(webView != null){
					webView.stopLoading();
					webView.destroy();
					webView = null;  
				}
				if(loadListener != null){
					loadListener.loadProgress(100);
				}
				if(listener != null){
					if(urlData.size() == 0){
						urlData.addElement(loadedUrl);
					}
					listener.dissmissDestroy(urlData);
				}		
		}
    	
    }
	
	
    /**
     * Handles both outcome messages on the handler's thread: it computes and publishes the
     * measurement, then tears down along one of three paths.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        	
        	allLoadFinish = true;
        	stopLoad = true;
        	// Every path through here ends the load, so both flags are reset before the outcome is
        	// recorded.
        	// A finish reported by the quiet-period alarm ended arg1 ms before it.
        	loadEndTime = System.currentTimeMillis() - msg.arg1;
        	
        	/**
        	 * resolutionState 
        	 * 0:load error,
        	 * 1:loaded
        	 */
        	
        	//请求时间/进度比
        	if(msg.what == MSG_LOAD_URL_TIME_OUT){
        		// Zero progress at timeout counts as a failure, which also avoids dividing by
        		// zero. Otherwise the time is scaled to 100 percent, for example 30000 ms at
        		// progress 60 gives 30 * 100 / 60 = 50 s.
        		if(loadProgress == 0){
        			userFeelingTime = 0;
        			AppState.resolutionState = 0;
        		}else{
        			AppState.resolutionState = 1;
        			userFeelingTime = (loadEndTime - loadStartTime)/1000f*100f/loadProgress;
        		}	
        	}else if(msg.what == MSG_LOAD_URL_FINISH){//总共加载时间
        		// loadError is set by a null URL or a DNS failure on the main URL.
        		if(loadError){
        			userFeelingTime = 0;
        			AppState.resolutionState = 0;
        		}else{
        			// Elapsed seconds, for example 4500 ms gives 4.5. After a page finish, the
        			// quiet period is taken off, so loadEndTime is about when onPageFinished ran.
        			userFeelingTime = (loadEndTime - loadStartTime)/1000f;
        			AppState.resolutionState = 1;
        		}
        		
        	}
        	// Published through AppState together with resolutionState for use elsewhere in the
        	// app.
        	AppState.userFeelingTime = userFeelingTime;

			if(touchView != null){
				touchView.setOnTouchListener(null);
			}
        	
			// A showing popup is only dismissed here, because DismissListener then destroys the
			// WebView and calls dissmissDestroy. A popup that exists but is not showing goes
			// straight to unshownDestroy.
			if(webViewPopupWindow != null){  
				if(webViewPopupWindow.isShowing()){
					try {
						webViewPopupWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						
					}
					
					
				}else{
					if(webView != null){
						webView.stopLoading();
						webView.destroy();
						webView = null; 
					}
					if(loadListener != null){
						loadListener.loadProgress(100);
					}
					if(listener != null){
						if(urlData.size() == 0){
							urlData.addElement(loadedUrl);
						}

						listener.unshownDestroy(urlData);
					}					
				}
			}else{
				// With no popup, webViewShown chooses webViewDestroy for an embedded page or
				// unshownDestroy for a hidden one.
				if(webView != null){
					webView.stopLoading();
					webView.destroy();
					webView = null; 
				}
				if(loadListener != null){
					loadListener.loadProgress(100);
				}
				if(webViewShown){//前台显示
					if(listener != null){
						if(urlData.size() == 0){
							urlData.addElement(loadedUrl);
						}

						listener.webViewDestroy(urlData);
					}
				}else{
					if(listener != null){
						if(urlData.size() == 0){
							urlData.addElement(loadedUrl);
						}

						listener.unshownDestroy(urlData);
					}
				}
			}
         
        }
        
    }

	
	 
	/**
	 * Converts the two timeout broadcasts into handler messages, so all result handling happens in
	 * MyHandler.
	 */
	private class LoadUrlTimeOutReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action_url_time_out")){
				//超时，停止加载，数据未返回
            	Message message = new Message();
                message.what = MSG_LOAD_URL_TIME_OUT;
                mHandler.sendMessage(message);

			}else if(intent.getAction().equals("action_url_finish_time_out")){
				//全部加载完成时间过长
            	Message message = new Message();
                message.what = MSG_LOAD_URL_FINISH;
                // Carries the 1500 ms quiet period so the handler sets the end time back to about
                // when onPageFinished ran.
                message.arg1 = (int) timeOutFinish;
                mHandler.sendMessage(message);
                
                // The load has already finished, so the whole-load timeout is cancelled to stop a
                // second, timeout outcome.
                TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class, "alarm_load_url_time_out");
			}
		}
		
	}
	
	
    /**
     * Progress callbacks for one load. loadProgress also receives 100 at every teardown path,
     * whether or not the page finished.
     */
    public interface WebViewLoadListener{
    	public void loadProgress(int p);
    	public void loadStart();
    	public void onLoadUrl(String url);
    	public void onUserStopLoad();//返回or取消
    }
    
	
    /**
     * list: 加载资源url列表
     * 以前台显示退出，用户停止加载
     * 非前台显示策略加载完毕
     */
    public interface WebViewDestroyListener{  	
		/**
		 * Each method receives the collected URL list, which always holds at least loadedUrl.
		 * webViewDestroy is for embedded shown loads, unshownDestroy for hidden loads or a popup
		 * that was not showing, and dissmissDestroy for popup dismissal.
		 */
		public void webViewDestroy(Vector list);
		public void unshownDestroy(Vector list);
		public void dissmissDestroy(Vector list);
	}
    
	
}
