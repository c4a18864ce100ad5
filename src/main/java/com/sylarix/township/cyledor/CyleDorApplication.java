/*
 * At process start, initializes the Sylarix library with the application context, then turns off
 * Flurry's own logging and initializes Flurry before any activity runs.
 */
package com.sylarix.township.cyledor;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.sylarix.lib.Sylarix;
import com.sylarix.township.CkLog;

public class CyleDorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Sylarix.onCreate( getApplicationContext());

		CkLog.dd("CyleDorApplication init flurry.");
		FlurryAgent.setLogEnabled( false );
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}
}
