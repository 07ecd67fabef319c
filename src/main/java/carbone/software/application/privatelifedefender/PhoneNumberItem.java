/*
 * Keeps one number's rules as plain fields. The type-only constructor fills them for the special
 * entries, and the full constructor is used when a stored row is rebuilt. Listeners registered on
 * a shared item hear about a change only when another item is copied over it with set, so an
 * editor can change a separate copy and commit it in one step. Equality compares every field, the
 * key included, while the hash uses the number alone, so equal items always hash alike.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

/**
 * A phone number with its rules: record incoming calls, record outgoing calls, block incoming
 * calls. Type 0 is an identified number; -1 private, -2 unknown and -3 payphone are the special
 * entries whose number is the AppConstants keyword. set(PhoneNumberItem) is the one mutator that
 * tells the listeners; the others only change the item, as the detail screen does on its copy.
 */
public class PhoneNumberItem
{
	/**
	 * Called after set has copied every new value, with the updated item itself as the argument.
	 */
	public static interface Listener
	{
		public abstract void onUpdated(PhoneNumberItem item);
	}

	/**
	 * -1 until the database gives the item its key.
	 */
	private long mUnicKey = -1;
	private int mNumberType = 0;
	private String mPhoneNumber = "";
	private String mContactDescription = "";
	private boolean mIncomingRecord = false;
	private boolean mOutgoingRecord = false;
	/**
	 * Milliseconds since the epoch when the type-only constructor sets it; it stays 0 with the
	 * empty constructor.
	 */
	private long mCreationTime = 0;
	private boolean mIncomingCallBlocked = false;
	/**
	 * Holds distinct listeners only, because addListener refuses duplicates, so one set notifies
	 * each listener once.
	 */
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	/**
	 * Leaves every field at its default: key -1, type 0, empty number and description, all rules
	 * off, and creation time 0.
	 */
	public PhoneNumberItem()
	{
	}

	public PhoneNumberItem(int numberType)
	{
		mNumberType = numberType;
		mCreationTime = System.currentTimeMillis();
		// Any type other than -1, -2 or -3, such as 0, keeps the empty number and description
		// until setPhoneNumber is called.
		switch (numberType)
		{
			case -1:
				mPhoneNumber = AppConstants.PRIVATE_PHONE_NUMBER;
				mContactDescription = AppConstants.PRIVATE_PHONE_NUMBER_DESCRIPTION;
				break;
			case -2:
				mPhoneNumber = AppConstants.UNKNOWN_PHONE_NUMBER;
				mContactDescription = AppConstants.UNKNOWN_PHONE_NUMBER_DESCRIPTION;
				break;
			case -3:
				mPhoneNumber = AppConstants.PAYPHONE_PHONE_NUMBER;
				mContactDescription = AppConstants.PAYPHONE_PHONE_NUMBER_DESCRIPTION;
				break;
		}
	}

	public PhoneNumberItem(int numberType, String phoneNumber, String contactDescription, boolean incomingRecord,
						   boolean outgoingRecord, long creationTime, boolean incomingCallBlocked)
	{
		mNumberType = numberType;
		// Going through the setters turns a null number or description into an empty string, so
		// equals and hashCode never meet null.
		setPhoneNumber(phoneNumber);
		setContactDescription(contactDescription);
		mIncomingRecord = incomingRecord;
		mOutgoingRecord = outgoingRecord;
		mCreationTime = creationTime;
		mIncomingCallBlocked = incomingCallBlocked;
	}

	public void addListener(Listener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public void removeListener(Listener listener)
	{
		// Removing a listener that was never added changes nothing.
		mListeners.remove(listener);
	}

	/**
	 * Copies every field, the key included, then tells the listeners once.
	 */
	public void set(PhoneNumberItem item)
	{
		// The key is copied too, so committing an edited copy also gives the shared item whatever
		// key the copy carried.
		mUnicKey = item.mUnicKey;
		mNumberType = item.mNumberType;
		mPhoneNumber = item.mPhoneNumber;
		mContactDescription = item.mContactDescription;
		mIncomingRecord = item.mIncomingRecord;
		mOutgoingRecord = item.mOutgoingRecord;
		mCreationTime = item.mCreationTime;
		mIncomingCallBlocked = item.mIncomingCallBlocked;
		// Walking from the end lets a listener remove itself during onUpdated.
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			try
			{
				mListeners.get(i).onUpdated(this);
			}
			catch (Exception e)
			{
				// A failing listener is logged, and the loop goes on to call the remaining
				// listeners.
				AppLog.logException(PhoneNumberItem.class.getName(), "set", "A phone number listener failed.", e.toString());
			}
		}
	}

	public long getUnicKey()
	{
		return mUnicKey;
	}

	public void setUnicKey(long unicKey)
	{
		mUnicKey = unicKey;
	}

	/**
	 * True while the key is still the initial -1, or any other negative value.
	 */
	public boolean isNewRecord()
	{
		return mUnicKey < 0;
	}

	public int getNumberType()
	{
		return mNumberType;
	}

	public String getPhoneNumber()
	{
		return mPhoneNumber;
	}

	/**
	 * A number that could not be converted (null) is kept as an empty one.
	 */
	public void setPhoneNumber(String phoneNumber)
	{
		mPhoneNumber = (phoneNumber == null) ? "" : phoneNumber;
	}

	public boolean isPhoneNumber(String phoneNumber)
	{
		// Exact string match, so the number must already be in the same form: "+33622222222" does
		// not match "06 22 22 22 22".
		return mPhoneNumber.equals(phoneNumber);
	}

	public String getContactDescription()
	{
		return mContactDescription;
	}

	public void setContactDescription(String contactDescription)
	{
		mContactDescription = (contactDescription == null) ? "" : contactDescription;
	}

	public long getCreationTime()
	{
		return mCreationTime;
	}

	public void setCreationTime(long creationTime)
	{
		mCreationTime = creationTime;
	}

	public boolean isIncomingRecord()
	{
		return mIncomingRecord;
	}

	public void defineIncomingRecord(boolean record)
	{
		mIncomingRecord = record;
	}

	public boolean isOutgoingRecord()
	{
		return mOutgoingRecord;
	}

	public void defineOutgoingRecord(boolean record)
	{
		mOutgoingRecord = record;
	}

	public boolean isIncomingCallBlocked()
	{
		return mIncomingCallBlocked;
	}

	public void defineIncomingCallBlocked(boolean blocked)
	{
		mIncomingCallBlocked = blocked;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof PhoneNumberItem))
		{
			return false;
		}
		PhoneNumberItem item = (PhoneNumberItem) other;
		// Two items with the same number but a different key, flag or time are not equal.
		return (mUnicKey == item.mUnicKey)
			&& (mNumberType == item.mNumberType)
			&& mPhoneNumber.equals(item.mPhoneNumber)
			&& mContactDescription.equals(item.mContactDescription)
			&& (mIncomingRecord == item.mIncomingRecord)
			&& (mOutgoingRecord == item.mOutgoingRecord)
			&& (mCreationTime == item.mCreationTime)
			&& (mIncomingCallBlocked == item.mIncomingCallBlocked);
	}

	@Override
	public int hashCode()
	{
		// Hashing the number alone stays consistent with equals, since equal items always share
		// it; items that differ only in other fields share a bucket.
		return mPhoneNumber.hashCode();
	}
}
