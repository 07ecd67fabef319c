/*
 * Stand-in for the in-app billing helper of the Play store. The billing service is not rebuilt
 * here: this helper answers as a store where nothing is paid. Setup succeeds, the inventory owns
 * nothing and a purchase fails with a store error code. Answers come later through the main
 * thread's queue, never inside the call. Only a test's own call to setOwnedProducts or
 * setPurchasesAccepted makes it own a product or accept a purchase.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static final Set<String> sOwnedProducts = new HashSet<String>();
	private static boolean sPurchasesAccepted = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	/**
	 * The key is ignored: nothing is signed here.
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
	}

	/** For tests only: the products that the store reports as owned. */
	public static synchronized void setOwnedProducts(String... skus)
	{
		sOwnedProducts.clear();
		sOwnedProducts.addAll(Arrays.asList(skus));
	}

	/** For tests only: whether a purchase succeeds (and the product becomes owned). */
	public static synchronized void setPurchasesAccepted(boolean accepted)
	{
		sPurchasesAccepted = accepted;
	}

	private void answer(Runnable answer)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!mDisposed)
				{
					answer.run();
				}
			}
		});
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		final Inventory inventory;
		synchronized (IabHelper.class)
		{
			inventory = new Inventory(new HashSet<String>(sOwnedProducts));
		}
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener)
	{
		final boolean accepted;
		synchronized (IabHelper.class)
		{
			accepted = sPurchasesAccepted;
			if (accepted)
			{
				sOwnedProducts.add(sku);
			}
		}
		answer(new Runnable()
		{
			@Override
			public void run()
			{
				if (accepted)
				{
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(sku));
				}
				else
				{
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."), null);
				}
			}
		});
	}

	/**
	 * This helper starts no purchase activity, so no activity result is its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void dispose()
	{
		mDisposed = true;
	}
}
