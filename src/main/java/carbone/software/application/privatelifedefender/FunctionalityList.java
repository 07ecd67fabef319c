/*
 * Holds the feature items and acts as a single notification point for them: it subscribes itself
 * to every item it holds, so an item's grant change comes back through onUpdated and is forwarded
 * to the list's own listeners as onItemUpdated. Whole-list changes are made with fill or clear,
 * each reported by one listener call, while add and remove report single items. add keeps at most
 * one item per type code, and isFunctionalityGranted answers by type through getByType. Many steps
 * catch and discard exceptions, so a failure ends that step quietly instead of reaching the
 * caller.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

//**********************************************************************
public class FunctionalityList implements FunctionalityItem.Listener {
    //****************************************************************
	//--- Listener -------------------------------------------------------
	//********************************************************************
	public static interface Listener {
		//******************************************************************************
		public abstract void onListFilled(FunctionalityList list);
		//******************************************************************************		
		public abstract void onListCleared(FunctionalityList list);
		//*******************************************************************************				
		public abstract void onItemAdded(FunctionalityList list, FunctionalityItem item);
		//**********************************************************************************		
		public abstract void onItemRemoved(FunctionalityList list, FunctionalityItem item);
		//**********************************************************************************		
		public abstract void onItemUpdated(FunctionalityList list, FunctionalityItem item);
		//**********************************************************************************		
	}

	//***********************************************************
	private ArrayList<FunctionalityItem> mList = new ArrayList<FunctionalityItem>();
	/**
	 * Observers of this list; each is kept once, and every loop over them runs from the last index
	 * down.
	 */
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	//***************************************************	
	public FunctionalityList() {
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
    	int iIndex;
    	
    	try {
	    	// Items are unsubscribed first so items no longer held stop calling back into this
	    	// list.
	    	for (iIndex = mList.size() - 1; iIndex >= 0; iIndex--) {
	    		FunctionalityItem item = mList.get(iIndex);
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
			for (iIndex = mListeners.size() - 1; iIndex >= 0; iIndex--) {
				// Listeners are told once, after the list is already empty, so size() reads 0
				// inside onListCleared.
				mListeners.get(iIndex).onListCleared(this);
			}
    	}
    	catch (Exception e) {
    	}	
    }

    //*****************************************************************************************************************
	public void fill(ArrayList<FunctionalityItem> functionalities) {
    	int iIndex;
    	
    	try {
	    	for (iIndex = mList.size() - 1; iIndex >= 0; iIndex--) {
	    		FunctionalityItem item = mList.get(iIndex);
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

    	// Only onListFilled is sent for the new contents, never onItemAdded per item. Unlike add,
    	// this does not reject duplicate types; a null argument throws inside the try, leaving the
    	// list empty while listeners still get onListFilled, and a null element stops the copy
    	// there, keeping the items before it.
    	try {
			int iFunctionalityCount = functionalities.size();
			for (iIndex = 0; iIndex < iFunctionalityCount; iIndex++) {
				FunctionalityItem item = functionalities.get(iIndex);
				item.addListener(this);
				mList.add(item);
			}
    	}
    	catch (Exception e) {
    	}
    	
    	try {
			for (iIndex = mListeners.size() - 1; iIndex >= 0; iIndex--) {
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
    public FunctionalityItem get(int listIndex) {
    	FunctionalityItem item = null;

    	try {
    		// An index out of range is caught, so the method returns null instead of throwing.
    		item = mList.get(listIndex);
    	}
    	catch (Exception e) {
    	}    	
    	return item;
    }

    //*****************************************************************
    public FunctionalityItem getByType(int type) {
    	try {
	    	int iFunctionalityCount = mList.size();	    	
	    	// Searches from the end, so if fill left two items with the same type, the later one
	    	// is returned; a missing type gives null.
	    	for (int iIndex = iFunctionalityCount - 1; iIndex >= 0; iIndex--) {
	    		FunctionalityItem item = mList.get(iIndex);
	    		if (item.getType() == type) {
	    			return item;
	    		}
	    	}
    	}
    	catch (Exception e) {

    	}
    	return null;
    }

    //******************************************************************
    public void add(FunctionalityItem functionality) {
    	if (functionality == null) return;
    	
    	// An item already present, or a different item whose type is already held, is dropped
    	// without any notification; for example, with a type 3 item in the list, adding a second
    	// type 3 item changes nothing.
    	if (!mList.contains(functionality)) {
    		if (getByType(functionality.getType()) == null) {
	    		mList.add(functionality);
	    		functionality.addListener(this);
	
	            try {
		            for (int iIndex = mListeners.size() - 1; iIndex >= 0; iIndex--) {
	    				mListeners.get(iIndex).onItemAdded(this, functionality);
	    			}
	            }
	            catch (Exception e) {
	            }
    		}
    	}
    }
    
    //*********************************************************************
    public void remove(FunctionalityItem functionality) {
    	try {
	    	// remove returns false for an item not in the list, and then nothing is unsubscribed
	    	// or announced.
	    	if (mList.remove(functionality)) {
	    		functionality.removeListener(this);
	    	
		    	for (int iIndex = mListeners.size() - 1; iIndex >= 0; iIndex--) {
					mListeners.get(iIndex).onItemRemoved(this, functionality);
				}
	    	}
    	}
	    catch (Exception e) {
	    }
    }
    
    //**********************************************************************
    public boolean isFunctionalityGranted(int type) {
    	// A type not in the list counts as not granted.
    	FunctionalityItem item = getByType(type);
    	if (item != null) {
    		return item.isGranted();
    	}
    	return false;
    }
    
    //  ----------------------- FunctionalityItem.Listener ---------------------------------------
	//******************************************************************
    @Override
	public void onUpdated(FunctionalityItem functionality) {
		if (functionality == null) return;
		
		// Updates from items this list does not currently hold are not forwarded.
		if (mList.contains(functionality)) {
	        try {
		        for (int iIndex = mListeners.size() - 1; iIndex >= 0; iIndex--) {
    				mListeners.get(iIndex).onItemUpdated(this, functionality);
    			}
	        }
	        catch (Exception e) {
	        }			
		}
	}
}
//**********************************************************************
