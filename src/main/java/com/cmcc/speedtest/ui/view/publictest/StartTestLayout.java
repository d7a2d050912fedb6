/*
 * Runs the public speed-test screen. It lazily inflates a two-page flipper, checks connectivity,
 * picks a test server, then runs a ping test, an HTTP download and an HTTP upload in that order,
 * updating a dashboard and result labels as callbacks arrive. Each stage starts the next:
 * startTest begins the ping through PublicTestManager, PingTaskCallback.callbackOnFinish calls
 * HttpTask with 19, downloadFinish calls it with 20, and uploadFinish calls onAllStop to show the
 * summary. Results collect in the static PublicTestManager.current_test_result_bean and in
 * AppState fields shared with those classes. getView must run before the methods that touch view
 * fields, because initView creates those fields.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.component.uidata.TestPublicResultBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpDownload;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpUpload;
import com.cmcc.speedtest.task.FakePingTask;
import com.cmcc.speedtest.task.HttpTask;
import com.cmcc.speedtest.task.PublicTestManager;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.ui.view.DashBoardView;
import com.cmcc.speedtest.ui.view.dialogview.MakeSureDialog;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.PingInfoAnalyseUtil;
import com.cmcc.speedtest.util.datautil.DownTestInfo;
import com.cmcc.speedtest.util.datautil.FtpUtil;

import java.util.ArrayList;

public class StartTestLayout {
	/**
	 * Text colours indexed by PublicTestManager's ping, download and upload levels, so those
	 * levels must stay within 0..3.
	 */
	private static final int[] tesxtColors = new int[]{0xffff0000, 0xFFF96626, 0xFF00A8FF, 0xFFA5CE74};
	/**
	 * Indexed by PublicTestManager.getBeanLevel in onAllStop, so that level must stay within 0..5.
	 */
	private static final int[] judgeImages = new int[]{R.drawable.result_judge_0, R.drawable.result_judge_1, R.drawable.result_judge_2, R.drawable.result_judge_3, R.drawable.result_judge_4, R.drawable.result_judge_5};
	private ViewManageActivity context;
	private View myView;
	/**
	 * True while the flipper shows the test page (child 1). It decides whether the activity shows
	 * its network/location layout.
	 */
	private boolean startTest = false;
	private PingTaskCallback pingCallback;
	/**
	 * Byte count from the last download run, set in downloadFinish and summed with uploadDataSize
	 * in onAllStop.
	 */
	private int downloadDateSize;
	private int uploadDataSize;
	private int useDateSize;
	private PublicTestManager testManager;
	private HttpTask httpTask;
	private ViewFlipper flipper;
	private DashBoardView dashBoardView;
	private LinearLayout resultRow;
	private TextView textActionDesc;
	private LinearLayout btoRow;
	private MyFlashTextView pingValue;
	private TextView pingTitle;
	private MyFlashImageView pingImage;
	private MyFlashTextView downValue;
	private MyFlashImageView downImage;
	private MyFlashTextView upValue;
	private MyFlashImageView upImage;
	private Button btoStart;
	private Button btoRestart;
	private Button btoBack;
	private TextView textLocation;
	private TextView textJudge;
	private ImageView imageJudge;
	private TextView textAllSize;
	private TextView textDownSize;
	private TextView textUpSize;
	private PingInfoAnalyseUtil pingInfoAnalyseUtil;
	/**
	 * Prefix of a ping summary line. callbackOnProgress takes the second slash-separated field
	 * after it as the average.
	 */
	private static final String PING_RESULT_MARK = "rtt min/avg/max/mdev = ";
	private ImageButton btoShare;

	public StartTestLayout(ViewManageActivity context) {
		super();
		this.context = context;
		// One HttpTask serves both the download and upload runs of every test, reporting back
		// through Http_Up_Down_TestCallBack.
		this.httpTask = new HttpTask(context, new Http_Up_Down_TestCallBack());
	}

	public View getView() {
		// The view is built only on the first call. Later calls reuse it but still reapply the
		// activity layout visibility, so the network/location layout stays hidden while a test
		// page is shown.
		if (myView == null) {
			initView();
		}
		context.setNetInfo_LocationInfoLayoutShown((startTest ? false : true));
		context.setBottomLayoutShown(true);
		return myView;

	}

	private void initView() {
		myView = View.inflate(context, R.layout.public_main, null);
		flipper = (ViewFlipper) myView.findViewById(R.id.public_main_viewflipper);
		dashBoardView = (DashBoardView) myView.findViewById(R.id.public_main_dashboard);
		resultRow = (LinearLayout) myView.findViewById(R.id.public_main_result_row);
		textActionDesc = (TextView) myView.findViewById(R.id.public_main_text_action_desc);
		textActionDesc.setText("");
		btoRow = (LinearLayout) myView.findViewById(R.id.public_main_bto_row);
		pingTitle = (TextView) myView.findViewById(R.id.public_main_ping_title);
		pingImage = (MyFlashImageView) myView.findViewById(R.id.public_main_ping_img);
		pingValue = (MyFlashTextView) myView.findViewById(R.id.public_main_ping_value);
		btoStart = (Button) myView.findViewById(R.id.public_main_bto_start);
		btoStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs an available network and a loaded server list. With an empty list it only
				// shows a toast and asks for an update, and the user must press start again.
				if (CheckNetwork()) {
					if (NetTestApp.getApp().arrayList_FtpServerInfo.size() <= 0) {
						Toast.makeText(context, "正在加载服务器列表，请稍候!", Toast.LENGTH_SHORT).show();
						DownTestInfo.checkFtpServerInfoUpdate(context, null);
					} else {
						// Switch to the test page before starting so the dashboard is on screen
						// when the first progress arrives.
						flipper.setDisplayedChild(1);
						startTest = true;
						context.setNetInfo_LocationInfoLayoutShown((startTest ? false : true));
						startTest();
					}
				}
			}
		});
		btoRestart = (Button) myView.findViewById(R.id.public_main_bto_retest);
		btoRestart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (CheckNetwork()) {
					// Stays on the test page and clears the previous run's values before the new
					// run.
					pageReset();
					startTest();
				}
			}
		});
		btoBack = (Button) myView.findViewById(R.id.public_main_bto_back);
		btoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the start page and clears the values, so the next start begins from a
				// blank test page.
				flipper.setDisplayedChild(0);
				startTest = false;
				context.setNetInfo_LocationInfoLayoutShown((startTest ? false : true));
				pageReset();
			}
		});
		textLocation = (TextView) myView.findViewById(R.id.public_main_text_location);
		textJudge = (TextView) myView.findViewById(R.id.public_main_text_judge);
		imageJudge = (ImageView) myView.findViewById(R.id.public_main_img_judge);
		textAllSize = (TextView) myView.findViewById(R.id.public_main_text_allsize);
		textDownSize = (TextView) myView.findViewById(R.id.public_main_text_downsize);
		textUpSize = (TextView) myView.findViewById(R.id.public_main_text_upsize);
		downImage = (MyFlashImageView) myView.findViewById(R.id.public_main_down_img);
		downValue = (MyFlashTextView) myView.findViewById(R.id.public_main_down_value);
		upImage = (MyFlashImageView) myView.findViewById(R.id.public_main_up_img);
		upValue = (MyFlashTextView) myView.findViewById(R.id.public_main_up_value);
		btoShare = (ImageButton) myView.findViewById(R.id.public_main_bto_share);
		btoShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the text built from the static result bean filled by the callbacks below.
				TestPublicResultBean bean = PublicTestManager.current_test_result_bean;
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "SmartTest网速测试结果");
				share.putExtra(Intent.EXTRA_TEXT, "" + PublicTestManager.getBeanShareStr(bean));
				context.startActivity(Intent.createChooser(share, "分享我的测试结果："));
			}
		});
	}

	public void showAddress(String addrStr) {
		if (textLocation != null)
			textLocation.setText("地址：" + addrStr);
		// The manager exists only after the first test has started.
		if (testManager != null)
			testManager.remLocation();
	}

	public void startTest() {
		// The dashboard shows during a run; onAllStop swaps it for the result row.
		dashBoardView.setVisibility(View.VISIBLE);
		resultRow.setVisibility(View.GONE);
		// The manager and ping callback are created on the first run and reused on restarts.
		if (testManager == null) {
			testManager = new PublicTestManager();
		}
		if (pingCallback == null) {
			pingCallback = new PingTaskCallback();
		}
		// A reset broadcast goes out before each run, ahead of any test task.
		Intent countIntent = new Intent("ACTION_SNR_COUNT_RESET");
		context.sendBroadcast(countIntent);
		// Fills the AppState server name and URLs before the ping starts.
		getTestServer();
		// Each run gets a fresh log file name.
		AppState.logFileName = MyCommonUtil.makeLogFileName(context);
		testManager.startPingTest(pingCallback);
	}

	private void getTestServer() {
		FtpServerInfo currentServer = null;
		ArrayList<FtpServerInfo> arrayList = NetTestApp.getApp().arrayList_FtpServerInfo;
		// With an empty list, AppState keeps whatever server values it already held.
		if (arrayList.size() > 0) {
			AppPreferences app_Preferences = AppPreferences.getPreferences(NetTestApp.getApp(), "NetWorkTest");
			String key = app_Preferences.getStringPreferences("key_default_server", "");
			// The saved key has the form title + ":" + serverIp. The first list entry that matches
			// wins.
			if (!key.equalsIgnoreCase("")) {
				for (int i = 0; i < arrayList.size(); i++) {
					FtpServerInfo ms = arrayList.get(i);
					if (key.equals(ms.title + ":" + ms.serverIp)) {
						currentServer = ms;
						break;
					}
				}
			}
			// Falls back to the nearest server when nothing is saved or the saved server is no
			// longer in the list.
			if (currentServer == null) {
				currentServer = FtpUtil.setNearestFtpServerDefault();
			}
			AppState.server_name = currentServer.title;
			AppState.server_addr = currentServer.serverIp;
			// All three URLs share the server's IP and port and differ only in the /speedtest/
			// path.
			AppState.latency_url = "http://" + currentServer.serverIp + ":" + currentServer.port + "/speedtest/latency.txt";
			AppState.download_url = "http://" + currentServer.serverIp + ":" + currentServer.port + "/speedtest/random4000x4000.jpg";
			AppState.upload_url = "http://" + currentServer.serverIp + ":" + currentServer.port + "/speedtest/upload.php";
		}
	}

	public void onAllStop() {
		// 本次测试完成后启动日志上传任务
		NetTestUtil.startUploadLogService(context);
		String useDataStr = "";
		String downDataStr = "";
		String upDataStr = "";
		// Total bytes. Example: 512000 down plus 1048576 up gives 1560576, which is at least
		// 1048576, so it shows as 1560576/1048576 ≈ 1.49 MB.
		useDateSize = downloadDateSize + uploadDataSize;
		// Below 1 MiB the value is shown in KB, otherwise in MB. The same rule applies to the
		// download and upload figures.
		if (useDateSize < 1024 * 1024) {
			useDataStr = "本次使用流量:" + MyCommonUtil.getFormatString_1(useDateSize / (float) 1024) + "KB ";
		} else {
			useDataStr = "本次使用流量:" + MyCommonUtil.getFormatString_1(useDateSize / (float) (1024 * 1024)) + "MB ";
		}

		if (downloadDateSize < 1024 * 1024) {
			downDataStr = MyCommonUtil.getFormatString_1(downloadDateSize / (float) (1024)) + "KB ";
		} else {
			downDataStr = MyCommonUtil.getFormatString_1(downloadDateSize / (float) (1024 * 1024)) + "MB ";
		}

		if (uploadDataSize < 1024 * 1024) {
			upDataStr = MyCommonUtil.getFormatString_1(uploadDataSize / (float) 1024) + "KB ";
		} else {
			upDataStr = MyCommonUtil.getFormatString_1(uploadDataSize / (float) (1024 * 1024)) + "MB ";
		}
		// The overall level indexes judgeImages and must stay within 0..5.
		imageJudge.setImageResource(judgeImages[PublicTestManager.getBeanLevel()]);
		textJudge.setText(PublicTestManager.getBeanLevelStr());
		textAllSize.setText(useDataStr);
		textDownSize.setText(downDataStr);
		textUpSize.setText(upDataStr);
		// Saved after the speeds and delay have been written into the bean by the finish
		// callbacks.
		testManager.saveResult();
		// Reverses startTest's layout: the results replace the dashboard, and the button row
		// replaces the action text.
		dashBoardView.setVisibility(View.GONE);
		resultRow.setVisibility(View.VISIBLE);
		textActionDesc.setVisibility(View.GONE);
		btoRow.setVisibility(View.VISIBLE);
	}

	/**
	 * 恢复成测试前的原始状态
	 */
	public void pageReset() {
		// Undoes onAllStop's action text and button row changes. startTest restores the dashboard
		// and result row visibility.
		textActionDesc.setVisibility(View.VISIBLE);
		textActionDesc.setText("");
		btoRow.setVisibility(View.GONE);
		pingImage.setVisibility(View.VISIBLE);
		// Zeroes the dashboard before clearing it, so a restarted test starts from an empty gauge.
		dashBoardView.setProgress(0);
		dashBoardView.clear();
		downImage.setVisibility(View.VISIBLE);
		// Speed values stay hidden at zero until a finish callback fills and shows them.
		downValue.setVisibility(View.GONE);
		downValue.setText(MyCommonUtil.getFormatString_1(0.0F) + "kbps");
		upImage.setVisibility(View.VISIBLE);
		upValue.setVisibility(View.GONE);
		upValue.setText(MyCommonUtil.getFormatString_1(0.0F) + "kbps");
	}

	public void onNetChanged(boolean haveLteNet, String ltenetName, String conType) {
		// Network and cell changes are passed straight to the HttpTask used by the download and
		// upload runs.
		httpTask.onNetChanged(haveLteNet, ltenetName, conType);
	}

	public void onCellChanged() {
		httpTask.onCellChanged();
	}

	public void onTestActionSend(String action) {
		// The "" prefix turns a null action into the text "null" instead of throwing.
		textActionDesc.setText("" + action);
	}

	private boolean CheckNetwork() {
		// Stays false when there is no active network, and otherwise takes its availability.
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		// The dialog offers the wireless settings screen. The method returns false straight away
		// whatever the user picks, so the caller does not start a test.
		if (!flag) {
			MakeSureDialog.Builder alertBuiler = new MakeSureDialog.Builder(context, null);
			alertBuiler.setTitle("没有可用的网络!").setMessage("是否开启网络连接？");
			alertBuiler.setPositiveButton("开启", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					context.startActivity(mIntent);
					dialog.dismiss();
				}
			});

			alertBuiler.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alertBuiler.create().show();
		}
		return flag;
	}

	/**
	 * Receives FakePingTask events. It creates a fresh analyser on start, feeds it each progress
	 * line, shows a live average when a summary line appears, and on finish records the delay,
	 * saves a ping log and starts the HTTP download stage.
	 */
	public class PingTaskCallback implements FakePingTask.TaskCallback {

		@Override
		public void callbackOnStart() {
			pingImage.setFlash(true);
			onTestActionSend("Ping测试开始!");
			// A new analyser per run, sized by PublicTestManager.PING_COUNT.
			pingInfoAnalyseUtil = new PingInfoAnalyseUtil(PublicTestManager.PING_COUNT);
		}

		@Override
		public void callbackOnProgress(String... values) {
			// values[0] is an integer progress and values[1] a ping output line. All values are
			// joined with two leading spaces so the marker search covers every one of them.
			StringBuilder sb = new StringBuilder("");
			for (String val : values) {
				sb.append("  " + val);
			}
			int progres = Integer.parseInt(values[0]);
			dashBoardView.setProgress(progres);
			String log = sb.toString();
			pingInfoAnalyseUtil.analyseOneFakePing(values[1]);
			// Without the marker the line is shown as the action text. Example: "rtt
			// min/avg/max/mdev = 10.1/20.5/30.2/4.0 ms" leaves "10.1/20.5/30.2/4.0 ms", which
			// splits into 4 parts; results[1] "20.5" is stored and shown as "20ms" after the int
			// cast.
			int index = log.indexOf(PING_RESULT_MARK);
			if (index == -1) {
				if (values.length > 1) {
					onTestActionSend("" + values[1]);
				}
			} else {
				String target = log.substring(index + PING_RESULT_MARK.length());
				String[] results = target.split("\\/");
				if (results.length > 3) {
					PublicTestManager.current_test_result_bean.setAvgDuration(Float.parseFloat(results[1]));
					pingValue.setText("" + (int) PublicTestManager.current_test_result_bean.getAvgDuration() + "ms");
				}
			}
		}

		@Override
		public void callbackOnFinish(String result) {
			onTestActionSend("Ping测试结束!");
			// A new log bean of type 14 per run is filled with network info, then the analysed
			// result, and then saved as type 14.
			PublicTestManager.pingLogBean = new NetTestLogBean(14);
			NetTestUtil.setNetInfoBean(PublicTestManager.pingLogBean);
			NetTestUtil.getNetworkInfo(context);
			NetTestUtil.setNetworkInfo(context, PublicTestManager.pingLogBean);
			pingInfoAnalyseUtil.analyseResult(result, PublicTestManager.pingLogBean);
			NetTestUtil.saveLog(context, 14, PublicTestManager.pingLogBean);
			// The text after the first colon must be all digits. For example "x:35" stores 35,
			// while "x:Error…" or any non-digit value marks the delay as false.
			String[] dataStr = result.split(":");
			String time = dataStr[1];
			if (time.startsWith("Error") || !time.matches("\\d+")) {
				PublicTestManager.current_test_result_bean.setFalseDelay();
			} else {
				PublicTestManager.current_test_result_bean.setAvgDuration(Float.parseFloat(time));
			}
			pingValue.setText("" + PublicTestManager.current_test_result_bean.getAvgDurationStr());
			// The colour is indexed by the ping level, which must stay within 0..3.
			pingValue.setTextColor(tesxtColors[PublicTestManager.getPingLevel()]);
			dashBoardView.setProgress(100);
			pingImage.setFlash(false);
			pingImage.setVisibility(View.GONE);
			// next step: HTTP download test
			httpTask.startTest(19);
			// The download icon starts flashing as the download run begins.
			downImage.setFlash(true);
		}

		@Override
		public void callbackOnCancel() {
			pingImage.setFlash(false);
		}
	}

	/**
	 * Receives HttpTask events for both runs. Speeds are scaled by 1024 for the dashboard and
	 * progress passes through unchanged. Each finish handler reads AppState.testData, so
	 * downloadFinish starts the upload and uploadFinish ends with onAllStop.
	 */
	private class Http_Up_Down_TestCallBack implements HttpTask.TestHttpCallBack {

		public void testAction(String action) {
			onTestActionSend(action);
		}

		public void setUploadSpeed(float upload_speed) {
			// Example: 2.5 becomes 2560 on the dashboard, with the fraction below 1/1024 dropped
			// by the int cast.
			dashBoardView.setSpeed((int) (upload_speed * 1024));
		}

		public void setUploadProgress(int time) {
			dashBoardView.setProgress(time);
		}

		public void setDownloadSpeed(float download_speed) {
			dashBoardView.setSpeed((int) (download_speed * 1024));
		}

		public void setDownloadProgress(int time) {
			dashBoardView.setProgress(time);
		}

		public void uploadFinish() {
			upImage.setFlash(false);
			upImage.setVisibility(View.GONE);
			// If testData is not an upload result, the upload value stays hidden and
			// uploadDataSize keeps its earlier value, but the summary still runs.
			if (AppState.testData instanceof TestResultItem_HttpUpload) {
				TestResultItem_HttpUpload upload = (TestResultItem_HttpUpload) AppState.testData;
				upValue.setText("" + PublicTestManager.getSpeedStr(upload.getAvgSpeed()));
				PublicTestManager.current_test_result_bean.setAvgUpSpeed(upload.getAvgSpeed());
				upValue.setTextColor(tesxtColors[PublicTestManager.getUpLevel()]);
				upValue.setVisibility(View.VISIBLE);
				uploadDataSize = upload.geUploadDataSize();
			}
			onAllStop();
		}

		public void downloadFinish() {
			// The gauge is shown full and the calling thread pauses 500 ms before the download
			// result replaces it.
			dashBoardView.setProgress(100);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			downImage.setFlash(false);
			downImage.setVisibility(View.GONE);
			// If testData is not a download result, the value stays hidden and downloadDateSize
			// keeps its earlier value, but the upload still starts.
			if (AppState.testData instanceof TestResultItem_HttpDownload) {
				TestResultItem_HttpDownload download = (TestResultItem_HttpDownload) AppState.testData;
				downValue.setText("" + PublicTestManager.getSpeedStr(download.getAvgSpeed()));
				PublicTestManager.current_test_result_bean.setAvgDownSpeed(download.getAvgSpeed());
				downValue.setTextColor(tesxtColors[PublicTestManager.getDownLevel()]);
				downValue.setVisibility(View.VISIBLE);
				downloadDateSize = download.getDownDataSize();
			}
			// The upload icon starts flashing as the upload run begins.
			upImage.setFlash(true);
			// next step: HTTP upload test
			httpTask.startTest(20);

		}

	}
}
