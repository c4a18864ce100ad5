package com.valnetec.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Dialog that follows a login through its steps: steps below 4 show a progress bar with a
 * loading text, step 4 asks the user with a message and a button.
 */
public class StepDialog {

	private final Context context;
	private Dialog dialog;

	public StepDialog(Context context) {
		this.context = context;
	}

	private View view(String id) {
		return dialog.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
	}

	private void setText(String id, String text) {
		TextView v = (TextView) view(id);
		v.setText(text);
		v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public Dialog create(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(context.getResources().getIdentifier("cc_dialog_step", "layout",
				context.getPackageName()));
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Empty texts hide their views; extra, when given, goes on a line below the message.
	 */
	public void setStep(int step, String buttonText, String message, String loadingText, String extra) {
		view("pb_step").setVisibility(step < 4 ? View.VISIBLE : View.GONE);
		setText("tv_step_loading", loadingText);
		setText("tv_step_msg", TextUtils.isEmpty(extra) ? message : message + "\n" + extra);
		setText("bt_step", buttonText);
	}

	public void setClickListener(View.OnClickListener listener) {
		view("bt_step").setOnClickListener(listener);
	}

	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
