/*
 * Walks the app's start-up in Robolectric and prints the visible text of each screen: the launcher
 * activity, the number form when it has a field, each bottom tab of the main screen, and what a
 * second launch opens. start builds and prints an activity; print and collect flatten its view
 * tree into one line.
 */
package com.cmcc.speedtest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as its launcher intent would and prints what each screen shows
 * (README: "Start"). Not part of the test run: its name does not end in Test.
 * -Dnumber= is typed into the first-run form, -Dapp.server= points the app at an app server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		if (System.getProperty("app.server") != null) {
			AppState.app_server_url = System.getProperty("app.server");
		}
		NetTestApp app = (NetTestApp) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity first = start(launch);
		EditText number = first.findViewById(R.id.input_tel_numb);
		if (number != null) {
			number.setText(System.getProperty("number", "13800138000"));
			first.findViewById(R.id.commit).performClick();
			// A toast here is printed, so a rejected number shows its validation message.
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		Intent next = shadowOf(first).getNextStartedActivity();
		// No started activity means the form did not move on, so there is no main screen to print.
		if (next == null) {
			return;
		}
		Activity main = start(next);
		for (int tab : new int[] { R.id.btnTestHistory, R.id.btnTaskTest, R.id.btnResultStatistics, R.id.btnOneKeyTest }) {
			main.findViewById(tab).performClick();
			// Idling lets work posted by the tab click update the page before it is printed.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			print("tab " + ((TextView) main.findViewById(tab)).getText(), main);
		}
		System.out.println("== second start ==");
		// The same launcher intent again shows whether the saved number makes the form forward at
		// once.
		Activity again = start(launch);
		Intent after = shadowOf(again).getNextStartedActivity();
		System.out.println(after == null ? "stays on the form" : "opens " + after.getComponent().getShortClassName());
	}

	private static Activity start(Intent intent) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// setup takes the activity through create, start and resume, so its views exist before
		// printing.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		print(cls.getSimpleName(), activity);
		return activity;
	}

	private static void print(String title, Activity activity) {
		System.out.println("== " + title + " ==");
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// EditText contents are bracketed to tell typed input from labels, and every text is
			// followed by " | ".
			out.append(view instanceof EditText ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
