package carbone.software.application.privatelifedefender;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Screen listing purchase items. In normal mode no row is in selection mode. In selection mode
 * only the row for mItem is. Purchases started by a row go to this view's listeners, and results
 * go back to that row.
 */
public class ViewPurchaseList
		extends		LinearLayout
		implements	ViewInterface,
					View.OnClickListener,
					PurchaseList.Listener,
					ViewPurchaseRow.Listener,
					AdmobPurchaseList.AccountListener {
	
	public interface Listener {
		public void onPrevious(ViewPurchaseList sender);
		public void onInitiatePurchase(ViewPurchaseList sender, PurchaseItem item);
	}

	public static final String CLASS_NAME				= ViewPurchaseList.class.getName();

	private static final int	MODE_NORMAL				= 0;
	private static final int	MODE_SELECTION			= 1;

	private Context				mContext				= null;

	private LayoutInflater		mInflater				= null;

	private boolean				mLocked					= false;

	
	private ImageButton			btnPrevious				= null;
	private ImageButton			btnHelp					= null;
	private ScrollView			scvList					= null;
	private LinearLayout		lytList					= null;
	private TextView			edtBalanceText			= null;
	
	private PurchaseList		mList					= new PurchaseList();
	private PurchaseItem  		mItem					= null;
	private PurchaseList		mPurchases				= new PurchaseList();
	private AdmobPurchaseList	mAdmobPurchases			= new AdmobPurchaseList();
	/**
	 * Starts true so the first copyDataToView builds the rows.
	 */
	private boolean				mListChanged			= true;
	private int					mMode					= MODE_NORMAL;
	/**
	 * Last row that started a purchase; onPurchaseFinished is routed to it.
	 */
	private ViewPurchaseRow		mCurrentView			= null;
	
	
	private ArrayList<Listener> mListeners				= new ArrayList<Listener>();
	
	/**
	 * ViewPurchaseList constructor
	 * 
	 * @param context - application context
	 */
	public ViewPurchaseList(Context context) {
		super(context);
		
		mContext = context;
		
		initialize();
		
		copyDataToView();
		displayView();
	}

	/**
	 * ViewPurchaseList constructor
	 * 
	 * @param context - application context
	 */
	public ViewPurchaseList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		initialize();
		
		copyDataToView();
		displayView();
	}
	
	/**
	 * ViewPurchaseList constructor
	 * 
	 * @param context - application context
	 */
	public ViewPurchaseList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		
		initialize();
		
		copyDataToView();
		displayView();
	}
	
	/**
	 * The message box used to display a message.
	 * 
	 * @param message - message to display
	 */
	private void displayErrorMessage (final String message) {
		// Inflated without a parent because the dialog hosts the view. Not cancelable, so only OK
		// closes it.
		View messageBoxView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_box_error, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();

		dlg.setView(messageBoxView);
		
		TextView edtTile = (TextView)messageBoxView.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_box_error));
		TextView edtMessage = (TextView)messageBoxView.findViewById(R.id.textMessage);
		edtMessage.setText(message);
			
		dlg.setCancelable(false);

		dlg.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dlg.show();
		
		return;
	}
	
	/**
	 * The custom alert dialog used to ask discard changes.
	 */
	private void askConfirmationDiscardChanges () {
		View messageBoxView = LayoutInflater.from(mContext).inflate(R.layout.view_message_box_question, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();

		dlg.setView(messageBoxView);
		
		TextView edtTile = (TextView)messageBoxView.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_discard_changes));
		TextView edtMessage = (TextView)messageBoxView.findViewById(R.id.textMessage);
		edtMessage.setText(getResources().getString(R.string.question_message_discard_changes));
			
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_discard), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dlg.show();
	}

	/**
	 * The custom alert dialog used to display a success message box.
	 * 
	 * @param title - title of the message box
	 * @param message - message to display
	 */
	private void displaySuccessMessage (final String title, final String message) {
		View messageBoxView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_box_success, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();

		dlg.setView(messageBoxView);
		
		TextView edtTile = (TextView)messageBoxView.findViewById(R.id.textTitle);
		edtTile.setText(title);
		TextView edtMessage = (TextView)messageBoxView.findViewById(R.id.textMessage);
		edtMessage.setText(message);
			
		dlg.setCancelable(false);

		dlg.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dlg.show();
		
		return;
	}

	/**
	 * Notify listeners that the "previous" button was clicked.
	 */
	private void performActionPrevious () {
		try {
			// Back is two steps. From selection mode it only returns to normal mode, without
			// notifying anyone. From normal mode it notifies the listeners.
			switch (mMode) {
				case MODE_NORMAL: {
					try {
						// Reverse order with a per-listener catch, as in the row views.
						for (int i = mListeners.size() - 1; i >= 0; i--) {
							try {
								mListeners.get(i).onPrevious(this);
							} catch (Exception ex) {}
						}
					} catch (Exception ex) {
					}
				} break;
				
				case MODE_SELECTION: {
					mMode = MODE_NORMAL;
					copyDataToView();
					displayView();
				} break;
			}
		} catch (Exception ex) {}
	}

	/**
	 * Notify listeners that the "help" button was clicked.
	 */
	private void performActionHelp () {
		try {
			displaySuccessMessage(getResources().getString(R.string.title_message_help), getResources().getString(R.string.confirmation_message_admob_account));
		} catch (Exception ex) {
		}
	}

	/**
	 * Initialize the internal objects
	 */
	private void initialize() {
		//
		// Create the layout. Save all the different UI controls and objects in order to
		// maintain the internal structures.
		//
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.view_purchase_list, this, true);
				
		btnPrevious				= (ImageButton)	findViewById(R.id.button_previous);
		btnPrevious.setOnClickListener(this);
		btnHelp					= (ImageButton)	findViewById(R.id.button_help);
		btnHelp.setOnClickListener(this);
		scvList					= (ScrollView)	findViewById(R.id.scroller_list_content);
		lytList					= (LinearLayout)findViewById(R.id.layout_list_content);
		edtBalanceText			= (TextView)	findViewById(R.id.balanceText);
	}

	/**
	 * Syncs the row views with mList by reference, not equality. An equal but distinct item object
	 * gets a new row, and its old row is removed.
	 */
	private void copyListToView() {
		try {
			//
			// Add the missing rows
			//
			boolean		bFound;
			int			iChild;
			int			iItem;
			int			iCount = mList.size();
			for (iItem = 0; iItem < iCount; iItem++) {
				PurchaseItem data = mList.get(iItem);
				bFound = false;
				int iChildCount = lytList.getChildCount();
				for (iChild = 0; iChild < iChildCount; iChild++) {
					ViewPurchaseRow row = (ViewPurchaseRow)lytList.getChildAt(iChild);
					if (row.getData() == data) {
						bFound = true;
						break;
					}
				}
				if (bFound == false) {
					ViewPurchaseRow row = new ViewPurchaseRow(getContext());
					row.addListener(this);
					row.setData(data, mAdmobPurchases);
					// A missing item is inserted at its list index when a child stands there.
					// Otherwise it is appended.
					if (iItem < lytList.getChildCount()) {
						lytList.addView(row, iItem);
					} else {
						lytList.addView(row);
					}
				}
			}
			
			//
			// Remove the obsolete rows
			//
			for (iChild = lytList.getChildCount() - 1; iChild >= 0; iChild--) {
				ViewPurchaseRow row = (ViewPurchaseRow)lytList.getChildAt(iChild);
				bFound = false;
				int iItemCount = mList.size();
				for (iItem = 0; iItem < iItemCount; iItem++) {
					PurchaseItem data = mList.get(iItem);
					if (row.getData() == data) {
						bFound = true;
						break;
					}
				}
				if (bFound == false) {
					row.free();
					lytList.removeViewAt(iChild);
				}
			}
			
			//
			// Update all rows parity
			//
			boolean bOdd = true;
			for (iChild = 0; iChild < lytList.getChildCount(); iChild++) {
				ViewPurchaseRow row = (ViewPurchaseRow)lytList.getChildAt(iChild);
				row.setOdd(bOdd);
				bOdd =  bOdd ? false : true;
			}
		} catch (Exception ex) {
			AppLog.logException(CLASS_NAME, "copyListToView", "Can not fill the list.", ex.toString());
		}
	}

	/**
	 * Copy data from internal data objects to corresponding UI controls.
	 */
	private void copyDataToView() {
		try {
			// The full rebuild runs only after setData swapped the list. Changes inside the same
			// list arrive through the list events, which call copyListToView directly.
			if (mListChanged) {
				mListChanged = false;
				copyListToView();
			}
		} catch (Exception ex) {}
		try {
			edtBalanceText.setText(getResources().getString(R.string.label_balance) + " \u20ac " + mAdmobPurchases.getBalanceAsString());
		} catch (Exception ex) {}
		
		//
		// Update the list of purchase items.
		//
		try { 
			// Selection mode is matched by reference to mItem. Every other row leaves selection
			// mode.
			switch (mMode) {
				case MODE_NORMAL: {
					for (int iChild = lytList.getChildCount() - 1; iChild >= 0; iChild--) {
						ViewPurchaseRow row = (ViewPurchaseRow)lytList.getChildAt(iChild);
						row.setSelectionMode(false);
					}
				} break;
				
				case MODE_SELECTION: {
					for (int iChild = lytList.getChildCount() - 1; iChild >= 0; iChild--) {
						ViewPurchaseRow row = (ViewPurchaseRow)lytList.getChildAt(iChild);
						PurchaseItem data = row.getData();
						row.setSelectionMode(data == mItem);
					}
				} break;
			}
		} catch (Exception ex) {}
	}

	/**
	 * Copy data from all the UI controls into internal data objects.
	 */
	public void copyViewToData() {
	}

	/**
	 * Display the UI controls according to the internal state.
	 */
	private void displayView() {
		
		try {
			//
			// Close the input method
			//
			View v = getFocusedChild();
			// Hides the soft keyboard whenever a child has focus. With HIDE_NOT_ALWAYS, a keyboard
			// shown with SHOW_FORCED stays up.
			if (v != null) {
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception ex) {}

		try {
			
			btnPrevious.setEnabled(true); 
			btnHelp.setEnabled(true); 
		} catch (Exception ex) {}
	}
	
	/**
	 * Add a listener in the list.
	 * 
	 * @param l - listener object that will be notified when an event will occur
	 */
	public void addListener(ViewPurchaseList.Listener l) {
		try {
			if (!mListeners.contains(l)) { mListeners.add(l); }
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Remove a listener from the list.
	 * 
	 * @param l - listener object to remove from the list
	 */
	public void removeListener(ViewPurchaseList.Listener l) {
		try {
			if (mListeners.contains(l)) { mListeners.remove(l); }
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Set the list of purchase items to work on.
	 * 
	 * @param itemsToPurchase - list of purchase items to display
	 */
	public void setData(PurchaseList itemsToPurchase, PurchaseList purchases, AdmobPurchaseList admobPurchases) {
		// Moves the account listener from the previous AdmobPurchaseList to the new one and clears
		// the selected item. Nothing is redrawn here; the next initializeProcess or
		// continueProcess does it.
		mPurchases = purchases;
		try {
			if (mAdmobPurchases != null) {
				mAdmobPurchases.removeAccountListener(this);
			}
			mAdmobPurchases = admobPurchases;
			mAdmobPurchases.addAccountListener(this);
		} catch (Exception ex) {}
		mItem = null;
		// Swaps the list listener and schedules a rebuild only when a different list is passed.
		if (mList != itemsToPurchase) {
			if (mList != null) { mList.removeListener(this); }
			mListChanged = true;
			mList = itemsToPurchase;
			mList.addListener(this);
		}
	}

	/**
	 * Start or re-start the activity. Called by the view owner activity.
	 */
	@Override
	public void initializeProcess() {
		// The lock drops clicks and row events during the redraw. Every start begins in normal
		// mode.
		mLocked = true;

		mMode = MODE_NORMAL;
		copyDataToView();
		displayView();
		
		mLocked = false;
	}

	/**
	 * An external event occurred (user confirmation, initialization, etc.). 
	 */
	@Override
	public void continueProcess() {
		mLocked = true;
		
		copyDataToView();
		displayView();
		
		mLocked = false;
	}

	/**
	 * Event handler.
	 */
	@Override
	public void onClick(View v) {
		if (!mLocked) {
			mLocked = true;
			
			//
			// Copy data from UI controls into internal data objects and display the UI controls accordingly.
			//
			copyViewToData();
			copyDataToView();
			displayView();
			
			// The state is synced and redrawn before the action runs, as the comment above says.
			if (v == btnPrevious) {
				performActionPrevious();
			} else if (v == btnHelp) {
				performActionHelp();
			}
			
			mLocked = false;
		}
	}

	/**
	 * Event handler.
	 */
	@Override
	public void onItemAdded(PurchaseList list, PurchaseItem  item) {
		// List events rebuild the rows at once. They do not check mLocked.
		copyListToView();
		displayView();
	}

	/**
	 * Event handler.
	 */
	@Override
	public void onItemRemoved(PurchaseList list, PurchaseItem  item) {
		copyListToView();
		displayView();
	}

	/**
	 * Event handler.
	 */
	@Override
	public void onItemUpdated(PurchaseList list, PurchaseItem  item) {
		copyListToView();
		displayView();
	}
	
	/**
	 * Event handler.
	 */
	@Override
	public void onListCleared(PurchaseList list) {
		copyListToView();
		displayView();
	}

	/**
	 * Event handler.
	 */
	@Override
	public void onListFilled(PurchaseList list) {
		copyListToView();
		displayView();
	}
	
	/**
	 * Event handler for item selection in the list.
	 */
	@Override
	public void onSelected(ViewPurchaseRow v) {
		// In normal mode, selecting a row enters selection mode. In selection mode, selecting
		// another row moves the selection to it.
		if (!mLocked) {
			mLocked = true;
			
			try {
				switch (mMode) {
					case MODE_NORMAL: {
						mItem = v.getData();
						mMode = MODE_SELECTION;
						copyDataToView();
						displayView();
					} break;
					
					case MODE_SELECTION: {
						mItem = v.getData();
						copyDataToView();
						displayView();
					} break;
				}
			} catch (Exception ex) {}
			
			mLocked = false;
		}
	}

	/**
	 * Event called by the item selection view when the purchase is initiated.
	 */
	@Override
	public void onInitiatePurchase(ViewPurchaseRow v, PurchaseItem item) {
		if (!mLocked) {
			mLocked = true;
			try {
				// Remembered before notifying so the purchase result can reach this row.
				mCurrentView = v;
				int iCount = mListeners.size();
				// Forward order with no catch per listener, so a listener that throws stops the
				// remaining ones.
				for (int i = 0; i < iCount; i++) {
					mListeners.get(i).onInitiatePurchase(this, item);
				}
			} catch (Exception ex) {}
			mLocked = false;
		}
	}

	/**
	 * Event called by the item selection view when the purchase is canceled.
	 */
	@Override
	public void onLeavePurchase (ViewPurchaseRow v) {
		if (!mLocked) {
			mLocked = true;
			
			// The mode is set to normal first, so performActionPrevious notifies onPrevious.
			// Leaving a purchase therefore leaves the screen.
			mMode = MODE_NORMAL;
			copyDataToView();
			displayView();
			performActionPrevious();
			
			mLocked = false;
		}
	}
    
	/**
	 * Event handler.
	 */
	@Override
	public boolean onTimerMotion() {
		return false;
	}
	
	/**
	 * Event called when back key is pressed.
	 */
	@Override
	public void onKeyBackPressed() {
		if (!mLocked) {
			mLocked = true;

			//
			// Copy data from UI controls into internal data objects and display the UI controls accordingly.
			//
			copyViewToData();
			copyDataToView();
			displayView();

			// The back key behaves exactly like the previous button.
			performActionPrevious();

			mLocked = false;
		}
	}

	/**
	 * Create the menu.
	 */
	@Override
	public boolean onCreateMenu(MenuInflater inflater, Menu menu) {
		return false;
	}

	/**
	 * Enable/Disable the menu items according to the condition.
	 */
	@Override
	public boolean onMenuOpened() {
		return true;
	}
	
	/**
	 * User action.
	 */
	@Override
	public boolean onMenuItemSelected(int id) {
		return false;
	}
	
	/**
	 * Activity receive a event message.
	 */
	@Override
	public void onBroadcastEvent () {
	}

	/**
	 * Call when a purchase is finished.
	 */
	@Override
	public void onPurchaseFinished(int result, int sku, String errorMessage) {
		try {
			// A result that arrives before any row started a purchase is ignored.
			if (mCurrentView != null) {
				mCurrentView.onPurchaseFinished(result, sku, errorMessage);
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Call when retrieving purchase items is finished.
	 */
	@Override
	public void onInventoryFinished(int result, int sku, String errorMessage) {
	}

	/**
	 * Call when the balance is changed.
	 */
	@Override
	public void onBalanceChanged (AdmobPurchaseList list) {
		// A balance change that arrives while locked is dropped. The label then updates on the
		// next refresh.
		if (!mLocked) {
			mLocked = true;

			//
			// Copy data from UI controls into internal data objects and display the UI controls accordingly.
			//
			copyViewToData();
			copyDataToView();
			displayView();
			
			mLocked = false;
		}
	}
}
