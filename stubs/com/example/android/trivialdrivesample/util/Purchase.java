/*
 * Stand-in for the billing helper's purchase record: the product that was bought.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase
{
	private final String mSku;

	Purchase(String sku)
	{
		mSku = sku;
	}

	public String getSku()
	{
		return mSku;
	}
}
