/*
 * Base activity that wraps each subclass's layout in a shared frame (abs_activity_layout) holding
 * a central content area, a progress bar and a left and a right popup container. It keeps two
 * broadcast receivers: one for location success and connectivity changes, registered from onCreate
 * to onDestroy, and one for test-plan and FTP-server-list updates, registered only between
 * onResume and onPause. Subclasses react by overriding refreshByNetworkChange, locationSuccess and
 * onReceiveUpdateInfo, whose bodies here are empty. setContentView must run before the progress
 * bar and popup methods, because those fields are only assigned there and would otherwise be null.
 */
package com.cmcc.speedtest.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cmcc.speedtest.ActivityManager;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.SystemStatusBarManager;
import com.cmcc.speedtest.util.LocationUtil;

public class AbstractActivity extends FragmentActivity {

	/**
	 * 子类页面内容所在的布局
	 */
	private RelativeLayout centralLayout;
	private ProgressBar progressBar;

	/**
	 * 左侧的popupView
	 */
	private RelativeLayout popupViewLeft;
	/**
	 * 右侧的popupView
	 */
	private RelativeLayout popupViewRight;

	/**
	 * Created at field initialisation, so it is never null; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private LocationAndNetReceiver locationAndNetReceiver = new LocationAndNetReceiver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature has to happen before any content is set, which holds as long
		// as subclasses call setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		IntentFilter locationAndNetFilter = new IntentFilter();
		locationAndNetFilter
				.addAction("com.cmcc.nettestapp.location.locationSuccess");
		locationAndNetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		registerReceiver(locationAndNetReceiver, locationAndNetFilter);
		
		ActivityManager.addActivity(this);
		// 设置状态栏
		SystemStatusBarManager.setTranslucentStatus(this, true,
				R.color.statusbar_bg_blue);

	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the root's XML layout params are not applied; the view is
		// instead added to the central area with MATCH_PARENT in both directions.
		View childView = View.inflate(this, layoutResID, null);
		setContentView(childView);

	}

	@Override
	public void setContentView(View view) {

		// Every call inflates a new frame and reassigns all four view fields, so views previously
		// added to the popups are not carried over.
		View layout = View.inflate(this, R.layout.abs_activity_layout, null);

		centralLayout = (RelativeLayout) layout.findViewById(R.id.centralLayout);
		centralLayout.addView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		progressBar = (ProgressBar) layout.findViewById(R.id.proBar);// 设置进度条
		popupViewLeft = (RelativeLayout) layout
				.findViewById(R.id.popupViewLeft);
		popupViewRight = (RelativeLayout) layout
				.findViewById(R.id.popupViewRight);
		super.setContentView(layout);
	}

	/**
	 * 设置中间进度条是否显示
	 * 
	 * @param isVisi
	 *            true显示，false，隐藏
	 */
	public void setCentralProgressBarVisible(boolean isVisi) {
		if (isVisi) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 给左侧popupView添加内容
	 * 
	 * 
	 * @param contentView
	 *            添加的view
	 */
	public void addPopupViewLeft(View contentView) {
		if (contentView != null) {
			popupViewLeft.addView(contentView);
		}
	}

	/**
	 * 设置左侧pop是否显示
	 * 
	 * @param isVisi
	 *            true显示，false，隐藏
	 */
	public void setPopupViewLeftVisible(boolean isVisi) {
		if (isVisi) {
			popupViewLeft.setVisibility(View.VISIBLE);
		} else {
			popupViewLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * 给右侧popupView添加内容
	 * 
	 * 
	 * @param contentView
	 *            添加的view
	 */
	public void addPopupViewRight(View contentView) {
		if (contentView != null) {
			popupViewRight.addView(contentView);
		}
	}

	/**
	 * 设置右侧pop是否显示
	 * 
	 * @param isVisi
	 *            true显示，false，隐藏
	 */
	public void setPopupViewRightVisible(boolean isVisi) {
		if (isVisi) {
			popupViewRight.setVisibility(View.VISIBLE);
		} else {
			popupViewRight.setVisibility(View.GONE);
		}
	}

	/**
	 * 当网络改变时需要刷新页面，由子类实现
	 * 
	 * @param isNetType
	 *            true,网络连接，false，无网络连接
	 */
	protected void refreshByNetworkChange(boolean isNetType) {
	}

	/**
	 * 定位成功后做的事
	 * 
	 * @param intent
	 */
	protected void locationSuccess(Intent intent) {
	}

	/**
	 * 从本页面跳向某个页面,需要手动finish本页面
	 * 
	 * @param iClass
	 */
	protected void thisGoIntoTarget(Class<?> iClass) {
		Intent intent = new Intent();
		intent.setClass(this, iClass);
		startActivity(intent);
		// Runs this class's onPause, which unregisters the update receiver at once; the current
		// activity is not finished.
		onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityManager.resume(this);
		// Guarded by a null check, so repeated resumes do not register twice; onPause clears the
		// field so the next resume registers again.
		registerUpdateInfoReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterUpdateInfoReceiver();
	}

	class LocationAndNetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("com.cmcc.nettestapp.location.locationSuccess")) {
					locationSuccess(intent);
				} else if (action
						.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// EXTRA_NO_CONNECTIVITY is true when there is no network, so this variable
					// means "disconnected"; a missing extra defaults to false and is treated as
					// connected.
					boolean connectivity = intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
					if (!connectivity) {
						// Only when a connection exists is Baidu location restarted.
						LocationUtil.startBaiduLocation(AbstractActivity.this);
					}
					// Inverted here so subclasses receive true for connected.
					refreshByNetworkChange(connectivity == false);// true：网络连接,
																	// false：无网络连接
				}

			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityManager.stop(this);
	}

	@Override
	protected void onDestroy() {
		if (locationAndNetReceiver != null) {
			unregisterReceiver(locationAndNetReceiver);
		}
		super.onDestroy();
		ActivityManager.finishAll();
	}

	
	/**
	 * 测试计划与FTP服务器列表更新广播接收器
	 */
	private UpdateInfoReceiver updateInfoReceiver;	
	
	private class UpdateInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveUpdateInfo(context, intent);
		}

	}

	/**
	 * 注册测试计划与FTP服务器列表更新广播
	 */
	private void registerUpdateInfoReceiver() {
		// The field doubles as the "registered" flag: non-null exactly while the receiver is
		// registered.
		if (updateInfoReceiver == null) {
			updateInfoReceiver = new UpdateInfoReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.cmcc.cmcctest.netTestService.updateTestPlanSuccess");
			intentFilter.addAction("com.cmcc.cmcctest.netTestService.updateFtpServerListSuccess");
			registerReceiver(updateInfoReceiver, intentFilter);
		}
	}

	/**
	 * 反注册测试计划与FTP服务器列表更新广播
	 */
	private void unregisterUpdateInfoReceiver() {
		if (updateInfoReceiver != null) {
			unregisterReceiver(updateInfoReceiver);
			updateInfoReceiver = null;
		}
	}
	
	/**
	 * 如果用户需要针对更新信息的广播执行一些动作，可在继承此类的Activity中复写该方法
	 * 
	 * @param context
	 * @param intent
	 */
	protected void onReceiveUpdateInfo(Context context, Intent intent){
		
	}
	
}
