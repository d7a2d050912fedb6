/*
 * Screen for changing the stored phone number. It always shows the input form, pre-filled with the
 * number saved under key_phone_number (empty if none). On commit it applies the same length,
 * prefix and FORMAT checks as FirstStartInput, stores the number and clears the first-launch flag,
 * updates the app-wide MSISDN, broadcasts the change within this package and opens
 * ViewManageActivity. The goToMain flag then makes onPause finish this screen.
 */
package com.cmcc.speedtest.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

public class FixNumberInput extends Activity {
	public static final String FORMAT = "1\\d{10}";
	private Button commit;
	private Button cancel;
	EditText editText;
	/**
	 * A number must start with one of these and also match FORMAT.
	 */
	String[] heads = { "13", "14", "15", "18", "17" };
	boolean goToMain = false;

	/**
	 * Shares the preference file and keys with FirstStartInput.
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

			// Reuses the first-launch layout, so the view ids are the same as in FirstStartInput.
			setContentView(R.layout.first_start_input_telnumb_layout);
			commit = (Button) findViewById(R.id.commit);
			cancel = (Button) findViewById(R.id.cancel);
			editText = (EditText) findViewById(R.id.input_tel_numb);
			// 设置输入框初始值
			editText.setText(appPreferences.getStringPreferences("key_phone_number", ""));

			commit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String numbler = editText.getText().toString();
					if (numbler == null) {
						Toast.makeText(FixNumberInput.this, "请输入手机号!",
								Toast.LENGTH_SHORT).show();
					} else {
						if (numbler.length() == 0) {
							Toast.makeText(FixNumberInput.this, "请输入手机号!",
									Toast.LENGTH_SHORT).show();
						} else {
							// 11 digits (FORMAT) with an accepted prefix pass.
							if (numbler.length() >= 11) {
								// 判断手机号是否正确
								boolean isCorrect = false;
								// Stops at the first matching prefix; isCorrect stays false if
								// none match.
								for (int i = 0; i < heads.length; i++) {
									isCorrect = numbler.startsWith(heads[i]);
									if (isCorrect) {
										break;
									}
								}

								// A 12-digit entry passes the length check but fails FORMAT and
								// gets the format error message.
								if (isCorrect && numbler.matches(FORMAT)) {

									SharedPreferences.Editor editor = appPreferences.getEditor();
									// Also cleared here, so the first-launch form is skipped after
									// a number is set on this screen.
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
									intent.setPackage(getPackageName());
									// Same action and extra key as the first-launch broadcast, so
									// one receiver handles both screens.
									sendBroadcast(intent);
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(editText
											.getWindowToken(), 0);
									goToMain();
								} else {
									Toast.makeText(FixNumberInput.this,
											"手机号格式不正确!", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(FixNumberInput.this,
										"输入手机号长度不足11位!", Toast.LENGTH_SHORT)
										.show();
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

		} catch (Exception e) {
			Log.d("first", "exception = " + e.getMessage());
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
		// Finishes only after a successful commit; cancel finishes directly.
		if (goToMain) {
			finish();
		}
	}

}
