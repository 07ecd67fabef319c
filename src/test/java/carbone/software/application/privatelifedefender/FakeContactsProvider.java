package carbone.software.application.privatelifedefender;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;

/**
 * The device's contacts, served as the contacts provider does for what the app asks of it: the
 * phone list, and the raw contact, name and phone rows that an export inserts.
 */
public class FakeContactsProvider extends ContentProvider
{
	/** One {name, number} per raw contact, its index being its id. */
	final ArrayList<String[]> mContacts = new ArrayList<String[]>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	void addContact(String name, String number)
	{
		mContacts.add(new String[] { name, number });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int id = 0; id < mContacts.size(); id++)
		{
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
			{
				if (projection[i].equals(Phone.NUMBER))
					row[i] = mContacts.get(id)[1];
				else if (projection[i].equals(Phone.DISPLAY_NAME))
					row[i] = mContacts.get(id)[0];
				else
					row[i] = id;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		if (uri.equals(ContactsContract.RawContacts.CONTENT_URI))
		{
			mContacts.add(new String[] { null, null });
			return ContentUris.withAppendedId(uri, mContacts.size() - 1);
		}
		String[] contact = mContacts.get(values.getAsInteger(ContactsContract.Data.RAW_CONTACT_ID));
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE)))
			contact[0] = values.getAsString(StructuredName.DISPLAY_NAME);
		else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE)))
			contact[1] = values.getAsString(Phone.NUMBER);
		return uri;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
