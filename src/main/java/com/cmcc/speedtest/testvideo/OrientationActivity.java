/*
 * A black screen locked to landscape that reports its lifecycle and key presses to other
 * components as broadcasts. Each resume sends the full-screen action. A back press or a pause
 * starts a short-lived thread that waits 300 ms and then posts to a Handler, and that Handler
 * sends the key-back or pause action. Volume keys send a sound-changed action. Another component
 * closes the screen by broadcasting the finish action, which the receiver registered in onResume
 * handles.
 */
package com.cmcc.speedtest.testvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.cmcc.speedtest.util.NetTestLogUtil;

@SuppressLint("HandlerLeak")
public class OrientationActivity extends Activity {

	/**
	 * Set once a back press or pause has been passed on, so each visit sends only one delayed
	 * broadcast. It is cleared again in onResume and onNewIntent.
	 */
	private boolean keycodeBack = false;
	/**
	 * Action strings shared with the receiving side. Changing any value breaks the matching
	 * IntentFilter wherever it is registered.
	 */
	public static final String ACTION_FULL_SCREEN = "action_video_full_screen";
	public static final String ACTION_PAUSE = "action_video_pause";
	public static final String ACTION_KEY_BACK = "action_video_key_back";
	public static final String ACTION_ACTIVITY_FINISH = "orientation_action_activity_finish";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = new View(this);
		v.setBackgroundColor(Color.BLACK);
		setContentView(v);		
		// The plain black view only fills the screen. The orientation request is what puts the
		// device into landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		keycodeBack = false;
		// The null check keeps repeated resumes from registering a second receiver. The receiver
		// is only unregistered and nulled in onDestroy.
		if (finishReceiver == null) {
			finishReceiver = new FinishReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_ACTIVITY_FINISH);
			registerReceiver(finishReceiver, filter);
		}
		// Sent on every resume, including the return from a pause.
		Intent i = new Intent(ACTION_FULL_SCREEN);
		sendBroadcast(i);
	}
	/***
	 *  重新进入时复位返回键标志
	 */
	@Override
	protected void onNewIntent(Intent intent) {		
		super.onNewIntent(intent);
		keycodeBack = false;		
		NetTestLogUtil.e("onNewIntent", "onNewIntent");
	}
	
	/***
	 *  捕获back键延时通知播放器，音量键广播声音变化
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Further back presses send nothing until onResume or onNewIntent clears the flag.
			if (keycodeBack == false) {
				keycodeBack = true;
				// The worker thread only sleeps. The broadcast itself is sent by keyBackHandler,
				// which is created with the activity, so it runs on the thread that built the
				// activity.
				new Thread(){  
					  
		        	@Override 
		        	public void run() {
		        		try {
		        			Thread.currentThread().sleep(300);
		        		} catch (InterruptedException e) {
		        			e.printStackTrace();
		        		}		 
		        		keyBackHandler.sendEmptyMessage(0);
		        	}
		        }.start();
				}// end keycodeBack
		}else if( KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || 
			KeyEvent.KEYCODE_VOLUME_UP == keyCode ) {

			final Intent intent = new Intent("com.cmcc.cmcctest.netTestService.SoundChanged");
			sendBroadcast(intent);			
		}
		// Back is still passed to the default handling, so the activity goes on to close while the
		// delayed broadcast is pending.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// After a back press the flag is already set, so the pause that follows the close sends no
		// pause broadcast.
		if (keycodeBack == false) {
			keycodeBack = true;
			new Thread(){  
				  
	        	@Override 
	        	public void run() {
	        		try {
	        			Thread.currentThread().sleep(300);
	        		} catch (InterruptedException e) {
	        			e.printStackTrace();
	        		}		        		
	        		pauseHandler.sendEmptyMessage(0);
	        	}
	        }.start();
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The null check and the reset to null keep a second onDestroy from unregistering
			// twice. The catch absorbs an unregister failure.
			if (finishReceiver != null) {
				unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Handler keyBackHandler = new Handler(){
        @Override 
        public void handleMessage(Message msg) { 
        	Intent i = new Intent(ACTION_KEY_BACK);
			sendBroadcast(i);      	
        }  
    }; 
    
    private Handler pauseHandler = new Handler(){
        @Override 
        public void handleMessage(Message msg) { 
        	Intent i = new Intent(ACTION_PAUSE);
			sendBroadcast(i);
        }
    };
	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Closes this activity whenever any sender broadcasts the finish action.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	FinishReceiver finishReceiver;
}
