package com.cmcc.speedtest.task;

import android.os.Handler;
import android.os.Looper;

import com.cmcc.speedtest.AppState;
import com.cmcc.speedtest.HostShadows;
import com.cmcc.speedtest.component.NetTestLogBean;
import com.cmcc.speedtest.component.uidata.TestResultItem_HttpDownload;
import com.cmcc.speedtest.ui.view.TestSetLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The download figure and its shake count, on a link that delivers at an even pace. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.RealSleep.class)
public class HttpFileDownloadTest {
	private ServerSocket even;

	@After
	public void tearDown() throws IOException {
		even.close();
		TestSetLayout.testTime = 10;
		AppState.testData = null;
	}

	/** Serves every GET an endless body, 16 KiB every 10 ms. */
	private String startEvenServer() throws IOException {
		even = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!even.isClosed()) {
				try {
					Socket s = even.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return "http://127.0.0.1:" + even.getLocalPort() + "/speedtest/random4000x4000.jpg";
	}

	private static void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			for (int last = 0, b; (b = in.read()) >= 0 && !(b == '\n' && last == '\n'); )
				last = b == '\r' ? last : b;
			OutputStream out = socket.getOutputStream();
			out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000000000\r\n\r\n".getBytes("ISO-8859-1"));
			byte[] chunk = new byte[16 * 1024];
			while (true) {
				out.write(chunk);
				out.flush();
				Thread.sleep(10);
			}
		} catch (IOException | InterruptedException e) {
			// the client hung up
		}
	}

	@Test
	public void evenDownloadHasNoShakeAndItsFigureIsKbitPerSecondPlusTenPercent() throws Exception {
		String url = startEvenServer();
		TestSetLayout.testTime = 1;
		HttpFileDownload download = new HttpFileDownload(new NetTestLogBean(19), -1, true, 19, url, 2, 1024,
				1000, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		assertTrue(download.start());
		TestResultItem_HttpDownload item = (TestResultItem_HttpDownload) AppState.testData;
		// an even pace: no sample is off the average by half (the slip compared bytes/ms with kbit/s)
		assertEquals(0, item.getShakeNumber());
		// ten 100 ms periods: the bytes counted, in kbit over 1 s, raised by 10 %
		assertEquals(item.getDownDataSize() * 8f / 1024 * 1.1f, item.getAvgSpeed(), item.getAvgSpeed() * 1e-4f);
		assertTrue(item.getDownDataSize() > 0);
	}
}
