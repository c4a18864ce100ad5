/*
 * Lets the user pick one of several accounts tied to a phone. setParam turns the "user" JSON array
 * into two index-aligned lists, one of account objects and one of display names. init shows the
 * names below a hidden header row. onItemClick maps a tapped row back to its object and opens the
 * set-new-password page with that account's uid and name, plus the phone, mid and type it was
 * given.
 */
package com.valnetec.sdk.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.sdk.api.SdkApi;
import com.valnetec.sdk.ui.BasePage;
import com.valnetec.sdk.ui.CCActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSelectPage extends BasePage implements OnItemClickListener {

	private static UserSelectPage instance;
	
	private String mid;
	private String phone;
	private int type;
	private List<String> userNames;
	private List<JSONObject> userObjects;
	private ListView listView;
	
	public static UserSelectPage getInstance() {
		if (instance == null) {
			instance = new UserSelectPage();
		}
		return instance;
	}
	
	@Override
	public void init() {
		super.init();
		SdkApi.onEvent("RPSADIS", null, false);
		int itemId = context.getResources().getIdentifier("cc_item_user_select", "layout", context.getPackageName());
		
		listView = (ListView) rootView.findViewById(
				context.getResources().getIdentifier("list_user", "id", context.getPackageName()));
		TextView head = new TextView(context);
		head.setHeight(0);
		head.setVisibility(View.GONE);
		// The invisible header takes list position 0, so each account row sits one position below
		// its list index.
		listView.addHeaderView(head);
		listView.setAdapter(new UserNameAdapter(this, context, itemId, userNames, itemId));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Undoes the header offset: position 3 maps to index 2, while the header's position 0
		// gives -1 and is ignored.
		int i = position - 1;
		if (i >= 0) {
			if (userObjects != null && i < userObjects.size()) {
				JSONObject user = userObjects.get(i);
				Bundle b = new Bundle();
				b.putString("uid", user.optString("uid", ""));
				b.putString("un", user.optString("un", ""));
				b.putString("ph", phone);
				b.putString("mid", mid);
				b.putInt("type", type);
				
				CCActivity.to("cc_page_set_new_password", b);
			}
		}
	}
	
	@Override
	protected void setParam(Bundle param) {
		super.setParam(param);
		
		if (param != null) {
			mid = param.getString("mid");
			phone = param.getString("ph");
			// A missing type defaults to 1 here.
			type = param.getInt("type", 1);
			
			String uns = param.getString("user");
			try {
				JSONArray j = new JSONArray(uns);
				userObjects = new ArrayList<JSONObject>();
				userNames = new ArrayList<String>();
				
				if (j != null) {
					int count = j.length();
					for (int i = 0; i < count; i++) {
						JSONObject obj = j.getJSONObject(i);
						if (obj != null) {
							
							// An empty name counts as no name, so the row falls back to the phone.
							// An entry with neither is dropped from both lists, which keeps them
							// aligned.
							String un = obj.optString("un", null);
							if (un != null && "".equalsIgnoreCase(un)) {
								un = null;
							}
							
							String name = un != null ? un : phone;
							if (name != null) {
								userObjects.add(obj);
								userNames.add(name);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				// If an element is not an object, parsing stops there, but rows added before it
				// stay.
				e.printStackTrace();
			}
		}
		
		// Null lists are replaced with empty ones, so init and onItemClick always get lists.
		if (userObjects == null) {
			userObjects = new ArrayList<JSONObject>();
		}
		if (userNames == null) {
			userNames = new ArrayList<String>();
		}
	}
}
