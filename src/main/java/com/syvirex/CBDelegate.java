package com.syvirex;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

/**
 * Shows the "Default" interstitial when ads are on; a closed one leaves the editor when
 * ExitOnClose is set.
 */
public class CBDelegate extends ChartboostDelegate
{
	private static CBDelegate _singelton;
	public static boolean ExitOnClose = false;
	
	public static CBDelegate GetSingelton()
	{
		if (_singelton == null)
			_singelton = new CBDelegate();
		return _singelton;
	}
	
	/**
	 * True while an interstitial is shown; otherwise the caller goes on itself.
	 */
	public static boolean ShowIntersistial(boolean exitOnClose)
	{
		if (AppSettings.AdsEnabled && Chartboost.hasInterstitial("Default"))
		{
			ExitOnClose = exitOnClose;
			Chartboost.showInterstitial("Default");
			return true;
		}
		return false;
	}
	
	@Override
	public void didCloseInterstitial(String location)
	{
		if (ExitOnClose)
			EditView.Exit();
	}
}
