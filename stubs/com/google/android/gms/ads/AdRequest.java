/*
 * Stand-in for the ad network's request, built with its Builder. It carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	private AdRequest()
	{
	}

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
