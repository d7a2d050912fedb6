/*
 * Plays a video URL through MediaPlayer onto a SurfaceView and records timing figures into a
 * VideoBean. playUrl resets the per-run state, starts asynchronous preparation and stamps the open
 * time. onPrepared starts playback, records the first-buffer time, and registers a receiver for
 * action_video_play_time while scheduling a repeating alarm through TimeUtil. Each time that
 * receiver fires, it posts to handleProgress, which moves the progress bar and notifies the
 * listener. Rebuffer stalls are timed between the buffering-start and buffering-end info events.
 * stop() or onCompletion totals those stalls into the bean, unregisters the receiver and releases
 * the player, leaving mediaPlayer null until the next playUrl.
 */
package com.cmcc.speedtest.testvideo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.cmcc.speedtest.interfaces.TimeOutReceiver;
import com.cmcc.speedtest.util.NetTestLogUtil;
import com.cmcc.speedtest.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class Player implements OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener,
		OnPreparedListener, Callback {

	public MediaPlayer mediaPlayer; // 媒体播放器
	private SurfaceHolder surfaceHolder; // SurfaceHolder

	private int videoWidth;
	private int videoHeight;
	private MyProgressBar progressBar; // 进度条
	private int duration; // 视频播放的时长
	/**
	 * Counts updates that report 100 percent. Only after more than three of them does the
	 * full-buffer path fire.
	 */
	private int bufferCompleNumber;
	/**
	 * Starts true, so calling stop() before any playUrl does nothing.
	 */
	private boolean stop = true;
	private boolean playCompletion = false;
	/**
	 * True until the first onPrepared. While it is true, buffering info events are ignored, so the
	 * initial load is timed only by onPrepared.
	 */
	private boolean firstBuffer = true;
	private boolean bufferStart = false;
	private boolean prepared = false;
	private VideoBean bean;
	private long bufferStartTime, bufferEndTime;
	/**
	 * Each entry is one buffering period in seconds, stored as text. The first entry is the
	 * initial load, so the buffer count includes it.
	 */
	private ArrayList<String> bufferTimeArray;


	private Context context;
	private SurfaceView surfaceView;
	private VideoPlayerListener listener;
	
	public interface VideoPlayerListener {		
		public boolean isBufferComplete();
		public void bufferComple();
		public void videoPlay(int duration, int progress);
		public void videoPrepared(int duration);
		public void videoPlayComple();
	}

	public Player(Context context, SurfaceView surfaceView,
			MyProgressBar progressBar, VideoPlayerListener listener) {
		this.context = context;
		this.bufferTimeArray = new ArrayList<String>();
		this.progressBar = progressBar;
		this.listener = listener;
		this.mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		this.surfaceView = surfaceView;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到界面
	}
	
	public void play() {
		if (mediaPlayer!=null) {
			mediaPlayer.start();
		}
	}
	/**
	 * 异步准备并播放指定地址的视频
	 * 
	 * @param videoUrl
	 * @param bean
	 */
	@SuppressWarnings("deprecation")
	public void playUrl(String videoUrl, VideoBean bean) {

		try {
			// stop() and onCompletion release the player and null it. A new player needs its
			// listeners and display re-attached here, because surfaceCreated will not run again
			// for a surface that already exists.
			if (mediaPlayer==null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			// Clears the flags and timers from the previous run before the new source is set.
			init();
			this.bean = bean;			
			mediaPlayer.reset();
			// The info listener is attached on every call, so it also covers a player created in
			// this method.
			mediaPlayer.setOnInfoListener(new InfoListener());
			mediaPlayer.setDataSource(videoUrl);		
			mediaPlayer.prepareAsync();
			// Start of the first-buffer interval. onPrepared closes the interval.
			bufferStartTime = System.currentTimeMillis();
			bean.setOpenVideoStartTime(bufferStartTime);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		stop = false;
		playCompletion = false;
		firstBuffer = true;
		bufferStartTime = bufferEndTime = 0L;
		bufferStart = false;
		bufferTimeArray = new ArrayList<String>();
		duration = 0;		
		bufferCompleNumber = 0;
		prepared = false;
	}
	
	public void pause() {
		mediaPlayer.pause();
	}
	
	public void stop() {
		try {
			// Guards against a second stop and against a stop after a completion that was never
			// started. Whether a run is active is judged from the flag alone.
			if (stop==false) {
				TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class,
						"repeat_video_play_time");
				unregisterShowTestTimeReceiver();
				stop = true;					
				// A stall still in progress at stop is closed here, so it is counted. For example,
				// a stall that starts at 10000 ms and is stopped at 12500 ms adds "2.5".
				if (bufferStart) {
					bufferStart = false;
					bufferEndTime = System.currentTimeMillis();
					bufferTimeArray.add(String.valueOf((bufferEndTime-bufferStartTime)/1000.0f));
				}
				bean.setVideoPlayTime(mediaPlayer.getCurrentPosition()/1000.0f);
				// The buffer total and count are only written when a listener exists.
				if (listener!=null) {
					float bufferTimeCount = 0.0f;
					for (String buffer:bufferTimeArray) {
						bufferTimeCount += Float.parseFloat(buffer);
					}
					bean.setBufferTimeCount(bufferTimeCount);
					bean.setBufferNumber(bufferTimeArray.size());
				}
				if (mediaPlayer!=null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {		
		NetTestLogUtil.d("mediaPlayer", "surface changed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Binds the display and audio stream as soon as the surface exists. If mediaPlayer is
			// null here, the exception is caught and only logged.
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e){
			NetTestLogUtil.d("mediaPlayer", "error " + e);
		}
		NetTestLogUtil.d("mediaPlayer", "surface created");
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		NetTestLogUtil.d("mediaPlayer", "surface destroyed");
	}

	/**
	 * 通过onPrepared播放
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {		
		prepared = true;
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// When the video reports a zero width or height, prepared is still set but playback is not
		// started and no timing is recorded.
		if (videoHeight != 0 && videoWidth != 0) {
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			mp.start();
			// Keeps the first-buffer figures and the progress timer from being recorded a second
			// time.
			if (firstBuffer) {
				duration = mediaPlayer.getDuration();				
				if (listener!=null) {
					listener.videoPrepared(duration);
				}
				startShowTestTime();				
				bufferEndTime = System.currentTimeMillis();		
				bean.setPlayStartTime(bufferEndTime);
				// For example, an open stamp of 1000 ms and a prepared time of 3400 ms give a
				// first-buffer time of 2.4 s.
				bean.setFirstBufferTime((bufferEndTime-bufferStartTime)/1000.0f);
				bufferTimeArray.add(String.valueOf(bean.getFirstBufferTime()));
				firstBuffer = false;
			}
		}
		NetTestLogUtil.d("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playCompletion = true;
		// 获取视频播放的时间
		bean.setVideoPlayTime(mp.getDuration()/1000.0f);
		if (listener!=null) {
			float bufferTimeCount = 0.0f;
			for (String buffer:bufferTimeArray) {
				bufferTimeCount += Float.parseFloat(buffer);
			}
			bean.setBufferTimeCount(bufferTimeCount);
			bean.setBufferNumber(bufferTimeArray.size());
			listener.videoPlayComple();
		}
		// Cancels only the receiver. The repeating alarm is cancelled in stop(), not here.
		unregisterShowTestTimeReceiver();
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		NetTestLogUtil.d("onCompletion", "onCompletion");
	}

	private ShowTestTimeReceiver showTestTimeReceiver;

	private void startShowTestTime() {
		showTestTimeReceiver = new ShowTestTimeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_video_play_time");
		context.registerReceiver(showTestTimeReceiver, intentFilter);

		TimeUtil.cancalAlarmOfReceiver(context, TimeOutReceiver.class,
				"repeat_video_play_time");
		TimeUtil.setRepeatAlarmOfReceiver(context, TimeOutReceiver.class,
				"repeat_video_play_time", 1000);
	}

	private void unregisterShowTestTimeReceiver() {
		try {
			if (showTestTimeReceiver != null) {
				context.unregisterReceiver(showTestTimeReceiver);
				showTestTimeReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		if (listener!=null) {
			// 已缓冲完成
			if (listener.isBufferComplete() && percent == 100) {
				listener.bufferComple();
			}
			if (percent == 100) {
				bufferCompleNumber++;
			}
			// 缓冲进度
			if (percent < 100) {
				progressBar.setSecondaryProgress(percent);
			} else {
				// A 100 percent update is passed on only once the count passes 3, so the first
				// three full reports leave the secondary progress untouched.
				if (bufferCompleNumber > 3) {
					listener.bufferComple();
					progressBar.setSecondaryProgress(percent);
				}
			}
		}
		// Any buffering update after preparation marks the open as successful and refreshes the
		// play time from the current position.
		if (prepared) {
			bean.setVideoOpenResult(1);
			int currentPosition = mp.getCurrentPosition();
			bean.setVideoPlayTime(currentPosition / 1000.0f);
		}
	}

	/** 设置指针，更新播放进度 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			if (playCompletion == false && stop==false) {
				try {
					int position = mediaPlayer.getCurrentPosition();
					if (duration > 0) {
						// 计算进度条位置
						long pos = progressBar.getMax() * position / duration;
						progressBar.setProgress((int) pos);
						if (listener!=null) {
							listener.videoPlay(position, (int)pos);						
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		NetTestLogUtil.d("onError", "onError");
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			NetTestLogUtil.d("onError",
					" MEDIA_ERROR_UNKNOWN : " + what);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			NetTestLogUtil.d("onError",
					" MEDIA_ERROR_SERVER_DIED : " + what);
			break;
		}
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	class ShowTestTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Progress updates stop once the player is released or playback completes.
				if (mediaPlayer != null && !playCompletion) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class InfoListener implements MediaPlayer.OnInfoListener {

		private InfoListener() {
			super();
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			NetTestLogUtil.d("onInfo", "onInfo-----------------------");
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				NetTestLogUtil.d("onInfo",
						" MEDIA_INFO_BAD_INTERLEAVING : " + what);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				NetTestLogUtil.d("onInfo",
						" MEDIA_INFO_BUFFERING_END : " + what);
				// Only closes a stall that a matching start opened after the first buffer. A lone
				// end event is ignored.
				if (!firstBuffer && bufferStart) {
					bufferStart = false;
					bufferEndTime = System.currentTimeMillis();
					bufferTimeArray.add(String.valueOf((bufferEndTime-bufferStartTime)/1000.0f));
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				NetTestLogUtil.d("onInfo",
						" MEDIA_INFO_BUFFERING_START : " + what);
				// A start event during a stall that is already open does not reset its start time.
				if (!firstBuffer && !bufferStart) {
					bufferStart = true;
					bufferStartTime = System.currentTimeMillis();
				}
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				NetTestLogUtil.d("onInfo",
						" MEDIA_INFO_METADATA_UPDATE : " + what);
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				NetTestLogUtil.d("onInfo",
						" MEDIA_INFO_NOT_SEEKABLE : " + what);
				break;
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				NetTestLogUtil.d("onInfo", " MEDIA_INFO_UNKNOWN : " + what);
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				NetTestLogUtil.d("onInfo",
						" MEDIA_INFO_VIDEO_RENDERING_START : " + what);
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				NetTestLogUtil.d("onInfo",
						" MEDIA_INFO_VIDEO_TRACK_LAGGING : " + what);
				break;
			}
			return true;
		}

	}

}
