/*
 * Stand-in for the ad network's listener: the events that a banner reports.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}
}
