/*
 * Serves AccountLoginPage's cacheUsers list to the account spinner by reading it directly, so
 * counts and items follow the page's current list. Each row shows the display name and tags its
 * delete view with the row position for the page's onClick.
 */
package com.valnetec.sdk.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valnetec.sdk.user.LoginUser;

class CacheUserAdapter extends BaseAdapter implements SpinnerAdapter {
	final AccountLoginPage page;

	CacheUserAdapter(AccountLoginPage p) {
		page = p;
	}

	@Override
	public int getCount() {
		return page.cacheUsers.size();
	}

	@Override
	public LoginUser getItem(int position) {
		return page.cacheUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when an entry is deleted.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup container) {
		LoginUser info = getItem(position);
		if (null == v) {
			// Inflates only when no recycled view is passed in; a reused view has its text and tag
			// overwritten below.
			v = View.inflate(page.context, page.itemLayoutId, null);
		}
		TextView textView = (TextView) v.findViewById(page.context.getResources()
				.getIdentifier("tv_username", "id", page.context.getPackageName()));
		if (null != info) {
			textView.setText( page.getDisplayName(info));
		}
		View deleteView = v.findViewById(page.context.getResources()
				.getIdentifier("v_user_delete", "id", page.context.getPackageName()));
		if (null != deleteView) {
			// The page itself handles the delete click and reads this tag as the index to remove.
			deleteView.setOnClickListener(page);
			deleteView.setTag(position);
		}

		return v;
	}

}
