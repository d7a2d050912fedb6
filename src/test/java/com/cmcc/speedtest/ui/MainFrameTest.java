/*
 * Exercises ViewManageActivity and the app's signal and location listeners under Robolectric.
 * Helpers start the activity, read the page in the centre frame, read texts and preferences, write
 * the server list and reach private fields. The tests drive tabs and keys, feed cell and signal
 * data through the TelephonyManager shadow, and supply locations. They then check the screens, the
 * broadcasts and the stored default server. FixedGeocoder answers geocoding with a static Address
 * that reset clears after each test.
 */
package com.cmcc.speedtest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cmcc.speedtest.MyLocationListenner;
import com.cmcc.speedtest.MyNetListener;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.Statics;
import com.cmcc.speedtest.component.NetInfoBean;
import com.cmcc.speedtest.component.testplan.FtpServerInfo;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.util.datautil.FtpUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The main frame: tabs, settings button, Back, volume keys, signal and cell rows, location. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
	@Rule
	public Statics statics = new Statics();
	/**
	 * Server entries in the list file's JSON shape: BJ lies at 39.9, 116.4 and NJ at 32.06,
	 * 118.79, the one closest to the 32.05, 118.78 position used below.
	 */
	public static final String BJ = "{\"serverName\":\"北京服务器\",\"serverAddress\":\"127.0.0.1\",\"port\":\"80\",\"longitude\":116.4,\"latitude\":39.9}";
	static final String NJ = "{\"serverName\":\"南京服务器\",\"serverAddress\":\"127.0.0.2\",\"port\":\"80\",\"longitude\":118.79,\"latitude\":32.06}";

	/** The geocoder answer for the stand-in location client (Robolectric's own answers nothing). */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * Static so the shadow can read what the test set; without reset it would carry into later
		 * tests.
		 */
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// Returns a one-element list even when address is null.
			return Collections.singletonList(address);
		}
	}

	static ViewManageActivity start() {
		return Robolectric.buildActivity(ViewManageActivity.class).setup().get();
	}

	static View centre(ViewManageActivity a) {
		// The tabs replace the page inside centerLayout, so its first child is the page shown now.
		return ((ViewGroup) a.findViewById(R.id.centerLayout)).getChildAt(0);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String pref(String key) {
		// Reads the NetWorkTest preferences in private mode; String.valueOf turns a missing key
		// into "null".
		return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("NetWorkTest", 0).getAll().get(key));
	}

	/** Writes the server list the app loads and loads it. */
	public static void servers(String... servers) throws Exception {
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "http_serverlist").toPath(),
				("{\"Servers\":[" + String.join(",", servers) + "]}").getBytes("UTF-8"));
		// Reloading right after the write makes the app use the new list at once.
		NetTestApp.getApp().loadFtpServerList();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so the field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@After
	public void reset() {
		FixedGeocoder.address = null;
	}

	@Test
	public void tabsSettingsButtonBackAndVolume() {
		ViewManageActivity a = start();
		int[] tabs = { R.id.btnTestHistory, R.id.btnTaskTest, R.id.btnResultStatistics, R.id.btnOneKeyTest };
		int[] keys = { ViewManageActivity.SHOW_VIEW_TEST_HISTORY, ViewManageActivity.SHOW_VIEW_SET_MAIN,
				ViewManageActivity.SHOW_VIEW_ABOUT, ViewManageActivity.SHOW_VIEW_ONE_KEY_TEST };
		int[] shown = { R.id.public_history_list, R.id.set_main_phone_number, R.id.set_about_version_text, R.id.public_main_bto_start };
		int[] icons = { R.id.btnTestHistoryIcon, R.id.btnTaskTestIcon, R.id.btnResultStatisticsIcon, R.id.btnOneKeyTestIcon };
		int[] pressed = { R.drawable.test_history_icon_p, R.drawable.bottom_set_p, R.drawable.result_statistics_icon_p, R.drawable.one_key_test_icon_p };
		// Each tab must set showViewKey, show its page, colour its own label white and the others
		// 0xff666666, and give its icon the pressed drawable.
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			assertEquals(keys[i], a.showViewKey);
			assertNotNull(centre(a).findViewById(shown[i]));
			for (int j = 0; j < tabs.length; j++) {
				assertEquals(i == j ? Color.WHITE : 0xff666666, ((Button) a.findViewById(tabs[j])).getCurrentTextColor());
			}
			assertEquals(pressed[i], shadowOf(a.findViewById(icons[i]).getBackground()).getCreatedFromResId());
		}
		// The settings button opens the same view key as the settings tab, on the page with the
		// server button.
		a.findViewById(R.id.btnToSet).performClick();
		assertEquals(ViewManageActivity.SHOW_VIEW_SET_MAIN, a.showViewKey);
		assertNotNull(centre(a).findViewById(R.id.set_bto_server));

		// A volume key press must send a SoundChanged broadcast as the latest one.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.cmcc.cmcctest.netTestService.SoundChanged", sent.get(sent.size() - 1).getAction());

		// Back needs two presses: the first shows the exit toast and keeps the activity, the
		// second finishes it.
		for (int press = 0; press < 2; press++) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
			assertEquals(press == 1, a.isFinishing());
		}
	}

	@Test
	public void signalAndCellRowsAndTheOneKeyPagesCell() throws Exception {
		ViewManageActivity a = start();
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// Cell data must also reach the NetInfoBean held by the httpTask of the activity's
		// startTestLayout, reached through private fields.
		NetInfoBean testLog = (NetInfoBean) field(field(field(a, "startTestLayout"), "httpTask"), "netLogBean");
		GsmCellLocation cell = new GsmCellLocation();
		// GSM case: LAC 4101 is shown and stored as given, while the CI row shows 4464 for CID
		// 70000, that is 70000 − 65536.
		cell.setLacAndCid(4101, 70000);
		shadowOf(tm).setCellLocation(cell);
		idle();
		assertEquals("LAC : 4101\nCI : 4464", text(a.getWindow().getDecorView(), R.id.showGsmLocation));
		assertEquals(4101, testLog.lac);

		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// With LTE set, the cell is shown as TAC and ECI: 19088743 = 74565 × 256 + 103, shown as
		// 74565-103.
		cell.setLacAndCid(4660, 19088743);
		shadowOf(tm).setCellLocation(cell);
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.showLteInfoLayout).getVisibility());
		assertEquals("TAC : 4660\nECI : 74565-103", text(a.getWindow().getDecorView(), R.id.showLteLocation));
		assertEquals(4660, testLog.lteTac);

		// Before any signal report, the SNR row shows a dash.
		assertEquals("SNR : -\n ", text(a.getWindow().getDecorView(), R.id.showSamsungRight));
		// RSRP and RSSNR (dB); MyNetListener stores the average of RSSNR / 10
		int[][] readings = { { -95, 12 }, { -101, 20 } };
		// Expected averages: 12 / 10 = 1.2 alone, then (1.2 + 2.0) / 2 = 1.6.
		String[] snr = { "SNR : 1.2\n ", "SNR : 1.6\n " };
		for (int i = 0; i < readings.length; i++) {
			shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(
					CellSignalStrengthLteBuilder.newBuilder().setRsrp(readings[i][0]).setRssnr(readings[i][1]).build())).build());
			idle();
			// Both RSRP values end in the same quality word, so the row differs only in the dBm
			// figure.
			assertTrue(text(a.getWindow().getDecorView(), R.id.showLteLevel).endsWith("LTE  " + readings[i][0] + "dBm  中"));
			assertEquals(snr[i], text(a.getWindow().getDecorView(), R.id.showSamsungRight));
		}
	}

	@Test
	public void aStoppedNetListenerNoLongerReportsSignals() {
		Application app = RuntimeEnvironment.getApplication();
		MyNetListener listener = new MyNetListener(app);
		listener.startListen();
		listener.stopListen();
		// Clearing first means only broadcasts caused by the one signal change below are counted.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
		idle();
		int reports = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			reports += sent.getAction().equals("com.cmcc.cmcctest.phoneInfo.signalStrengthsChanged") ? 1 : 0;
		assertEquals("only the app's own listener", 1, reports);
	}

	@Test
	public void aFixWithACityButNoStreetIsTaken() {
		Application app = RuntimeEnvironment.getApplication();
		// as the location SDK reports it: the parts it lacks are null
		BDLocation fix = new BDLocation();
		// Only latitude, longitude and city are set, so the app must cope without a district or
		// street.
		ReflectionHelpers.setField(fix, "latitude", 32.05);
		ReflectionHelpers.setField(fix, "longitude", 118.78);
		ReflectionHelpers.setField(fix, "city", "南京市");
		new MyLocationListenner(app).onReceiveLocation(fix);
		// The stored city drops the last character of the name the SDK gave.
		assertEquals("南京", NetTestApp.getApp().baiduLocation.getCity());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.cmcc.nettestapp.location.locationSuccess", sent.get(sent.size() - 1).getAction());
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void locationShowsCityPicksNearestServerAndFillsPages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The list is written before the activity starts, and the settings server page is opened,
		// so both the default server and that page's address field can be checked.
		servers(BJ, NJ);
		ViewManageActivity a = start();
		a.findViewById(R.id.btnToSet).performClick();
		centre(a).findViewById(R.id.set_bto_server).performClick();

		Address found = new Address(Locale.CHINA);
		found.setAdminArea("江苏省");
		found.setLocality("南京市");
		found.setSubLocality("玄武区");
		found.setThoroughfare("中山路");
		found.setSubThoroughfare("1号");
		found.setAddressLine(0, "江苏省南京市玄武区中山路1号");
		FixedGeocoder.address = found;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.05);
		fix.setLongitude(118.78);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// With the last known GPS position and the geocoder answer in place, the connectivity
		// broadcast and the idle after it lead the app to the located address.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();

		// City and province appear without their last characters, joined by a dot.
		assertEquals("南京•江苏", text(a.getWindow().getDecorView(), R.id.showCity));
		// NJ is nearest the position, and the default is stored as name:address.
		assertEquals("南京服务器:127.0.0.2", pref("key_default_server"));
		assertEquals("江苏省南京市玄武区中山路1号", text(centre(a), R.id.set_server_address));
		a.findViewById(R.id.btnOneKeyTest).performClick();
		// The one-key page shows the same full address line after its label.
		assertEquals("地址：江苏省南京市玄武区中山路1号", text(centre(a), R.id.public_main_text_location));
	}

	@Test
	public void nearestServerAndDistance() throws Exception {
		NetTestApp app = NetTestApp.getApp();
		app.baiduLocation.setLatitude(0);
		app.baiduLocation.setLongitude(100);
		FtpServerInfo east = new FtpServerInfo();
		east.longitude = 101;
		// One degree of longitude at the equator on a sphere of radius 6366000 m: 6366000 × π /
		// 180 ≈ 111108 m, matched within half a metre.
		assertEquals(6366000 * Math.PI / 180, FtpUtil.getDistanceFromHereToFtpServer(east), 0.5);

		app.arrayList_FtpServerInfo = new ArrayList<FtpServerInfo>();
		// An empty list yields no server and leaves the preference without a value.
		assertNull(FtpUtil.setNearestFtpServerDefault());
		assertEquals("null", pref("key_default_server"));

		// The third entry copies BJ's coordinates under another name and address, so at 39.0,
		// 116.4 it ties with BJ, and the first in the list wins.
		servers(BJ, NJ, BJ.replace("北京", "北京二").replace("127.0.0.1", "127.0.0.3"));
		app.baiduLocation.setLatitude(39.0);
		app.baiduLocation.setLongitude(116.4);
		assertEquals("北京服务器", FtpUtil.setNearestFtpServerDefault().title);
		assertEquals("北京服务器:127.0.0.1", pref("key_default_server"));
	}
}
