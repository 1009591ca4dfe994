// Stand-in for the ad service's SDK, which is not rebuilt here: the logging level the app sets.
package com.chartboost.sdk.Libraries;

public class CBLogging
{
	public enum Level { NONE }
}
