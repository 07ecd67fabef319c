/*
 * Shows one call record as a list row: a call-type icon, a recorded icon, the number or its
 * contact description, the time, and a selection toggle. setData binds a record and a phone-number
 * list and subscribes to both, so record updates and list changes redraw the row through
 * copyDataToView followed by displayView. A tap on the row is reported to Listener.onSelected. In
 * selection mode the row stops taking taps; the toggle then updates mSelected and reports
 * onContentSelectionChanged. free unsubscribes from the record and list and drops the row's
 * listeners.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewCallRecordRow extends LinearLayout implements View.OnClickListener, CallRecordItem.Listener, PhoneNumberList.Listener
{
	public static final String							CLASS_NAME							= ViewCallRecordRow.class.getName();

	public interface Listener
	{
		public void onSelected(ViewCallRecordRow view);
		public void onContentSelectionChanged(ViewCallRecordRow view);
	}

	private Context										mContext							= null;
	private LayoutInflater								mInflater							= null;
	/**
	 * Set while a click or a phone-list callback is being handled, so clicks and list callbacks
	 * that arrive meanwhile, for example ones triggered by a listener, are dropped instead of
	 * redrawing in the middle of the handler; onUpdated does not check it.
	 */
	private boolean										mLocked								= false;
	private LinearLayout								lytRow								= null;
	private LinearLayout								lytOddEven							= null;
	private ImageView									imgCallType							= null;
	private ImageView									imgCallRecorded						= null;
	private TextView									edtPhoneNumber						= null;
	private TextView									edtCreationTime						= null;
	private LinearLayout								lytRowSelectionView					= null;
	private ToggleButton								ckbRowSelection						= null;
	/**
	 * Used to look up a contact entry for the record's number; while it is null the raw number is
	 * shown.
	 */
	private PhoneNumberList								mPhoneNumberList					= null;
	/**
	 * Record shown by the row; while it is null, copyDataToView blanks the texts and clears the
	 * toggle.
	 */
	private CallRecordItem								mData								= null;
	private boolean										mSelectionMode						= false;
	/**
	 * Selection state kept apart from the toggle: copyDataToView writes it into the toggle and
	 * copyViewToData reads the toggle back into it.
	 */
	private boolean										mSelected							= false;
	private boolean										mOdd								= false;
	private ArrayList<Listener>							mListeners							= new ArrayList<Listener>();

	/**
	 * Each constructor inflates the layout and draws the empty state; nothing is bound until
	 * setData.
	 */
	public ViewCallRecordRow(Context context)
	{
		super(context);
		mContext = context;
		initialize();
		copyDataToView();
	}

	public ViewCallRecordRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initialize();
		copyDataToView();
	}

	public ViewCallRecordRow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
		copyDataToView();
	}

	private void performActionSelection()
	{
		try
		{
			// Listeners run last-added first; an exception thrown by one is swallowed so the rest
			// still run.
			for (int i=mListeners.size()-1; i>=0;i--)
				try { mListeners.get(i).onSelected(this); } catch (Exception exception) {}
		}
		catch (Exception exception) {}
	}

	private void performActionContentSelection()
	{
		// The ToggleButton has already flipped itself when the click arrives, so its state is read
		// into mSelected first; the redraw then writes the same value back.
		copyViewToData();
		copyDataToView();
		displayView();
		try
		{
			for (int i=mListeners.size()-1; i>=0;i--)
				try { mListeners.get(i).onContentSelectionChanged(this); } catch (Exception exception) {}
		}
		catch (Exception exception) {}
	}

	private void initialize()
	{
		try
		{
			mInflater = LayoutInflater.from(mContext);
			// Inflates into this view itself, so the lookups below search its new children; if a
			// step throws, the remaining fields stay null and the catch blocks in the other
			// methods absorb the exceptions that follow.
			mInflater.inflate(R.layout.view_call_record_row, this, true);
            this.lytRow=(LinearLayout)findViewById(R.id.callRecordRow);
            // Both the row and the toggle send taps to onClick, which compares the source view to
            // pick the action.
            this.lytRow.setOnClickListener(this);
			this.lytOddEven=(LinearLayout)findViewById(R.id.oddEven);
			this.imgCallType=(ImageView)findViewById(R.id.callType);
			this.imgCallRecorded=(ImageView)findViewById(R.id.callRecorded);
	    	this.edtPhoneNumber=(TextView)findViewById(R.id.phoneNumber);
	    	this.edtCreationTime=(TextView)findViewById(R.id.creationTime);
			this.lytRowSelectionView=(LinearLayout)findViewById(R.id.rowSelectionView);
	    	this.ckbRowSelection=(ToggleButton)findViewById(R.id.rowSelection);
	    	this.ckbRowSelection.setOnClickListener(this);
		}
		catch(Exception exception)
		{
			AppLog.logException(CLASS_NAME, "initialize", "Can not initialize the view.", exception.toString());
		}
	}

	private void copyDataToView()
	{
		try
		{
			// With no record the texts are emptied, the toggle is cleared and the recorded icon
			// shows disabled; the call-type icon is left as it was.
			if (mData == null)
			{
    	    	this.edtPhoneNumber.setText("");
    	    	this.edtCreationTime.setText("");
				this.ckbRowSelection.setChecked(false);
    	    	this.imgCallRecorded.setImageResource(R.drawable.icon_recorded_disabled);
			}
			else
			{
				PhoneNumberItem phoneNumberItem = null;
				if (this.mPhoneNumberList != null)
					phoneNumberItem = this.mPhoneNumberList.get(this.mData.getPhoneNumber());
    	    	// Recorded and not-recorded calls share the direction icon, while rejected and
    	    	// missed calls get their own icons; any other type leaves the previous icon in
    	    	// place.
    	    	switch(this.mData.getCallType())
    	    	{
    	    		case CallRecordItem.CALL_RECORDED:
    	    		case CallRecordItem.CALL_NOT_RECORDED:
    	    			this.imgCallType.setImageResource(this.mData.isIncoming()?R.drawable.icon_incoming_call:R.drawable.icon_outgoing_call);
    	    			break;
    	    		case CallRecordItem.CALL_REJECTED:
    	    			this.imgCallType.setImageResource(R.drawable.icon_rejected_call);
    	    			break;
    	    		case CallRecordItem.CALL_MISSED:
    	    			this.imgCallType.setImageResource(R.drawable.icon_missed_call);
    	    			break;
    	    		default:
    	    			break;
    	    	}

    	    	try
    	    	{
					// The enabled icon needs both the recorded flag and the file still existing;
					// if the check throws, the icon is left as it was.
					if ((this.mData.isCallRecorded() == true) && (AppTools.isFileExist(this.mData.getFileName()) == true))
						this.imgCallRecorded.setImageResource(R.drawable.icon_recorded);
					else
						this.imgCallRecorded.setImageResource(R.drawable.icon_recorded_disabled);
    	    	}
    	    	catch(Exception e) {}
    	    	
    	    	// A matching contact entry replaces the raw number with its description.
    	    	if (phoneNumberItem == null)
    	    		this.edtPhoneNumber.setText(this.mData.getPhoneNumber());
    	    	else
    	    		this.edtPhoneNumber.setText(phoneNumberItem.getContactDescription());
    	    	Calendar calendar = Calendar.getInstance();
    	    	calendar.setTimeInMillis(this.mData.getCreationTime());
				this.edtCreationTime.setText(AppTools.calendarToTime(calendar));
				// The toggle is overwritten from mSelected, so an unsaved toggle change must be
				// read with copyViewToData before this runs.
				this.ckbRowSelection.setChecked(this.mSelected);
			}
		}
		catch (Exception e) {}
	}

	private void copyViewToData()
	{
		try
		{
			this.mSelected = this.ckbRowSelection.isChecked();
		}
		catch (Exception e) {}
	}

	private void displayView()
	{
		try
		{
			// In selection mode the row ignores taps and the toggle column appears, so only the
			// toggle changes state; otherwise the row uses the platform list selector and the
			// toggle is hidden.
			if (this.mSelectionMode == true)
			{
                this.lytRow.setClickable(false);
                this.lytRow.setBackgroundResource(R.color.semi_transparent);
				this.lytRowSelectionView.setVisibility(View.VISIBLE);
			}
			else
			{
                this.lytRow.setClickable(true);
                this.lytRow.setBackgroundResource(android.R.drawable.list_selector_background);
				this.lytRowSelectionView.setVisibility(View.GONE);
			}
			if (this.mOdd == true)
				this.lytOddEven.setBackgroundResource(R.color.quarter_transparent);
			else
				this.lytOddEven.setBackgroundResource(R.color.transparent);
		}
		catch(Exception e) {}
	}

	/**
	 * Each unsubscribe is guarded separately, so a failure in one does not skip the other or the
	 * clearing of listeners.
	 */
	public void free()
	{
		try { if ( this.mData != null ) this.mData.removeListener(this); } catch (Exception exception) {}
		try { if ( this.mPhoneNumberList != null ) this.mPhoneNumberList.removeListener(this); } catch (Exception exception) {}
		this.mListeners.clear();
	}

	public void addListener(Listener l)
	{
		try
		{
			// A listener already in the list is not added a second time.
			if (this.mListeners.contains(l) == false)
				this.mListeners.add(l);
		}
		catch (Exception exception) {}
	}

	public void removeListener(Listener l)
	{
		try
		{
			if (this.mListeners.contains(l) == true)
				this.mListeners.remove(l);
		}
		catch (Exception exception) {}
	}

	/**
	 * The list and record listeners move from the old ones to the new ones. A null record throws at
	 * addListener, and the catch then skips the redraw.
	 */
	public void setData(PhoneNumberList phoneNumberList, CallRecordItem data)
	{
		try
		{
			if (this.mPhoneNumberList != null)
				this.mPhoneNumberList.removeListener(this);
			this.mPhoneNumberList = phoneNumberList;
			if (this.mPhoneNumberList != null)
				this.mPhoneNumberList.addListener(this);
			if (this.mData != null)
				this.mData.removeListener(this);
			this.mData = data;
			this.mData.addListener(this);
			copyDataToView();
			displayView();
		}
		catch (Exception e) {}
	}

	public CallRecordItem getData()
	{
		return this.mData;
	}

	/**
	 * Redraws only when the mode actually changes.
	 */
	public void setSelectionMode(boolean enable)
	{
		if (this.mSelectionMode != enable)
		{
			this.mSelectionMode = enable;
			copyDataToView();
			displayView();
		}
	}

	/**
	 * Overrides View.setSelected and View.isSelected with the row's own flag; it redraws only on a
	 * change and does not notify listeners.
	 */
	public void setSelected(boolean enable) 
	{
		if (this.mSelected != enable)
		{
			this.mSelected = enable;
			copyDataToView();
			displayView();
		}
	}

	public boolean isSelected() { return this.mSelected; }

	/**
	 * Only the background tint depends on this flag, so only displayView runs.
	 */
	public void setOdd(boolean enable)
	{
		if (this.mOdd != enable)
		{
			this.mOdd = enable;
			displayView();
		}
	}

	public boolean isOdd() { return this.mOdd; }

	public void onTimerMotion() {}

	@Override
	public void onUpdated(CallRecordItem item)
	{
		// Updates from any record other than the one now bound are ignored.
		if (mData == item)
		{
	    	 copyDataToView();
	    	 displayView();
		}
	}

	@Override
	public void onClick(View v)
	{
		// The lock is released after the listeners return, so a click that arrives while they run
		// is dropped.
		if (mLocked == false)
		{
			mLocked = true;
			if (v == this.lytRow)
				performActionSelection();
			else if (v == this.ckbRowSelection)
				performActionContentSelection();
    		mLocked = false;
		}
	}

	@Override
	public void onItemAdded(PhoneNumberList list, PhoneNumberItem item)
	{
		// A change in the phone list can change the contact description shown; the toggle is read
		// back first so an unsaved toggle change survives the redraw.
		if (mLocked == false)
		{
    		mLocked = true;
    		copyViewToData();
    		copyDataToView();
    		displayView();
    		mLocked = false;
		}
	}

	@Override
	public void onItemRemoved(PhoneNumberList list, PhoneNumberItem item)
	{
		// Same refresh as for an added entry; a removed entry can put the raw number back in place
		// of the description.
		if (mLocked == false)
		{
    		mLocked = true;
    		copyViewToData();
    		copyDataToView();
    		displayView();
    		mLocked = false;
		}
	}

	@Override
	public void onItemUpdated(PhoneNumberList list, PhoneNumberItem item)
	{
		// Same refresh; the lookup picks up the edited entry's new description.
		if (mLocked == false)
		{
    		mLocked = true;
    		copyViewToData();
    		copyDataToView();
    		displayView();
    		mLocked = false;
		}
	}
}
