package carbone.software.application.privatelifedefender;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/* ****************************************
 * Call record view : list of registered call records.
 *
 *
 **************************************** */

public class ViewCallRecordList extends LinearLayout
		implements
			ViewInterface,
			View.OnClickListener,
			CallRecordList.Listener,
			ViewCallRecordRow.Listener

{
	// -------------------------------------------------------------------------
	// OBJECT LISTENER INTERFACE

	// Interface definition for a callback to be invoked when data needs to be
	//  changed / updated.
	public interface Listener
	{
		// Indicates that previous view should be done.
		void onPrevious(ViewCallRecordList view);

		// Indicates that entry should be added.
		void onAddItem(ViewCallRecordList view, CallRecordItem item);

		// Indicates that entry should be displayed.
		void onItemSelected(ViewCallRecordList view, CallRecordItem item);
	}

	// -------------------------------------------------------------------------
	// CONSTANTS

	// Logger display TAG.
	public static final String CLASS_NAME = ViewCallRecordList.class.getName();

	// Operational mode.
	private static final int MODE_NORMAL = 0;
	/**
	 * INITIALIZE only lasts until the next copyDataToView, which moves it to SELECT. VALIDATE is
	 * held while selected rows are collected, and CONFIRM while the confirmation dialog is open.
	 * Both disable all buttons.
	 */
	private static final int MODE_DELETION_INITIALIZE = 1;
	private static final int MODE_DELETION_SELECT = 2;
	private static final int MODE_DELETION_VALIDATE = 3;
	private static final int MODE_DELETION_CONFIRM = 4;

	// -------------------------------------------------------------------------
	// MEMBERS

	// Context used to display the page.
	private Context mContext = null;

	// Layout inflater.
	private LayoutInflater mInflater = null;

	// Reentrance management.
	private boolean mLocked = false;

	// Displayed items.
	private ImageButton btnPrevious = null;
	private ScrollView scvList = null;
	private LinearLayout lytList = null;
	private ImageButton btnDelete = null;
	private ImageButton btnValidate = null;

	// Notifications of the section.
	private NotificationList mNotifications = null;

	// All phone numbers.
	private PhoneNumberList mPhoneNumberList = null;

	// List of all available call records.
	private CallRecordList mList = new CallRecordList();

	// List of items to be processed.
	private CallRecordList mItemsToProcess = new CallRecordList();

	// Current day of displayed list.
	// Use to know if the screen should be refreshed.
	private int mListDay = 0;
	/**
	 * Calendar months are 0-based but DAY_OF_MONTH is never 0, so the first isDateChanged call
	 * always reports a change.
	 */
	private int mListMonth = 0;
	private int mListYear = 0;
	/**
	 * Starts true so the first copyDataToView builds the rows.
	 */
	private boolean mListChanged = true;

	// Current mode.
	private int mMode = MODE_NORMAL;

	// Listeners.
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	// -------------------------------------------------------------------------
	// LIFECYCLE

	public ViewCallRecordList(Context context)
	{
		super(context);

		// Instanciate class members.
		mContext = context;

		// Apply first initialization.
		initialize();
		// initialize must come first because copyDataToView and displayView use the views it looks
		// up. mList is still an empty list here, so no rows are built.
		copyDataToView();
		displayView();
	}

	// End of constructor.

	// -------------------------------------------------------------------------

	public ViewCallRecordList(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Instanciate class members.
		mContext = context;

		// Apply first initialization.
		initialize();
		copyDataToView();
		displayView();
	}

	// End of constructor.

	// -------------------------------------------------------------------------

	public ViewCallRecordList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Instanciate class members.
		mContext = context;

		// Apply first initialization.
		initialize();
		copyDataToView();
		displayView();
	}

	// End of constructor.

	// -------------------------------------------------------------------------
	// UIC

	// -------------------------------------------------------------------------

	private void displayErrorMessage(String text)
	{
		LayoutInflater li = LayoutInflater.from(mContext);
		View dlgView = li.inflate(R.layout.dialog_message_box_error, null);

		android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(ViewCallRecordList.this.getContext()).create();
		dlg.setView(dlgView);

		TextView edtTile = (TextView) dlgView.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_box_error));

		TextView edtMessage = (TextView) dlgView.findViewById(R.id.textMessage);
		edtMessage.setText(text);

		// Not cancelable, so only the OK button closes it.
		dlg.setCancelable(false);
		dlg.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});

		dlg.show();
	}

	// -------------------------------------------------------------------------

	private void askConfirmationDeletion()
	{
		LayoutInflater li = LayoutInflater.from(mContext);
		View dlgView = li.inflate(R.layout.view_message_box_question, null);

		android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(ViewCallRecordList.this.getContext()).create();
		dlg.setView(dlgView);

		TextView edtTile = (TextView) dlgView.findViewById(R.id.textTitle);
		edtTile.setText(getResources().getString(R.string.title_message_confirm_deletion));

		TextView edtMessage = (TextView) dlgView.findViewById(R.id.textMessage);
		edtMessage.setText(getResources().getString(R.string.question_message_confirm_deletion));

		// Both buttons go through confirmDeletion, which clears the pending items and returns to
		// normal mode; only the positive button removes them. Not cancelable, so no other way
		// closes it and leaves the view in confirm mode.
		dlg.setCancelable(false);
		dlg.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_delete),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						confirmDeletion(true);
						dialog.dismiss();
					}
				});

		dlg.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						confirmDeletion(false);
						dialog.dismiss();
					}
				});

		dlg.show();
	}

	// -------------------------------------------------------------------------
	// UIC Interface

	private boolean isDateChanged()
	{
		boolean result = true;
		// Has a side effect: a different date is stored, so a second call on the same day returns
		// false. Compares the device's local calendar date.
		Calendar calendarCurrent = GregorianCalendar.getInstance();
		int iCurrentDay = calendarCurrent.get(Calendar.DAY_OF_MONTH);
		int iCurrentMonth = calendarCurrent.get(Calendar.MONTH);
		int iCurrentYear = calendarCurrent.get(Calendar.YEAR);

		if ((mListDay == iCurrentDay) && (mListMonth == iCurrentMonth) && (mListYear == iCurrentYear))
		{
			result = false;
		}
		else
		{
			mListDay = iCurrentDay;
			mListMonth = iCurrentMonth;
			mListYear = iCurrentYear;
		}

		return result;
	}

	// End of isDateChanged.

	// -------------------------------------------------------------------------
	// UIC Action

	private void performActionPrevious()
	{
		try
		{
			switch (mMode)
			{
				case MODE_NORMAL :
				{
					/* ----------------------------------------------------- */
					// Display the previous page.
					// Notify the parent.
					for (int i = mListeners.size() - 1; i >= 0; i--)
					{
						// Listeners are walked from the end so one that removes itself during its
						// callback does not shift those still to be called. An exception from one
						// is swallowed so the rest are still notified.
						try
						{
							mListeners.get(i).onPrevious(this);
						}
						catch (Exception e)
						{
							;
						}
					}
				}
					break;

				case MODE_DELETION_INITIALIZE :
				case MODE_DELETION_SELECT :
				{
					/* ----------------------------------------------------- */
					// Consider as cancel.
					mMode = MODE_NORMAL;
					copyDataToView();
					displayView();
				}
					break;

				// Falls through to default: back is ignored while deletion is being validated or
				// confirmed.
				case MODE_DELETION_VALIDATE :
				case MODE_DELETION_CONFIRM :
				{
					/* ----------------------------------------------------- */
				}
				default :
					// Ignore.
					break;
			}
		}
		catch (Exception ignore)
		{
			;
		}
	}

	// End of performActionPrevious.

	// -------------------------------------------------------------------------

	private void performActionDelete()
	{
		try
		{
			switch (mMode)
			{
				case MODE_NORMAL :
				{
					/* ----------------------------------------------------- */
					// Set deletion mode.
					// Then refresh.
					mMode = MODE_DELETION_INITIALIZE;
					copyDataToView();
					displayView();
				}
					break;

				case MODE_DELETION_INITIALIZE :
				{
					/* ----------------------------------------------------- */
					// Consider as cancel.
					mMode = MODE_NORMAL;
					copyDataToView();
					displayView();
				}
					break;

				// Falls through to default: delete is ignored once selection has started.
				case MODE_DELETION_SELECT :
				case MODE_DELETION_VALIDATE :
				case MODE_DELETION_CONFIRM :
				{
					/* ----------------------------------------------------- */
				}
				default :
					// Ignore.
					break;
			}
		}
		catch (Exception ignore)
		{
			;
		}
	}

	// End of performActionDelete.

	// -------------------------------------------------------------------------

	private void performActionValidate()
	{
		try
		{
			switch (mMode)
			{
				case MODE_DELETION_SELECT :
				{
					/* ----------------------------------------------------- */
					// Warning.
					// Set confirm deletion mode.
					// Then refresh.
					// Then ask.
					mMode = MODE_DELETION_VALIDATE;
					// VALIDATE is shown first so all buttons are disabled before the dialog opens.
					displayView();

					// Clear items.
					mItemsToProcess.clear();
					try
					{
						View vList;
						int iIndex;
						int iListCount;

						// The selection is read again from the rows rather than reusing the list
						// built in SELECT mode.
						iListCount = lytList.getChildCount();
						for (iIndex = 0; iIndex < iListCount; iIndex++)
						{
							vList = lytList.getChildAt(iIndex);
							if (vList instanceof ViewCallRecordRow)
							{
								ViewCallRecordRow vObj = (ViewCallRecordRow) vList;
								if (vObj.isSelected())
								{
									mItemsToProcess.add(vObj.getData());
								}
							}
						}
					}
					catch (Exception e)
					{
						;
					}

					// With nothing selected, the deletion ends without asking.
					if (mItemsToProcess.size() > 0)
					{
						// Items to be processed, ask for confirmation.
						mMode = MODE_DELETION_CONFIRM;
						copyDataToView();
						displayView();

						askConfirmationDeletion();
					}
					else
					{
						mMode = MODE_NORMAL;
						copyDataToView();
						displayView();
					}
				}
					break;

				// Validate in any other mode just returns to normal mode.
				default :
					// Return in normal mode.
					mMode = MODE_NORMAL;
					copyDataToView();
					displayView();
					break;
			}
		}
		catch (Exception ignore)
		{
			// Return in normal mode.
			mMode = MODE_NORMAL;
			copyDataToView();
			displayView();
		}
	}

	// End of performActionValidate.

	// -------------------------------------------------------------------------

	private void confirmDeletion(boolean validated)
	{
		try
		{
			if (validated)
			{
				// Remove the items to be processed.
				int i;
				CallRecordItem item;
				// Removal happens only on confirmation. Whatever happens here, the pending items
				// are cleared and normal mode is restored below.
				for (i = mItemsToProcess.size() - 1; i >= 0; i--)
				{
					item = mItemsToProcess.get(i);
					mList.remove(item);
				}
			}
		}
		catch (Exception ignore)
		{
			;
		}

		// Return in normal mode.
		mItemsToProcess.clear();
		mMode = MODE_NORMAL;
		copyDataToView();
		displayView();
	}

	// End of confirmDeletion.

	// -------------------------------------------------------------------------
	// INTERNAL MANAGEMENT

	private void initialize()
	{
		// Create the associated view.
		mInflater = LayoutInflater.from(mContext);
		// Attached to this layout, so findViewById below finds the inflated children.
		mInflater.inflate(R.layout.view_call_record_list, this, true);

		// Get display components.
		btnPrevious = (ImageButton) findViewById(R.id.button_previous);
		btnPrevious.setOnClickListener(this);
		scvList = (ScrollView) findViewById(R.id.scroller_list_content);
		lytList = (LinearLayout) findViewById(R.id.layout_list_content);
		btnDelete = (ImageButton) findViewById(R.id.button_delete);
		btnDelete.setOnClickListener(this);
		btnValidate = (ImageButton) findViewById(R.id.button_validate);
		btnValidate.setOnClickListener(this);
	}

	// End of initialize.

	// -------------------------------------------------------------------------

	private void copyListToView()
	{
		try
		{
			ArrayList<View> vTmpList = new ArrayList<View>();
			int iIndex;
			int iIndexTmp;
			int iCount;
			boolean bFound;
			boolean bOdd;
			int iStart;
			int iStop;

			// Affect rows.
			for (iIndexTmp = 0, iCount = mList.size(); iIndexTmp < iCount; iIndexTmp++)
			{
				// A row is reused when it already shows this exact item object (reference
				// comparison); otherwise a new one is created. vTmpList follows mList order.
				CallRecordItem item = mList.get(iIndexTmp);
				bFound = false;
				for (iIndex = 0; iIndex < lytList.getChildCount(); iIndex++)
				{
					if (lytList.getChildAt(iIndex) instanceof ViewCallRecordRow)
					{
						ViewCallRecordRow objTmp = (ViewCallRecordRow) lytList.getChildAt(iIndex);
						if (objTmp.getData() == item)
						{
							bFound = true;
							vTmpList.add(objTmp);
							break;
						}
					}
				}

				if (bFound == false)
				{
					// Create it.
					ViewCallRecordRow objTmp = new ViewCallRecordRow(getContext());
					objTmp.addListener(this);
					objTmp.setData(mPhoneNumberList, item);
					vTmpList.add(objTmp);
				}
			}

			// Add separators.
			if (vTmpList.size() > 0)
			{
				// Separators are inserted while walking backward. A group ends when a row's date
				// is strictly below the current group's date, and a separator carrying the group's
				// date goes at the group's first index. Inserting at or above the current index
				// leaves lower indices valid. Example with dates 3, 5, 5: sep(5) goes at 1, then
				// sep(3) at 0, giving sep3, 3, sep5, 5, 5. Groups match days only when mList is in
				// ascending date order.
				iStart = vTmpList.size();
				iStop = vTmpList.size() - 1;
				// No separator is ever made with this start value, because iStart exceeds iStop
				// until the first group opens. The group reached last gets its separator after the
				// loop.
				long lLastDate = 99999999;
				long lTmpDate;
				for (iIndexTmp = vTmpList.size() - 1; iIndexTmp >= 0; iIndexTmp--)
				{
					View objView = vTmpList.get(iIndexTmp);
					if (objView instanceof ViewCallRecordRow)
					{
						ViewCallRecordRow objRow = (ViewCallRecordRow) objView;
						CallRecordItem itemTmp = objRow.getData();
						lTmpDate = AppTools.extractDate(itemTmp.getCreationTime());
						if (lTmpDate < lLastDate)
						{
							// Insert a separator.
							// new for the last saved element.
							if (iStart <= iStop)
							{
								ViewCallRecordRowSeparator objSeparator = new ViewCallRecordRowSeparator(ViewCallRecordList.this.getContext());
								objSeparator.setData(lLastDate);
								vTmpList.add(iStart, objSeparator);
							}

							// Register new sequence parameters.
							lLastDate = AppTools.extractDate(itemTmp.getCreationTime());
							iStop = iIndexTmp;
						}
					}

					// Update loop counters.
					// Keep in mind the currently evaluated element.
					iStart = iIndexTmp;
				}

				// Insert a separator for previous sequence.
				if (iStart <= iStop)
				{
					ViewCallRecordRowSeparator objSeparator = new ViewCallRecordRowSeparator(ViewCallRecordList.this.getContext());
					objSeparator.setData(lLastDate);
					vTmpList.add(iStart, objSeparator);
				}
			}

			// Format view content.
			for (iIndex = 0, iCount = vTmpList.size(); iIndex < iCount; iIndex++)
			{
				View objContent = vTmpList.get(iIndex);

				// Add internal view.
				// Must be added at top, otherwise it shift display.
				// Cause: ScrollView height change after elements are really
				//  added.
				try
				{
					lytList.removeView(objContent);
				}
				catch (Exception ignore)
				{
					;
				}

				if (iIndex >= lytList.getChildCount())
				{
					lytList.addView(objContent);
				}
				else
				{
					// The child displaced here is dropped. If it is still wanted, it appears later
					// in vTmpList and is re-added at its own index.
					lytList.addView(objContent, iIndex);

					// Remove previous at it should have added on top of the old
					//  one.
					lytList.removeViewAt(iIndex + 1);
				}
			}

			// Remove extra rows.
			while (lytList.getChildCount() > vTmpList.size())
			{
				// Children beyond the vTmpList count are freed before removal.
				iIndex = lytList.getChildCount() - 1;
				View objContent = lytList.getChildAt(iIndex);
				if (objContent instanceof ViewCallRecordRowSeparator)
				{
					ViewCallRecordRowSeparator objTmp = (ViewCallRecordRowSeparator) objContent;
					objTmp.free();
				}
				else if (objContent instanceof ViewCallRecordRow)
				{
					ViewCallRecordRow objTmp = (ViewCallRecordRow) objContent;
					objTmp.free();
				}
				lytList.removeViewAt(iIndex);
			}

			// Format content.
			bOdd = true;
			// Row shading restarts after each separator, so the first row under a separator gets
			// setOdd(true).
			for (iIndex = 0; iIndex < lytList.getChildCount(); iIndex++)
			{
				View objItem = lytList.getChildAt(iIndex);

				if (objItem instanceof ViewCallRecordRow)
				{
					((ViewCallRecordRow) objItem).setOdd(bOdd);
					bOdd = (bOdd == true) ? false : true;
				}
				else
				{
					bOdd = true;
				}
			}
		}
		catch (Exception e)
		{
			// Record the exception.
			AppLog.logException(CLASS_NAME, "copyListToView", "Can not fill the list.", e.toString());
		}
	}

	// End of copyListToView.

	// -------------------------------------------------------------------------

	// Copy the data to the display.
	private void copyDataToView()
	{
		/* ------------------------------------------------------------------ */
		// Transfer all list data only when it has changed.
		try
		{
			// The flag is cleared before rebuilding, so a failed rebuild is not retried until the
			// flag is set again.
			if (mListChanged)
			{
				mListChanged = false;
				copyListToView();
			}
		}
		catch (Exception ignore)
		{
			;
		}

		/* ------------------------------------------------------------------ */
		// Transfer list data to the screen.
		try
		{
			switch (mMode)
			{
				case MODE_NORMAL :
					// Display list for viewing.
					{
						int iIndex;
						View vList;

						for (iIndex = lytList.getChildCount() - 1; iIndex >= 0; iIndex--)
						{
							vList = lytList.getChildAt(iIndex);
							if (vList instanceof ViewCallRecordRow)
							{
								((ViewCallRecordRow) vList).setSelectionMode(false);
							}
						}
					}
					break;

				// Turns INITIALIZE into SELECT right away, so the displayView that follows shows
				// selection-mode buttons. All rows start unselected.
				case MODE_DELETION_INITIALIZE :
				{
					// Switch in deletion view mode.
					mMode = MODE_DELETION_SELECT;

					// Clear items.
					mItemsToProcess.clear();

					// Reset current selection.
					int iIndex;
					View vList;
					for (iIndex = lytList.getChildCount() - 1; iIndex >= 0; iIndex--)
					{
						vList = lytList.getChildAt(iIndex);
						if (vList instanceof ViewCallRecordRow)
						{
							((ViewCallRecordRow) vList).setSelectionMode(true);
							((ViewCallRecordRow) vList).setSelected(false);
						}
					}
				}
					break;

				// Recomputes the selected items so displayView enables validate only when at least
				// one row is selected.
				case MODE_DELETION_SELECT :
				{
					// Clear items.
					mItemsToProcess.clear();

					// Display selection content.
					try
					{
						View vList;
						int iIndex;
						int iListCount;

						iListCount = lytList.getChildCount();
						for (iIndex = 0; iIndex < iListCount; iIndex++)
						{
							vList = lytList.getChildAt(iIndex);
							if (vList instanceof ViewCallRecordRow)
							{
								ViewCallRecordRow vObj = (ViewCallRecordRow) vList;
								if (vObj.isSelected())
								{
									mItemsToProcess.add(vObj.getData());
								}
							}
						}
					}
					catch (Exception e)
					{
						;
					}
				}
				default :
					break;
			}
		}
		catch (Exception ignore)
		{
			;
		}
	}

	// End of copyDataToView.

	// -------------------------------------------------------------------------

	// Copy the display data to the object: nothing to transfer.
	public void copyViewToData()
	{
	}

	// End of copyViewToData.

	// -------------------------------------------------------------------------

	private boolean isActionDeleteAvailable()
	{
		boolean result = false;

		try
		{
			switch (mMode)
			{
				case MODE_NORMAL :
					if (mList.size() > 0)
					{
						result = true;
					}
					break;

				default :
					break;
			}
		}
		catch (Exception e)
		{
			;
		}

		// Result.
		return result;
	}

	// End of isActionDeleteAvailable.

	// -------------------------------------------------------------------------
	// UIC Refresh

	private void displayView()
	{
		// Hide the keyboard.
		try
		{
			// The keyboard is hidden only when a child holds focus.
			View focusView = getFocusedChild();
			if (focusView != null)
			{
				InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception ignore)
		{
			;
		}

		try
		{
			switch (mMode)
			{
				case MODE_NORMAL :
				{
					btnPrevious.setEnabled(true);
					btnDelete.setEnabled(mList.size() > 0 ? true : false);
					btnValidate.setEnabled(false);
				}
					break;

				case MODE_DELETION_INITIALIZE :
				{
					btnPrevious.setEnabled(true);
					btnDelete.setEnabled(false);
					btnValidate.setEnabled(false);
				}
					break;

				case MODE_DELETION_SELECT :
				{
					btnPrevious.setEnabled(true);
					btnDelete.setEnabled(false);
					btnValidate.setEnabled(mItemsToProcess.size() > 0 ? true : false);
				}
					break;

				case MODE_DELETION_VALIDATE :
				case MODE_DELETION_CONFIRM :
				{
					btnPrevious.setEnabled(false);
					btnDelete.setEnabled(false);
					btnValidate.setEnabled(false);
				}
					break;

				default :
					break;
			}
		}
		catch (Exception ignore)
		{
			;
		}
	}

	// -------------------------------------------------------------------------
	// PUBLIC MANAGEMENT

	public void addListener(Listener l)
	{
		try
		{
			// Prevents adding multiple times.
			if (!mListeners.contains(l))
			{
				mListeners.add(l);
			}
		}
		catch (Exception ignore)
		{
			;
		}
	}

	// End of addListener.

	// -------------------------------------------------------------------------

	public void removeListener(Listener l)
	{
		try
		{
			// Remove only a registered listener.
			if (mListeners.contains(l))
			{
				mListeners.remove(l);
			}
		}
		catch (Exception ignore)
		{
			;
		}
	}

	// End of removeListener.

	// -------------------------------------------------------------------------

	public void setData(PhoneNumberList phoneNumberList, CallRecordList list, PurchaseList purchases, NotificationList notifications)
	{
		// Memorize the section notification list.
		mPhoneNumberList = phoneNumberList;
		mNotifications = notifications;
		if (mNotifications != null)
		{
			try
			{
				// Remove invalid messages.
				mNotifications.removeByType(NotificationItem.CALL_MISSED);
				mNotifications.removeByType(NotificationItem.CALL_REJECTED);
				mNotifications.removeByType(NotificationItem.CALL_RECORDED);
			}
			catch (Exception e)
			{
				;
			}
		}

		// Memorize the data list.
		if (mList != list)
		{
			// Detach from the previous list so its events stop updating this view. list must not
			// be null, because addListener is called on it unchecked.
			if (mList != null)
			{
				mList.removeListener(this);
			}
			mListChanged = true;
			mList = list;
			mList.addListener(this);
		}
		else
		{
			// Check if list should be refreshed: new day.
			if (isDateChanged())
			{
				// Update the view.
				mListChanged = true;
			}
		}

		// Displays the new data.
		// Set normal display.
		mMode = MODE_NORMAL;
		// Any deletion in progress is dropped, since setData always returns to normal mode.
		copyDataToView();
		displayView();
	}

	// End of setData.

	// -------------------------------------------------------------------------
	// Start the process.

	public void initializeProcess()
	{
		;
	}

	// End of initializeProcess.

	// -------------------------------------------------------------------------
	// Continue the process.

	public void continueProcess()
	{
		;
	}

	// End of continueProcess.

	// -------------------------------------------------------------------------
	// View.OnClickListener

	public void onClick(View v)
	{
		// mLocked makes nested events be ignored while one action runs, for instance a listener
		// callback that leads back here. It is not a thread lock.
		if (mLocked == false)
		{
			mLocked = true;

			// Validate current data.
			copyViewToData();

			// Update view.
			copyDataToView();
			displayView();

			// Apply the action of the clicked button.
			if (v == btnPrevious)
			{
				performActionPrevious();
			}
			else if (v == btnValidate)
			{
				performActionValidate();
			}
			else if (v == btnDelete)
			{
				performActionDelete();
			}

			// No reentrance any more.
			mLocked = false;
		}
	}

	// End of onClick.

	// -------------------------------------------------------------------------
	// CallRecordList.Listener

	public void onItemAdded(CallRecordList list, CallRecordItem item)
	{
		// Add an additionnal display.
		copyListToView();

		// Display the data.
		displayView();
	}

	// End of onItemAdded.

	// -------------------------------------------------------------------------

	public void onItemRemoved(CallRecordList list, CallRecordItem item)
	{
		// Refresh the list display.
		copyListToView();

		// Display the data.
		displayView();
	}

	// End of onItemRemoved.

	// -------------------------------------------------------------------------

	public void onItemUpdated(CallRecordList list, CallRecordItem item)
	{
		// Refresh the list display.
		copyListToView();

		// Display the data.
		displayView();
	}

	// End of onItemUpdated.

	// -------------------------------------------------------------------------

	public void onListCleared(CallRecordList list)
	{
		// Refresh the list display.
		copyListToView();

		// Display the data.
		displayView();
	}

	// End of onListCleared.

	// -------------------------------------------------------------------------

	public void onListFilled(CallRecordList list)
	{
		// Refresh the list display.
		copyListToView();

		// Display the data.
		displayView();
	}

	// End of onListFilled.

	// -------------------------------------------------------------------------
	// ViewCallRecordRow.Listener

	public void onSelected(ViewCallRecordRow v)
	{
		// Check the reentrance.
		if (mLocked == false)
		{
			mLocked = true;

			try
			{
				switch (mMode)
				{
					case MODE_NORMAL :
					{
						// Display the selected item.
						// Notify the parent.
						for (int i = mListeners.size() - 1; i >= 0; i--)
						{
							try
							{
								// Reverse walk and per-listener catch, as in
								// performActionPrevious.
								mListeners.get(i).onItemSelected(this, v.getData());
							}
							catch (Exception e)
							{
								;
							}
						}
					}
						break;

					default :
						break;
				}
			}
			catch (Exception ignore)
			{
				;
			}

			// Allow single click.
			mLocked = false;
		}
	}

	// End of onSelected.

	// -------------------------------------------------------------------------

	public void onContentSelectionChanged(ViewCallRecordRow v)
	{
		// Check the reentrance.
		if (mLocked == false)
		{
			mLocked = true;

			try
			{
				switch (mMode)
				{
					case MODE_NORMAL :
						// Nothing to be done.
						break;

					case MODE_DELETION_SELECT :
						// Refreshes the pending items and the validate button after each selection
						// change.
						copyDataToView();
						displayView();
						break;

					default :
						break;
				}
			}
			catch (Exception ignore)
			{
				;
			}

			// Allow single click.
			mLocked = false;
		}
	}

	// End of onContentSelectionChanged.

	// -------------------------------------------------------------------------
	// ViewInterface

	// -------------------------------------------------------------------------

	public boolean onTimerMotion()
	{
		// Check if list should be refreshed: new day.
		if (isDateChanged())
		{
			// Update the view.
			mListChanged = true;
			// Always returns false, whether or not the view was refreshed.
			copyDataToView();
			displayView();
		}

		// Do not process the event.
		return false;
	}

	// End of onTimerMotion.

	// -------------------------------------------------------------------------

	public void onKeyBackPressed()
	{
		// Check the reentrance.
		if (mLocked == false)
		{
			mLocked = true;

			// Apply the action.
			copyViewToData();
			copyDataToView();
			displayView();
			// Back acts like the previous button, including cancelling a selection.
			performActionPrevious();

			// Allow single click.
			mLocked = false;
		}
	}

	// End of onKeyBackPressed.

	// -------------------------------------------------------------------------

	public void onBroadcastEvent()
	{
		;
	}

	// End of onBroadcastEvent.

	// -------------------------------------------------------------------------
	// Menu

	public boolean onCreateMenu(MenuInflater inflater, Menu menu)
	{
		boolean result = false;

		// Check the reentrance.
		if (mLocked == false)
		{
			mLocked = true;

			try
			{
				// Call records.
				{
					int iItem;

					// Create the menu.
					menu.clear();
					inflater.inflate(R.menu.menu_call_record_list, menu);

					for (iItem = 0; iItem < menu.size(); iItem++)
					{
						MenuItem i = menu.getItem(iItem);
						switch (i.getItemId())
						{
							case R.id.menu_item_delete :
								// Same rule as the delete button: enabled only in normal mode with
								// a non-empty list.
								i.setEnabled(isActionDeleteAvailable());
								break;

						}
					}
				}

				// Returns false when the menu could not be built or when another event holds the
				// lock.
				result = true;
			}
			catch (Exception e)
			{
				// Record the exception.
				AppLog.logException(CLASS_NAME, "onCreateMenu", "Can not process the event.", e.toString());
			}

			// Allow single click.
			mLocked = false;
		}

		return result;
	}

	// End of onCreateMenu.

	// -------------------------------------------------------------------------

	public boolean onMenuOpened()
	{
		// Show the menu.
		return true;
	}

	// End of onMenuOpened.

	// -------------------------------------------------------------------------

	public boolean onMenuItemSelected(int idItem)
	{
		boolean result = false;

		// Check the reentrance.
		if (mLocked == false)
		{
			mLocked = true;

			switch (idItem)
			{
				case R.id.menu_item_delete :
					performActionDelete();
					result = true;
					break;

				default :
					break;
			}

			// Allow single click.
			mLocked = false;
		}

		return result;
	}

	// End of onMenuItemSelected.

	// -------------------------------------------------------------------------
	// Purchase events

	public void onPurchaseFinished(int resultCode, int productId, String message)
	{
		;
	}

	// End of onPurchaseFinished.

	// -------------------------------------------------------------------------

	public void onInventoryFinished(int resultCode, int productId, String message)
	{
		;
	}

	// End of onInventoryFinished.

	// -------------------------------------------------------------------------
}
