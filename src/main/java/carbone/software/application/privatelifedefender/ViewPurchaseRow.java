/*
 * Displays one PurchaseItem as a list row with a short and a full description, and lets the user
 * buy it. Tapping the row tells listeners it was selected; with selection mode on, the purchase
 * command panel shows. The buy button spends the AdmobPurchaseList balance after a confirmation
 * dialog if the balance covers the price, and otherwise asks listeners to start a billing
 * purchase. The row registers itself on its PurchaseItem through setData so that onUpdated can
 * refresh it, and free() drops that link and all row listeners.
 */
package carbone.software.application.privatelifedefender;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewPurchaseRow extends LinearLayout implements ViewInterface, View.OnClickListener, PurchaseItem.Listener {

	/**
	 * Callbacks for the row's owner: onInitiatePurchase starts a billing purchase, onSelected
	 * reports a tap on the row, and onLeavePurchase fires once the user acknowledges a successful
	 * purchase.
	 */
	public interface Listener {
		public void onInitiatePurchase(ViewPurchaseRow view, PurchaseItem item);
		public void onLeavePurchase(ViewPurchaseRow view);
		public void onSelected(ViewPurchaseRow view);
	}
	public static final String CLASS_NAME = ViewPurchaseRow.class.getName();
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * While true, onClick ignores taps; it is set during setData and during click handling so that
	 * a second tap cannot start another dialog or purchase.
	 */
	private boolean mLocked = false;
	private LinearLayout lytRow = null;
	private LinearLayout lytOddEven = null;
	private TextView edtPurchaseDescription = null;
	private LinearLayout lytPurchaseCommand = null;
	private TextView edtPurchaseFullDescription = null;
	private ImageButton btnBuy = null;
	private AdmobPurchaseList mAdmobPurchases = null;
	private PurchaseItem mData = null;
	private boolean mSelectionMode = false;
	private boolean mOdd = false;
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	private void displayErrorMessage(String message) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_box_error, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		dlg.setView(layout);
		TextView edtTile = (TextView) layout.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_box_error));
		TextView edtMessage = (TextView) layout.findViewById(R.id.textMessage);
		edtMessage.setText(message);
		dlg.setCancelable(false);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * The dialog can't be cancelled, so listeners only get onLeavePurchase when OK is pressed,
	 * after performSuccessValidation runs.
	 */
	private void displaySuccessMessage(String message) {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_box_success, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		dlg.setView(layout);
		TextView edtTile = (TextView) layout.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_license_upgrade));
		TextView edtMessage = (TextView) layout.findViewById(R.id.textMessage);
		edtMessage.setText(message);
		dlg.setCancelable(false);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				performSuccessValidation();
				dialog.dismiss();
			}
		});
		dlg.show();
	}

	private void askConfirmationPurchaseViaAdmob() {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.view_message_box_question, null);
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		dlg.setView(layout);
		TextView edtTile = (TextView) layout.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_confirm_purchase));
		TextView edtMessage = (TextView) layout.findViewById(R.id.textMessage);
		String strText = getResources().getString(R.string.question_message_confirm_purchase_admob);
		// The two numeric tokens in the string resource are replaced with the current balance and
		// the item's price.
		strText = strText.replaceAll("11111", mAdmobPurchases.getBalanceAsString());
		// The price is shown as an absolute value, so a price stored as -50 appears as 50,
		// matching the comparison made in onClick.
		strText = strText.replaceAll("22222", AppTools.formatAmount(Math.abs(AdmobPurchaseItem.getPurchasePrice(mData.getItemType()))));
		edtMessage.setText(strText);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				performActionPurchaseViaAdmob(true);
				dialog.dismiss();
			}
		});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Answering no does not cancel; the purchase falls through to the billing
				// listeners instead.
				performActionPurchaseViaAdmob(false);
				dialog.dismiss();
			}
		});
		dlg.show();
	}

	private void performActionSelection() {
		try {
			// Listeners are walked from last to first, and each call has its own try, so a
			// listener that throws does not stop the others.
			for (int i = mListeners.size() - 1; i >= 0; i--) {
				try {
					mListeners.get(i).onSelected(this);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}
	}

	private void performActionPurchaseViaAdmob(boolean validate) {
		try {
			if (validate == true) {
				// Pressing yes records a purchase of this item type in the Admob list and then
				// shows the success dialog.
				mAdmobPurchases.add(new AdmobPurchaseItem(mData.getItemType()));
				displaySuccessMessage(getResources().getString(R.string.confirmation_message_purchase_success));
			}
			else {
				performActionPurchaseViaBilling();
			}
		} catch (Exception ex) {
		}
	}

	private void performActionPurchaseViaBilling() {
		try {
			AppLog.logInfo("Purchase request initiated.");
			for (int i = mListeners.size() - 1; i >= 0; i--) {
				try {
					mListeners.get(i).onInitiatePurchase(this, mData);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}
	}

	private void performSuccessValidation() {
		try {
			// Unlike the other notify loops, this one runs in order inside a single try, so an
			// exception from one listener ends the loop for the listeners after it.
			for (int i = 0, iCount = mListeners.size(); i < iCount; i++) {
				mListeners.get(i).onLeavePurchase(this);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The row layout is inflated into this view, and the row and the buy button both route taps to
	 * onClick. If this fails, the fields stay null; later methods catch the resulting exceptions
	 * and do nothing.
	 */
	private void initialize() {
		try {
			mInflater  = LayoutInflater.from(mContext);
			mInflater.inflate(R.layout.view_purchase_row, this, true);
			lytRow = (LinearLayout) findViewById(R.id.purchaseRow);
			lytRow.setOnClickListener(this);
			lytOddEven = (LinearLayout) findViewById(R.id.oddEven);
			edtPurchaseDescription = (TextView) findViewById(R.id.purchaseDescription);
			lytPurchaseCommand = (LinearLayout) findViewById(R.id.purchaseCommand);
			edtPurchaseFullDescription = (TextView) findViewById(R.id.purchaseFullDescription);
			btnBuy = (ImageButton) findViewById(R.id.button_buy);
			btnBuy.setOnClickListener(this);
		} catch (Exception ex) {
			AppLog.logException(CLASS_NAME, "initialize", "Can not initialize the view.", ex.toString());
		}
	}

	private void copyDataToView() {
		try {
			// Constructors call this before any data is set, so both texts start blank.
			if (mData == null) {
				edtPurchaseDescription.setText("");
				edtPurchaseFullDescription.setText("");
			}
			else {
				edtPurchaseDescription.setText(PurchaseItem.getShortDescription(getContext(), mData));
				edtPurchaseFullDescription.setText(PurchaseItem.getFullDescription(getContext(), mData));
			}
		} catch (Exception ex) {
		}
	}

	private void copyViewToData() {
	}

	private void displayView() {
		try {
			// In selection mode, taps on the row are turned off and the purchase command panel is
			// shown; otherwise the row is tappable and the panel is removed from the layout.
			if (mSelectionMode == true) {
				lytRow.setClickable(false);
				lytPurchaseCommand.setVisibility(View.VISIBLE);
			}
			else {
				lytRow.setClickable(true);
				lytPurchaseCommand.setVisibility(View.GONE);
			}
			// Odd rows get a quarter-transparent background to stripe the list.
			if (mOdd == true) {
				lytOddEven.setBackgroundResource(R.color.quarter_transparent);
			}
			else {
				lytOddEven.setBackgroundResource(R.color.transparent);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Call this when the row is discarded, so the PurchaseItem stops calling onUpdated on it.
	 */
	public void free() {
		try {
			if (mData != null) {
				mData.removeListener(this);
			}
		} catch (Exception ex) {
		}
		mListeners.clear();
	}

	public void addListener(Listener l) {
		try {
			// Duplicates are ignored, so each listener is notified only once per event.
			if (mListeners.contains(l) == false) {
				mListeners.add(l);
			}
		} catch (Exception ex) {
		}
	}

	public void removeListener(Listener l) {
		try {
			if (mListeners.contains(l) == true) {
				mListeners.remove(l);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The data must be non-null: a null item throws at addListener before mLocked is reset, and
	 * the row then ignores every later click. Setting data also turns selection mode off.
	 */
	public void setData(PurchaseItem data, AdmobPurchaseList admobPurchases) {
		mLocked = true;
		mAdmobPurchases = admobPurchases;
		mData = data;
		mData.addListener(this);
		mSelectionMode = false;
		copyDataToView();
		displayView();
		mLocked = false;
	}

	public PurchaseItem getData() {
		return mData;
	}

	public void initializeProcess() {
	}

	public void continueProcess() {
	}

	public void setSelectionMode(boolean enabled) {
		// Nothing is redrawn unless the mode actually changes.
		if (mSelectionMode != enabled) {
			mSelectionMode = enabled;
			copyDataToView();
			displayView();
		}
	}

	public void setOdd(boolean odd) {
		if (mOdd != odd) {
			mOdd = odd;
			displayView();
		}
	}

	public boolean isOdd() {
		return mOdd;
	}

	public void onUpdated(PurchaseItem item) {
		// Only notifications from the item this row currently shows trigger a redraw.
		if (mData == item) {
			copyDataToView();
			displayView();
		}
	}

	public void onClick(View v) {
		// mLocked is reset after the try, so an exception inside a handler does not leave the row
		// locked.
		if (mLocked == false) {
			mLocked = true;
			try {
				if (v == lytRow) {
					performActionSelection();
				}
				else if (v == btnBuy) {
					// The Admob route needs a non-null list and a balance of at least the absolute
					// price. For example, a balance of 100 and a price of -50 opens the
					// confirmation, while a balance of 30 goes straight to billing.
					if (mAdmobPurchases != null && mAdmobPurchases.getBalance() >= Math.abs(AdmobPurchaseItem.getPurchasePrice(mData.getItemType()))) {
						askConfirmationPurchaseViaAdmob();
					}
					else {
						performActionPurchaseViaBilling();
					}
				}
			} catch (Exception ex) {
			}
			mLocked = false;
		}
	}

	public ViewPurchaseRow(Context context) {
		super(context);
		mContext = context;
		initialize();
		copyDataToView();
	}

	public ViewPurchaseRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		copyDataToView();
	}

	public ViewPurchaseRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
		copyDataToView();
	}

	/**
	 * The ViewInterface hooks below do nothing for this row; only onMenuOpened returns true.
	 */
	@Override
	public boolean onTimerMotion() {
		return false;
	}

	public void onKeyBackPressed() {
	}


    @Override
    public boolean onCreateMenu(MenuInflater inflater, Menu menu) {
        return false;
    }


    @Override
    public boolean onMenuOpened() {
        return true;
    }


    @Override
    public boolean onMenuItemSelected(int id) {
        return false;
    }


    @Override
    public void onBroadcastEvent() {
    }


	@Override
	public void onPurchaseFinished(int result, int sku, String errorMessage) {
		// A result of 1 shows the success dialog. Any other code is put into the failure message,
		// and the sku and errorMessage arguments are not used.
		switch (result) {
		// 1 is the successful purchase result
		case 1:
			displaySuccessMessage(getResources().getString(R.string.confirmation_message_purchase_success));
			break;
		default:
			// The placeholder token in the failure string is replaced by the numeric result code,
			// so a result of 7 is shown as 7.
			String strText = getResources().getString(R.string.error_message_purchase_failed).replaceFirst("123456789", String.valueOf(result));
			displayErrorMessage(strText);
			break;
		}
	}


	@Override
	public void onInventoryFinished(int result, int sku, String errorMessage) {
	}
}
