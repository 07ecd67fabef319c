/*
 * Stand-in for the billing helper's inventory: the products that the store reports as owned.
 */
package com.example.android.trivialdrivesample.util;

import java.util.Set;

public class Inventory
{
	private final Set<String> mOwnedProducts;

	Inventory(Set<String> ownedProducts)
	{
		mOwnedProducts = ownedProducts;
	}

	public boolean hasPurchase(String sku)
	{
		return mOwnedProducts.contains(sku);
	}
}
