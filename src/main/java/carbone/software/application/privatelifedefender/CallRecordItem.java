/*
 * A mutable call record with its own listener list. The constructor sets the data and setUnicKey
 * sets the key. set(CallRecordItem) overwrites every field and notifies, which is how a
 * CallRecordList holding the item learns that it changed. Null phone numbers and file names become
 * empty strings, so the getters and equals never meet null.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

/**
 * One call in the log. Call type 0 is a recorded call, 1 a rejected call, 2 a missed call and 3 a
 * call whose recording could not be made. Times and durations are in milliseconds; the file name
 * is relative (AppTools resolves it) and empty when there is no sound file.
 */
public class CallRecordItem
{
	public static interface Listener
	{
		public abstract void onUpdated(CallRecordItem item);
	}

	public static final int CALL_RECORDED = 0;
	public static final int CALL_REJECTED = 1;
	public static final int CALL_MISSED = 2;
	public static final int CALL_NOT_RECORDED = 3;

	/**
	 * The key is -1 until one is set. equals compares the key too, so an item is not equal to
	 * itself as it was before it got its key.
	 */
	private long mUnicKey = -1;
	private long mCreationTime = 0;
	private String mPhoneNumber = "";
	private int mCallType = CALL_RECORDED;
	private boolean mIncoming = false;
	private long mDuration = 0;
	private String mFileName = "";
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	public CallRecordItem()
	{
	}

	public CallRecordItem(long creationTime, String phoneNumber, int callType, boolean incoming, long duration, String fileName)
	{
		mCreationTime = creationTime;
		mPhoneNumber = (phoneNumber == null) ? "" : phoneNumber;
		mCallType = callType;
		mIncoming = incoming;
		mDuration = duration;
		mFileName = (fileName == null) ? "" : fileName;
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
		mListeners.remove(listener);
	}

	/**
	 * Copies every field, the key included, then tells the listeners once.
	 */
	public void set(CallRecordItem item)
	{
		mUnicKey = item.mUnicKey;
		mCreationTime = item.mCreationTime;
		mPhoneNumber = item.mPhoneNumber;
		mCallType = item.mCallType;
		mIncoming = item.mIncoming;
		mDuration = item.mDuration;
		mFileName = item.mFileName;
		// The reverse walk lets a listener remove itself while it is told. A failing listener is
		// logged, and the others still run.
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			try
			{
				mListeners.get(i).onUpdated(this);
			}
			catch (Exception e)
			{
				AppLog.logException(CallRecordItem.class.getName(), "set", "A call record listener failed.", e.toString());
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

	public long getCreationTime()
	{
		return mCreationTime;
	}

	public String getPhoneNumber()
	{
		return mPhoneNumber;
	}

	public boolean isPrivateNumber()
	{
		// This holds only for numbers stored in the keyword form, as the service's toStoredNumber
		// produces for a withheld caller.
		return AppConstants.PRIVATE_PHONE_NUMBER.equals(mPhoneNumber);
	}

	public int getCallType()
	{
		return mCallType;
	}

	public boolean isIncoming()
	{
		return mIncoming;
	}

	public long getDuration()
	{
		return mDuration;
	}

	public String getFileName()
	{
		return mFileName;
	}

	public boolean isCallRecorded()
	{
		// A recorded type with an empty file name counts as not recorded, so a true result always
		// comes with a file name.
		return (mCallType == CALL_RECORDED) && (mFileName.length() > 0);
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof CallRecordItem))
		{
			return false;
		}
		CallRecordItem item = (CallRecordItem) other;
		return (mUnicKey == item.mUnicKey)
			&& (mCreationTime == item.mCreationTime)
			&& mPhoneNumber.equals(item.mPhoneNumber)
			&& (mCallType == item.mCallType)
			&& (mIncoming == item.mIncoming)
			&& (mDuration == item.mDuration)
			&& mFileName.equals(item.mFileName);
	}

	@Override
	public int hashCode()
	{
		// Only the creation time is hashed. Equal items share it, so the hash stays consistent
		// with equals.
		return Long.valueOf(mCreationTime).hashCode();
	}
}
