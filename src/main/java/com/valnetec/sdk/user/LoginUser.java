/*
 * Holds a logged-in account's fields, with a JSON form that uses the same keys as the server data
 * SdkContext.saveLoginedUser reads.
 */
package com.valnetec.sdk.user;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser {

	/**
	 * Fields start empty, so the getters return "" rather than null until set is called.
	 */
	private String uid = "";
	private String username = "";
	private String phone = "";
	private String coco = "";
	private String sid = "";
	private String token = "";

	public String getCoco() {
		return coco;
	}

	public String getPh() {
		return phone;
	}

	public String getSid() {
		return sid;
	}

	public String getTkn() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public String getUn() {
		return username;
	}

	/**
	 * Values are stored as given, so a null argument replaces the empty default.
	 */
	public void set(String uid, String userName, String phone, String coco, String sid, String accessToken) {
		setUid(uid);
		setUn(userName);
		setPh(phone);
		setCoco(coco);
		setSid(sid);
		setTkn(accessToken);
	}

	public void setCoco(String coco) {
		this.coco = coco;
	}

	public void setPh(String phone) {
		this.phone = phone;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTkn(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUn(String userName) {
		this.username = userName;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// org.json drops a key whose value is null, so a field set to null is left out of the
		// output.
		try {
			json.put("uid", this.uid);
			json.put("un", this.username);
			json.put("ph", this.phone);
			json.put("coco", this.coco);
			json.put("sid", this.sid);
			json.put("tkn", this.token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
