/*
 * Keeps an ordered list of phone number items and tells its listeners when an item is added,
 * updated or removed. The list registers itself as a listener on each item it holds, so changes to
 * an item come back through onUpdated, and it unregisters when the item leaves. Items with a
 * non-zero number type are unique per type and are placed by type. The other items are placed by
 * contact description. A count of items whose type is 0 is rebuilt after every change. A second
 * set of phone listeners only receives the two forwarded call-recording notifications.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

/**
 * Implements the item listener interface so that each item can report its changes here: add
 * registers this list on the item, and remove and clear unregister it.
 */
@SuppressWarnings("unused")
public class PhoneNumberList
	     implements PhoneNumberItem.Listener
	{
		//
		public interface Listener
		{
			// Methods.
			public abstract void onItemAdded(PhoneNumberList eventSender, PhoneNumberItem phoneNumberItem);
			//
			public abstract void onItemUpdated(PhoneNumberList eventSender, PhoneNumberItem phoneNumberItem);
			//
			public abstract void onItemRemoved(PhoneNumberList eventSender, PhoneNumberItem phoneNumberItem);
		}
		//
		public interface PhoneListener
		{
			// Methods.
			public abstract void onRecordImmediatPhoneCall(String contactPhoneNumber, long ringingStartTime);
			//
			public abstract void onCancelImmediatPhoneCallRecording();
		}

		// Attributes.
		private ArrayList<PhoneNumberItem> mList = new ArrayList<PhoneNumberItem>();
		/**
		 * Number of items whose getNumberType() returns 0. count() rebuilds it from scratch after
		 * each add, remove and item update, so it also follows type changes that items report.
		 */
		private int mIdentifiedNumberCount = 0;
		//
		private ArrayList<Listener> mListeners = new ArrayList<Listener>();
		//
		private ArrayList<PhoneListener> mPhoneListeners = new ArrayList<PhoneListener>();

		// Methods.
		private void count()
		{
			// Variables.
			int i;
			// Routine.
			try
			{
				mIdentifiedNumberCount = 0;
				// An exception stops the scan and keeps the partial count. Types other than 0 fall
				// through the switch and are not counted.
				for(i = mList.size() - 1; i >= 0; i--)
				{
					switch(mList.get(i).getNumberType())
					{
						case 0:
							mIdentifiedNumberCount++;
							break;
					}
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		public void addListener(Listener newListener)
		{
			// Rouitne.
			try
			{
				// Duplicates are ignored, using the listener's equals through contains, so a
				// listener is called at most once per event.
				if(mListeners.contains(newListener) == false)
				{
					mListeners.add(newListener);
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		public void removeListener(Listener listener)
		{
			// Rouitne.
			try
			{
				if(mListeners.contains(listener))
				{
					mListeners.remove(listener);
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		public void addPhoneListener(PhoneListener newListener)
		{
			// Rouitne.
			try
			{
				if(mPhoneListeners.contains(newListener) == false)
				{
					mPhoneListeners.add(newListener);
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		public void removePhoneListener(PhoneListener listener)
		{
			// Rouitne.
			try
			{
				if(mPhoneListeners.contains(listener))
				{
					mPhoneListeners.remove(listener);
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		//
		public int size()
		{
			return(mList.size());
		}

		//
		public void clear()
		{
			// Variables.
			int i, iCount;
			// Routine.
			try
			{
				// iCount is read once before the loop. Any exception ends the unregistering, but
				// the list is still emptied by the separate try below.
				for(i = 0, iCount = mList.size(); i < iCount; i++)
				{
					mList.get(i).removeListener(this);
				}
			}
			catch(Exception e)
			{
				//
			}
			try
			{
				mList.clear();
			}
			catch(Exception e)
			{
				//
			}
		}

		//
		public PhoneNumberItem get(int index)
		{
			// Variables.
			PhoneNumberItem phoneNumberItem = null;
			// Routine.
			try
			{
				phoneNumberItem = mList.get(index);
			}
			catch(Exception e)
			{
				//
			}
			// Return.
			return(phoneNumberItem);
		}

		//
		public PhoneNumberItem get(String phoneNumber)
		{
			// Variables.
			PhoneNumberItem phoneNumberItem = null;
			// Routine.
			try
			{
				// Scans from the end, so when several items match, the one nearest the end is
				// returned. No match or any exception gives null.
				for(int i = mList.size() - 1; i >= 0; i--)
				{
					phoneNumberItem = mList.get(i);
					if(phoneNumberItem.isPhoneNumber(phoneNumber))
					{
						return(phoneNumberItem);
					}
				}
			}
			catch(Exception e)
			{
				//
			}
			// Return.
			return(null);
		}

		//
		public boolean add(PhoneNumberItem phoneNumberItem)
		{
			// Variables.
			boolean inserted = false;
			// Routine.
			if((phoneNumberItem != null) && (mList.contains(phoneNumberItem) == false))
			{
				// Non-zero types are unique: the first loop rejects the item when one of the same
				// type exists. The second loop inserts it just before the first item with a larger
				// type, e.g. adding type 2 to types [1, 3] puts it at index 1. Type 0 items skip
				// both loops.
				if(phoneNumberItem.getNumberType() != 0)
				{
					for(int i = mList.size() - 1; i >= 0; i--)
					{
						if(phoneNumberItem.getNumberType() == mList.get(i).getNumberType())
						{
							// There is already one item that is of the same type that the new item. No way to add the new one without removing the first one.
							return(false);
						}
					}
					for(int i = 0, iCount = mList.size(); i < iCount; i++)
					{
						if(phoneNumberItem.getNumberType() < mList.get(i).getNumberType())
						{
							mList.add(i, phoneNumberItem);
							// Don't notify listener yet.
							inserted = true;
							break;
						}
					}
				}
				// Reached by type 0 items and by non-zero items with no larger type present.
				// String.compareTo is case-sensitive, and an equal description goes before the
				// existing one. With three or fewer items the loop does not run and the item is
				// appended; with five, only indices 3 and 4 are compared.
				if(inserted == false)
				{
					// Sorted insertion by contact description, after the first three items.
					for(int i = 3, iCount = mList.size(); i < iCount; i++)
					{
						if(phoneNumberItem.getContactDescription().compareTo(mList.get(i).getContactDescription()) <= 0)
						{
							mList.add(i, phoneNumberItem);
							// Don't notify listener yet.
							inserted = true;
							break;
						}
					}
				}
				if(inserted == false)
				{
					mList.add(phoneNumberItem);
					// Don't notify listener yet.
				}
				// Registering here lets later updates from this item pass the contains check in
				// onUpdated. count() runs before the listeners hear of the add, so
				// getIdentifiedNumberCount() is current inside their callbacks.
				phoneNumberItem.addListener(this);
				count();
				// Notify listeners.
				try
				{
					// Iterating from the end keeps the indexes valid if a listener removes itself
					// during its callback.
					for(int i = mListeners.size() - 1; i >= 0; i--)
					{
						mListeners.get(i).onItemAdded(this, phoneNumberItem);
					}
				}
				catch(Exception e)
				{
					//
				}
				return(true);
			}
			// Return.
			return(false);
		}

		//
		public void remove(PhoneNumberItem phoneNumberItem)
		{
			// Routine.
			try
			{
				// remove returns false for null or for an item that is not held; then nothing is
				// unregistered, recounted or notified.
				if(mList.remove(phoneNumberItem))
				{
					phoneNumberItem.removeListener(this);
					count();
					// Notify listeners.
					for(int i = mListeners.size() - 1; i >= 0; i--)
					{
						mListeners.get(i).onItemRemoved(this, phoneNumberItem);
					}
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		//
		public int getIdentifiedNumberCount()
		{
			return(mIdentifiedNumberCount);
		}

		//
		public boolean contains(String phoneNumber)
		{
			// Variables.
			PhoneNumberItem phoneNumberItem = null;
			// Routine.
			try
			{
				// Uses the same isPhoneNumber test as get(String), but scans from the start, since
				// only whether a match exists matters.
				for(int i = 0, iCount = mList.size(); i < iCount; i++)
				{
					phoneNumberItem = mList.get(i);
					if(phoneNumberItem.isPhoneNumber(phoneNumber))
					{
						return(true);
					}
				}
			}
			catch(Exception e)
			{
				//
			}
			// Return.
			return(false);
		}

		//
		public void notifyToRecordOutgoingCall(String contactPhoneNumber, long ringingStartTime)
		{
			// Routine.
		    try
		    {
				// Forwarded in registration order. An exception from any phone listener ends
				// delivery to the rest. No list state is read or changed.
				for(int i = 0, iCount = mPhoneListeners.size(); i < iCount; i++)
				{
					mPhoneListeners.get(i).onRecordImmediatPhoneCall(contactPhoneNumber, ringingStartTime);
				}
		    }
		    catch(Exception e)
		    {
		    	//
		    }
		}

		//
		public void notifyToCancelOutgoingCallRecording()
		{
			// Routine.
		    try
		    {
				for(int i = 0, iCount = mPhoneListeners.size(); i < iCount; i++)
				{
					mPhoneListeners.get(i).onCancelImmediatPhoneCallRecording();
				}
		    }
		    catch(Exception e)
		    {
		    	//
		    }
		}

		// Methods - Interface PhoneNumberItem.Listener.
		@Override
		public void onUpdated(PhoneNumberItem eventSender)
		{
			// Routine.
			if(eventSender != null)
			{
			    //
			    if(mList.contains(eventSender))
			    {
			    	// Update number count.
			    	count();
					// Notify listeners.
			    	try
			    	{
						// Events from items no longer held were filtered out by the contains check
						// above. The recount comes before notification, so listeners see the new
						// count.
						for(int i = mListeners.size() - 1; i >= 0; i--)
						{
							mListeners.get(i).onItemUpdated(this, eventSender);
						}
			    	}
			    	catch(Exception e)
			    	{
			    		//
			    	}
			    }
			}
		}
}
