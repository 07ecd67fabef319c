package carbone.software.application.privatelifedefender;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Contract for each screen view, so the hosting activity can pass on start, back key, menu, timer,
 * broadcast, purchase and inventory events.
 */
public interface ViewInterface {
	/**
	 * Start the process
	 */
	void initializeProcess();
	/**
	 * Continue the process
	 */
	void continueProcess();
	/**
	 * Called when the key Back is pressed
	 */
	void onKeyBackPressed();
	/**
	 * Create the menu
	 */
	boolean onCreateMenu(MenuInflater menuInflater, Menu menu);
	/**
	 * Called when the menu is opened
	 */
	boolean onMenuOpened();
	/**
	 * Called when a menu item has been selected
	 * @param itemId Id of the selected menu item
	 */
	boolean onMenuItemSelected(int itemId);
	/**
	 * Called on each timer tick
	 */
	boolean onTimerMotion();
	/**
	 * Called when a broadcast event occurred
	 */
	void onBroadcastEvent();
	/**
	 * Called when a purchase request has finished
	 * @param iResult Response code
	 * @param iSKU Sku purchased
	 */
	void onPurchaseFinished(int iResult, int iSKU, String strData);
	/**
	 * Called when the inventory query has finished
	 * @param iResult Response code
	 * @param iSKU Sku purchased
	 */
	void onInventoryFinished(int iResult, int iSKU, String strData);
}
