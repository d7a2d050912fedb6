/*
 * Checks the first-run flow. The number form rejects bad input with toasts, announces an accepted
 * number and opens the main screen, and later launches skip the form. A missing phone-state
 * permission must not block it.
 */
package com.cmcc.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.speedtest.ui.activity.FirstStartInput;
import com.cmcc.speedtest.ui.activity.ViewManageActivity;
import com.cmcc.speedtest.util.PhoneInfosUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public Statics statics = new Statics();

	@Test
	public void firstStartAsksNumberThenOpensMain() {
		ActivityController<FirstStartInput> c = Robolectric.buildActivity(FirstStartInput.class).setup();
		FirstStartInput form = c.get();
		EditText number = form.findViewById(R.id.input_tel_numb);
		assertNotNull(number);
		// An empty entry, ten digits and an eleven-digit number starting 12 each get their own
		// toast before 13800138000 is accepted.
		number.setText("");
		form.findViewById(R.id.commit).performClick();
		assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
		number.setText("1380013800");
		form.findViewById(R.id.commit).performClick();
		assertEquals("输入手机号长度不足11位!", ShadowToast.getTextOfLatestToast());
		number.setText("12800138000");
		form.findViewById(R.id.commit).performClick();
		assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
		number.setText("13800138000");
		form.findViewById(R.id.commit).performClick();
		// The broadcast for an accepted number must name the app's own package; Poll.broadcast
		// waits for it rather than assuming it is already sent.
		assertEquals(form.getPackageName(), Poll.broadcast("smarttest_public_action_msisdn_change").getPackage());
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ViewManageActivity.class.getName(), next.getComponent().getClassName());

		// The main screen is built from the very intent the form started, so whatever that intent
		// carries reaches it.
		ViewManageActivity main = Robolectric.buildActivity(ViewManageActivity.class, next).setup().get();
		assertNotNull(main.findViewById(R.id.public_main_bto_start));
		main.findViewById(R.id.btnTaskTest).performClick();
		// The settings tab must show the number just saved at the end of its phone row.
		assertTrue(((TextView) main.findViewById(R.id.set_main_phone_number)).getText().toString().endsWith("13800138000"));

		// Later in the same test, a new form finds the number stored, shows no input field, and
		// forwards straight to ViewManageActivity.
		FirstStartInput again = Robolectric.buildActivity(FirstStartInput.class).setup().get();
		assertFalse(again.findViewById(R.id.input_tel_numb) != null);
		assertTrue(shadowOf(again).getNextStartedActivity().getComponent().getClassName().endsWith("ViewManageActivity"));
	}

	@Test
	public void withoutPhoneStatePermissionTheFormStillTakesTheNumber() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// The permission is removed from the package's requested list and denied in the
		// TelephonyManager shadow, so both checks see it as not granted.
		info.requestedPermissions = Arrays.stream(info.requestedPermissions).filter(p -> !p.equals(Manifest.permission.READ_PHONE_STATE)).toArray(String[]::new);
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// a first start: the shared instance is built again
		ReflectionHelpers.setStaticField(PhoneInfosUtils.class, "phoneInfos", null);
		ReflectionHelpers.setStaticField(PhoneInfosUtils.class, "tm", null);
		// Built without the permission, the phone info has no IMSI; the form below must still
		// accept the number and open the main screen.
		assertNull(PhoneInfosUtils.getPhoneInfosUtils(app).IMSI);

		FirstStartInput form = Robolectric.buildActivity(FirstStartInput.class).setup().get();
		((EditText) form.findViewById(R.id.input_tel_numb)).setText("13800138000");
		form.findViewById(R.id.commit).performClick();
		assertEquals(ViewManageActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}
}
