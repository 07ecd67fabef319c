/*
 * Models one purchase record: an item type, a signed amount and a creation time in epoch
 * milliseconds, plus the listeners that want to hear about it. The one-argument constructor prices
 * a new record from the static table and stamps it with the current clock. The three-argument
 * constructor restores a record with its stored amount and time. Listeners are kept without
 * duplicates, so an owner that subscribes more than once still gets one callback per event.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

public class AdmobPurchaseItem
{
//===============================================================================================================================
//  CLASS CONSTANTS.
//===============================================================================================================================
    public static final int AD_CLICKED = -1;

//===============================================================================================================================
//  INSTANCE VARIABLES.
//===============================================================================================================================
    private int mItemType;
    private double mAmount;
    private long mCreationTime;
    private ArrayList<Listener> mListeners;

//===============================================================================================================================
//  INTERFACES.
//===============================================================================================================================
    public interface Listener
    {
        /**
         * Receives the item whose state changed; AdmobPurchaseList implements this to pass changes
         * on to its own observers.
         */
        public void onUpdated(AdmobPurchaseItem purchase);
    }

//===============================================================================================================================
//  CONSTRUCTOR.
//===============================================================================================================================
    public AdmobPurchaseItem(int type)
    {
        mItemType = 0;
        mCreationTime = 0L;
        mAmount = 0;
        mListeners = new ArrayList<Listener>();

        mItemType = type;
        // The amount comes from the type, so an AD_CLICKED item starts at 0.10 and a type missing
        // from the table starts at 0.0.
        mAmount = AdmobPurchaseItem.getPurchasePrice(type);
        mCreationTime = System.currentTimeMillis();
    }

    public AdmobPurchaseItem(int type, double amount, long createdOn)
    {
        mItemType = 0;
        mCreationTime = 0L;
        mAmount = 0;
        mListeners = new ArrayList<Listener>();

        mItemType = type;
        mAmount = amount;
        mCreationTime = createdOn;
    }

//===============================================================================================================================
//  ACCESSORS.
//===============================================================================================================================
    public void addListener(Listener listener)
    {
        try
        {
            // The contains check keeps one entry per listener; it compares with equals, which is
            // identity unless the listener overrides it.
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

    public int getItemType()
    {
        return mItemType;
    }

    public double getAmount()
    {
        return mAmount;
    }

    public long getCreationTime()
    {
        return mCreationTime;
    }

//===============================================================================================================================
//  PURCHASE ITEMS.
//===============================================================================================================================
    public static double getPurchasePrice(int purchase_id)
    {
        double price;

        price = 0.0;

        // Type 2 and every other unlisted value fall through to the 0.0 default, so such items add
        // nothing to a balance.
        switch(purchase_id)
        {
            case AdmobPurchaseItem.AD_CLICKED  : price =  0.10; break;

            case 1 : price = -2.00; break;
            case 3 : price = -1.00; break;
            case 4 : price = -0.75; break;
            case 5 : price = -1.00; break;
            case 6 : price = -1.25; break;
            case 7 : price = -3.00; break;
            case 8 : price = -4.00; break;
            case 9 : price = -5.00; break;
        }

        return price;
    }
}
