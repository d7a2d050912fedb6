/*
 * JUnit rule that keeps tests apart from static state. The arrays are filled from the statics when
 * the rule object is built, before the test runs. after() writes them back and clears the app's
 * cached results, DB handles and activity list.
 */
package com.cmcc.speedtest;

import com.cmcc.speedtest.component.NetInfoBean;
import com.cmcc.speedtest.db.NetTestDBHelper;
import com.cmcc.speedtest.db.TestPlanDB;
import com.cmcc.speedtest.db.TestResultDBHelper;
import com.cmcc.speedtest.task.PublicTestManager;
import com.cmcc.speedtest.ui.view.TestSetLayout;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A test rule for the static state that outlives a test in the JVM: after the test it puts back the
 * AppState addresses, TestSetLayout's parameters and NetTestApp.dataType as they were, and empties
 * what the app keeps from its runs (NetTestApp's cell bean and signal values, the one-key result,
 * AppState.testData, the DB helpers and their context, ActivityManager's activities).
 */
public class Statics extends ExternalResource {
	private final String[] appState = { AppState.app_server_url, AppState.server_name, AppState.server_addr,
			AppState.latency_url, AppState.download_url, AppState.upload_url };
	/**
	 * NetTestApp.dataType sits among TestSetLayout's settings; after() restores them by index, so
	 * this order must match there.
	 */
	private final int[] set = { TestSetLayout.testSize, TestSetLayout.testTime, TestSetLayout.threadNumber, NetTestApp.dataType };
	private final boolean[] sub = { TestSetLayout.isSub20, TestSetLayout.isSubLow };

	@Override
	protected void after() {
		AppState.app_server_url = appState[0];
		AppState.server_name = appState[1];
		AppState.server_addr = appState[2];
		AppState.latency_url = appState[3];
		AppState.download_url = appState[4];
		AppState.upload_url = appState[5];
		AppState.testData = null;
		PublicTestManager.current_test_result_bean = null;
		TestSetLayout.testSize = set[0];
		TestSetLayout.testTime = set[1];
		TestSetLayout.threadNumber = set[2];
		NetTestApp.dataType = set[3];
		TestSetLayout.isSub20 = sub[0];
		TestSetLayout.isSubLow = sub[1];
		NetTestApp.netInfoBean = new NetInfoBean();
		NetTestApp.setNetStrong(0);
		NetTestApp.setLteNetStrong(0);
		NetTestApp.setAvgStrong(0);
		NetTestApp.setLteAvgStrong(0);
		// Dropping the cached database handles makes the next test open them again.
		ReflectionHelpers.setStaticField(TestResultDBHelper.class, "db", null);
		ReflectionHelpers.setStaticField(TestPlanDB.class, "db", null);
		// Every static field typed NetTestDBHelper is cleared, whatever its name, so the next test
		// gets a fresh helper.
		for (Field f : NetTestDBHelper.class.getDeclaredFields())
			if (f.getType() == NetTestDBHelper.class)
				ReflectionHelpers.setStaticField(f, null);
		((List<?>) ReflectionHelpers.getStaticField(ActivityManager.class, "activityArray")).clear();
	}
}
