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

/**
 * Row view for one PhoneNumberItem. It redraws when the item reports an update, and tells its own
 * listeners about a row click (onSelected) and a toggle click (onContentSelectionChanged).
 */
public class ViewPhoneNumberRow
		extends		LinearLayout
		implements	View.OnClickListener,
					PhoneNumberItem.Listener {
	
	public static final String CLASS_NAME			= ViewPhoneNumberRow.class.getName	();
	
	private Context					mContext					= null;
	private LayoutInflater			mInflater					= null;
	private boolean					mLocked						= false;
	
	private LinearLayout			lytRow						= null;
	private LinearLayout			lytOddEven					= null;
	private ImageView				imgNumberType				= null;
	private ImageView				imgIncomingCall				= null;
	private ImageView				imgOutgoingCall				= null;
	private ImageView				imgIncomingCallBlocked		= null;
	private TextView				edtContactDescription		= null;
	private TextView				edtPhoneNumber				= null;
	private LinearLayout			lytRowSelectionView			= null;
	private ToggleButton			ckbRowSelection				= null;
	
	private PhoneNumberItem			mData						= null;
	private boolean					mSelectionMode				= false;
	private boolean					mSelected					= false;
	private boolean					mOdd						= false;
	
	public interface Listener {
		public void onSelected(ViewPhoneNumberRow v);
		public void onContentSelectionChanged(ViewPhoneNumberRow v);
	}
	
    private ArrayList<ViewPhoneNumberRow.Listener> mListeners = new ArrayList<ViewPhoneNumberRow.Listener>();
	
	/**
	 * ViewPhoneNumberRow constructor
	 * 
	 * @param context - application context
	 */
	public ViewPhoneNumberRow(Context context) {
		super(context);
		
		mContext = context;
		// mData is still null here, so copyDataToView only empties the description text.
		initialize();
		copyDataToView();
	}
	
	/**
	 * ViewPhoneNumberRow constructor
	 * 
	 * @param context - application context
	 */
	public ViewPhoneNumberRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		initialize();
		copyDataToView();
	}
	
	/**
	 * ViewPhoneNumberRow constructor
	 * 
	 * @param context - application context
	 */
	public ViewPhoneNumberRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
		initialize();
		copyDataToView();
	}
	/**
	 * Notify listeners that user did select this row.
	 */
	private void performActionSelection () {
		try {
			// Walks the listeners from last to first, so a listener that removes itself during the
			// callback does not make the loop skip another one. The inner catch keeps one failing
			// listener from stopping the rest.
			for (int i = mListeners.size() - 1; i >= 0; i--) {
				try {
					mListeners.get(i).onSelected(this);
				} catch (Exception ex) {}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Notify listeners that user did select this row content.
	 */
	private void performActionContentSelection () {
		// Reads the toggle state into mSelected first. The redraw then writes it back and
		// re-applies the rules for the number type.
		copyViewToData();
		copyDataToView();
		displayView();
		
		try {
			for (int i = mListeners.size() - 1; i >= 0; i--) {
				try {
					mListeners.get(i).onContentSelectionChanged(this);
				} catch (Exception ex) {}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Initialize the internal objects
	 */
	private void initialize() {
		
		try {
			//
			// Create the layout and save the different UI controls and objects in order
			// to maintain the view.
			//
			mInflater = LayoutInflater.from(mContext);
			mInflater.inflate(R.layout.view_phone_number_row, this, true);
			
			lytRow					= (LinearLayout)	findViewById(R.id.phoneNumberRow);
			lytRow.setOnClickListener(this);
			lytOddEven				= (LinearLayout)	findViewById(R.id.oddEven);
			imgNumberType			= (ImageView)		findViewById(R.id.numberType);
			imgIncomingCall			= (ImageView)		findViewById(R.id.incomingCall);
			imgOutgoingCall			= (ImageView)		findViewById(R.id.outgoingCall);
			imgIncomingCallBlocked	= (ImageView)		findViewById(R.id.incomingCallBlocked);
			edtContactDescription	= (TextView)		findViewById(R.id.contactDescription);
			edtPhoneNumber			= (TextView)		findViewById(R.id.phoneNumber);
			lytRowSelectionView		= (LinearLayout)	findViewById(R.id.rowSelectionView);
			ckbRowSelection			= (ToggleButton)	findViewById(R.id.rowSelection);
			ckbRowSelection.setOnClickListener(this);
		} catch (Exception ex) {
			AppLog.logException(CLASS_NAME, "initialize", "Can not initialize the view.", ex.toString());
		}
	}
	
	/**
	 * Copy data from internal data objects to corresponding UI controls.
	 */
	private void copyDataToView() {
		
		try {
			// With no item, only the description text is reset. The icons and the number field
			// keep what they last showed.
			if (mData == null) {
				//
				// Clear all the controls
				//
				edtContactDescription.setText("");
			} else {
				int id_incoming_call				= R.drawable.icon_incoming_call;
				int id_incoming_call_disabled		= R.drawable.icon_incoming_call_disabled;
				int id_outgoing_call				= R.drawable.icon_outgoing_call;
				int id_outgoing_call_disabled		= R.drawable.icon_outgoing_call_disabled;
				int id_incoming_call_blocked		= R.drawable.icon_blocked;
				int id_incoming_call_not_blocked	= R.drawable.icon_blocked_disabled;
				
				try {
					// Types -1, -3 and -2 use the private, payphone and unknown labels. Each puts
					// the type label in the description and the item's contact description in the
					// number field. Outgoing always shows as disabled, and the toggle is forced
					// off whatever mSelected holds.
					switch (mData.getNumberType()) {
						case -1: {
							imgNumberType.setImageResource(R.drawable.icon_private_phone_number);
							edtContactDescription.setText(getResources().getString(R.string.phone_number_type_description__private));
							edtPhoneNumber.setText(mData.getContactDescription());
							imgIncomingCall.setImageResource(mData.isIncomingRecord() ? id_incoming_call : id_incoming_call_disabled);
							imgOutgoingCall.setImageResource(id_outgoing_call_disabled);
							imgIncomingCallBlocked.setImageResource(mData.isIncomingCallBlocked() ? id_incoming_call_blocked : id_incoming_call_not_blocked);
							ckbRowSelection.setChecked(false);
						} break;
							
						case -3: {
							imgNumberType.setImageResource(R.drawable.icon_payphone_number);
							edtContactDescription.setText(getResources().getString(R.string.phone_number_type_description__payphone));
							edtPhoneNumber.setText(mData.getContactDescription());
							imgIncomingCall.setImageResource(mData.isIncomingRecord() ? id_incoming_call : id_incoming_call_disabled);
							imgOutgoingCall.setImageResource(id_outgoing_call_disabled);
							imgIncomingCallBlocked.setImageResource(mData.isIncomingCallBlocked() ? id_incoming_call_blocked : id_incoming_call_not_blocked);
							ckbRowSelection.setChecked(false);
						} break;
							
						case -2: {
							imgNumberType.setImageResource(R.drawable.icon_unknown_phone_number);
							edtContactDescription.setText(getResources().getString(R.string.phone_number_type_description__unknown));
							edtPhoneNumber.setText(mData.getContactDescription());
							imgIncomingCall.setImageResource(mData.isIncomingRecord() ? id_incoming_call : id_incoming_call_disabled);
							imgOutgoingCall.setImageResource(id_outgoing_call_disabled);
							imgIncomingCallBlocked.setImageResource(mData.isIncomingCallBlocked() ? id_incoming_call_blocked : id_incoming_call_not_blocked);
							ckbRowSelection.setChecked(false);
						} break;
							
						// Ordinary numbers show description and number, both call directions, and
						// a toggle that mirrors mSelected.
						default: {
							imgNumberType.setImageResource(R.drawable.icon_other_phone_number);
							edtContactDescription.setText(mData.getContactDescription());
							edtPhoneNumber.setText(mData.getPhoneNumber());
							imgIncomingCall.setImageResource(mData.isIncomingRecord() ? id_incoming_call : id_incoming_call_disabled);
							imgOutgoingCall.setImageResource(mData.isOutgoingRecord() ? id_outgoing_call : id_outgoing_call_disabled);
							imgIncomingCallBlocked.setImageResource(mData.isIncomingCallBlocked() ? id_incoming_call_blocked : id_incoming_call_not_blocked);
							ckbRowSelection.setChecked(mSelected);
						} break;
					}
				} catch (Exception ex) {}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Copy data from UI controls into internal data objects.
	 */
	private void copyViewToData() {
		try {
			mSelected = ckbRowSelection.isChecked();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Display the UI controls according to the internal state.
	 */
	private void displayView() {
		
		try {
			// In selection mode the row itself stops taking clicks. Only ordinary numbers show the
			// toggle. The switch needs mData set; without it the parity background below is
			// skipped too.
			if (mSelectionMode) {
				lytRow.setClickable(false);
				switch (mData.getNumberType()) {
					case -3:	{ lytRow.setBackgroundResource(R.color.transparent);		lytRowSelectionView.setVisibility(View.GONE); } break;
					case -1:	{ lytRow.setBackgroundResource(R.color.transparent);		lytRowSelectionView.setVisibility(View.GONE); } break;
					case -2:	{ lytRow.setBackgroundResource(R.color.transparent);		lytRowSelectionView.setVisibility(View.GONE); } break;
					default:	{ lytRow.setBackgroundResource(R.color.semi_transparent);	lytRowSelectionView.setVisibility(View.VISIBLE); } break;
				}
			} else {
				lytRow.setClickable(true);
				// Outside selection mode the row is clickable with the platform list selector, and
				// the toggle is hidden.
				lytRow.setBackgroundResource(android.R.drawable.list_selector_background);
				lytRowSelectionView.setVisibility(View.GONE);
			}
			
			// Parity is drawn on the inner layout, so it stacks with the row background set above
			// instead of replacing it.
			if (mOdd) {
				lytOddEven.setBackgroundResource(R.color.quarter_transparent);
			} else {
				lytOddEven.setBackgroundResource(R.color.transparent);
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Free internal objects.
	 */
	public void free() {
		try {
			// Unregisters from the item so later item updates no longer reach this row. Then this
			// row's own listeners are dropped.
			if (mData != null) { mData.removeListener(this); }
		} catch (Exception ex) {
		}
		mListeners.clear();
	}
	
	/**
	 * Add a listener in the list.
	 * 
	 * @param l - listener object that will be notified when an event will occur
	 */
	public void addListener(ViewPhoneNumberRow.Listener l) {
		try {
			// A listener added twice is kept once, so it is notified once per event.
			if (!mListeners.contains(l)) { mListeners.add(l); }
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Remove a listener from the list.
	 * 
	 * @param l - listener object to remove from the list
	 */
	public void removeListener(ViewPhoneNumberRow.Listener l) {
		try {
			if (mListeners.contains(l)) { mListeners.remove(l); }
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Set the data item for this view.
	 */
	public void setData(PhoneNumberItem data) {
		try {
			// A null item leaves mData null. The addListener call then throws, and the refresh is
			// skipped.
			if (mData != null) { mData.removeListener(this); }
			mData = data;
			mData.addListener(this);
			copyDataToView();
			displayView();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Return the data item for this view.
	 */
	public PhoneNumberItem getData() {
		return mData;
	}
	
	/**
	 * Set the row selection mode. 
	 * 
	 * @param enabled - set to true when selection mode is activated, otherwise set to false
	 */
	public void setSelectionMode(boolean enabled) {
		// Redraws only on a real change.
		if (mSelectionMode != enabled) {
			mSelectionMode = enabled;
			copyDataToView();
			displayView();
		}
	}
	
	/**
	 * Set the row selection state.
	 * 
	 * @param selected - set to true when this row is selected, otherwise set to false
	 */
	@Override
	public void setSelected(boolean selected) {
		// Keeps its own flag instead of View's selected state. isSelected below returns this flag.
		if (mSelected != selected) {
			mSelected = selected;
			copyDataToView();
			displayView();
		}
	}
	
	/**
	 * Retrieve the row selection state.
	 * 
	 * @return true when this row is selected, otherwise false
	 */
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * Set the row parity
	 * 
	 * @param odd - set to true when row is in an odd position, otherwise set to false
	 */
	public void setOdd(boolean odd) {
		if (mOdd != odd) {
			mOdd = odd;
			// Parity affects only backgrounds, so only displayView is needed.
			displayView();
		}
	}

	/**
	 * Retrieve the row position parity.
	 * 
	 * @return true when this row is located in an odd position, otherwise false
	 */
	public boolean isOdd() {
		return mOdd;
	}

	/**
	 * Event called by the data item when it is modified.
	 */
	@Override
	public void onUpdated(PhoneNumberItem data) {
		// Ignores updates from an item this row no longer shows.
		if (mData == data) {
			copyDataToView();
			displayView();
		}
	}
	
	/**
	 * Event handler for the row selection.
	 */
	@Override
	public void onClick(View v) {
		if (!mLocked) {
			// Blocks re-entrant clicks while listeners run. A click triggered from inside a
			// callback is ignored. Both actions catch their own exceptions, so the flag is always
			// released.
			mLocked = true;
			
			if (v == lytRow) {
				performActionSelection();
			} else if (v == ckbRowSelection) {
				performActionContentSelection();
			}
			
			mLocked = false;
		}
	}
}
