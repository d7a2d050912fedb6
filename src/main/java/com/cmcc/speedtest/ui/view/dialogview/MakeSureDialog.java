/*
 * Builds confirmation dialogs through Builder. The builder keeps the title, the message, an
 * optional content view and two button texts with their listeners, and create() fills the
 * makesuredialog layout from them. A null message hides the message view, a null button text hides
 * that button, and a button without a listener only dismisses the dialog.
 */
package com.cmcc.speedtest.ui.view.dialogview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.speedtest.R;

/**
 * 确认对话框:标题、提示信息、可选的内容视图和两个按钮
 */
public class MakeSureDialog extends Dialog {

	public MakeSureDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Keeps the texts and listeners, so create() can be called again for each show.
	 */
	public static class Builder {
		private Context context;
		private View contentView;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		/**
		 * contentView may be null; nothing is added to the content area then.
		 */
		public Builder(Context context, View contentView) {
			this.context = context;
			this.contentView = contentView;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public MakeSureDialog create() {
			final MakeSureDialog dialog = new MakeSureDialog(context, R.style.CustomDialog);
			dialog.setContentView(R.layout.makesuredialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			TextView messageView = (TextView) dialog.findViewById(R.id.message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			if (contentView != null) {
				((LinearLayout) dialog.findViewById(R.id.content)).addView(contentView);
			}
			// The which value handed to a listener is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one
			// listener can serve both buttons.
			setButton(dialog, R.id.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void setButton(final MakeSureDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener must dismiss the dialog itself if the dialog should close; only
					// the case without a listener dismisses it here.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
