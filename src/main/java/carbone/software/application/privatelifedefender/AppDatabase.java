/*
 * Keeps an SQLite database in step with the app's in-memory lists of phone numbers, call records,
 * purchases, ad purchases and notifications, and with its settings object. The object registers as
 * a listener on each of them, and each add, remove or update event becomes an insert, delete or
 * update on the matching table, so callers change the lists and the tables follow. open reads the
 * stored rows into the lists with the listener detached, so loading writes nothing back; call
 * records are read lazily on the first getCallRecords call. The nested helper creates and upgrades
 * the schema and seeds default rows, and a synchronized static factory keeps one shared instance
 * and opens it.
 */
package carbone.software.application.privatelifedefender;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each interface here is the listener of one list type. The overloaded addRecord, updateRecord and
 * removeRecord methods are chosen by the item's static type. Every event handler first checks that
 * the event comes from this object's own list instance, so another list of the same class never
 * writes to these tables.
 */
public class AppDatabase implements PhoneNumberList.Listener,
									CallRecordList.Listener,
									PurchaseList.Listener,
									AppSettings.Listener,
									AdmobPurchaseList.Listener,
									PhoneNumberList.PhoneListener,
									NotificationList.Listener
{
	/**
	 * Shared instance set by createDatabase. It stays null until a construction succeeds, and it
	 * is never reset in this class, so later createDatabase calls reuse the same object.
	 */
	public static	AppDatabase 	ApplicationDatabase 	= null;
	
	public static	final String	CLASS_NAME 				= AppDatabase.class.getName();
	/**
	 * Passed to the helper. When a stored database has a lower version, the platform calls
	 * onUpgrade with both numbers. Raising this value therefore needs a matching case in the
	 * onUpgrade switch, because its default branch does nothing.
	 */
	public static 	final int 		DATABASE_VERSION 		= 5;
  	public static 	final String 	DATABASE_NAME 			= "PrivateLifeDatabase";
  	
  	/* Local datas */
	private 		boolean 		mOpened						= false;

	/* Private datas */
	private			Helper			mHelper						= null;
	/**
	 * Writable handle obtained in open and set back to null in close. Most methods test it before
	 * querying and fall back to false, -1 or a key of 0 when it is null. The insert methods skip
	 * that test and rely on their catch blocks instead.
	 */
	private			SQLiteDatabase 	mDatabase					= null;
	
	/* Users datas */
	private			PhoneNumberList		mPhoneNumbers				= null;
	/**
	 * Set on the first getCallRecords call, before the table is read. The CallRecords table is
	 * therefore read at most once per object, even when that read fails.
	 */
	private			boolean				mCallRecordListLoaded		= false;
	private			CallRecordList		mCallRecords				= null;
	private			PurchaseList		mPurchases					= null;
	private			AdmobPurchaseList	mAdmobPurchases				= null;
	private			AppSettings			mSettings					= null;
	private			AppLicense			mLicense					= null;
	private			NotificationList	mNotifications				= null;
  	
  	/**
  	 * Pending "record this outgoing call now" request, stored by onRecordImmediatPhoneCall.
  	 * recordOutgoingCall consumes it once and honours it only for the same number within one
  	 * minute of the stored start time, measured in milliseconds.
  	 */
  	private			boolean				mImmediatOutgoingPhoneCallToRecord	= false;
  	private 		String				mImmediatOutgoingPhoneNumber		= "";
  	private 		long				mImmediatOutgoingPhoneStartingTime	= 0;
	
	/* Constructors */
	public AppDatabase(Context context)
	{
		// Only the helper creation is guarded. If it fails, mHelper stays null, and open later
		// swallows the resulting exception, finds mDatabase still null and logs that there is no
		// connection.
		try
		{
			mHelper 		= new Helper(context);
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, Thread.currentThread().getStackTrace()[1].getMethodName(), "Can not create/open the database.", e.toString());
		}
		
		mPhoneNumbers = new PhoneNumberList();
		mCallRecords = new CallRecordList();
		mAdmobPurchases = new AdmobPurchaseList();
		mPurchases = new PurchaseList();
		// The ad purchase list is linked to the purchase list before the license object is built
		// from the purchase list, so the license sees both lists from the start.
		mPurchases.setAdmobPurchases(mAdmobPurchases);
		mSettings = AppSettings.createSettings();
		mLicense = AppLicense.createLicence(mPurchases);
		mNotifications = new NotificationList();
		
		// Listeners are attached here so that any list change made before open is still routed to
		// the handlers. open detaches and reattaches them around each load, so rows read from the
		// tables are not written back.
		mPhoneNumbers.addListener(this);
		mPhoneNumbers.addPhoneListener(this);
		mCallRecords.addListener(this);
		mAdmobPurchases.addListener(this);
		mPurchases.addListener(this);
		mSettings.addListener(this);
		mNotifications.addListener(this);
	}
		
	// ################################################################
	/* Table PhoneNumbers */
	// ################################################################
	private void setUnicKey(PhoneNumberItem itemToLoad)
	{
		// Computes the next free key as one above the largest stored unicKey. For example, a
		// stored maximum of 41 gives 42. With no database, or when the query throws, the key falls
		// back to 0.
		try
		{
			if(mDatabase != null)
			{			
				String strRequest = 	"SELECT MAX(unicKey) AS maxUnicKey" + 				
										" FROM PhoneNumbers" +
										" ;";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , null);
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
					itemToLoad.setUnicKey(cursor.getLong(0) + 1);
					// The cursor is closed before the early return, and the return stops the
					// fallback below from overwriting the computed key with 0.
					cursor.close();
					return;
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "setUnicKey", "Can not access the database (table PhoneNumbers).", e.toString());
		}

		itemToLoad.setUnicKey(0);
	}
	
	// -------------------------------------------------------------------------------------
	private boolean addRecord(PhoneNumberItem itemToAdd)
	{
		// Inserts a phone number row only when no row already holds the same number string, so a
		// duplicate is refused with false. With no open database, isPhoneNumberExist answers false
		// and the insert then throws, which the catch also turns into false.
		boolean 	bRecordAdded = true;
        try
        {
        	if(isPhoneNumberExist(itemToAdd.getPhoneNumber()) == false)
        	{
    			// The key must be assigned before the values are built, because unicKey is written
    			// explicitly here instead of being left for SQLite to choose.
    			setUnicKey(itemToAdd);

    			ContentValues 		contentValues = new ContentValues();
    			
    		    contentValues.put("unicKey" , 					itemToAdd.getUnicKey());
    		    contentValues.put("numberType" , 				itemToAdd.getNumberType());
    		    contentValues.put("phoneNumber" , 				itemToAdd.getPhoneNumber());
    		    contentValues.put("contactDescription" , 		itemToAdd.getContactDescription());
    		    // Booleans are stored as 1 or 0 and read back in open by comparing the column with
    		    // 1. Any other stored value reads as false.
    		    contentValues.put("recordIncoming" , 			itemToAdd.isIncomingRecord() ? 1 : 0);
    		    contentValues.put("recordOutgoing" , 			itemToAdd.isOutgoingRecord() ? 1 : 0);
    		    contentValues.put("creationTime" , 				itemToAdd.getCreationTime());
    		    contentValues.put("incomingCallBlocked" , 		itemToAdd.isIncomingCallBlocked() ? 1 : 0);

        		// insert returns the new row id, or -1 when the row cannot be written, so a
        		// negative result is the failure case.
        		if(0 > mDatabase.insert("PhoneNumbers" , null , contentValues))
        		{
        			bRecordAdded = false;	
        		}	
        	}
        	else
        	{
        		bRecordAdded = false;
        	}
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, "addRecordInTablePhoneNumbers", "Can not write into the database (add a new phone number).", e.toString());
        	bRecordAdded = false;
        }
        return bRecordAdded;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean updateRecord(PhoneNumberItem itemToUpdate)
	{
        boolean 			bUpdate = true;
		try
		{			
			if(mDatabase != null)
			{		
				// Every column except the key is rewritten, so the row ends up matching the item
				// apart from creationTime.
				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("numberType" , 				itemToUpdate.getNumberType());
			    contentValues.put("phoneNumber" , 				itemToUpdate.getPhoneNumber());
			    contentValues.put("contactDescription" , 		itemToUpdate.getContactDescription());
			    contentValues.put("recordIncoming" , 			itemToUpdate.isIncomingRecord() ? 1 : 0);
			    contentValues.put("recordOutgoing" , 			itemToUpdate.isOutgoingRecord() ? 1 : 0);
			    // The update stores the current time as creationTime rather than the item's own
			    // value, so the stored time moves forward on each update.
			    contentValues.put("creationTime" , 				System.currentTimeMillis());
			    contentValues.put("incomingCallBlocked" , 		itemToUpdate.isIncomingCallBlocked() ? 1 : 0);
			    
	    		// Rows are matched by unicKey, so the item must carry the key given by setUnicKey
	    		// or loaded in open. The key is a long, so it can be concatenated into the clause
	    		// without quoting.
	    		String strWhere = "unicKey = " + itemToUpdate.getUnicKey();
			    			    
			    // update returns the number of changed rows. This test is therefore true even when
			    // no row had the key; only a thrown exception or a missing database gives false.
			    if(mDatabase.update("PhoneNumbers" , contentValues , strWhere , null) >= 0)
				{
					bUpdate = true;
				}
				else
				{
					bUpdate = false;
				}
			}
			else
			{
				bUpdate = false;
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "updatePhoneNumberRecord", "Can not update a record of table PhoneNumbers.", e.toString());
			bUpdate = false;
		}
		
		return bUpdate;
	}

	// -------------------------------------------------------------------------------------
	private boolean removeRecord(PhoneNumberItem itemToRemove)
	{
		// True only when at least one row with the item's key was deleted. A missing database, no
		// matching row and an exception all give false; the exception is also logged.
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase != null)
			{	
	    		String strWhere = "unicKey = " + itemToRemove.getUnicKey();
			    
				if(mDatabase.delete("PhoneNumbers" , strWhere , null) > 0)
				{	
					bRecordRemoved = true;	
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "removePhoneNumberRecord", "Can not remove a record from the table PhoneNumbers.", e.toString());
		}
		
		return bRecordRemoved;
	}

	// ################################################################
	/* Table CallRecords */
	// ################################################################
	private void setUnicKey(CallRecordItem itemToLoad)
	{
		// Same key scheme as for phone numbers, applied to the CallRecords table: one above the
		// current maximum key, or 0 when the database is missing or the query throws.
		try
		{
			if(mDatabase != null)
			{			
				String strRequest = 	"SELECT MAX(unicKey) AS maxUnicKey" + 				
										" FROM CallRecords" +
										" ;";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , null);
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
					itemToLoad.setUnicKey(cursor.getLong(0) + 1);
					cursor.close();
					return;
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "setUnicKey", "Can not access the database (table CallRecords).", e.toString());
		}

		itemToLoad.setUnicKey(0);
	}
	
	// -------------------------------------------------------------------------------------
	private boolean addRecord(CallRecordItem itemToAdd)
	{
        // Call records have no duplicate check; each call gives the item a fresh key and inserts a
        // row. With no database the key becomes 0, the insert throws, and the catch returns false.
        boolean bRecordAdded = true;
       
        try
        {
			setUnicKey(itemToAdd);

			ContentValues 		contentValues = new ContentValues();
			
		    contentValues.put("unicKey" , 				itemToAdd.getUnicKey());
		    contentValues.put("creationTime" , 			itemToAdd.getCreationTime());
		    contentValues.put("phoneNumber" , 			itemToAdd.getPhoneNumber());
		    // The callType column exists only from schema version 3 on. onUpgrade adds it with
		    // default 0 to tables created before that version.
		    contentValues.put("callType" , 				itemToAdd.getCallType());
		    contentValues.put("incoming" , 				itemToAdd.isIncoming() ? 1 : 0);
		    contentValues.put("duration" , 				itemToAdd.getDuration());
		    contentValues.put("fileName" , 				itemToAdd.getFileName());

    		if(0 > mDatabase.insert("CallRecords" , null , contentValues))
    		{
    			bRecordAdded = false;	
    		}	
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, "addRecord", "Can not add a record into the table CallRecords.", e.toString());
        	bRecordAdded = false;
        }

        return bRecordAdded;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean updateRecord(CallRecordItem itemToUpdate)
	{
        boolean 			bUpdate = true;
		try
		{			
			if(mDatabase != null)
			{		
				ContentValues 		contentValues = new ContentValues();
				
			    // Only these five columns are rewritten. The unicKey and callType columns keep the
			    // values they were stored with.
			    contentValues.put("creationTime" , 				itemToUpdate.getCreationTime());
			    contentValues.put("phoneNumber" , 				itemToUpdate.getPhoneNumber());
			    contentValues.put("incoming" , 					itemToUpdate.isIncoming() ? 1 : 0);
			    contentValues.put("duration" , 					itemToUpdate.getDuration());
			    contentValues.put("fileName" , 					itemToUpdate.getFileName());
			    
	    		// Matched by the key that addRecord or getCallRecords placed on the item.
	    		String strWhere = "unicKey = " + itemToUpdate.getUnicKey();
			    			    
			    if(mDatabase.update("CallRecords" , contentValues , strWhere , null) >= 0)
				{
					bUpdate = true;
				}
				else
				{
					bUpdate = false;
				}
			}
			else
			{
				bUpdate = false;
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "updateRecord", "Can not update a record of table CallRecords.", e.toString());
			bUpdate = false;
		}
		
		return bUpdate;
	}

	// -------------------------------------------------------------------------------------
	private boolean removeRecord(CallRecordItem itemToRemove)
	{
		// Deletes the row first and the audio file second. A missing database or an exception from
		// the delete returns false before any file is touched.
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase == null)
			{
				return bRecordRemoved;
			}
			
    		String strWhere = "unicKey = " + itemToRemove.getUnicKey();
		    
			if(mDatabase.delete("CallRecords" , strWhere , null) > 0)
			{	
				bRecordRemoved = true;	
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "removeRecord", "Can not remove a record from the table CallRecords.", e.toString());
			return bRecordRemoved;
		}
		
		// the recorded audio file is removed with its record
		try
		{
			// Reached once the row delete ran without throwing, whether or not a row matched. An
			// empty file name skips the file step, and file errors are swallowed, so they never
			// change the returned value.
			if(itemToRemove.getFileName().length() > 0)
			{	
				if(AppTools.isFileExist(itemToRemove.getFileName()))
				{	
					AppTools.deleteFile(itemToRemove.getFileName());
				}
			}
		}
		catch(Exception e)
		{
		}
				
		return bRecordRemoved;
	}

	// ################################################################
	/* Table Settings */
	// ################################################################
	private boolean updateRecord(AppSettings settings)
	{
        // The Settings table has no key column and holds one row. The row count decides between
        // updating every row and inserting the first one. The result is true only when the chosen
        // write succeeds.
        boolean 			bUpdate = false;
		try
		{			
			if(mDatabase != null)
			{		
		        boolean						bRecordExist = false;
		        
				String strRequest = 	"SELECT COUNT(*) AS total" + 				
										" FROM Settings;";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , null);				
				cursor.moveToFirst();
				// If the count cursor has no row, bRecordExist stays false and the code takes the
				// insert path.
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{					
					if(cursor.getInt(0) > 0)
					{	
						bRecordExist = true;
					}
					else
					{	
						bRecordExist = false;
					}
				}
				cursor.close();

				ContentValues 		contentValues = new ContentValues();
				
			    // These nine columns must stay in step with fillTableSettings, the settings query
			    // in open and the Settings schema in onCreate and onUpgrade. Adding a setting
			    // means changing all of these places.
			    contentValues.put("callRecordingAudioChannels" , 				settings.getCallRecordingAudioChannels());
			    contentValues.put("callRecordingAudioQuality" , 				settings.getCallRecordingAudioQuality());
			    contentValues.put("callRecordingIncomingDuration" , 			settings.getCallRecordingIncomingDuration());
			    contentValues.put("callRecordingOutgoingDuration" , 			settings.getCallRecordingOutgoingDuration());
			    contentValues.put("callRecordingMaxFileSize" , 					settings.getCallRecordingMaxFileSize());
			    contentValues.put("advertisingBar" , 							settings.isAdvertisingBarVisible() ? 1 : 0);
			    // The three notification flags are put as Boolean values, while advertisingBar is
			    // converted to 1 or 0 by hand. open reads all four with getInt and treats 1 as
			    // true.
			    contentValues.put("showNotificationMissedCall" , 				settings.isNotificationMissedCallShown());
			    contentValues.put("showNotificationRejectedCall" , 				settings.isNotificationRejectedCallShown());
			    contentValues.put("showNotificationRecordedCall" , 				settings.isNotificationRecordedCallShown());
			    
    		    if(bRecordExist)
    		    {
                    try
                    {
	    		    // A null where clause updates every row, so any extra rows stay identical to
	    		    // the first row, which is the one open reads.
	    		    if(mDatabase.update("Settings" , contentValues , null , null) >= 0)
					{
						bUpdate = true;
					}
                    }
                    catch(Exception e)
                    {
            			AppLog.logException(CLASS_NAME, "updateRecord", "Can not update a record of table Settings.", e.toString());
                    }
    		    }
    		    else
    		    {
                    try
                    {
		    		// Only reached when the count was zero, so the first save after an empty or
		    		// failed seeding creates the single row.
		    		if(0 <= mDatabase.insert("Settings" , null , contentValues))
		    		{
		    			bUpdate = true;
		    		}	
                    }
                    catch(Exception e)
                    {
            			AppLog.logException(CLASS_NAME, "saveSettings", "Can not add a record into the table Settings.", e.toString());
                    }
    		    }
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "updateRecord", "Can not update a record of table Settings.", e.toString());
		}
		
		return bUpdate;
	}

	// ################################################################
	/* Table Functionalities */
	// ################################################################
	private boolean addRecord(FunctionalityItem itemToAdd)
	{
        boolean bRecordAdded = true;
       
        try
        {
			ContentValues 		contentValues = new ContentValues();
			
		    contentValues.put("itemType" , 					itemToAdd.getType());
		    contentValues.put("functionalityGranted" , 		itemToAdd.isGranted() ? 1 : 0);

    		if(0 > mDatabase.insert("Functionalities" , null , contentValues))
    		{
    			bRecordAdded = false;	
    		}	
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, "addRecord", "Can not add a record into the table Functionalities.", e.toString());
        	bRecordAdded = false;
        }

        return bRecordAdded;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean updateRecord(FunctionalityItem itemToUpdate)
	{
        boolean 			bUpdate = true;
		try
		{			
			if(mDatabase != null)
			{		
				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("functionalityGranted" , 				itemToUpdate.isGranted() ? 1 : 0);
			    
	    		String strWhere = "itemType = " + String.valueOf(itemToUpdate.getType());
			    			    
			    if(mDatabase.update("Functionalities" , contentValues , strWhere , null) >= 0)
				{
					bUpdate = true;
				}
				else
				{
					bUpdate = false;
				}
			}
			else
			{
				bUpdate = false;
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "updateRecord", "Can not update a record of table Functionalities.", e.toString());
			bUpdate = false;
		}
		
		return bUpdate;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean removeRecord(FunctionalityItem itemToRemove)
	{
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase != null)
			{	
	    		String strWhere = "itemType = " + String.valueOf(itemToRemove.getType());
			    
				if(mDatabase.delete("Functionalities" , strWhere , null) > 0)
				{	
					bRecordRemoved = true;	
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "removeRecord", "Can not remove a record from the table Functionalities.", e.toString());
		}
		
		return bRecordRemoved;
	}

	// ################################################################
	/* Table Purchases */
	// ################################################################
	private boolean addRecord(PurchaseItem purchase)
	{
        // Purchases is keyed by itemType, so a second purchase of the same type cannot be
        // inserted. insert then returns -1 and this method returns false, which onItemAdded logs
        // as not added.
        boolean bRecordAdded = false;
       
        try
        {
			ContentValues 		contentValues = new ContentValues();
			
		    contentValues.put("itemType" , 				purchase.getItemType());
		    contentValues.put("creationTime" , 			purchase.getCreationTime());

    		if(0 <= mDatabase.insert("Purchases" , null , contentValues))
    		{
    			bRecordAdded = true;	
    		}	
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, "addRecord", "Can not add a record into the table Purchases.", e.toString());
        }

        return bRecordAdded;
	}
	
	// ################################################################
	/* Table AdmobPurchases */
	// ################################################################
	private boolean addRecord(AdmobPurchaseItem purchase)
	{
        // AdmobPurchases is keyed by creationTime, so two ad purchases with the same creation time
        // cannot both be stored. The second insert returns -1 and gives false.
        boolean bRecordAdded = false;
       
        try
        {
			ContentValues 		contentValues = new ContentValues();
			
		    contentValues.put("itemType" , 				purchase.getItemType());
		    contentValues.put("amount" , 				purchase.getAmount());
		    contentValues.put("creationTime" , 			purchase.getCreationTime());

    		if(0 <= mDatabase.insert("AdmobPurchases" , null , contentValues))
    		{
    			bRecordAdded = true;	
    		}	
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, "addRecord", "Can not add a record into the table AdmobPurchases.", e.toString());
        }

        return bRecordAdded;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean clearTablePurchases()
	{
		// Deletes every row of Purchases. True means the delete ran, whatever the number of rows
		// removed; false means there was no database or the delete threw.
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase != null)
			{	
				mDatabase.delete("Purchases" , null , null);
				bRecordRemoved = true;
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "clearTablePurchases", "Can not clear the table Purchases.", e.toString());
		}
		
		return bRecordRemoved;
	}
	
	// -------------------------------------------------------------------------------------
	private int isRecordExist(PurchaseItem purchase)
	{
	    int iRecordExist = -1;

	    try
		{			
			if(mDatabase != null)
			{
				String strRequest = 	"SELECT COUNT(*) AS total" + 				
										" FROM Purchases" +
										" WHERE (itemType = " + String.valueOf(purchase.getItemType()) + ");";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , null);
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
				    iRecordExist = 1;
				}
				else
				{
				    iRecordExist = 0;
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "isRecordExist", "Can not check if a record exists in table Purchases.", e.toString());
		}
		
		return iRecordExist;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean updateRecord(PurchaseItem purchase)
	{
        // Matches the row by itemType, the table key, and rewrites only the creation time. The
        // result is true also when no row of that type exists.
        boolean 			bUpdate = false;
		try
		{			
			if(mDatabase != null)
			{		
				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("creationTime" , 				purchase.getCreationTime());
			    
	    		String strWhere = "itemType = " + String.valueOf(purchase.getItemType());
			    			    
			    if(mDatabase.update("Purchases" , contentValues , strWhere , null) >= 0)
				{
					bUpdate = true;
				}
				else
				{
					bUpdate = false;
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "updateRecord", "Can not update a record of table Purchases.", e.toString());
		}
				
		return bUpdate;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean updateRecord(AdmobPurchaseItem purchase)
	{
        // Matches the row by creationTime, the table key, and rewrites amount and type. A changed
        // creation time therefore cannot be saved through this method, because the where clause
        // uses the new value.
        boolean 			bUpdate = false;
		try
		{			
			if(mDatabase != null)
			{		
				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("amount" , 					purchase.getAmount());
			    contentValues.put("itemType" , 					purchase.getItemType());
			    
	    		String strWhere = "creationTime = " + String.valueOf(purchase.getCreationTime());
			    			    
			    if(mDatabase.update("AdmobPurchases" , contentValues , strWhere , null) >= 0)
				{
					bUpdate = true;
				}
				else
				{
					bUpdate = false;
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "updateRecord", "Can not update a record of table AdmobPurchases.", e.toString());
		}
				
		return bUpdate;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean removeRecord(PurchaseItem itemToRemove)
	{
		// Deletes the purchase row of the item's type. True only if a row was removed.
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase != null)
			{	
	    		String strWhere = "itemType = " + String.valueOf(itemToRemove.getItemType());
			    
				if(mDatabase.delete("Purchases" , strWhere , null) > 0)
				{	
					bRecordRemoved = true;	
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "removeRecord", "Can not remove a record from the table Purchases.", e.toString());
		}
		
		return bRecordRemoved;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean removeRecord(AdmobPurchaseItem itemToRemove)
	{
		// Deletes by creationTime, the table key, so only the ad purchase with exactly that time
		// is removed.
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase != null)
			{	
	    		String strWhere = "creationTime = " + String.valueOf(itemToRemove.getCreationTime());
			    
				if(mDatabase.delete("AdmobPurchases" , strWhere , null) > 0)
				{	
					bRecordRemoved = true;	
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "removeRecord", "Can not remove a record from the table AdmobPurchases.", e.toString());
		}
		
		return bRecordRemoved;
	}

	// ################################################################
	/* Table Notifications */
	// ################################################################
	private boolean addRecord(NotificationItem item)
	{
        // Notifications is keyed by itemType, so there is at most one row per notification type. A
        // second insert of the same type returns -1 and gives false.
        boolean bRecordAdded = false;
       
        try
        {
			ContentValues 		contentValues = new ContentValues();
			
		    contentValues.put("itemType" , 		item.getItemType());
		    contentValues.put("intValue" , 		item.getIntValue());
		    contentValues.put("stringValue" , 	item.getStringValue());

    		if(0 <= mDatabase.insert("Notifications" , null , contentValues))
    		{
    			bRecordAdded = true;	
    		}	
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, "addRecord", "Can not add a record into the table Notifications.", e.toString());
        }

        return bRecordAdded;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean clearTableNotifications()
	{
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase != null)
			{	
				mDatabase.delete("Notifications" , null , null);
				bRecordRemoved = true;
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "clearTableNotifications", "Can not clear the table Notifications.", e.toString());
		}
		
		return bRecordRemoved;
	}
	
	// -------------------------------------------------------------------------------------
	private int isRecordExist(NotificationItem notification)
	{
	    int iRecordExist = -1;

	    try
		{			
			if(mDatabase != null)
			{
				String strRequest = 	"SELECT COUNT(*) AS total" + 				
										" FROM Notifications" +
										" WHERE (itemType = " + String.valueOf(notification.getItemType()) + ");";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , null);
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
				    iRecordExist = 1;
				}
				else
				{
				    iRecordExist = 0;
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "isRecordExist", "Can not check if a record exists in table Notifications.", e.toString());
		}
		
		return iRecordExist;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean updateRecord(NotificationItem notification)
	{
        // Matches by itemType and rewrites both stored values. The result is true once the update
        // runs, even when no row has that type.
        boolean 			bUpdate = false;
		try
		{			
			if(mDatabase != null)
			{		
				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("intValue" , 					notification.getIntValue());
			    contentValues.put("stringValue" , 				notification.getStringValue());
			    
	    		String strWhere = "itemType = " + String.valueOf(notification.getItemType());
			    			    
			    if(mDatabase.update("Notifications" , contentValues , strWhere , null) >= 0)
				{
					bUpdate = true;
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "updateRecord", "Can not update a record of table Purchases.", e.toString());
		}
				
		return bUpdate;
	}
	
	// -------------------------------------------------------------------------------------
	private boolean removeRecord(NotificationItem itemToRemove)
	{
		// Deletes the single row of the item's notification type. True only if that row existed.
		boolean 	bRecordRemoved = false;
		try
		{
			if(mDatabase != null)
			{	
	    		String strWhere = "itemType = " + String.valueOf(itemToRemove.getItemType());
			    
				if(mDatabase.delete("Notifications" , strWhere , null) > 0)
				{	
					bRecordRemoved = true;	
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "removeRecord", "Can not remove a record from the table Notifications.", e.toString());
		}
		
		return bRecordRemoved;
	}

	// ################################################################
	/* Opening and closing */
	// ################################################################
  	public void open()
	{
		// Guarded by mOpened, so repeated calls do nothing until close. The flag is set before
		// connecting, so after a failed connection a later open does nothing unless close runs
		// first.
		if(mOpened == false)
		{
			mOpened = true;
			AppLog.logInfo("Opening the dabatase.");
			
			// Any exception from the helper is swallowed here. The null check below is what
			// reports a failed connection, and the loading steps are skipped in that case.
			try
			{
				mDatabase = mHelper.getWritableDatabase(); // calls onCreate, if needed
			}
			catch(Exception e)
			{
			}
			
			if(mDatabase == null)
			{
				AppLog.logError(CLASS_NAME, "open" , "Not connected to the database.");
			}
			else 
			{		
				// Synchronize the phone number list
				mPhoneNumbers.removeListener(this);

				// The phone number listener was detached just above, so each mPhoneNumbers.add in
				// this loop fills the list without calling addRecord.
				try
				{
					// Rows arrive ordered by number type and then by description, and are added to
					// the list in that order.
					String selectQuery = 	"SELECT unicKey , numberType , phoneNumber , contactDescription , recordIncoming , recordOutgoing , creationTime , incomingCallBlocked" +
											" FROM PhoneNumbers" +
											" ORDER BY numberType ASC, contactDescription ASC";
	
					Cursor cursor = mDatabase.rawQuery(selectQuery, null);
					
					if(cursor.moveToFirst()) 
					{
						do 
						{
							// Column indexes follow the select list. Index 0, the key, is set
							// separately after construction because this constructor call does not
							// take it.
							PhoneNumberItem 	item = new PhoneNumberItem(cursor.getInt(1),
																	   cursor.getString(2),
																	   cursor.getString(3),
																	   cursor.getInt(4) == 1 ? true : false,
																	   cursor.getInt(5) == 1 ? true : false,
										 							   cursor.getLong(6),
										 							   cursor.getInt(7) == 1 ? true : false);
							item.setUnicKey(cursor.getLong(0));
							mPhoneNumbers.add(item);
						}
						while(cursor.moveToNext());
					} 
					cursor.close();
				} 
			 	catch (Exception e) 
			 	{
			 		AppLog.logException(CLASS_NAME, "open", "Can not load the phone number list from database.", e.toString());
				}
				mPhoneNumbers.addListener(this);
				// These three entries are the private, unknown and payphone numbers that
				// fillTablePhoneNumbers also seeds. They are added after the listener is back, so
				// each goes through onItemAdded and addRecord, which writes a row only when no row
				// holds the same phone number.
				mPhoneNumbers.add(new PhoneNumberItem(-2));
				mPhoneNumbers.add(new PhoneNumberItem(-1));
				mPhoneNumbers.add(new PhoneNumberItem(-3));
				
				// Synchronize the purchase list
				mPurchases.removeListener(this);
				try
				{
					// Purchases are loaded with their listener detached, so adding them to the
					// list does not call addRecord and try to insert the same type again.
					String selectQuery = 	"SELECT itemType , creationTime" +
									  		" FROM Purchases";
	
					Cursor cursor = mDatabase.rawQuery(selectQuery, null);
					
					if(cursor.moveToFirst()) 
					{
						do 
						{
							PurchaseItem item = new PurchaseItem(cursor.getInt(0),
																 cursor.getInt(1));
							mPurchases.add(item);
						}
						while(cursor.moveToNext());
					} 
					cursor.close();
				} 
			 	catch (Exception e) 
			 	{
			 		AppLog.logException(CLASS_NAME, "open", "Can not load the purchase list from database.", e.toString());
				}
				mPurchases.addListener(this);
				
				// Synchronize the Admob purchase list
				mAdmobPurchases.removeListener(this);
				try
				{
					String selectQuery = 	"SELECT itemType , amount , creationTime" +
									  		" FROM AdmobPurchases";
	
					// Ad purchases are loaded the same way, with the listener detached, so the
					// list's add causes no insert.
					Cursor cursor = mDatabase.rawQuery(selectQuery, null);
					
					if(cursor.moveToFirst()) 
					{
						do 
						{
							AdmobPurchaseItem item = new AdmobPurchaseItem(	cursor.getInt(0),
																			cursor.getDouble(1),
																			cursor.getInt(2));
							mAdmobPurchases.add(item);
						}
						while(cursor.moveToNext());
					} 
					cursor.close();
				} 
			 	catch (Exception e) 
			 	{
			 		AppLog.logException(CLASS_NAME, "open", "Can not load the ADMOB purchase list from database.", e.toString());
				}
				mAdmobPurchases.addListener(this);
				
				// Synchronize the settings
				mSettings.removeListener(this);
				try
				{
					String selectQuery = 	"SELECT callRecordingAudioChannels , callRecordingAudioQuality , callRecordingIncomingDuration , callRecordingOutgoingDuration , callRecordingMaxFileSize , advertisingBar, showNotificationMissedCall, showNotificationRejectedCall, showNotificationRecordedCall" +
					  							" FROM Settings";
			
					// Only the first Settings row is used. If the table is empty or the query
					// fails, mSettings keeps the values createSettings gave it.
					Cursor cursor = mDatabase.rawQuery(selectQuery, null);
					
					if(cursor.moveToFirst()) 
					{
						// The argument order must match the select list. Columns 5 to 8 are flags
						// and read as true only when equal to 1.
						mSettings.set(	cursor.getInt(0),
										cursor.getInt(1),
										cursor.getInt(2),
										cursor.getInt(3),
										cursor.getInt(4),
										cursor.getInt(5) == 1 ? true : false,
										cursor.getInt(6) == 1 ? true : false,
										cursor.getInt(7) == 1 ? true : false,
										cursor.getInt(8) == 1 ? true : false);
					} 
					cursor.close();
				} 
			 	catch (Exception e) 
			 	{
			 		AppLog.logException(CLASS_NAME, "open", "Can not load the settings from database.", e.toString());
				}
				mSettings.addListener(this);
				
				// Synchronize the notification list
				mNotifications.removeListener(this);
				try
				{
					String selectQuery = 	"SELECT itemType , intValue , stringValue" +
									  		" FROM Notifications";
	
					// Notifications are loaded with their listener detached, one item per stored
					// notification type.
					Cursor cursor = mDatabase.rawQuery(selectQuery, null);
					
					if(cursor.moveToFirst()) 
					{
						do 
						{
							NotificationItem item = new NotificationItem(	cursor.getInt(0),
																			cursor.getInt(1),
																			cursor.getString(2));
							mNotifications.add(item);
						}
						while(cursor.moveToNext());
					} 
					cursor.close();
				} 
			 	catch (Exception e) 
			 	{
			 		AppLog.logException(CLASS_NAME, "open", "Can not load the notification list from database.", e.toString());
				}
				mNotifications.addListener(this);
				
				AppLog.logInfo("Dabatase opened.");
			}
		}
	}

  	// -------------------------------------------------------------------------------------
	public void close()
	{
		// Does nothing unless open ran. Detaching every listener first means list changes made
		// after close no longer reach the tables.
		if(mOpened)
		{
			mOpened = false;
			mSettings.removeListener(this);
			mPhoneNumbers.removeListener(this);
			mCallRecords.removeListener(this);
			mPurchases.removeListener(this);
			mAdmobPurchases.removeListener(this);
			mNotifications.removeListener(this);
			
			try
			{
				if(mDatabase != null)
				{
					mDatabase.close();
				}
			}
			finally
			{	
				// Cleared even if close throws, so later calls take their no-database paths. The
				// in-memory lists and mCallRecordListLoaded keep their current contents.
				mDatabase = null;
			}
		}
	}

	// ################################################################
	/* Accessors */
	// ################################################################
  	public AppSettings getSettings()
	{
    	return mSettings;
	}
  	
  	public PhoneNumberList getPhoneNumbers()
	{
    	return mPhoneNumbers;
	}
  	
  	public PurchaseList getPurchases()
	{
    	return mPurchases;
	}
  	
  	public AdmobPurchaseList getAdmobPurchases()
	{
    	return mAdmobPurchases;
	}
  	
  	public NotificationList getNotifications()
	{
    	return mNotifications;
	}
  	
  	public AppLicense getLicense()
	{
    	return mLicense;
	}
  	
  	public synchronized CallRecordList getCallRecords()
	{
  		// Synchronized so two threads cannot both read the table. The loaded flag is set before
  		// reading, so a failed read is not retried and the list keeps whatever it held.
  		if(mCallRecordListLoaded == false)
  		{
  			mCallRecordListLoaded = true;
			// Detached for the fill so it triggers no table writes; the listener is attached again
			// after the read, whether it succeeded or not.
			mCallRecords.removeListener(this);
			try
			{
				ArrayList<CallRecordItem> list = new ArrayList<CallRecordItem>();
				
				String selectQuery = 	"SELECT  unicKey , creationTime , phoneNumber , callType, incoming , duration , fileName" +
										" FROM CallRecords" +
										" ORDER BY creationTime ASC";
	
				// With no open database this call throws, the catch logs it, and the list is
				// returned without the stored records.
				Cursor cursor = mDatabase.rawQuery(selectQuery, null);

				if(cursor.moveToFirst()) 
				{
					do 
					{
						CallRecordItem item = new CallRecordItem(	cursor.getLong(1),
																	cursor.getString(2),
																	cursor.getInt(3),
																	cursor.getInt(4) == 1 ? true : false,
																	cursor.getInt(5),
																	cursor.getString(6));						
						list.add(item);
						// The key is set after the item is placed in the local list. fill receives
						// the same objects, so each item carries its key before fill runs.
						item.setUnicKey(cursor.getLong(0));
					}
					while(cursor.moveToNext());
				} 
				cursor.close();

				// The whole list is handed over in one fill call, in creation-time order.
				// onListFilled for call records writes nothing, so the rows are not inserted a
				// second time.
				mCallRecords.fill(list);
			} 
		 	catch (Exception e) 
		 	{
		 		AppLog.logException(CLASS_NAME, "getCallRecords", "Can not write into the database (add a new call phone record).", e.toString());
			}
			mCallRecords.addListener(this);
  		}
		
    	return mCallRecords;
	}
  	
	// ################################################################
	/* List functions */
	// ################################################################
  	public boolean isPhoneNumberExist(String strPhoneNumber)
  	{
  		// Counts rows holding exactly this phone number, using a bound parameter, so the string is
  		// compared as stored with no normalising. A null argument becomes the text "null" through
  		// String.valueOf. The result is true when the count is above 0, and false with no
  		// database, an empty cursor or an exception.
  		boolean 	bPhoneNumberExist 	= true;
        
  		try
        {  			
			if(mDatabase != null)
			{		    
				String strRequest = 	"SELECT COUNT(*) AS total" + 				
										" FROM PhoneNumbers" +
										" WHERE (phoneNumber = ?);";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , new String[] { String.valueOf(strPhoneNumber) });
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
					if(cursor.getInt(0) > 0)
					{	
						bPhoneNumberExist = true;
					}
					else
					{	
						bPhoneNumberExist = false;
					}
				}
				else
				{
					bPhoneNumberExist = false;
				}
				cursor.close();

			}
			else
			{	
				bPhoneNumberExist = false;
			}
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, Thread.currentThread().getStackTrace()[1].getMethodName(), "Can not read the database (check if a phone number exists).", e.toString());
        	bPhoneNumberExist = false;
        }
        
        return bPhoneNumberExist;
  	}
  	
  	// -------------------------------------------------------------------------------------
  	public boolean recordIncomingCall(String strPhoneNumber)
  	{
  		// True only when a row has this exact number and its incoming-record flag equal to 1. A
  		// missing database is logged and gives false, as does any query exception.
  		boolean 	bRecordIncomingCall = true;
        
  		try
        {
			if(mDatabase != null)
			{		    
				String strRequest = 	"SELECT COUNT(*) AS total" + 				
										" FROM PhoneNumbers" +
										" WHERE (phoneNumber = ?)" +
										" AND (recordIncoming = 1);";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , new String[] { String.valueOf(strPhoneNumber) });
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
					if(cursor.getInt(0) > 0)
					{	
						bRecordIncomingCall = true;
					}
					else
					{	
						bRecordIncomingCall = false;
					}
				}
				else
				{
					bRecordIncomingCall = false;
				}
				cursor.close();
			}
			else
			{
				AppLog.logError(CLASS_NAME, "recordIncomingCall" , "Not connected to the database.");
				bRecordIncomingCall = false;
			}
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, Thread.currentThread().getStackTrace()[1].getMethodName(), "Can not read the database (check if an incoming call must be recorded).", e.toString());
        	bRecordIncomingCall = false;
        }
        
        return bRecordIncomingCall;
  	}
  	
  	// -------------------------------------------------------------------------------------
  	public boolean isPhoneNumberBlockedForIncomingCall(String strPhoneNumber)
  	{
  		// Starts from false, and only a positive count sets it. A missing database, an empty
  		// cursor and an exception all leave incoming calls unblocked.
  		boolean 	bIncomingCallBlocked = false;
        
  		try
        {
			if(mDatabase != null)
			{		    
				String strRequest = 	"SELECT COUNT(*) AS total" + 				
										" FROM PhoneNumbers" +
										" WHERE (phoneNumber = ?)" +
										" AND (incomingCallBlocked = 1);";
				
				Cursor cursor = mDatabase.rawQuery(strRequest , new String[] { String.valueOf(strPhoneNumber) });
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
					if(cursor.getInt(0) > 0)
					{	
						bIncomingCallBlocked = true;
					}
				}
				cursor.close();
			}
			else
			{
				AppLog.logError(CLASS_NAME, "isPhoneNumberBlockedForIncomingCall" , "Not connected to the database.");
			}
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, "isPhoneNumberBlockedForIncomingCall", "Can not read the database (check if an incoming call must be blocked).", e.toString());
        }
        
        return bIncomingCallBlocked;
  	}
  	
  	// -------------------------------------------------------------------------------------
  	public boolean recordOutgoingCall(String strPhoneNumber)
  	{
  		// A pending immediate-recording request is checked first and cleared on this call, whether
  		// or not it matches. Example: a request for a number at time t, followed by a call to it
  		// at t+30 s, returns true without any query. At t+90 s, or for a different number, the
  		// request is dropped and the table's outgoing flag decides.
  		boolean 	bRecordOutgoingCall = true;
        
  		try
        {
  			// an immediate recording asked less than a minute ago for this number is always done
  			if(mImmediatOutgoingPhoneCallToRecord)
  			{
  				mImmediatOutgoingPhoneCallToRecord = false;
  				if(strPhoneNumber.equals(mImmediatOutgoingPhoneNumber))
  				{
  					// Both times are in milliseconds, so 60 * 1000 is one minute.
  					if((System.currentTimeMillis() - mImmediatOutgoingPhoneStartingTime) < (60 * 1000))
  					{
  						return bRecordOutgoingCall;
  					}
  				}
  			}
        }
        catch(Exception e)
        {
        }
  		
  		try
        {
			// Reached when there was no pending request, the number differed, the minute had
			// passed, or the check threw. A null number makes equals throw above, after the
			// request was already cleared.
			if(mDatabase != null)
			{		    
				String strRequest = 	"SELECT COUNT(*) AS total" + 				
										" FROM PhoneNumbers" +
										" WHERE (phoneNumber = ?)" +
										" AND (recordOutgoing = 1);";
				
				// Same bound-parameter lookup as recordIncomingCall, but on the outgoing-record
				// flag.
				Cursor cursor = mDatabase.rawQuery(strRequest , new String[] { String.valueOf(strPhoneNumber) });
				
				cursor.moveToFirst();
				if((cursor.getCount() > 0) && (cursor.getColumnCount() > 0))
				{
					if(cursor.getInt(0) > 0)
					{	
						bRecordOutgoingCall = true;
					}
					else
					{	
						bRecordOutgoingCall = false;
					}
				}
				else
				{
					bRecordOutgoingCall = false;
				}
				cursor.close();
			}
			else
			{
				AppLog.logError(CLASS_NAME, "recordOutgoingCall" , "Not connected to the database.");
				bRecordOutgoingCall = false;
			}
        }
        catch(Exception e)
        {
        	AppLog.logException(CLASS_NAME, Thread.currentThread().getStackTrace()[1].getMethodName(), "Can not read the database (check if an outgoing call must be recorded).", e.toString());
        	bRecordOutgoingCall = false;
        }
        
        return bRecordOutgoingCall;
  	}
  	
	// ################################################################
	/* Special functions */
	// ################################################################
  	public void addCallRecord(long creationTime, String phoneNumber, int callType, boolean bIncoming, long duration, String strFileName)
  	{
		// Only adds the item to the call record list. The database row is written by onItemAdded
		// through the listener, so it is stored only while that listener is attached.
		try
		{
			mCallRecords.add(new CallRecordItem(creationTime, phoneNumber, callType, bIncoming, duration, strFileName));
		} 
	 	catch (Exception e) 
	 	{
	 		AppLog.logException(CLASS_NAME, "addCallRecord", "Can not write into the database (add a new call phone record).", e.toString());
		}
  	}

    // ################################################################
	/* Database helper */
	// ################################################################
  	public class Helper extends SQLiteOpenHelper 
	{
  		/**
  		 * Opens the database under DATABASE_NAME at DATABASE_VERSION. The context is kept for the
  		 * contacts query in fillTablePhoneNumbers.
  		 */
  		public Helper(Context context) 
  		{
  			super(context, DATABASE_NAME, null, DATABASE_VERSION);
  			mContext = context;
  		}

  		private 	Context 	mContext = null;
  		private 	void 		fillTablePhoneNumbers(SQLiteDatabase db)
  		{	  		
  			// private phone number
  			try
  			{
				// Seeded rows are inserted without unicKey. Because that column is INTEGER PRIMARY
				// KEY, SQLite assigns the row id, and setUnicKey later continues from the largest
				// one.
				PhoneNumberItem 	itemToAdd = new PhoneNumberItem(-1);

				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("phoneNumber" , 				itemToAdd.getPhoneNumber());
			    contentValues.put("contactDescription" , 		itemToAdd.getContactDescription());
			    contentValues.put("recordIncoming" , 			itemToAdd.isIncomingRecord() ? 1 : 0);
			    contentValues.put("recordOutgoing" , 			itemToAdd.isOutgoingRecord() ? 1 : 0);
			    contentValues.put("creationTime" , 				System.currentTimeMillis());
			    contentValues.put("numberType" , 				itemToAdd.getNumberType());	
			    contentValues.put("incomingCallBlocked" , 		itemToAdd.isIncomingCallBlocked() ? 1 : 0);
				
	    		if(db.insert("PhoneNumbers" , null , contentValues) == 0)
	    		{
	    			AppLog.logError(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert default record in table 'CallRecords' (private phone number).");
	    		}
            }
            catch(Exception e)
            {
            	AppLog.logException(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert default records in table 'CallRecords'.", e.toString());
            }
            
            // unknown phone number
            try
  			{
				PhoneNumberItem 	itemToAdd = new PhoneNumberItem(-2);

				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("phoneNumber" , 				itemToAdd.getPhoneNumber());
			    contentValues.put("contactDescription" , 		itemToAdd.getContactDescription());
			    contentValues.put("recordIncoming" , 			itemToAdd.isIncomingRecord() ? 1 : 0);
			    contentValues.put("recordOutgoing" , 			itemToAdd.isOutgoingRecord() ? 1 : 0);
			    contentValues.put("creationTime" , 				System.currentTimeMillis());
			    contentValues.put("numberType" , 				itemToAdd.getNumberType());	
			    contentValues.put("incomingCallBlocked" , 		itemToAdd.isIncomingCallBlocked() ? 1 : 0);
				
	    		if(db.insert("PhoneNumbers" , null , contentValues) == 0)
	    		{
	    			AppLog.logError(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert default record in table 'CallRecords' (unknown phone number).");
	    		}
            }
            catch(Exception e)
            {
            	AppLog.logException(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert default records in table 'CallRecords'.", e.toString());
            }
            
            // payphone number
            try
  			{
				PhoneNumberItem 	itemToAdd = new PhoneNumberItem(-3);

				ContentValues 		contentValues = new ContentValues();
				
			    contentValues.put("phoneNumber" , 				itemToAdd.getPhoneNumber());
			    contentValues.put("contactDescription" , 		itemToAdd.getContactDescription());
			    contentValues.put("recordIncoming" , 			itemToAdd.isIncomingRecord() ? 1 : 0);
			    contentValues.put("recordOutgoing" , 			itemToAdd.isOutgoingRecord() ? 1 : 0);
			    contentValues.put("creationTime" , 				System.currentTimeMillis());
			    contentValues.put("numberType" , 				itemToAdd.getNumberType());	
			    contentValues.put("incomingCallBlocked" , 		itemToAdd.isIncomingCallBlocked() ? 1 : 0);
				
	    		if(db.insert("PhoneNumbers" , null , contentValues) == 0)
	    		{
	    			AppLog.logError(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert default record in table 'CallRecords' (payphone number).");
	    		}
            }
            catch(Exception e)
            {
            	AppLog.logException(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert default records in table 'CallRecords'.", e.toString());
            }
            
	  		// phone numbers from SIM card and device
	  		Cursor 		cursor 		= null;
            try
  			{
	  			Uri 		uri 		= ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	  			// Reads number, display name and id of every phone entry in the contacts provider,
	  			// sorted by display name. Without contacts read permission the query throws, and
	  			// the catch below logs it after the three default rows are already in.
	  			cursor 		= mContext.getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.Contacts._ID }, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
	  			
	  			cursor.moveToFirst();
	  			while(cursor.isAfterLast() == false)
	  			{
	  			    String 			strOriginalNumber 		= cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	  			    String 			strNumber				= "";
	  			    char 			cChar;
	  			    	  			    
	  			    // Keeps characters from 32 to 126 and from 192 upward, dropping control
	  			    // characters and the range 127 to 191. For example, a tab inside a stored
	  			    // number is removed before conversion.
	  			    for(int i = 0, iMax = strOriginalNumber.length(); i < iMax; i++)
            		{
	  			    	cChar = strOriginalNumber.charAt(i);
	  			    	
	  			    	if(((32 <= cChar) && (cChar < 127)) || ((192 <= cChar) && (cChar <= Character.MAX_VALUE))) 
	  			    	{
	  			    		strNumber += cChar;
	  			    	}
	  			    }
	  			    
	  			    // if a phone number is found
            		if(strNumber.length() > 0)
            		{
            			// A null result means the number could not be put into international form,
            			// and that contact is skipped.
            			String 		strInternationalNumber = AppTools.convertPhoneNumberToInternational(mContext, strNumber);

            			// if its international format conversion is available
	            		if(strInternationalNumber != null)
	            		{
            				String 		strRawDescription 		= cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            				String 		strDescription			= "";
            			    
            			    for(int i = 0, iMax = strRawDescription.length(); i < iMax; i++)
                    		{
            			    	cChar = strRawDescription.charAt(i);
            			    	
            			    	// The display name is filtered with the same character ranges, and
            			    	// a name that ends up empty also skips the contact.
            			    	if(((32 <= cChar) && (cChar < 127)) || ((192 <= cChar) && (cChar <= Character.MAX_VALUE))) 
            			    	{
            			    		strDescription += cChar;
            			    	}
            			    }
            			    
	            			// if its description is available
		            		if(strDescription.length() > 0)
		            		{
	    						// Contacts enter with number type 0 and with recording and
	    						// blocking switched off.
	    						PhoneNumberItem 	itemToAdd = new PhoneNumberItem(0,
	    																			strInternationalNumber,
	    																			strDescription,
	    																			false, 
	    																			false,
	    																			System.currentTimeMillis(),
	    																			false);
	    						ContentValues 		contentValues = new ContentValues();
	    						
	    					    contentValues.put("phoneNumber" , 				itemToAdd.getPhoneNumber());
	    					    contentValues.put("contactDescription" , 		itemToAdd.getContactDescription());
	    					    contentValues.put("recordIncoming" , 			itemToAdd.isIncomingRecord() ? 1 : 0);
	    					    contentValues.put("recordOutgoing" , 			itemToAdd.isOutgoingRecord() ? 1 : 0);
	    					    contentValues.put("creationTime" , 				System.currentTimeMillis());
	    					    contentValues.put("numberType" , 				itemToAdd.getNumberType());	
	    					    contentValues.put("incomingCallBlocked" , 		itemToAdd.isIncomingCallBlocked() ? 1 : 0);
	    						
	    			    		if(db.insert("PhoneNumbers" , null , contentValues) == 0)
	    			    		{	    			    			
	    			    			AppLog.logError(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert a record in table 'CallRecords' (identified number from SIM card and device).");
	    			    		}
		            		}
	            		}
            		}
	                
                    // Advanced at the end of every pass, including skipped contacts, so the loop
                    // ends once the cursor moves past the last row.
                    cursor.moveToNext();
	  			}
            }
            catch(Exception e)
            {
            	AppLog.logException(CLASS_NAME, "fillTablePhoneNumbers", "Can not insert default records in table 'CallRecords' (SIM card and device numbers).", e.toString());
            }
            finally
            {
            	// The contacts cursor is closed whether or not the loop threw.
            	if(cursor != null)
            		cursor.close();
            }
  		}
  		
  		// ---------------------------------------------------- 
  		private void fillTableSettings(SQLiteDatabase db)
  		{
  			// default settings
  			try
  			{
  				// The default row comes from a freshly constructed AppSettings, so the default
  				// values live in that class. A failure is only logged; updateRecord inserts a row
  				// later if none exists.
  				AppSettings 		item 		= new AppSettings();
  				
  			    ContentValues 		contentValues = new ContentValues();

  			    contentValues.put("callRecordingAudioChannels" , 			item.getCallRecordingAudioChannels());
  			    contentValues.put("callRecordingAudioQuality" , 			item.getCallRecordingAudioQuality());
  			    contentValues.put("callRecordingIncomingDuration" , 		item.getCallRecordingIncomingDuration());
  			    contentValues.put("callRecordingOutgoingDuration" , 		item.getCallRecordingOutgoingDuration());
  			    contentValues.put("callRecordingMaxFileSize" , 				item.getCallRecordingMaxFileSize());
  			    contentValues.put("advertisingBar" , 						item.isAdvertisingBarVisible() ? 1 : 0);
  			    contentValues.put("showNotificationMissedCall" , 			item.isNotificationMissedCallShown());
  			    contentValues.put("showNotificationRejectedCall" , 			item.isNotificationRejectedCallShown());
  			    contentValues.put("showNotificationRecordedCall" , 			item.isNotificationRecordedCallShown());
  				
                db.insert("Settings", null, contentValues);
            } 
  			catch(Exception e)
            {
  				AppLog.logException(CLASS_NAME, "fillTableSettings", "Can not insert default record in table 'Settings'.", e.toString());
            }
  		}
  		
		/**
		 * Runs only when the database file does not exist yet, and builds the full current schema
		 * directly, so new installs never go through onUpgrade. Each table has its own try, so one
		 * failing statement does not stop the rest. Seeding comes last, after all tables exist.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			/* CREATE TABLE PhoneNumbers (unicKey INTEGER PRIMARY KEY , phoneNumber TEXT , contactDescription TEXT , recordIncoming INTEGER , recordOutgoing INTEGER , creationTime INTEGER , numberType INTEGER , incomingCallBlocked INTEGER ); */
			try
			{
				// unicKey INTEGER PRIMARY KEY makes it the row id, so rows inserted without a key
				// still get one.
				String 				strRequest 	= "CREATE TABLE PhoneNumbers (" + 
					
					                   "unicKey" 				+ " INTEGER PRIMARY KEY , " +
					                   
				                   	   "phoneNumber" 			+ " TEXT , " +
				                   	   "contactDescription" 	+ " TEXT , " +
				                   	   "recordIncoming" 		+ " INTEGER , " +
				                   	   "recordOutgoing" 		+ " INTEGER , " +
				                   	   "creationTime" 			+ " INTEGER , " +
				                   	   "numberType" 			+ " INTEGER , " +
				                   	   "incomingCallBlocked" 	+ " INTEGER " +
				                   	   
				                   	   ");";

		        db.execSQL(strRequest);
			}
			catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onCreate", "Can not create the database table 'PhoneNumbers'.", e.toString());
			}
			
			/* CREATE TABLE CallRecords (unicKey INTEGER PRIMARY KEY , creationTime INTEGER , phoneNumber TEXT , callType INTEGER DEFAULT 0 , incoming INTEGER , duration INTEGER , fileName TEXT ); */			
			try
			{
				// Created here already with callType, which onUpgrade adds only for databases
				// older than version 3.
				String 				strRequest 	= "CREATE TABLE CallRecords (" + 
					
					                   "unicKey" 				+ " INTEGER PRIMARY KEY , " +
					                   
				                   	   "creationTime" 			+ " INTEGER , " +
				                   	   "phoneNumber" 			+ " TEXT , " +
				                   	   "callType" 				+ " INTEGER DEFAULT 0 , " +
				                   	   "incoming" 				+ " INTEGER , " +
				                   	   "duration" 				+ " INTEGER , " +
				                   	   "fileName" 				+ " TEXT " +
				                   	   
				                   	   ");";

		        db.execSQL(strRequest);
			}
			catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onCreate", "Can not create the database table 'CallRecords'.", e.toString());
			}

			/* CREATE TABLE Purchases (itemType INTEGER PRIMARY KEY , creationTime INTEGER); */			
			try
			{
				// itemType as the primary key allows one purchase row per type.
				String 				strRequest 	= "CREATE TABLE Purchases (" + 
					
					                   "itemType" 				+ " INTEGER PRIMARY KEY , " +
					                   
				                   	   "creationTime" 			+ " INTEGER " +
				                   	   				                   	   
				                   	   ");";

		        db.execSQL(strRequest);
			}
			catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onCreate", "Can not create the database table 'Purchases'.", e.toString());
			}
			
			/* CREATE TABLE Settings (callRecordingAudioChannels INTEGER , callRecordingAudioQuality INTEGER , callRecordingIncomingDuration INTEGER , callRecordingOutgoingDuration INTEGER , callRecordingMaxFileSize INTEGER , advertisingBar INTEGER , showNotificationMissedCall INTEGER , showNotificationRejectedCall INTEGER , showNotificationRecordedCall INTEGER ); */			
			try
			{
				// No key column: the table is used as a single row, managed by updateRecord and
				// fillTableSettings.
				String 				strRequest 	= "CREATE TABLE Settings (" + 
					
					                   "callRecordingAudioChannels" 			+ " INTEGER , " +
					                   
				                   	   "callRecordingAudioQuality" 				+ " INTEGER , " +
				                   	   
				                   	   "callRecordingIncomingDuration" 			+ " INTEGER , " +
				                   	   "callRecordingOutgoingDuration" 			+ " INTEGER , " +
				                   	   
				                   	   "callRecordingMaxFileSize" 				+ " INTEGER , " +				                   	   

				                   	   "advertisingBar" 						+ " INTEGER , " +
				                   	   
				                   	   "showNotificationMissedCall" 			+ " INTEGER , " +
				                   	   "showNotificationRejectedCall" 			+ " INTEGER , " +	
				                   	   "showNotificationRecordedCall" 			+ " INTEGER " +
				                   	   
				                   	   ");";

		        db.execSQL(strRequest);
			}
			catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onCreate", "Can not create the database table 'Settings'.", e.toString());
			}
			
			/* CREATE TABLE AdmobPurchases (creationTime INTEGER PRIMARY KEY , itemType INTEGER , amount REAL ); */
			try
			{
				// Must stay identical to the definition in the onUpgrade case for version 2,
				// because the two paths must produce the same table.
				String 				strRequest 	= "CREATE TABLE AdmobPurchases (" + 
					
				                   	   "creationTime" 			+ " INTEGER PRIMARY KEY , " +
					                   
					                   "itemType" 				+ " INTEGER , " +
					                   
				                   	   "amount" 				+ " REAL " +
				                   	   				                   	   
				                   	   ");";

		        db.execSQL(strRequest);
			}
			catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onCreate", "Can not create the database table 'AdmobPurchases'.", e.toString());
			}
			
			/* CREATE TABLE Notifications (itemType INTEGER PRIMARY KEY , intValue INTEGER , stringValue TEXT); */			
			try
			{
				String 				strRequest 	= "CREATE TABLE Notifications (" + 
					
					                   "itemType" 				+ " INTEGER PRIMARY KEY , " +
					                   
				                   	   "intValue" 				+ " INTEGER , " +
				                   	   "stringValue" 			+ " TEXT" +
				                   	   				                   	   
				                   	   ");";

		        db.execSQL(strRequest);
			}
			catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onCreate", "Can not create the database table 'Notifications'.", e.toString());
			}
			
			// Both seeding steps insert into tables created above, so they must run after the
			// CREATE statements.
			fillTablePhoneNumbers(db);
			fillTableSettings(db);
		}

		// -------------------------------------------------------------------------------------
		@Override
		public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion)
		{
			// Before running the steps, the actual schema is probed, and the starting version is
			// lowered when a step's result is missing, so that step and all later ones run again.
			AppLog.logInfo("Upgrade the dabatase (old version = " + String.valueOf(iOldVersion) + " and new version = "  + String.valueOf(iNewVersion) + ").");

	        /* Check tables and columns */
	    	try
	    	{
				// If AdmobPurchases is missing, the start drops to 1 and the loop begins at case
				// 2. Example: old version 4 without that table runs cases 2, 3, 4 and 5. Steps
				// whose result already exists, such as a duplicate column, fail and are only
				// logged.
				String 			strRequest = "SELECT tbl_name FROM sqlite_master WHERE (type = 'table') AND (tbl_name = 'AdmobPurchases');";
				Cursor 			c = db.rawQuery(strRequest, null);
		    	if(c != null)
		    	{
		    		if(c.getCount() == 0)
		    		{
		    			iOldVersion = Math.min(1, iOldVersion);
		    		}
		    	}
	    	}
	    	catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not check if the table 'AdmobPurchases' exists.", e.toString());
			}
	    	
	    	try
	    	{
				String 				column;
				// Reads at most one row, only to get the column names. If callType is absent, the
				// start drops to 2 so case 3 adds it; Math.min never raises a start already
				// lowered by the first check.
				Cursor 				c = db.rawQuery("select * from CallRecords limit 1", null);
		    	if(c != null)
		    	{
		    		ArrayList<String> 	columnNames = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
		    		boolean 			bColumnExists = false;
		    		for(int i = 0, iMax = columnNames.size(); i < iMax; i++)
		    		{
		    			column = columnNames.get(i);
		                if(column.equals("callType")) 
		                {
		                	bColumnExists = true;
		                	break;
		                }
		    		}
		    		
	    			if(bColumnExists == false)
	    			{
	    				iOldVersion = Math.min(2, iOldVersion);
	    			}
		    	}
	    	}
	    	catch(Exception e)
			{
				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not check if the column 'callType' exists in the table 'CallRecords'.", e.toString());
			}

    		/* Create and update tables */
        	for(int i = iOldVersion + 1; i <= iNewVersion; i++)
        	{
        		// Steps run in increasing order, from one above the possibly lowered old version
        		// up to the new one. Each case brings the schema from version i-1 to i, and
        		// numbers without a case do nothing.
        		switch(i)
        		{
	        		case 2:
	        			// database version N°02
	        			/* CREATE TABLE AdmobPurchases (creationTime INTEGER PRIMARY KEY , itemType INTEGER , amount REAL ); */
	        			try
	        			{
	        				String 				strRequest 	= "CREATE TABLE AdmobPurchases (" + 
		        					
	        				                   	   "creationTime" 			+ " INTEGER PRIMARY KEY , " +
	        					                   
	        					                   "itemType" 				+ " INTEGER , " +
	        					                   
	        				                   	   "amount" 				+ " REAL " +
	        				                   	   				                   	   
	        				                   	   ");";

	        				db.execSQL(strRequest);
	        				
	        			}
	        			catch(Exception e)
	        			{
	        				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not create the database table 'AdmobPurchases'.", e.toString());
	        			}
	        			break;
	        			
	        		case 3:
	        			// database version N°03
	        			/* ALTER TABLE CallRecords ADD COLUMN callType INTEGER DEFAULT 0; */
	        			try
	        			{
	        				// DEFAULT 0 gives every existing call record a callType of 0.
	        				String 				strRequest = 	"ALTER TABLE CallRecords ADD COLUMN callType INTEGER DEFAULT 0";
	        				db.execSQL(strRequest);
	        			}
	        			catch(Exception e)
	        			{
	        				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not alter the database table 'CallRecords'.", e.toString());
	        			}
	        			break;
	        			
	        		case 4:
	        			// database version N°04
	        			/* CREATE TABLE Notifications (itemType INTEGER PRIMARY KEY , intValue INTEGER , stringValue TEXT); */			
	        			try
	        			{
	        				// Must match the Notifications definition in onCreate.
	        				String 				strRequest 	= "CREATE TABLE Notifications (" + 
	        					
	        					                   "itemType" 				+ " INTEGER PRIMARY KEY , " +
	        					                   
	        				                   	   "intValue" 				+ " INTEGER , " +
	        				                   	   "stringValue" 			+ " TEXT" +
	        				                   	   				                   	   
	        				                   	   ");";

	        		        db.execSQL(strRequest);
	        			}
	        			catch(Exception e)
	        			{
	        				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not create the database table 'Notifications'.", e.toString());
	        			}
	        			break;
	        			
	        		case 5:
	        			// database version N°05
	        			try
	        			{
	        				// DEFAULT 1 fills the new column in existing Settings rows, so open
	        				// reads all three notification flags as true for them. Each ALTER has
	        				// its own try, so one existing column does not stop the others.
	        				String 				strRequest = 	"ALTER TABLE Settings ADD COLUMN showNotificationMissedCall INTEGER DEFAULT 1";
	        				db.execSQL(strRequest);
	        			}
	        			catch(Exception e)
	        			{
	        				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not alter the database table 'Settings'.", e.toString());
	        			}
	        			try
	        			{
	        				String 				strRequest = 	"ALTER TABLE Settings ADD COLUMN showNotificationRejectedCall INTEGER DEFAULT 1";
	        				db.execSQL(strRequest);
	        			}
	        			catch(Exception e)
	        			{
	        				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not alter the database table 'Settings'.", e.toString());
	        			}
	        			try
	        			{
	        				String 				strRequest = 	"ALTER TABLE Settings ADD COLUMN showNotificationRecordedCall INTEGER DEFAULT 1";
	        				db.execSQL(strRequest);
	        			}
	        			catch(Exception e)
	        			{
	        				AppLog.logException(CLASS_NAME, "onUpgrade", "Can not alter the database table 'Settings'.", e.toString());
	        			}
	        			break;
	        			
	        		default:
	        			break;
        		}
        	}
		}
  	}
	
	// ################################################################
	/* Events */
	// ################################################################
	@Override
	public void onItemAdded(PhoneNumberList phoneNumbers, PhoneNumberItem phoneNumberItem)
	{
		// Identity check: only this object's own phone number list writes to the table.
		if(phoneNumbers == mPhoneNumbers)
		{
			// addRecord refuses a number already stored, so adding a duplicate to the list leaves
			// the table unchanged.
			addRecord(phoneNumberItem);
		}	
	}
	
	// ----------------------------------------------
	@Override
	public void onItemRemoved(PhoneNumberList phoneNumbers, PhoneNumberItem phoneNumberItem)
	{
		if(phoneNumbers == mPhoneNumbers)
		{
			removeRecord(phoneNumberItem);
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onItemUpdated(PhoneNumberList phoneNumbers, PhoneNumberItem phoneNumberItem)
	{
		if(phoneNumbers == mPhoneNumbers)
		{
			// Rewrites the row found by the item's unicKey.
			updateRecord(phoneNumberItem);
		}
	}

	// ----------------------------------------------
	@Override
	public void onItemAdded(CallRecordList itemList, CallRecordItem item)
	{
		if(itemList == mCallRecords)
		{
			// addRecord gives the item a fresh key before inserting, so later updates and removals
			// find its row.
			addRecord(item);
		}		
	}

	// ----------------------------------------------
	@Override
	public void onItemRemoved(CallRecordList itemList, CallRecordItem item)
	{
		if(itemList == mCallRecords)
		{
			// Also deletes the item's audio file, if it has one.
			removeRecord(item);
		}		
	}

	// ----------------------------------------------
	@Override
	public void onItemUpdated(CallRecordList itemList, CallRecordItem item)
	{
		if(itemList == mCallRecords)
		{
			updateRecord(item);
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onListFilled(CallRecordList list)
	{		
	}
	
	// ----------------------------------------------
	@Override
	public void onListCleared(CallRecordList list)
	{		
	}
	
	// ----------------------------------------------
	@Override
	public void onItemAdded(PurchaseList itemList, PurchaseItem item)
	{
		if(itemList == mPurchases)
		{
			// The result only chooses the log message; a failed insert leaves the item in the list
			// anyway.
			if(addRecord(item))
			{
				AppLog.logInfo("Purchase " + PurchaseItem.getText(item.getItemType()) + " added into the database.");
			}
			else
			{
				AppLog.logInfo("Purchase " + PurchaseItem.getText(item.getItemType()) + " not added into the database.");
			}
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onItemRemoved(PurchaseList itemList, PurchaseItem item)
	{
		if(itemList == mPurchases)
		{
			removeRecord(item);
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onItemUpdated(PurchaseList itemList, PurchaseItem item)
	{
		if(itemList == mPurchases)
		{
			updateRecord(item);
		}
	}

	// ----------------------------------------------
	@Override
	public void onListFilled(PurchaseList itemList)
	{		
		// Replaces the table contents with the list. Every row is deleted, then each item is
		// inserted, walking from the last index to the first. When two items share a type, the
		// primary key keeps the first one inserted, which is the one with the higher index.
		try
		{
			if(itemList == mPurchases)
			{
				// If clearing fails, the inserts still run, and items whose type is already stored
				// are logged as not added.
				clearTablePurchases();
				
				int				iSize = itemList.size();
				PurchaseItem 	item;
				for(int i = iSize - 1; i >= 0; i--)
				{
					item = itemList.get(i);				
					if(addRecord(item))
					{
						AppLog.logInfo("Purchase " + PurchaseItem.getText(item.getItemType()) + " added into the database.");
					}
					else
					{
						AppLog.logInfo("Purchase " + PurchaseItem.getText(item.getItemType()) + " not added into the database.");
					}
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logException(CLASS_NAME, "onListFilled", "Can not save the purchases into the database.", e.toString());
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onListCleared(PurchaseList list)
	{		
	}
	
	// ----------------------------------------------
	@Override
	public void onItemAdded(AdmobPurchaseList list, AdmobPurchaseItem item)
	{
		if(list == mAdmobPurchases)
		{
			// A failed insert, for example a repeated creation time, is not logged here.
			addRecord(item);
		}
	}

	// ----------------------------------------------
	@Override
	public void onItemRemoved(AdmobPurchaseList list, AdmobPurchaseItem item)
	{
		if(list == mAdmobPurchases)
		{
			removeRecord(item);
		}
	}

	// ----------------------------------------------
	@Override
	public void onItemUpdated(AdmobPurchaseList list, AdmobPurchaseItem item)
	{
		if(list == mAdmobPurchases)
		{
			// Rows are matched by creation time, as in updateRecord.
			updateRecord(item);
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onListFilled(AdmobPurchaseList list)
	{		
	}
	
	// ----------------------------------------------
	@Override
	public void onListCleared(AdmobPurchaseList list)
	{		
	}

	// ----------------------------------------------
	@Override
	public void onItemAdded(NotificationList list, NotificationItem item)
	{
		if(list == mNotifications)
		{
			// A second notification of an already stored type is not inserted; the handler ignores
			// the result.
			addRecord(item);
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onItemRemoved(NotificationList list, NotificationItem item)
	{
		if(list == mNotifications)
		{
			removeRecord(item);
		}
	}
	
	// ----------------------------------------------
	@Override
	public void onItemUpdated(NotificationList list, NotificationItem item)
	{
		if(list == mNotifications)
		{
			// Rewrites both values of the row for this notification type.
			updateRecord(item);
		}
	}

	// ----------------------------------------------
	@Override
	public void onListFilled(NotificationList list)
	{		
	}
	
	// ----------------------------------------------
	@Override
	public void onListCleared(NotificationList list)
	{		
	}

	// ----------------------------------------------
	@Override
	public void onUpdated(AppSettings settings)
	{
		// Any settings change rewrites the whole single Settings row, or inserts it if the table
		// is empty.
		updateRecord(settings);	
	}
	
	// ----------------------------------------------
	@Override
	public void onRecordImmediatPhoneCall(String phoneNumberToRecord, long startingTime)
	{
		// Holds one request at a time, so a newer request replaces an older one.
		// recordOutgoingCall reads and clears it.
		mImmediatOutgoingPhoneCallToRecord = true;
		mImmediatOutgoingPhoneNumber = phoneNumberToRecord;
		mImmediatOutgoingPhoneStartingTime = startingTime;
	}

	// -------------------------------------------------------------------------------------
	@Override
	public void onCancelImmediatPhoneCallRecording()
	{
		// Clears the pending request, so the next outgoing call is decided by the PhoneNumbers
		// table alone.
		mImmediatOutgoingPhoneCallToRecord = false;
		mImmediatOutgoingPhoneNumber = "";
		mImmediatOutgoingPhoneStartingTime = 0;
	}
	
	// ----------------------------------------------
  	public static synchronized AppDatabase createDatabase(Context context)
  	{
		// Synchronized so concurrent callers share one instance. open runs on each call but does
		// nothing while already open. If construction failed, ApplicationDatabase stays null, the
		// open call throws, the error is logged, and null is returned.
		try
		{
	    	if(ApplicationDatabase == null)
	    	{	
	    		ApplicationDatabase = new AppDatabase(context);
	    	}
		}
		catch(Exception e)
		{   
			AppLog.logException(CLASS_NAME, "createDatabase", "Can not create the database.", e.toString());
		}
		
		try
		{
			ApplicationDatabase.open();
		} 
	 	catch (Exception e) 
		{
	 		AppLog.logException(CLASS_NAME, "createDatabase", "Can open the database.", e.toString());
		}
		return ApplicationDatabase;
	}
}
