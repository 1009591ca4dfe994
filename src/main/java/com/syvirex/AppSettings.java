/*
 * Keeps three app-wide settings in static fields. Load reads them from the private "settings"
 * preferences. Save writes the current values back asynchronously through apply.
 */
package com.syvirex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the app's SharedPreferences; Load must run before Save.
 */
public class AppSettings
{
	public static String Version;
	public static boolean AdsEnabled;
	public static boolean AdsChoose;
	private static SharedPreferences _prefs;
	
	public static void Load(Context ctx)
	{
		_prefs = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
		Version = _prefs.getString("Version", null);
		AdsEnabled = _prefs.getBoolean("AdsEnabled", false);
		// A value that was never saved comes back as false for AdsEnabled and true for AdsChoose.
		AdsChoose = _prefs.getBoolean("AdsChoose", true);
	}
	
	public static void Save()
	{
		_prefs.edit()
			.putString("Version", Version)
			.putBoolean("AdsEnabled", AdsEnabled)
			.putBoolean("AdsChoose", AdsChoose)
			.apply();
	}
}
