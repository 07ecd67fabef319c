/*
 * Keeps call records in order and forwards their changes. add, remove, clear and fill keep the
 * list's subscription to each item in step with its membership, so an item's onUpdated becomes
 * onItemUpdated only while the item is held. Listeners are told in reverse order of registration,
 * and only after the list has changed, so they read the new content.
 */
package carbone.software.application.privatelifedefender;

import java.util.ArrayList;

/**
 * The call records in the order they were added, oldest first. The list listens to its items and
 * passes their updates on as onItemUpdated.
 */
public class CallRecordList implements CallRecordItem.Listener
{
	public static interface Listener
	{
		public abstract void onItemAdded(CallRecordList list, CallRecordItem item);
		public abstract void onItemRemoved(CallRecordList list, CallRecordItem item);
		public abstract void onItemUpdated(CallRecordList list, CallRecordItem item);
		public abstract void onListCleared(CallRecordList list);
		public abstract void onListFilled(CallRecordList list);
	}

	private ArrayList<CallRecordItem> mList = new ArrayList<CallRecordItem>();
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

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

	public int size()
	{
		return mList.size();
	}

	/**
	 * Null for an index out of range.
	 */
	public CallRecordItem get(int index)
	{
		return ((0 <= index) && (index < mList.size())) ? mList.get(index) : null;
	}

	public void add(CallRecordItem item)
	{
		// contains uses CallRecordItem.equals, so an item equal in every field to one already held
		// is refused, not only the same object.
		if ((item == null) || mList.contains(item))
		{
			return;
		}
		mList.add(item);
		item.addListener(this);
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			mListeners.get(i).onItemAdded(this, item);
		}
	}

	public void remove(CallRecordItem item)
	{
		// Uses equals as well; when no equal item is held, nothing changes and no listener is
		// told.
		if (!mList.remove(item))
		{
			return;
		}
		item.removeListener(this);
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			mListeners.get(i).onItemRemoved(this, item);
		}
	}

	public void clear()
	{
		for (CallRecordItem item : mList)
		{
			item.removeListener(this);
		}
		mList.clear();
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			mListeners.get(i).onListCleared(this);
		}
	}

	/**
	 * Replaces the content, in the given order, and tells onListFilled once.
	 */
	public void fill(ArrayList<CallRecordItem> items)
	{
		for (CallRecordItem item : mList)
		{
			item.removeListener(this);
		}
		mList.clear();
		// Items are taken as given, without the duplicate check of add, and no onItemAdded is sent
		// for them.
		for (CallRecordItem item : items)
		{
			item.addListener(this);
			mList.add(item);
		}
		for (int i = mListeners.size() - 1; i >= 0; i--)
		{
			mListeners.get(i).onListFilled(this);
		}
	}

	@Override
	public void onUpdated(CallRecordItem item)
	{
		// Updates from items that are no longer in the list are ignored.
		if (mList.contains(item))
		{
			for (int i = mListeners.size() - 1; i >= 0; i--)
			{
				mListeners.get(i).onItemUpdated(this, item);
			}
		}
	}
}
