/*
 * Turns the purchases in a PurchaseList into the functionality types they unlock, and answers
 * whether a given type is unlocked. One shared instance lives in the static field
 * ApplicationLicense. It listens to its list and rebuilds the whole functionality list on every
 * add, remove, update, clear or fill event. A static helper works the other way, listing purchase
 * types that would unlock a functionality. createLicence must run before isFunctionalityGranted;
 * otherwise the latter creates the shared instance over an empty list, and createLicence then
 * keeps that instance.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;

import java.util.ArrayList;

public class AppLicense implements PurchaseList.Listener
{
	public static final String CLASS_NAME = AppLicense.class.getName();
	public static AppLicense ApplicationLicense = null;

	private PurchaseList mPurchases = new PurchaseList();
	private FunctionalityList mFunctionalities = new FunctionalityList();

	public AppLicense(PurchaseList purchases)
	{
		// Keeps the caller's list object and listens to it, so later changes to that list trigger
		// a rebuild. The first computeFunctionalities call is needed because items already in the
		// list raise no event.
		this.mPurchases = purchases;
		this.mPurchases.addListener(this);
		this.computeFunctionalities();
	}
	
	/**
	 * Synchronized on this instance, so rebuilds triggered from different threads do not
	 * interleave one's clear with another's adds. Clearing first makes a removed purchase drop its
	 * functionalities.
	 */
	private synchronized void computeFunctionalities()
	{
		this.mFunctionalities.clear();
		for (int iPurchase = 0; iPurchase < this.mPurchases.size(); iPurchase++)
		{
			PurchaseItem purchase = this.mPurchases.get(iPurchase);
			// Each case adds a fixed set of functionality types. Purchase type 7 adds 1, 2, 10, 3,
			// 4, 7 and 5, and type 9 adds all types from 1 to 10. Owning both 1 and 7 adds types
			// 1, 2, 3, 4 and 10 twice, because duplicates are not removed.
			switch(purchase.getItemType())
			{
			case 1:
				this.mFunctionalities.add(new FunctionalityItem(1));
				this.mFunctionalities.add(new FunctionalityItem(2));
				this.mFunctionalities.add(new FunctionalityItem(10));
				this.mFunctionalities.add(new FunctionalityItem(3));
				this.mFunctionalities.add(new FunctionalityItem(4));
				this.mFunctionalities.add(new FunctionalityItem(6));
				break;
			case 3:
				this.mFunctionalities.add(new FunctionalityItem(5));
				break;
			case 4:
				this.mFunctionalities.add(new FunctionalityItem(7));
				break;
			case 5:
				this.mFunctionalities.add(new FunctionalityItem(8));
				break;
			case 6:
				this.mFunctionalities.add(new FunctionalityItem(9));
				break;
			case 7:
				this.mFunctionalities.add(new FunctionalityItem(1));
				this.mFunctionalities.add(new FunctionalityItem(2));
				this.mFunctionalities.add(new FunctionalityItem(10));
				this.mFunctionalities.add(new FunctionalityItem(3));
				this.mFunctionalities.add(new FunctionalityItem(4));
				this.mFunctionalities.add(new FunctionalityItem(7));
				this.mFunctionalities.add(new FunctionalityItem(5));
				break;
			case 8:
				this.mFunctionalities.add(new FunctionalityItem(1));
				this.mFunctionalities.add(new FunctionalityItem(2));
				this.mFunctionalities.add(new FunctionalityItem(10));
				this.mFunctionalities.add(new FunctionalityItem(3));
				this.mFunctionalities.add(new FunctionalityItem(4));
				this.mFunctionalities.add(new FunctionalityItem(6));
				this.mFunctionalities.add(new FunctionalityItem(7));
				this.mFunctionalities.add(new FunctionalityItem(8));
				this.mFunctionalities.add(new FunctionalityItem(5));
				break;
			case 9:
				this.mFunctionalities.add(new FunctionalityItem(1));
				this.mFunctionalities.add(new FunctionalityItem(2));
				this.mFunctionalities.add(new FunctionalityItem(10));
				this.mFunctionalities.add(new FunctionalityItem(3));
				this.mFunctionalities.add(new FunctionalityItem(4));
				this.mFunctionalities.add(new FunctionalityItem(6));
				this.mFunctionalities.add(new FunctionalityItem(7));
				this.mFunctionalities.add(new FunctionalityItem(8));
				this.mFunctionalities.add(new FunctionalityItem(9));
				this.mFunctionalities.add(new FunctionalityItem(5));
				break;
			// Any other purchase type, including 2, grants nothing.
			default:
				break;
			}
		}
	}

	/**
	 * A type counts as available when getByType returns non-null. Any exception also yields false
	 * instead of reaching the caller.
	 */
	public boolean isFunctionalityAvailable(int functionalityType)
	{
		boolean isAvailable = false;

		try
		{
			isAvailable = (this.mFunctionalities.getByType(functionalityType) != null);
		}
		catch(Exception e)
		{
			isAvailable = false;
		}

		return isAvailable;
	}

	public boolean isLicenseFullGranted(Context applicationContext)
	{
		boolean isPurchaseGranted = false;

		try
		{
			// Only purchase type 9 counts, which is the type that grants every functionality from
			// 1 to 10 in computeFunctionalities. The context argument is not read.
			isPurchaseGranted = this.mPurchases.isPurchaseGranted(9);
		}
		catch(Exception e)
		{
			isPurchaseGranted = false;
		}

		return isPurchaseGranted;
	}
	
	@Override
	public void onItemAdded(PurchaseList list, PurchaseItem newItem)
	{
		this.computeFunctionalities();
	}

	@Override
	public void onItemRemoved(PurchaseList list, PurchaseItem newItem)
	{
		this.computeFunctionalities();
	}

	@Override
	public void onItemUpdated(PurchaseList list, PurchaseItem newItem)
	{
		this.computeFunctionalities();
	}

	@Override
	public void onListCleared(PurchaseList list)
	{
		this.computeFunctionalities();
	}

	@Override
	public void onListFilled(PurchaseList list)
	{
		this.computeFunctionalities();
	}

	/**
	 * The first successful call fixes the shared instance, and later calls return it and ignore
	 * their argument. If construction throws, the error is logged and the field, still null, is
	 * returned.
	 */
	public static synchronized AppLicense createLicence(PurchaseList purchases)
	{
		try
		{
			if (ApplicationLicense == null)
			{
				ApplicationLicense = new AppLicense(purchases);
			}
		}
		catch(Exception exception)
		{
			AppLog.logException(CLASS_NAME, "createLicence", "Can not create the license.", exception.toString());
		}

		return ApplicationLicense;		
	}

	public static boolean isFunctionalityGranted(Context applicationContext, int functionalityType)
	{
		boolean isFunctionalityGranted = false;

		try
		{
			if (ApplicationLicense == null)
			{
				// Creates the shared instance over a new, empty list, which grants nothing. This
				// check does not hold the class lock that createLicence takes.
				ApplicationLicense = new AppLicense(new PurchaseList());
			}
			isFunctionalityGranted = ApplicationLicense.isFunctionalityAvailable(functionalityType);
		}
		catch(Exception e)
		{
			isFunctionalityGranted = false;
		}

		return isFunctionalityGranted;
	}
	
	/**
	 * Appends to itemsToPurchase, without clearing it, the purchase types that unlock
	 * functionalityType. The cases mirror computeFunctionalities, so each must change with the
	 * other; for type 6, for example, the candidates are 1, 8 and 9.
	 */
	public static void getPossiblePurchasesToAquireFunctionality(PurchaseList alreadyPurchased, int functionalityType, PurchaseList itemsToPurchase)
	{
		// Get items that must be purchased to have the possibility to get that functionality.
		ArrayList<PurchaseItem> purchasableItems = new ArrayList<PurchaseItem>();
		switch (functionalityType)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 10:
			purchasableItems.add(new PurchaseItem(1));
			purchasableItems.add(new PurchaseItem(7));
			purchasableItems.add(new PurchaseItem(8));
			purchasableItems.add(new PurchaseItem(9));
			break;
		case 5:
			purchasableItems.add(new PurchaseItem(3));
			purchasableItems.add(new PurchaseItem(7));
			purchasableItems.add(new PurchaseItem(8));
			purchasableItems.add(new PurchaseItem(9));
			break;
		case 6:
			purchasableItems.add(new PurchaseItem(1));
			purchasableItems.add(new PurchaseItem(8));
			purchasableItems.add(new PurchaseItem(9));
			break;
		case 7:
			purchasableItems.add(new PurchaseItem(4));
			purchasableItems.add(new PurchaseItem(7));
			purchasableItems.add(new PurchaseItem(8));
			purchasableItems.add(new PurchaseItem(9));
			break;
		case 8:
			purchasableItems.add(new PurchaseItem(5));
			purchasableItems.add(new PurchaseItem(8));
			purchasableItems.add(new PurchaseItem(9));
			break;
		case 9:
			purchasableItems.add(new PurchaseItem(6));
			purchasableItems.add(new PurchaseItem(9));
			break;
		// An unknown functionality type gives no candidates and leaves itemsToPurchase unchanged.
		default:
			break;
		}
		// Keep only items that are not already purchased nor already listed.
		int purchasableItemsCount = purchasableItems.size();
		// Repeated calls build one combined list. If exists matches by item type, then with 8
		// owned, asking for type 6 adds 1 and 9, and asking next for type 5 adds only 3 and 7.
		for (int iPurchasableItems = 0; iPurchasableItems < purchasableItemsCount; iPurchasableItems++)
		{
			PurchaseItem purchasableItem = purchasableItems.get(iPurchasableItems);
			if ((!alreadyPurchased.exists(purchasableItem)) && (!itemsToPurchase.exists(purchasableItem)))
			{
				itemsToPurchase.add(purchasableItem);
			}
		}
	}
}
