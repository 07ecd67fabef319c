/*
 * Stand-in for the ad network's banner view. The ad service is not rebuilt here: this is a plain
 * bar that shows the word "Ad", loads nothing and never calls its listener by itself. A test may
 * call the listener (getAdListener) as the ad network would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	private AdListener mAdListener = null;

	public AdView(Context context)
	{
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setPadding(16, 8, 16, 8);
	}

	public void setAdSize(AdSize adSize)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	/**
	 * Checks nothing here, whereas the real AdView throws if size or unit ID is unset.
	 */
	public void loadAd(AdRequest request)
	{
	}

	public void setAdListener(AdListener listener)
	{
		mAdListener = listener;
	}

	public AdListener getAdListener()
	{
		return mAdListener;
	}
}
