/*
 * Drives the app's history screen through Robolectric. setUp saves four results A to D straight
 * into the database, opens the history tab and waits until its list holds all four rows. Records
 * are told apart only by their start time: save cuts it from TIMES, and order() maps a shown time
 * back to a letter, so every expected order is a string of letters. The tests check sorting, the
 * detail page's text, sharing, deleting, the CSV share and the map page. The map test changes
 * static state on MapSDKActivity and restores it in a finally block, so other tests still see the
 * default map centre.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.map.MapView;
import com.cmcc.speedtest.Poll;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.Statics;
import com.cmcc.speedtest.component.uidata.TestPublicResultBean;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.ui.activity.MapSDKActivity;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The history tab on the running main screen, over four saved one-key results A-D. */
@RunWith(RobolectricTestRunner.class)
public class TestHistoryLayoutTest {
	@Rule
	public Statics statics = new Statics();
	/**
	 * Four 19-character times, one space apart, so the time of record k begins at k*20; for
	 * example, record 2 is characters 40 to 58.
	 */
	private static final String TIMES = "2024-05-01 10:00:00 2024-05-03 09:00:00 2024-05-02 12:00:00 2024-04-30 08:00:00";
	private ViewManageActivity main;
	private TestResultDBHelper db;
	private ListView list;

	/**
	 * The location is split on '#': latitude first, then longitude, a third number, then the
	 * address, as the detail page's text shows.
	 */
	private void save(String net, int record, float ping, float down, float up, String location) {
		TestPublicResultBean b = new TestPublicResultBean();
		b.setNetType(net);
		// Record 3 takes characters 60 to 78, which are the last characters of the 79-character
		// string; a record number of 4 or more throws StringIndexOutOfBoundsException.
		b.setStartTime(TIMES.substring(record * 20, record * 20 + 19));
		b.setAvgDuration(ping);
		b.setAvgDownSpeed(down);
		b.setAvgUpSpeed(up);
		b.setServer("北京服务器-127.0.0.1");
		b.setLocation(location);
		db.insertTestPublicResult(b);
	}

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// any record is saved.
		main = Robolectric.buildActivity(ViewManageActivity.class).setup().get();
		db = TestResultDBHelper.getInstance(main);
		save("WLAN", 0, 35, 1536, 512, "39.915#116.404#30.0#北京市东城区"); // A
		save("4G", 1, 0, 0, 0, "0.0#0.0#0.0#"); // B: latency failed, no position
		save("3G", 2, 120, 300, 600, "31.23#121.473#50.0#上海市黄浦区"); // C
		save("2G", 3, 800, 500, 20, "0.0#0.0#0.0#未知"); // D: an address, no coordinates
		// Records are saved before the tab is opened, so the list loads all four. The rows can
		// arrive after the click, so the count is polled rather than read once.
		main.findViewById(R.id.btnTestHistory).performClick();
		list = main.findViewById(R.id.public_history_list);
		Poll.until("the list", 5000, () -> list.getAdapter().getCount() == 4);
	}

	/** The rows as shown, each as its record's letter. */
	private String order() {
		StringBuilder letters = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated anew with a null convertView, so rows are read even if the
			// ListView has not laid them out.
			String time = ((TextView) adapter.getView(i, null, list).findViewById(R.id.public_history_list_time)).getText().toString();
			// Integer division turns the time's offset into a letter: offset 40 gives 40/20 = 2,
			// which is 'C'. A time missing from TIMES gives -1/20 = 0 in Java and reads as 'A'.
			letters.append((char) ('A' + TIMES.indexOf(time) / 20));
		}
		return letters.toString();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private void open(char record) {
		// The row is looked up in the current order, so open works after any sort or deletion.
		int row = order().indexOf(record);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	private static String sent(Intent chooser) {
		// The started activity is a chooser whose EXTRA_INTENT is the ACTION_SEND that carries the
		// shared text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private void confirm(String title, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(button).performClick();
	}

	@Test
	public void sortButtonsSortAndTheSameButtonAgainReverses() {
		assertEquals("  4条测试结果", text(R.id.public_history_text_desc));
		assertEquals("BCAD", order()); // newest first
		// Clicking time reverses the default order to oldest first, so the list opens already
		// sorted by time, newest first.
		click(R.id.public_history_rbto_time);
		assertEquals("DACB", order());
		click(R.id.public_history_rbto_net);
		assertEquals("ABCD", order()); // WLAN, 4G, 3G, 2G
		click(R.id.public_history_rbto_net);
		assertEquals("DCBA", order());
		click(R.id.public_history_rbto_ping);
		assertEquals("ACDB", order()); // lowest first, the failed one last
		// Speeds sort highest first: downloads of 1536, 500, 300 and 0 give A, D, C, B.
		click(R.id.public_history_rbto_down);
		assertEquals("ADCB", order());
		// Uploads of 600, 512, 20 and 0 give C, A, D, B.
		click(R.id.public_history_rbto_up);
		assertEquals("CADB", order());
		// Row 1 is now A. Its 1536 Kbps shows as 1536/1024 = 1.50 Mbps, while its 512 Kbps upload
		// stays in Kbps in the share text.
		TextView a = list.getAdapter().getView(1, null, list).findViewById(R.id.public_history_list_downSpeed);
		assertEquals("1.50 Mbps", a.getText().toString());
	}

	@Test
	public void detailPageSharesAndDeletesOneThenAll() {
		ViewFlipper pages = main.findViewById(R.id.public_history_viewflipper);
		open('A');
		// Child 1 of the flipper is the detail page; child 0, checked after the delete, is the
		// list.
		assertEquals(1, pages.getDisplayedChild());
		assertEquals("测试环境:WLAN", text(R.id.public_history_info_net));
		assertEquals("35 ms", text(R.id.public_history_info_ping));
		// The address is the location's fourth field, and longitude is shown before latitude, the
		// reverse of their saved order.
		assertEquals("测试地点：北京市东城区\n经度：116.404 纬度：39.915", text(R.id.public_history_info_location));
		click(R.id.public_history_info_bto_share);
		assertEquals("移动测速SmartTest测试结果：\n网络类型：WLAN\n测试时间：2024-05-01 10:00:00\nPING延时：35 ms\n下载速率：1.50 Mbps"
				+ "\n上传速率：512 Kbps\n服务器：北京服务器-127.0.0.1\n测试地点：北京市东城区", sent(shadowOf(main).getNextStartedActivity()));

		click(R.id.public_history_info_bto_delete);
		confirm("删除此记录？", R.id.negativeButton); // 确定
		Poll.until("one row gone", 5000, () -> list.getAdapter().getCount() == 3);
		assertEquals(0, pages.getDisplayedChild());
		assertEquals("BCD", order());
		// The database count shows that the delete reached storage, not only the adapter.
		assertEquals(3, db.getAllTestPublicResultBean().size());

		click(R.id.public_history_bto_manager);
		// The first attempt is cancelled, so the manager button has to open the same dialog again
		// for the confirmed second attempt.
		confirm("删除全部记录？", R.id.positiveButton); // 取消
		click(R.id.public_history_bto_manager);
		confirm("删除全部记录？", R.id.negativeButton);
		Poll.until("all rows gone", 5000, () -> list.getAdapter().getCount() == 0);
		assertEquals("  0条测试结果", text(R.id.public_history_text_desc));
		assertEquals(0, db.getAllTestPublicResultBean().size());
		// With no rows left, the CSV button gives a toast.
		click(R.id.public_history_bto_csv);
		assertEquals("没有测试结果！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void csvSharesEveryRowInTheOrderShown() {
		click(R.id.public_history_bto_csv);
		String server = "\"北京服务器-127.0.0.1\",";
		// Rows follow the default newest-first order, BCAD. B's zero ping prints as 失败, and its
		// empty address prints as the same text the map button toasts. D's address prints even
		// though its coordinates are zero. Every field is quoted and every line ends in CRLF.
		assertEquals("SmartTest 测试结果\r\n\r\n\"网络类型\",\"测试时间\",\"PING延时\",\"下载速率\",\"上传速率\",\"服务器\",\"测试地点\"\r\n"
				+ "\"4G\",\"2024-05-03 09:00:00\",\"失败\",\"0 Kbps\",\"0 Kbps\"," + server + "\"测试位置未记录！\"\r\n"
				+ "\"3G\",\"2024-05-02 12:00:00\",\"120 ms\",\"300 Kbps\",\"600 Kbps\"," + server + "\"上海市黄浦区\"\r\n"
				+ "\"WLAN\",\"2024-05-01 10:00:00\",\"35 ms\",\"1.50 Mbps\",\"512 Kbps\"," + server + "\"北京市东城区\"\r\n"
				+ "\"2G\",\"2024-04-30 08:00:00\",\"800 ms\",\"500 Kbps\",\"20 Kbps\"," + server + "\"未知\"\r\n",
				sent(shadowOf(main).getNextStartedActivity()));
	}

	/**
	 * The centre is compared in microdegrees, as GeoPoint holds it. The address is the text of the
	 * MapView's first child, a Button.
	 */
	private static void assertMap(MapSDKActivity map, int lat, int lon, String address) {
		MapView view = map.findViewById(R.id.bmapView);
		assertEquals(lat, view.getMapCenter().getLatitudeE6());
		assertEquals(lon, view.getMapCenter().getLongitudeE6());
		assertEquals(18f, view.getZoomLevel(), 0f);
		assertEquals(address, ((Button) view.getChildAt(0)).getText().toString());
	}

	@Test
	public void mapCentresOnTheRecordAndShowsItsAddress() {
		try {
			// nothing saved yet: the code's default centre
			assertMap(Robolectric.buildActivity(MapSDKActivity.class).setup().get(), 39916979, 116410049, "中国移动");
			open('C');
			click(R.id.public_history_info_bto_map);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(MapSDKActivity.class.getName(), next.getComponent().getClassName());
			// These values are 31.23 and 121.473 times one million, so the saved coordinates reach
			// the map with no conversion into another coordinate system.
			assertMap(Robolectric.buildActivity(MapSDKActivity.class, next).setup().get(), 31230000, 121473000, "上海市黄浦区");
			// D has an address but zero coordinates, so its map button toasts instead of starting
			// an activity. B has neither, so its map button is hidden.
			open('D');
			click(R.id.public_history_info_bto_map);
			assertEquals("测试位置未记录！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
			open('B');
			assertEquals(View.GONE, main.findViewById(R.id.public_history_info_bto_map).getVisibility());
		} finally {
			// MapSDKActivity keeps the last position and address in static state, which opening
			// C's map changed. Restoring it gives later tests the default centre that the first
			// assertion expects.
			MapSDKActivity.saveLatLon("39.916979519873", "116.41004950566");
			MapSDKActivity.ADDRESS = "中国移动";
		}
	}
}
