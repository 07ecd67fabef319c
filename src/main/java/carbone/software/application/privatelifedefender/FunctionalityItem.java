/*
 * Describes one feature of the app by a numeric type code and whether it is currently granted, and
 * tells registered listeners when that grant changes. Callers create items with one of the
 * identity constants, subscribe through addListener, and flip the grant with setGranted, which
 * calls each listener's onUpdated only when the value really changes. toString(Context) turns the
 * type code into a localized description taken from string resources. Listener bookkeeping and
 * notification catch and discard any exception.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;

import java.util.ArrayList;

//**********************************************************************
public class FunctionalityItem {
	//******************************************************************
    //--- Listener -------------------------------------------------------
	//*********************************************************************
	public static interface Listener {
		//*********************************************************************** 

		//**************************************************************	
		public abstract void onUpdated(FunctionalityItem item);
		//**************************************************************	
	}
	
	//*****************************************************************************
	//--- Identities --------------------------------------------------------------
	//*****************************************************************************
	public final static int SET_INCOMING_CALL_RECORDING_DURATION	= 1;
	public final static int SET_OUTGOING_CALL_RECORDING_DURATION	= 2;
	public final static int SET_CALL_RECORDING_AUDIO_QUALITY		= 3;
	public final static int SET_CALL_RECORDING_AUDIO_CHANNELS		= 4;
	public final static int CONTROL_ADVERTISING_BAR					= 5;
	public final static int SEND_CALL_SOUND_FILE_BY_EMAIL           = 6;
    public final static int CREATE_100_PHONE_NUMBERS                = 7;
    public final static int CREATE_200_PHONE_NUMBERS                = 8;
    public final static int CREATE_NO_LIMITE_PHONE_NUMBERS          = 9;
    public final static int SET_CALL_RECORDING_MAX_FILE_SIZE        = 10;

    //***********************************************************	
	private int mType = 0;
	/**
	 * Starts false unless the two-argument constructor sets it; afterwards only setGranted changes
	 * it, and that path notifies listeners.
	 */
	private boolean mGranted = false;
	/**
	 * Subscribers to grant changes; addListener keeps each one at most once, judged by equals.
	 */
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	//***************************************************	
	public FunctionalityItem(int type) {
		super();
		// The type is stored as given without checking it against the constants; an unknown code
		// only makes toString return an empty string.
		mType = type;
	}
	
	//**************************************************************************	
	public FunctionalityItem(int type, boolean granted) {
		super();
		mType = type;
		// Setting the grant here sends no notification, since no listener can be registered yet.
		mGranted = granted;
	}

	//***************************************************	
    public void addListener(Listener l) {
    	try {
    		// Adding an already registered listener is a no-op, so it is never called twice for
    		// one change.
    		if (!mListeners.contains(l)) {
    			mListeners.add(l);
    		}
    	}
    	catch (Exception e) {
    	}
    }

	//******************************************************	
    public void removeListener(Listener l) {
    	try {
    		if (mListeners.contains(l)) {
    			mListeners.remove(l);
    		}
    	}
    	catch (Exception e) {
    	}    	
    }

    //************************************************
	public int getType() {
		return mType;
	}

	//*************************************************************
	public void setGranted(boolean granted) {
		// Assigning the same value again is ignored and notifies no one.
		if (mGranted != granted) {
			mGranted = granted;
			try {
				int iListenerCount = mListeners.size();
				// Counting down from the last index lets a listener remove itself inside onUpdated
				// without shifting the entries still to be visited. If a listener throws, the
				// catch below ends the loop, so listeners at lower indexes miss this change while
				// the new value stays set.
				for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
					mListeners.get(iIndex).onUpdated(this);
				}
			}
			catch (Exception e) {
			}
		}
	}

	//****************************************	
	public boolean isGranted() {
		return mGranted;
	}

	//**********************************************************
	public String toString(Context context) {
		String sPrint = "";

		// Each known type maps to its own FULL_DESCRIPTION string resource; for example type 6
		// resolves R.string.FULL_DESCRIPTION__SEND_CALL_SOUND_FILE_BY_EMAIL through the given
		// context.
		switch (mType) {
	        case SET_INCOMING_CALL_RECORDING_DURATION:
	        	sPrint = context.getString(R.string.FULL_DESCRIPTION__SET_INCOMING_CALL_RECORDING_DURATION);
	        	break;
	        	
	        case SET_OUTGOING_CALL_RECORDING_DURATION:
	        	sPrint = context.getString(R.string.FULL_DESCRIPTION__SET_OUTGOING_CALL_RECORDING_DURATION);
	        	break;
	        	
	        case SET_CALL_RECORDING_AUDIO_QUALITY:
	        	sPrint = context.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_QUALITY);
	        	break;
	        	
	        case SET_CALL_RECORDING_AUDIO_CHANNELS:
	        	sPrint = context.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_CHANNELS);
	        	break;
	        	
	        case CONTROL_ADVERTISING_BAR:
	        	sPrint = context.getString(R.string.FULL_DESCRIPTION__CONTROL_ADVERTISING_BAR);
	        	break;
	        	
                case SEND_CALL_SOUND_FILE_BY_EMAIL:
	        	sPrint = context.getString(R.string.FULL_DESCRIPTION__SEND_CALL_SOUND_FILE_BY_EMAIL);
                        break;
                        

	        case CREATE_100_PHONE_NUMBERS:
	        	sPrint = context.getString(R.string.FULL_DESCRIPTION__CREATE_100_PHONE_NUMBERS);
	        	break;
	        	
		    case CREATE_200_PHONE_NUMBERS:
		        sPrint = context.getString(R.string.FULL_DESCRIPTION__CREATE_200_PHONE_NUMBERS);
		        break;
		        
		    case CREATE_NO_LIMITE_PHONE_NUMBERS:
		        sPrint = context.getString(R.string.FULL_DESCRIPTION__CREATE_NO_LIMITE_PHONE_NUMBERS);
		        break;
		        
		    case SET_CALL_RECORDING_MAX_FILE_SIZE:
		        sPrint = context.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_MAX_FILE_SIZE);
		        break;
	        	
	        // Any type outside 1 to 10 lands here and the initial empty string is returned.
	        default:
	        	break;
		}		
		return sPrint;
	}	
}
//**********************************************************************
