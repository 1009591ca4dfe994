// Stand-in for the ad service's SDK, which is not rebuilt here: the delegate's callback that the
// app overrides. The stand-in never calls it, as it never shows an ad.
package com.chartboost.sdk;

public abstract class ChartboostDelegate
{
	public void didCloseInterstitial(String location) { }
}
