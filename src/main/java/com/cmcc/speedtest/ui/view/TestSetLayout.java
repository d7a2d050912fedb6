/*
 * Shows a popup where the user edits the test size, test time, thread count and two checkbox
 * options. The values are stored in public static fields that any code can read as the current
 * settings. The popup view is inflated and wired on the first showPopupView call and reused after
 * that. The checkboxes update their flags as soon as they are toggled. The number fields are
 * applied only when the OK button is pressed.
 */
package com.cmcc.speedtest.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cmcc.speedtest.R;

public class TestSetLayout {

	private Activity context;

	private LinearLayout viewParent;
	/**
	 * Defaults that are used until the OK button applies new values. The same numbers are restored
	 * when a field does not parse.
	 */
	public static int testSize = 10;
	public static int testTime = 10;
	public static int threadNumber = 2;
	public static boolean isSub20 = true;
	public static boolean isSubLow = true;
	public static boolean useAverageSpeed = true;

	private EditText testSizeInput;
	private EditText testTimeInput;
	private EditText threadNumberInput;
	private CheckBox sub20;
	private CheckBox subLow;
	private Button setOk;

	private PopupWindow popupWindow;

	public TestSetLayout(Activity context) {
		this.context = context;
	}

	public void showPopupView(int width, int height) {
		// The popup is built once, so its size comes from the width and height passed on the first
		// call.
		if (viewParent == null) {
			viewParent =  (LinearLayout) View.inflate(context, R.layout.test_set_layout, null);
			testSizeInput = (EditText) viewParent.findViewById(R.id.testSize);
			testTimeInput = (EditText) viewParent.findViewById(R.id.testTime);
			threadNumberInput = (EditText) viewParent.findViewById(R.id.threadNumber);

			CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (buttonView.getId()==R.id.sub20) {
						isSub20 = isChecked;
					}else if (buttonView.getId()==R.id.subLow){
						isSubLow = isChecked;
					}
				}
			};
			sub20 = (CheckBox) viewParent.findViewById(R.id.sub20);
			sub20.setOnCheckedChangeListener(onCheckedChangeListener);
			subLow = (CheckBox) viewParent.findViewById(R.id.subLow);
			subLow.setOnCheckedChangeListener(onCheckedChangeListener);

			setOk = (Button) viewParent.findViewById(R.id.setOk);
			setOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A field that is empty or not a number throws and falls back to its
						// default. For example, an empty size field gives 10. Any integer that
						// parses, including zero or a negative, is accepted as it is.
						testSize = Integer.parseInt(testSizeInput.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
						testSize = 10;
					}
					try {
						testTime = Integer.parseInt(testTimeInput.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
						testTime = 10;
					}
					try {
						threadNumber = Integer.parseInt(threadNumberInput.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
						threadNumber = 2;
					}
					popupWindow.dismiss();
				}
			});
			
			popupWindow = new PopupWindow(viewParent, width, height, true);

			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_ranking_ok_p));
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
		}

		// Skips showing if the popup is already visible or the activity is finishing, because a
		// popup needs a live window to attach to.
		if (!popupWindow.isShowing() && !context.isFinishing()) {
			// The popup is centred with offsets of half the free space. When the passed size
			// equals the popup's size, as on the first call, both offsets are 0.
			popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (width - popupWindow.getWidth()) / 2, (height - popupWindow.getHeight()) / 2);

		}

	}
}
