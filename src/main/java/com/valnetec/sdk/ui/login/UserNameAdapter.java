/*
 * List adapter for UserSelectPage that shows one account name per row in the tv_username view of
 * layoutRes, reusing a recycled row when the list offers one.
 */
package com.valnetec.sdk.ui.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class UserNameAdapter extends ArrayAdapter<String> {
	
	private final UserSelectPage owner;
	private final int layoutRes;
	
	UserNameAdapter(UserSelectPage owner, Context context, int resource,
			List<String> objects, int layoutRes) {
		super(context, resource, objects);
		this.owner = owner;
		this.layoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name = this.getItem(position);
		
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = View.inflate(owner.context, layoutRes, null);
		}
		
		TextView unText = (TextView) view.findViewById(
				owner.context.getResources().getIdentifier("tv_username", "id", owner.context.getPackageName()));
		// A null item leaves the text as it was, so a recycled row can keep an earlier name.
		if (name != null) {
			unText.setText(name);
		}
		
		return view;
	}
	
}
