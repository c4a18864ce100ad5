/*
 * Carries an application identifier string and a version string between processes as a Parcelable,
 * and CREATOR rebuilds an AppID from the two strings that writeToParcel writes.
 */
package com.unionpay.tsmservice;

import android.os.Parcel;
import android.os.Parcelable;

public class AppID implements Parcelable {
	
	public static final Parcelable.Creator<AppID> CREATOR = new Parcelable.Creator<AppID>(){
		public final AppID createFromParcel(Parcel in)
		{
			return new AppID(in);
		}
		
		public final AppID[]newArray(int size)
		{
			return new AppID[size];
		}
	};
	
	String appAid = "";
	String appVersion = "";
	
	/**
	 * Reads the two strings in the same order writeToParcel writes them, aid first, so changing
	 * either order would swap the fields; the empty-string defaults are replaced by whatever
	 * readString returns.
	 */
	public AppID(Parcel in)
	{
		appAid = in.readString();
		appVersion = in.readString();
	}
	
	public AppID(String aid, String version)
	{
		appAid = aid;
		appVersion = version;
	}
	
	public int describeContents() {
		return 0;
	}

	public String getAppAid()
	{
		return appAid;
	}
	
	public String getAppVersion()
	{
		return appVersion;
	}	
	
	public void setAppAid(String aid)
	{
		appAid = aid;
	}
	
	public void setAppVersion(String version)
	{
		appVersion = version;
	}

	public void writeToParcel(Parcel dest, int flags){
		dest.writeString(appAid);
		dest.writeString(appVersion);
	}
}
