/*
 * Drives the settings area of the main screen end to end: the settings page, server choice, the
 * about page, the test-parameter popup, the phone-number screen and cache clearing. Each test
 * starts the main screen, opens a page through its button and reads the page back from centre(a),
 * asserting on shared preferences, static fields, started activities, toasts and files. The
 * Statics rule runs with every test, so static values that a test sets can be asserted on and need
 * no manual reset here. Helpers such as servers, start, pref and text come from MainFrameTest.
 */
package com.cmcc.speedtest.ui;

import static com.cmcc.speedtest.ui.MainFrameTest.BJ;
import static com.cmcc.speedtest.ui.MainFrameTest.NJ;
import static com.cmcc.speedtest.ui.MainFrameTest.centre;
import static com.cmcc.speedtest.ui.MainFrameTest.idle;
import static com.cmcc.speedtest.ui.MainFrameTest.pref;
import static com.cmcc.speedtest.ui.MainFrameTest.servers;
import static com.cmcc.speedtest.ui.MainFrameTest.start;
import static com.cmcc.speedtest.ui.MainFrameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.os.Environment;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.Poll;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.Statics;
import com.cmcc.speedtest.ui.activity.FixNumberInput;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.ui.view.TestSetLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings, server choice, about, the test-parameter popup, number change and clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * getMobileDataEnabled is the platform's own, read through the shadowed TelephonyManager. The
	 * setter the code calls by reflection is gone since SDK 21; it is put back as it switched data.
	 */
	public static class DataConnectivity extends ConnectivityManager {
		/**
		 * Builds the manager on the service object read from the existing manager's mService
		 * field, so every call not overridden here goes to the same backend as the platform's own
		 * manager.
		 */
		public DataConnectivity(Context context) throws Exception {
			super(context, (IConnectivityManager) MainFrameTest.field(context.getSystemService(ConnectivityManager.class), "mService"));
		}

		/**
		 * Routes the switch to TelephonyManager.setDataEnabled, the same state that
		 * getMobileDataEnabled reads, so a click on the settings page shows up in both the check
		 * box and tm.isDataEnabled().
		 */
		public void setMobileDataEnabled(boolean on) {
			RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class).setDataEnabled(on);
		}
	}

	/**
	 * Clicks the settings button and returns whatever page is in the centre afterwards. Calling it
	 * again re-opens the page, which makes the page read its state anew.
	 */
	static View settings(ViewManageActivity a) {
		a.findViewById(R.id.btnToSet).performClick();
		return centre(a);
	}

	@Rule
	public Statics statics = new Statics();

	@Test
	public void settingsPageShowsNumberServerAndMobileDataAndOpensPages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("NetWorkTest", 0).edit().putString("key_phone_number", "13800138000")
				.putString("key_default_server", "南京服务器:127.0.0.2").commit();
		servers(BJ, NJ);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// Maps the default data subscription to this same manager, so a lookup by subscription
		// reads and writes the same data-enabled flag as tm.
		shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
		ViewManageActivity a = start();
		((ShadowContextImpl) Shadow.extract(a.getBaseContext())).setSystemService(Context.CONNECTIVITY_SERVICE, new DataConnectivity(app));

		// The connectivity service is swapped on the activity's base context after start() and
		// before the page opens, so the data switch on the settings page goes through
		// DataConnectivity.
		View set = settings(a);
		assertEquals("手机号码：13800138000", text(set, R.id.set_main_phone_number));
		assertEquals("服务器选择 (南京)", text(set, R.id.set_text_server));
		CheckBox data = set.findViewById(R.id.set_cbox_net);
		assertFalse(data.isChecked());
		// Data starts off, so one click turns it on through setMobileDataEnabled and the check box
		// follows.
		set.findViewById(R.id.set_bto_net).performClick();
		assertTrue(data.isChecked());
		assertTrue(tm.isDataEnabled());
		// Turning data off behind the page's back only shows once the page is opened again, which
		// is why settings(a) is called before the box is checked.
		shadowOf(tm).setDataEnabled(false);
		settings(a);
		assertFalse(data.isChecked());

		// The same set view is still used after re-opening, so the test assumes the page keeps
		// these buttons working.
		set.findViewById(R.id.set_bto_fix_number).performClick();
		assertEquals(FixNumberInput.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		set.findViewById(R.id.set_bto_about).performClick();
		assertEquals("2.0", text(centre(a), R.id.set_about_version_text));
		// The about page replaced the settings page, so settings is opened again before its server
		// button is clicked.
		settings(a).findViewById(R.id.set_bto_server).performClick();
		assertEquals(ViewManageActivity.SHOW_VIEW_SET_SERVER, a.showViewKey);
		assertNotNull(centre(a).findViewById(R.id.set_server_list));
	}

	@Test
	public void serverPageListsDistancesTapStoresAndAutoPicksNearest() throws Exception {
		servers(BJ, NJ);
		// With the location at 32.0, 118.8 the second server comes out nearer, 6 KM against 903 KM
		// for the first.
		NetTestApp.getApp().baiduLocation.setLatitude(32.0);
		NetTestApp.getApp().baiduLocation.setLongitude(118.8);
		ViewManageActivity a = start();
		settings(a).findViewById(R.id.set_bto_server).performClick();
		ListView list = centre(a).findViewById(R.id.set_server_list);
		View bj = list.getAdapter().getView(0, null, list);
		assertEquals("北京服务器", text(bj, R.id.set_server_item_name));
		assertEquals("903KM", text(bj, R.id.set_server_item_distance));
		assertEquals("6KM", text(list.getAdapter().getView(1, null, list), R.id.set_server_item_distance));

		// A manual pick stores the server as name:address, turns auto choice off and returns to
		// the settings page with the short name in the title.
		list.performItemClick(bj, 0, 0);
		assertEquals("北京服务器:127.0.0.1", pref("key_default_server"));
		assertEquals("false", pref("key_ftp_server_auto"));
		assertEquals(ViewManageActivity.SHOW_VIEW_SET_MAIN, a.showViewKey);
		assertEquals("服务器选择 (北京)", text(centre(a), R.id.set_text_server));

		centre(a).findViewById(R.id.set_bto_server).performClick();
		CheckBox auto = centre(a).findViewById(R.id.set_server_auto);
		assertFalse(auto.isChecked());
		// Turning auto choice on picks the nearest server, here the second one at 6 KM, over the
		// manual pick.
		auto.performClick();
		assertEquals("南京服务器:127.0.0.2", pref("key_default_server"));
		assertEquals("true", pref("key_ftp_server_auto"));
	}

	@Test
	public void aboutThenBackThenServerPageGoesBackToSettings() {
		ViewManageActivity a = start();
		// This bottom button leads to the about page rather than to a statistics page.
		a.findViewById(R.id.btnResultStatistics).performClick();
		assertEquals("2.0", text(centre(a), R.id.set_about_version_text));
		centre(a).findViewById(R.id.set_about_bto_back).performClick();
		centre(a).findViewById(R.id.set_bto_server).performClick();
		// The server page reuses the about page's back button id, and it leads back to the
		// settings page.
		centre(a).findViewById(R.id.set_about_bto_back).performClick();
		assertEquals(ViewManageActivity.SHOW_VIEW_SET_MAIN, a.showViewKey);
		assertNotNull(centre(a).findViewById(R.id.set_bto_server));
	}

	@Test
	public void popupStoresTestParametersWithFallbacks() {
		ViewManageActivity a = start();
		ViewGroup left = a.findViewById(R.id.popupViewLeft);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals("设置", ((Button) left.getChildAt(0)).getText().toString());
		// The click only posts the popup's window; idle() lets it attach before it is looked up.
		left.getChildAt(0).performClick();
		idle();
		View popup = popup();
		assertNotNull(popup);
		// centred: the first show already offsets by the popup's own (full-screen) size
		assertEquals(0, ((WindowManager.LayoutParams) popup.getLayoutParams()).x);
		assertEquals(0, ((WindowManager.LayoutParams) popup.getLayoutParams()).y);
		((CheckBox) popup.findViewById(R.id.sub20)).performClick();
		// The sub20 box starts checked, so one click clears the flag.
		assertFalse(TestSetLayout.isSub20);
		// Old values of 30 and 5 are set so the asserts below show that an empty time and an
		// unparsable thread count fall back to 10 and 2 rather than keeping what was there.
		TestSetLayout.testTime = 30;
		TestSetLayout.threadNumber = 5;
		((EditText) popup.findViewById(R.id.testSize)).setText("20");
		((EditText) popup.findViewById(R.id.testTime)).setText("");
		((EditText) popup.findViewById(R.id.threadNumber)).setText("x");
		popup.findViewById(R.id.setOk).performClick();
		assertEquals(20, TestSetLayout.testSize);
		assertEquals(10, TestSetLayout.testTime);
		assertEquals(2, TestSetLayout.threadNumber);
		// OK also closes the popup, so no attached window holds the setOk button any more.
		assertNull(popup());
	}

	/**
	 * Looks through all window root views for the attached one holding the OK button. A detached
	 * root still listed is skipped, so null means the popup is closed.
	 */
	private static View popup() {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.findViewById(R.id.setOk) != null && root.isAttachedToWindow()) {
				return root;
			}
		}
		return null;
	}

	@Test
	public void fixNumberChecksStoresAndShowsTheSameMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("NetWorkTest", 0).edit().putString("key_phone_number", "13800138000").commit();
		String msisdn = NetTestApp.getApp().phoneInfos.MSISDN;
		// The activity is built directly rather than through start() so that its controller can
		// pause, stop and restart it later.
		ActivityController<ViewManageActivity> main = Robolectric.buildActivity(ViewManageActivity.class).setup();
		settings(main.get()).findViewById(R.id.set_bto_fix_number).performClick();
		// Starts the phone-number screen from the intent the main screen sent, which is how the
		// user would reach it.
		ActivityController<FixNumberInput> fix = Robolectric.buildActivity(FixNumberInput.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		// The main screen is paused and stopped while the number screen is in front, as it would
		// be in the app.
		main.pause().stop();
		EditText number = fix.get().findViewById(R.id.input_tel_numb);
		assertEquals("13800138000", number.getText().toString());
		// Each pair is an input and its expected toast: empty, ten digits, and eleven digits whose
		// second digit is 2.
		String[][] wrong = { { "", "请输入手机号!" }, { "1390013900", "输入手机号长度不足11位!" }, { "12900139000", "手机号格式不正确!" } };
		for (String[] w : wrong) {
			number.setText(w[0]);
			fix.get().findViewById(R.id.commit).performClick();
			assertEquals(w[1], ShadowToast.getTextOfLatestToast());
		}
		number.setText("13900139000");
		fix.get().findViewById(R.id.commit).performClick();
		assertEquals("13900139000", pref("key_phone_number"));
		// A valid number is saved and announced by a broadcast limited to this app's own package.
		assertEquals(app.getPackageName(), Poll.broadcast("smarttest_public_action_msisdn_change").getPackage());
		Intent back = shadowOf(fix.get()).getNextStartedActivity();
		fix.pause();
		assertTrue(fix.get().isFinishing());
		// Puts back the shared MSISDN read before the test, so the number set here does not leak
		// into later tests.
		NetTestApp.getApp().phoneInfos.MSISDN = msisdn;

		ActivityInfo info = app.getPackageManager().getActivityInfo(back.getComponent(), 0);
		// The return intent targets a singleTask activity, so the existing main screen gets it
		// through newIntent rather than a new instance being made.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		main.newIntent(back).restart().resume();
		assertEquals("手机号码：13900139000", text(centre(main.get()), R.id.set_main_phone_number));
	}

	@Test
	public void clearCacheCountsThroughFilesAndKeepsResultsAndLogs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(Environment.getExternalStorageDirectory(), "NetTestApp/app/CmccTest.apk");
		File log = new File(app.getFilesDir(), "LOG/JT/1.dat");
		// These three must be deleted. The log under LOG/JT and the TestResult database, made
		// below, must survive.
		File[] gone = { new File(app.getCacheDir(), "a.tmp"), new File(app.getCacheDir(), "b.tmp"), apk };
		for (File f : new File[] { gone[0], gone[1], apk, log }) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		app.openOrCreateDatabase("TestResult.db", 0, null).close();
		ViewManageActivity a = start();
		settings(a).findViewById(R.id.set_bto_clear).performClick();
		// Clearing runs off the main thread, so the test polls for the completion toast for up to
		// 10 s.
		Poll.until("the clear", 10000, () -> "清除完成!!!".equals(ShadowToast.getTextOfLatestToast()));
		for (File f : gone) {
			assertFalse(f.getPath(), f.exists());
		}
		// The progress dialog is left showing the last file it deleted, the apk.
		assertEquals("删除:CmccTest.apk", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.clearCacheState));
		assertTrue(log.exists());
		assertTrue(app.getDatabasePath("TestResult.db").exists());
	}
}
