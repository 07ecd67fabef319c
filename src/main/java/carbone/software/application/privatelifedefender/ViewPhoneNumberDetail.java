/*
 * A form view edits one PhoneNumberItem: the number, its description and three flags for recording
 * incoming calls, recording outgoing calls and blocking incoming calls. It can also place a call,
 * with or without recording. setData stores the caller's item and fills two working copies, one
 * for edits and one as a snapshot; initializeProcess then pushes the working copy into the
 * controls. Every user action reads the controls into the working copy, writes the copy back,
 * refreshes visibility, and then validates, saves, dials or asks before discarding changes.
 * Results go to registered Listener objects, and a lock flag stops a second action from starting
 * while one is running.
 */
package carbone.software.application.privatelifedefender;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class ViewPhoneNumberDetail extends LinearLayout implements View.OnClickListener, ViewInterface
{
    /**
     * Passed to AppLog.logException as the class part of each logged failure.
     */
    public static final String CLASS_NAME = ViewPhoneNumberDetail.class.getName();

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Set while an action or process step runs; onClick, onKeyBackPressed and onCreateMenu return
     * early while it is true, so a tap that arrives during another action is ignored.
     */
    private boolean mLocked = false;
    
    private ImageView imgNumberType = null;
    private ImageButton btnPrevious = null;
    private ImageButton btnSave = null;
    private TextView lblPhoneNumber = null;
    private EditText edtPhoneNumber = null;
    private EditText edtContactDescription = null;
    private LinearLayout lytRecordIncoming = null;
    private TextView lblRecordIncoming = null;
    private ToggleButton btnRecordIncoming = null;
    private LinearLayout lytRecordOutgoing = null;
    private TextView lblRecordOutgoing = null;
    private ToggleButton btnRecordOutgoing = null;
    private LinearLayout lytIncomingCallBlocked = null;
    private TextView lblIncomingCallBlocked = null;
    private ToggleButton btnIncomingCallBlocked = null;
    private ImageButton btnPhone;
    private ImageButton btnPhoneAndRecord;

    /**
     * The caller's item from setData; it is only written by saveData, after checkData passes.
     */
    private PhoneNumberItem mData = null;
    /**
     * Working copy that the controls read from and write to; it starts as a default item, so the
     * constructors display an empty form.
     */
    private PhoneNumberItem mCurrentData = new PhoneNumberItem();
    /**
     * Snapshot taken in setData; performActionPrevious compares the working copy with it to decide
     * whether there are unsaved edits.
     */
    private PhoneNumberItem mPreviousData = new PhoneNumberItem();
    private PurchaseList mPurchases = new PurchaseList();
    private PhoneNumberList mPhoneNumberList = null;

    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    /**
     * Each constructor must call initialize before copyDataToView and displayView, because those
     * methods use the control references that initialize looks up.
     */
    public ViewPhoneNumberDetail(Context context)
    {
        super(context);
        mContext = context;
        initialize();
        copyDataToView();
        displayView();
    }

    public ViewPhoneNumberDetail(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initialize();
        copyDataToView();
        displayView();
    }

    public ViewPhoneNumberDetail(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        initialize();
        copyDataToView();
        displayView();
    }

    /**
     * Shows a modal error dialog with a single OK button; setCancelable(false) means it can only
     * be closed with that button.
     */
    private void displayErrorMessage(String message)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_box_error, null);
        AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
        dlg.setView(view);
        TextView edtTile = (TextView) view.findViewById(R.id.textTitle);
        edtTile.setText(getResources().getString(R.string.title_message_box_error));
        TextView edtMessage = (TextView) view.findViewById(R.id.textMessage);
        edtMessage.setText(message);
        dlg.setCancelable(false);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * The dialog is asynchronous, so this returns at once; the answer comes later through
     * discardChanges, after onClick has already released mLocked.
     */
    private void askConfirmationDiscardChanges()
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_message_box_question, null);
        AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
        dlg.setView(view);
        TextView edtTile = (TextView) view.findViewById(R.id.textTitle);
        edtTile.setText(getResources().getString(R.string.title_message_discard_changes));
        TextView edtMessage = (TextView) view.findViewById(R.id.textMessage);
        edtMessage.setText(getResources().getString(R.string.question_message_discard_changes));
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                discardChanges(true);
                dialog.dismiss();
            }
        });
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                discardChanges(false);
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Back path shared by btnPrevious and onKeyBackPressed. The controls are read first so that
     * the comparison includes edits the user has typed but not yet saved.
     */
    private void performActionPrevious()
    {
        // Copy view data to data model.
        try {
            copyViewToData();
        } catch (Exception e) {
        }

        // Copy data model to view.
        try {
            copyDataToView();
        } catch (Exception e) {
        }
        
        // Refresh view.
        try {
            displayView();
        } catch (Exception e) {
        }
        
        try {
            // Relies on PhoneNumberItem.equals. If anything differs from the snapshot, the user is
            // asked before leaving; otherwise listeners get onCancel at once.
            if (mCurrentData.equals(mPreviousData) == false) {
                askConfirmationDiscardChanges();
            } else {
                // Goes backwards so that a listener can remove itself from the list inside its
                // callback without causing the next listener to be skipped. Each listener's
                // exception is caught so that the others still run.
                for (int i=mListeners.size()-1; i>=0; i--) {
                    try {
                        mListeners.get(i).onCancel(this);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callback from the confirmation dialog. Cancel (false) leaves the form open with the edits
     * kept; Discard (true) notifies listeners without copying anything into mData.
     */
    private void discardChanges(boolean discard)
    {
        if (discard == false) {
            return;
        }
        
        for (int i=mListeners.size()-1; i>=0; i--) {
            try {
                mListeners.get(i).onCancel(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The controls are synced into the working copy before validation, so checkData sees the
     * current text. On failure, checkData has already shown an error, and nothing is saved or
     * reported.
     */
    private void performActionSave()
    {
        // Copy view data to data model.
        try {
            copyViewToData();
        } catch (Exception e) {
        }
        
        // Copy data model to view.
        try {
            copyDataToView();
        } catch (Exception e) {
        }
        
        // Refresh view.
        try {
            displayView();
        } catch (Exception e) {
        }
        
        if (checkData() == false) {
            return;
        }

        saveData();

        // onChanged gets mData, the caller's item after saveData, not the working copy.
        for (int i=mListeners.size()-1; i>=0; i--) {
            try {
                mListeners.get(i).onChanged(this, mData);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The copy steps have no try here because each method catches its own exceptions. The list is
     * told to cancel any pending outgoing recording before dialing, so this plain call is not
     * recorded.
     */
    private void performActionPhone()
    {
        // Copy view data to data model.
        copyViewToData();
        
        // Copy data model to view.
        copyDataToView();
        
        // Refresh view.
        displayView();

        // Notify the phone number list.
        try {
            if (mPhoneNumberList != null) {
                mPhoneNumberList.notifyToCancelOutgoingCallRecording();
            }
        } catch (Exception e) {
        }
        
        // Perform the phone call.
        try {
            // Uses the number as stored in the working copy after copyViewToData converts it, not
            // the raw text in the field.
            String strUriString = "tel:" + mCurrentData.getPhoneNumber();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(strUriString));
            getContext().startActivity(intent);
            AppLog.logInfo("Simple phone call started.");
        } catch (Exception e) {
            AppLog.logException(CLASS_NAME, "performActionPhone", "Can not start a phone call.", e.toString());
        }
    }

    /**
     * The list is told about the number and the start time before the call intent is sent, so it
     * knows in advance that this outgoing call should be recorded.
     */
    private void performActionPhoneAndRecord()
    {
        // Copy view data to data model.
        copyViewToData();
        
        // Copy data model to view.
        copyDataToView();
        
        // Refresh view.
        displayView();

        // Notify the phone number list.
        try {
            if (mPhoneNumberList != null) {
                mPhoneNumberList.notifyToRecordOutgoingCall(mCurrentData.getPhoneNumber(), System.currentTimeMillis());
            }
        } catch (Exception e) {
            AppLog.logException(CLASS_NAME, "performActionPhone", "Can not start a phone call.", e.toString());
        }
        
        // Perform the phone call.
        try {
            // ACTION_CALL dials directly instead of opening the dialer, and startActivity can
            // throw (for example if the call permission is missing), which is caught below.
            String strUriString = "tel:" + mCurrentData.getPhoneNumber();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(strUriString));
            getContext().startActivity(intent);
            AppLog.logInfo("Recorded phone call started.");
        } catch (Exception e) {
            AppLog.logException(CLASS_NAME, "performActionPhone", "Can not start a phone call.", e.toString());
            
            // Cancel the outgoing call recording.
            try {
                // Undoes the recording request made above, since no call was started.
                if (mPhoneNumberList != null) {
                    mPhoneNumberList.notifyToCancelOutgoingCallRecording();
                }
            } catch (Exception ex) {
            }
        }
    }

    private void initialize()
    {
        // Inflates the layout into this LinearLayout (attachToRoot true), so findViewById on this
        // view finds the child controls.
        mInflater = LayoutInflater.from(mContext);

        // Inflate layout for the phone number detail view.
        mInflater.inflate(R.layout.view_phone_number_detail, this, true);

        // References controls.
        imgNumberType = (ImageView) findViewById(R.id.numberType);
        btnPrevious = (ImageButton) findViewById(R.id.button_previous);
        btnPrevious.setOnClickListener(this);
        btnSave = (ImageButton) findViewById(R.id.button_save);
        btnSave.setOnClickListener(this);
        lblPhoneNumber = (TextView) findViewById(R.id.phoneNumberLabel);
        edtPhoneNumber = (EditText) findViewById(R.id.phoneNumber);
        edtContactDescription = (EditText) findViewById(R.id.contactDescription);
        lytRecordIncoming = (LinearLayout) findViewById(R.id.panel_recordIncoming);
        lblRecordIncoming = (TextView) findViewById(R.id.label_recordIncoming);
        // Both the labels and the toggles get this listener: a label tap flips its flag in
        // onClick, while a toggle tap falls through to the final else branch.
        lblRecordIncoming.setOnClickListener(this);
        btnRecordIncoming = (ToggleButton) findViewById(R.id.button_recordIncoming);
        btnRecordIncoming.setOnClickListener(this);
        lytRecordOutgoing = (LinearLayout) findViewById(R.id.panel_recordOutgoing);
        lblRecordOutgoing = (TextView) findViewById(R.id.label_recordOutgoing);
        lblRecordOutgoing.setOnClickListener(this);
        btnRecordOutgoing = (ToggleButton) findViewById(R.id.button_recordOutgoing);
        btnRecordOutgoing.setOnClickListener(this);
        lytIncomingCallBlocked = (LinearLayout) findViewById(R.id.panel_incomingCallBlocked);
        lblIncomingCallBlocked = (TextView) findViewById(R.id.label_incomingCallBlocked);
        lblIncomingCallBlocked.setOnClickListener(this);
        btnIncomingCallBlocked = (ToggleButton) findViewById(R.id.button_incomingCallBlocked);
        btnIncomingCallBlocked.setOnClickListener(this);
        btnPhone = (ImageButton) findViewById(R.id.button_phone);
        btnPhone.setOnClickListener(this);
        btnPhoneAndRecord = (ImageButton) findViewById(R.id.button_phone_and_record);
        btnPhoneAndRecord.setOnClickListener(this);
    }

    /**
     * Pushes the working copy into the controls. The icon is chosen from the number type: -3, -2
     * and -1 map to the payphone, unknown and private icons, and any other value (for example 0 or
     * 7) shows the generic icon.
     */
    private void copyDataToView()
    {
        try {
            switch (mCurrentData.getNumberType()) {
            case -3:
                imgNumberType.setImageResource(R.drawable.icon_payphone_number);
                break;
            case -2:
                imgNumberType.setImageResource(R.drawable.icon_unknown_phone_number);
                break;
            case -1:
                imgNumberType.setImageResource(R.drawable.icon_private_phone_number);
                break;
            default:
                imgNumberType.setImageResource(R.drawable.icon_other_phone_number);
                break;
            }
            edtPhoneNumber.setText(mCurrentData.getPhoneNumber());
            edtContactDescription.setText(mCurrentData.getContactDescription());
            btnRecordIncoming.setChecked(mCurrentData.isIncomingRecord());
            btnRecordOutgoing.setChecked(mCurrentData.isOutgoingRecord());
            btnIncomingCallBlocked.setChecked(mCurrentData.isIncomingCallBlocked());
        } catch (Exception e) {
        }
    }

    /**
     * The number and the outgoing flag are read back only for types outside -3..-1, because
     * displayView hides those controls for such types. Example: for type 0, the text " 0612 " is
     * trimmed to "0612" and passed through AppTools.convertPhoneNumberToInternational before it is
     * stored.
     */
    private void copyViewToData()
    {
        // Copy data of view to current data model.
        try {
            switch (mCurrentData.getNumberType()) {
            // Payphone, unknown or private number.
            case -3:
            case -2:
            case -1:
                break;
            default:
                String strPhoneNumber = AppTools.convertPhoneNumberToInternational(getContext(), edtPhoneNumber.getText().toString().trim());
                mCurrentData.setPhoneNumber(strPhoneNumber);
                mCurrentData.defineOutgoingRecord(btnRecordOutgoing.isChecked());
                break;
            }
            // The description and the incoming flags are read for every type.
            mCurrentData.setContactDescription(edtContactDescription.getText().toString().trim());
            mCurrentData.defineIncomingRecord(btnRecordIncoming.isChecked());
            mCurrentData.defineIncomingCallBlocked(btnIncomingCallBlocked.isChecked());
        } catch (Exception e) {
        }
    }

    private void displayView()
    {
        // Hide the soft keyboard.
        try {
            // Hides the soft keyboard only when a child has focus, since the window token comes
            // from that focused view.
            View view = getFocusedChild();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }

        // Show phone number option.
        try {
            // Hidden rows use GONE rather than INVISIBLE, so the layout closes the gap they leave.
            switch (mCurrentData.getNumberType()) {
            // Payphone, unknown or private number.
            case -3:
            case -2:
            case -1:
                lblPhoneNumber.setVisibility(View.GONE);
                edtPhoneNumber.setVisibility(View.GONE);
                lytRecordOutgoing.setVisibility(View.GONE);
                break;
            default:
                lblPhoneNumber.setVisibility(View.VISIBLE);
                edtPhoneNumber.setVisibility(View.VISIBLE);
                lytRecordOutgoing.setVisibility(View.VISIBLE);
                break;
            }
        } catch (Exception e) {
        }
        
        // Activate/Desactivate phone buttons.
        try {
            // Only type exactly 0 enables the call buttons. Other non-negative types still show
            // the number field but cannot be dialed from here; for example, type 3 shows the field
            // with both call buttons disabled.
            switch (mCurrentData.getNumberType()) {
            case 0:
                btnPhone.setEnabled(true);
                btnPhoneAndRecord.setEnabled(true);
                break;
            default:
                btnPhone.setEnabled(false);
                btnPhoneAndRecord.setEnabled(false);
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one dialog and moves
     * focus to the field at fault. For types -3..-1 only the description is required; for other
     * types the number must be non-empty, then valid, and then a description is needed. Any
     * exception leaves valid false, so the save is refused.
     */
    private boolean checkData()
    {
        boolean valid = false;

        try {
            switch (mCurrentData.getNumberType()) {
            // Payphone, unknown or private number.
            case -3:
            case -2:
            case -1:

                // Check contact description.
                if (mCurrentData.getContactDescription().length() == 0) {
                    displayErrorMessage(getResources().getString(R.string.error_message_contact_description_empty));
                    edtContactDescription.requestFocus();
                    return valid;
                }
                break;
            default:

                // Check valid phone number.
                if (mCurrentData.getPhoneNumber().length() == 0) {
                    displayErrorMessage(getResources().getString(R.string.error_message_phone_number_empty));
                    edtPhoneNumber.requestFocus();
                    return valid;
                }
                if (AppTools.isValidPhoneNumber(getContext(), mCurrentData.getPhoneNumber()) == false) {
                    displayErrorMessage(getResources().getString(R.string.error_message_phone_number_content));
                    edtPhoneNumber.requestFocus();
                    return valid;
                }
                
                // Check contact description.
                if (mCurrentData.getContactDescription().length() == 0) {
                    displayErrorMessage(getResources().getString(R.string.error_message_contact_description_empty));
                    edtContactDescription.requestFocus();
                    return valid;
                }
                break;
            }

            valid = true;
        } catch (Exception e) {
        }
        
        return valid;
    }

    private void saveData()
    {
        try {
            if (mData != null) {
                // A creation time of 0 on the caller's item is treated as a new entry: the current
                // time is stamped on the working copy before it is handed to mData.set, so
                // existing entries keep their time.
                if (mData.getCreationTime() == 0) {
                    mCurrentData.setCreationTime(System.currentTimeMillis());
                }
                mData.set(mCurrentData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call when the view is discarded so that listeners are no longer reachable from it or called.
     */
    public void free()
    {
        try {
            mListeners.clear();
        } catch (Exception e) {
        }
    }
    
    /**
     * Adding the same listener twice has no effect, so each listener is notified at most once per
     * event.
     */
    public void addListener(Listener l)
    {
        try {
            if (mListeners.contains(l) == false) {
                mListeners.add(l);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeListener(Listener l)
    {
        try {
            if (mListeners.contains(l)) {
                mListeners.remove(l);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call before initializeProcess so that the controls show this item. Both copies start equal,
     * so the form counts as unchanged until the user edits it.
     */
    public void setData(PhoneNumberItem data, PhoneNumberList phoneNumberList, PurchaseList purchases)
    {
        mData = data;
        mCurrentData.set(mData);
        mPreviousData.set(mData);
        mPurchases = purchases;
        mPhoneNumberList = phoneNumberList;
    }
    
    /**
     * Returns the same object passed to setData; it reflects edits only after a successful save.
     */
    public PhoneNumberItem getData()
    {
        return mData;
    }

    /**
     * Refreshes the controls from the working copy under the lock so that clicks cannot interleave
     * with the refresh.
     */
    @Override
    public void initializeProcess()
    {
        mLocked = true;

        copyDataToView();
        displayView();

        mLocked = false;
    }

    /**
     * Takes and releases the lock with nothing in between, so it has no effect on the form.
     */
    @Override
    public void continueProcess()
    {
        mLocked = true;

        mLocked = false;
    }

    /**
     * Handles every control registered in initialize. The else branch covers the toggle buttons,
     * whose checked state has already changed by the time this runs, so it only needs to be read
     * back and redisplayed.
     */
    @Override
    public void onClick(View v)
    {
        if (mLocked) {
            return;
        }
        mLocked = true;

        if (v == btnPrevious) {
            performActionPrevious();
        } else if (v == btnSave) {
            performActionSave();
        } else if (v == lblRecordIncoming) {
            copyViewToData();
            // This flips the stored value. The view is read first so
            // text edits survive the copyDataToView that pushes the new state into the toggle
            // button.
            mCurrentData.defineIncomingRecord(!mCurrentData.isIncomingRecord());
            copyDataToView();
            displayView();
        } else if (v == lblRecordOutgoing) {
            copyViewToData();
            mCurrentData.defineOutgoingRecord(!mCurrentData.isOutgoingRecord());
            copyDataToView();
            displayView();
        } else if (v == lblIncomingCallBlocked) {
            copyViewToData();
            mCurrentData.defineIncomingCallBlocked(!mCurrentData.isIncomingCallBlocked());
            copyDataToView();
            displayView();
        } else if (v == btnPhone) {
            performActionPhone();
        } else if (v == btnPhoneAndRecord) {
            performActionPhoneAndRecord();
        } else {
            copyViewToData();
            copyDataToView();
            displayView();
        }

        mLocked = false;
    }

    /**
     * Returns false, so this view takes no action on timer ticks.
     */
    @Override
    public boolean onTimerMotion()
    {
        return false;
    }
    
    /**
     * Routes the back key through the same discard check as the previous button.
     */
    @Override
    public void onKeyBackPressed()
    {
        if (mLocked) {
            return;
        }
        mLocked = true;
        
        performActionPrevious();
        
        mLocked = false;
    }

    /**
     * Adds no items and always returns false, whether or not the view is locked.
     */
    @Override
    public boolean onCreateMenu(MenuInflater menuInflater, Menu menu)
    {
        if (mLocked) {
            return false;
        }
        mLocked = true;

        mLocked = false;
        return false;
    }

    /**
     * The remaining interface callbacks do nothing and return false where a value is required, so
     * menus, broadcasts and purchase results do not affect this form.
     */
    @Override
    public boolean onMenuOpened()
    {
        return false;
    }
    
    @Override
    public boolean onMenuItemSelected(int itemId)
    {
        return false;
    }

    @Override
    public void onBroadcastEvent()
    {
    }
    
    @Override
    public void onPurchaseFinished(int resultCode, int purchaseCode, String message)
    {
    }

    @Override
    public void onInventoryFinished(int resultCode, int purchaseCode, String message)
    {
    }
    
    /**
     * Implemented by the owner of this view: onChanged fires after a valid save, and onCancel
     * fires when the user leaves with no edits or confirms discarding them.
     */
    public interface Listener
    {
        void onChanged(ViewPhoneNumberDetail eventOrigin, PhoneNumberItem itemData);
        void onCancel(ViewPhoneNumberDetail eventOrigin);
    }
}
