/*
 * Keeps an ordered collection of purchase items and turns changes to it into callbacks for three
 * groups of observers. List observers hear about fill, clear, add and update events; account
 * observers are told the balance may have changed; ad observers receive relayed ad lifecycle
 * events. Each mutating method first updates mList and the item subscriptions, then notifies list
 * observers, then account observers, so an account observer calling getBalance already sees the
 * new contents. The list subscribes itself to every item it stores, and onUpdated reacts only to
 * items still held. Balances are summed in whole cents.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

public class AdmobPurchaseList implements AdmobPurchaseItem.Listener
{
//===============================================================================================================================
//  INSTANCE VARIABLES
//===============================================================================================================================
    private ArrayList<AdmobPurchaseItem> mList;
    private ArrayList<Listener> mListeners;
    private ArrayList<AdmobListener> mAdmobListeners;
    private ArrayList<AccountListener> mAccountListeners;

//===============================================================================================================================
//  INTERFACES
//===============================================================================================================================
    public interface AdmobListener
    {
        /**
         * Same names as this class's own ad methods, which relay each event to these observers
         * after the list has handled it.
         */
        public void onAdClosed();
        public void onAdFailedToLoad(int errorCode);
        public void onAdLeftApplication();
        public void onAdLoaded();
        public void onAdOpened();
    }

    public interface Listener
    {
        public void onListCleared(AdmobPurchaseList list);
        public void onListFilled(AdmobPurchaseList list);
        public void onItemAdded(AdmobPurchaseList list, AdmobPurchaseItem item);
        public void onItemRemoved(AdmobPurchaseList list, AdmobPurchaseItem item);
        public void onItemUpdated(AdmobPurchaseList list, AdmobPurchaseItem item);
    }

    public interface AccountListener
    {
        /**
         * Fired after every add, fill, clear and in-list item update, without passing the balance;
         * observers read getBalance themselves.
         */
        public void onBalanceChanged(AdmobPurchaseList list);
    }

//===============================================================================================================================
//  CONSTRUCTOR
//===============================================================================================================================
    public AdmobPurchaseList()
    {
        mList = new ArrayList<AdmobPurchaseItem>();
        mListeners = new ArrayList<Listener>();
        mAdmobListeners = new ArrayList<AdmobListener>();
        mAccountListeners = new ArrayList<AccountListener>();
    }

//===============================================================================================================================
//  ADMOB LISTENERS MANAGEMENT
//===============================================================================================================================
    public void addAdmobListener(AdmobListener listener)
    {
        // Each registration method in this class drops duplicates and catches any exception,
        // leaving the observer list as it was on failure.
        try
        {
            if(mAdmobListeners.contains(listener) == false)
                mAdmobListeners.add(listener);
        }
        catch(Exception ee)
        {
        }
    }

    public void removeAdmobListener(AdmobListener listener)
    {
        try
        {
            if(mAdmobListeners.contains(listener))
                mAdmobListeners.remove(listener);
        }
        catch(Exception ee)
        {
        }
    }

//===============================================================================================================================
//  ACCOUNT-LIST LISTENERS MANAGEMENT
//===============================================================================================================================
    public void addAccountListener(AccountListener listener)
    {
        try
        {
            if(mAccountListeners.contains(listener) == false)
                mAccountListeners.add(listener);
        }
        catch(Exception ee)
        {
        }
    }

    public void removeAccountListener(AccountListener listener)
    {
        try
        {
            if(mAccountListeners.contains(listener))
                mAccountListeners.remove(listener);
        }
        catch(Exception ee)
        {
        }
    }

//===============================================================================================================================
//  LIST LISTENERS MANAGEMENT
//===============================================================================================================================
    public void addListener(Listener listener)
    {
        try
        {
            if(mListeners.contains(listener) == false)
                mListeners.add(listener);
        }
        catch(Exception ee)
        {
        }
    }

    public void removeListener(Listener listener)
    {
        try
        {
            if(mListeners.contains(listener))
                mListeners.remove(listener);
        }
        catch(Exception ee)
        {
        }
    }

//===============================================================================================================================
//  ADMOB LISTENING METHODS
//===============================================================================================================================
    public void onAdClosed()
    {
        int i;
        int iCount;

        // Closing an ad is recorded as a new AD_CLICKED item first, so account observers learn of
        // the 0.10 rise before the ad observers get onAdClosed.
        try
        {
            AppLog.logInfo("Advertising clicked.");
            this.add(new AdmobPurchaseItem(AdmobPurchaseItem.AD_CLICKED));
        }
        catch(Exception ee)
        {
        }

        // A separate try block lets the ad observers run even if recording the item failed; within
        // the loop, one throwing observer stops those after it.
        try
        {
            // iCount is read once, so observers registered during this loop are not called in it.
            for(i=0,iCount=mAdmobListeners.size(); i<iCount; i++)
                mAdmobListeners.get(i).onAdClosed();
        }
        catch(Exception ee)
        {
        }
    }

    public void onAdFailedToLoad(int errorCode)
    {
        int i;
        int iCount;

        try
        {
            for(i=0,iCount=mAdmobListeners.size(); i<iCount; i++)
                mAdmobListeners.get(i).onAdFailedToLoad(errorCode);
        }
        catch(Exception ee)
        {
        }
    }

    public void onAdLeftApplication()
    {
        int i;
        int iCount;

        try
        {
            for(i=0,iCount=mAdmobListeners.size(); i<iCount; i++)
                mAdmobListeners.get(i).onAdLeftApplication();
        }
        catch(Exception ee)
        {
        }
    }

    public void onAdLoaded()
    {
        int i;
        int iCount;

        try
        {
            for(i=0,iCount=mAdmobListeners.size(); i<iCount; i++)
                mAdmobListeners.get(i).onAdLoaded();
        }
        catch(Exception ee)
        {
        }
    }

    public void onAdOpened()
    {
        int i;
        int iCount;

        try
        {
            for(i=0,iCount=mAdmobListeners.size(); i<iCount; i++)
                mAdmobListeners.get(i).onAdOpened();
        }
        catch(Exception ee)
        {
        }
    }

//===============================================================================================================================
//  ACCESSORS
//===============================================================================================================================
    public void clear()
    {
        int i;

        try
        {
            // Unsubscribing before clearing keeps dropped items from calling back into this list
            // later.
            for(i=mList.size()-1;i>=0;--i)
                mList.get(i).removeListener(this);
        }
        catch(Exception ee)
        {
        }

        try
        {
            mList.clear();
        }
        catch(Exception ee)
        {
        }

        try
        {
            // Walking from the end lets an observer remove itself during its callback without
            // shifting the entries still to be visited.
            for(i=mListeners.size()-1;i>=0;--i)
                mListeners.get(i).onListCleared(this);
        }
        catch(Exception ee)
        {
        }

        try
        {
            // Sent even when the list was already empty, so every clear produces a balance event.
            for(i=mAccountListeners.size()-1;i>=0;--i)
                mAccountListeners.get(i).onBalanceChanged(this);
        }
        catch(Exception ee)
        {
        }
    }

    public void fill(ArrayList<AdmobPurchaseItem> items)
    {
        int i;
        int iCount;
        AdmobPurchaseItem purchase;

        try
        {
            // Same teardown as clear, but list observers get onListFilled instead of
            // onListCleared.
            for(i=mList.size()-1;i>=0;--i)
                mList.get(i).removeListener(this);
        }
        catch(Exception ee)
        {
        }

        try
        {
            mList.clear();
        }
        catch(Exception ee)
        {
        }

        try
        {
            // No duplicate or type check is made here, unlike add. A null argument or null element
            // throws, the catch ends the copy with the items taken so far kept, and observers are
            // still notified afterwards.
            for(i=0,iCount=items.size(); i<iCount; i++)
            {
                purchase = items.get(i);
                purchase.addListener(this);
                mList.add(purchase);
            }
        }
        catch(Exception ee)
        {
        }

        try
        {
            for(i=mListeners.size()-1; i>=0; --i)
                mListeners.get(i).onListFilled(this);
        }
        catch(Exception ee)
        {
        }

        try
        {
            for(i=mAccountListeners.size()-1;i>=0;--i)
                mAccountListeners.get(i).onBalanceChanged(this);
        }
        catch(Exception ee)
        {
        }
    }

    public int size()
    {
        return mList.size();
    }

    public AdmobPurchaseItem get(int index)
    {
        AdmobPurchaseItem item;

        item = null;

        try
        {
            // An out-of-range index returns null instead of throwing.
            item = mList.get(index);
        }
        catch(Exception ee)
        {
        }

        return item;
    }

    public AdmobPurchaseItem getByType(int itemType)
    {
        int i;
        AdmobPurchaseItem purchase;

        try
        {
            // Searching from the end returns the most recently stored item of that type, which
            // only matters for AD_CLICKED, the one type that may repeat.
            for(i=mList.size()-1; i>=0; --i)
            {
                purchase = mList.get(i);

                if(purchase.getItemType() == itemType)
                    return purchase;
            }
        }
        catch(Exception ee)
        {
        }

        return null;
    }

    public boolean exists(AdmobPurchaseItem purchase)
    {
        int i;
        int itemType;

        try
        {
            // Matches by type, not by instance, so an item that is not itself stored still counts
            // as existing when another of its type is; a null argument yields false.
            itemType = purchase.getItemType();

            for(i=mList.size()-1; i>=0; --i)
            {
                if(mList.get(i).getItemType() == itemType)
                    return true;
            }
        }
        catch(Exception ee)
        {
        }

        return false;
    }

    public void add(AdmobPurchaseItem purchase)
    {
        int i;

        // Rejected items return before any observer is called, so observers only hear about items
        // that really entered the list.
        if(purchase == null)
        {
            return;
        }
        else if(mList.contains(purchase))
        {
            return;
        }
        else if(purchase.getItemType() != AdmobPurchaseItem.AD_CLICKED)
        {
            // Only ad clicks may appear more than once in the list.
            if(this.getByType(purchase.getItemType()) != null)
            {
                return;
            }
        }

        // Storing before notifying means observers already see the new item through size, get and
        // getBalance.
        mList.add(purchase);
        purchase.addListener(this);

        try
        {
            for(i=mListeners.size()-1; i>=0; --i)
                mListeners.get(i).onItemAdded(this, purchase);
        }
        catch(Exception ee)
        {
        }

        try
        {
            for(i=mAccountListeners.size()-1;i>=0;--i)
                mAccountListeners.get(i).onBalanceChanged(this);
        }
        catch(Exception ee)
        {
        }
    }

    public double getBalance()
    {
        double price;
        int i;
        int iCount;
        int balance;
        int price_i;

        try
        {
            balance = 0;

            // Sum in cents to avoid floating-point drift.
            for(i=0, iCount=mList.size(); i<iCount; i++)
            {
                // The cast truncates toward zero: an amount of -0.75 gives -75.0 and then -75
                // cents, and a total of -75 cents is returned as -0.75.
                price = mList.get(i).getAmount() * 100.0;
                price_i = (int)price;
                balance += price_i;
            }

            price = (double)balance / 100.0;
            return price;
        }
        catch(Exception ee)
        {
            return 0.0;
        }
    }

    public String getBalanceAsString()
    {
        String strBalance;
        double price;
        int i;
        int iCount;
        int balance;
        int price_i;

        try
        {
            balance = 0;

            for(i=0, iCount=mList.size(); i<iCount; i++)
            {
                price = mList.get(i).getAmount() * 100.0;
                price_i = (int)price;
                balance += price_i;
            }

            // Formatting works on the absolute cent count and adds the sign last; for -75 the
            // digits 75 are padded to 075, split into 0 and 75, and give -0.75.
            strBalance = String.valueOf(Math.abs(balance));

            // Padding to three digits guarantees at least one digit before the point, so a total
            // of 5 cents prints as 0.05.
            while(strBalance.length() < 3)
                strBalance = "0" + strBalance;

            strBalance = strBalance.substring(0, strBalance.length() - 2)+ "."+ strBalance.substring(strBalance.length() - 2);

            if(balance < 0)
                strBalance = "-" + strBalance;

            return strBalance;
        }
        catch(Exception ee)
        {
            // Any failure while summing falls back to a zero balance text.
            return "0.00";
        }
    }

//===============================================================================================================================
//  LISTENING METHODS
//===============================================================================================================================
    @Override
    public void onUpdated(AdmobPurchaseItem purchase)
    {
        int i;

        // Items no longer in the list are ignored even if they still hold this list as a listener.
        if(purchase == null)
        {
        }
        else if(mList.contains(purchase))
        {
            try
            {
                for(i=mListeners.size()-1; i>=0; --i)
                    mListeners.get(i).onItemUpdated(this, purchase);
            }
            catch(Exception ee)
            {
            }

            try
            {
                for(i=mAccountListeners.size()-1;i>=0;--i)
                    mAccountListeners.get(i).onBalanceChanged(this);
            }
            catch(Exception ee)
            {
            }
        }
    }
}
