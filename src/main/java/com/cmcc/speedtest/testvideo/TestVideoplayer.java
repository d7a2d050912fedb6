/*
 * Runs a repeated video-playback network test as a background service, optionally showing the
 * video in an overlay window that can be full screen, a small draggable window, or hidden.
 * onStartCommand reads the test settings from the intent, builds the overlay view and Player,
 * registers the broadcast receivers and starts the first round through preparedTest. preparedTest
 * reads the file size on a worker thread, then posts to handler, which starts playback, traffic
 * statistics and a timeout alarm. A round ends in videoCompleOrCancel, through finished playback,
 * timeout or a stop broadcast; trafficHandler then posts once to sendBroadcastHandler, which
 * publishes the result and either starts the next round or hands off to roundFinishHandler and
 * appExitHandler. Those two unregister receivers, restore the volume, remove the window and stop
 * the service; the flags isStartTest, playComple and sendBroadcast, with testCount against
 * testNumber, keep each round starting and reporting only once.
 */
package com.cmcc.speedtest.testvideo;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.interfaces.TimeOutReceiver;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.TimeUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频播放服务
 */
@SuppressLint("HandlerLeak")
public class TestVideoplayer extends Service {

	public static final String KEY_URL = "key_url";//测试的地址
	public static final String KEY_USER_DEFINE_PLAY_TIME = "key_user_define_play_time";//用户定义 超时时间， 单位秒
	public static final String KEY_TEST_DURATION = "key_test_duration";//测试次数之间的间隔时间， 单位秒
	public static final String KEY_TEST_NUMBER ="key_test_number";//测试次数
	public static final String KEY_SHOW_VIDEO ="key_show_video";//是否显示视频， false：不显示， true：显示
	public static final String KEY_FULL_SCREEN ="key_full_screen";//是否开启视频全屏属性   ture:全屏， false:小窗口播放视频
	public static final String KEY_CAN_TOUCH_MOVE ="key_can_touch_move";//是否可以拖动   
	public static final String KEY_SHOW_OTHER_VIEW = "key_show_other_view";//用户定义是否显示  视频托动条、播放时间
	public static final String KEY_OPEN_SOUND = "key_open_sound";//视频测试是否播放声音默认不播放
	public static final String KEY_SHOW_VIDEO_RECT="key_show_video_rect";//用户定义显示的区域
	
	private static final int WINDOW_SHOW_FULL_SCREEN=200;//显示视频 时候为全屏	
	private static final int WINDOW_SHOW_SMALL=201;//显示 视频小窗口
	public static final int TYPE_TOPLEVEL_WIN_NORMAL=1;//悬浮窗口不获取焦点
	public static final int TYPE_TOPLEVEL_WIN_MODAL=2;//悬浮窗口背后变暗
	public static final float MAX_TOUCH_DISTANCE=5;//视频窗口拖动的最小距离
	public static final float SMALL_VIDEO_HEIGHT_DP=50;
	private int windowType =TYPE_TOPLEVEL_WIN_NORMAL;//悬浮窗口显示的效果

	private boolean userDefineFullScreen=false;//是否为用户切换为全屏，为true时不响应显示、隐藏视频窗口的广播
	
	/**============上层接口传过来的参数 start ==================*/
	/** 是否显示视频 */
	private boolean showVideo=true;
	/** 视频是否全屏显示 */
	private boolean videoFullScreen=true;
	/** 视频大小窗口是否可以拖动*/
	private boolean videoCanTouchMove=true;
	/** 显示是否其视图 */
	private boolean defineShowOtherView=false;
	/** 是否播放视频声音*/
	private boolean defineOpenSound=false;

	/**============上层接口传过来的参数 end=============*/
	
	/**=======跟视频的播放相关 start=======*/
	private SurfaceView surfaceView;
	private LinearLayout progressLayout;//进度条布局
	private MyProgressBar myProgressBar;
	private CheckBox audioManage;//是否播放声音按钮
	private TextView showPlayTime;
	private TextView showAllTime;
	private Player player;//视频播放对象
	
	/**=======跟视频的播放相关 end=======*/
	
	/**============跟手势拖动视频窗口相关start===========*/
	private boolean videoMove=false;
	//点击后是否校验是否是拖动，
	private boolean checkMove=false;
	//视频view默认状态是否可以移动
	private boolean defaultCanMove=false;
	/**
	 * Copied from defineShowOtherView for the small window and forced to true in full screen;
	 * showVideoView uses it to show or hide the progress bar and the sound checkbox.
	 */
	private boolean showOtherView=true;
	private int moveX,moveY;
	/**
	 * screenWidth always holds the longer display side and screenHeight the shorter, whatever the
	 * current orientation, so the drag limits and small-window size below treat the horizontal
	 * extent as the short side.
	 */
	private int screenWidth,screenHeight;
	private int smallVideoWidth,smallVideoHeight;  //小窗口 视频的高度宽度 单位像素
	private int maxTouchDistance;//允许拖动窗口的： 最小误差距离 单位像素
	private int smallVideoLeft,smallVideoTop;//小屏幕的 在默认的时候 左边据离、 上边距离
	//窗口播放播放视频的状态，调整屏幕方向的时候用到
	private int windowShowState;
	/**============跟手势拖动视频窗口相关end===========*/
	
	private boolean addView=false;
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowLayoutParams;
	private AudioManager am;
	private RelativeLayout mianLayout;
	/**
	 * Cleared at the end of each round and set again by showVideoView, so taps and drags between
	 * rounds are ignored.
	 */
	private boolean windowViewCanTouch=true;//是否对悬浮窗口view 处理touc事件
	private int windowLeft=0;
	private int windowTop=0;
	private int showWindowWidth=0;
	private int showWindowHeight=0;
	private int gravity=Gravity.CENTER;
	private SoundKeyReceiver soundKeyReceiver;
	/**
	 * tempVolume is the music level used when sound is switched on and follows later volume
	 * changes; userVolume is the level at start, put back when the whole run finishes.
	 */
	private int tempVolume;
	private int userVolume;
	//用户自定义显示的区域
	private Rect defineShowVideoRect;
	private VideoTestReceiver videoTestReceiver;
	private VideoStateReceiver videoStateReceiver;
	private VideoTestTimeOutReceiver videoTestTimeOutReceiver;
	
	/** 当前测试次数 */
	private int testCount = 0;
	// 测试的网址
	private String urlStr = null;
	// 用户设置的超时时间，单位秒
	private int userDefinePlayTime = 50;
	// 是否再次发送广播，测试结果广播发送一次
	private boolean sendBroadcast = true;
	// 是否开始测试
	private boolean isStartTest = false;
	// 播放完成
	private boolean playComple = false;
	//测试次数之间的间隔时间
	private int testDuration = 0;
	// 测试次数
	private int testNumber = 1;
	// 流量统计
	private TrafficTool trafficTool;
	/**
	 * Set only by the stop broadcast; both sendBroadcastHandler and the worker thread in
	 * preparedTest check it before starting another round.
	 */
	private boolean cancelVideoTest = false;
	/**
	 * True only after playUrl was called for the current round, so videoCompleOrCancel stops the
	 * player only when playback actually began.
	 */
	private boolean isStartPlay = false;
	private VideoBean bean ;
	/**
	 * Written by the size check in preparedTest; if that check fails it keeps the previous round's
	 * value (0 before the first), and getContentLength gives -1 when the server sends no length.
	 */
	private long contentLength;
	
	private PowerManager powerManager = null;  
    private PowerManager.WakeLock wakeLock = null; 
	
	public void onCreate() {
		super.onCreate();
		/** 获取电源管理器对象 */
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		/** 声明一个唤醒锁对象 */
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "TestVideoplayer Lock");
		// Not reference-counted, so one release undoes any number of acquire calls made by
		// fullScreen and showSmallWindow.
		wakeLock.setReferenceCounted(false);
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start commands that arrive while a round is active are ignored; all setup below runs
		// only when no test is marked as started.
		if (!isStartTest) {
			try {
				testCount = 0;
				bean = new VideoBean();
				// If the intent is null the first read throws and the inner catch keeps the field
				// defaults: 50-second timeout, one round, no pause, video shown full screen and
				// draggable, extra views and sound off.
				try {
					urlStr = intent.getStringExtra(KEY_URL);
					userDefinePlayTime = intent.getIntExtra(KEY_USER_DEFINE_PLAY_TIME, 50);
					testDuration = intent.getIntExtra(KEY_TEST_DURATION, 0);
					testNumber =intent.getIntExtra(KEY_TEST_NUMBER, 1);
					showVideo=intent.getBooleanExtra(KEY_SHOW_VIDEO, true);
					videoFullScreen=intent.getBooleanExtra(KEY_FULL_SCREEN, true);
					videoCanTouchMove=intent.getBooleanExtra(KEY_CAN_TOUCH_MOVE, true); 
					defineShowOtherView=intent.getBooleanExtra(KEY_SHOW_OTHER_VIEW, false);
					defineOpenSound=intent.getBooleanExtra(KEY_OPEN_SOUND, false);
					defineShowVideoRect=intent.getParcelableExtra(KEY_SHOW_VIDEO_RECT);					
				}catch (Exception e) {
					e.printStackTrace();
				}				
				maxTouchDistance=MyCommonUtil.dip2px(this, MAX_TOUCH_DISTANCE);
				mianLayout=(RelativeLayout)View.inflate(this, R.layout.video_player, null);
				surfaceView=(SurfaceView)mianLayout.findViewById(R.id.mySurfaceView);
				surfaceView.setBackgroundColor(Color.BLACK);
				surfaceView.setOnTouchListener(new TouchListener());
				audioManage=(CheckBox)mianLayout.findViewById(R.id.audioManage);
				audioManage.setOnCheckedChangeListener(new CheckChangeListener());
				am=(AudioManager) getSystemService(Service.AUDIO_SERVICE);
				/* 音量 */
				userVolume = tempVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Sound plays only when requested and the video is shown; otherwise the music
				// stream is muted at once, while userVolume keeps the original level for the end.
				if (defineOpenSound&&showVideo) {
					audioManage.setChecked(true);
				}else {
					am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,AudioManager.FLAG_PLAY_SOUND);
					audioManage.setChecked(false);
				}
				progressLayout=(LinearLayout)mianLayout.findViewById(R.id.progressLayout);
				showPlayTime=(TextView)mianLayout.findViewById(R.id.showPlayTime);
				showAllTime=(TextView)mianLayout.findViewById(R.id.showAllTime);
				myProgressBar=(MyProgressBar)mianLayout.findViewById(R.id.myProgressBar);
				player=new Player(this, surfaceView, myProgressBar, new VideoListener());
	
				videoTestReceiver= new VideoTestReceiver();
				IntentFilter stopFilter=new IntentFilter();
				stopFilter.addAction("com.cmcc.cmcctest.actionVideoTestStop");
				registerReceiver(videoTestReceiver, stopFilter);
				
				videoTestTimeOutReceiver =new VideoTestTimeOutReceiver();
				IntentFilter timeOutfilter=new IntentFilter();
				timeOutfilter.addAction("action_video_test_time_out");
				registerReceiver(videoTestTimeOutReceiver, timeOutfilter);
				
				soundKeyReceiver= new SoundKeyReceiver();
				IntentFilter soundfilter=new IntentFilter();
				soundfilter.addAction("com.cmcc.cmcctest.netTestService.SoundChanged");  
				registerReceiver(soundKeyReceiver, soundfilter);
				
				DisplayMetrics displayMetrics = new DisplayMetrics();
				windowManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				if (displayMetrics.widthPixels>displayMetrics.heightPixels) {
					screenWidth=displayMetrics.widthPixels;
					screenHeight=displayMetrics.heightPixels;
				}else {
					screenWidth=displayMetrics.heightPixels;
					screenHeight=displayMetrics.widthPixels;
				}
				// A non-empty caller rectangle fixes the small window's position and size
				// directly; isEmpty also rejects a zero or negative width or height.
				if (defineShowVideoRect!=null &&!defineShowVideoRect.isEmpty()) {
					windowLeft  =  smallVideoLeft=defineShowVideoRect.left;
					windowTop   =  smallVideoTop=defineShowVideoRect.top;
					smallVideoHeight = defineShowVideoRect.height();
					smallVideoWidth  = defineShowVideoRect.width();
				}else {//默认显示区域
					// Default small window is 50dp tall, widened by the long-to-short side ratio
					// and centred vertically on the long side; on 1920x1080 where dip2px gives
					// 150, widthRate is 150/1080 ≈ 0.139, width is (int)(1920*0.139) = 266 and top
					// is (1920-150)/2 = 885.
					smallVideoLeft=0;
					smallVideoHeight=MyCommonUtil.dip2px(this, SMALL_VIDEO_HEIGHT_DP);
					smallVideoTop=(screenWidth-smallVideoHeight)/2;
					float widthRate = ((float) smallVideoHeight) / ((float) screenHeight);
					smallVideoWidth = (int) (screenWidth * widthRate);
				}
				IntentFilter videoStatefilter = new IntentFilter();
				videoStatefilter.addAction("action_video_full_screen");
				videoStatefilter.addAction("action_video_key_back");
				videoStatefilter.addAction("action_video_pause");
				videoStatefilter.addAction("com.cmcc.cmcctest.videoPlayer.showVideoWindow");
				videoStatefilter.addAction("com.cmcc.cmcctest.videoPlayer.hideVideoWindow");
				videoStateReceiver=new VideoStateReceiver();
				registerReceiver(videoStateReceiver, videoStatefilter);
				
				// On the full-screen path only OrientationActivity is launched and preparedTest is
				// not called here; fullScreen, run on the full-screen broadcast, is what starts
				// the round.
				if (showVideo) {
					if (videoFullScreen) {
						windowShowState=WINDOW_SHOW_FULL_SCREEN;
						userDefineFullScreen=true;
						Context context=TestVideoplayer.this.getApplicationContext();
						Intent intent1=new Intent();
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent1.setClass(context, OrientationActivity.class);
						context.startActivity(intent1);
					}else {
						windowShowState=WINDOW_SHOW_SMALL;
						showWindowWidth=smallVideoWidth; 
						showWindowHeight=smallVideoHeight;
						gravity=Gravity.LEFT|Gravity.TOP;
						showOtherView=defineShowOtherView;
						// preparedTest must come first: showVideoView does nothing unless
						// isStartTest is true, and preparedTest sets that flag before its thread
						// starts.
						preparedTest();
						showVideoView();
					}
				}else {
					// Without video the overlay is not added here, but the window mode is still
					// recorded so a later show broadcast opens it in the right form.
					if (videoFullScreen) {
						windowShowState=WINDOW_SHOW_FULL_SCREEN;
						userDefineFullScreen=true;
					}else {
						windowShowState=WINDOW_SHOW_SMALL;
						showWindowWidth=smallVideoWidth; 
						showWindowHeight=smallVideoHeight;
						gravity=Gravity.LEFT|Gravity.TOP;
						showOtherView=defineShowOtherView;
					}
					preparedTest();
				}
				NetTestApp.sendTestAction("测试服务开启！");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Runs on the main thread after the worker in preparedTest has counted the round; the
	 * isStartTest check drops the message if the round was ended meanwhile. The alarm fires after
	 * userDefinePlayTime seconds, so the default 50 gives 50000 ms.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isStartTest) {
				// testCount is already incremented here, so the first round reports 1.
				NetTestUtil.setOneTimeStart(getBaseContext(), testCount);
				trafficTool = new TrafficTool();
				trafficTool.startStatistics(trafficHandler, bean);
				player.playUrl(urlStr, bean);
				//开始超时机智
				TimeUtil.setWakeAlarmOfReceiver(TestVideoplayer.this, TimeOutReceiver.class, "alarm_video_test_time_out", userDefinePlayTime*1000);
				isStartPlay = true;
			}
		}
	};
	
	/**
	 * what == 1 carries a speed sample as a Double and is forwarded as a speed broadcast; any
	 * other message counts as the end of statistics and triggers the result once per round, only
	 * after playComple is set, so an end message during playback is ignored.
	 */
	private Handler trafficHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == 1) {
				NetTestUtil.sendNetTestSpeedBroad((Double) msg.obj, 0, 0, 0, getBaseContext());
			} else {
				if (sendBroadcast && playComple) {
					sendBroadcast = false;
					sendBroadcastHandler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	/**
	 * Closes a round: blocks touches, sets progress to 100 and sends the result. With testNumber
	 * 3, rounds 1 and 2 leave testCount below 3 and preparedTest runs again; after round 3, or
	 * after cancelTest sets testCount to testNumber, the finish path runs.
	 */
	private Handler sendBroadcastHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (surfaceView!=null) {
				surfaceView.setOnTouchListener(null);
			}
			windowViewCanTouch=false;
			NetTestApp.sendTestAction("测试结束！");
			NetTestUtil.setOneTimesProgress(TestVideoplayer.this.getBaseContext(), 100);
			
			sendBroadcast();
			if (testCount<testNumber && !cancelVideoTest) {
				preparedTest();
			}else {
				// Closes the full-screen activity and frees the wake lock, then waits 500 ms
				// before unregistering receivers and stopping the service.
				Intent intent =new Intent("orientation_action_activity_finish");
				sendBroadcast(intent);
				try {
					if (wakeLock != null) {
						wakeLock.release();
						wakeLock = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				roundFinishHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	};
	
	/**
	 * Each receiver is unregistered in its own try and then nulled, so one failure does not skip
	 * the rest; afterwards it announces the end of the run, puts back the starting volume and
	 * hands off to appExitHandler.
	 */
	private Handler roundFinishHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				if (videoTestReceiver!=null) {
					unregisterReceiver(videoTestReceiver);
					videoTestReceiver =null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (videoStateReceiver!=null) {
					unregisterReceiver(videoStateReceiver);
					videoStateReceiver=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (videoTestTimeOutReceiver!=null) {
					unregisterReceiver(videoTestTimeOutReceiver);
					videoTestTimeOutReceiver=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if (soundKeyReceiver!=null) {
					unregisterReceiver(soundKeyReceiver);
					soundKeyReceiver=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent=new Intent();
			intent.setAction("com.cmcc.cmcctest.netTestService.oneRoundTestFinish");
			TestVideoplayer.this.sendBroadcast(intent);
			sendBroadcast=false;
			am.setStreamVolume(AudioManager.STREAM_MUSIC, userVolume,AudioManager.FLAG_PLAY_SOUND);
			appExitHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Each step has its own try, so a window that was never added still lets stopSelf run.
	 */
	private Handler appExitHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				if (windowManager!=null && mianLayout!=null) {
					windowManager.removeView(mianLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				TestVideoplayer.this.stopSelf();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Marks the run cancelled so no further round starts, then ends the current round through
	 * cancelTest.
	 */
	private class VideoTestReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.cmcc.cmcctest.actionVideoTestStop")) {
					cancelVideoTest = true;
					 cancelTest();
				}
			}
		}
	};
	
	/**
	 * Ends the round the same way as finished playback; the playComple guard in
	 * videoCompleOrCancel makes a late or repeated timeout do nothing.
	 */
	private class VideoTestTimeOutReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			videoCompleOrCancel();
		}

	};
		
	private class VideoListener implements Player.VideoPlayerListener {
		@Override
		public void bufferComple() {
			// Statistics stop once buffering completes, so the measured data covers the download
			// only.
			trafficTool.setStopStatistics(trafficHandler,true);
		}

		@Override
		public void videoPlayComple() {
			videoCompleOrCancel();
		}

		@Override
		public boolean isBufferComplete() {
			// Buffering counts as complete once this round's received bytes exceed the size read
			// in preparedTest; with contentLength at -1 any non-negative count passes.
			return trafficTool.getCurrentTimeReceiveData()>contentLength;
		}

		@Override
		public void videoPrepared(int allTime) {
			// Milliseconds are shown as mm:ss with zero padding: 754000 gives 12 minutes and
			// (754000-720000)/1000 = 34 seconds, "12:34", and 65000 gives "01:05"; minutes are not
			// capped, so 100 or more shows three digits.
			int allMinute = allTime / (1000 * 60);
			String nowString = "00:00";
			String allMinuteStr;
			String allSecondStr;
			if (allMinute < 10) {
				allMinuteStr = "0" + allMinute;
			} else {
				allMinuteStr = String.valueOf(allMinute);
			}
			int allSecond = (allTime - allMinute * (1000 * 60)) / 1000;
			if (allSecond < 10) {
				allSecondStr = "0" + allSecond;
			} else {
				allSecondStr = String.valueOf(allSecond);
			}
			showPlayTime.setText(nowString);
			showAllTime.setText(allMinuteStr+':'+allSecondStr);
		}

		@Override
		public void videoPlay(int current, int progress) {
			// Feeds playback progress into the overall test progress and updates the elapsed-time
			// label in the same mm:ss form.
			NetTestUtil.setOneTimesProgress(TestVideoplayer.this.getBaseContext(), progress);
			int currentMinute = current / (1000 * 60);
			String currentMinuteStr;
			String currentSecondStr;
			if (currentMinute < 10) {
				currentMinuteStr = "0" + currentMinute;
			} else {
				currentMinuteStr = String.valueOf(currentMinute);
			}
			int currentSecond = (current - currentMinute * (1000 * 60)) / 1000;
			if (currentSecond < 10) {
				currentSecondStr = "0" + currentSecond;
			} else {
				currentSecondStr = String.valueOf(currentSecond);
			}
			showPlayTime.setText(currentMinuteStr+':'+currentSecondStr);
		}
	}

	/**
	 * Tells a tap from a drag on the overlay: a gesture becomes a drag once the finger has moved
	 * more than maxTouchDistance pixels on either axis, and a tap on a window that is not full
	 * screen opens the full-screen activity.
	 */
	class TouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
        	try {
        		if (!windowViewCanTouch) {
        			return false;
        		}
        		int curx = (int) event.getRawX();
        		int cury = (int) event.getRawY();
        		
                switch (event.getAction()) {   
	                // 手指按下
	                case MotionEvent.ACTION_DOWN: 
	                	TestVideoplayer.this.videoMove=false;
	                	checkMove=false;
	                	moveX=curx;
	                	moveY=cury;
	                    break;    
	                // 手指移动的时候  
	                case MotionEvent.ACTION_MOVE:   
	                	int slideX=curx-moveX;
	                	int slideY=cury-moveY;
	                	// The drag decision is made once per gesture; checkMove keeps it until the
	                	// next ACTION_DOWN, and until then displacement is measured from the down
	                	// point.
	                	if (!checkMove) {
	                		if (Math.abs(slideX)>maxTouchDistance||Math.abs(slideY)>maxTouchDistance) {
	                			videoMove=true;
	                			checkMove=true;
							}
						}
	            		//进入拖动模式，这个时候进行拖动，判区处理
	            		if (videoMove && defaultCanMove) {
		    				//判断如果要移动到左边界则修改
		    				if (windowLayoutParams.x + slideX <= 0) {
		    					slideX = 0 - windowLayoutParams.x;
		    				}
		    				//判断如果要滑到上边界则修改为到顶部
		    				if (windowLayoutParams.y + slideY <= 0) {
		    					slideY = 0 - windowLayoutParams.y;
		    				}
		    				//判断如果要移动到右边界则修改
		    				if (windowLayoutParams.x + slideX+smallVideoWidth >= screenHeight) {
		    					slideX = screenHeight	- smallVideoWidth	- windowLayoutParams.x	;
		    				}
		    				//判断如果要移动到底部界则修改  
		    				if (windowLayoutParams.y +	slideY+smallVideoHeight >= screenWidth) {
		    					slideY = screenWidth	- smallVideoHeight	- windowLayoutParams.y	-120;
		    				}
		    				windowLayoutParams.x += slideX;
		    				windowLayoutParams.y += slideY;
		    				windowManager.updateViewLayout(mianLayout,  windowLayoutParams);  
		                    // The reference point moves with each applied step, so the next move
		                    // adds only the distance since this event.
		                    moveX=curx;
		                   	moveY=cury;
	                	}     	           		                    	                	
	                    break;  
	                case MotionEvent.ACTION_UP:
	                	// Setting userDefineFullScreen keeps the show and hide broadcasts from
	                	// changing the window while full screen.
	                	if (!videoMove) {
	            			if (windowShowState!=WINDOW_SHOW_FULL_SCREEN) {
		    					userDefineFullScreen=true;
		    					Context context=TestVideoplayer.this.getApplicationContext();
		    					Intent intent=new Intent();
		    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    					intent.setClass(context, OrientationActivity.class); 
		    					context.startActivity(intent);
							}
	            		}
	                	break;
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
			// Returning true while touches are enabled keeps this listener receiving the rest of
			// the gesture.
			return true;
        }
    }

	
	/**
	 * Switches the overlay between full screen, small window and hidden. Back from full screen
	 * clears userDefineFullScreen so show and hide broadcasts take effect again; both are ignored
	 * while it is set.
	 */
	private class VideoStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (action!=null) {
				if (action.equals("action_video_full_screen")) { //全屏
					fullScreen();
				}else if (action.equals("action_video_key_back")) { //后退
					showSmallWindow();	
					userDefineFullScreen=false;
				}else if (action.equals("action_video_pause")) {//暂停时隐藏视频窗口
					hideVideView();
				} else if (action.equals("com.cmcc.cmcctest.videoPlayer.showVideoWindow")) { //显示视频窗口
					if (!userDefineFullScreen) {
						if (defineOpenSound) {
							// Hiding muted the stream, so showing again restores tempVolume when
							// sound is on; the mode reopened follows windowShowState.
							am.setStreamVolume(AudioManager.STREAM_MUSIC,tempVolume ,AudioManager.FLAG_PLAY_SOUND);
						}
						if (windowShowState==WINDOW_SHOW_FULL_SCREEN) { //全屏
							fullScreen();
						}else if (windowShowState==WINDOW_SHOW_SMALL) {//小屏幕
							showSmallWindow();
						}
					}
				}else if (action.equals("com.cmcc.cmcctest.videoPlayer.hideVideoWindow")) {
					if (!userDefineFullScreen) {
						hideVideView();
					}
				}
			}
		}
	}
	
	/**
	 * Ends the current round at most once, whether called from finished playback, the timeout
	 * receiver or cancelTest, and computes the open time in seconds. With a 50-second limit, a
	 * round with no recorded start (0) or one over 100 seconds stores open time 0 and its start
	 * time becomes now.
	 */
	private void videoCompleOrCancel(){
		if (!playComple) {
			playComple=true;
			isStartTest=false;
			TimeUtil.cancalAlarmOfReceiver(this, TimeOutReceiver.class, "alarm_video_test_time_out");
			if (isStartPlay) {
				player.stop();
			}
			long now=System.currentTimeMillis();
			bean.setPlayEndTime(now);
			float pt=(bean.getPlayEndTime()-bean.getPlayStartTime())/1000.0f;
			//如果这次的时间超过两倍的 限制时间，修改为错误
			if (bean.getPlayStartTime()==0 || pt>userDefinePlayTime*2) {
				bean.setPlayStartTime(now);
				bean.setVideoOpenTime(0);
			}else {
				bean.setVideoOpenTime(pt);
			}
			// When no TrafficTool has been created yet, trafficHandler is messaged directly with
			// code 0, which it treats as the end of statistics and so still sends the result.
			if (trafficTool != null) {
				trafficTool.setStopStatistics(trafficHandler, true);
			}else {
				trafficHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * 显示视频全部 屏幕
	 */
	private void fullScreen(){
		// The test has ended or was cancelled: its receivers may still be registered.
		if (wakeLock == null) {
			return;
		}
		// Keeps the screen on while the video is shown; once cancelTest or the finish path has
		// released and nulled the lock, the check above makes late broadcasts do nothing.
		wakeLock.acquire();  
		windowLeft=0;
		windowTop=0;
		showWindowWidth=screenWidth;
		showWindowHeight=screenHeight;
		gravity=Gravity.CENTER;
		showOtherView = true;
		defaultCanMove = false;
		//窗口状态为全屏
		windowShowState = WINDOW_SHOW_FULL_SCREEN;	
		// preparedTest starts a round only if none is running, which is how a run begun in
		// full-screen mode gets its first round.
		preparedTest();
		showVideoView();
	}
	
	/**显示小窗口视频， 点击的时候全屏显示 */	
	private void showSmallWindow(){
		// Restores the small window at its default position and size, draggable only when the
		// caller allowed it; unlike fullScreen it does not call preparedTest, so it only reshapes
		// the window of a running round.
		try {
			wakeLock.acquire();
			if (!videoCanTouchMove) {
				defaultCanMove = false;
			}else {
				defaultCanMove = true;
			}
			windowLeft=smallVideoLeft;
			windowTop=smallVideoTop;
			showWindowWidth=smallVideoWidth;
			showWindowHeight=smallVideoHeight;
			gravity=Gravity.LEFT|Gravity.TOP;
			showOtherView = defineShowOtherView;
			//调用播放视频，将窗口类型设置为小屏幕
			windowShowState = WINDOW_SHOW_SMALL;
			showVideoView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏视频的view
	 */
	private void hideVideView(){
		// Hides by shrinking the window to 0x0 and muting rather than removing it, so
		// showVideoView can later resize the same view without adding it again.
		try {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,AudioManager.FLAG_PLAY_SOUND);
			if (windowManager!=null && mianLayout!=null) {
				windowLayoutParams.width=0;
				windowLayoutParams.height=0;
				windowLayoutParams.gravity=gravity;
				windowLayoutParams.x=0;
				windowLayoutParams.y=0;
				progressLayout.setVisibility(View.GONE);
				audioManage.setVisibility(View.GONE);
				windowManager.updateViewLayout(mianLayout,  windowLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按当前的位置、大小显示视频悬浮窗口
	 */
	private void showVideoView(){
		// Does nothing outside an active round. The first call builds the layout parameters and
		// adds the overlay as a system alert window, which needs the overlay permission; later
		// calls reuse those parameters and update only size, gravity and position from the fields
		// set by fullScreen or showSmallWindow.
		try {
			if (isStartTest) {
				windowViewCanTouch=true;
				if (!addView) {
					addView=true;
					windowLayoutParams = new WindowManager.LayoutParams();
					windowLayoutParams.alpha=1;
					windowLayoutParams.dimAmount=1;
					windowLayoutParams.format = PixelFormat.TRANSLUCENT;
					if (windowType == TYPE_TOPLEVEL_WIN_MODAL) {
						windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					}
					else if (windowType == TYPE_TOPLEVEL_WIN_NORMAL) {
						windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					}
					windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
					windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
					windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					windowLayoutParams.width = showWindowWidth;
					windowLayoutParams.height = showWindowHeight;
					windowLayoutParams.gravity=gravity;
					windowLayoutParams.x=windowLeft;
					windowLayoutParams.y=windowTop;
					windowManager.addView(mianLayout, windowLayoutParams);
				}else {
					windowLayoutParams.width = showWindowWidth;
					windowLayoutParams.height = showWindowHeight;
					windowLayoutParams.gravity=gravity;
					windowLayoutParams.x=windowLeft;
					windowLayoutParams.y=windowTop;
					windowManager.updateViewLayout(mianLayout,  windowLayoutParams);
				}
				if (showOtherView) {
					progressLayout.setVisibility(View.VISIBLE);
					audioManage.setVisibility(View.VISIBLE);
				}else {
					progressLayout.setVisibility(View.GONE);
					audioManage.setVisibility(View.GONE);
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 准备测试
	 * 
	 */
	private synchronized void preparedTest() {
		// Synchronized, and isStartTest is set before the thread starts, so overlapping calls from
		// onStartCommand and a full-screen broadcast start one round only. The worker rechecks
		// cancellation after its pause.
		if (!isStartTest) {
			isStartTest=true;
			isStartPlay=false;
			bean = new VideoBean();
			new Thread() {
				public void run() {
					try {
						if (testCount > 0) {
							// The pause applies between rounds only: with testDuration 10, the
							// second and later rounds start 10000 ms after the previous result.
							Thread.currentThread().sleep(testDuration * 1000);
						}
						if (!cancelVideoTest) {
							sendBroadcast = true;
							playComple = false;
							try {
								// One connection reads the file size for isBufferComplete, with a
								// 5 s connect and 10 s read timeout; any failure is swallowed and
								// contentLength keeps its previous value.
								URL url = new URL(urlStr);
								HttpURLConnection http = (HttpURLConnection) url.openConnection();
								http.setRequestMethod("GET");
								http.setConnectTimeout(5 * 1000);
								http.setReadTimeout(10* 1000);
								http.setUseCaches(false);
								http.connect();
								contentLength = http.getContentLength(); // 获取这个视频文件的大小
								http.disconnect();
							}catch (Exception e) {
							}
							// Counting before playback makes testCount the 1-based number of the
							// round in progress.
							testCount++;
							handler.sendEmptyMessage(0);
						} else {
							// Cancelled between rounds: no round runs, so end the test here.
							sendBroadcast(new Intent("orientation_action_activity_finish"));
							roundFinishHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int ori = newConfig.orientation;// 获取屏幕方向
	}

	/** 发送测试结果的广播 */
	private void sendBroadcast() {
		// The round counts as successful only when the recorded play time is above zero; that flag
		// goes both into the Bundle and as a top-level extra next to the round number.
		Intent intent = new Intent();
		intent.setAction("com.cmcc.cmcctest.netTestService.oneTimeTestFinish");
		Bundle bundle = new Bundle();
		boolean success = false;
		if (bean.getVideoPlayTime() > 0) {
			success = true;
			bundle.putBoolean("key_test_result",
					true);
		} else {
			bundle.putBoolean("key_test_result",
					false);
		}
		bundle.putInt("key_video_open_result",
				bean.getVideoOpenResult());
		bundle.putInt("key_video_down_data_size",
				(int) bean.getVideoDownDataSize());
		bundle.putFloat("key_video_avg_speed",
				bean.getVideoAvgSpeed());
		bundle.putFloat("key_video_max_speed",
				bean.getVideoMaxSpeed());
		bundle.putFloat("key_video_min_speed",
				bean.getVideoMinSpeed());
		bundle.putInt("KEY_SHAKE",
				bean.getShake());
		bundle.putLong("key_video_down_start_time",
				bean.getVideoDownStartTime());
		bundle.putLong("key_video_down_end_time",
				bean.getVideoDownEndTime());
		bundle.putFloat("key_video_down_time",
				bean.getVideoDownTime());
		bundle.putFloat("key_first_buffer_time",
				bean.getFirstBufferTime());
		bundle.putFloat("key_buffer_time_count",
				bean.getBufferTimeCount());
		bundle.putInt("key_buffer_number",
				bean.getBufferNumber());
		bundle.putLong("key_play_start_time",
				bean.getPlayStartTime());
		bundle.putLong("key_play_end_time",
				bean.getPlayEndTime());
		bundle.putFloat("key_video_open_time",
				bean.getVideoOpenTime());
		bundle.putFloat("key_video_play_time",
				bean.getVideoPlayTime());
		intent.putExtra("key_video_data",bundle);
		intent.putExtra("com.cmcc.cmcctest.netTestService.currentTime", testCount);//通知界面更新次数
		intent.putExtra("com.cmcc.cmcctest.netTestService.currentTimesSuccess", success);//本次测试是否成功
		sendBroadcast(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Switches between tempVolume and mute, keeping defineOpenSound in step so a later show
	 * broadcast restores sound only when it is on.
	 */
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if (isChecked) {
				defineOpenSound = true;
				am.setStreamVolume(AudioManager.STREAM_MUSIC, tempVolume,AudioManager.FLAG_PLAY_SOUND);
			} else {
				defineOpenSound = false;
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,AudioManager.FLAG_PLAY_SOUND);
			}
		}
	}
	
	/**
	 * A volume change becomes the new tempVolume and the checkbox follows it; setChecked runs
	 * CheckChangeListener when the state changes, so a level of 0 also clears defineOpenSound.
	 */
	private class SoundKeyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cmcc.cmcctest.netTestService.SoundChanged")) {
				tempVolume=am.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (tempVolume>0) {	//判断音量是否==0,==0为静音
					audioManage.setChecked(true);
				} else {
					audioManage.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Ends the current round, then sets testCount to testNumber so sendBroadcastHandler takes the
	 * finish path; nulling the wake lock also makes later fullScreen calls return early.
	 */
	private void cancelTest(){
		videoCompleOrCancel();
		this.testCount=this.testNumber;
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the wake lock if the finish or cancel path has not already done so.
	 */
	public void onDestroy() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
