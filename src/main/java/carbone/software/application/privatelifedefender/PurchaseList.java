/*
 * Holds the purchases owned by the user, at most one per type when filled through add, and reports
 * list changes to its listeners. It subscribes to an AppBilling source: an inventory result adds
 * or removes the item of the reported type, and a successful purchase adds one. Access checks
 * combine three sources: ownership in this list, ownership in an optional AdmobPurchaseList, and
 * coverage by another purchase listed in PurchaseItem.COVERED_LIST. fill replaces the whole list
 * at once and sends a single onListFilled instead of per-item events.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class PurchaseList
	     implements PurchaseItem.Listener, AppBilling.Listener
	{
		//
		public interface Listener
		{
			// Methods.
			public abstract void onListCleared(PurchaseList eventSender);
			//
			public abstract void onListFilled(PurchaseList eventSender);
			//
			public abstract void onItemAdded(PurchaseList eventSender, PurchaseItem purchaseItem);
			//
			public abstract void onItemUpdated(PurchaseList eventSender, PurchaseItem purchaseItem);
			//
			public abstract void onItemRemoved(PurchaseList eventSender, PurchaseItem purchaseItem);
		}

		// Attributes.
		private ArrayList<PurchaseItem> mList = new ArrayList<PurchaseItem>();
		/**
		 * Billing source this list subscribes to through setBilling. Its inventory and purchase
		 * callbacks below add or remove items.
		 */
		private AppBilling mBilling = null;
		/**
		 * Optional second source that isPurchaseCovered and isPurchaseGranted query by type. Its
		 * items are not merged into mList.
		 */
		private AdmobPurchaseList mAdmobPurchases = null;
		//
		private ArrayList<Listener> mListeners = new ArrayList<Listener>();

		// Methods.
		public void addListener(Listener newListener)
		{
			// Rouitne.
			try
			{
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

		//
		public void clear()
		{
			// Variables.
			int i;
			// Routine.
			try
			{
				// Each item is unregistered before the list is emptied, so held items stop
				// reporting here. onListCleared is sent even if a step failed.
				for(i = mList.size() - 1; i >= 0; i--)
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
			// Notify listeners.
			try
			{
				for(i = mListeners.size() - 1; i >= 0; i--)
				{
					mListeners.get(i).onListCleared(this);
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		//
		public void fill(ArrayList<PurchaseItem> initialList)
		{
			// Variables.
			int i, iCount;
			// Routine.
			try
			{
				for(i = mList.size() - 1; i >= 0; i--)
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
			try
			{
				// Items are taken as given, without the null, duplicate or same-type checks that
				// add applies. A null initialList throws here and leaves the list empty, yet
				// onListFilled is still sent; a null element stops loading at that point.
				for(i = 0, iCount = initialList.size(); i < iCount; i++)
				{
					PurchaseItem purchaseItem = initialList.get(i);
					purchaseItem.addListener(this);
					mList.add(purchaseItem);
				}
			}
			catch(Exception e)
			{
				//
			}
			// Notify listeners.
			try
			{
				for(i = mListeners.size() - 1; i >= 0; i--)
				{
					mListeners.get(i).onListFilled(this);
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
		public PurchaseItem get(int index)
		{
			// Variables.
			PurchaseItem purchaseItem = null;
			// Routine.
			try
			{
				purchaseItem = mList.get(index);
			}
			catch(Exception e)
			{
				//
			}
			// Return.
			return(purchaseItem);
		}

		//
		public PurchaseItem getByType(int purchaseItemType)
		{
			// Variables.
			PurchaseItem purchaseItem = null;
			// Routine.
			try
			{
				// Returns the match nearest the end, or null. add keeps types unique, so normally
				// at most one item matches.
				for(int i = mList.size() - 1; i >= 0; i--)
				{
					purchaseItem = mList.get(i);
					if(purchaseItem.getItemType() == purchaseItemType)
					{
						return(purchaseItem);
					}
					purchaseItem = null;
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
		public boolean exists(PurchaseItem purchase)
		{
			// Variables.
			PurchaseItem listPurchase = null;
			int purchaseItemType = PurchaseItem.UNDEFINED;
			// Routine.
			try
			{
				// Matches by type, not identity, so a different object of a held type counts as
				// existing. A null purchase throws, is caught, and gives false.
				purchaseItemType = purchase.getItemType();
				for(int i = mList.size() - 1; i >= 0; i--)
				{
					listPurchase = mList.get(i);
					if(listPurchase.getItemType() == purchaseItemType)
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
		public void add(PurchaseItem purchaseItem)
		{
			// Routine.
			if((purchaseItem == null) || (mList.contains(purchaseItem) == true) || (getByType(purchaseItem.getItemType()) != null))
			{
				//
				return;
			}
			// Reached only when the item is not null, not already held, and no item of its type
			// exists. Items are appended without ordering.
			mList.add(purchaseItem);
			purchaseItem.addListener(this);
			// Notify listeners.
			try
			{
				for(int i = mListeners.size() - 1; i >= 0; i--)
				{
					mListeners.get(i).onItemAdded(this, purchaseItem);
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		//
		public void setBilling(AppBilling billing)
		{
			// Routine.
			try
			{
				// Passing the current instance does nothing. The old source is unregistered before
				// switching. With null, mBilling becomes null and the NullPointerException from
				// addListener is caught.
				if(mBilling != billing)
				{
					if(mBilling != null)
					{
						mBilling.removeListener(this);
					}
					mBilling = billing;
					mBilling.addListener(this);
				}
			}
			catch(Exception e)
			{
				//
			}
		}

		//
		public void setAdmobPurchases(AdmobPurchaseList purchaseList)
		{
			// Routine.
			mAdmobPurchases = purchaseList;
		}

		// True when a purchase that covers the given type is owned.
		public boolean isPurchaseCovered(int purchaseItemType)
		{
			// Variables.
			PurchaseItem purchaseItem = null;
			// Routine.
			try
			{
				// For each covering type in COVERED_LIST[type], this list is checked first, then
				// the Admob list. For example, type 4 with only LICENSE_ADVANCED owned matches on
				// the second entry and returns true. UNDEFINED and LICENSE_PREMIUM have empty
				// rows, so they give false, and a type outside 0 to 9 throws and also gives false.
				for(int i = 0, iCount = PurchaseItem.COVERED_LIST[purchaseItemType].length; i < iCount; i++)
				{
					purchaseItem = getByType(PurchaseItem.COVERED_LIST[purchaseItemType][i]);
					if(purchaseItem != null)
					{
						return(true);
					}
					// A separate try, so a failure in the Admob lookup still lets the remaining
					// covering types be checked.
					try
					{
						if((mAdmobPurchases != null) && (mAdmobPurchases.getByType(PurchaseItem.COVERED_LIST[purchaseItemType][i]) != null))
						{
							return(true);
						}
					}
					catch(Exception e)
					{
						//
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
		public boolean isPurchaseGranted(int purchaseItemType)
		{
			// Variables.
			PurchaseItem purchaseItem = null;
			// Routine.
			purchaseItem = getByType(purchaseItemType);
			// Checked in order: owned here, then the same type owned in the Admob list, then
			// coverage by another purchase. LICENSE_PREMIUM is granted only when it is owned
			// directly, because nothing covers it.
			if(purchaseItem == null)
			{
				try
				{
					if((mAdmobPurchases != null) && (mAdmobPurchases.getByType(purchaseItemType) != null))
					{
						return(true);
					}
				}
				catch(Exception e)
				{
					//
				}
				purchaseItem = null;
				if(isPurchaseCovered(purchaseItemType) == false)
				{
					return(false);
				}
			}
			// Return.
			return(true);
		}

		// Methods - Interface PurchaseItem.Listener.
		@Override
		public void onUpdated(PurchaseItem eventSender)
		{
			// Routine.
			if(eventSender != null)
			{
			    //
			    if(mList.contains(eventSender))
			    {
					// Notify listeners.
			    	try
			    	{
						// Only held items reach here. Iterating from the end keeps the indexes
						// valid if a listener removes itself.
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

		// Methods - Interface AppBilling.Listener.
		@Override
		public void onInventoryFinished(int result, int purchaseItemType, String errorMessage)
		{
			// Variables.
			PurchaseItem purchaseItem = null;
			// Routine.
			switch(result)
			{
				// Result 0 means not owned, so a held item of that type is dropped. Listeners get
				// onItemRemoved in the same try, and an exception in one stops the rest. Results
				// other than 0 and 1 are ignored.
				case 0:
					//
					purchaseItem = getByType(purchaseItemType);
					//
					if(purchaseItem != null)
					{
						AppLog.logInfo("Remove purchase (detected as not paid during inventory).");
						//
						try
						{
							if(mList.remove(purchaseItem))
							{
								purchaseItem.removeListener(this);
							}
							// Notify listeners.
							for(int i = mListeners.size() - 1; i >= 0; i--)
							{
								mListeners.get(i).onItemRemoved(this, purchaseItem);
							}
						}
						catch(Exception e)
						{
							//
						}
					}
					else
					{
						AppLog.logInfo("Purchase " + String.valueOf(purchaseItemType) + " defined as not bought during inventory.");
					}
					break;
				// Result 1 means owned. A missing item is created with the current time and goes
				// through add, which sends onItemAdded. An item already held keeps its creation
				// time.
				case 1:
					//
					purchaseItem = getByType(purchaseItemType);
					//
					if(purchaseItem == null)
					{
						AppLog.logInfo("Add purchase (detected as paid during inventory).");
						//
						purchaseItem = new PurchaseItem(purchaseItemType);
						add(purchaseItem);
					}
					else
					{
						AppLog.logInfo("Purchase " + String.valueOf(purchaseItemType) + " defined as paid during inventory.");
					}
					break;
			}
		}

		@Override
		public void onPurchaseFinished(int result, int purchaseItemType, String errorMessage)
		{
			// Variables.
			PurchaseItem purchaseItem = null;
			// Routine.
			switch(result)
			{
				// Only result 1 changes anything. Other results, and types already held, leave the
				// list unchanged.
				case 1:
					//
					purchaseItem = getByType(purchaseItemType);
					//
					if(purchaseItem == null)
					{
						AppLog.logInfo("Add purchase (detected as paid during purchasing).");
						//
						purchaseItem = new PurchaseItem(purchaseItemType);
						add(purchaseItem);
					}
					break;
			}
		}
	}
