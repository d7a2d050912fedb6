/*
 * Screen shown on launch to collect the user's phone number once. If the preference flag
 * input_tel_numb_create is already false it opens ViewManageActivity straight away; otherwise it
 * pre-fills the field from the SIM line number and validates the input on commit. A valid number
 * is saved to preferences, copied into the app-wide MSISDN, broadcast to receivers in this
 * package, and then the main screen is opened. The goToMain flag makes onPause finish this
 * activity, so going back does not return here.
 */
package com.cmcc.speedtest.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cmcc.speedtest.AppPreferences;
import com.cmcc.speedtest.NetTestApp;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.SystemStatusBarManager;
import com.cmcc.speedtest.util.PhoneInfosUtils;

public class FirstStartInput extends Activity {
	/**
	 * matches() must cover the whole string, so this accepts exactly 11 characters: a 1 then ten
	 * digits, e.g. "13812345678".
	 */
	public static final String FORMAT = "1\\d{10}";
	private Button commit;
	private Button cancel;
	EditText editText;
	/**
	 * Checked in addition to FORMAT: "16812345678" fits FORMAT but fails here because no prefix
	 * matches.
	 */
	String[] heads = { "13", "14", "15", "18", "17" };
	boolean goToMain = false;

	/**
	 * Same preference file and keys as FixNumberInput, so a number saved by either screen is seen
	 * by the other.
	 */
	AppPreferences appPreferences = AppPreferences.getPreferences(this,
			"NetWorkTest");
	String APP_CREATE1 = "input_tel_numb_create";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置状态栏
		SystemStatusBarManager.setTranslucentStatus(this, true, 0);
		// 状态栏设置完毕
		try {

			// Defaults to true, so a fresh install shows the input form.
			if (appPreferences.getBooleanPreferences(APP_CREATE1, true)) {

				setContentView(R.layout.first_start_input_telnumb_layout);
				commit = (Button) findViewById(R.id.commit);
				cancel = (Button) findViewById(R.id.cancel);
				editText = (EditText) findViewById(R.id.input_tel_numb);

				String lineNumber = PhoneInfosUtils.getLine1Number();
				// Skips an empty line number and the literal text "null".
				if ((lineNumber != null && !"".equals(lineNumber))
						&& !"null".equalsIgnoreCase(lineNumber)) {
					lineNumber = lineNumber.trim();
					// "+8613812345678" becomes "13812345678"; the next check then sees no "86"
					// prefix and leaves it alone.
					if (lineNumber.startsWith("+86")) {
						lineNumber = lineNumber.replace("+86", "");
					}
					// Covers numbers with the country code but no plus: "8613812345678" loses its
					// first two characters and becomes "13812345678".
					if (lineNumber.startsWith("86")) {
						lineNumber = lineNumber.substring(2);
					}
					editText.setText(lineNumber);
				}

				commit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String numbler = editText.getText().toString();
						if (numbler == null) {
							Toast.makeText(FirstStartInput.this, "请输入手机号!",
									Toast.LENGTH_SHORT).show();
						} else {
							if (numbler.length() == 0) {
								Toast.makeText(FirstStartInput.this, "请输入手机号!",
										Toast.LENGTH_SHORT).show();
							} else {
								// Only 11 digits (FORMAT) that start with an accepted prefix
								// are saved.
								if (numbler.length() >= 11) {
									// 判断手机号是否正确
									boolean isCorrect = false;
									for (int i = 0; i < heads.length; i++) {
										isCorrect = numbler
												.startsWith(heads[i]);
										if (isCorrect) {
											break;
										}
									}

									if (isCorrect && numbler.matches(FORMAT)) {

										SharedPreferences.Editor editor = appPreferences
												.getEditor();
										// Clearing the flag is what makes later launches skip this
										// form.
										editor.putBoolean(APP_CREATE1, false);
										editor.putString("key_phone_number",
												numbler);
										editor.commit();
										NetTestApp.getApp().phoneInfos.MSISDN = numbler;
										Intent intent = new Intent(
												"smarttest_public_action_msisdn_change");
										intent.putExtra(
												"smarttest_public_action_msisdn_change",
												numbler);
										// The action and the extra key are the same string.
										// Receivers read the new number from this broadcast, which
										// only this app's receivers get.
										intent.setPackage(getPackageName());
										sendBroadcast(intent);
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(editText
												.getWindowToken(), 0);
										// Called last so the number is stored and broadcast before
										// the main screen starts.
										goToMain();
									} else {
										Toast.makeText(FirstStartInput.this,
												"手机号格式不正确!", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(FirstStartInput.this,
											"输入手机号长度不足11位!",
											Toast.LENGTH_SHORT).show();
								}

							}
						}

					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

			} else {
				// Number already entered earlier, so the form is never shown.
				goToMain();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 去往首页
	 */
	private void goToMain() {
		goToMain = true;
		Intent intent = new Intent(this, ViewManageActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set only by goToMain, so pausing for other reasons (e.g. the keyboard or another app)
		// keeps this screen alive.
		if (goToMain) {
			finish();
		}
	}

}
