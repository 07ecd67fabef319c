/*
 * Provides an editable settings screen for call recording: audio channels, audio quality, incoming
 * and outgoing duration, maximum file size, the advertising bar and three notification switches.
 * The host passes in an AppSettings and a PurchaseList through setData; edits go into a working
 * copy (mCurrentData), and each click syncs widgets to it and back, then enables or disables the
 * step buttons against the AppConstants bounds. Save runs checkLicence: if any chosen value needs
 * a functionality that is not granted, the view switches mode, disables its buttons and asks the
 * user to upgrade, then hands the purchasable items to listeners through onUpgradeLicence.
 * Otherwise it writes the working copy into the host's object and calls onPrevious on every
 * listener. After an upgrade attempt the host must call continueProcess to return the view to
 * normal mode and re-enable its buttons.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class ViewSettings extends LinearLayout implements
		View.OnClickListener, ViewInterface  {

	/**
	 * Only MODE_NORMAL makes displayView enable any button; in every other mode all its flags stay
	 * false, so Previous and every step button are disabled until continueProcess resets the mode.
	 */
	private static final int MODE_NORMAL	 							= 0;
	private static final int MODE_LICENCE_ASK_UPGRADE 					= 1;
	private static final int MODE_LICENCE_CONFIRM_UPGRADE 				= 2;
	private static final int MODE_LICENCE_CANCEL_UPGRADE			 	= 3;

	/**
	 * Callbacks run from the last registered listener to the first; onPrevious signals leaving the
	 * screen, and onUpgradeLicence passes the items the user agreed to buy.
	 */
	public interface Listener {
		public void onPrevious(ViewSettings sender);
		public void onUpgradeLicence(ViewSettings sender, PurchaseList purchasestList);
	}	
	public static final String CLASS_NAME = ViewSettings.class.getName();	
	
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Set while a click, back press, setData or continueProcess is being handled, so a second
	 * click arriving in that window is ignored instead of interleaving with the first.
	 */
	private boolean mLocked = false;
	private ImageButton btnPrevious = null;
	private ImageButton btnSave = null;
	
	private Spinner spnAudioChannels = null;
	private Spinner spnAudioQuality = null;
	private ImageButton btnPreviousIncomingDuration = null;
	private ImageButton btnNextIncomingDuration = null;
	private TextView txtIncomingDuration = null;
	private ImageButton btnPreviousOutgoingDuration = null;
	private ImageButton btnNextOutgoingDuration = null;
	private TextView txtOutgoingDuration = null;
	private ImageButton btnPreviousAudioFileSize = null;
	private ImageButton btnNextAudioFileSize = null;
	private TextView txtAudioFileSize = null;
	private TextView lblAdvertisingBar = null;
	private ToggleButton  ckbAdvertisingBar = null;
	private ToggleButton chkbxShowNotificationRecordedCall = null;
	private TextView lblShowNotificationRecordedCall = null;
	private ToggleButton chkbxShowNotificationRejectedCall = null;
	private TextView lblShowNotificationRejectedCall = null;
	private ToggleButton chkbxShowNotificationMissedCall = null;
	private TextView lblShowNotificationMissedCall = null;	
	
	/**
	 * The host's settings object from setData; saveData writes into it, and only after
	 * checkLicence passes.
	 */
	private AppSettings mData = null;
	/**
	 * Working copy that the widgets read from and write to; every change and every licence check
	 * is made on this object, never on mData directly.
	 */
	private AppSettings mCurrentData = new AppSettings(); 
	/**
	 * Baseline taken in setData; Previous compares the working copy with it to decide whether to
	 * ask before discarding changes.
	 */
	private AppSettings mPreviousData = new AppSettings();	
	/**
	 * Purchases supplied by the host; checkLicence uses them to look up which items could unlock a
	 * missing functionality.
	 */
	private PurchaseList mPurchases = new PurchaseList();
	/**
	 * Refilled by each checkLicence call; it decides whether the upgrade dialog shows its detail
	 * panel and is the list given to onUpgradeLicence.
	 */
	private PurchaseList mItemsToPurchase = new PurchaseList();
	/**
	 * Also refilled by checkLicence, with one entry per functionality that is needed but not
	 * granted; a non-empty list makes checkLicence return false.
	 */
	private FunctionalityList mFunctionalitiesToGrant = new FunctionalityList();
	
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();
	/**
	 * Current step of the save/upgrade flow; checked by displayView and performActionPrevious,
	 * changed by performActionSave, confirmUpgrade and continueProcess.
	 */
	private int mMode = MODE_NORMAL;
		
	/** create view */
	public ViewSettings(Context context) {
		super(context);
		mContext = context;
		// initialize must run before copyDataToView and displayView because it looks up every
		// widget field they use; before setData is called, the view shows a default-constructed
		// AppSettings.
		initialize();
		copyDataToView();
		displayView();
	}
	public ViewSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		copyDataToView();
		displayView();
	}   	
	public ViewSettings(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
		copyDataToView();
		displayView();
	}

	/**
	 * Shows a modal error box with a single OK button that only dismisses it.
	 */
	private void displayErrorMessage(String message) {
		// construct the dialog
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_message_box_error, null);
		AlertDialog dlg = new AlertDialog.Builder(
				this.getContext()).create();
		dlg.setView(view);
		
		// title
		TextView edtTile = (TextView) view.findViewById(R.id.textTitle);
		edtTile.setText (getResources().getString(R.string.title_message_box_error));
		TextView edtMessage = (TextView) view.findViewById(R.id.textMessage);
		edtMessage.setText (message);

		// Not cancelable, so the dialog can only be closed with OK, not with back or an outside
		// touch.
		dlg.setCancelable(false);
		// Ok button
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dlg.show();
	}	
	
	/**
	 * Shown by Previous when there are unsaved edits; Discard leaves the screen through
	 * discardChanges(true), while Cancel only closes the dialog and keeps the working copy.
	 */
	private void askConfirmationDiscardChanges() {
		// construct the dialog
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.view_message_box_question, null);
		AlertDialog dlg = new AlertDialog.Builder(
				this.getContext()).create();
		dlg.setView(view);
		
		// title
		TextView edtTile = (TextView) view.findViewById(R.id.textTitle);
		edtTile.setText (getResources().getString(R.string.title_message_discard_changes));
		TextView edtMessage = (TextView) view.findViewById(R.id.textMessage);
		edtMessage.setText (getResources().getString(R.string.question_message_discard_changes));

		// Confirm button
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_discard),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// discard changes
						discardChanges(true);
						// hide dialog
						dialog.dismiss();
					}
				});
		 
		// Cancel button
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do not discard changes
						discardChanges(false);
						// hide dialog
						dialog.dismiss();
					}
				});

		dlg.show();
	}	
	
	/**
	 * Tells the user that the chosen settings need a higher licence and, when there is something
	 * to buy, lists the functionalities that checkLicence found missing.
	 */
	private void askConfirmationUpgrade ( ) {
		// construct the dialog
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_message_box_confirmation, null);
		AlertDialog dlg = new AlertDialog.Builder(
				this.getContext()).create();
		dlg.setView(view);
		
		// title
		TextView edtTile = (TextView) view.findViewById(R.id.textTitle);
		edtTile.setText (getResources().getString(R.string.title_message_license_upgrade));
		TextView edtMessage = (TextView) view.findViewById(R.id.textMessage);
		edtMessage.setText (getResources().getString(R.string.question_message_low_level_license));
		// show functionatilities (detail)
		if (mItemsToPurchase.size() != 0) {
			String strDetail = "";
			int iCount = mFunctionalitiesToGrant.size();
			FunctionalityItem item;
			// Joins the names with newlines and no trailing newline: two functionalities A and B
			// give "A\nB".
			for (int i=0; i<iCount; i++) {
				item = mFunctionalitiesToGrant.get(i);
				if (i<iCount-1) {
					strDetail += item.toString(getContext()) + "\n"; 		
				} else {
					strDetail += item.toString(getContext()); 						
				}
			}
			TextView edtDetail = (TextView) view.findViewById(R.id.textDetail);
			edtDetail.setText(strDetail);
		} else {
			ScrollView panel =  (ScrollView)view.findViewById(R.id.panelDetail);
			panel.setVisibility(View.GONE);
		}
		

		// Not cancelable: only its buttons leave MODE_LICENCE_ASK_UPGRADE.
		dlg.setCancelable(false);
		// Upgrade button
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_upgrade),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// confirm the upgrade
						confirmUpgrade(true);
						// hide dialog
						dialog.dismiss();
					}
				});
		
		// Cancel button
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancel the upgrade
						confirmUpgrade(false);
						// hide dialog
						dialog.dismiss();
					}
				});

		dlg.show();
	}
	
	/**
	 * Back and Previous land here; in normal mode it either asks before discarding edits or calls
	 * onPrevious on every listener at once, and in any other mode it does nothing.
	 */
	private void performActionPrevious() {		
		try {
			switch (mMode) {
			case MODE_NORMAL: {
					// check if there are change
					if (!mCurrentData.equals(mPreviousData)) {
						//ask confirmation to discard changes
						askConfirmationDiscardChanges();
					} else {
						// Listeners are walked from the last index down, and each call is wrapped
						// on its own, so one failing listener does not stop the rest.
						int i = mListeners.size()-1;
						while (i>=0) {
							try {
								mListeners.get(i).onPrevious(this);
							} catch(Exception e) {
								//TODO log exception
							}
							i--;
						}
					}
				}
				break;
			}
	
		} catch(Exception e) {
			// TODO log exception
		}
	}
	/**
	 * With true, the edits are abandoned by telling every listener to leave the screen;
	 * mCurrentData itself is left unchanged. With false, nothing happens.
	 */
	private void discardChanges (boolean discard) {
		if (discard) {
			int i;
			try {
				i = mListeners.size()-1;
			} catch(Exception e) {
				return;
			}
			while (i>=0) {
				try {
					mListeners.get(i).onPrevious(this);
				} catch(Exception e) {
					//TODO log exception 
				}
				i--;
			}
		}
	}
	/**
	 * Save flow: sync widgets, run the validation and licence checks, and either start the upgrade
	 * dialog or store the data and notify listeners.
	 */
	private void performActionSave() {
		int i;
		
		try {
			
			// Re-reads the spinners and toggles so the licence check sees exactly what is on
			// screen.
			copyViewToData();
			copyDataToView();
			displayView();
			if (!checkData()) {
				return;
			}
			// A failed check leaves mData untouched; the mode change and displayView disable the
			// buttons before the dialog opens, and the user's dialog choice decides what happens
			// next.
			if (!checkLicence()) {
				mMode = MODE_LICENCE_ASK_UPGRADE;
				displayView();
				askConfirmationUpgrade();
				return;
			}
			// Any exception up to this point returns early, so listeners are told to leave only
			// after saveData has run.
			saveData();
		
			i = mListeners.size()-1;
		} catch(Exception e) {
			return;
		}
		
		while (i>=0) {
			try {
				mListeners.get(i).onPrevious(this);
			} catch(Exception e) {
				//TODO log exception
			}
			i--;
		}
	}
	/**
	 * Driven by the upgrade dialog's buttons: confirm moves to MODE_LICENCE_CONFIRM_UPGRADE and
	 * hands the purchase list to listeners; cancel returns to normal mode with the edits kept.
	 */
	private void confirmUpgrade (boolean confirmed) {
		if (confirmed) {
			mMode = MODE_LICENCE_CONFIRM_UPGRADE;
			copyDataToView();
			displayView();
			// The try wraps the whole loop, so an exception from one listener skips every listener
			// at a lower index; the view stays disabled until the host calls continueProcess.
			try {
				int i = mListeners.size()-1;
				while (i>=0) {
					mListeners.get(i).onUpgradeLicence(this, mItemsToPurchase);
					i--;
				}
			} catch(Exception e) {
				//TODO log exception
			}
		} else {
			// Cancelling keeps the working copy, so the user can change the values that need the
			// licence and save again.
			mMode = MODE_NORMAL;
			copyDataToView();
			displayView();
		}
	}	
	
	/**
	 * Inflates the layout into this view, looks up every widget and registers this view as the
	 * click handler; it must run once before any other method touches the widget fields.
	 */
	private void initialize() {
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.view_settings, this, true);
		
		btnPrevious = (ImageButton) findViewById(R.id.button_previous);
		btnPrevious.setOnClickListener(this);

		btnSave = (ImageButton) findViewById(R.id.button_save);
		btnSave.setOnClickListener(this);			
		
		spnAudioChannels = (Spinner) findViewById(R.id.audioChannels);
		// Creating adapter for spinner
		List<String> options = new ArrayList<String>();
        // Item order matters: copyDataToView selects index value-1, so mono must be position 0
        // (value 1) and stereo position 1 (value 2).
        options.add (getResources().getString(R.string.audio_channels__mono)); 
        options.add (getResources().getString(R.string.audio_channels__stereo)); 
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getContext(),
                android.R.layout.simple_spinner_item, options);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spnAudioChannels.setAdapter(dataAdapter);
        
		spnAudioQuality = (Spinner) findViewById(R.id.audioQuality);
		// Creating adapter for spinner        
		List<String> qualityOptions = new ArrayList<String>();
		// Five quality options map to values 1 to 5 the same way, by position plus one.
		qualityOptions.add (getResources().getString(R.string.audio_quality__1));
		qualityOptions.add (getResources().getString(R.string.audio_quality__2));
		qualityOptions.add (getResources().getString(R.string.audio_quality__3));
		qualityOptions.add (getResources().getString(R.string.audio_quality__4));
		qualityOptions.add (getResources().getString(R.string.audio_quality__5));
        ArrayAdapter<String> dataAdapterQuality = new ArrayAdapter<String>(this.getContext(),
                android.R.layout.simple_spinner_item, qualityOptions);
        // Drop down layout style - list view with radio button
        dataAdapterQuality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spnAudioQuality.setAdapter(dataAdapterQuality);	
       
		btnPreviousIncomingDuration = (ImageButton) findViewById(R.id.button_previous_incoming_duration);
		btnPreviousIncomingDuration.setOnClickListener(this);
		txtIncomingDuration = (TextView) findViewById(R.id.incomingDurationValue); 
		btnNextIncomingDuration = (ImageButton) findViewById(R.id.button_next_incoming_duration);
		btnNextIncomingDuration.setOnClickListener(this);
		
		btnPreviousOutgoingDuration = (ImageButton) findViewById(R.id.button_previous_outgoing_duration);
		btnPreviousOutgoingDuration.setOnClickListener(this);
		txtOutgoingDuration = (TextView) findViewById(R.id.outgoingDurationValue);
		btnNextOutgoingDuration = (ImageButton) findViewById(R.id.button_next_outgoing_duration);
		btnNextOutgoingDuration.setOnClickListener(this);

		btnPreviousAudioFileSize = (ImageButton) findViewById(R.id.button_previous_audio_file_size);
		btnPreviousAudioFileSize.setOnClickListener(this);
		txtAudioFileSize = (TextView) findViewById(R.id.audioFileSizeValue);
		btnNextAudioFileSize = (ImageButton) findViewById(R.id.button_next_audio_file_size);
		btnNextAudioFileSize.setOnClickListener(this);
		
		// The labels are clickable too; onClick toggles the matching setting directly when a label
		// is tapped, so the label works like its toggle.
		lblAdvertisingBar = (TextView)findViewById(R.id.label_advertising_bar);
		lblAdvertisingBar.setOnClickListener(this);
		ckbAdvertisingBar = (ToggleButton)findViewById(R.id.checkbox_advertising_bar);
		ckbAdvertisingBar.setOnClickListener(this);

		chkbxShowNotificationRecordedCall = (ToggleButton)findViewById(R.id.checkbox_show_notification_recorded_call);
		chkbxShowNotificationRecordedCall.setOnClickListener(this);
		lblShowNotificationRecordedCall = (TextView)findViewById(R.id.label_show_notification_recorded_call);
		lblShowNotificationRecordedCall.setOnClickListener(this);
		chkbxShowNotificationRejectedCall = (ToggleButton)findViewById(R.id.checkbox_show_notification_rejected_call);
		chkbxShowNotificationRejectedCall.setOnClickListener(this);
		lblShowNotificationRejectedCall = (TextView)findViewById(R.id.label_show_notification_rejected_call);
		lblShowNotificationRejectedCall.setOnClickListener(this);
		chkbxShowNotificationMissedCall = (ToggleButton)findViewById(R.id.checkbox_show_notification_missed_call);	
		chkbxShowNotificationMissedCall.setOnClickListener(this);
		lblShowNotificationMissedCall = (TextView)findViewById(R.id.label_show_notification_missed_call);
		lblShowNotificationMissedCall.setOnClickListener(this);
		
	}	
	/**
	 * Pushes the working copy into the widgets; any exception, such as an out-of-range spinner
	 * index, is swallowed and leaves the rest of the widgets unset.
	 */
	private void copyDataToView() {
		try {
			// Stored values are 1-based and spinner positions 0-based: channels 2 selects position
			// 1.
			spnAudioChannels.setSelection(mCurrentData.getCallRecordingAudioChannels()-1);
			spnAudioQuality.setSelection(mCurrentData.getCallRecordingAudioQuality()-1);
			txtIncomingDuration.setText(String.valueOf(mCurrentData.getCallRecordingIncomingDuration()) + " min");
			txtOutgoingDuration.setText(String.valueOf(mCurrentData.getCallRecordingOutgoingDuration()) + " min");
			txtAudioFileSize.setText(String.valueOf(mCurrentData.getCallRecordingMaxFileSize()) + " MB");
			ckbAdvertisingBar.setChecked(mCurrentData.isAdvertisingBarVisible());
			chkbxShowNotificationRecordedCall.setChecked(mCurrentData.isNotificationRecordedCallShown());
			chkbxShowNotificationMissedCall.setChecked(mCurrentData.isNotificationMissedCallShown());
			chkbxShowNotificationRejectedCall.setChecked(mCurrentData.isNotificationRejectedCallShown());
		} catch (Exception e) {
		}
	}
	/**
	 * Reads back only the spinners and toggles; the durations and file size are shown as text and
	 * are changed only by the step buttons acting on mCurrentData.
	 */
	private void copyViewToData() {
		try {
			mCurrentData.setCallRecordingAudioChannels( spnAudioChannels.getSelectedItemPosition() + 1);
			mCurrentData.setCallRecordingAudioQuality( spnAudioQuality.getSelectedItemPosition() + 1);
			mCurrentData.setAdvertisingBarVisible(ckbAdvertisingBar.isChecked());
			mCurrentData.showNotificationRecordedCall(chkbxShowNotificationRecordedCall.isChecked());
			mCurrentData.showNotificationMissedCall(chkbxShowNotificationMissedCall.isChecked());
			mCurrentData.showNotificationRejectedCall(chkbxShowNotificationRejectedCall.isChecked());
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the soft keyboard, then enables or disables buttons according to the mode and to where
	 * each value sits within its AppConstants range.
	 */
	private void displayView() {
		
		boolean bPrevious = false;;
		boolean bPreviousIncomingDuration = false;
		boolean bNextIncomingDuration = false;
		boolean bPreviousOutgoingDuration = false;
		boolean bNextOutgoingDuration = false;
		boolean bPreviousAudioFileSize = false;
		boolean bNextAudioFileSize = false;
	
		// hide virtual keyboard
		try {
			// Only a focused child has a window token to pass to the input method manager; with no
			// focus, the keyboard step is skipped.
			View viewFocus = this.getFocusedChild();
			if (viewFocus != null) {				
				InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}

		// build appropriate view
		switch (mMode) {
		case MODE_NORMAL:
			bPrevious = true;
			// A step-down button is enabled only while its value is above the minimum, and a
			// step-up button only while it is below the maximum; at the minimum, the down button
			// is disabled, which is what keeps clicks from stepping past the range.
			if (mCurrentData.getCallRecordingIncomingDuration() > AppConstants.AUDIO_RECORDING_MIN_INCOMING_DURATION) {
				bPreviousIncomingDuration = true;
			} else {
				bPreviousIncomingDuration = false;
			}
			if (mCurrentData.getCallRecordingIncomingDuration() < AppConstants.AUDIO_RECORDING_MAX_INCOMING_DURATION) {
				bNextIncomingDuration = true;
			} else {
				bNextIncomingDuration = false;
			}
			if (mCurrentData.getCallRecordingOutgoingDuration() > AppConstants.AUDIO_RECORDING_MIN_OUTGOING_DURATION) {
				bPreviousOutgoingDuration = true;
			} else {
				bPreviousOutgoingDuration = false;
			}
			if (mCurrentData.getCallRecordingOutgoingDuration() < AppConstants.AUDIO_RECORDING_MAX_OUTGOING_DURATION) {
				bNextOutgoingDuration = true;
			} else {
				bNextOutgoingDuration = false;
			}
			if (mCurrentData.getCallRecordingMaxFileSize() > AppConstants.AUDIO_RECORDING_MIN_FILE_SIZE) {
				bPreviousAudioFileSize = true;
			} else {
				bPreviousAudioFileSize = false;
			}
			if (mCurrentData.getCallRecordingMaxFileSize() < AppConstants.AUDIO_RECORDING_MAX_FILE_SIZE) {
				bNextAudioFileSize = true;
			} else {
				bNextAudioFileSize = false;
			}
			break; 	
		}
		try {
			// Button Previous
			btnPrevious.setClickable(bPrevious);	
			btnPrevious.setEnabled(bPrevious);
			// Button Previous Incoming Duration
			btnPreviousIncomingDuration.setClickable(bPreviousIncomingDuration);
			btnPreviousIncomingDuration.setEnabled(bPreviousIncomingDuration);
			btnNextIncomingDuration.setClickable(bNextIncomingDuration);
			btnNextIncomingDuration.setEnabled(bNextIncomingDuration);
			// Button Previous Outgoing Duration
			btnPreviousOutgoingDuration.setClickable(bPreviousOutgoingDuration);
			btnPreviousOutgoingDuration.setEnabled(bPreviousOutgoingDuration);	
			btnNextOutgoingDuration.setClickable(bNextOutgoingDuration);
			btnNextOutgoingDuration.setEnabled(bNextOutgoingDuration);	
			// Button Previous Audio File Size
			btnPreviousAudioFileSize.setClickable(bPreviousAudioFileSize);
			btnPreviousAudioFileSize.setEnabled(bPreviousAudioFileSize);	
			btnNextAudioFileSize.setClickable(bNextAudioFileSize);
			btnNextAudioFileSize.setEnabled(bNextAudioFileSize);	
		} catch (Exception e) {
		}		
	}
	
	private boolean checkData() {
				
		//TODO add display error if wrong value and return false
		
		return true;
	}	
	/**
	 * Collects every functionality that the working copy needs but that the licence does not
	 * grant, and fills both lists for the dialog and listeners; returns true only when none are
	 * missing.
	 */
	private boolean checkLicence() {
		boolean bOk  = true;
		
		// Clearing first keeps results from an earlier save attempt from adding to this one.
		mItemsToPurchase.clear();
		mFunctionalitiesToGrant.clear();
		
		// Each block checks one setting against its free limit: quality other than 1, channels
		// other than 1, durations above 2, file size above 5, or the advertising bar hidden.
		if (mCurrentData.getCallRecordingAudioQuality() != 1) {
			int iFunctionality = 3;
			if (!AppLicense.isFunctionalityGranted (getContext(), iFunctionality)) {
				// get the possible items to purchase in order to obtain this functionality 
				AppLicense.getPossiblePurchasesToAquireFunctionality(mPurchases, iFunctionality, mItemsToPurchase);
				// add to list of functionalities to  grant
				mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));								
			}
		}
		if (mCurrentData.getCallRecordingAudioChannels() != 1) {
			int iFunctionality = 4;
			if (!AppLicense.isFunctionalityGranted (getContext(), iFunctionality)) {
				// get the possible items to purchase in order to obtain this functionality 
				AppLicense.getPossiblePurchasesToAquireFunctionality(mPurchases, iFunctionality, mItemsToPurchase);
				// add to list of functionalities to  grant
				mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));								
			}
		}
		
		// Example: an incoming duration of 3 exceeds 2, so if functionality 1 is not granted, its
		// purchase options and a FunctionalityItem for it are added.
		if (mCurrentData.getCallRecordingIncomingDuration() > 2) {
			int iFunctionality = 1;
			if (!AppLicense.isFunctionalityGranted (getContext(), iFunctionality)) {
				// get the possible items to purchase in order to obtain this functionality 
				AppLicense.getPossiblePurchasesToAquireFunctionality(mPurchases, iFunctionality, mItemsToPurchase);
				// add to list of functionalities to  grant
				mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));								
			}
		}
		if (mCurrentData.getCallRecordingOutgoingDuration() > 2) {
			int iFunctionality = 2;
			if (!AppLicense.isFunctionalityGranted (getContext(), iFunctionality)) {
				// get the possible items to purchase in order to obtain this functionality 
				AppLicense.getPossiblePurchasesToAquireFunctionality(mPurchases, iFunctionality, mItemsToPurchase);
				// add to list of functionalities to  grant
				mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));								
			}
		}
		if (mCurrentData.getCallRecordingMaxFileSize() > 5) {
			int iFunctionality = 10;
			if (!AppLicense.isFunctionalityGranted (getContext(), iFunctionality)) {
				// get the possible items to purchase in order to obtain this functionality 
				AppLicense.getPossiblePurchasesToAquireFunctionality(mPurchases, iFunctionality, mItemsToPurchase);
				// add to list of functionalities to  grant
				mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));								
			}
		}		
		if (mCurrentData.isAdvertisingBarVisible() == false) {
			int iFunctionality = 5;
			if (!AppLicense.isFunctionalityGranted (getContext(), iFunctionality)) {
				// get the possible items to purchase in order to obtain this functionality 
				AppLicense.getPossiblePurchasesToAquireFunctionality(mPurchases, iFunctionality, mItemsToPurchase);
				// add to list of functionalities to  grant
				mFunctionalitiesToGrant.add(new FunctionalityItem(iFunctionality));								
			}
		}
		
		// One missing functionality is enough to fail, even if no purchasable item was found for
		// it.
		if (mFunctionalitiesToGrant.size() != 0) {
			bOk = false;
		}
		
		return bOk;
	}
	
	/**
	 * Copies the working copy into the host's object; if setData was never called, mData is null
	 * and nothing is written.
	 */
	private void saveData() {
		try {
			if (mData != null) {
				mData.set(mCurrentData);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Drops every listener so that no callback reaches the host after the screen is gone.
	 */
	public void free() {
		try {
			mListeners.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Ignores a listener that is already registered, so no listener is notified twice per event.
	 */
	public void addListener(Listener l) {
		try {
			if (!mListeners.contains(l)) {
				mListeners.add(l);
			}
		} catch (Exception e){
			
		}
	}
	public void removeListener(Listener l) {
		try {
			if (mListeners.contains(l)) {
				mListeners.remove(l);
			}
		} catch(Exception e){
			
		}
	}
	
	/**
	 * Loads the host's settings and purchases; the lock keeps clicks from being handled while the
	 * fields and widgets are being replaced.
	 */
	public void setData(AppSettings data, PurchaseList purchases) {
		// lock
		mLocked = true;
		// get data
		mPurchases = purchases;
		mData = data;
		// Both the working copy and the baseline start equal to the host's data, so Previous sees
		// no changes until the user edits something.
		mCurrentData.set(mData);
		mPreviousData.set(mData);
		// copy data to view
		copyDataToView();
		// display view
		displayView();
		// unlock
		mLocked = false;
	}
	public AppSettings getData() {
		return mData;
	}
	/**
	 * Refreshes the widgets and button states from the current working copy without changing the
	 * mode or the data.
	 */
	public void initializeProcess() {
		// lock
		mLocked = true;
		// copy data to view
		copyDataToView();
		// display view
		displayView();
		// unlock
		mLocked = false;
	}
	/**
	 * Called by the host after an upgrade attempt; every mode, including the confirm-upgrade one,
	 * returns to normal, which re-enables the buttons with the edits still in place.
	 */
	public void continueProcess() {
		// lock
		mLocked = true;
		// set appropriate mode
		switch (mMode) {
		case MODE_LICENCE_CONFIRM_UPGRADE:
			mMode = MODE_NORMAL;
			copyDataToView();
			displayView();
			break;
		default: 
			mMode = MODE_NORMAL;
			copyDataToView();
			displayView();
			break;
		}
		
		// unlock
		mLocked = false;
	}

	/**
	 * Every click first syncs widgets into the working copy and back, then applies the action for
	 * the widget that was clicked, and finally refreshes the button states.
	 */
	@Override
	public void onClick(View v) {		
		// check if not locked
		if (!mLocked) {
			// lock
			mLocked = true;
			
			copyViewToData();
			copyDataToView();
			displayView();
			
			// check button which is pressed
			if (v == btnPrevious) {

				copyViewToData();
				copyDataToView();
				displayView();
				
				performActionPrevious();				
				
			} else if (v == btnSave) {
				
				copyViewToData();
				copyDataToView();
				displayView();
				
				performActionSave();
			} else if  (v == btnPreviousIncomingDuration) {
				copyViewToData();
				// Steps change the working copy by one unit; for example, an incoming duration of
				// 5 becomes 4, and displayView then disables the button if 4 is the minimum.
				mCurrentData.setCallRecordingIncomingDuration( mCurrentData.getCallRecordingIncomingDuration()-1 );
				copyDataToView();
				displayView();
				
			} else if  (v == btnNextIncomingDuration) {
				copyViewToData();
				mCurrentData.setCallRecordingIncomingDuration( mCurrentData.getCallRecordingIncomingDuration()+1 );
				copyDataToView();
				displayView();
			} else if (v == btnPreviousOutgoingDuration) {
				copyViewToData();
				mCurrentData.setCallRecordingOutgoingDuration(mCurrentData.getCallRecordingOutgoingDuration()-1);
				copyDataToView();
				displayView();
			} else if (v == btnNextOutgoingDuration) {
				copyViewToData();
				mCurrentData.setCallRecordingOutgoingDuration(mCurrentData.getCallRecordingOutgoingDuration()+1);
				copyDataToView();
				displayView();
			} else if (v == btnPreviousAudioFileSize ) {
				copyViewToData();
				mCurrentData.setCallRecordingMaxFileSize(mCurrentData.getCallRecordingMaxFileSize()-1);
				copyDataToView();
				displayView();
			} else if (v == btnNextAudioFileSize) {
				copyViewToData();
				mCurrentData.setCallRecordingMaxFileSize(mCurrentData.getCallRecordingMaxFileSize()+1);
				copyDataToView();
				displayView();
				
			} else if (v == lblAdvertisingBar) {
				// copyViewToData has already read the toggle, so flipping the value here and
				// copying it back makes a label tap act like tapping the toggle itself.
				copyViewToData();
				mCurrentData.setAdvertisingBarVisible(!mCurrentData.isAdvertisingBarVisible());
				copyDataToView();
				displayView();
			} else if (v == lblShowNotificationRecordedCall) {
				copyViewToData();
				mCurrentData.showNotificationRecordedCall(!mCurrentData.isNotificationRecordedCallShown());
				copyDataToView();
				displayView();				
			} else if (v == lblShowNotificationMissedCall) {
				copyViewToData();
				mCurrentData.showNotificationMissedCall(!mCurrentData.isNotificationMissedCallShown());
				copyDataToView();
				displayView();				
			} else if (v == lblShowNotificationRejectedCall) {
				copyViewToData();
				mCurrentData.showNotificationRejectedCall(!mCurrentData.isNotificationRejectedCallShown());
				copyDataToView();
				displayView();
			} else {
				// Any other clickable widget, such as a toggle, only needs the sync so that its
				// new state reaches the working copy.
				copyViewToData();
				copyDataToView();
				displayView();
			}			
			
			// unlock
			mLocked = false;
		}		
	}
	
	@Override
	public boolean onTimerMotion () {
		return false;
	}	
	/**
	 * Handled the same way as the Previous button, including the discard confirmation when there
	 * are unsaved edits.
	 */
	@Override
	public void onKeyBackPressed() {
		// check if not locked
		if (!mLocked) {
			// lock
			mLocked = true;
			
			copyViewToData();
			copyDataToView();
			displayView();
			
			performActionPrevious();
			
			// unlock
			mLocked = false;
		}
	}	
	@Override
	public boolean onCreateMenu(MenuInflater inflater, Menu menu) {
		return false;
	}
	@Override
	public boolean onMenuOpened() {
		return false;
	}
	/**
	 * Takes and releases the lock without doing anything else and always returns false, so no menu
	 * item is handled by this view.
	 */
	@Override
	public boolean onMenuItemSelected(int id) {
		// check if not locked
		if (!mLocked) {
			// lock
			mLocked = true;
			// unlock
			mLocked = false;
		}	
		return false;
	}
	@Override
	public void onBroadcastEvent() {
	}
	@Override
	public void onPurchaseFinished(int result, int sku, String errorMessage) {
	}
	@Override
	public void onInventoryFinished(int result, int sku, String errorMessage) {
	}
}
