package com.valnetec.sdk.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Menu of the login page's question button. A tap on any of its views closes it and goes to the
 * listener.
 */
public class MenuDialog extends Dialog implements View.OnClickListener {

	private final View.OnClickListener listener;

	private MenuDialog(Activity activity, View.OnClickListener listener) {
		super(activity);
		this.listener = listener;
	}

	public static MenuDialog Build(Activity activity, View.OnClickListener listener, String[] idNames) {
		MenuDialog d = new MenuDialog(activity, listener);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(activity.getResources().getIdentifier("cc_dialog_menu", "layout",
				activity.getPackageName()));
		for (String name : idNames) {
			View v = d.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
			if (v != null) {
				v.setOnClickListener(d);
			}
		}
		return d;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		listener.onClick(v);
	}
}
