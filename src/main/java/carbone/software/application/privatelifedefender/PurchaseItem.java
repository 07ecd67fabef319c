/*
 * Describes one purchasable feature by an integer type and records when the purchase was made. The
 * type values double as indexes into TXT_SKUS, which maps each type to its SKU string, and into
 * COVERED_LIST, which lists the purchases that also grant that type. The static helpers turn a SKU
 * string into a type and back, and build short and full descriptions from Android string
 * resources. The type is set only in the constructors and has no setter.
 */
package carbone.software.application.privatelifedefender;

import android.content.Context;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class PurchaseItem
{
	 //
	 public static interface Listener
	 {
		// Methods.
		public abstract void onUpdated(PurchaseItem eventSender);
	 }

	 // Constants.
	 public static final int UNDEFINED = 0;
	 /**
	  * FIRST and LAST bound the purchasable range that getSku scans. They share their values with
	  * FUll_CALL_FUNCTIONS and LICENSE_PREMIUM.
	  */
	 public static final int FIRST = 1;
	 //
	 public static final int FUll_CALL_FUNCTIONS = 1;
	 /**
	  * Each type value is also its index in TXT_SKUS and COVERED_LIST, so a new type needs an
	  * entry at the same position in both arrays, and LAST must move with it. In COVERED_LIST,
	  * FULL_SMS_FUNCTIONS is covered only by LICENSE_PREMIUM, while FUll_CALL_FUNCTIONS and
	  * ADVERTISING_BAR are covered by any of the three licenses.
	  */
	 public static final int FULL_SMS_FUNCTIONS = 2;
	 public static final int ADVERTISING_BAR = 3;
	 /**
	  * In COVERED_LIST, row 4 lets CONTACT_COUNT_LIMIT_100 be covered by any license or by either
	  * larger contact purchase. Row 5 is covered only by LICENSE_ADVANCED or LICENSE_PREMIUM, and
	  * row 6 only by LICENSE_PREMIUM.
	  */
	 public static final int CONTACT_COUNT_LIMIT_100 = 4;
	 public static final int CONTACT_COUNT_LIMIT_200 = 5;
	 public static final int CONTACT_COUNT_NO_LIMIT = 6;
	 public static final int LICENSE_STANDARD = 7;
	 public static final int LICENSE_ADVANCED = 8;
	 /**
	  * Licenses are covered only by higher ones: LICENSE_STANDARD by ADVANCED or PREMIUM,
	  * LICENSE_ADVANCED by PREMIUM, and LICENSE_PREMIUM by nothing, since its row is empty.
	  */
	 public static final int LICENSE_PREMIUM = 9;
	 //
	 public static final int LAST = 9;

	 //
	 public static final String TXT_SKU_UNDEFINIED = "private.life.defender.undefined";
	 //
	 public static final String TXT_SKU_FULL_CALL_FUNCTIONS = "private.life.defender.full_call_functions";
	 /**
	  * These constants repeat the strings in TXT_SKUS, but getSku and getText read only the array,
	  * so the two must stay identical.
	  */
	 public static final String TXT_SKU_FULL_SMS_FUNCTIONS = "private.life.defender.full_sms_functions";
	 public static final String TXT_SKU_ADVERTISING_BAR = "private.life.defender.advertising_bar";
	 public static final String TXT_SKU_CONTACT_COUNT_LIMIT_100 = "private.life.defender.contact_count_limit_100";
	 public static final String TXT_SKU_CONTACT_COUNT_LIMIT_200 = "private.life.defender.contact_count_limit_200";
	 public static final String TXT_SKU_CONTACT_COUNT_NO_LIMIT = "private.life.defender.contact_count_no_limit";
	 public static final String TXT_SKU_LICENSE_STANDARD = "private.life.defender.license_standard";
	 public static final String TXT_SKU_LICENSE_ADVANCED = "private.life.defender.license_advanced";
	 public static final String TXT_SKU_LICENSE_PREMIUM = "private.life.defender.license_premium";

	 //
	 public static final String[] TXT_SKUS = new String[]
     {
    	// Undefined.
		"private.life.defender.undefined",
    	//
		"private.life.defender.full_call_functions",
	 	"private.life.defender.full_sms_functions",
		"private.life.defender.advertising_bar",
		"private.life.defender.contact_count_limit_100",
		"private.life.defender.contact_count_limit_200",
		"private.life.defender.contact_count_no_limit",
	 	"private.life.defender.license_standard",
	 	"private.life.defender.license_advanced",
	    "private.life.defender.license_premium"
     };

	 //
	 public static final int[] ITEM_LIST = new int[]
    {
		FUll_CALL_FUNCTIONS,
		FULL_SMS_FUNCTIONS,
		ADVERTISING_BAR,
		CONTACT_COUNT_LIMIT_100,
		CONTACT_COUNT_LIMIT_200,
		CONTACT_COUNT_NO_LIMIT,
		LICENSE_STANDARD,
		LICENSE_ADVANCED,
		LICENSE_PREMIUM
	};

	 // Purchases that cover each item type, indexed by item type.
	 public static final int[][] COVERED_LIST = new int[][]
    {
		// Undefined.
		new int[] {},
		//
		new int[] {LICENSE_STANDARD, LICENSE_ADVANCED, LICENSE_PREMIUM},
		//
		new int[] {LICENSE_PREMIUM},
		//
		new int[] {LICENSE_STANDARD, LICENSE_ADVANCED, LICENSE_PREMIUM},
		//
		new int[] {LICENSE_STANDARD, LICENSE_ADVANCED, LICENSE_PREMIUM, CONTACT_COUNT_LIMIT_200, CONTACT_COUNT_NO_LIMIT},
		//
		new int[] {LICENSE_ADVANCED, LICENSE_PREMIUM},
		//
		new int[] {LICENSE_PREMIUM},
		//
		new int[] {LICENSE_ADVANCED, LICENSE_PREMIUM},
		//
		new int[] {LICENSE_PREMIUM},
		//
		new int[] {}
	 };

	 // Attributes.
	 private int mItemType = UNDEFINED;
	 /**
	  * Milliseconds since the epoch. The one-argument constructor takes it from
	  * System.currentTimeMillis(); the two-argument one takes it from the caller as given.
	  */
	 private long mCreationTime = 0;
	 //
	 private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	// Methods.
	public PurchaseItem(int itemType)
	{
		// Initialization.
		mItemType = itemType;
		mCreationTime = System.currentTimeMillis();
	}

	// Methods.
	public PurchaseItem(int itemType, long creationTime)
	{
		// Initialization.
		mItemType = itemType;
		//
		mCreationTime = creationTime;
	}

	// Methods.
	public void addListener(Listener newListener)
	{
		// Rouitne.
		try
		{
			// A listener already present is not added again, so each one is called once per event.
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
	public int getItemType()
	{
		// Fixed at construction, because no method changes mItemType.
		return(mItemType);
	}

	//
	public long getCreationTime()
	{
		return(mCreationTime);
	}

	//
	public static String getShortDescription(Context androidContext, PurchaseItem purchaseItem)
	{
		// Variables.
		String description = "";
		// Routine.
		try
		{
			// UNDEFINED and unknown types fall through the switch and keep the empty string. A
			// null context or item throws inside the try and also yields an empty string.
			switch(purchaseItem.getItemType())
			{
				case FUll_CALL_FUNCTIONS:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__FUll_CALL_FUNCTIONS);
					break;
				case FULL_SMS_FUNCTIONS:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__FULL_SMS_FUNCTIONS);
					break;
				case ADVERTISING_BAR:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__ADVERTISING_BAR);
					break;
				case CONTACT_COUNT_LIMIT_100:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__CONTACT_COUNT_LIMIT_100);
					break;
				case CONTACT_COUNT_LIMIT_200:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__CONTACT_COUNT_LIMIT_200);
					break;
				case CONTACT_COUNT_NO_LIMIT:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__CONTACT_COUNT_NO_LIMIT);
					break;
				case LICENSE_STANDARD:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__LICENSE_STANDARD);
					break;
				case LICENSE_ADVANCED:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__LICENSE_ADVANCED);
					break;
				case LICENSE_PREMIUM:
					description = androidContext.getString(R.string.SHORT_DESCRIPTION__LICENSE_PREMIUM);
					break;
			}
		}
		catch(Exception e)
		{
			//
		}
		// Return.
		return(description);
	}

	//
	public static String getFullDescription(Context androidContext, PurchaseItem purchaseItem)
	{
		// Variables.
		String description = "";
		// Routine.
		try
		{
			// License texts are built from the same per-feature strings joined by newlines.
			// Standard has the four lines shared with FUll_CALL_FUNCTIONS plus the advertising and
			// 100-number lines. Advanced adds the email line and uses 200. Premium uses the
			// no-limit line instead. FULL_SMS_FUNCTIONS and unknown types give an empty string.
			switch(purchaseItem.getItemType())
			{
				case FUll_CALL_FUNCTIONS:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__SET_INCOMING_CALL_RECORDING_DURATION)
									+ "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_OUTGOING_CALL_RECORDING_DURATION)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_QUALITY)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_CHANNELS)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SEND_CALL_SOUND_FILE_BY_EMAIL);
					break;
				case FULL_SMS_FUNCTIONS:
					description = "";
					break;
				case ADVERTISING_BAR:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__CONTROL_ADVERTISING_BAR);
					break;
				case CONTACT_COUNT_LIMIT_100:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__CREATE_100_PHONE_NUMBERS);
					break;
				case CONTACT_COUNT_LIMIT_200:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__CREATE_200_PHONE_NUMBERS);
					break;
				case CONTACT_COUNT_NO_LIMIT:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__CREATE_NO_LIMITE_PHONE_NUMBERS);
					break;
				case LICENSE_STANDARD:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__SET_INCOMING_CALL_RECORDING_DURATION)
									+ "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_OUTGOING_CALL_RECORDING_DURATION)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_QUALITY)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_CHANNELS)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__CONTROL_ADVERTISING_BAR)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__CREATE_100_PHONE_NUMBERS);
					break;
				case LICENSE_ADVANCED:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__SET_INCOMING_CALL_RECORDING_DURATION)
									+ "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_OUTGOING_CALL_RECORDING_DURATION)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_QUALITY)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_CHANNELS)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SEND_CALL_SOUND_FILE_BY_EMAIL)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__CONTROL_ADVERTISING_BAR)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__CREATE_200_PHONE_NUMBERS);
					break;
				case LICENSE_PREMIUM:
					description = androidContext.getString(R.string.FULL_DESCRIPTION__SET_INCOMING_CALL_RECORDING_DURATION)
									+ "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_OUTGOING_CALL_RECORDING_DURATION)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_QUALITY)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SET_CALL_RECORDING_AUDIO_CHANNELS)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__SEND_CALL_SOUND_FILE_BY_EMAIL)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__CONTROL_ADVERTISING_BAR)
									 + "\n" + androidContext.getString(R.string.FULL_DESCRIPTION__CREATE_NO_LIMITE_PHONE_NUMBERS);
					break;
			}
		}
		catch(Exception e)
		{
			//
		}
		// Return.
		return(description);
	}

	//
	public static int getSku(String sku)
	{
		// Variables.
		String text = "";
		// Routine.
		try
		{
			// Trims the text and compares it without case against TXT_SKUS indexes FIRST to LAST,
			// so index 0 never matches. For example, " PRIVATE.LIFE.DEFENDER.ADVERTISING_BAR "
			// returns 3. A null sku throws in trim and is caught, giving UNDEFINED, as does any
			// unknown text.
			text = sku.trim();
			for(int i = FIRST; i <= LAST; i++)
			{
				if(text.equalsIgnoreCase(TXT_SKUS[i]))
				{
					return(i);
				}
			}
		}
		catch(Exception e)
		{
			//
		}
		// Return.
		return(UNDEFINED);
	}

	//
	public static String getText(int purchaseId)
	{
		// Variables.
		String text = null;
		// Routine.
		try
		{
			// Any index outside 0 to 9, negatives included, throws and is caught, so the result
			// falls back to the undefined SKU; getText(42) returns TXT_SKUS[0].
			text = TXT_SKUS[purchaseId];
		}
		catch(Exception e)
		{
			text = TXT_SKUS[UNDEFINED];
		}
		// Return.
		return(text);
	}
}
