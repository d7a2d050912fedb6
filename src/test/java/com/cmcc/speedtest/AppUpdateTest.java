/*
 * Robolectric tests of the update check and package download started from the Settings page
 * against the StandIn rule's server, plus the restart of services after an install. openSettings
 * builds the main screen and opens Settings, the tests click its update button, and Poll waits for
 * the offer dialog, a toast or the install intent. Stopping the rule's server midway drives the
 * failure paths. dialogs() reads Robolectric's record of shown dialogs to check which progress
 * dialogs appeared and in what order.
 */
package com.cmcc.speedtest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.cmcc.speedtest.service.NetTestService;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.ui.view.dialogview.DownLoadProgressDialog;
import com.cmcc.speedtest.ui.view.dialogview.LoadProgressDialog;
import com.cmcc.speedtest.util.MyCommonUtil;
import com.cmcc.speedtest.util.NetTestUtil;
import com.cmcc.speedtest.util.SetUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: update check and package download from Settings, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void settingsUpdateDownloadsThePackageAndOpensIt() throws Exception {
		ViewManageActivity main = openSettings();
		main.findViewById(R.id.set_bto_update).performClick();
		Poll.until("the update offer", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer's text must name the server's version 2.1; its neutral button starts the
		// download.
		assertTrue(((TextView) offer.findViewById(R.id.showVersionInfo)).getText().toString().contains("最新版本2.1"));
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Poll.until("the install", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
		// The install is an ACTION_VIEW intent on CmccTest.apk in the files folder, and that
		// file's bytes must equal the served file's.
		Intent install = shadowOf(main).getNextStartedActivity();
		File apk = new File(main.getFilesDir(), "CmccTest.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/CmccTest.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// Only the check's load dialog and then the download dialog were shown, in that order.
		assertEquals("[LoadProgressDialog, DownLoadProgressDialog]", dialogs());
	}

	@Test
	public void sameVersionOffersNothingAndOnlySettingsToastsAFailure() {
		NetTestApp app = NetTestApp.getApp();
		// Gives the installed package the offered version, code 2 and name 2.1, so the check finds
		// nothing newer and Settings shows a toast and no offer dialog.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionCode = 2;
		info.versionName = "2.1";
		assertFalse(SetUtil.checkShouldUpdateNewVersion(app));
		ViewManageActivity main = openSettings();
		main.findViewById(R.id.set_bto_update).performClick();
		Poll.until("a toast", 20000, () -> ShadowToast.shownToastCount() == 1);
		assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		standIn.server.stop();
		// the silent check, 2 s after the main screen showed, then Settings' check after it
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		main.findViewById(R.id.set_bto_update).performClick();
		// Two toasts in total means the silent check added none; the second, from Settings, is the
		// failure text.
		Poll.until("a second toast", 20000, () -> ShadowToast.shownToastCount() == 2);
		assertEquals("更新失败，请检查网络!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadClosesItsDialogAndSaysSo() {
		ViewManageActivity main = openSettings();
		main.findViewById(R.id.set_bto_update).performClick();
		Poll.until("the update offer", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server stops after the offer showed but before its button is pressed, so the
		// download itself fails: its dialog appears, closes, and a failure toast follows.
		standIn.server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Poll.until("the download", 10000, () -> ShadowDialog.getLatestDialog() instanceof DownLoadProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		Poll.until("the failure", 10000, () -> !progress.isShowing());
		assertEquals("更新失败，请检查网络!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void servicesStoppedForTheInstallAreStartedAgainOnce() {
		NetTestApp app = NetTestApp.getApp();
		// Clears what app start queued, so the two reads below see only this call: one start of
		// NetTestService and nothing after it.
		shadowOf(app).clearStartedServices();
		NetTestUtil.startOtherService(app, new ArrayList<String>(Arrays.asList(NetTestService.class.getName())), MyCommonUtil.getAllService(app));
		assertEquals(NetTestService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	private static ViewManageActivity openSettings() {
		// Settings opens from btnTaskTest on the main screen; the tests then find set_bto_update
		// in the same activity.
		ViewManageActivity main = Robolectric.buildActivity(ViewManageActivity.class).setup().get();
		main.findViewById(R.id.btnTaskTest).performClick();
		return main;
	}

	private static String dialogs() {
		// Keeps shown dialogs that are LoadProgressDialog or a subclass, in show order, joined
		// with a comma and a space and bracketed like a List's toString.
		StringBuilder names = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof LoadProgressDialog)
				names.append(names.length() == 0 ? "" : ", ").append(dialog.getClass().getSimpleName());
		}
		return "[" + names + "]";
	}
}
