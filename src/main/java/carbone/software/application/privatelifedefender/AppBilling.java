/*
 * Wraps the in-app billing helper for the rest of the app. startBilling sets the helper up and,
 * only after setup succeeds, queries the inventory, which reports one onInventoryFinished for each
 * product type from PurchaseItem.FIRST to PurchaseItem.LAST. requestPurchase launches the purchase
 * flow for one type and reports one onPurchaseFinished, either from the helper's callback or from
 * its catch block when the launch throws. The helper field is shared by every method; after
 * stopBilling nulls it, any later call throws inside its try block and is logged.
 */
package carbone.software.application.privatelifedefender;

import android.app.Activity;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;

/**
 * Talks to the store through the billing helper and reports to its listeners with the app's own
 * codes: 1 for an owned or bought product, 0 for a product that the inventory does not own, and
 * any other code for a failed purchase. Products are the PurchaseItem types, named in the store
 * by PurchaseItem.getText.
 */
public class AppBilling
{
	/**
	 * Both callbacks receive the product type as sku, not the store's product name; the error
	 * message is empty on success and always empty for inventory results.
	 */
	public interface Listener
	{
		public void onPurchaseFinished(int result, int sku, String errorMessage);
		public void onInventoryFinished(int result, int sku, String errorMessage);
	}

	public static final String CLASS_NAME = AppBilling.class.getName();

	/**
	 * The store's licence key is not part of these sources; the helper is given this placeholder.
	 */
	public static final String BILLING_PUBLIC_KEY = "NO-KEY";

	public static final int RESULT_NOT_OWNED = 0;
	public static final int RESULT_OK = 1;
	/**
	 * Reported for a failed purchase whose store code would read as 0 or 1.
	 */
	public static final int RESULT_FAILED = -1;

	/**
	 * The request code under which the helper starts the purchase flow on mActivity.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;

	private Activity mActivity = null;
	private IabHelper mHelper = null;
	/**
	 * Kept in order of registration; the notify methods walk it from the end, so the listener
	 * added last is told first.
	 */
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	public AppBilling(Activity activity, IabHelper helper)
	{
		mActivity = activity;
		mHelper = helper;
	}

	/**
	 * A listener already registered is ignored, so each one is told once per event.
	 */
	public void addListener(Listener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public void removeListener(Listener listener)
	{
		mListeners.remove(listener);
	}

	/**
	 * Sets the helper up, then reports for every product whether the store owns it. A failed
	 * setup or query reports nothing, so no owned purchase is dropped for it.
	 */
	public void startBilling()
	{
		try
		{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				@Override
				public void onIabSetupFinished(IabResult result)
				{
					if (result.isFailure())
					{
						AppLog.logError(CLASS_NAME, "startBilling", "Billing setup failed: " + result.getMessage());
						return;
					}
					// The inventory is queried only from a successful setup callback; a failed
					// setup ends at the log entry above.
					queryInventory();
				}
			});
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "startBilling", "Can not start the billing.", e.toString());
		}
	}

	private void queryInventory()
	{
		try
		{
			mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
			{
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory)
				{
					if (result.isFailure())
					{
						AppLog.logError(CLASS_NAME, "queryInventory", "Inventory query failed: " + result.getMessage());
						return;
					}
					// The product types are consecutive ints, and each is looked up by its store
					// name, so a product that the store does not know reads as RESULT_NOT_OWNED.
					for (int type = PurchaseItem.FIRST; type <= PurchaseItem.LAST; type++)
					{
						boolean bOwned = inventory.hasPurchase(PurchaseItem.getText(type));
						notifyInventoryFinished(bOwned ? RESULT_OK : RESULT_NOT_OWNED, type, "");
					}
				}
			});
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "queryInventory", "Can not query the inventory.", e.toString());
		}
	}

	public void requestPurchase(final int purchaseItemType)
	{
		try
		{
			mHelper.launchPurchaseFlow(mActivity, PurchaseItem.getText(purchaseItemType), PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener()
			{
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase)
				{
					// Success needs a successful result, a purchase object and a bought name equal
					// to the requested one; a success for another product falls to the failure
					// branch.
					if (result.isSuccess() && (purchase != null) && PurchaseItem.getText(purchaseItemType).equals(purchase.getSku()))
					{
						AppLog.logInfo("Purchase " + purchase.getSku() + " done.");
						notifyPurchaseFinished(RESULT_OK, purchaseItemType, "");
					}
					else
					{
						int iCode = result.getResponse();
						AppLog.logError(CLASS_NAME, "requestPurchase", "Purchase failed (" + iCode + "): " + result.getMessage());
						// A store code of 0 or 1 would read as RESULT_NOT_OWNED or RESULT_OK to
						// listeners, so it becomes RESULT_FAILED. For example, code 0 with a
						// mismatched sku reports -1, while code 7 is passed on as 7.
						notifyPurchaseFinished(((iCode == RESULT_NOT_OWNED) || (iCode == RESULT_OK)) ? RESULT_FAILED : iCode, purchaseItemType, result.getMessage());
					}
				}
			});
		}
		catch (Exception e)
		{
			AppLog.logException(CLASS_NAME, "requestPurchase", "Can not launch the purchase.", e.toString());
			// A launch that throws is still reported, as RESULT_FAILED with the exception text as
			// the message.
			notifyPurchaseFinished(RESULT_FAILED, purchaseItemType, e.toString());
		}
	}

	/**
	 * A second call does nothing because the field is null after the first one. This object can
	 * not be started again, because startBilling would then use the null helper.
	 */
	public void stopBilling()
	{
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}

	// Listeners are walked from the end, so one may remove itself while it is told.
	private void notifyPurchaseFinished(int result, int purchaseItemType, String errorMessage)
	{
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			mListeners.get(i).onPurchaseFinished(result, purchaseItemType, errorMessage);
		}
	}

	private void notifyInventoryFinished(int result, int purchaseItemType, String errorMessage)
	{
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			mListeners.get(i).onInventoryFinished(result, purchaseItemType, errorMessage);
		}
	}
}
