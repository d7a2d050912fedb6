/*
 * Pins the one-key scoring. result puts a bean in PublicTestManager.current_test_result_bean, and
 * each test reads the levels, level text and speed text that the static methods derive from it.
 */
package com.cmcc.speedtest.task;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.cmcc.speedtest.Statics;
import com.cmcc.speedtest.component.uidata.TestPublicResultBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules behind the one-key result: level thresholds, the level text and the speed text. */
@RunWith(RobolectricTestRunner.class)
public class PublicTestManagerTest {
	@Rule
	public Statics statics = new Statics();

	private static void result(float ping, float down, float up) {
		TestPublicResultBean bean = new TestPublicResultBean();
		bean.setAvgDuration(ping); // 0 is stored as a failed latency
		bean.setAvgDownSpeed(down);
		bean.setAvgUpSpeed(up);
		PublicTestManager.current_test_result_bean = bean;
	}

	@Test
	public void latencyAndSpeedLevels() {
		// Latency below 500 gives 3, below 1000 gives 2 and below 2000 gives 1. From 2000 up it
		// gives 0, and 0, a failed latency, also gives 0.
		float[][] pings = { { 1, 3 }, { 499, 3 }, { 500, 2 }, { 999, 2 }, { 1000, 1 }, { 1999, 1 }, { 2000, 0 }, { 0, 0 } };
		for (float[] p : pings) {
			result(p[0], 0, 0);
			assertEquals("latency " + p[0], (int) p[1], PublicTestManager.getPingLevel());
		}
		// For both directions, 0 gives 0, below 100 gives 1, below 400 gives 2, and 400 and up
		// gives 3.
		float[][] speeds = { { 0, 0 }, { 1, 1 }, { 99, 1 }, { 100, 2 }, { 399, 2 }, { 400, 3 } };
		for (float[] s : speeds) {
			result(0, s[0], s[0]);
			assertEquals("download " + s[0], (int) s[1], PublicTestManager.getDownLevel());
			assertEquals("upload " + s[0], (int) s[1], PublicTestManager.getUpLevel());
		}
	}

	@Test
	public void levelTextFollowsTheSumOfTheThreeLevels() {
		// latency, download, upload -> the level (sum * 5 / 9) and the word the text highlights
		Object[][] cases = { { 0f, 0f, 0f, 0, "无法上网" }, { 1500f, 0f, 0f, 0, "无法上网" }, { 1500f, 50f, 0f, 1, "很差" },
				{ 800f, 50f, 50f, 2, "性能较差" }, { 35f, 200f, 50f, 3, "性能一般" }, { 35f, 500f, 200f, 4, "性能较好" },
				{ 35f, 500f, 500f, 5, "性能强劲" } };
		for (Object[] c : cases) {
			result((Float) c[0], (Float) c[1], (Float) c[2]);
			assertEquals((int) (Integer) c[3], PublicTestManager.getBeanLevel());
			SpannableString text = PublicTestManager.getBeanLevelStr();
			assertEquals(PublicTestManager.speedJudge[(Integer) c[3]], text.toString());
			// The first colour span must cover exactly the word for the level inside the
			// speedJudge sentence.
			ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
			assertEquals(c[4], text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());
		}
	}

	@Test
	public void speedTextIsKbpsBelow1024ElseMbps() {
		assertEquals("0 Kbps", PublicTestManager.getSpeedStr(0));
		// Below 1024 the value is truncated, so 1023.9 shows 1023; from 1024 it is divided by 1024
		// and shown with two decimals, 1536 giving 1.50.
		assertEquals("1023 Kbps", PublicTestManager.getSpeedStr(1023.9f));
		assertEquals("1.00 Mbps", PublicTestManager.getSpeedStr(1024));
		assertEquals("1.50 Mbps", PublicTestManager.getSpeedStr(1536));
	}
}
