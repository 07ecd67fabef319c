/*
 * A notification entry with a kind code, an integer value and a string value, which reports
 * changes to registered listeners through onUpdated. setIntValue and setStringValue fire only when
 * the new value differs from the current one, and set copies the integer value from another entry
 * of the same kind. NotificationList relies on set to merge a repeated notification into the entry
 * it already holds.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;
import java.util.Objects;

//**********************************************************************
public class NotificationItem {
	//******************************************************************
    //--- Listener -------------------------------------------------------
	//*********************************************************************
	public static interface Listener {
		//*********************************************************************** 

		//**************************************************************	
		public abstract void onUpdated(NotificationItem item);
		//**************************************************************	
	}
	
	//*****************************************************************************
	//--- Identities --------------------------------------------------------------
	//*****************************************************************************	
	public final static int	UNDEFINED		= 0;
	public final static int	CALL_RECORDED	= 1;
	public final static int	CALL_MISSED		= 2;
	public final static int	CALL_REJECTED	= 3;
	
	//***********************************************************	
	private int             mItemType	= UNDEFINED;
	/**
	 * Starts at 0; the constructors taking an int set it, and set and setIntValue change it with
	 * notification.
	 */
	private int 			mIntValue	= 0;
	/**
	 * Starts empty; the constructors and setStringValue may set it to null.
	 */
	private String			mStringValue = "";
    /**
     * Subscribers, each kept once by equals; notification loops run from the last index down so a
     * listener can remove itself during onUpdated.
     */
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	//***************************************************	
	public NotificationItem() {
		super();
	}

	//************************************************************************	
	public NotificationItem(int type, int value) {
		super();
		mItemType = type;
		// The string value keeps its initial value with this constructor.
		mIntValue = value;
	}	

	//***********************************************************	
	public NotificationItem(int type, int value, String stringValue) {
		super();
		mItemType = type;
		mIntValue = value;
		mStringValue = stringValue;		
	}

	//*******************************************************
	public NotificationItem(int type, String stringValue) {
		super();
		mItemType = type;
		// The integer value stays 0 with this constructor.
		mStringValue = stringValue;		
	}

	//***************************************************	
    public void addListener(Listener l) {
    	try {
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
    
	//***********************************************	
	public int getItemType() {
		return mItemType;
	}    

	//*********************************************************************
	public boolean isItemType(int type) {
		return mItemType == type;
	}    
	
	//***************************************************************
	public void set(NotificationItem item) {
		if (item == null) return;
		
		// Entries of another kind are ignored entirely. Only the integer value is copied, not the
		// string; for two CALL_MISSED entries holding 2 and 5, set makes this one hold 5 and
		// notifies, while a second call with 5 changes nothing and notifies no one.
		if (item.getItemType() == mItemType) {
			boolean bChanged = false;
			if (mIntValue != item.mIntValue) {
				mIntValue = item.mIntValue;
				bChanged = true;
			}
			
	        try {
	        	if (bChanged) {
					int iListenerCount = mListeners.size();
					for (		int iIndex = iListenerCount -1; 
	    						iIndex >= 0; 
	    						iIndex--) {
	    				mListeners.get(iIndex).onUpdated(this);
	    			}
	        	}	
	        }
	        catch (Exception e) {
	        }
		}
	}

	//*******************************************************
	public void setIntValue(int value) {
		// Equal values are ignored, so listeners hear only real changes.
		if (mIntValue != value) {
			mIntValue = value;
	
	        try {
	    		int iListenerCount = mListeners.size();
				// If a listener throws, the loop stops there and the remaining lower-index
				// listeners are not called; the value stays updated.
				for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
					mListeners.get(iIndex).onUpdated(this);
				}	
	        }
	        catch (Exception e) {
	        }
		}
	}

	//*********************************************	
	public int getIntValue() {
		return mIntValue;
	} 
	
	//**********************************************************
	public void setStringValue(String value) {
		// Compares by content, null included, so setting an equal string sends no update.
		if (!Objects.equals(mStringValue, value)) {
			mStringValue = value;
	
	        try {
	    		int iListenerCount = mListeners.size();
				for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
					mListeners.get(iIndex).onUpdated(this);
				}	
	        }
	        catch (Exception e) {
	        }
		}
	}

	//************************************************	
	public String getStringValue() {
		return mStringValue;
	}
}
//**********************************************************************
