/*
 * Runs HttpFileDownload against the StandInServer's speed port, under the HostShadows.RealSleep
 * shadow. It reads the result left in AppState.testData: the shake count and average speed, and
 * the server address taken from a URL.
 */
package com.cmcc.speedtest.task;

import android.os.Handler;
import android.os.Looper;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.HostShadows;
import com.cmcc.speedtest.StandIn;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpDownload;
import com.cmcc.speedtest.ui.view.TestSetLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The download figure and its shake count, on a link that delivers at an even pace. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.RealSleep.class)
public class HttpFileDownloadTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void evenDownloadHasNoShakeAndItsFigureIsKbitPerSecondPlusTenPercent() throws Exception {
		// Throttling the server keeps the byte stream steady, so no sample strays far from the
		// average.
		standIn.server.limitRate(2 * 1024 * 1024, 0);
		TestSetLayout.testTime = 1;
		HttpFileDownload download = new HttpFileDownload(new NetTestLogBean(19), -1, true, 19,
				"http://127.0.0.1:" + standIn.server.speedPort() + "/speedtest/random4000x4000.jpg", 2, 1024, 1000,
				RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		assertTrue(download.start());
		TestResultItem_HttpDownload item = (TestResultItem_HttpDownload) AppState.testData;
		// an even pace: no sample is off the average by half (the slip compared bytes/ms with kbit/s)
		assertEquals(0, item.getShakeNumber());
		// ten 100 ms periods: the bytes counted, in kbit over 1 s, raised by 10 %
		assertTrue(item.getDownDataSize() > 0);
		// Worked case: 1 MiB counted is 1048576 × 8 / 1024 = 8192 kbit, and adding 10 % gives
		// 9011.2. The tolerance is one part in ten thousand of the figure.
		assertEquals(item.getDownDataSize() * 8f / 1024 * 1.1f, item.getAvgSpeed(), item.getAvgSpeed() * 1e-4f);
	}

	@Test
	public void urlWithoutPortNamesItsHostAsTheServer() {
		TestSetLayout.testTime = 1;
		// start's result is not checked; only the address recorded in testData is, and it must be
		// the bare host when the URL names no port.
		new HttpFileDownload(new NetTestLogBean(19), -1, false, 19, "http://127.0.0.1/speedtest/random4000x4000.jpg",
				1, 1024, 1000, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper())).start();
		assertEquals("127.0.0.1", ((TestResultItem_HttpDownload) AppState.testData).getServerAddress());
	}
}
