/*
 * Holds notification entries, at most one per kind when added through add, and forwards their
 * changes to its own listeners. It subscribes itself to every entry it holds, so a value change in
 * an entry returns through onUpdated and goes out as onItemUpdated. Adding an entry whose kind is
 * already present merges it into the existing entry with NotificationItem.set instead of
 * appending, so listeners see onItemUpdated rather than onItemAdded. fill and clear replace or
 * empty the whole list with a single listener call each, and removeByType and remove report single
 * removals.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

//**********************************************************************
public class NotificationList implements NotificationItem.Listener {
    //***************************************************************
	//--- Listener -------------------------------------------------------
	//********************************************************************
	public static interface Listener {
		//******************************************************************************
		public abstract void onListFilled(NotificationList list);
		//******************************************************************************		
		public abstract void onListCleared(NotificationList list);
		//*******************************************************************************				
		public abstract void onItemAdded(NotificationList list, NotificationItem item);
		//**********************************************************************************		
		public abstract void onItemRemoved(NotificationList list, NotificationItem item);
		//**********************************************************************************		
		public abstract void onItemUpdated(NotificationList list, NotificationItem item);
		//**********************************************************************************		
	}

	//***********************************************************
	private ArrayList<NotificationItem> mList = new ArrayList<NotificationItem>();
	/**
	 * Observers of this list; each is kept once, and all loops over them run from the last index
	 * down.
	 */
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	//***************************************************	
	public NotificationList() {
		super();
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

	//****************************************************************************************************	
    public void clear() {
    	try {
	    	int iItemCount = mList.size();
	    	
	    	for (int iIndex = iItemCount - 1; iIndex >= 0; iIndex--) {
	    		NotificationItem item = mList.get(iIndex);
	    		// Entries are unsubscribed before the list is emptied so they stop calling back
	    		// into this list.
	    		item.removeListener(this);
	    	}
    	}
    	catch (Exception e) {
    	}

    	try {
    		mList.clear();
    	}
    	catch (Exception e) {
    	}
    	
        try {
	    	int iListenerCount = mListeners.size();
			for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
				// Sent once after the list is empty, so size() is 0 inside onListCleared.
				mListeners.get(iIndex).onListCleared(this);
			}
        }
        catch (Exception e) {
        }
    }

    //***********************************************************************************
	public void fill(ArrayList<NotificationItem> array) {
    	try {
	    	int iItemCount = mList.size();
	    	
	    	for (int iIndex = iItemCount - 1; iIndex >= 0; iIndex--) {
	    		NotificationItem item = mList.get(iIndex);
	    		item.removeListener(this);
	    	}
    	}
    	catch (Exception e) {
    	}

    	try {
    		mList.clear();
    	}
    	catch (Exception e) {
    	}
    	
    	// New entries are subscribed and appended without the per-kind check of add and without
    	// onItemAdded; only onListFilled follows. A null array throws inside the try, leaving the
    	// list empty while listeners still get onListFilled.
    	try {
			int iItemCount = array.size();
			for (int iIndex = 0; iIndex < iItemCount; iIndex++) {
				NotificationItem item = array.get(iIndex);
				item.addListener(this);
				mList.add(item);
			}
    	}
    	catch (Exception e) {
    	}
   	
        try {
	    	int iListenerCount = mListeners.size();
			for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
				mListeners.get(iIndex).onListFilled(this);
			}
        }
        catch (Exception e) {
        }
	}

	//******************************************************
    public int size() {
    	return mList.size();
    }
    
    //**********************************************************
    public NotificationItem get(int listIndex) {
    	NotificationItem item = null;

    	try {
    		// An index out of range is caught and yields null.
    		item = mList.get(listIndex);
    	}
    	catch (Exception e) {
    	}    	
    	return item;
    }
    
    //************************************************************************
	public NotificationItem removeByType(int type) {
		// Returns the removed entry, or null when no entry of that kind is held; listeners get
		// onItemRemoved only when one was actually removed.
		NotificationItem item = getByType(type);
		if (item != null) {
			if (mList.remove(item)) {
				item.removeListener(this);
	            try {
			    	int iListenerCount = mListeners.size();
					for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
						mListeners.get(iIndex).onItemRemoved(this, item);
					}
	            }
	            catch (Exception e) {
	            }					
			}
			else {
				item = null;
			}
		}
		return item;
	}    

	//**********************************************************************
	public NotificationItem getByType(int type) {
    	try {
	    	int iItemCount = mList.size();	    	
	    	// Searches from the end, so when fill left several entries of one kind, the last one
	    	// is found; if none matches the result is null.
	    	for (int iIndex = iItemCount - 1; iIndex >= 0; iIndex--) {
	    		NotificationItem item = mList.get(iIndex);
	    		if (item.isItemType(type)) {
	    			return item;
	    		}
	    	}
    	}
    	catch (Exception e) {

    	}
    	return null;
    }

	//*************************************************************************************
	public void addNotification(int type, int value) {
		// A fresh entry is built each time; when the kind is already held, add merges it and the
		// fresh object is then dropped.
		NotificationItem item = new NotificationItem(type, value);
		add(item);
	}    

	//******************************************************************
    public void add(NotificationItem item) {
    	if (item == null) return;
    	
    	// The same entry again is ignored. Example: the list holds a CALL_MISSED entry with value
    	// 2; adding another CALL_MISSED entry with value 3 makes set copy 3, the existing entry
    	// notifies this list, and listeners receive onItemUpdated for the existing entry, not the
    	// new one; with value 2 nothing is sent.
    	if (!mList.contains(item)) {
    		NotificationItem existingItem = getByType(item.getItemType());
    		if (existingItem != null) {
				existingItem.set(item);				
    		}
    		else {
    			try {
		    		// The entry is appended and subscribed before listeners are told, so it is
		    		// already in the list when onItemAdded runs.
		    		mList.add(item);
		    		item.addListener(this);
		    		
		            int iListenerCount = mListeners.size();
					for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
	    				mListeners.get(iIndex).onItemAdded(this, item);
	    			}
    			}
	            catch (Exception e) {
	            }
    		}
    	}
    }
	
    //*********************************************************************
    public void remove(NotificationItem item) {
    	try {
	    	// remove returns false for an entry not in the list, and then nothing is unsubscribed
	    	// or announced.
	    	if (mList.remove(item)) {
	    		item.removeListener(this);
	    	
		    	int iListenerCount = mListeners.size();
				for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
					mListeners.get(iIndex).onItemRemoved(this, item);
				}
	    	}
    	}
	    catch (Exception e) {
	    }
    }
    
    //  ----------------------- NotificationItem.Listener ---------------------------------------
	//******************************************************************
    @Override
	public void onUpdated(NotificationItem item) {
		if (item == null) return;
		
		// Ignores updates from entries this list no longer holds.
		if (mList.contains(item)) {
	        try {
		    	int iListenerCount = mListeners.size();
				for (int iIndex = iListenerCount - 1; iIndex >= 0; iIndex--) {
    				mListeners.get(iIndex).onItemUpdated(this, item);
    			}
	        }
	        catch (Exception e) {
	        }			
		}
	}
}
//**********************************************************************
