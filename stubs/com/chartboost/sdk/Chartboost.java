// Stand-in for the ad service's SDK, which is not rebuilt here: only the calls the app makes, and
// it never has an ad (nothing is ever cached, back is never taken).
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost
{
	public static void startWithAppId(Activity activity, String appId, String appSignature) { }
	public static void setLoggingLevel(CBLogging.Level level) { }
	public static void setDelegate(ChartboostDelegate delegate) { }
	public static void onCreate(Activity activity) { }
	public static void onStart(Activity activity) { }
	public static void onStop(Activity activity) { }
	public static void onPause(Activity activity) { }
	public static void onResume(Activity activity) { }

	public static boolean onBackPressed()
	{
		return false;
	}

	public static void cacheInterstitial(String location) { }

	public static boolean hasInterstitial(String location)
	{
		return false;
	}

	public static void showInterstitial(String location) { }
}
