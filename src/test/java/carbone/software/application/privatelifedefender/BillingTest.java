/*
 * Drives the purchase screen from end to end, with IabHelper's test settings deciding whether the
 * store owns or accepts a product. buy opens the screen from the main screen, finds the product's
 * row by its type, selects the row and presses its Buy button. The tests then check the dialog
 * text and the Purchases and AdmobPurchases tables through count. One test earns a balance by
 * closing ads, each close adding 0.10, and then spends that balance on a product.
 */
package carbone.software.application.privatelifedefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class BillingTest extends AppTestCase
{
	private ViewPurchaseRow offered(int type)
	{
		// Reads rows() again on each pass and returns null when no row has the type, for example a
		// product the store already owns.
		for (int i = 0; i < rows().getChildCount(); i++)
		{
			ViewPurchaseRow row = (ViewPurchaseRow) rows().getChildAt(i);
			if (row.getData().getItemType() == type)
				return row;
		}
		return null;
	}

	/** Opens the purchase screen, selects the product and presses its Buy button. */
	private void buy(int type)
	{
		click(R.id.button_main_buy);
		ViewPurchaseRow row = offered(type);
		// Selects the row, then presses the Buy button inside that same row.
		click(row, R.id.purchaseRow);
		click(row, R.id.button_buy);
	}

	@Test
	public void anUnpaidPurchaseShowsTheFailureAndStoresNothing()
	{
		startApp();
		buy(PurchaseItem.LICENSE_STANDARD);
		assertEquals(mActivity.getString(R.string.error_message_purchase_failed).replace("123456789", "3"), dialogText(R.id.textMessage));
		// A refused purchase leaves the Purchases table empty.
		assertEquals(0, count("SELECT COUNT(*) FROM Purchases"));
	}

	@Test
	public void aPaidPurchaseIsStoredAndUnlocksItsFunctionalities()
	{
		IabHelper.setPurchasesAccepted(true);
		startApp();
		buy(PurchaseItem.LICENSE_STANDARD);
		assertEquals(mActivity.getString(R.string.confirmation_message_purchase_success), dialogText(R.id.textMessage));
		assertEquals(1, count("SELECT COUNT(*) FROM Purchases WHERE itemType = ?", String.valueOf(PurchaseItem.LICENSE_STANDARD)));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(currentScreen() instanceof ViewMain);

		click(R.id.button_main_settings);
		// These checked clicks succeed only because the license leaves the controls enabled: one
		// step up of the outgoing duration stores 3, and the advertising-bar label turns the bar
		// off, stored as 0, which also hides the ad panel.
		click(R.id.button_next_outgoing_duration);
		click(R.id.label_advertising_bar);
		click(R.id.button_save);
		assertTrue(currentScreen() instanceof ViewMain);
		assertEquals(1, count("SELECT COUNT(*) FROM Settings WHERE callRecordingOutgoingDuration = 3 AND advertisingBar = 0"));
		assertEquals(View.GONE, mActivity.findViewById(R.id.panel_advertising).getVisibility());
	}

	@Test
	public void productsOwnedInTheStoreAreNotOffered()
	{
		IabHelper.setOwnedProducts(PurchaseItem.getText(PurchaseItem.ADVERTISING_BAR));
		startApp();
		click(R.id.button_main_buy);
		assertEquals(null, offered(PurchaseItem.ADVERTISING_BAR));
		// Every product except the owned one is listed, one row fewer than PurchaseItem.LAST.
		assertEquals(PurchaseItem.LAST - 1, rows().getChildCount());

		// Starts the app again so that it reads the new store state at start; owning the premium
		// license disables the main Buy button.
		IabHelper.setOwnedProducts(PurchaseItem.getText(PurchaseItem.LICENSE_PREMIUM));
		startApp();
		assertFalse(currentScreen().findViewById(R.id.button_main_buy).isEnabled());
	}

	@Test
	public void closedAdsRaiseTheBalanceThatPaysForAPurchase()
	{
		startApp();
		click(R.id.button_main_buy);
		TextView balance = (TextView) currentScreen().findViewById(R.id.balanceText);
		// The balance shows 0.00 before any ad has been closed.
		assertTrue(balance.getText().toString().endsWith("0.00"));

		AdView ad = (AdView) ((LinearLayout) mActivity.findViewById(R.id.panel_advertising)).getChildAt(0);
		// Calls the ad's listener directly, as if the user had closed a shown ad.
		ad.getAdListener().onAdClosed();
		assertTrue(balance.getText().toString().endsWith("0.10"));
		assertEquals(1, count("SELECT COUNT(*) FROM AdmobPurchases WHERE amount = 0.1"));

		// Nine more closes bring the balance to 10 × 0.10 = 1.00, the amount the confirmation then
		// offers to pay.
		for (int i = 0; i < 9; i++)
			ad.getAdListener().onAdClosed();
		ViewPurchaseRow row = offered(PurchaseItem.ADVERTISING_BAR);
		click(row, R.id.purchaseRow);
		click(row, R.id.button_buy);
		assertTrue(dialogText(R.id.textMessage).contains("€ 1.00. Do you want to pay € 1.00"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(mActivity.getString(R.string.confirmation_message_purchase_success), dialogText(R.id.textMessage));
		// Paying spends the whole 1.00, so the balance returns to 0.00 and the purchase is stored
		// in AdmobPurchases under the product's type.
		assertTrue(balance.getText().toString().endsWith("0.00"));
		assertEquals(1, count("SELECT COUNT(*) FROM AdmobPurchases WHERE itemType = ?", String.valueOf(PurchaseItem.ADVERTISING_BAR)));
	}
}
