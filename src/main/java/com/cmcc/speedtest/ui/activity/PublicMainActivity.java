/*
 * Base activity for the post-login main screens. It builds a shared frame: a header that shows
 * either a logo or a title, a bottom bar of four tabs, a center container, and a panel with cell
 * and signal details. Subclasses fill the center through addCenterView and override the empty
 * click hooks. A private receiver, registered in onCreate, handles four phone-info broadcasts and
 * rewrites the GSM and LTE labels from NetTestApp.netInfoBean. onResume replays those four actions
 * directly, and the first resume schedules an update check whose handler installs the download or
 * updates the progress dialog.
 */
package com.cmcc.speedtest.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.ui.view.dialogview.DownLoadProgressDialog;
import com.cmcc.speedtest.updateapp.UpdateManager;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.SetUtil;
import com.cmcc.speedtest.util.datautil.DownTestInfo;
import com.cmcc.speedtest.util.datautil.FtpUtil;

/**
 * 登录之后的各主界面的父类Activity
 */
@SuppressLint("HandlerLeak")
public class PublicMainActivity extends UserTestActivity implements
		View.OnClickListener {
	/** 整个程序的Application 用于数据交换 */
	public NetTestApp app;
	/** 整个界面上方LOGO区域 */
	private View showLogo;
	/** 抬头文字 */
	private TextView showTitle;
	/** 右上角用户设置按钮 */
	protected Button btnToSet;
	/** 一键测试按钮布局 */
	private View btnOneKeyTestIcon;
	/** 任务测试按钮布局 */
	private View btnTaskTestIcon;
	/** 测试历史按钮布局 */
	private View btnTestHistoryIcon;
	/** 结果上报按钮布局 */
	private View btnResultStatisticsIcon;
	/** 底部用于调转各个界面按钮的layout */
	private LinearLayout bottomLayout;
	/** 一键测试 */
	private Button btnOneKeyTest;
	/** 任务测试 */
	private Button btnTaskTest;
	/** 测试历史 */
	private Button btnTestHistory;
	/** 结果上报 */
	private Button btnResultStatistics;
	/** 当先被选中的底层tab按钮 */
	private Button checkedButton;
	/**
	 * Id of the tab icon view currently drawn as pressed. onClick reads it to restore that icon's
	 * normal drawable before highlighting the new one, so it must always name the icon that
	 * belongs to checkedButton.
	 */
	private int checkedViewId;
	/** 用于显示详细位置，当前网络，基站信息的layout */
	private RelativeLayout netInfo_LocationInfoLayout;
	/** 显示位置信息 */
	private TextView showCity;
	/** 显示当前2g信号强度（dbm） */
	private TextView showGsmLevel;
	/** 显示当前2g信号位置信息 */
	private TextView showGsmLocation;
	/** 显示当前lte信号信息的layout */
	private LinearLayout showLteInfoLayout;
	/** 显示当前lte信号强度（dbm） */
	private TextView showLteLevel;
	/** 显示当前lte信号位置信息 */
	private TextView showLteLocation;
	/** 显示三星可见snr信息的控件 */
	private TextView showSamsungRight;

	/** 界面中间部分用于放置各个子窗口的layout */
	private RelativeLayout centerLayout;

	/** 检测版本 */
	private boolean checkUpdataApp = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, and also called directly from onResume
	 * to refresh the labels.
	 */
	private PhoneInfoReceiver phoneInfoReceiver;
	/**
	 * Set by the first back press and cleared by a background thread 3000 ms later; while it is
	 * true, the next back press exits.
	 */
	private boolean keyBackClick = false;
	/**
	 * Makes locationSuccess start the server list download only once per activity instance.
	 */
	private boolean downloadServerInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_main_activity);
		/** 上面logo和抬头显示 */
		showLogo = findViewById(R.id.showLogo);
		showTitle = (TextView) findViewById(R.id.showTitle);
		/** 用户设置按钮监听器 */
		ClickListener clickListener = new ClickListener();
		/** 用户设置button */
		btnToSet = (Button) findViewById(R.id.btnToSet);
		btnToSet.setOnClickListener(clickListener);
		/** 一键测试图标layout */
		btnOneKeyTestIcon = findViewById(R.id.btnOneKeyTestIcon);
		/** 任务测试图标layout */
		btnTaskTestIcon = findViewById(R.id.btnTaskTestIcon);
		/** 测试历史图标layout */
		btnTestHistoryIcon = findViewById(R.id.btnTestHistoryIcon);
		/** 结果上报图标layout */
		btnResultStatisticsIcon = findViewById(R.id.btnResultStatisticsIcon);
		// Starts on the one-key icon to match checkedButton below, so the first tab click resets
		// the one-key tab.
		checkedViewId = R.id.btnOneKeyTestIcon;
		/** 一键测试button */
		btnOneKeyTest = (Button) findViewById(R.id.btnOneKeyTest);
		// The four bottom tabs route to this activity's onClick, while btnToSet uses the separate
		// ClickListener.
		btnOneKeyTest.setOnClickListener(this);
		/** 任务测试 */
		btnTaskTest = (Button) findViewById(R.id.btnTaskTest);
		btnTaskTest.setOnClickListener(this);
		/** 测试历史 */
		btnTestHistory = (Button) findViewById(R.id.btnTestHistory);
		btnTestHistory.setOnClickListener(this);
		/** 结果上报 */
		btnResultStatistics = (Button) findViewById(R.id.btnResultStatistics);
		btnResultStatistics.setOnClickListener(this);

		checkedButton = btnOneKeyTest;

		/** 详细位置，当前网络，基站信息的layout */
		netInfo_LocationInfoLayout = (RelativeLayout) findViewById(R.id.netInfo_LocationInfoLayout);
		/** 中间界面部分 */
		centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
		/** 底部按钮导航界面部分 */
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		showCity = (TextView) findViewById(R.id.showCity);
		showGsmLevel = (TextView) findViewById(R.id.showGsmLevel);
		showGsmLocation = (TextView) findViewById(R.id.showGsmLocation);

		showLteInfoLayout = (LinearLayout) findViewById(R.id.showLteInfoLayout);
		showLteLevel = (TextView) findViewById(R.id.showLteLevel);
		showLteLocation = (TextView) findViewById(R.id.showLteLocation);
		//SNR 标注
		showSamsungRight = (TextView) findViewById(R.id.showSamsungRight);
		app = NetTestApp.getApp();
		/** 检查网络是否可用 */
		if (!MyCommonUtil.isNetworkAviable(this)) {
			new AlertDialog.Builder(this).setTitle("消息提示")
					.setMessage("您的网络未连接或网络状态不稳定，请确认网络已打开！").setPositiveButton("确定", null)
					.show();
		}

		/** 监听信号变化注册 */
		phoneInfoReceiver = new PhoneInfoReceiver();
		// These action strings must match exactly the ones PhoneInfoReceiver compares against, or
		// its branches never run.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cmcc.cmcctest.phoneInfo.cellLocationChanged");
		filter.addAction("com.cmcc.cmcctest.phoneInfo.signalStrengthsChanged");
		filter.addAction("com.cmcc.cmcctest.phoneInfo.lte_cellLocationChanged");
		filter.addAction("com.cmcc.cmcctest.phoneInfo.lte_signalStrengthsChanged");
		registerReceiver(phoneInfoReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Feeds the receiver synthetic intents so all four labels show the current netInfoBean
		// values without waiting for real broadcasts. One Intent object is reused by changing its
		// action; location actions come before signal actions.
		Intent intent = new Intent(
				"com.cmcc.cmcctest.phoneInfo.cellLocationChanged");
		phoneInfoReceiver.onReceive(this, intent);
		intent.setAction("com.cmcc.cmcctest.phoneInfo.lte_cellLocationChanged");
		phoneInfoReceiver.onReceive(this, intent);
		intent.setAction("com.cmcc.cmcctest.phoneInfo.signalStrengthsChanged");
		phoneInfoReceiver.onReceive(this, intent);
		intent.setAction("com.cmcc.cmcctest.phoneInfo.lte_signalStrengthsChanged");
		phoneInfoReceiver.onReceive(this, intent);

		/** 延时两秒后检查新版本 */
		if (!checkUpdataApp) {
			// The flag is set before scheduling, so the check runs once per activity instance even
			// though onResume repeats.
			checkUpdataApp = true;
			timerHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(phoneInfoReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** 添加界面布局 */
	public void addCenterView(View view) {
		// Clears the old child first, so the center shows exactly one view, stretched to fill it
		// in both directions.
		centerLayout.removeAllViews();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		centerLayout.addView(view, lp);
	}

	/**
	 * setTitle and showLogo each hide the other's view, so the header shows the title or the logo,
	 * never both.
	 */
	public void setTitle(String title) {
		showLogo.setVisibility(View.GONE);
		showTitle.setText(title);
		showTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int resid) {
		setTitle(getString(resid));
	}

	public void showLogo(int resid) {
		showTitle.setVisibility(View.GONE);
		showLogo.setBackgroundResource(resid);
		showLogo.setVisibility(View.VISIBLE);
	}

	/** 设置下方一键测试，详细位置，基站信息显示的窗口是否显示，欢迎，登录界面某些情况不要 */
	public void setNetInfo_LocationInfoLayoutShown(boolean isShow) {
		if (isShow) {
			netInfo_LocationInfoLayout.setVisibility(View.VISIBLE);
		} else {
			netInfo_LocationInfoLayout.setVisibility(View.GONE);
		}
	}

	/** 设置底部按钮条是否显示 */
	public void setBottomLayoutShown(boolean isShow) {
		if (isShow) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/** 用户设置按钮的点击监听 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same preamble as the tab onClick: hide the central progress bar and stop any running
			// test before acting.
			setCentralProgressBarVisible(false);
			// 如果有正在进行的测试，停止测试
			if (isRunning()) {
				stopTest();
			}
			// 获取被点击按钮的ID
			int i = v.getId();
			if (i == R.id.btnToSet) {
				btnToSet();
			}
		}
	}

	/** 跳转到设置 */
	protected void btnToSet() {

	}

	@Override
	public void onClick(View v) {
		// 点击任何按钮，关闭中间的进度条
		setCentralProgressBarVisible(false);
		// 如果有正在进行的测试，停止测试
		if (isRunning()) {
			stopTest();
		}
		// Works in four steps: turn the old button grey, restore the old icon from checkedViewId,
		// highlight the new icon and call its hook, then mark the clicked button. Example: on
		// one-key, tapping history sets one_key_test_icon_d and test_history_icon_p, stores
		// btnTestHistoryIcon, and calls btnTestHistoryClick.
		checkedButton.setTextColor(0xff666666);
		checkedButton.setBackgroundResource(R.drawable.btn_test_bottom_bg);
		switch (checkedViewId) {
		case R.id.btnOneKeyTestIcon:
			btnOneKeyTestIcon.setBackgroundResource(R.drawable.one_key_test_icon_d);
			break;
		case R.id.btnTestHistoryIcon:
			btnTestHistoryIcon.setBackgroundResource(R.drawable.test_history_icon_d);
			break;
		case R.id.btnTaskTestIcon:
			btnTaskTestIcon.setBackgroundResource(R.drawable.bottom_set_d);
			break;
		case R.id.btnResultStatisticsIcon:
			btnResultStatisticsIcon.setBackgroundResource(R.drawable.result_statistics_icon_d);
			break;
		default:
			break;
		}

		switch (v.getId()) {
		case R.id.btnOneKeyTest:
			btnOneKeyTestIcon.setBackgroundResource(R.drawable.one_key_test_icon_p);
			checkedViewId = R.id.btnOneKeyTestIcon;
			btnOneKeyTestClick();
			break;
		case R.id.btnTaskTest:
			// This tab uses the bottom_set icons and calls btnToSet; the statistics tab below
			// calls btnAboutClick.
			btnTaskTestIcon.setBackgroundResource(R.drawable.bottom_set_p);
			checkedViewId = R.id.btnTaskTestIcon;
			btnToSet();
			break;
		case R.id.btnTestHistory:
			btnTestHistoryIcon.setBackgroundResource(R.drawable.test_history_icon_p);
			checkedViewId = R.id.btnTestHistoryIcon;
			btnTestHistoryClick();
			break;
		case R.id.btnResultStatistics:
			btnResultStatisticsIcon.setBackgroundResource(R.drawable.result_statistics_icon_p);
			checkedViewId = R.id.btnResultStatisticsIcon;
			btnAboutClick();
			break;
		default:
			break;
		}
		// onCreate registers this listener only on the four Buttons, so the cast holds for those
		// views.
		checkedButton = ((Button) v);
		checkedButton.setTextColor(Color.WHITE);
		checkedButton.setBackgroundResource(R.drawable.btn_test_bottom_check_bg);
	}

	/** 一键测试被点击之后需要完成之后的动作 */
	protected void btnOneKeyTestClick() {
	}

	protected void btnTaskTestClick() {
	}

	protected void btnTestHistoryClick() {
	}

	protected void btnAboutClick() {
	}

	protected void btnUploadProblemClick() {
	}

	/** 用以延时发送消息自动检查更新 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A new UpdateManager is built for each timer message and reports back through
			// updataAppHandler.
			UpdateManager updataApp = new UpdateManager(updataAppHandler);
			updataApp.CheckUpdate(PublicMainActivity.this, updataApp, false);
		}
	};

	/** 软件下载完成，或下载过程中进度改变信息接收 */
	@SuppressLint("HandlerLeak")
	Handler updataAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 100 triggers installation. Any other what is treated as progress, so msg.obj
			// must be the DownLoadProgressDialog and arg1 its new state.
			if (msg.what == 100) {// 下载完成，需要安装
				SetUtil.installNewVersion(PublicMainActivity.this);
			} else {
				DownLoadProgressDialog dialog = (DownLoadProgressDialog) msg.obj;
				dialog.setDownLoadState(msg.arg1);
			}
		}
	};

	/** 网络发生变化时刷新界面 */
	@Override
	protected void refreshByNetworkChange(boolean isConnect) {
		super.refreshByNetworkChange(isConnect);
		// haveLteNet comes from the superclass. The SNR text is made INVISIBLE rather than GONE,
		// so it keeps its layout space.
		if (!haveLteNet) {
			showLteInfoLayout.setVisibility(View.GONE);
			showSamsungRight.setVisibility(View.INVISIBLE);
		} else {
			showLteInfoLayout.setVisibility(View.VISIBLE);
			showSamsungRight.setVisibility(View.VISIBLE);
		}
	}

	/** 定位成功之后，改变底部地理位置显示信息 */
	@Override
	protected void locationSuccess(Intent intent) {
		// 首次定位成功，下载服务器列表
		if (!downloadServerInfo) {
			// The flag is set before the call, so only one download is attempted even if it fails.
			downloadServerInfo = true;
			DownTestInfo.downloadServerInfo(app.baiduLocation.getProvice());
		}
		// Any exception, such as a null city making equals throw, is swallowed and leaves the
		// label unchanged. Equal city and province are shown once; otherwise the label reads
		// "city•province".
		try {
			if (app.baiduLocation.getCity().equals(
					app.baiduLocation.getProvice())) {
				showCity.setText(app.baiduLocation.getCity());
			} else {
				showCity.setText(app.baiduLocation.getCity() + "•"
						+ app.baiduLocation.getProvice());
			}
		} catch (Exception e) {
		}

		AppPreferences preferences = AppPreferences.getPreferences(
				PublicMainActivity.this, "NetWorkTest");
		// Defaults to true when the preference was never saved, so automatic nearest-server
		// selection is on by default.
		boolean isServerAuto = preferences.getBooleanPreferences(
				"key_ftp_server_auto", true);
		if (isServerAuto) {
			// 定位成功后自动选择最近的FTP服务器
			FtpUtil.setNearestFtpServerDefault();
		}
	}

	/** 当2g信号强度改变时，改变显示内容 */
	@Override
	protected void netStrongChanged(int netStrong) {
		super.netStrongChanged(netStrong);
		// -120 dBm or lower counts as no network. Otherwise, for example, -75 gives "… -75dBm  良".
		if (netStrong <= -120) {
			showGsmLevel.setText(operatorsName + "  " + netName + " 无网络");
		} else {
			showGsmLevel.setText(operatorsName + "  " + netName + "  "
					+ netStrong + "dBm  " + getNetLevel(netStrong));
		}

	}

	/** 当位置信息改变时，改变显示内容 */
	@Override
	protected void locationChanged(int lac, int cid) {
		super.locationChanged(lac, cid);
		// A lac of -1 means unknown and is shown as dashes.
		if (lac != -1) {
			showGsmLocation.setText("LAC : " + lac + "\nCI : " + cid);
		} else {
			showGsmLocation.setText("LAC : --" + "\nCI : --");
		}
	}

	/** 当lte信号强度改变时，改变显示内容 */
	@Override
	protected void lteNetStrongChanged(int lteStrong) {
		super.lteNetStrongChanged(lteStrong);
		if (lteStrong <= -120) {
			showLteLevel.setText(operatorsName + "  " + lteNetName + " 无网络");
		} else {
			showLteLevel.setText(operatorsName + "  " + lteNetName + "  "
					+ lteStrong + "dBm  " + getLteNetLevel(lteStrong));
		}
		// An SINR value below 51 is printed as is; 51 or more is shown as "-".
		if (NetTestApp.netInfoBean.lteSinr < 51) {
			showSamsungRight.setText("SNR : "
					+ NetTestApp.netInfoBean.lteSinr + "\n ");
		} else {
			showSamsungRight.setText("SNR : " + "-" + "\n ");
		}

	}

	/** 当位置信息改变时，改变显示内容 */
	@Override
	protected void lteLocationChanged(int lteLac, int lteCid) {
		super.lteLocationChanged(lteLac, lteCid);
		String tac;
		String eci;
		// A TAC above 65535 shows N/A. The ECI is split into lteCid / 256 and lteCid % 256, so
		// 123457 shows as "482-65" (482 × 256 = 123392, remainder 65).
		if (lteLac <= 65535) {
			tac = "TAC : " + lteLac;
			eci = "ECI : " + lteCid / 256 + "-" + lteCid % 256;
			showLteLocation.setText(tac + "\n" + eci);
		} else {
			showLteLocation.setText("TAC : N/A" + "\n" + "ECI : N/A");
		}
	}

	/** 2g网络信号强度等级 */
	private String getNetLevel(int dbm) {
		String netLevel = "无";
		// Bands for 2G: above -70 is 优, -79 to -70 is 良, -89 to -80 is 中, and -90 or lower is 差.
		// Example: -80 gives 中.
		if (dbm > -70) {
			netLevel = "优";
		} else if (dbm <= -70 && dbm > -80) {
			netLevel = "良";
		} else if (dbm <= -80 && dbm > -90) {
			netLevel = "中";
		} else if (dbm <= -90) {
			netLevel = "差";
		}
		return netLevel;
	}

	/** lte网络信号强度等级 */
	private String getLteNetLevel(int dbm) {
		String netLevel = "无";
		// Same scheme as getNetLevel shifted down 15 dB: above -85 is 优, down to -94 is 良, down to
		// -104 is 中, lower is 差. Example: -100 gives 中.
		if (dbm > -85) {
			netLevel = "优";
		} else if (dbm <= -85 && dbm > -95) {
			netLevel = "良";
		} else if (dbm <= -95 && dbm > -105) {
			netLevel = "中";
		} else if (dbm <= -105) {
			netLevel = "差";
		}
		return netLevel;
	}

	/** 信号变化接收 */
	private class PhoneInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("pro", "---" + intent.getAction());
			// Two independent if-chains follow, one for the 2G actions and one for the LTE
			// actions; one intent matches at most one branch.
			if (intent
					.getAction()
					.equals("com.cmcc.cmcctest.phoneInfo.cellLocationChanged")) {
				// 检查网络是否改变
				checkNetChange();
				// 改变位置信息显示
				int lac = NetTestApp.netInfoBean.lac;
				// ci % 65536 keeps the low 16 bits of a non-negative ci, so 200000 shows as 3392.
				// locationChanged then writes the same label again from the same values.
				int cid = NetTestApp.netInfoBean.ci % 65536;
				Log.d("pro", "---" + lac + " " + cid);
				if (lac != -1) {
					showGsmLocation.setText("LAC : " + lac + "\nCI : " + cid);
				} else {
					showGsmLocation.setText("LAC : --" + "\nCI : --");
				}
				locationChanged(lac, cid);
			} else if (intent
					.getAction()
					.equals("com.cmcc.cmcctest.phoneInfo.signalStrengthsChanged")) {
				String netName = NetTestApp.netInfoBean.secondNet;
				// netStrongChanged writes the label first. This branch then overwrites it using
				// NET_STRONG_MIN and netInfoBean.secondNet instead of the -120 threshold and the
				// netName field.
				int netStrong = NetTestApp.getNetStrong();
				netStrongChanged(netStrong);
				if (netStrong <= NET_STRONG_MIN) {
					showGsmLevel.setText(operatorsName + "  " + netName
							+ " 无网络");
				} else {
					showGsmLevel.setText(operatorsName + "  " + netName + "  "
							+ netStrong + "dBm  " + getNetLevel(netStrong));
				}
			}

			// LTE TAC
			if (intent
					.getAction()
					.equals("com.cmcc.cmcctest.phoneInfo.lte_cellLocationChanged")) {
				// 检查网络是否改变
				checkNetChange();
				int lteTac = NetTestApp.netInfoBean.lteTac;
				int lteCi = NetTestApp.netInfoBean.lteCi;
				// lteLocationChanged writes the label first and the code below overwrites it. Here
				// a TAC of -1 also gives "-", whereas lteLocationChanged would print -1.
				lteLocationChanged(lteTac, lteCi);

				// 改变位置信息显示
				String tac;
				String eci;
				if (lteTac <= 65535 && lteTac != -1) {
					tac = "TAC : " + lteTac;
					eci = "ECI : " + lteCi / 256 + "-" + lteCi % 256;
					showLteLocation.setText(tac + "\n" + eci);
					Log.d("pro", showLteLocation.getText().toString());

					// A valid LTE location also refreshes the 2G location label from netInfoBean.
					int lac = NetTestApp.netInfoBean.lac;
					int cid = NetTestApp.netInfoBean.ci % 65536;
					Log.d("pro", "2g lac = " + lac + " " + "2g ci = " + cid);
					if (lac != -1) {
						showGsmLocation.setText("LAC : " + lac + "\nCI : "
								+ cid);
					} else {
						showGsmLocation.setText("LAC : --" + "\nCI : --");
					}
				} else {
					showLteLocation.setText("TAC : -" + "\n" + "ECI : -");
				}
			} else if (intent
					.getAction()
					.equals("com.cmcc.cmcctest.phoneInfo.lte_signalStrengthsChanged")) {
				int lteStrong = NetTestApp.getLteNetStrong();
				lteNetStrongChanged(lteStrong);
				// NET_STRONG_MIN_4G comes from the superclass. At or below it, the label shows "-"
				// instead of a dBm value and level.
				if (lteStrong <= NET_STRONG_MIN_4G) {
					showLteLevel.setText(operatorsName + "  " + lteNetName
							+ " -");
				} else {
					showLteLevel.setText(operatorsName + "  " + lteNetName
							+ "  " + lteStrong + "dBm  "
							+ getLteNetLevel(lteStrong));
				}

				Log.d("pro", showLteLevel.getText().toString());
			}
		}
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press shows a toast, consumes the key, and starts a thread that clears the
			// flag after 3000 ms. A second press within that window stops any running test and
			// passes the key to the superclass.
			if (!keyBackClick) {
				keyBackClick = true;
				Toast.makeText(this,
						"再按一次退出", Toast.LENGTH_LONG).show();
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						keyBackClick = false;
					}
				}.start();
			} else {
				// 如果有正在进行的测试，停止测试
				if (isRunning()) {
					stopTest();
				}
				return super.onKeyDown(keyCode, event);
			}
		} else {
			// 音量键改变时发送广播
			if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
					|| KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
				Intent intent = new Intent(
						"com.cmcc.cmcctest.netTestService.SoundChanged");
				sendBroadcast(intent);
			}
			return super.onKeyDown(keyCode, event);
		}
		// Reached only on the first back press; returning true consumes it so the activity stays
		// open.
		return true;
	}
}
